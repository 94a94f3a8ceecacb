/*
 * Runs the same countdown on a TextView. Each tick shows the remaining whole seconds, and the
 * finish restores the code-request label and clickability without touching opacity or background.
 */
package com.mellafen.android.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

public class CountdownTimer1 extends CountDownTimer {

    private TextView view;

    public CountdownTimer1(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    /**
     * millisInFuture：计时总的时间，毫秒为单位
     * countDownInterval：每次计时间隔时间,毫秒为单位
     *
     * @param millisUntilFinished 倒计时的时间
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        // Truncates, so 4999 ms left shows "4s".
        view.setText(millisUntilFinished / 1000 + "s"); //设置倒计时时间
    }

    @Override
    public void onFinish() {
        view.setText("获取验证码");
        view.setClickable(true);
    }

}
