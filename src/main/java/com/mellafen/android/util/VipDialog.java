/*
 * Builds a non-cancelable dialog that offers three VIP plans with styled price text and two
 * payment buttons. The data list is read by position: entry 0 is the 1-month plan, entry 1 the
 * 3-month plan and entry 2 the 12-month plan, so at least three entries are needed. setData must
 * be called before create(), because create() reads the list at once. A listener set through
 * setNegativeButtons receives the pay type and the selected plan id. The Builder field id holds
 * the current selection and is shared by the tile and pay-button handlers.
 */
package com.mellafen.android.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

    public static class Builder {
        private Context context;
        /**
         * Called only from the two payment buttons; the close button does not use it.
         */
        private onClickListeners click;
        private List<PurchaseVIPEntity> mData;
        /**
         * Id of the selected plan, sent to the listener when a pay button is tapped.
         */
        private  String id;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(List<PurchaseVIPEntity> data) {
            mData=data;
            return this;
        }

        public Builder setNegativeButtons(final onClickListeners click) {
            this.click=click;
            return this;
        }

        public VipDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final VipDialog dialog = new VipDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.vip_dialog, null);
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCancelable(false);
            final TextView twelve_month = layout.findViewById(R.id.twelve_month);
            final TextView three_month = layout.findViewById(R.id.three_month);
            final TextView one_month = layout.findViewById(R.id.one_month);
            // The 1-month plan is the default selection, although no tile is highlighted until one
            // is tapped.
            id = mData.get(0).getId();

            RelativeSizeSpan RelativeSizeSpan1 = new RelativeSizeSpan(1.5f);
            RelativeSizeSpan RelativeSizeSpan2 = new RelativeSizeSpan(0.8f);
            RelativeSizeSpan RelativeSizeSpan3 = new RelativeSizeSpan(0.9f);

            StyleSpan StyleSpan1= new StyleSpan(Typeface.BOLD);
            StyleSpan StyleSpan2= new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan ForegroundColorSpan1= new ForegroundColorSpan(Color.rgb(51, 51, 51));
            ForegroundColorSpan ForegroundColorSpan2= new ForegroundColorSpan(Color.rgb(173, 92, 0));
            ForegroundColorSpan ForegroundColorSpan3= new ForegroundColorSpan(Color.rgb(117, 109, 94));
            // The first line of text runs "12个月", a newline, "特惠" and a space (8 chars), then the
            // yen sign and the price truncated to an int, so "198.0" shows as 198.
            String s12 = "12个月\n特惠 "+ Html.fromHtml("&yen")+(int)Double.parseDouble(mData.get(2).getReal_price());
            // The second line shows the monthly rate, truncated to an int: 198 / 12 = 16.5 is
            // shown as 16/月. A non-numeric real_price makes parseDouble throw
            // NumberFormatException.
            SpannableString ss12 = new SpannableString(s12+"\n"+ Html.fromHtml("&yen") + " "+(int)(Double.parseDouble(mData.get(2).getReal_price()) / 12)+"/月");
            // Indices 0-2 cover "12", shown at 1.5x size in bold, and 2-4 cover "个月", shown at
            // 0.8x.
            ss12.setSpan(RelativeSizeSpan1, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss12.setSpan(StyleSpan2, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss12.setSpan(RelativeSizeSpan2, 2, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // From index 7, the space after "特惠", to the end of the first line, text is bold at
            // 0.9x.
            ss12.setSpan(RelativeSizeSpan3, 7, s12.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss12.setSpan(StyleSpan1, 7, s12.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss12.setSpan(ForegroundColorSpan1, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The end of the color span is worked out from the raw real_price string, not from the
            // truncated int text. For "198" the orange-brown span covers [4,10) and the grey span
            // runs from 10 to the end.
            ss12.setSpan(ForegroundColorSpan2, 4, mData.get(2).getReal_price().length()+4+3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss12.setSpan(ForegroundColorSpan3, mData.get(2).getReal_price().length()+4+3, ss12.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            twelve_month.setText(ss12);

            // Same layout as the 12-month tile with entry 1. "3个月" has one digit fewer than
            // "12个月", so every fixed offset is one smaller.
            String s3 = "3个月\n特惠 "+ Html.fromHtml("&yen")+(int)Double.parseDouble(mData.get(1).getReal_price());
            SpannableString ss3 = new SpannableString(s3+"\n"+ Html.fromHtml("&yen") + " "+(int)(Double.parseDouble(mData.get(1).getReal_price()) / 3)+"/月");
            ss3.setSpan(RelativeSizeSpan1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss3.setSpan(StyleSpan2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss3.setSpan(RelativeSizeSpan2, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss3.setSpan(RelativeSizeSpan3, 6, s3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss3.setSpan(StyleSpan1, 6, s3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss3.setSpan(ForegroundColorSpan1, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss3.setSpan(ForegroundColorSpan2, 3, mData.get(1).getReal_price().length()+3+3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss3.setSpan(ForegroundColorSpan3, mData.get(1).getReal_price().length()+3+3, ss3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            three_month.setText(ss3);

            String s1 = "1个月\n特惠 "+ Html.fromHtml("&yen")+(int)Double.parseDouble(mData.get(0).getReal_price());
            // The monthly figure is the full price, because this plan covers a single month.
            SpannableString ss1 = new SpannableString(s1+"\n"+ Html.fromHtml("&yen") + " "+(int)Double.parseDouble(mData.get(0).getReal_price())+"/月");
            ss1.setSpan(RelativeSizeSpan1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss1.setSpan(StyleSpan2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss1.setSpan(RelativeSizeSpan2, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss1.setSpan(RelativeSizeSpan3, 6, s1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss1.setSpan(StyleSpan1, 6, s1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss1.setSpan(ForegroundColorSpan1, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss1.setSpan(ForegroundColorSpan2, 3, mData.get(0).getReal_price().length()+3+3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss1.setSpan(ForegroundColorSpan3, mData.get(0).getReal_price().length()+3+3, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            one_month.setText(ss1);
            // Each tile click stores its plan's id and highlights the tile. The setItem index runs
            // the other way from the data index: 12-month is item 0 and data 2, 1-month is item 2
            // and data 0.
            twelve_month.setOnClickListener(v -> {
                id = mData.get(2).getId();
                setItem(0,twelve_month,three_month,one_month);
            });
            three_month.setOnClickListener(v -> {
                id = mData.get(1).getId();
                setItem(1,twelve_month,three_month,one_month);
            });
            one_month.setOnClickListener(v -> {
                id = mData.get(0).getId();
                setItem(2,twelve_month,three_month,one_month);
            });
            // Closing dismisses the dialog without calling the listener.
            layout.findViewById(R.id.close_recharge).setOnClickListener(v -> dialog.dismiss());
            // The listener gets the dialog so it can dismiss it; payType is 1 here and 0 for the
            // other button, along with the currently selected id.
            layout.findViewById(R.id.wechat_zhifu).setOnClickListener(v -> click.onClicks(dialog,1,id));
            layout.findViewById(R.id.alipay_zhifu).setOnClickListener(v -> click.onClicks(dialog,0,id));
            dialog.setContentView(layout);
            Window w = dialog.getWindow();
            WindowManager m = w.getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = w.getAttributes();  //获取对话框当前的参数值
            // The window is set to 90% of the display width: a 1080 px wide display gives 972 px.
            p.width = (int) (d.getWidth() * 0.9);
            w.setAttributes(p);

            return dialog;
        }
        /**
         * item selects tv1, tv2 or tv3. That tile gets the bg4 background and blue text, and the
         * other two get bg5. Only their backgrounds are reset; their text color stays as it was.
         */
        private void setItem(int item, TextView tv1, TextView tv2, TextView tv3){
            if (item == 0){
                tv1.setBackgroundResource(R.drawable.appeal_btn_bg4);
                tv1.setTextColor(Color.parseColor("#3062c5"));
                tv2.setBackgroundResource(R.drawable.appeal_btn_bg5);
                tv3.setBackgroundResource(R.drawable.appeal_btn_bg5);
            } else if (item == 1){
                tv2.setBackgroundResource(R.drawable.appeal_btn_bg4);
                tv2.setTextColor(Color.parseColor("#3062c5"));
                tv3.setBackgroundResource(R.drawable.appeal_btn_bg5);
                tv1.setBackgroundResource(R.drawable.appeal_btn_bg5);
            } else{
                tv3.setBackgroundResource(R.drawable.appeal_btn_bg4);
                tv3.setTextColor(Color.parseColor("#3062c5"));
                tv2.setBackgroundResource(R.drawable.appeal_btn_bg5);
                tv1.setBackgroundResource(R.drawable.appeal_btn_bg5);
            }
        }
    }
}
