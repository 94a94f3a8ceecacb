/*
 * Drives a verification-code Button through a countdown. Each tick dims the button and shows the
 * remaining whole seconds, and the finish restores its label, opacity, background and
 * clickability.
 */
package com.mellafen.android.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.Button;

import com.mellafen.android.R;

public class CountdownTimer extends CountDownTimer {

    private Button view;

    public CountdownTimer(long millisInFuture, long countDownInterval, Button view) {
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
        // Integer division truncates, so 59500 ms left shows "59s".
        view.setAlpha(0.3f);
        view.setText(millisUntilFinished / 1000 + "s"); //设置倒计时时间
    }

    @Override
    public void onFinish() {
        view.setText("获取验证码");
        view.setAlpha(0.8f);
        view.setBackgroundResource(R.drawable.get_phone_code_bg);
        // This class never disables the button; it only re-enables it here.
        view.setClickable(true);
    }

}
