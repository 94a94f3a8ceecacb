package com.mellafen.android.ui.abouthair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.Comment1Adapter;
import com.mellafen.android.adapter.CommentAdapter;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.AccordeValuateEntity;
import com.mellafen.android.entity.AppointmentEntity;
import com.mellafen.android.entity.AppointmentsEntity;
import io.rong.callkit.newface.GiftEntity;
import io.rong.callkit.newface.TagsBean;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.imchat.GridViewAdapter;
import com.mellafen.android.ui.imchat.ViewPagerAdapter;
import com.mellafen.android.ui.personalcenter.AccountRechargeActivity;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.uitl.SoundPlayer;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import io.rong.callkit.newface.widget.LoadingDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.TIMCustomElem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own click handler, call listener and member listener: onCreate registers it with
 * addCallListener, each ILVCallOption passes it to setMemberListener, and onDestroy removes it, so
 * SDK callbacks such as onCallEstablish and onCallEnd arrive on this instance.
 */
public class CallActivity extends Activity implements View.OnClickListener, ILVBCallMemberListener, ILVCallListener {

    private AVRootView avRootView;
    private LinearLayout serverCallLayout;
    private RelativeLayout userCallLayout;
    private LinearLayout connectingLayout;
    private TextView connectingTimeShow;
    private RoundImageViewMain callInterfaceInfoHead;
    private TextView callInterfaceInfoUsername;
    private TextView callTopInfoUsername;
    private RoundImageViewMain callTopInfoHead;
    private ImageView userCameraTypeShow;
    private TextView userCameraTypeShowText;
    private ImageView connectingCameraSetting;
    private ImageView connectingGiftBtn;
    private ImageView callShowGiftView;
    private LinearLayout callTopInfoLayout;
    private LinearLayout callInterfaceInfoLayout;
    /**
     * Holds 0 for an outgoing call until makeCall or makeMutiCall returns the new id; for an
     * incoming call it is the id passed in. endCall, rejectCall and acceptCall all use it, so it
     * must be set before any of them runs.
     */
    private int mCallId;
    /**
     * Peer id from the "HostId" extra: it is the host in every ILVCallOption built here, and for
     * an incoming call it is the only id whose profile is fetched.
     */
    private String mHostId;
    /**
     * Tracks whether the local camera is on. It starts true and is flipped only by changeCamera,
     * which also relabels both camera buttons from it.
     */
    private boolean bCameraEnable = true;
    /**
     * Call type from the "CallType" extra, 2 when the extra is missing. It is copied into the
     * options for both placing and accepting a call.
     */
    private int mCallType;
    /**
     * Stays empty until the profile callback in onCreate stores the first profile's nickname. The
     * accept options in serverprogress build their call tips from it.
     */
    private String userName = "";
    /**
     * Caller flag. It decides whether timer ticks and onRestart bill through extendonline, and
     * which branch onCallEnd and onException take.
     */
    private boolean isCall = true;
    private TextView callDescribe;
    /**
     * Sent back as the "isDirectional" extra with result code 200 when the call ends because the
     * balance ran out.
     */
    private boolean isDirectional = false;
    /**
     * Created at most once by callTiming (it checks for null) and cancelled and cleared in
     * onDestroy together with its task.
     */
    Timer callTimer;
    TimerTask callTimerTask;
    /**
     * Elapsed call seconds, raised by one on the UI thread at each timer tick and shown through
     * Util.getTime.
     */
    private long time = 0;
    private ImageView callSmallPictrue;
    private TextView callVideoPrompt;
    /**
     * Billing threshold in seconds handed to Util.ifTime with the elapsed time. Each tick where
     * the check passes raises it by 15 before requesting an extension, and a successful
     * extendonline reply adds 45 more. Example: 180 becomes 195 when the tick fires and 240 when
     * the reply returns code 0.
     */
    private int initializationTime = 180;
    /**
     * The one gift list that getData refills in place and that every page adapter of the picker
     * receives, so a change to a selection flag shows on whichever page displays that gift.
     */
    private List<GiftEntity> gifeList = new ArrayList<>();
    /**
     * The gift picker dialog. The picker's recharge and send buttons dismiss it and set it back to
     * null.
     */
    private Dialog dialog;
    /**
     * Similarity tag levels parsed by getaccordevaluate. The similarity buttons of the rating page
     * read its lv_1 to lv_3 lists.
     */
    private AccordeValuateEntity mAccordeValuateEntity;
    /**
     * Raw tag levels parsed by appointmentevaltag, which copies each entry into an unchecked
     * TagsBean inside mAppointmentsEntity.
     */
    private AppointmentEntity mAppointmentEntity;
    /**
     * Checkable service tags, one list per rating level. The rating page shows these TagsBean
     * objects directly, so their check flags are reset each time a level is picked.
     */
    private AppointmentsEntity mAppointmentsEntity = new AppointmentsEntity();
    /**
     * The rating dialog. Its close button and the submit handler of setDialogLayout dismiss it.
     */
    private Dialog dialog1;
    /**
     * Ids whose profiles onCreate fetches. An outgoing call replaces it with the "CallNumbers"
     * list, and an incoming call adds only mHostId.
     */
    private List<String> callIdList = new ArrayList<>();
    /**
     * Set true by an extendonline reply with code 80 or 179 and cleared by code 0. The next timer
     * tick that passes the threshold ends the call when it finds this true.
     */
    private boolean isHangUp = false;
    /**
     * One adapter per gift page, sized to the page count when the picker opens. The pager listener refreshes every page on
     * a page change.
     */
    private GridViewAdapter[] pageAdapters = new GridViewAdapter[3];
    /**
     * Index of the highlighted page dot. setOvalLayout resets it to 0 and the page listener moves
     * it.
     */
    private int curIndex = 0;
    /**
     * One GridView per gift page, in page order. These are the pages handed to the
     * ViewPagerAdapter.
     */
    private List<View> mPagerList;
    /**
     * Ringtone player, created lazily with a calling tone for outgoing calls and a different tone
     * for incoming ones. It is stopped when the call connects, when the callee accepts, and in
     * onStop.
     */
    private SoundPlayer soundPlayer;
    private TextView callShowTips;
    /**
     * At most one loading dialog exists at a time. dismissLoading drops the reference after
     * dismissing a showing dialog, so the next showLoading builds a new one with its own message.
     */
    private LoadingDialog loadingDialog;

    /**
     * Binds the layout views to fields. It must run after setContentView and before onCreate
     * touches any of these fields.
     */
    private void initView() {
        avRootView =  findViewById(R.id.av_root_view);
        callTopInfoLayout =  findViewById(R.id.call_top_info_layout);
        callTopInfoHead =  findViewById(R.id.call_top_info_head);
        callTopInfoUsername =  findViewById(R.id.call_top_info_username);

        callInterfaceInfoLayout =  findViewById(R.id.call_interface_info_layout);
        callInterfaceInfoHead =  findViewById(R.id.call_interface_info_head);
        callInterfaceInfoUsername =  findViewById(R.id.call_interface_info_username);

        serverCallLayout =  findViewById(R.id.server_call_layout);

        userCallLayout =  findViewById(R.id.user_call_layout);
        userCameraTypeShow =  findViewById(R.id.user_camera_type_show);
        userCameraTypeShowText =  findViewById(R.id.user_camera_type_show_text);

        connectingLayout =  findViewById(R.id.connecting_layout);
        connectingTimeShow =  findViewById(R.id.connecting_time_show);
        connectingCameraSetting =  findViewById(R.id.connecting_camera_setting);
        connectingGiftBtn =  findViewById(R.id.connecting_gift_btn);

        callShowGiftView =  findViewById(R.id.call_show_gift_view);

        callDescribe =  findViewById(R.id.call_describe);
        callSmallPictrue =  findViewById(R.id.call_small_pictrue);
        callVideoPrompt =  findViewById(R.id.call_video_prompt);
        callShowTips =  findViewById(R.id.call_show_tips);

    }

