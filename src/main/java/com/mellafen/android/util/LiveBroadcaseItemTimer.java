/*
 * Drives a countdown label. On each tick it rebuilds the TextView text as the prefix followed by
 * the remaining whole seconds, formatted by Util.getTime. When the countdown finishes it writes a
 * fixed timeout message and notifies the optional CountDownListener. Type 1 enlarges and colours
 * the time part, type 2 leaves it plain, and type 3 only enlarges it; other type values leave the
 * text untouched on ticks.
 */
package com.mellafen.android.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.mellafen.android.ui.personalcenter.CountDownListener;

/**
 * A CountDownTimer that writes the remaining time after a prefix into a TextView. type chooses
 * the styling.
 */
public class LiveBroadcaseItemTimer extends CountDownTimer {
    private TextView view;
    private CountDownListener mCountDownListener;
    private int  type;
    private String prefix;

    public LiveBroadcaseItemTimer(int type,long millisInFuture, long countDownInterval,TextView view,String prefix) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.type=type;
        this.prefix=prefix;

    }
    public void  setCountDownListener (CountDownListener mCountDownListener){
        this.mCountDownListener = mCountDownListener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        // Remaining milliseconds are truncated to whole seconds, so 65900 ms gives 65. The spans
        // run from prefix.length() to the end, so only the time part is styled; with a 3-character
        // prefix they start at index 3. Because prefix.length() is called for types 1 and 3,
        // prefix must not be null for those types.
        if(type==1){
            SpannableString mSpannableString =new SpannableString(prefix+Util.getTime(millisUntilFinished/1000));
            RelativeSizeSpan mRelativeSizeSpan = new RelativeSizeSpan(1.5f);
            ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#145CB9"));
            mSpannableString.setSpan(mRelativeSizeSpan,prefix.length(),mSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableString.setSpan(mForegroundColorSpan,prefix.length(),mSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(mSpannableString);

        }else  if(type==2){
        view.setText(prefix+(Util.getTime(millisUntilFinished / 1000)));

        }else if(type==3){
            SpannableString mSpannableString =new SpannableString(prefix+Util.getTime(millisUntilFinished/1000));
            RelativeSizeSpan mRelativeSizeSpan = new RelativeSizeSpan(1.5f);
            mSpannableString.setSpan(mRelativeSizeSpan,prefix.length(),mSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(mSpannableString);

        }
    }

    @Override
    public void onFinish() {
        // The timeout text replaces the label whatever the type, and only then is the listener
        // told.
        view.setText("订单超时，请重新发单");
        if (mCountDownListener!=null){
            mCountDownListener.onDiss();
        }
    }


}
