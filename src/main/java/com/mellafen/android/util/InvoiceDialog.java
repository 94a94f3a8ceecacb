/*
 * Wraps a content view supplied by the caller in a dialog with the R.style.Dialog theme, placed on
 * screen by a configurable gravity. The builder stores values and returns itself for chaining.
 * create sets the content view, applies the gravity, sizes the window width, logs the screen
 * height and the current layout values, and then writes the layout back to the window.
 * setContentView must be called before create, because create hands contentView straight to the
 * dialog.
 */
package com.mellafen.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mellafen.android.R;

import io.rong.callkit.newface.utils.LogUtils;

public class InvoiceDialog extends Dialog {

    public InvoiceDialog(Context context) {
        super(context);
    }

    public InvoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;

        /**
         * The view the dialog shows; it is never inflated here, so it must come from
         * setContentView.
         */
        private View contentView;

        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;

        private String money;

        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;

        private boolean isForceUpdate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * The window gravity applied in create; it defaults to centred.
         */
        private int gravity = Gravity.CENTER;
        private int offsetY = 0;

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOffsetY(int value) {
            this.offsetY = value;
            return this;
        }

        /**
         * Like the other int overloads, this resolves the resource with Context.getText and casts
         * it to String, so it needs an unstyled string resource.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralButtonText,
                                        DialogInterface.OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText,
                                        DialogInterface.OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * A width of 0 makes create fall back to 80 percent of the display width; any other value
         * is used as the window width in pixels.
         */
        private int width = 0;

        public Builder setDialogWidth(int dialogWidth) {
            return this;
        }

        public InvoiceDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final InvoiceDialog dialog = new InvoiceDialog(context, R.style.Dialog);

            dialog.setContentView(contentView);

            Window dialogWindow = dialog.getWindow();
            WindowManager m = dialogWindow.getWindowManager();
            // Gravity is set on the window rather than on the content, so Gravity.BOTTOM, for
            // example, anchors the whole dialog to the bottom edge of the screen.
            dialogWindow.setGravity(gravity);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // For example, a width of 0 on a 720 px display gives (int)(576.0) = 576 px.
            if(width == 0) {
                lp.width = (int) (m.getDefaultDisplay().getWidth() * 0.8);
            } else {
                lp.width = width;
            }

            // This only logs; the width takes effect when the attributes are written back to the
            // window on the next step.
            LogUtils.i("屏幕高度：" + Util.getScreenHeight(context) + ",lp.height:" + lp.height + ",lp.y:" + lp.y);

            dialogWindow.setAttributes(lp);
            return dialog;
        }

    }

}