    /**
     * Flips the local camera. It first asks the SDK to switch camera 0 off or on and hides or
     * shows the small preview, and only then flips the flag. Example: while enabled, the camera is
     * disabled, the preview hidden, the flag becomes false and the button text becomes "打开摄像头".
     */
    private void changeCamera()
    {
        if (bCameraEnable)
        {
            ILVCallManager.getInstance().enableCamera(0,false);
            callSmallPictrue.setVisibility(View.GONE);

            avRootView.closeUserView(ILiveLoginManager.getInstance().getMyUserId(),1,true);
        }
        else
        {
            callSmallPictrue.setVisibility(View.VISIBLE);

            ILVCallManager.getInstance().enableCamera(0,true);

            avRootView.closeUserView(ILiveLoginManager.getInstance().getMyUserId(),1,true);
        }
        // The flag changes after the SDK call, so the three label and icon updates below describe
        // the new state.
        bCameraEnable = !bCameraEnable;
        userCameraTypeShowText.setText(bCameraEnable?"关闭摄像头":"打开摄像头");
        // The two icon views use the flag in opposite ways, so both show the close icon while the
        // camera is on and the open icon while it is off.
        connectingCameraSetting.setImageResource(!bCameraEnable?R.drawable.open_the_camera:R.drawable.close_the_camera);
        userCameraTypeShow.setImageResource(bCameraEnable?R.drawable.close_the_camera:R.drawable.open_the_camera);
    }

