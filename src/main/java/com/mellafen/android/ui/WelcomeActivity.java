/*
 * Shows a full-screen splash that leaves after two seconds. `onCreate` clears the app's
 * notifications and its launcher badge. `onResume` schedules a single `TimerTask` that opens
 * `MainActivity`, sets `Util.ISSHOWUPDATEDIALOG` and finishes. `onStop` and `onDestroy` cancel and
 * null the timer, so leaving early cancels the navigation. Coming back schedules a fresh
 * two-second wait.
 */
package com.mellafen.android.ui;

import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

//欢迎停留2秒
public class WelcomeActivity extends BaseActivity {
    /**
     * Both are created once in onResume and cleared together in stopTimer.
     */
    private Timer timer;
    private TimerTask tast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before `super.onCreate`, together with the fullscreen flag.
        clearNotification();//清除消息
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {
        getWindow().setBackgroundDrawableResource(R.drawable.welcome_image);//设置欢迎页背景
        ofRegisteredplant();//获取已注册平台
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("引导页");
        MobclickAgent.onPause(this);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the immersive flags every time the window regains focus, on KitKat and later
        // only.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("引导页");
        MobclickAgent.onResume(this);          //统计时长
        // A null timer means nothing is pending, so at most one navigation task is scheduled at a
        // time.
        if (timer==null){
            // The task captures this local so it cancels the exact `Timer` that ran it, even after
            // `stopTimer` has nulled the field.
            final Timer newTimer = new Timer();
            timer = newTimer;
            tast= new TimerTask() {
                @Override
                public void run() {
                    // `run` executes on the `Timer`'s own background thread, not on the main
                    // thread.
                    openActivity(MainActivity.class);
                    Util.ISSHOWUPDATEDIALOG=true;
                    finish();
                    newTimer.cancel();
                }
            };
            // The 2000 ms delay gives the two-second stay.
            timer.schedule(tast, 2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping before the delay ends cancels the task and nulls `timer`, so the next
        // `onResume` starts a new full two-second wait.
        stopTimer();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // `purge` drops the cancelled tasks from the timer's queue.
            timer.purge();
            timer = null;
        }
        if (tast != null) {
            tast.cancel();
            tast = null;
        }
    }
    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // `cancelAll` removes this app's notifications, and `ShortcutBadger` then clears the
        // launcher icon count.
        notificationManager.cancelAll();//清除所有的通知
        ShortcutBadger.removeCount(App.getApplication());

    }
}
