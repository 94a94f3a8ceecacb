/*
 * Builds a non-cancelable payment dialog offering three VIP packages read from a list of
 * PurchaseVIPEntity, where index 0 is the one-month package, 1 the three-month and 2 the
 * twelve-month. The Builder collects the list and a listener, then create() styles each package's
 * price text, wires the package taps to update the selected id and highlight, and hands that id to
 * the listener when a payment button is tapped. The list must be set and hold at least three
 * entries before create() is called.
 */
package com.mellafen.android.uitl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.PurchaseVIPEntity;

import java.util.List;

public class VipDialog extends Dialog {
    public VipDialog(Context context) {
        super(context);
    }
    public VipDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects the package list and payment listener; create() reads both, so call setData before
     * it and setNegativeButtons before any payment button can be tapped.
     */
    public static class Builder {
        private Context context;
        private List<PurchaseVIPEntity> mData;
        private onClickListeners click;
        /**
         * Id of the currently selected package, shared by the tap handlers and the payment
         * buttons; create() starts it at the twelve-month entry.
         */
        private String id;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(List<PurchaseVIPEntity> data) {
            this.mData = data;
            return this;
        }

        /**
         * The listener receives the dialog, a payment-channel code and the selected id; it is not
         * null-checked, so leaving it unset breaks the payment buttons.
         */
        public Builder setNegativeButtons(onClickListeners click) {
            this.click = click;
            return this;
        }

        public VipDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final VipDialog dialog = new VipDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.vip_dialog, null);
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            // With cancel disabled, back and outside taps do nothing, so the close button is the
            // only way this code dismisses the dialog.
            dialog.setCancelable(false);
            final TextView twelve_month = layout.findViewById(R.id.twelve_month);
            final TextView three_month = layout.findViewById(R.id.three_month);
            final TextView one_month = layout.findViewById(R.id.one_month);
            // Defaults the selection to the twelve-month package so paying without tapping a
            // package still sends an id.
            id = mData.get(2).getId();

