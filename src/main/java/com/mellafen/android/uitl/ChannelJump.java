/*
 * Turns a notification action string into an Intent for the matching screen, for the caller to
 * start. init builds every Intent on the application context. It returns null for unknown actions,
 * and for the apply action when Util.ISSERVICE is false, where it may show a toast instead. The
 * class holds no state besides its single instance.
 */
package com.mellafen.android.uitl;

import android.content.Intent;
import android.widget.Toast;

import com.mellafen.android.app.App;
import com.mellafen.android.ui.applicantforservice.VideoIntroductionActivity;
import com.mellafen.android.ui.imchat.RecommendActivity;
import com.mellafen.android.ui.personalcenter.IncomeActivity;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;
import com.mellafen.android.ui.personalcenter.ShowWebpageAcitivty;

public class ChannelJump {

    private static volatile ChannelJump channelJump = null;
    private ChannelJump(){}

    /**
     * Synchronized, so the singleton is created only once.
     */
    public static synchronized ChannelJump getInstance() {
        if(channelJump == null) {
            channelJump = new ChannelJump();
        }

        return channelJump;
    }

    /**
     * Callers must handle a null result. appointmentId and serviceId are read only by the three
     * order-detail actions.
     */
    public Intent init(String action, String appointmentId, String serviceId) {
        Intent intent = null;
        Intent _intent = new Intent();
        switch(action) {
            case "server_to_apply":
                if (Util.ISSERVICE) {
                    _intent.setClass(App.getApplication(), VideoIntroductionActivity.class);
                    intent = _intent;
                } else {
                    // Maps Util.USERTYPE to a toast: "1" gives the pending-review message, while
                    // "3" and "4" give the same account-problem message. Any other value, for
                    // example "2", shows nothing. Every path in this branch returns null.
                    int state = -1;
                    switch(Util.USERTYPE) {
                        case "1":
                            state = 0;
                            break;
                        case "3":
                            state = 1;
                            break;
                        case "4":
                            state = 2;
                            break;
                    }
                    switch(state) {
                        case 0:
                            Toast.makeText(App.getApplication(), "您的申请已在审核列表中，请耐心等待审核", Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            Toast.makeText(App.getApplication(), "服务者账号存在异常，请联系客服", Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            Toast.makeText(App.getApplication(), "服务者账号存在异常，请联系客服", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
                break;
            // progress_cancel and offline_choose_toserver open the order detail with type 0.
            // progress_applyfinish_user below differs only in passing type 1.
            case "progress_cancel":
            case "offline_choose_toserver":
                _intent.setClass(App.getApplication(), OrderDetailedActivity.class);
                _intent.putExtra("type", 0);
                _intent.putExtra("appointmentId", appointmentId);
                _intent.putExtra("serviceId", serviceId);
                intent = _intent;
                break;
            case "progress_applyfinish_user":
                _intent.setClass(App.getApplication(), OrderDetailedActivity.class);
                _intent.putExtra("type", 1);
                _intent.putExtra("appointmentId", appointmentId);
                _intent.putExtra("serviceId", serviceId);
                intent = _intent;
                break;
            case "offline_complete_toserver":
            case "video_over_toserver":
                // Both actions open the income screen with no extras.
                _intent.setClass(App.getApplication(), IncomeActivity.class);
                intent = _intent;
                break;
            case "admin_recommend_waiter":
                _intent.setClass(App.getApplication(), RecommendActivity.class);
                intent = _intent;
                break;
            case "waiter_task_list":
                _intent.setClass(App.getApplication(), ShowWebpageAcitivty.class);
                // The page address gets Util.USERID appended as the waiter_id query value, read at
                // the moment init runs.
                _intent.putExtra("url", "http://app.example/mission/mission.html?waiter_id=" + Util.USERID);
                intent = _intent;
                break;
            default:
                break;
        }
        return intent;
    }
}
