/*
 * Polls the order's notified providers every REFRESH_MILLIS from onResume until onPause, and
 * replaces mDatas in place each time. A provider can be chosen in two ways: by confirming a row's
 * payment button here, or by picking on the profile screen, which comes back through
 * onActivityResult. Both paths end in chooseServer, which, on success, marks the row, reloads the
 * list and opens the chat. The adapter is built in initData from the type that initView
 * normalises, and initListener attaches to that adapter. So these three steps must run in that
 * order. Every request goes through newParams, so each carries the same signed header.
 */
package com.mellafen.android.ui.abouthair;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.BeingNotifiedAdapter;
import com.mellafen.android.entity.BeingNotified;
import com.mellafen.android.ui.RechargeDialogActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 被通知的模特: after an order is sent, lists the providers notified of it and refreshes while
 * shown. For an offline order (type "0") the user picks providers here or from their profile
 * ("选她"); for a video order (type "1") a row opens the profile, whose "和她视频" starts the call.
 */
public class BeingNotifiedActivity extends BaseActivity {

    /**
     * The single endpoint for both calls in this screen. The operate parameter selects the action.
     */
    private static final String URL = "https://api.service.example/1.0/index.php";
    /**
     * Used together with RESULT_CHOOSE_SERVER in onActivityResult. Only the profile screen's
     * answer under this code leads to a choice.
     */
    private static final int REQUEST_SERVER_DETAIL = 101;
    /** InformationDetailsActivity's answer when the user picked the provider there. */
    private static final int RESULT_CHOOSE_SERVER = 2004;
    /**
     * In milliseconds, so the list reloads every five seconds while the screen is shown.
     */
    private static final long REFRESH_MILLIS = 5000;

    @ViewInject(R.id.tvNotifiedOrderInfo)
    private TextView tvNotifiedOrderInfo;
    @ViewInject(R.id.rvBeingNotified)
    private RecyclerView rvBeingNotified;

