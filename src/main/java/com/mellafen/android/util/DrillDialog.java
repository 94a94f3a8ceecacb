/*
 * Builds a welcome dialog from a fixed layout that the user cannot cancel. The builder collects
 * values and click listeners, and create inflates the layout, loads an image into the round head
 * view and writes a greeting. The code uses message as the image source passed to Glide, and title
 * as the user name inside the greeting. The positive listener is attached to the user_liji view
 * and the negative one to dismiss_image_btn. The window is then sized to 80 percent of the display
 * width.
 */
package com.mellafen.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class DrillDialog extends Dialog {

    public DrillDialog(Context context) {
        super(context);
    }

    public DrillDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The setters store values and return this so calls can be chained; nothing is built until
     * create is called.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        private String title;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource overloads look up the text with Context.getText and cast it to String, so
         * they need a plain, unstyled string resource. A styled resource comes back as a span
         * type, and the cast then throws ClassCastException.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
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
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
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
            this.neutralButtonText = (String) context
                    .getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText,
                                        DialogInterface.OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        public DrillDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final DrillDialog dialog = new DrillDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.drill_dialogs, null);
            dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            // Back presses and outside touches do not close the dialog, so closing it is left to
            // the click listeners, which receive the dialog instance.
            dialog.setCancelable(false);

            // Glide centre-crops the image into the head view and shows the launcher icon both
            // while loading and on failure.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher);
            // The application context keeps the image request from being tied to the caller's
            // context. The next line falls back to a default name when title is null or empty.
            Glide.with(context.getApplicationContext()).load(message).apply(options).into(((RoundedImageView) layout
                    .findViewById(R.id.user_dialog_head_view)));
            ((TextView) layout.findViewById(R.id.user_huanying_text)).setText((TextUtils.isEmpty(title) ? "你好" : title) + "，欢迎你来到\n" +
                    "新脸孔模特社区");

            // Handlers are attached only when a listener was set, so without one the user_liji
            // view does nothing when clicked.
            if (positiveButtonClickListener != null) {
                layout.findViewById(R.id.user_liji)
                        .setOnClickListener(
                                v -> positiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEUTRAL));

            }

            // The same holds for dismiss_image_btn. Because the dialog cannot be cancelled,
            // leaving this listener unset means that button cannot close it.
            if (negativeButtonClickListener != null) {
                layout.findViewById(R.id.dismiss_image_btn).setOnClickListener(
                        v -> negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEUTRAL));
            }

            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            WindowManager m = dialogWindow.getWindowManager();

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // The width is truncated to whole pixels: a 1080 px display gives 864 px, and a 1081
            // px display gives 864.8, which becomes 864.
            lp.width = (int) (m.getDefaultDisplay().getWidth() * 0.8);

            dialogWindow.setAttributes(lp);
            return dialog;
        }

        /**
         * 是否强制更新
         */
        public Builder isForceUpdate(boolean forceUpdate){
            return this;
        }

    }

}
