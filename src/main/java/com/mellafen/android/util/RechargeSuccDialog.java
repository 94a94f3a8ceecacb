/*
 * Builds in code a non-cancelable dialog with a fixed title, a fixed message and one full-width
 * button, using the Dialog style. The Builder only collects the button's text and listener. create
 * lays out the views, converts every dp size with the screen density, and wires the button to the
 * listener or, without one, to dismiss.
 */
package com.mellafen.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.R;

/**
 * "VIP opened" message shown after a successful VIP payment, with one button whose action the
 * caller sets.
 */
public class RechargeSuccDialog extends Dialog {

    public RechargeSuccDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Shown when the text passed to setNegativeButton is null or empty.
         */
        private static final String DEFAULT_BUTTON_TEXT = "联系VIP专属客服";

        private final Context context;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Text of the button ("" keeps the default) and what a tap on it does. */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            // The text is read only in create, so it must be set before that. The listener field
            // is read when the button is tapped, so a later call still changes the action of a
            // dialog already built.
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public RechargeSuccDialog create() {
            final RechargeSuccDialog dialog = new RechargeSuccDialog(context, R.style.Dialog);
            float density = context.getResources().getDisplayMetrics().density;
            // Example: at density 3.0 the 20 dp padding is 60 px. The message gets half of it
            // above and all of it below.
            int padding = (int) (20 * density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(10 * density);
            layout.setBackground(background);

            TextView title = new TextView(context);
            title.setText("开通成功");
            title.setTextColor(Color.rgb(51, 51, 51));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            layout.addView(title);

            TextView message = new TextView(context);
            message.setText("恭喜您成为VIP会员，尊享匿名邀约等VIP特权");
            message.setTextColor(Color.rgb(117, 109, 94));
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            message.setGravity(Gravity.CENTER);
            message.setPadding(0, padding / 2, 0, padding);
            layout.addView(message);

            TextView button = new TextView(context);
            button.setText(TextUtils.isEmpty(negativeButtonText) ? DEFAULT_BUTTON_TEXT : negativeButtonText);
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setGravity(Gravity.CENTER);
            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setColor(Color.rgb(173, 92, 0));
            buttonBackground.setCornerRadius(20 * density);
            button.setBackground(buttonBackground);
            button.setOnClickListener(v -> {
                if (negativeButtonClickListener != null) {
                    // With a listener set, the dialog is not dismissed here, so closing it is left
                    // to the listener through the DialogInterface it receives.
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dialog.dismiss();
                }
            });
            // The button fills the layout width inside the padding and is 40 dp high. Its 20 dp
            // corner radius makes both ends fully round.
            layout.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));

            // Content width is fixed at 280 dp (840 px at density 3.0), and the height follows the
            // text.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    (int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the button closes it, so its action always runs.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
