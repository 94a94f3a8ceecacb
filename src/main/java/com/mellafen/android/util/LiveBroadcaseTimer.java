/*
 * A countdown that writes one of four label formats into a TextView, chosen by mType, and calls
 * the optional CountDownListener when it ends.
 */
package com.mellafen.android.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.mellafen.android.ui.personalcenter.CountDownListener;

public class LiveBroadcaseTimer extends CountDownTimer {
    private TextView view;
    private int mType = 1;
    private CountDownListener mCountDownListener ;
    public LiveBroadcaseTimer(int mType,long millisInFuture, long countDownInterval,TextView view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.mType=mType;
    }

    public void setCountDownListener(CountDownListener mCountDownListener) {
        this.mCountDownListener = mCountDownListener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        // Types 1, 2 and 4 format the remaining whole seconds with Util.getTime. Type 3 makes the
        // view visible and shows the raw seconds, so 5400 ms reads 跳过 5s. Any other type changes
        // nothing.
        if (mType == 1) {
            view.setText("模特和经纪人报名倒计时" + Util.getTime(millisUntilFinished / 1000) + ",进入选人7分钟");

        } else if (mType == 2) {
            view.setText("模特和经纪人报名结束，选人剩余时长" + Util.getTime(millisUntilFinished / 1000));
        }else if(mType==3){
            view.setVisibility(View.VISIBLE);
            view.setText("跳过 "+millisUntilFinished/1000+"s");
        }else if(mType==4){
            view.setText("付款倒计时"+Util.getTime(millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        // Only types 1 and 2 get an end message; types 3 and 4 keep the text from their last tick.
        if(mType==1||mType==2){
            view.setText("距离选人结束还剩 00:00 ,请尽快选人");
        }
        if (mCountDownListener!=null){
            mCountDownListener.onDiss();
        }

    }
}