            RelativeSizeSpan span1 = new RelativeSizeSpan(1.5f);
            RelativeSizeSpan span2 = new RelativeSizeSpan(0.8f);
            RelativeSizeSpan span3 = new RelativeSizeSpan(0.9f);
            StyleSpan blackSpan1 = new StyleSpan(Typeface.BOLD);
            StyleSpan blackSpan2 = new StyleSpan(Typeface.BOLD);
            // Prices are parsed and truncated to int, e.g. "298.00" gives 298; the line below adds
            // a per-month price, 298 / 12 = 24.83 truncated to 24.
            String text1 = "12个月\n特惠" + Html.fromHtml("&yen") + " " + (int)Double.parseDouble(mData.get(2).getReal_price());
            SpannableString msp1 = new SpannableString(text1 + "\n" + Html.fromHtml("&yen") + " " + (int)(Double.parseDouble(mData.get(2).getReal_price()) / 12) + "/月");
            // Offsets count chars in text1: "12" is 0-2 (bold, 1.5x), the unit after it is 2-4
            // (0.8x), and the newline plus the two prefix chars end at 7, so 7 to text1.length
            // covers the symbol and total price (bold, 0.9x); the per-month line keeps normal
            // size.
            msp1.setSpan(span1, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//0为起始位置，2为结束位置，Spanned.SPAN_INCLUSIVE_EXCLUSIVE表示包括起始位置但不包括结束位置
            msp1.setSpan(blackSpan2, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp1.setSpan(span2, 2, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp1.setSpan(span3, 7, text1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp1.setSpan(blackSpan1, 7, text1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            twelve_month.setText(msp1);

            String text2 = "3个月\n特惠" + Html.fromHtml("&yen") + " " + (int)Double.parseDouble(mData.get(1).getReal_price());
            SpannableString msp2 = new SpannableString(text2 + "\n" + Html.fromHtml("&yen") + " " + (int)(Double.parseDouble(mData.get(1).getReal_price()) / 3) + "/月");
            // "3" is one char shorter than "12", so each offset moves back by one compared with
            // msp1.
            msp2.setSpan(span1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp2.setSpan(blackSpan2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp2.setSpan(span2, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp2.setSpan(span3, 6, text2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp2.setSpan(blackSpan1, 6, text2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            three_month.setText(msp2);

            String text3 = "1个月\n特惠" + Html.fromHtml("&yen") + " " + (int)Double.parseDouble(mData.get(0).getReal_price());
            // A one-month package's per-month price equals its total, so no division is done.
            SpannableString msp3 = new SpannableString(text3 + "\n" + Html.fromHtml("&yen") + " " + (int)Double.parseDouble(mData.get(0).getReal_price()) + "/月");
            msp3.setSpan(span1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp3.setSpan(blackSpan2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp3.setSpan(span2, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp3.setSpan(span3, 6, text3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp3.setSpan(blackSpan1, 6, text3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            one_month.setText(msp3);

            // Each tap stores that package's id and passes setItem the position of the tapped view
            // among the three views, which is not its list index.
            twelve_month.setOnClickListener(v -> {
                id = mData.get(2).getId();
                setItem(0, twelve_month, three_month, one_month);
            });
            three_month.setOnClickListener(v -> {
                id = mData.get(1).getId();
                setItem(1, twelve_month, three_month, one_month);
            });
            one_month.setOnClickListener(v -> {
                id = mData.get(0).getId();
                setItem(2, twelve_month, three_month, one_month);
            });
            layout.findViewById(R.id.close_recharge).setOnClickListener(v -> dialog.dismiss());
            // WeChat sends channel code 1 and Alipay code 0, each with whatever id was selected
            // last.
            layout.findViewById(R.id.wechat_zhifu).setOnClickListener(v -> click.onClicks(dialog, 1, id));
            layout.findViewById(R.id.alipay_zhifu).setOnClickListener(v -> click.onClicks(dialog, 0, id));
            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            WindowManager m = dialogWindow.getWindowManager();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Sets the dialog to 80% of display width, e.g. 1080 px gives 864.
            p.width = (int) (m.getDefaultDisplay().getWidth() * 0.8);
            dialogWindow.setAttributes(p);
            return dialog;
        }

        /**
         * 设置选中项的样式
         *
         * @param position 选中项：0为第一个，1为第二个，其他为第三个
         */
        private void setItem(int position, TextView tv1, TextView tv2, TextView tv3) {
            // The chosen view gets the highlight drawable and blue text while the other two lose
            // their background and go dark gray; any position other than 0 or 1 selects the third
            // view.
            if (position == 0) {
                tv1.setBackgroundResource(R.drawable.appeal_btn_bg3);
                tv1.setTextColor(Color.parseColor("#3062c5"));
                tv2.setBackgroundResource(0);
                tv2.setTextColor(Color.parseColor("#333333"));
                tv3.setBackgroundResource(0);
                tv3.setTextColor(Color.parseColor("#333333"));
            } else if (position == 1) {
                tv2.setBackgroundResource(R.drawable.appeal_btn_bg3);
                tv2.setTextColor(Color.parseColor("#3062c5"));
                tv3.setBackgroundResource(0);
                tv3.setTextColor(Color.parseColor("#333333"));
                tv1.setBackgroundResource(0);
                tv1.setTextColor(Color.parseColor("#333333"));
            } else {
                tv3.setBackgroundResource(R.drawable.appeal_btn_bg3);
                tv3.setTextColor(Color.parseColor("#3062c5"));
                tv1.setBackgroundResource(0);
                tv1.setTextColor(Color.parseColor("#333333"));
                tv2.setBackgroundResource(0);
                tv2.setTextColor(Color.parseColor("#333333"));
            }
        }
    }
}
