/*
 * A progress dialog that shows a message and an animated GIF loaded with Glide, with its window
 * sized to the screen. The message and whether the dialog can be cancelled are fixed at
 * construction. The views are built in onCreate, so both values must be set before the dialog is
 * first shown.
 */
package io.rong.callkit.newface.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.rong.callkit.R;
import io.rong.callkit.util.CallKitUtils;

public class LoadingDialog extends ProgressDialog {

    private String pMsg = "";
    /**
     * One flag drives both setCancelable and setCanceledOnTouchOutside. It defaults to false, so
     * by default neither the back key nor a touch outside the dialog closes it.
     */
    private boolean canTouchOutside = false;
    public LoadingDialog(Context context) {
        super(context);
        this.pMsg = "";
    }

    public LoadingDialog(Context context, int theme, String pMsg) {
        super(context, theme);
        this.pMsg = pMsg;
    }

    public LoadingDialog(Context context, int theme, String pMsg, boolean canTouchOutside) {
        super(context, theme);
        this.pMsg = pMsg;
        this.canTouchOutside = canTouchOutside;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(getContext());
    }
    private void init(Context mContext){
        setCancelable(canTouchOutside);
        setCanceledOnTouchOutside(canTouchOutside);

        setContentView(R.layout.newface_dialog_loading);

        TextView tv_load_dialog = (TextView) findViewById(R.id.tv_load_dialog);
        tv_load_dialog.setText(pMsg);
        ImageView imageView = (ImageView) findViewById(R.id.iv);
        // The GIF request uses the application context, so Glide ties it to the application
        // lifecycle rather than to an activity.
        Glide.with(mContext.getApplicationContext()).asGif().load(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);

        // The window width and height are set to the screen size from CallKitUtils, so the
        // dialog's window spans the whole screen.
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.width = CallKitUtils.getScreenWidth(mContext);
        localLayoutParams.height = CallKitUtils.getScreenHeight(mContext);
        getWindow().setAttributes(localLayoutParams);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