    /**
     * Width in pixels of the default display, read through DisplayMetrics. onCallEstablish uses it
     * to size the small preview.
     */
    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Height in pixels of the default display, the partner of getScreenWidth for sizing the
     * preview.
     */
    protected int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Stops a ringtone that is still playing when the screen leaves view, for example while an
     * unanswered call is showing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (soundPlayer!=null)
        soundPlayer.stop();
    }

    /**
     * Sets up the window, reads the call arguments, then takes the caller or callee branch, loads
     * the peer profile and hands the AV view to the call manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Lets the call screen show over the keyguard, switch the screen on and keep it on, in
        // fullscreen, which an incoming call needs on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_simple_call);
        initView();
        //注册通话事件回调
        ILVCallManager.getInstance().addCallListener(this);

        //获取参数
        Intent intent = getIntent();
        mHostId = intent.getStringExtra("HostId");
        // With no "CallId" extra the id defaults to 0, which the branch below treats as an
        // outgoing call.
        mCallType = intent.getIntExtra("CallType",2);
        //获取接收到的呼叫的id
        mCallId = intent.getIntExtra("CallId",0);

        // Gives the AV controller a beauty level before the view is created. The listener below
        // then applies beauty 6 and whitening 4 each time the sub view is created.
        ILiveSDK.getInstance().getAvVideoCtrl().inputBeautyParam(5.0F);
        avRootView.setAutoOrientation(false);

       avRootView.setSubCreatedListener(()->{
            ILVCallManager.getInstance().enableBeauty(6.0f);
            ILVCallManager.getInstance().enableWhite(4.0f);
        });

        callInterfaceInfoLayout.setVisibility(View.VISIBLE);

        //mCallId 存在则是接收请求
        Log.i("DEV",""+mCallId+"<=hostId:"+mHostId);
        // An id of 0 means no incoming call was handed in, so this instance places the call.
        if (mCallId == 0){
            // 发起请求
            isCall = true;
            // Created only if none exists, so a second pass through here reuses the player.
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer(R.raw.voip_calling_ring);
            }
            soundPlayer.paly(this);
            // The appointment id travels as the call tips and the custom parameter is fixed text.
            // This activity is the member listener for the call.
            ILVCallOption info = new ILVCallOption(mHostId)
                    .callTips(getIntent().getStringExtra("appointment_id"))
                    .customParam("邀请通话")
                    .setOnlineCall(true)
                    .setMemberListener(this)
                    .setCallType(mCallType);
            callDescribe.setText("正在等待对方接收邀请");

            // Target user ids for the call. The code below reads its size and first element, so
            // the extra has to be present and non-empty.
            List<String> strings = intent.getStringArrayListExtra("CallNumbers");

            userCallLayout.setVisibility(View.VISIBLE);

            // Two or more targets place a multi-party call and one target a plain call. Either way
            // the returned id replaces mCallId so later endCall calls reach this call.
            if (strings.size() > 1){
                mCallId = ILVCallManager.getInstance().makeMutiCall(strings,info);
            }else{
                mCallId = ILVCallManager.getInstance().makeCall(strings.get(0), info);
            }
            // The callee list becomes the profile list, so the header below shows the first
            // callee's nickname and avatar.
            callIdList = strings;
            callVideoPrompt.setText("模特没有露脸，可截图举报。\n我们倡导绿色视频，严禁涉政、涉恐、涉群体性事件、涉黄等视频内容，一经发现平台将对其进行封号处理");
            // Profile extras are captured once here so the header tap can open dialogDisplayInfo
            // without reading the intent again.
            String userHead = intent.getStringExtra("userHead");
            String userNames = intent.getStringExtra("userName");
            String userHeight = intent.getStringExtra("userHeight");
            String userWeight = intent.getStringExtra("userWeight");
            String userGender = intent.getStringExtra("userGender");
            String userPlace = intent.getStringExtra("userPlace");
            String userAutograph = intent.getStringExtra("userAutograph");
            String userAge = intent.getStringExtra("userAge");

            callTopInfoHead.setOnClickListener(v -> dialogDisplayInfo(userHead,userNames,userHeight,userWeight,userPlace,userGender,userAutograph,userAge));
            // Shows the tips view 30 seconds after an outgoing call starts, posted on the main
            // thread's looper because onCreate runs there.
            new Handler().postDelayed(() -> callShowTips.setVisibility(View.VISIBLE),30000);
        }else{
            // Incoming branch: a different ringtone, the local camera switched on before
            // answering, and the answer and reject buttons shown.
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer(R.raw.one_small_step);
            }
            //打开摄像头
            ILVCallManager.getInstance().enableCamera(0, true);
            soundPlayer.paly(this);
            callDescribe.setText("邀请你进行视频通话");
            isCall = false;
            callIdList.add(mHostId);
            serverCallLayout.setVisibility(View.VISIBLE);
            callVideoPrompt.setText("请露出全脸，否则将会受到投诉。\n我们倡导绿色视频，严禁涉政、涉恐、涉群体性事件、涉黄等视频内容，一经发现平台将对其进行封号处理");
        }
        // Fetches profiles for callIdList. Only the first returned profile fills the two header
        // views, with the default head image when its face URL is empty. A failure is only logged,
        // so the headers keep their layout defaults.
        TIMFriendshipManager.getInstance().getUsersProfile(callIdList, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                Log.i("DEV","获取信息失败");
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                if (timUserProfiles.size()>0){
                    // The body runs on the UI thread through runOnUiThread, which setText and
                    // Glide's into() on these views require.
                    new Thread(()->runOnUiThread(() -> {
                        userName = timUserProfiles.get(0).getNickName();
                        if (!TextUtils.isEmpty(timUserProfiles.get(0).getFaceUrl())) {
                            Glide.with(CallActivity.this).load(timUserProfiles.get(0).getFaceUrl()).into(callInterfaceInfoHead);
                            Glide.with(CallActivity.this).load(timUserProfiles.get(0).getFaceUrl()).into(callTopInfoHead);
                        } else {
                            Glide.with(CallActivity.this).load(R.drawable.default_head_image).into(callInterfaceInfoHead);
                            Glide.with(CallActivity.this).load(R.drawable.default_head_image).into(callTopInfoHead);
                        }
                        callInterfaceInfoUsername.setText(userName);
                        callTopInfoUsername.setText(userName);
                    })).start();
                }
            }
        });

        avRootView.setGravity(2);

        // Any user status event from the login manager, for example being signed out elsewhere,
        // ends the activity.
        ILiveLoginManager.getInstance().setUserStatusListener((i, s) -> {
            Log.i("DEV","setUserStatusListener-->error:"+i+"message:"+s);
            finish();
        });

        // Hands the AV root view to the call manager after all listeners and layout flags above
        // are set, so the SDK renders call video into it.
        ILVCallManager.getInstance().initAvView(avRootView);
    }

    /**
     * Builds a bottom sheet with the peer's profile. A gender value of "1" selects the male
     * default avatar, background and icon, and any other value selects the female ones. An empty
     * head URL falls back to the default avatar, and Glide shows a placeholder while loading or on
     * error. Weight and height get "kg" and "cm" appended as given, so "55" shows as "55kg".
     */
    private void dialogDisplayInfo(String userHead, String userNames, String userHeight, String userWeight, String userPlace, String userGender, String userAutograph, String userAge) {
        Dialog mdialog = new Dialog(CallActivity.this, R.style.info_dialog);
        View mv = View.inflate(CallActivity.this, R.layout.data_show_dialog, null);
        RoundedImageView head = mv.findViewById(R.id.data_head);
        TextView name = mv.findViewById(R.id.data_name);
        TextView weight = mv.findViewById(R.id.data_weight);
        TextView height = mv.findViewById(R.id.data_height);
        TextView place = mv.findViewById(R.id.data_place);
        TextView autograph = mv.findViewById(R.id.data_autograph);
        LinearLayout genderLayout = mv.findViewById(R.id.data_gender_layout);
        ImageView imgGender = mv.findViewById(R.id.data_gender_image);
        TextView age = mv.findViewById(R.id.data_age);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_man_head_image)
                .error(R.drawable.default_man_head_image);
        if (TextUtils.isEmpty(userHead)) {
            if (userGender.equals("1"))
                Glide.with(getApplicationContext()).load(R.drawable.default_man_head_image).apply(options).into(head);
            else
                Glide.with(getApplicationContext()).load(R.drawable.default_woman_head_image).apply(options).into(head);
        } else {
            Glide.with(getApplicationContext()).load(userHead).apply(options).into(head);
        }
        name.setText(userNames);
        age.setText(userAge);
        weight.setText(userWeight + "kg");
        height.setText(userHeight + "cm");
        autograph.setText(userAutograph);
        place.setText(userPlace);
        if (userGender.equals("1")) {
            genderLayout.setBackgroundResource(R.drawable.address_search_bg4);
            imgGender.setImageResource(R.drawable.man_bg);
        } else {
            genderLayout.setBackgroundResource(R.drawable.address_search_bg3);
            imgGender.setImageResource(R.drawable.woman_bg);
        }
        mdialog.setContentView(mv);

        // Gravity, animation and full width are set on the window before show so the sheet opens
        // already docked at the bottom.
        Window dialogWindow = mdialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        mdialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Margins are set through the attributes after show: 0.20 of the width on each side
        // horizontally and 0.03 vertically.
        WindowManager.LayoutParams p = mdialog.getWindow().getAttributes();
        p.horizontalMargin = (float) 0.20;
        p.verticalMargin = (float) 0.03;
        mdialog.getWindow().setAttributes(p);
    }

    /**
     * Resumes the SDK and registers giftReceiver for the gift broadcast. onPause unregisters it,
     * so gifts show only while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        //恢复视频通话
        ILVCallManager.getInstance().onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dessert.mojito.CHANGE_STATUS");
        registerReceiver(giftReceiver,intentFilter);

        super.onResume();
        MobclickAgent.onPageStart("视频通话页");
        MobclickAgent.onResume(this);
    }

    /**
     * For the caller, coming back from a stopped state (for example from the recharge screen
     * opened by the balance dialog) immediately asks for another paid extension.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isCall){
            extendonline(getIntent().getStringExtra("appointment_id"));
        }
    }

    /**
     * Pauses the SDK and removes the receiver registered in onResume, keeping registration and
     * unregistration paired per foreground period.
     */
    @Override
    protected void onPause() {
        //暂停视频通话
        ILVCallManager.getInstance().onPause();
        if (giftReceiver!=null){
            unregisterReceiver(giftReceiver);
        }
        super.onPause();
        MobclickAgent.onPageEnd("视频通话页");
        MobclickAgent.onPause(this);
    }

    /**
     * A call still ringing as incoming is ended before teardown so the other side is not left
     * waiting. The listener is removed before the SDK is released, and the timer is cancelled so
     * no tick touches views after destruction.
     */
    @Override
    protected void onDestroy() {
        if (ILVCallManager.getInstance().getCallStatus() ==ILVCallManager.CallStatus.eCallIncoming){
            ILVCallManager.getInstance().endCall(mCallId);
        }
        ILVCallManager.getInstance().removeCallListener(this);
        ILVCallManager.getInstance().onDestory();
        if (callTimer!=null){
            callTimer.cancel();
            callTimerTask = null;
            callTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Back does not close the screen. It opens the end-call confirmation, whose positive button
     * only ends the call, and returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键询问是否结束通话
            dialogShow("你确定结束当前通话吗？");
            return true;
        }
        // Other keys are still passed on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirms rejecting an incoming call. On yes it rejects with mCallId and finishes at once,
     * without waiting for any end-call callback.
     */
    private void dialogShows() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("你确定拒绝接听吗？")
                .setPositiveButton("确定", (di,which)-> {
                    ILVCallManager.getInstance().rejectCall(mCallId);
                    di.dismiss();
                    finish();
                })
                 .setNegativeButton("取消",null)
                .create();
        // AlertDialog creates its buttons when shown, so the text colours can only be set after
        // show.
        dialog.show();
        //修改字体颜色
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * Dispatches the call buttons by view id. The answer button only starts the backend step; the
     * SDK accept happens later in serverprogress once the server answers with code 0.
     */
    @Override
    public void onClick(View v) {
        // Every button acts only when Util.isClickAllowed() returns true.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.connecting_camera_setting:
                    changeCamera();
                    break;
                case R.id.connecting_gift_btn:
                    requestUserCredit();
                    break;
                case R.id.connecting_hangup_video: //挂断
                    dialogShow("你确定挂断当前通话吗？");
                    break;
                case R.id.cancel_call_btn: //取消
                    dialogShow("你确定取消拨打视频电话吗？");
                    break;
                case R.id.server_reject_btn://拒绝
                    dialogShows();
                    break;
                // Shows the loading dialog first; serverprogress's onFinished dismisses it
                // whatever the outcome.
                case R.id.server_answer_btn://接听
                    showLoading("接听中...");
                    serverprogress(getIntent().getStringExtra("appointment_id"), "2");
                    break;
                // Toggles between camera ids 0 and 1 based on the current one.
                case R.id.switch_camera:
                    if (ILVCallManager.getInstance().getCurCameraId() == 0) {
                        ILVCallManager.getInstance().switchCamera(1);
                    } else {
                        ILVCallManager.getInstance().switchCamera(0);
                    }
                    break;
                case R.id.user_camera_setting:
                    changeCamera();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the user's coin balance with the "usercredit" operation. On code 0 the body, which is
     * itself a JSON string, is parsed again and its "currentcoin" goes to getData to open the gift
     * picker. Other codes show the message from ErrorCodeHandle, and onFinished dismisses the
     * loading dialog on every outcome.
     */
    protected void requestUserCredit() {
        // The map is a LinkedHashMap so entries keep insertion order when Util.encryptionString
        // turns them into the signature.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "usercredit");
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "usercredit");
        showLoading("加载中...");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        JSONObject object1 = new JSONObject(object.getString("body"));
                        getData(object1.getString("currentcoin"));
                    } else {
                        String errorInfo = ErrorCodeHandle.getInstance().init(object.getInt("code"));
                        Toast.makeText(CallActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(CallActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });

    }

    /**
     * Reports the callee's progress for the appointment. Status "2" is the answer path: with code
     * 0 the UI switches to the in-call layout, the call is accepted and the timer starts; any
     * other reply or error shows a failure toast. Status "3" comes from onCallEnd and onException,
     * and for it the reply is ignored and no toast is shown. The fixed position "0||0" is part of
     * both the signature and the parameters.
     */
    private void serverprogress(String appointment_id, final String status) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "serverprogress");
        map.put("appointment_id", appointment_id);
        map.put("status", status);
        map.put("position", "0||0");
        Log.d("DEV", "serverprogress: " + Util.encryptionString(map));
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "serverprogress");
        params.addParameter("appointment_id", appointment_id);
        params.addParameter("status", status);
        params.addParameter("position", "0||0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", result);
                if (!status.equals("3")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 0) {
                            //切换到通话中页面
                            if (soundPlayer != null) soundPlayer.stop();
                            callInterfaceInfoLayout.setVisibility(View.GONE);
                            serverCallLayout.setVisibility(View.GONE);
                            userCallLayout.setVisibility(View.GONE);
                            callTopInfoLayout.setVisibility(View.VISIBLE);
                            connectingLayout.setVisibility(View.VISIBLE);
                            connectingGiftBtn.setVisibility(View.GONE);
                            connectingCameraSetting.setVisibility(View.GONE);
                            // The call tips use userName, which stays empty if the profile request
                            // has not filled it yet.
                            ILVCallOption info = new ILVCallOption(mHostId)
                                    .callTips("来自" + userName + "的电话")
                                    .setOnlineCall(true)
                                    .setMemberListener(CallActivity.this)
                                    .setCallType(mCallType);
                            // Accepting only after the server confirms keeps the SDK call and the
                            // appointment state in step: when the server refuses, the call is
                            // never accepted.
                            ILVCallManager.getInstance().acceptCall(mCallId, info);
                            // onCallEstablish also calls callTiming; the null check there keeps it
                            // to one timer.
                            callTiming();
                        } else {
                            Toast.makeText(CallActivity.this, "接听失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(CallActivity.this, "接听失败", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!status.equals("3"))
                    Toast.makeText(CallActivity.this, "接听失败", Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    //初始化通话计时器
    private void callTiming() {
        // Creates the timer only once. The first tick comes after one second and then one per
        // second. Each tick runs on the UI thread, so time, the threshold and the label are only
        // touched there.
        if (callTimer == null) {
            callTimer = new Timer();
            callTimerTask = new TimerTask() {
                @Override
                public void run() {

                    runOnUiThread(() -> {
                        time++;
                        // Only the caller is billed. When the check passes, the threshold first
                        // moves 15 seconds on so the next tick does not request again, then an
                        // extension is requested.
                        if (Util.ifTime(initializationTime, time) && isCall){
                            initializationTime += 15;
                            extendonline(getIntent().getStringExtra("appointment_id"));
                            // extendonline answers asynchronously, so the flag read here comes
                            // from an earlier reply, not from the request just sent. When it is
                            // set, the call is ended and, on a non-zero return, the activity
                            // finishes with result 200.
                            if (isHangUp){
                                if (ILVCallManager.getInstance().endCall(mCallId)!=0){
                                    Intent intent = new Intent();
                                    intent.putExtra("isDirectional", isDirectional);
                                    setResult(200,intent);
                                    finish();
                                }
                            }

                        }
                        connectingTimeShow.setText(Util.getTime(time));
                    });
                }
            };
            callTimer.schedule(callTimerTask, 1000, 1000);
        }
    }

    /**
     * Both roles arrive here when the call connects. The ringtone stops, the waiting views give
     * way to the in-call views, view 0 and view 1 swap places, and the small preview is pinned to
     * the top right. Example: on a 1080×1920 screen the preview becomes 273×484 pixels (1080/4+3
     * and 1920/4+4), with 50 pixels of top and right margin.
     */
    @Override
    public void onCallEstablish(int callId) {
        if (soundPlayer != null) soundPlayer.stop();
        callInterfaceInfoLayout.setVisibility(View.GONE);
        userCallLayout.setVisibility(View.GONE);
        callTopInfoLayout.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.VISIBLE);
        callSmallPictrue.setVisibility(View.VISIBLE);
        avRootView.swapVideoView(0, 1);
        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(
                getScreenWidth()/4+3, getScreenHeight()/4+4);
        fl.setMargins(0, 50, 50, 0);
        fl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        callSmallPictrue.setLayoutParams(fl);
        // Starts the one-second timer; the null check inside keeps a single timer even if the
        // callee path has started it already.
        callTiming();
        // Walks sub views 1 through 9. The local user's view is mirrored, dragging is turned off,
        // and a confirmed single tap swaps that view with the main view at index 0.
        for (int i = 1; i < 10; i++) {
            final AVVideoView videoView = avRootView.getViewByIndex(i);
            if (ILiveLoginManager.getInstance().getMyUserId().equals(videoView.getIdentifier())) {
                videoView.setMirror(true);
            }
            videoView.setDragable(false);
            final int index = i;
            videoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    avRootView.swapVideoView(0, index);
                    return false;
                }
            });
        }
    }

    /**
     * For the caller, each end result maps to a backend report. Results 1, 2, 3 and 5 show a toast
     * and call markservernotattend, which finishes with result 300. Result 4 starts the rating
     * chain with isUserCancel "1", so the rating page skips the attendance page and does not
     * require a similarity choice. Results 6, 100, 101 and 102 call userforcecancelprog, which
     * also finishes with 300. Other values do nothing. A callee ends the call, reports status "3"
     * only for result 4, and finishes right away.
     */
    @Override
    public void onCallEnd(int callId, final int endResult, String endInfo) {

            if (isCall){
                Log.i("DEV",endInfo+":endResult:"+endResult);
                switch (endResult) {
                    case 1:
                        Toast.makeText(this, "呼叫取消", Toast.LENGTH_LONG).show();
                        markservernotattend(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
                        break;
                    case 2:
                        Toast.makeText(this, "呼叫超时", Toast.LENGTH_LONG).show();
                        markservernotattend(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
                        break;
                    case 3:
                        Toast.makeText(this, "对方拒绝接听", Toast.LENGTH_LONG).show();
                        markservernotattend(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
                        break;
                    case 4:
                        //通话成功
                        appointmentevaltag(getIntent().getStringExtra("cate_id"), "1");
                        break;
                    case 5:
                        Toast.makeText(this, "对方正在通话中", Toast.LENGTH_LONG).show();
                        markservernotattend(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
                        break;
                    case 6:
                        userforcecancelprog(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
                        Log.i("DEV","订单超时");
                        break;
                    case 100:
                        userforcecancelprog(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
                        Log.i("DEV","通话不存在");
                        break;
                    case 101:
                        userforcecancelprog(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
                        Log.i("DEV","呼叫失败");
                        break;
                    case 102:
                        Log.i("DEV","本地取消");
                        userforcecancelprog(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
                        break;
                    default:
                        break;
                }
            }else {
                ILVCallManager.getInstance().endCall(mCallId);
                if (endResult == 4)
                    serverprogress(getIntent().getStringExtra("appointment_id"), "3");
                finish();
            }
    }

    /**
     * Any SDK exception ends the session: the caller reports a missed appointment, the callee
     * reports status "3", and the activity finishes without waiting for either reply.
     */
    @Override
    public void onException(int errCode, int module, String errMsg) {
        if (isCall){
            markservernotattend(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
        }else {
            serverprogress(getIntent().getStringExtra("appointment_id"), "3");
        }
        Log.i("DEV","出现异常"+errMsg);
        finish();
    }

    /**
     * Camera events from the member listener are only logged.
     */
    @Override
    public void onCameraEvent(String id, boolean isOpen) {
        Log.i("DEV", "[" + id + "] " + (isOpen ? "open" : "close") + " camera");
    }

    /**
     * Microphone events from the member listener are only logged.
     */
    @Override
    public void onMicEvent(String id, boolean isOpen) {
        Log.i("DEV", "[" + id + "] " + (isOpen ? "open" : "close") + " mic");
    }

    /**
     * Reports the appointment as not attended for the given server. The reply code is parsed but
     * not acted on, and onFinished sets result 300 and finishes after success, error or
     * cancellation alike, so the caller always leaves this screen.
     */
    private void markservernotattend(String appointment_id, String serviceId) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "markservernotattend");
        map.put("appointment_id", appointment_id);
        map.put("server_id", serviceId);
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "markservernotattend");
        params.addParameter("appointment_id", appointment_id);
        params.addParameter("server_id", serviceId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", result);
                try {
                    new JSONObject(result).getInt("code");
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                CallActivity.this.setResult(300);
                finish();

            }
        });
    }

    /**
     * Shows a gift announced by broadcast: it loads the "gifturl" extra into the overlay, then a
     * background thread waits six seconds and, back on the UI thread, clears Glide's memory cache
     * and hides the overlay.
     */
    BroadcastReceiver giftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dessert.mojito.CHANGE_STATUS")) {
                callShowGiftView.setVisibility(View.VISIBLE);
                Glide.with(CallActivity.this).load(intent.getStringExtra("gifturl")).into(callShowGiftView);
                new Thread(() -> {
                    SystemClock.sleep(6000);
                    CallActivity.this.runOnUiThread(() -> {
                        Glide.get(CallActivity.this).clearMemory();
                        callShowGiftView.setVisibility(View.GONE);
                    });
                }).start();
            }
        }
    };

    /**
     * Loads the gift catalogue with the "basegift" operation. On code 0 Gson parses the body into
     * GiftEntity objects, which replace the contents of gifeList in place so adapters keep the
     * same list, and the picker opens with the balance string. Other codes and parse errors are
     * silent, and HTTP errors are only logged.
     */
    public void getData(final String glod) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "basegift");
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "basegift");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        List<GiftEntity> list = new Gson().fromJson(object.getString("body"), new TypeToken<List<GiftEntity>>() {
                        }.getType());
                        gifeList.clear();
                        gifeList.addAll(list);
                        dialogSelectGife(glod);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("DEV", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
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
     * Builds the gift picker: a pager of GridViews, eight gifts per page, a balance label and
     * recharge and send buttons. record holds the chosen gift's id, effect URL, name and icon URL
     * in that order for giftGiving.
     */
    private void dialogSelectGife(final String glod) {

        final String[] record = new String[4];
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.remind_dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.gifts_list_dialog1, null, false);
        TextView gold = v.findViewById(R.id.gift_price_show);
        TextView chongzhi = v.findViewById(R.id.chognzhi);
        ViewPager viewPager = v.findViewById(R.id.viewpager);
        LinearLayout ll_dot = v.findViewById(R.id.ll_dot);
        //页卡数
        int size = (int) Math.ceil(gifeList.size() * 1.0 / 8);
        gold.setText(glod);
        // Recharge opens AccountRechargeActivity with type 3 and closes the picker. When the user
        // comes back, onRestart may request another extension.
        chongzhi.setOnClickListener(v1 -> {
            Intent intent = new Intent(CallActivity.this, AccountRechargeActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
            dialog.dismiss();
            dialog = null;
        });
        // With no gift chosen the send button only shows a toast. Otherwise it asks for
        // confirmation by gift name and sends one gift on yes. In both cases the picker is closed
        // right after, so the confirmation shows on its own.
        v.findViewById(R.id.gifts_btn).setOnClickListener(v12 -> {
            if (TextUtils.isEmpty(record[0])) {
                Toast.makeText(CallActivity.this, "请选择礼物", Toast.LENGTH_LONG).show();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("你确定要赠送" + record[2] + "吗？")
                        .setPositiveButton("确定", (di, which)->{
                            giftGiving(record[0], record[1], record[2], record[3]);
                            di.dismiss();
                        })
                        .setNegativeButton("取消",null)
                        .create();

                dialog.show();
                //修改字体颜色

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            }
            this.dialog.dismiss();
            this.dialog = null;
        });
        // Replaces the adapter array with one sized to the page count, so the pager listener
        // refreshes exactly these pages.
        pageAdapters = new GridViewAdapter[size];
        mPagerList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            //每个页卡都是一个GridView
            GridView gridView = (GridView) inflater.inflate(R.layout.bottom_vp_gridview, viewPager, false);
            // Each page adapter gets the whole list plus its page index, and is stored in pageAdapters by
            // page.
            GridViewAdapter gridViewAdapter = new GridViewAdapter(this, gifeList, i);
            gridView.setAdapter(gridViewAdapter);
            pageAdapters[i] = gridViewAdapter;
            // Keeps selection single across the whole list: the entry whose gifeList index equals
            // the clicked item id toggles, its fields go into record, and every other entry is
            // cleared.
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                for (int i1 = 0; i1 < gifeList.size(); i1++) {
                    GiftEntity model = gifeList.get(i1);
                    if (i1 == id) {
                        if (model.isSelected()) {
                            model.setSelected(false);
                        } else {
                            model.setSelected(true);
                        }
                        record[0] = model.getGift_id();
                        record[1] = model.getEffect_url();
                        record[2] = model.getName();
                        record[3] = model.getIcon_url();
                    } else {
                        model.setSelected(false);
                    }
                }
                // Only this page's adapter is notified here; other pages pick up cleared flags
                // when the pager listener refreshes them on a page change.
                gridViewAdapter.notifyDataSetChanged();
            });
            mPagerList.add(gridView);
        }
        // Page dots are added after the pager gets its adapter, and the dot count equals the page
        // count.
        viewPager.setAdapter(new ViewPagerAdapter(mPagerList, this));
        //底部小圆点
        setOvalLayout(size, ll_dot, inflater, viewPager);
        // The dialog is shown first and its content set through the window afterwards. The width
        // is then set to the display width so the picker spans the screen.
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setContentView(v);
        //获取当前Activity所在的窗体
        Display d = this.getWindowManager().getDefaultDisplay();
        //设置dialog的width为当前手机屏幕的width
        Point size1 = new Point();
        d.getSize(size1);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = size1.x;
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Adds one dot per page and highlights the dot of the page shown.
     */
    public void setOvalLayout(int size, LinearLayout ll_dot, LayoutInflater inflater, ViewPager viewPager) {
        for (int i = 0; i < size; i++) {
            ll_dot.addView(inflater.inflate(R.layout.dot, null));
        }
        // With zero pages there is no first dot to highlight, so the highlight is skipped.
        if (ll_dot.getChildCount() > 0)
        ll_dot.getChildAt(0).findViewById(R.id.v_dot)
                .setBackgroundResource(R.drawable.dot_selected);
        // Starts at 0 because the dot row is new and its first dot is the highlighted one.
        curIndex = 0;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Refreshes every page adapter so selection flags show correctly after a page
                // change.
                for (GridViewAdapter adapter : pageAdapters) {
                    adapter.notifyDataSetChanged();
                }
                // Moves the highlight: the previous dot goes back to normal, the dot of the new
                // page is selected, and the index is stored for the next change.
                ll_dot.getChildAt(curIndex)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_normal);
                ll_dot.getChildAt(arg0)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_selected);
                curIndex = arg0;
            }
        });
    }

    /**
     * Sends one gift for this appointment with the "usersendgift" operation, scene "2" and a scene
     * id made of the appointment id and service id joined by "||". On code 0 it sends the peer an
     * IM message whose element order the receiver depends on: a text label, a custom key, a custom
     * "name||icon" payload and the effect URL as text. Code 80 shows an insufficient-balance toast
     * and other codes are silent.
     */
    private void giftGiving(String gift_id, String effect_url, String name, String icon_url) {
        Map map = new LinkedHashMap<>();
        map.put("operate", "usersendgift");
        map.put("gift_id", gift_id);
        map.put("quantity", "1");
        map.put("gift_scene", "2");
        map.put("scene_id", getIntent().getStringExtra("appointment_id") + "||" + getIntent().getStringExtra("serviceId"));
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "usersendgift");
        params.addBodyParameter("gift_id", gift_id);
        params.addBodyParameter("quantity", "1");
        params.addBodyParameter("gift_scene", "2");
        params.addBodyParameter("scene_id", getIntent().getStringExtra("appointment_id") + "||" + getIntent().getStringExtra("serviceId"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        Toast.makeText(CallActivity.this, "赠送成功", Toast.LENGTH_LONG).show();
                        //发送自定义消息
                        TIMMessage msgs = new TIMMessage();
                        //添加文本内容
                        TIMTextElem elems = new TIMTextElem();
                        elems.setText("礼物信息");
                        //将elem添加到消息
                        msgs.addElement(elems);

                        TIMCustomElem cusTomElem = new TIMCustomElem();
                        String key = "nfcustomeinfo2";
                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // so the Chinese payload below is sent as UTF-8.
                        cusTomElem.setData(key.getBytes());
                        msgs.addElement(cusTomElem);

                        TIMCustomElem cusTomElems = new TIMCustomElem();
                        String value = "赠送给你" + name + "一个" + "||" + icon_url;
                        cusTomElems.setData(value.getBytes());
                        msgs.addElement(cusTomElems);

                        TIMTextElem GiftEffect = new TIMTextElem();
                        GiftEffect.setText(effect_url);
                        msgs.addElement(GiftEffect);

                        // The message goes to the "imUserId" extra. Only after it is delivered
                        // does the sender see the same six-second effect that giftReceiver shows,
                        // so a failed send shows a toast and no animation.
                        ILVCallManager.getInstance().sendC2CMessage(getIntent().getStringExtra("imUserId"), msgs, new ILiveCallBack<TIMMessage>() {
                            @Override
                            public void onSuccess(TIMMessage data) {
                                Log.i("DEV", "发送成功");
                                callShowGiftView.setVisibility(View.VISIBLE);
                                Glide.with(CallActivity.this).load(effect_url).into(callShowGiftView);
                                new Thread(() -> {
                                    SystemClock.sleep(6000);
                                    CallActivity.this.runOnUiThread(() -> {
                                        Glide.get(CallActivity.this).clearMemory();
                                        callShowGiftView.setVisibility(View.GONE);
                                    });
                                }).start();
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                Toast.makeText(CallActivity.this, "赠送失败", Toast.LENGTH_LONG).show();
                                Log.i("DEV", "发送失败");
                            }
                        });
                    } else if (object.getInt("code") == 80) {
                        Toast.makeText(CallActivity.this, "账户余额不足", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("DEV", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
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
     * Confirms ending the call with the given wording. It only calls endCall; finishing and
     * backend reporting are left to the onCallEnd callback that follows.
     */
    private void dialogShow(String word) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(word)
                .setPositiveButton("确定", (di, which) -> {
                    ILVCallManager.getInstance().endCall(mCallId);
                    di.dismiss();
                })
                .setNegativeButton("取消",null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);

    }


    /**
     * Asks the backend to extend the appointment by one minute. Code 0 raises the billing
     * threshold by 45 seconds and clears isHangUp. Codes 80 and 179 set isHangUp and offer a
     * choice: hang up, which ends the call and finishes with result 200 when endCall returns
     * non-zero, or open the recharge screen. Other codes, parse errors and HTTP errors change
     * nothing.
     */
    private void extendonline(String id) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "extendonline");
        map.put("appointment_id", id);
        map.put("minutes", "1");
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "extendonline");
        params.addParameter("appointment_id", id);
        params.addParameter("minutes", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", "添加时间" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0){
                        // Added on top of the 15 seconds the timer tick already added, so one
                        // successful extension moves the threshold 60 seconds in total.
                        initializationTime += 45;
                        isHangUp = false;
                    }else if (object.getInt("code") == 80 || object.getInt("code") == 179) {
                        // Set before the dialog shows, so even if the user ignores it the next
                        // threshold tick ends the call.
                        isHangUp = true;
                        new android.app.AlertDialog.Builder(CallActivity.this)
                                .setTitle("提示")
                                .setMessage("钻石不足，请去购买")
                                .setNegativeButton("挂断", (dialog, which) -> {
                                    if (ILVCallManager.getInstance().endCall(mCallId)!=0){
                                        Intent intent = new Intent();
                                        intent.putExtra("isDirectional", isDirectional);
                                        setResult(200,intent);
                                        finish();
                                    }
                                })
                                .setPositiveButton("去充值", (dialog, which) -> {
                                    Intent intent = new Intent(CallActivity.this, AccountRechargeActivity.class);
                                    intent.putExtra("type", 3);
                                    startActivity(intent);
                                })
                                .show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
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
     * Dismisses any showing dialog first, which also drops the reference, so a call while one is
     * up replaces it with a new dialog carrying msg.
     */
    protected void showLoading(String msg) {
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CustomDialog,msg);
        }
        loadingDialog.show();
    }

    /**
     * The reference is dropped only after a showing dialog is dismissed.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reports a forced cancellation with the "userforcecancelprog" operation while a loading
     * dialog shows. The reply is not acted on, and onFinished always sets result 300 and finishes.
     */
    private void userforcecancelprog(String id, String serviceId) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userforcecancelprog");
        map.put("appointment_id", id);
        map.put("server_id", serviceId);
        showLoading("挂断中...");
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "userforcecancelprog");
        params.addParameter("appointment_id", id);
        params.addParameter("server_id", serviceId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", result);
                try {
                    new JSONObject(result).getInt("code");
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
                CallActivity.this.setResult(300);
                finish();
            }
        });
    }

    /**
     * Marks the appointment finished. Any successful HTTP reply, whatever its code, shows a
     * non-cancelable thank-you dialog whose two buttons both finish with result 200, setting
     * "isDirectional" true for "去下单" and false for "下次再说". An error shows a network toast and the
     * screen stays open.
     */
    private void finishprogress(String id, String serviceId) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "finishprogress");
        map.put("appointment_id", id);
        map.put("server_id", serviceId);
        showLoading("正在提交");
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "finishprogress");
        params.addParameter("appointment_id", id);
        params.addParameter("server_id", serviceId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", result);
                AlertDialog dialog = new AlertDialog.Builder(CallActivity.this)
                        .setCancelable(false)
                        .setTitle("提示")
                        .setMessage("感谢您的评价\n新脸孔将继续为您带来更优质的服务")
                        .setPositiveButton("去下单",(di,which)->{
                            Intent intent = new Intent();
                            intent.putExtra("isDirectional", true);
                            setResult(200,intent);
                            finish();
                        })
                        .setNegativeButton("下次再说",(di,which)->{
                            Intent intent = new Intent();
                            intent.putExtra("isDirectional", false);
                            setResult(200,intent);
                            finish();
                        })
                        .create();
                dialog.show();
                //修改字体颜色

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CallActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    /**
     * First step of the rating chain: loads the tag levels for the category. On code 0 it wraps
     * every lv_1, lv_2 and lv_3 entry in an unchecked TagsBean inside mAppointmentsEntity and
     * calls getaccordevaluate. On success the loading dialog shown here stays up and
     * getaccordevaluate's onFinished dismisses it; every failure path dismisses it here.
     */
    private void appointmentevaltag(String cate_id, String isUserCancel) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "appointmentevaltag");
        map.put("cate_id", cate_id);
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "appointmentevaltag");
        params.addParameter("cate_id", cate_id);
        showLoading("正在获取...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {

                        mAppointmentEntity = new Gson().fromJson(object.getString("body"), new TypeToken<AppointmentEntity>() {
                        }.getType());
                        List<TagsBean> lv_1 = new ArrayList<>();
                        List<TagsBean> lv_2 = new ArrayList<>();
                        List<TagsBean> lv_3 = new ArrayList<>();

                        // Each level is rebuilt from scratch, so running the chain again replaces
                        // the earlier tags instead of adding to them.
                        for (int i = 0; i < mAppointmentEntity.getLv_1().size(); i++) {
                            lv_1.add(new TagsBean(mAppointmentEntity.getLv_1().get(i), false));
                        }
                        mAppointmentsEntity.setLv_1(lv_1);

                        for (int i = 0; i < mAppointmentEntity.getLv_2().size(); i++) {
                            lv_2.add(new TagsBean(mAppointmentEntity.getLv_2().get(i), false));
                        }
                        mAppointmentsEntity.setLv_2(lv_2);

                        for (int i = 0; i < mAppointmentEntity.getLv_3().size(); i++) {
                            lv_3.add(new TagsBean(mAppointmentEntity.getLv_3().get(i), false));
                        }
                        mAppointmentsEntity.setLv_3(lv_3);
                        getaccordevaluate(isUserCancel);
                    } else {
                        dismissLoading();
                        Toast.makeText(CallActivity.this, ErrorCodeHandle.getInstance().init(object.getInt("code")), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    dismissLoading();
                    Toast.makeText(CallActivity.this, "数据异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLoading();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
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
     * Second step of the rating chain: loads the similarity levels into mAccordeValuateEntity and,
     * on code 0, opens the rating dialog. Other codes, parse errors and network errors show a
     * toast and no dialog, and onFinished closes the loading dialog left from appointmentevaltag.
     */
    private void getaccordevaluate(String isUserCancel) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getaccordevaluate");
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "getaccordevaluate");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", "相似度列表:" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        mAccordeValuateEntity = new Gson().fromJson(object.getString("body"), new TypeToken<AccordeValuateEntity>() {
                        }.getType());
                        appointmentDialogShow(isUserCancel);
                    } else {
                        Toast.makeText(CallActivity.this, ErrorCodeHandle.getInstance().init(object.getInt("code")), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(CallActivity.this, "数据异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CallActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

                dismissLoading();

            }
        });

    }

    /**
     * Builds the rating dialog. With isUserCancel "0" it first shows an attendance page whose
     * three buttons each swap in the rating page. Any other value goes straight to the rating
     * page. The close button dismisses dialog1, which is assigned below before any click can
     * happen.
     */
    private void appointmentDialogShow(String isUserCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.remind_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.comment_tips_dialog, null);
        FrameLayout framLayout = view.findViewById(R.id.comment_framlayout);
        view.findViewById(R.id.pingjia_guanbi).setOnClickListener(v -> dialog1.dismiss());
        if (isUserCancel.equals("0")){ //未挂断
            View serverAttendLayout = LayoutInflater.from(this).inflate(R.layout.is_late_layout, null);

            serverAttendLayout.findViewById(R.id.to_evaluate).setOnClickListener(v -> {
                Log.i("DEV", "去评价");
                setDialogLayout(framLayout, 0,isUserCancel);
            });
            serverAttendLayout.findViewById(R.id.on_time_btn).setOnClickListener(v -> {
                Log.i("DEV", "很准时");
                setDialogLayout(framLayout, 0,isUserCancel);
            });
            serverAttendLayout.findViewById(R.id.late_btn).setOnClickListener(v -> {
                Log.i("DEV", "迟到了");
                setDialogLayout(framLayout, 1,isUserCancel);
            });
            framLayout.addView(serverAttendLayout);
        }else {
            setDialogLayout(framLayout, 0,isUserCancel);
        }
        //创建对话框
        dialog1 = builder.create();
        dialog1.show();
        // Clearing these two window flags lets the EditTexts inside the dialog get focus and the
        // soft keyboard.
        dialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //当输入法处于弹起状态时，该对话框仍然能够正常显示，不被输入法遮挡，并且用户能输入文字。
        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        // Content is set after show, then the width is set to the display width so the dialog
        // spans the screen at the bottom.
        dialogWindow.setContentView(view);
        //获取当前所在的窗体
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        //设置dialog的width为当前手机屏幕的width
        Point size1 = new Point();
        d.getSize(size1);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = size1.x;
        dialogWindow.setAttributes(p);

    }

    //添加页面
    private void setDialogLayout(FrameLayout mFramLayout, int serverAttendType, String isUserCancel) {
        // Clears the frame first, so choosing an attendance answer replaces that page with the
        // rating page instead of stacking them.
        mFramLayout.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.comment_content_layout, null);
        // One-element arrays let the click lambdas change the chosen levels; -1 means no choice
        // yet. lvnum takes 3, 2 or 1 from the three service buttons and lv1num the same from the
        // three similarity buttons.
        final int[] lvnum = {-1};
        final int[] lv1num = {-1};
        //评分级数图片
        ImageView badImage = view.findViewById(R.id.chaping_image);
        ImageView generalImage = view.findViewById(R.id.zhongping_image);
        ImageView goodImage = view.findViewById(R.id.haoping_image);
        //评分级数文字显示
        TextView badText = view.findViewById(R.id.chaping_text);
        TextView generalText = view.findViewById(R.id.zhongping_text);
        TextView goodText = view.findViewById(R.id.haoping_text);
        //评论提交按钮
        RelativeLayout layout = view.findViewById(R.id.comment_button_layout);
        //标签显示列表
        RecyclerView labelList = view.findViewById(R.id.evaluation_list);
        RecyclerView lvList = view.findViewById(R.id.evaluation_list1);
        EditText editText = view.findViewById(R.id.edit_tips_evaluation);
        EditText editText1 = view.findViewById(R.id.edit_tips_evaluation1);
        TextView serviceAttitude = view.findViewById(R.id.service_attitude);
        TextView serviceAttitude1 = view.findViewById(R.id.service_attitude1);
        labelList.setHasFixedSize(true);
        lvList.setHasFixedSize(true);
        // The list the tag adapter shows. Each service level button clears it and refills it with
        // that level's shared TagsBean objects.
        List<TagsBean> tagList = new ArrayList<>();
        //是否显示评论按钮
        if (isUserCancel.equals("1"))
            layout.setVisibility(View.GONE);
        else
            layout.setVisibility(View.VISIBLE);
        //相似度列表
        List<AccordeValuateEntity.LvBean> lvBeanList = new ArrayList<>();
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        GridLayoutManager manager1 = new GridLayoutManager(this, 3);

        labelList.setLayoutManager(manager);
        lvList.setLayoutManager(manager1);


        Comment1Adapter adapter = new Comment1Adapter(this, lvBeanList);
        CommentAdapter labelAdapter = new CommentAdapter(this, tagList);
        labelList.setAdapter(labelAdapter);
        lvList.setAdapter(adapter);
        // Tapping a tag toggles its check flag. The flags live on the shared TagsBean objects,
        // which is why each level switch resets them.
        labelAdapter.setOnItemClickListener((v, position) -> {
            if (tagList.get(position).isIs_check()) {
                tagList.get(position).setIs_check(false);
            } else {
                tagList.get(position).setIs_check(true);
            }
            labelAdapter.notifyDataSetChanged();
        });
        //差评
        view.findViewById(R.id.chaping_view).setOnClickListener(v -> {
            tagList.clear();
            for (int i = 0; i < mAppointmentsEntity.getLv_3().size(); i++) {
                mAppointmentsEntity.getLv_3().get(i).setIs_check(false);
            }
            lvnum[0] = 3;
            tagList.addAll(mAppointmentsEntity.getLv_3());
            badImage.setImageResource(R.drawable.order_detailed_discontent_checked);
            generalImage.setImageResource(R.drawable.order_detailed_sort_check);
            goodImage.setImageResource(R.drawable.order_detailed_satisfied_check);
            badText.setTextColor(getResources().getColor(R.color.invite_bg_woman_fd597c));
            generalText.setTextColor(getResources().getColor(R.color.colorGray4));
            goodText.setTextColor(getResources().getColor(R.color.colorGray4));
            labelAdapter.notifyDataSetChanged();
            editText.setVisibility(View.VISIBLE);
        });
        //中评
        view.findViewById(R.id.zhongping_view).setOnClickListener(v -> {
            tagList.clear();
            for (int i = 0; i < mAppointmentsEntity.getLv_2().size(); i++) {
                mAppointmentsEntity.getLv_2().get(i).setIs_check(false);
            }
            lvnum[0] = 2;
            tagList.addAll(mAppointmentsEntity.getLv_2());
            badImage.setImageResource(R.drawable.order_detailed_discontent_check);
            generalImage.setImageResource(R.drawable.order_detailed_sort_checked);
            goodImage.setImageResource(R.drawable.order_detailed_satisfied_check);
            badText.setTextColor(getResources().getColor(R.color.colorGray4));
            generalText.setTextColor(getResources().getColor(R.color.invite_bg_woman_fd597c));
            goodText.setTextColor(getResources().getColor(R.color.colorGray4));
            labelAdapter.notifyDataSetChanged();
            editText.setVisibility(View.GONE);
        });
        //好评
        view.findViewById(R.id.haoping_view).setOnClickListener(v -> {
            tagList.clear();
            for (int i = 0; i < mAppointmentsEntity.getLv_1().size(); i++) {
                mAppointmentsEntity.getLv_1().get(i).setIs_check(false);
            }
            lvnum[0] = 1;
            tagList.addAll(mAppointmentsEntity.getLv_1());
            badImage.setImageResource(R.drawable.order_detailed_discontent_check);
            generalImage.setImageResource(R.drawable.order_detailed_sort_check);
            goodImage.setImageResource(R.drawable.order_detailed_satisfied_checked);
            badText.setTextColor(getResources().getColor(R.color.colorGray4));
            generalText.setTextColor(getResources().getColor(R.color.colorGray4));
            goodText.setTextColor(getResources().getColor(R.color.invite_bg_woman_fd597c));
            labelAdapter.notifyDataSetChanged();
            editText.setVisibility(View.GONE);
        });


        //评分等级图片
        ImageView inconsistencyImage = view.findViewById(R.id.video_inconsistency_image);
        ImageView similarityImage = view.findViewById(R.id.video_similarity_image);
        ImageView beautyImage = view.findViewById(R.id.video_beauty_image);
        //评分级数文字显示
        TextView inconsistencyText = view.findViewById(R.id.video_inconsistency_text);
        TextView similarityText = view.findViewById(R.id.video_similarity_text);
        TextView beautyText = view.findViewById(R.id.video_beauty_text);
        // Tapping a similarity tag toggles its check flag on the shared LvBean object.
        adapter.setOnItemClickListener((v, position) -> {
            if (lvBeanList.get(position).isIs_check()) {
                lvBeanList.get(position).setIs_check(false);
            } else {
                lvBeanList.get(position).setIs_check(true);
            }
            adapter.notifyDataSetChanged();
        });
        //与平时差太多
        view.findViewById(R.id.video_inconsistency).setOnClickListener(v -> {
            lvBeanList.clear();
            for (int i = 0; i < mAccordeValuateEntity.getLv_3().size(); i++) {
                mAccordeValuateEntity.getLv_3().get(i).setIs_check(false);
            }
            lv1num[0] = 3;
            lvBeanList.addAll(mAccordeValuateEntity.getLv_3());
            inconsistencyImage.setImageResource(R.drawable.dingdan_pingjia_bufu2);
            similarityImage.setImageResource(R.drawable.dingdan_pingjia_xiangsidugao1);
            beautyImage.setImageResource(R.drawable.dingdan_pingjia_bishipinmei1);
            inconsistencyText.setTextColor(getResources().getColor(R.color.invite_bg_woman_fd597c));
            similarityText.setTextColor(getResources().getColor(R.color.colorGray4));
            beautyText.setTextColor(getResources().getColor(R.color.colorGray4));
            adapter.notifyDataSetChanged();
            editText1.setVisibility(View.VISIBLE);
        });
        //比较像
        view.findViewById(R.id.video_similarity).setOnClickListener(v -> {
            lvBeanList.clear();
            for (int i = 0; i < mAccordeValuateEntity.getLv_2().size(); i++) {
                mAccordeValuateEntity.getLv_2().get(i).setIs_check(false);
            }
            lv1num[0] = 2;
            lvBeanList.addAll(mAccordeValuateEntity.getLv_2());
            inconsistencyImage.setImageResource(R.drawable.dingdan_pingjia_bufu1);
            similarityImage.setImageResource(R.drawable.dingdan_pingjia_xiangsidugao2);
            beautyImage.setImageResource(R.drawable.dingdan_pingjia_bishipinmei1);
            inconsistencyText.setTextColor(getResources().getColor(R.color.colorGray4));
            similarityText.setTextColor(getResources().getColor(R.color.invite_bg_woman_fd597c));
            beautyText.setTextColor(getResources().getColor(R.color.colorGray4));
            adapter.notifyDataSetChanged();
            editText1.setVisibility(View.GONE);
        });
        //很像
        view.findViewById(R.id.video_beauty).setOnClickListener(v -> {
            lvBeanList.clear();
            for (int i = 0; i < mAccordeValuateEntity.getLv_1().size(); i++) {
                mAccordeValuateEntity.getLv_1().get(i).setIs_check(false);
            }
            lv1num[0] = 1;
            lvBeanList.addAll(mAccordeValuateEntity.getLv_1());
            inconsistencyImage.setImageResource(R.drawable.dingdan_pingjia_bufu1);
            similarityImage.setImageResource(R.drawable.dingdan_pingjia_xiangsidugao1);
            beautyImage.setImageResource(R.drawable.dingdan_pingjia_bishipinmei2);
            inconsistencyText.setTextColor(getResources().getColor(R.color.colorGray4));
            similarityText.setTextColor(getResources().getColor(R.color.colorGray4));
            beautyText.setTextColor(getResources().getColor(R.color.invite_bg_woman_fd597c));
            adapter.notifyDataSetChanged();
            editText1.setVisibility(View.GONE);
        });
        Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake);
        // Checks the form in order. With no service level the first heading turns red and shakes.
        // With isUserCancel "0" and no similarity level the second heading does the same.
        // Otherwise the checked tag texts are joined with "||" (checked "A" and "C" give "A||C")
        // and sent with the level and the trimmed first note, and the dialog closes.
        view.findViewById(R.id.submit_comment_btn).setOnClickListener(v -> {
            if (lvnum[0] == -1) {
                serviceAttitude.setTextColor(Color.parseColor("#ff0000"));
                serviceAttitude.startAnimation(shake);
            } else {
                if (lv1num[0] == -1 && isUserCancel.equals("0")) {
                    serviceAttitude1.setTextColor(Color.parseColor("#ff0000"));
                    serviceAttitude1.startAnimation(shake);
                } else {
                    String content = "";
                    for (int i = 0; i < tagList.size(); i++) {
                        if (tagList.get(i).isIs_check())
                            content = TextUtils.isEmpty(content) ? tagList.get(i).getContent() :
                                    content + "||" + tagList.get(i).getContent();
                    }
                    appointmentevaluate(lvnum[0], content, editText.getText().toString().trim());
                    dialog1.dismiss();

                }
            }
        });
        mFramLayout.addView(view);
    }

    /**
     * Submits the rating with the "appointmentevaluate" operation. On code 0 it calls
     * finishprogress, whose own showLoading replaces the dialog shown here. Other codes, parse
     * errors and network errors dismiss the loading dialog and show a toast.
     */
    private void appointmentevaluate(int level, String content, String note) {
        Map map = new LinkedHashMap<>();
        map.put("operate", "appointmentevaluate");
        map.put("appointment_id", getIntent().getStringExtra("appointment_id"));
        map.put("server_id", getIntent().getStringExtra("serviceId"));
        map.put("level", level + "");
        map.put("content", content);
        map.put("note", note);
        Log.i("DEV", "===>" + Util.encryptionString(map));
        String sign = Util.encryptionString(map);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", BaseActivity.getHenderFile(sign, App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "appointmentevaluate");
        params.addParameter("appointment_id", getIntent().getStringExtra("appointment_id"));
        params.addParameter("server_id", getIntent().getStringExtra("serviceId"));
        params.addParameter("level", level + "");
        params.addParameter("content", content);
        params.addParameter("note", note);
        showLoading("正在提交...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("DEV", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        finishprogress(getIntent().getStringExtra("appointment_id"), getIntent().getStringExtra("serviceId"));
                    } else {

                        String errorInfo = ErrorCodeHandle.getInstance().init(object.getInt("code"));
                        Toast.makeText(CallActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                        dismissLoading();
                    }
                } catch (JSONException e) {
                    Toast.makeText(CallActivity.this, "数据异常", Toast.LENGTH_LONG).show();
                    dismissLoading();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLoading();
                Toast.makeText(CallActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }
}
