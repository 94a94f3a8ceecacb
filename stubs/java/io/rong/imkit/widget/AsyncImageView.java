// Stand-in for Rong IMKit 2.x's AsyncImageView (io.rong.imkit.widget), written from the app's calls.
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/** An ImageView that loads its picture from a URI (through Glide). */
public class AsyncImageView extends ImageView {
    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(Uri uri) {
        Glide.with(getContext()).load(uri).into(this);
    }

    /** Loads the portrait at url, showing defaultResId until then and if it fails. */
    public void setAvatar(String url, int defaultResId) {
        Glide.with(getContext()).load(url)
                .apply(RequestOptions.placeholderOf(defaultResId).error(defaultResId))
                .into(this);
    }
}
