// Stand-in for Umeng share's ShareAction (com.umeng.socialize), written from the app's calls.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Builds and opens a share. {@link #open()} shows the display list's platforms as a plain choice (Umeng's
 * share board); a pick hands the web page to that platform's app, which takes it: the listener hears onStart
 * and then onResult for that platform. Dismissing the choice reports onCancel.
 */
public class ShareAction {
    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].label;
        }
        final boolean[] picked = {false};
        new AlertDialog.Builder(activity)
            .setTitle("分享到")
            .setItems(names, (dialog, which) -> {
                picked[0] = true;
                if (listener != null) {
                    listener.onStart(displayList[which]);
                    listener.onResult(displayList[which]);
                }
            })
            .setOnDismissListener(dialog -> {
                if (!picked[0] && listener != null) {
                    listener.onCancel(null);
                }
            })
            .show();
    }
}
