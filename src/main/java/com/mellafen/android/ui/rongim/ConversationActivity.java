/*
 * Hosts a RongIM conversation screen whose behaviour depends on the conversation type in the
 * launching Intent's URI. System conversations get a clear-history button and no input extension;
 * other conversations load the peer's profile, open a private talk on the server, and show order
 * and gift features. Server replies arrive as EventMsg events keyed by a tag string and are
 * dispatched in onEventMainThread, which chains requests: GET_USER_BY_ID triggers
 * START_RONG_PRIVATE_TALK, and BALANCE_INFO leads to a gift list and then the gift dialog. A gift
 * chosen there comes back as GIFT_SEND_SUCCESS and is sent as a RongIM message to the id taken
 * from the last accepted show-gift broadcast. Order status and relation checks run on each resume
 * and on the UPDATE_MSG_ORDER event, and the three RongIM listeners and the broadcast receiver set
 * up here are cleared or unregistered in onDestroy.
 */
package com.mellafen.android.ui.rongim;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.entity.BalanceInfoEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.entity.RongPrivateTalkEntity;
import com.mellafen.android.ui.abouthair.TypeDetailsActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.imchat.OrderProgressActivity;
import com.mellafen.android.ui.personalcenter.InforDetailsActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;
import com.mellafen.android.ui.rongim.ordermessage.OrderMessage;
import com.mellafen.android.ui.rongim.orderschedule.ScheduleMessage;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.LiveBroadcaseItemTimer;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.GiftEntity;
import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.callkit.usergift.message.GiftNewMessage;
import io.rong.callkit.util.CallKitUtils;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements OnReceiveMessageListener so that initData can bind the activity itself to RongIM.
 * Clicks from the right button, gift mask, title and tips close button all route to onClick.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener, RongIMClient.OnReceiveMessageListener {

    /**
     * RongIM target id of the open conversation, read from the URI's targetId query parameter in
     * initView. Show-gift broadcasts and incoming gift messages are matched against it.
     */
    private String targetId;
    /**
     * Server talk id from the START_RONG_PRIVATE_TALK reply. It stays empty until then, and
     * showGiftDialog does nothing while it is empty.
     */
    private String talkId = "";
    @ViewInject(R.id.title_name)
    private TextView titleName;
    @ViewInject(R.id.right_btn)
    private Button rightBtn;
    @ViewInject(R.id.rlGiftGrayCover)
    private RelativeLayout rlGiftGrayCover;
    @ViewInject(R.id.tvMaskTips)
    private TextView tvMaskTips;
    /**
     * True only for SYSTEM conversations. It selects the clear-messages behaviour of the right
     * button and skips the order and relation requests in onResume.
     */
    private boolean isSystem = false;
    @ViewInject(R.id.svga)
    private SVGAImageView svga;
    @ViewInject(R.id.order_prompt)
    private TextView order_prompt;
    /**
     * Derived from targetId by Util.imToUser. It stays null in system conversations, so
     * orderNeedPay returns early there.
     */
    private String targetUserId;
    /**
     * Peer profile from the GET_USER_BY_ID reply. It is null until that reply arrives, so the
     * click handlers check it before use.
     */
    private MainEntity mMainEntity;

    @ViewInject(R.id.order_layouts)
    private RelativeLayout orderLayouts;
    @ViewInject(R.id.tvOrderStatus)
    private TextView tvOrderStatus;
    @ViewInject(R.id.tvTimeCountDown)
    private TextView tvTimeCountDown;
    /**
     * Pending orders with the peer from the last successful orderNeedPay reply. The list is
     * cleared on each code-0 reply, and its first entry drives the order bar.
     */
    private List<InviteEntity> mDatas = new ArrayList<>();

    @ViewInject(R.id.llTips)
    private LinearLayout llTips;
    @ViewInject(R.id.tvTips)
    private TextView tvTips;

    /**
     * Time in milliseconds of the last checkrelation request, used to throttle checkRelation to
     * one request per 10 seconds. It starts at 0, so the first call goes out.
     */
    private long checkRelativeTime;

    /**
     * Coin balance from the latest BALANCE_INFO reply, handed to the gift dialog.
     */
    private String diamondNum;

    /**
     * Relation value from CHECK_RONG_TALK_RELATION. A value of 0 shows the gift mask and makes a
     * balance refresh load the talkbeforegift list; any other value loads the basegift list.
     */
    private int talkStatus;

    /**
     * Whether the next successful send should run receiveGift. It starts true, becomes false once
     * the server answers code 0 or 239, and becomes true again when a gift message arrives from
     * the peer.
     */
    private boolean hasNewGift = true;

    /**
     * Payment countdown, kept so that showOrderBar can cancel the previous timer before starting a
     * new one and onDestroy can stop it.
     */
    private LiveBroadcaseItemTimer mPayTimer;

    @ViewInject(R.id.ivTipsClose)
    private ImageView ivTipsClose;

    /**
     * Sets the title, right button and tips bar by conversation type, installs the send listener,
     * reads targetId and starts the profile request chain for non-system conversations.
     */
    @Override
    protected void initView() {
        String title = "";
        // The URI's last path segment is upper-cased so it matches a ConversationType constant
        // name. valueOf throws IllegalArgumentException for a segment that names no constant.
        if (Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.US)).equals(Conversation.ConversationType.SYSTEM)) {
            rightBtn.setBackgroundResource(0);
            rightBtn.setText("清空消息");
            isSystem = true;
            title = "系统消息";
        } else if (Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.US)).equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
            // Customer service conversations take their title from the URI and hide the right
            // button entirely.
            title = getIntent().getData().getQueryParameter("title");
            rightBtn.setVisibility(View.GONE);
        } else {
            title = getIntent().getData().getQueryParameter("title");
            rightBtn.setBackgroundResource(R.drawable.chat_right_btn_image);
            rightBtn.setText("");
            isSystem = false;
            // The safety tips bar shows until CONVERSATION_SAFE_TIPS is stored as false, which
            // happens when the user closes it or after a gift is sent successfully; the stored
            // default is true.
            if ((Boolean) AppSPUtils.get(this, "CONVERSATION_SAFE_TIPS", true)) {
                llTips.setVisibility(View.VISIBLE);
                // Server-provided text under the key talk_box_top replaces the layout's text only
                // when it is non-empty.
                String promptTips = Util.getPromptTips(this, "talk_box_top");
                if (!TextUtils.isEmpty(promptTips)) {
                    tvTips.setText(promptTips);
                }
            } else {
                llTips.setVisibility(View.GONE);
            }
            titleName.setOnClickListener(this);
        }
        init(title, true);

        // Outgoing messages pass through unchanged. After a send that reports no error code,
        // pending gifts are claimed with receiveGift while hasNewGift is true, so the first
        // successful send after an incoming gift triggers a receivegift request.
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                LogUtils.i("发送消息：" + message);
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                if (sentMessageErrorCode == null) {
                    LogUtils.i("setSendMessageListener");
                    if (hasNewGift) {
                        receiveGift();
                    }
                }
                return false;
            }
        });

        // The send listener installed above reads targetId only at send time, through receiveGift,
        // so assigning it here is early enough.
        targetId = getIntent().getData().getQueryParameter("targetId");
        RongExtension rongExtension = (RongExtension) findViewById(R.id.rc_extension);

        LogUtils.i("初始：" + targetId);
        // System conversations hide the input extension and never fetch a user, so targetUserId
        // and mMainEntity stay null for them.
        if (isSystem) {
            rongExtension.setVisibility(View.GONE);
        } else {
            targetUserId = Util.imToUser(targetId);
            // Starts the chain: the GET_USER_BY_ID reply stores mMainEntity and then calls
            // startRongPrivateTalk.
            getUserById();
        }

        // Listens for the show-gift broadcast, which this activity also sends itself when the gift
        // mask is tapped. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mellafen.showgift");
        registerReceiver(this.mReceiver, filter);

    }


    /**
     * Requests a server talk for this conversation. It must run after mMainEntity is set, because
     * the role comes from the peer's is_server flag. The reply's talk id lands in talkId under
     * START_RONG_PRIVATE_TALK.
     */
    private void startRongPrivateTalk() {
        // put参数
        Map<String, String> parms = new LinkedHashMap<>();
        parms.put("operate", "rongstartprivatetalk");
        parms.put("target", targetId);
        String userRole = mMainEntity.getBase().isIs_server() ? "2" : "1";//"1" 顾客，"2" 服务者
        parms.put("role", userRole);
        CommonNetworkUtils.getInstance().getNetworkData("START_RONG_PRIVATE_TALK", this, parms, 1, 0);
    }

    @Override
    protected void initData() {
        //绑定接收信息的监听器，接收信息
        RongIM.getInstance().setOnReceiveMessageListener(this);

        // A sig is requested only while Util.RONG_ID is empty, and its RONG_SIGN reply is passed
        // to connect.
        if (TextUtils.isEmpty(Util.RONG_ID)) {
            getRongSign();
        }
    }

    /**
     * The reply comes back to onEventMainThread tagged RONG_SIGN.
     */
    private void getRongSign() {
        // put参数
        Map<String, String> parms = new LinkedHashMap<>();
        parms.put("operate", "ronggentalksig");
        CommonNetworkUtils.getInstance().getNetworkData("RONG_SIGN", this, parms, 1, 0);
    }

    /**
     * Target id from the last accepted show-gift broadcast, and the address sendGiftRongMsg uses.
     * The receiver stores it only when it equals targetId.
     */
    private String mTargetId;

    /**
     * In system conversations, asks for confirmation and then clears both local messages and
     * remote history. In other conversations, opens the peer's detail page once targetUserId and
     * mMainEntity are known.
     */
    private void rightBtn() {
        if (isSystem) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("你确定要清空系统消息吗")
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        if (RongIM.getInstance() != null && !TextUtils.isEmpty(targetId)) {
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.SYSTEM, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {

                                }

                                @Override
                                public void onSuccess(Boolean ck) {

                                }
                            });

                            // Removes server-side history up to the current time, so everything
                            // sent before the tap is included. The callback is null, so the result
                            // is not observed.
                            RongIMClient.getInstance().cleanRemoteHistoryMessages(Conversation.ConversationType.SYSTEM, targetId, System.currentTimeMillis(), null);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            alertDialog.show();
            // Button colours are set after show(), because AlertDialog creates its buttons only
            // then.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
        } else {
            // A tap made before mMainEntity loads does nothing, while a missing targetUserId shows
            // an error toast instead.
            if (!TextUtils.isEmpty(targetUserId)) {
                if (mMainEntity != null) {
                    TypeDetailsActivity.openActivity(this, null, 1, targetUserId, mMainEntity.getBase().getIs_broker(), -1);
                }
            } else {
                showToastMsgLong("信息异常");
            }
        }
    }

    /**
     * Fetches the peer's profile; the reply is handled under GET_USER_BY_ID.
     */
    private void getUserById() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "getuserbyid");
        params.put("account_id", targetUserId);

        CommonNetworkUtils.getInstance().getNetworkData("GET_USER_BY_ID", this, params, 1, 0);
    }


    /**
     * The conversation click listener is an inner class so that portrait taps can read
     * mMainEntity.
     */
    @Override
    protected void initListener() {
        rightBtn.setOnClickListener(this);
        rlGiftGrayCover.setOnClickListener(this);
        findViewById(R.id.ivTipsClose).setOnClickListener(this);
        RongIM.getInstance().setConversationClickListener(new MyConversationClickListener());
    }

    /**
     * Clears the send, receive and conversation click listeners set on the RongIM instance in
     * initView, initData and initListener, since they reference this activity. It also stops the
     * payment countdown and unregisters the show-gift receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongIM.getInstance().setSendMessageListener(null);
        RongIM.getInstance().setOnReceiveMessageListener(null);
        RongIM.getInstance().setConversationClickListener(null);
        if (mPayTimer != null) {
            mPayTimer.cancel();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Loads the gift list used while talkStatus is 0; the reply arrives as NO_RELATIVE_GIFT_INFO.
     */
    private void getNoRelativeGiftInfo() {
        // put参数
        Map<String, String> parms = new LinkedHashMap<>();
        parms.put("operate", "talkbeforegift");
        CommonNetworkUtils.getInstance().getNetworkData("NO_RELATIVE_GIFT_INFO", this, parms, 1, 0);
    }

    /**
     * Dispatches server replies and local events by their tag. Every branch checks activityAlive
     * first, so replies are ignored unless that flag is set.
     */
    @Override
    public void onEventMainThread(final EventMsg msg) {
        if ("BALANCE_INFO".equals(msg.getMsg())) {
            if (activityAlive) {
                BalanceInfoEntity balanceInfoEntity = (BalanceInfoEntity) msg.getObj();
                if (balanceInfoEntity != null) {
                    //余额参数
                    diamondNum = balanceInfoEntity.getCurrentcoin();
                    // The balance refresh is started by the show-gift receiver. For example,
                    // talkStatus 0 requests talkbeforegift and talkStatus 1 requests basegift;
                    // either reply opens the gift dialog with this balance.
                    if (talkStatus == 0) {
                        getNoRelativeGiftInfo();
                    } else {
                        commonGiftList();
                    }
                }
            }
        } else if ("START_RONG_PRIVATE_TALK".equals(msg.getMsg())) {
            if (activityAlive) {
                RongPrivateTalkEntity rongPrivateTalkEntity = (RongPrivateTalkEntity) msg.getObj();
                // Once talkId is set, showGiftDialog can open.
                talkId = rongPrivateTalkEntity.getTalk_id();
                LogUtils.i("targetId:" + targetId + ",talkId:" + talkId + ",targetUserId:" + targetUserId);
            }

        } else if ("GET_USER_BY_ID".equals(msg.getMsg())) {
            if (activityAlive) {
                mMainEntity = (MainEntity) msg.getObj();
                // If the peer is not a server, the right button that opens their detail page is
                // hidden.
                if (!mMainEntity.getBase().isIs_server()) {
                    rightBtn.setVisibility(View.GONE);
                }
                // The talk is started only after the profile arrives, because startRongPrivateTalk
                // reads mMainEntity.
                startRongPrivateTalk();
            }
        } else if ("CHECK_RONG_TALK_RELATION".equals(msg.getMsg())) {
            if (activityAlive) {
                // A value of 0 covers the gift entry with a mask showing text from
                // talk_sendgift_mask. Tapping the mask sends the show-gift broadcast.
                talkStatus = (int) msg.getObj();
                if (talkStatus == 0) {
                    rlGiftGrayCover.setVisibility(View.VISIBLE);
                    String promptTips = Util.getPromptTips(this, "talk_sendgift_mask");
                    if (!TextUtils.isEmpty(promptTips)) {
                        tvMaskTips.setText(promptTips);
                    }
                } else {
                    rlGiftGrayCover.setVisibility(View.GONE);
                }
            }
        } else if ("NO_RELATIVE_GIFT_INFO".equals(msg.getMsg())) {
            if (activityAlive) {
                List<GiftEntity> giftEntityList = (List<GiftEntity>) msg.getObj();
                showGiftDialog(giftEntityList);
            }
        } else if ("GIFT_LIST".equals(msg.getMsg())) {
            if (activityAlive) {
                List<GiftEntity> giftEntityList = (List<GiftEntity>) msg.getObj();
                showGiftDialog(giftEntityList);
            }
        } else if ("RONG_SIGN".equals(msg.getMsg())) {
            if (activityAlive) {
                // The reply object is cast to String and passed to connect.
                connect((String) msg.getObj());
            }
        } else if ("GIFT_SEND_SUCCESS".equals(msg.getMsg())) {
            if (activityAlive) {
                // A gift sent from the dialog becomes a RongIM gift message; a null entity is
                // dropped.
                GiftEntity giftEntity = (GiftEntity) msg.getObj();
                if (giftEntity != null) {
                    sendGiftRongMsg(giftEntity);
                }
            }
        } else if ("UPDATE_MSG_ORDER".equals(msg.getMsg())) {
            if (activityAlive) {
                // UPDATE_MSG_ORDER is the same tag that onReceived posts on RongContext's event
                // bus. The relation check still obeys its 10 second throttle here.
                checkRelation();
                orderNeedPay();//更新订单
            }
        }
    }

    /**
     * Opens the gift picker only when the list is non-null and talkId has arrived; otherwise the
     * fetched list is dropped without notice.
     */
    private void showGiftDialog(List<GiftEntity> giftEntityList) {
        if (giftEntityList != null && !TextUtils.isEmpty(talkId)) {
            CommonDialogUtils.getInstance().dialogSelectGift(this, diamondNum, giftEntityList, talkId);
        }
    }


    /**
     * Refreshes the order bar and the relation on every resume in non-system conversations.
     * orderNeedPay returns early while targetUserId is empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长

        if (isSystem) {
            rlGiftGrayCover.setVisibility(View.GONE);
        } else {
            orderNeedPay();//更新订单
            checkRelation();
        }
    }

    /**
     * Fetches the peer's orders that await action through xUtils directly, not through
     * CommonNetworkUtils. The encrypted parameter map is signed into the Authorization header, and
     * the body parameters repeat that same map.
     */
    public void orderNeedPay() {
        if (TextUtils.isEmpty(targetUserId)) {
            return;
        }

        Map<String, String> parms2 = new LinkedHashMap<>();
        parms2.put("operate", "rongwaiterneedpayorder");
        parms2.put("waiter_id", targetUserId);

        RequestParams params = new RequestParams("https://api.chatapp.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(parms2), AppSPUtils.getUserToken(this), 0));
        params.addBodyParameter("operate", "rongwaiterneedpayorder");
        params.addBodyParameter("waiter_id", targetUserId);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String string) {
                LogUtils.i("是否存在未付款信息:" + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    // Code 0 updates the bar. Any other code becomes a short toast through
                    // ErrorCodeHandle, and a JSONException is only printed.
                    if (code == 0) {
                        String body = jsonObject.getString("body");
                        Gson gson = new Gson();
                        // The list is cleared before parsing, and showOrderBar is called only on
                        // the branch that has just added the parsed orders.
                        mDatas.clear();
                        if (!body.equals("[]")) {//如果为==[]时，说明此时没有订单，反之则有
                            List<InviteEntity> taskList = gson.fromJson(body, new TypeToken<List<InviteEntity>>() {
                            }.getType());
                            mDatas.addAll(taskList);
                            orderLayouts.setVisibility(View.VISIBLE);
                            // The order bar and the tips bar share the top of the screen, so
                            // showing orders hides the tips.
                            llTips.setVisibility(View.GONE);

                            showOrderBar();
                        } else {
                            orderLayouts.setVisibility(View.GONE);
                        }
                    } else {
                        showToastMsgShort(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Renders the first pending order and expects mDatas to be non-empty. A count badge appears
     * only for two or more orders: 3 orders show "3", while 1 order hides the badge.
     */
    private void showOrderBar() {
        if (mDatas.size() > 1) {
            order_prompt.setVisibility(View.VISIBLE);
            order_prompt.setText(mDatas.size() + "");
        } else {
            order_prompt.setVisibility(View.GONE);
        }

        // A my_role of 1 takes the customer texts; any other value takes the server texts.
        if (mDatas.get(0).getMy_role() == 1) {//我是顾客
            if (mDatas.get(0).getStatus().equals("12")) {//待付款
                tvOrderStatus.setText("待付款");
                try {
                    tvTimeCountDown.setVisibility(View.VISIBLE);
                    // create_time goes through Util.dateToStamp, and the arithmetic below treats
                    // that value and Util.getTime as seconds, because the difference is multiplied
                    // by 1000 for the timer.
                    long createTime = Long.parseLong(Util.dateToStamp(mDatas.get(0).getCreate_time()));

                    //付款时限：is_broker为1时为创建后2小时，否则为创建后1小时
                    String is_broker = mDatas.get(0).getChosen_server().get(0).getIs_broker();
                    String addtime = "";
                    if ("1".equals(is_broker)) {
                        addtime = 2 * 60 * 60 + "";
                    } else {
                        addtime = 1 * 60 * 60 + "";
                    }
                    // The deadline is creation plus 7200 seconds when is_broker is "1", otherwise
                    // plus 3600. For example, created at 1000, broker, now 4000: 1000 + 7200 -
                    // 4000 = 4200 seconds, so the timer runs 4,200,000 ms.
                    String sumLongTime = createTime + Long.parseLong(addtime) + "";
                    long cha = Long.parseLong(sumLongTime) - Long.parseLong(Util.getTime());
                    // The previous timer is cancelled so repeated refreshes from onResume or order
                    // events don't leave several countdowns writing to tvTimeCountDown.
                    if (mPayTimer != null) {
                        mPayTimer.cancel();
                    }
                    // Ticks every 1000 ms over the remaining milliseconds with the given prefix
                    // text. The listener set below hides the countdown when it finishes.
                    LiveBroadcaseItemTimer timer = new LiveBroadcaseItemTimer(3, cha * 1000, 1000, tvTimeCountDown, "距离付款还剩");
                    mPayTimer = timer;
                    timer.start();
                    timer.setCountDownListener(() -> {
                        tvTimeCountDown.setVisibility(View.GONE);
                    });

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (mDatas.get(0).getStatus().equals("13")) {//待同意见面付
                tvOrderStatus.setText("待同意见面付");
                tvTimeCountDown.setVisibility(View.GONE);
            } else if (mDatas.get(0).getStatus().equals("14")) {//待见面付款
                tvOrderStatus.setText("待见面付款");
                tvTimeCountDown.setVisibility(View.GONE);
            } else {//进入服务流程
                // Statuses other than 12, 13 and 14 read the first chosen server's
                // progress_status. Progress 1 depends on is_arrive, and values not listed in the
                // switch leave the previous status text in place.
                tvTimeCountDown.setVisibility(View.GONE);
                String progress_status = mDatas.get(0).getChosen_server().get(0).getProgress_status();
                switch (progress_status) {

                    case "1"://is_arrive 是否到达：0无操作，1已到达
                        if (mDatas.get(0).getChosen_server().get(0).getIs_arrive().equals("1")) {
                            tvOrderStatus.setText("待完成");
                        } else {
                            tvOrderStatus.setText("待对方签到");
                        }
                        break;
                    case "2"://待完成
                        tvOrderStatus.setText("待完成");
                        break;
                    case "3"://待完成
                        tvOrderStatus.setText("待完成");
                        break;
                    case "6"://待同意取消
                        tvOrderStatus.setText("待同意取消");
                        break;
                    case "8"://待对方同意取消
                        tvOrderStatus.setText("待对方同意取消");
                        break;
                }
            }
        } else {//我是服务者
            // The server side never shows a countdown. It uses the same status codes as the
            // customer branch, with texts worded from the other side: progress 6 reads 待对方同意取消
            // here but 待同意取消 for the customer, and progress 8 is the reverse.
            tvTimeCountDown.setVisibility(View.GONE);
            if (mDatas.get(0).getStatus().equals("12")) {//待对方付款
                tvOrderStatus.setText("待对方付款");
            } else if (mDatas.get(0).getStatus().equals("13")) {//待同意见面付
                tvOrderStatus.setText("待同意见面付");
            } else if (mDatas.get(0).getStatus().equals("14")) {//待对方见面付款
                tvOrderStatus.setText("待对方见面付");
            } else {//进入服务流程
                String progress_status = mDatas.get(0).getChosen_server().get(0).getProgress_status();
                switch (progress_status) {

                    case "1"://is_arrive 是否到达：0无操作，1已到达
                        if (mDatas.get(0).getChosen_server().get(0).getIs_arrive().equals("1")) {
                            tvOrderStatus.setText("待完成");
                        } else {
                            tvOrderStatus.setText("待签到");
                        }
                        break;
                    case "2"://待完成
                        tvOrderStatus.setText("待完成");
                        break;
                    case "3"://待完成
                        tvOrderStatus.setText("待完成");
                        break;
                    case "6"://待对方同意取消
                        tvOrderStatus.setText("待对方同意取消");
                        break;
                    case "8"://待同意取消
                        tvOrderStatus.setText("待同意取消");
                        break;
                }
            }
        }

        // Set again on every refresh, replacing the previous listener. It reads mDatas at tap
        // time: more than one order opens the order list for the peer, and exactly one opens that
        // order's detail page.
        orderLayouts.setOnClickListener(v -> {
            if (mDatas.size() > 1) {//进入订单列表
                OrderProgressActivity.openActivity(ConversationActivity.this, targetUserId);
            } else {//进入订单详情
                OrderDetailedActivity.openActivity(ConversationActivity.this, mDatas.get(0).getAppointment_id());
            }
        });
    }


    /*通用礼物列表*/
    private void commonGiftList() {
        // The reply arrives as GIFT_LIST and opens the gift dialog.
        Map<String, String> parms = new LinkedHashMap<>();
        parms.clear();
        parms.put("operate", "basegift");
        CommonNetworkUtils.getInstance().getNetworkData("GIFT_LIST", this, parms, 1, 0);

    }

    /**
     * Builds the gift message in the new or old format chosen by CallKitUtils.isGiftNew and sends
     * it to mTargetId. That id is set only by the show-gift receiver, so the broadcast must run
     * before a gift can be addressed.
     */
    private void sendGiftRongMsg(GiftEntity entity) {
        String id = mTargetId;

        io.rong.imlib.model.Message message;

        if (CallKitUtils.isGiftNew) {
            message = CallKitUtils.getGiftMsg(entity, id);
        } else {
            message = CallKitUtils.getOldGiftMsg(entity, id);
        }
        // On success the gift mask is removed and the safety tips are dismissed for good. The
        // sender's own animation plays only for the new format.
        RongIM.getInstance().sendMessage(message, "收到礼物", null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
                LogUtils.i("开始发送");
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                rlGiftGrayCover.setVisibility(View.GONE);

                if ((Boolean) AppSPUtils.get(ConversationActivity.this, "CONVERSATION_SAFE_TIPS", true)) {
                    llTips.setVisibility(View.GONE);
                    AppSPUtils.put(ConversationActivity.this, "CONVERSATION_SAFE_TIPS", false);
                }

                LogUtils.i("发送成功");
                //动画效果显示
                if (CallKitUtils.isGiftNew) {
                    showGiftAnim(entity.getEffect_url());
                }
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                LogUtils.i("发送失败==>" + errorCode + "<  >" + message.getExtra());
            }
        });

    }

    /**
     * Parses an SVGA file from the URL asynchronously and plays it once parsing completes; a
     * malformed URL is printed and nothing plays. The callback is set immediately and hides the
     * view when playback finishes.
     */
    private void showGiftAnim(String url) {
        SVGAParser parser = new SVGAParser(this);
        try {
            parser.parse(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                    svga.setVisibility(View.VISIBLE);
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    svga.setImageDrawable(drawable);
                    svga.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        svga.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                svga.setVisibility(View.GONE);
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        });
    }


    /**
     * A call within 10 seconds of the last request is ignored. For example, onResume at t=0 sends,
     * an order event at t=4 s is dropped, and one at t=12 s sends. The timestamp is updated before
     * any reply, so a failed request still blocks retries for 10 seconds.
     */
    private void checkRelation() {
        long loadateTime = System.currentTimeMillis();
        long cha = loadateTime - checkRelativeTime;
        if (cha > 10000) {
            checkRelativeTime = loadateTime;
            // 检测是否双方有对话建立
            Map<String, String> params = new LinkedHashMap<>();
            params.put("operate", "checkrelation");
            params.put("waiter_id", targetUserId);
            CommonNetworkUtils.getInstance().getNetworkData("CHECK_RONG_TALK_RELATION", this, params, 1, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the server to hand over gifts from the peer, using the sender id derived from targetId;
     * like orderNeedPay, it signs the parameter map into the Authorization header. Codes 0 and 239
     * stop further claims until another gift arrives, while other codes, errors and unparsable
     * replies leave hasNewGift true for the next send.
     */
    private void receiveGift() {
        if (TextUtils.isEmpty(targetId))
            return;
        Map<String, String> parm = new LinkedHashMap<>();
        parm.put("operate", "receivegift");
        parm.put("sender_id", Util.imToUser(targetId));
        RequestParams parms = new RequestParams("https://api.chatapp.example/1.0/index.php");
        parms.addHeader("Authorization", getHenderFile(Util.encryptionString(parm), AppSPUtils.getUserToken(this), 0));
        parms.addBodyParameter("operate", "receivegift");
        parms.addBodyParameter("sender_id", Util.imToUser(targetId));
        x.http().get(parms, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String string) {
                LogUtils.i("回复领取礼物:" + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    if (code == 0 || code == 239) { // 239: nothing left to claim
                        hasNewGift = false;
                    }
                } catch (JSONException e) {
                    // 解析失败时忽略
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Acts on the show-gift broadcast only when its targetid extra equals this conversation's
     * targetId, so broadcasts for other conversations are ignored. It refreshes the balance, whose
     * BALANCE_INFO reply leads to the gift dialog, and records the target and type used for
     * sending.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mellafen.showgift")) {
                String receivedTargetId = intent.getStringExtra("targetid");
                if (TextUtils.isEmpty(targetId) || !targetId.equals(receivedTargetId)) {
                    return;
                }

                //刷新余额
                Map<String, String> parms = new LinkedHashMap<>();
                parms.put("operate", "usercredit");
                CommonNetworkUtils.getInstance().getNetworkData("BALANCE_INFO", ConversationActivity.this, parms, 1, 0);

                mTargetId = receivedTargetId;
                mConversationType = (Conversation.ConversationType) intent.getSerializableExtra("convertype");
                LogUtils.i(mTargetId + "," + mConversationType);

            }

        }
    };

    private Conversation.ConversationType mConversationType;


    @Override
    protected int getContentViewId() {
        return R.layout.conversation;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Requests the permissions listed in RxPermissionUtils.permissionConversation each time
        // the activity starts.
        RxPermissionUtils.checkPermissionRequest(this, null, RxPermissionUtils.permissionConversation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName()); //统计页面
        MobclickAgent.onPause(this);   //统计时长
    }

    /**
     * Clicks are handled only when Util.isClickAllowed returns true. The mask tap broadcasts
     * show-gift with this conversation's targetId and type PRIVATE, which mReceiver then accepts.
     */
    @Override
    public void onClick(View v) {
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.right_btn:
                    rightBtn();
                    break;
                case R.id.rlGiftGrayCover:
                    LogUtils.i("遮罩点击");
                    Intent intent = new Intent();
                    intent.setAction("com.mellafen.showgift");
                    intent.putExtra("targetid", targetId);
                    intent.putExtra("convertype", Conversation.ConversationType.PRIVATE);
                    v.getContext().sendBroadcast(intent);
                    break;
                case R.id.title_name://点击title
                    // A title tap opens the server or non-server detail page according to the
                    // peer's is_server flag, and is ignored until the profile has loaded.
                    if (mMainEntity != null) {
                        if (mMainEntity.getBase().isIs_server()) {
                            InformationDetailsActivity.openActivity(this, "1", targetUserId, -1);
                        } else {
                            InforDetailsActivity.openActivity(this, "1", targetUserId, -1);
                        }
                    }
                    break;
                case R.id.ivTipsClose:
                    llTips.setVisibility(View.GONE);
                    // Closing the tips saves the flag, so the bar stays hidden when later
                    // conversations open.
                    AppSPUtils.put(this, "CONVERSATION_SAFE_TIPS", false);
                    break;
            }
        }
    }

    /**
     * Order and schedule messages in any private conversation post UPDATE_MSG_ORDER on
     * RongContext's event bus. Gift messages count only when they are received in a private
     * conversation from this conversation's target, and only while activityAlive is set.
     */
    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int i) {
        LogUtils.i("onReceived():" + message);
        if (activityAlive) {

            MessageContent messageContent = message.getContent();
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                if (messageContent instanceof ScheduleMessage || messageContent instanceof OrderMessage) {
                    RongContext.getInstance().getEventBus().post(new EventMsg("UPDATE_MSG_ORDER"));
                }
            }
            //只处理私聊中接收到的礼物消息
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE && message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.RECEIVE
                    && targetId != null && targetId.equals(message.getTargetId())) {
                try {
                    if (messageContent instanceof GiftNewMessage) {
                        GiftNewMessage giftNewMessage = (GiftNewMessage) messageContent;
                        // The gift content is a JSON array whose items each carry a MsgContent
                        // JSON string. The effect URL is the Text field of the item at index 3,
                        // and it stays empty when the array has fewer than four items; any
                        // malformed item ends in the catch below.
                        JSONArray jsonArray = new JSONArray(giftNewMessage.getContent());
                        String itemStr;
                        JSONObject itemObject;
                        JSONObject contentObject;

                        String effect_url = "";
                        for (int k = 0; k < jsonArray.length(); k++) {
                            itemStr = jsonArray.getJSONObject(k).toString();
                            itemObject = new JSONObject(itemStr);
                            contentObject = new JSONObject(itemObject.getString("MsgContent"));
                            if (k == 3) {
                                effect_url = contentObject.getString("Text");
                            }
                        }

                        // Marks a gift as pending so the next successful send runs receiveGift.
                        hasNewGift = true;
                        // 显示动画
                        showGiftAnim(effect_url);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("解析数据异常");
                }
            }
        }

        return false;
    }

    /**
     * Handles portrait and message taps in the conversation, returning true only for the taps it
     * handles itself.
     */
    private class MyConversationClickListener implements RongIM.ConversationClickListener {

        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {

            LogUtils.i("点击头像：" + userInfo.getUserId() + ",s:" + s);
            String userId = Util.imToUser(userInfo.getUserId());
            if (!TextUtils.isEmpty(userId)) {
                // The user's own portrait gets role 0 and the locally stored service flag; the
                // peer's gets role 1 and mMainEntity's flag, and counts as non-server until the
                // profile loads. For example, tapping a peer whose profile says is_server opens
                // InformationDetailsActivity with role 1.
                String user_role = userId.equals(AppSPUtils.getUserId(context)) ? "0" : "1";
                boolean is_server = "0".equals(user_role) ? AppSPUtils.isService(context) : (mMainEntity != null && mMainEntity.getBase().isIs_server());
                if (is_server) {//点击头像
                    InformationDetailsActivity.openActivity(context, user_role, userId, -1);
                } else {
                    InforDetailsActivity.openActivity(context, user_role, userId, -1);
                }
                return true;
            }

            return false;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {

            LogUtils.i("点击：" + message);
            // Taps on messages with object name RC:VSTMsg return true without any action; every
            // other message returns false.
            if ("RC:VSTMsg".equals(message.getObjectName())) {
                return true;
            }

            return false;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s, io.rong.imlib.model.Message message) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
            return false;
        }

    }

}
