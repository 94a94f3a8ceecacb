/*
 * Turns a channel string, with an optional appointment id and date, into an Intent aimed at one of
 * the app's activities and adds the extras that screen reads. A single shared instance is handed
 * out by getInstance(). init() only builds the Intent, and the caller decides whether to start it.
 * It returns null for unrecognised channels, and also for the apply channel when the stored
 * account is a service account, after showing a toast for some user types.
 */
package com.mellafen.android.util;

import android.content.Intent;
import android.widget.Toast;

import com.mellafen.android.app.App;
import com.mellafen.android.ui.abouthair.VideoCallDetailsActivity;
import com.mellafen.android.ui.allcategory.AllCategoryActivity;
import com.mellafen.android.ui.answer.QuestionAnswerListActivity;
import com.mellafen.android.ui.applyservice.VideoIntroductionActivity;
import com.mellafen.android.ui.EnterpriseActivity;
import com.mellafen.android.ui.imchat.RecommendActivity;
import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.personalcenter.AccountInfoActivity;
import com.mellafen.android.ui.personalcenter.AccountRechargeActivity;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;
import com.mellafen.android.ui.personalcenter.ShowWebpageAcitivty;
import com.mellafen.android.ui.vip.VipActivity;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

public class ChannelJump {

    /**
     * Holds the one instance once getInstance() has created it.
     */
    private static volatile ChannelJump channelJump;

    private ChannelJump() {

    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static ChannelJump getInstance() {
        if (channelJump == null) {
            channelJump = new ChannelJump();
        }
        return channelJump;
    }

    /**
     * channe must not be null, because a switch on a null String throws NullPointerException.
     * appointment_id is read only by the order channels and the log line, and date only by
     * date_recommend_waiter. Every target class is set against the application context and no
     * Intent flags are added.
     */
    public Intent init(String channe, String appointment_id, String date){

        LogUtils.i("channe:" + channe + ",appointment_id:" + appointment_id);
        Intent _intent = new Intent();

        switch (channe){
            case "user_skip_online":
                _intent.setClass(App.getApplication(), VideoCallDetailsActivity.class);
                break;

            case "waiter_task_list":
                _intent.setClass(App.getApplication(), ShowWebpageAcitivty.class);
                // The page address carries the stored user id as its waiter_id query value.
                _intent.putExtra("url", "http://app.example/mission/mission.html?waiter_id="+(AppSPUtils.getUserId(App.getContext())));
                break;
            case "admin_recommend_waiter":
                _intent.setClass(App.getApplication(), RecommendActivity.class);
                // Sends an empty date extra, unlike date_recommend_waiter, which sends the first
                // ten characters of its date.
                _intent.putExtra("date","");
                break;
            case "date_recommend_waiter":
                _intent.setClass(App.getApplication(), RecommendActivity.class);
                // Keeps the first ten characters of date, so date must hold at least ten or
                // substring throws; for example, a 19-character value loses its last nine.
                _intent.putExtra("date",date.substring(0,10));
                break;
            case "server_to_apply":
                // Accounts that are not service accounts are sent to the video introduction
                // screen; service accounts get no screen at all.
                if(!AppSPUtils.isService(App.getContext())){
                    _intent.setClass(App.getApplication(), VideoIntroductionActivity.class);
                }else {
                    String userType = AppSPUtils.getUserType(App.getContext());
                    // User type "1" gets one long toast, "3" and "4" share another, and any other
                    // type shows nothing; every case then returns null.
                    switch (userType){
                        case "1":
                            Toast.makeText(App.getApplication(),"您的申请已在审核列表中，请耐心等待审核", Toast.LENGTH_LONG).show();
                            break;
                        case "3":
                            Toast.makeText(App.getApplication(),"模特账号存在异常，请联系客服", Toast.LENGTH_LONG).show();
                            break;
                        case "4":
                            Toast.makeText(App.getApplication(),"模特账号存在异常，请联系客服", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                    // service accounts never get an intent here
                    return null;
                }
                break;
            case "user_skip_receipt":
                _intent.setClass(App.getApplication(), AllCategoryActivity.class);
                break;
            case "user_skip_vip":
                _intent.setClass(App.getApplication(), VipActivity.class);
                break;
            case "user_recharge_rmb":
                _intent.setClass(App.getApplication(), AccountRechargeActivity.class);
                // The type extra picks the recharge kind, "1" here and "2" for user_recharge_coin,
                // and both branches set openProtocol to false.
                _intent.putExtra("type", "1");
                _intent.putExtra("openProtocol", false);
                break;
            case "user_recharge_coin":
                _intent.setClass(App.getApplication(), AccountRechargeActivity.class);
                _intent.putExtra("type", "2");
                _intent.putExtra("openProtocol", false);
                break;
            case "user_skip_company":
                _intent.setClass(App.getApplication(), EnterpriseActivity.class);
                break;
            /* 个人中心-帐户详情 */
            case "user_skip_account":
                _intent.setClass(App.getApplication(), AccountInfoActivity.class);
                _intent.putExtra("isRecharge", false);
                _intent.putExtra("isExpenditure", false);
                break;
            case "waiter_skip_worktable":
                _intent.setClass(App.getApplication(), ServiceOrderListActivity.class);
                break;
            case "waiter_skip_question":
                _intent.setClass(App.getApplication(), QuestionAnswerListActivity.class);
                break;

            // These five channels share one branch, which opens the order details screen and
            // passes appointment_id under the appointmentId key.
            case "offline_choose_toserver":
            case "video_over_toserver":
            case "offline_complete_toserver":
            case "progress_cancel":
            case "progress_applyfinish_user":
                _intent.setClass(App.getApplication(), OrderDetailedActivity.class);
                _intent.putExtra("appointmentId", appointment_id);
                break;
            // Unknown channels give null, so callers must check the result before starting it.
            default:
                return null;
        }
        return _intent;
    }
}