    /**
     * The adapter receives this same list, so loadData must clear and refill it rather than assign
     * a new list.
     */
    private final List<BeingNotified> mDatas = new ArrayList<>();
    private BeingNotifiedAdapter mAdapter;
    private String appointmentId;
    private String type;
    private final Handler refreshHandler = new Handler();
    /**
     * Each run schedules the next one after starting a load. The cycle continues until onPause
     * removes it, and it does not wait for the previous answer.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadData();
            refreshHandler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    /**
     * @param players       number of providers wanted
     * @param anonymous     "1" when the order was sent anonymously
     * @param type          "0" offline order (pick here), "1" video order (pick on the profile)
     * @param cateId        category of the order
     * @param appointmentId the order
     */
    public static void openActivity(Context context, String players, String anonymous, String type, String cateId,
                                    String appointmentId) {
        // These extra keys must match the names that initView reads.
        Intent intent = new Intent(context, BeingNotifiedActivity.class);
        intent.putExtra("mPlayers", players);
        intent.putExtra("anonymous", anonymous);
        intent.putExtra("type", type);
        intent.putExtra("cateId", cateId);
        intent.putExtra("appointment_id", appointmentId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_being_notified;
    }

    @Override
    protected void initView() {
        init("等待接单", true);
        appointmentId = getIntent().getStringExtra("appointment_id");
        // Any value other than "1", including null, is treated as an offline order "0".
        type = "1".equals(getIntent().getStringExtra("type")) ? "1" : "0";
        String players = getIntent().getStringExtra("mPlayers");
        // A null or empty player count shows 1. A count of "3" shows that number, followed by the
        // anonymous note when anonymous is "1".
        String info = "需要 " + (TextUtils.isEmpty(players) ? "1" : players) + " 人";
        if ("1".equals(getIntent().getStringExtra("anonymous"))) {
            info += " · 匿名发布";
        }
        tvNotifiedOrderInfo.setText(info);
    }

    @Override
    protected void initData() {
        mAdapter = new BeingNotifiedAdapter(this, mDatas, type);
        rvBeingNotified.setLayoutManager(new LinearLayoutManager(this));
        rvBeingNotified.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        // A row and its sub-item both open the profile. Only the payment button asks for
        // confirmation on this screen.
        mAdapter.setOnItemClickListener((view, position) -> openServerDetail(position));
        mAdapter.setOnSubItemClickListener((view, position) -> openServerDetail(position));
        mAdapter.setOnPaymentClickListener((view, position) -> dialogChoose(mDatas.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting instead of postDelayed makes the first load run at once rather than after five
        // seconds.
        refreshHandler.post(refresh);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This removes only the next scheduled run. A request already sent can still finish and
        // update the list after the pause.
        refreshHandler.removeCallbacks(refresh);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void openServerDetail(int position) {
        // Returns without opening anything when Util.isClickAllowed says no.
        if (!Util.isClickAllowed()) {
            return;
        }
        BeingNotified server = mDatas.get(position);
        // Passes whether this is a video order, and the order id. The result comes back to
        // onActivityResult under REQUEST_SERVER_DETAIL.
        InformationDetailsActivity.openActivity(this, "2", server.getServer_id(), server.getGender(),
                "1".equals(type), appointmentId, REQUEST_SERVER_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned id is looked up in the current list. If a poll has since dropped that
        // provider, or the id is null, nothing is chosen.
        if (requestCode == REQUEST_SERVER_DETAIL && resultCode == RESULT_CHOOSE_SERVER && data != null) {
            String serverId = data.getStringExtra("searchId");
            for (BeingNotified server : mDatas) {
                if (server.getServer_id() != null && server.getServer_id().equals(serverId)) {
                    chooseServer(server);
                    return;
                }
            }
        }
    }

    private void dialogChoose(BeingNotified server) {
        // The buttons are coloured only after show, because the dialog sets them up when it is
        // shown.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认选择" + server.getNickname() + "？")
                .setPositiveButton("确定", (d, which) -> chooseServer(server))
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * 被通知的模特列表: body is a list of BeingNotified.
     */
    private void loadData() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getnotifiedserver");
        map.put("appointment_id", appointmentId);
        x.http().post(newParams(map), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("被通知模特:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A non-zero code or bad JSON leaves the previous list on screen.
                    if (json.getInt("code") == 0) {
                        List<BeingNotified> list = new Gson().fromJson(json.getString("body"),
                                new TypeToken<List<BeingNotified>>() {
                                }.getType());
                        // Worked example: a body null parses to a null list, which leaves the list
                        // empty. Each row's check is then rebuilt from choose_status "1", so
                        // server state replaces any local mark on every poll.
                        mDatas.clear();
                        if (list != null) {
                            mDatas.addAll(list);
                        }
                        for (BeingNotified server : mDatas) {
                            server.setIsCheck("1".equals(server.getChoose_status()));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    LogUtils.i("被通知模特:" + e);
                }
            }

            // Errors are ignored because the next scheduled poll retries.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 选择模特: on success the chat with the provider opens; the list stays for further picks.
     */
    private void chooseServer(BeingNotified server) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "chooseserver");
        map.put("appointment_id", appointmentId);
        map.put("server_id", server.getServer_id());
        showProgressBar("正在选择...");
        x.http().post(newParams(map), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("选择模特:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0) {
                        showToastMsgLong("选择成功");
                        // The row is marked at once, then loadData brings it into line with the
                        // server's choose_status.
                        server.setIsCheck(true);
                        mAdapter.notifyDataSetChanged();
                        loadData();
                        // The chat opens only when the provider has an IM account, with the
                        // nickname as its title.
                        if (!TextUtils.isEmpty(server.getIm_account())) {
                            RongIM.getInstance().startConversation(BeingNotifiedActivity.this,
                                    Conversation.ConversationType.PRIVATE, server.getIm_account(), server.getNickname());
                        }
                    } else if (code == 163) {
                        showToastMsgLong("此模特已被其他用户选中，请选择其他模特");
                    } else if (code == 206) {
                        showToastMsgLong("您选择的模特没有档期");
                    } else if (code == 80) {
                        // This code leads to the recharge dialog instead of a toast. Any code not
                        // handled above shows the ErrorCodeHandle text.
                        RechargeDialogActivity.openActivity(BeingNotifiedActivity.this, "1", 2);
                    } else {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON shows a generic data-error toast.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("网络异常，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the progress bar opened before the request
                // always closes.
                hideProgressBar();
            }
        });
    }

    /** Request with the Authorization header over the same ordered parameters, sent as the body. */
    private RequestParams newParams(Map<String, String> map) {
        RequestParams params = new RequestParams(URL);
        // The Authorization header is built from Util.encryptionString over the same map that
        // fills the body. A LinkedHashMap keeps insertion order, so the header and the body list
        // the parameters in the same order.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return params;
    }
}
