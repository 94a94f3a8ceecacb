/*
 * Shows one user's profile: a horizontal pager of the user's videos on top and, below it, a
 * three-tab pager of info, album and video fragments with a pinned copy of the tab bar. initView
 * reads activityType and searchId from the intent, and initData builds both pagers and requests
 * the profile. The reply reaches onEventMainThread, which fills the page through setServiceUi.
 * Collecting, gifts, orders and blacklisting each send a request whose reply returns as an
 * EventMsg, so multi-step flows are chained through that handler and through shared fields such as
 * balanceType, talkId, orderId and isInviteOnlineOrder. Replies for balance, gifts and orders are
 * ignored unless isActivity is set, which happens only between onResume and onPause.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.InfoVideoViewPagerAdapter;
import com.mellafen.android.app.ActivityControlManager;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.BalanceInfoEntity;
import com.mellafen.android.entity.BlackListEntity;
import com.mellafen.android.entity.BundleView;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.RongPrivateTalkEntity;
import com.mellafen.android.entity.ServiceInfoEntity;
import com.mellafen.android.entity.SimilarityEntity;
import com.mellafen.android.entity.VideoEntity;
import com.mellafen.android.ui.RechargeDialogActivity;
import com.mellafen.android.ui.abouthair.BeingNotifiedActivity;
import com.mellafen.android.ui.abouthair.ProvideModInfoActivity;
import com.mellafen.android.ui.abouthair.TypeDetailsActivity;
import com.mellafen.android.ui.abouthair.VideoCallDetailsActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.fragment.BaseFragment;
import com.mellafen.android.ui.fragment.InforAlbumFragment;
import com.mellafen.android.ui.fragment.InforFragment;
import com.mellafen.android.ui.fragment.InforVideoFragment;
import com.mellafen.android.ui.login.LoginActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.MapLocationManager;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.mellafen.android.widget.MyScrollView;
import com.mellafen.android.widget.PullUpToLoadMore;
import com.mellafen.android.widget.ViewPagerForScrollView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.rong.callkit.RongCallKit;
import io.rong.callkit.newface.GiftEntity;
import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.callkit.util.CallKitUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the click listener for the tab labels, toolbar items and order buttons, and as the
 * page-change listener for the bottom tab pager. Taps and swipes therefore both end in
 * targetTabUi, which keeps the two tab bars and the pager on the same index.
 */
@SuppressLint("Registered")
public class InformationDetailsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.indicatorBaseInfo)
    private TextView indicatorBaseInfo;
    @ViewInject(R.id.indicatorAlbum)
    private TextView indicatorAlbum;
    @ViewInject(R.id.indicatorVideo)
    private TextView indicatorVideo;
    /**
     * Inline tab labels in pager order: index 0 is info, 1 is album and 2 is video.
     * tabHideIndicators holds the pinned copies at the same indices, so targetTabUi walks both
     * lists with a single index.
     */
    private List<TextView> tabIndicators;
    private List<TextView> tabHideIndicators;
    @ViewInject(R.id.llTabTitle)
    private LinearLayout llTabTitle;

    //详情标题
    @ViewInject(R.id.title_name)
    private TextView titleName;
    @ViewInject(R.id.ivIsCollection)
    private ImageView ivIsCollection;
    @ViewInject(R.id.llCollection)
    private LinearLayout llCollection;
    @ViewInject(R.id.llGift)
    private LinearLayout llGift;
    @ViewInject(R.id.llTopOrder)
    private LinearLayout llTopOrder;
    @ViewInject(R.id.llTopLeftOrder)
    private LinearLayout llTopLeftOrder;
    private TextView tvTopRightOrder;

    //bar悬停view
    @ViewInject(R.id.indicatorBaseInfoHide)
    private TextView indicatorBaseInfoHide;
    @ViewInject(R.id.indicatorAlbumHide)
    private TextView indicatorAlbumHide;
    @ViewInject(R.id.indicatorVideoHide)
    private TextView indicatorVideoHide;
    @ViewInject(R.id.appBarLayout)
    private AppBarLayout appBarLayout;

    @ViewInject(R.id.firstScrollView)
    private MyScrollView firstScrollView;
    @ViewInject(R.id.secondScrollView)
    private MyScrollView secondScrollView;
    /**
     * Kept equal to the bottom pager's current page by targetTabUi. onClick compares a tapped tab
     * against it, so tapping the tab that is already selected does nothing.
     */
    private int showType = 0;//0基本信息 2视频 1个相册
    private int showTypeMemory;

    @ViewInject(R.id.llTabTitleHide)
    private LinearLayout llTabTitleHide;


    //个人信息
    private ViewPagerLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private TXVodPlayer mVodPlayer;
    @ViewInject(R.id.svga)
    private SVGAImageView svga;
    /**
     * Set to the released page in onPageRelease and to the new page after playback starts.
     * onPageSelected skips playback when the selected position equals this value.
     */
    private int releasePosition;
    private ProgressBar videoSchedule;
    private ImageView imgPlay;
    /**
     * True while the video should be running. Progress events move the bar only while it is true;
     * pause and play-end clear it, and resume and page selection set it.
     */
    private boolean isPlay = true;


    @ViewInject(R.id.tvTopChooseServerBtn)
    private TextView tvTopChooseServerBtn;
    private RelativeLayout rlBottomOrder;
    @ViewInject(R.id.tvBottomLeftOrder)
    private TextView tvBottomLeftOrder;
    @ViewInject(R.id.tvBottomRightOrder)
    private TextView tvBottomRightOrder;
    private LinearLayout llMute;
    private ImageView ivMute;
    /**
     * Fetched lazily by setVolume on first use and checked for null in onDestroy before any volume
     * is restored.
     */
    private AudioManager am;

    private InfoVideoViewPagerAdapter mAdapter;
    /**
     * Handed to the video pager adapter in initData. setServiceUi clears and refills this same
     * list before calling notifyDataSetChanged, and playVideo reads the URL to play from it by
     * position.
     */
    private List<VideoEntity> videoList = new ArrayList<>();
    /**
     * Null until the SERVICE_INFO reply arrives. The chat, order and collection-count code reads
     * it without a null check, so those paths assume the profile has already loaded.
     */
    private ServiceInfoEntity serviceInfoEntity;
    private CommonNetworkUtils networkUtils;
    /**
     * Gift choices for the gift dialog. The list is replaced by either the GIFT_LIST reply or the
     * NO_RELATIVE_GIFT_INFO reply, depending on the relation check.
     */
    private List<GiftEntity> giftList = null;
    private String orderId;//订单id
    /**
     * Latest BALANCE_INFO reply. showGiftDialog will not open while this is null, and its coin
     * balance is passed to the dialog.
     */
    private BalanceInfoEntity balanceInfoEntity = null;
    /**
     * Conversation id from the START_RONG_PRIVATE_TALK reply, passed to the gift dialog. It stays
     * null until that reply arrives, and the dialog is not shown before then.
     */
    private String talkId = null;
    private int talkStatus;
    /**
     * Chooses what the next BALANCE_INFO reply does. 1 continues the gift flow, 2 checks the
     * balance before an online order, and any other value lets the reply be stored without further
     * action.
     */
    private int balanceType;
    /**
     * Read from the intent only when activityType is "2". It switches the choose-button labels and
     * makes those buttons start an online call instead of returning a result to the caller.
     */
    private boolean isOnline;//是否在线接单
    @ViewInject(R.id.llTalk)
    private LinearLayout llTalk;
    @ViewInject(R.id.llShareBtn)
    private LinearLayout llShareBtn;
    @ViewInject(R.id.tvBottomChooseServerBtn)
    private TextView tvBottomChooseServerBtn;
    /**
     * True while sound is on. When it is false, savedVolume holds the music-stream volume captured
     * just before muting, which setVolume and onDestroy write back.
     */
    private boolean isAudio = true;
    private int savedVolume = 0;
    @ViewInject(R.id.llBottomLeftOrder)
    private LinearLayout llBottomLeftOrder;
    /**
     * Thumbnail for share(). It stays empty until setServiceUi copies the avatar URL into it.
     */
    private String imageUrl = "";

    @ViewInject(R.id.bottomViewPager)
    private ViewPagerForScrollView bottomViewPager;
    private List<BaseFragment> tabFragments;
    private FragmentPagerAdapter bottomViewPagerAdapter;

    /**
     * Top-right menu dialog with the blacklist and complaint actions. The "more" menu item
     * dismisses it if it is showing and otherwise builds a new one.
     */
    private Dialog inviteDialog;

    private String searchId = "";
    /**
     * Collection state as the server's "0"/"1" string. onClick sends a collect request when it is
     * "0" and a cancel request for any other value.
     */
    String isCollect = "0";
    @ViewInject(R.id.tvTopLeftOrder)
    private TextView tvTopLeftOrder;
    /**
     * IM account of the viewed user, taken from the profile. addToRongCloudBlackList blacklists
     * this id, while the chat buttons build their IM id from searchId through Util.userToIM.
     */
    String imServiceId = "";
    private Thread videoPreviewThread = null;
    @ViewInject(R.id.tvCollectNum)
    private TextView tvCollectNum;
    @ViewInject(R.id.ivPlatformAuth)
    private ImageView ivPlatformAuth;
    @ViewInject(R.id.tvVideoNum)
    private TextView tvVideoNum;
    @ViewInject(R.id.pullUpToLoadMore)
    private PullUpToLoadMore pullUpToLoadMore;
    /**
     * Position field sent with online orders. initLocation builds it as "0||" followed by either a
     * fresh longitude||latitude pair or the stored virtual location.
     */
    private String mPosition = "";

    /**
     * Filled by getLocationOnScreen on every scroll of the lower page. Index 1 holds the y
     * coordinate that decides which tab bar is shown.
     */
    private int[] locTitle = new int[2];
    private int[] locTitleHide = new int[2];


    /**
     * Blacklist entries from the last getBlackList reply. The list is cleared before each refill,
     * so it never accumulates entries across calls.
     */
    private List<BlackListEntity> mBlackList = new ArrayList<>();


    private String activityType;
    private int number = 0;
    /**
     * Set in onResume and cleared in onPause. The balance, gift, talk, order and call branches of
     * onEventMainThread act only while it is true.
     */
    private boolean isActivity;
    private SimilarityEntity mSimilarityEntity = new SimilarityEntity();
    @ViewInject(R.id.show_top_tips)
    private TextView showTopTips;

    /**
     * Records whether the pending ONLINE_ORDER request invited a specific user. The reply handler
     * uses it to choose between starting the call directly and opening the waiting screen.
     */
    private boolean isInviteOnlineOrder;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_information_details;
    }

    @Override
    protected void initView() {
        // Shows a generic title until setServiceUi replaces it with the user's nickname.
        init("个人信息", true);
        activityType = getIntent().getStringExtra("activityType");
        searchId = getIntent().getStringExtra("searchId");

        String userId = AppSPUtils.getUserId(InformationDetailsActivity.this);
        // Viewing one's own id forces activityType to "0", whatever the caller passed, so the
        // self-view layout and menu apply. isOnline is read only for type "2", so it stays false
        // for every other type.
        if (userId != null && userId.equals(searchId)) {
            activityType = "0";//自己查看自己的资料，特殊处理
        } else {
            if ("2".equals(activityType)) {
                isOnline = getIntent().getBooleanExtra("isOnline", false);
            }
        }


        networkUtils = CommonNetworkUtils.getInstance();

        indicatorBaseInfoHide = (TextView) findViewById(R.id.indicatorBaseInfoHide);
        indicatorAlbumHide = (TextView) findViewById(R.id.indicatorAlbumHide);
        indicatorVideoHide = (TextView) findViewById(R.id.indicatorVideoHide);


        //获取im服务号和列表是否收藏
        if (!"0".equals(activityType)) {
            // Skipped for one's own profile, since the IM lookup concerns the viewed user.
            App.getApp().getImUserInfo(Util.userToIM(searchId));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        isActivity = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        LogUtils.i("暂停方法");
        isActivity = false;
        onPauseVideoPlay();
    }

    /**
     * Does nothing until playVideo has bound imgPlay and created the player. After that it fades
     * the play icon in, pauses, and clears isPlay so progress events stop moving the bar.
     */
    private void onPauseVideoPlay() {
        if (imgPlay != null) {
            if (null != mVodPlayer) {
                imgPlay.animate().alpha(1f).start();
                mVodPlayer.pause();
                isPlay = false;
            }
        }
    }

    /**
     * Mirror of onPauseVideoPlay: it fades the icon out, resumes the same player and sets isPlay
     * so the progress bar updates again.
     */
    private void resumeVideoPlay() {
        if (imgPlay != null) {
            if (null != mVodPlayer) {
                imgPlay.animate().alpha(0f).start();
                mVodPlayer.resume();
                isPlay = true;
            }
        }
    }

    /**
     * Starts the page for the profile id searchId. A positive requestCode casts context to
     * Activity, so it must then be one; that caller later receives 200 when the page is left by
     * back or up, or 2004 with searchId from the choose button.
     */
    public static void openActivity(Context context, String activityType, String searchId, int requestCode) {
        Intent intent = new Intent(context, InformationDetailsActivity.class);
        intent.putExtra("activityType", activityType);
        intent.putExtra("searchId", searchId);
        if (requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Variant that also passes gender, isOnline and orderId. setActivityTypeView reads gender for
     * the button labels, and initLocation reads orderId when an online type-"2" page starts a
     * call.
     */
    public static void openActivity(Context context, String activityType, String searchId, int gender, boolean isOnline, String orderId, int requestCode) {
        Intent intent = new Intent(context, InformationDetailsActivity.class);
        intent.putExtra("activityType", activityType);
        intent.putExtra("searchId", searchId);
        intent.putExtra("gender", gender);
        intent.putExtra("isOnline", isOnline);
        intent.putExtra("orderId", orderId);
        if (requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * Warns that the viewed user is on the viewer's blacklist. getBlackList shows it once for
     * every matching entry, and the page itself stays open.
     */
    private void dialogPreventShow() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("该用户已经被你拉黑")
                .setPositiveButton("知道了", (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    @Override
    protected void initData() {
        llMute = (LinearLayout) findViewById(R.id.llMute);
        ivMute = (ImageView) findViewById(R.id.ivMute);
        videoSchedule = (ProgressBar) findViewById(R.id.video_schedule);
        rlBottomOrder = (RelativeLayout) findViewById(R.id.rlBottomOrder);
        tvTopRightOrder = (TextView) findViewById(R.id.tvTopRightOrder);

        // Makes the hardware volume keys adjust the music stream, which is the stream setVolume
        // mutes and restores.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);//绑定媒体播放音量
        //视频相关
        mRecyclerView = findViewById(R.id.recycler);
        // Horizontal paging layout whose listener, set in initListener, drives playVideo and
        // releaseVideo as pages come and go.
        mLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.HORIZONTAL);
        mAdapter = new InfoVideoViewPagerAdapter(R.layout.item_view_pager, videoList, activityType);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        setViewPagerTabLayout();
        setActivityTypeView();
        targetTabUi(0);
    }

    /**
     * Builds one fragment for each tab, all sharing the bottom pager through BundleView and
     * receiving activityType and searchId. The fragments are added in the same order as the
     * indicator lists, so one index means the same tab everywhere.
     */
    private void setViewPagerTabLayout() {
        tabFragments = new ArrayList<>();
        tabIndicators = new ArrayList<>();
        tabHideIndicators = new ArrayList<>();

        InforFragment inforFragment = InforFragment.newInstance(new BundleView(bottomViewPager), activityType, searchId);
        InforAlbumFragment inforAlbumFragment = InforAlbumFragment.newInstance(new BundleView(bottomViewPager), activityType, searchId);
        InforVideoFragment inforVideoFragment = InforVideoFragment.newInstance(new BundleView(bottomViewPager), activityType, searchId);

        tabFragments.add(inforFragment);
        tabFragments.add(inforAlbumFragment);
        tabFragments.add(inforVideoFragment);

        bottomViewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }
        };
        // A limit of 3 is more than the two neighbours any of the three pages has, so every
        // fragment stays created while tabs switch.
        bottomViewPager.setOffscreenPageLimit(3);
        bottomViewPager.setAdapter(bottomViewPagerAdapter);
        bottomViewPager.addOnPageChangeListener(this);


        initTabIndicator();
    }

    private void initTabIndicator() {
        tabIndicators.add(indicatorBaseInfo);
        tabIndicators.add(indicatorAlbum);
        tabIndicators.add(indicatorVideo);
        indicatorBaseInfo.setOnClickListener(this);
        indicatorAlbum.setOnClickListener(this);
        indicatorVideo.setOnClickListener(this);

        tabHideIndicators.add(indicatorBaseInfoHide);
        tabHideIndicators.add(indicatorAlbumHide);
        tabHideIndicators.add(indicatorVideoHide);
        indicatorBaseInfoHide.setOnClickListener(this);
        indicatorAlbumHide.setOnClickListener(this);
        indicatorVideoHide.setOnClickListener(this);
    }

    /**
     * Hides the bottom bars first, because they appear only after pullUpToLoadMore reports the
     * lower page. It then sets the top-bar controls for the type, and a type other than "0", "1"
     * or "2" keeps the layout defaults. It ends by requesting the profile, so the progress shown
     * here is later hidden by setServiceUi or by the player.
     */
    private void setActivityTypeView() {
        showProgressBar("加载中...");
        showTopTips.setVisibility(View.GONE);
        rlBottomOrder.setVisibility(View.GONE);
        tvBottomChooseServerBtn.setVisibility(View.GONE);
        switch (activityType) {
            case "0":
                llCollection.setVisibility(View.GONE);
                llGift.setVisibility(View.GONE);
                llTalk.setVisibility(View.GONE);
                tvTopRightOrder.setVisibility(View.GONE);
                llTopLeftOrder.setVisibility(View.GONE);
                tvTopChooseServerBtn.setVisibility(View.GONE);
                llTopOrder.setVisibility(View.VISIBLE);

                break;
            case "1":
                llCollection.setVisibility(View.VISIBLE);
                llGift.setVisibility(View.VISIBLE);
                tvTopRightOrder.setVisibility(View.VISIBLE);
                llTopLeftOrder.setVisibility(View.VISIBLE);
                tvTopChooseServerBtn.setVisibility(View.VISIBLE);
                tvTopChooseServerBtn.setVisibility(View.GONE);
                break;
            case "2":
                llCollection.setVisibility(View.VISIBLE);
                llGift.setVisibility(View.VISIBLE);
                llTopOrder.setVisibility(View.GONE);
                tvTopChooseServerBtn.setVisibility(View.VISIBLE);
                if (isOnline) {
                    // The gender extra defaults to 2. Only the value 1 selects the pronoun 他; any
                    // other value selects 她. Online mode labels both buttons as a video call, and
                    // otherwise they read as a pick.
                    tvTopChooseServerBtn.setText("和" + (getIntent().getIntExtra("gender", 2) == 1 ? "他" : "她") + "视频");
                    tvBottomChooseServerBtn.setText("和" + (getIntent().getIntExtra("gender", 2) == 1 ? "他" : "她") + "视频");
                } else {
                    tvTopChooseServerBtn.setText("选" + (getIntent().getIntExtra("gender", 2) == 1 ? "他" : "她"));
                    tvBottomChooseServerBtn.setText("选" + (getIntent().getIntExtra("gender", 2) == 1 ? "他" : "她"));
                }
                break;
        }

        getServerInfo();
    }

    /**
     * The reply returns as the SERVICE_INFO EventMsg, whose branch stores the entity and calls
     * setServiceUi.
     */
    private void getServerInfo() {
        Map<String, String> mapSel = new LinkedHashMap<>();
        mapSel.put("operate", "rongserverdetail");
        mapSel.put("server_id", searchId);
        CommonNetworkUtils.getInstance().getNetworkData("SERVICE_INFO", this, mapSel, 1, 0);
    }

    //分享
    private void share() {
        // The share link carries searchId as its serverid parameter. The thumbnail uses imageUrl,
        // which is still empty if sharing happens before the profile has loaded.
        UMWeb web = new UMWeb("http://www.share.example/share_info/index.html?serverid=" + searchId);
        UMImage thumb = new UMImage(InformationDetailsActivity.this, imageUrl);
        web.setTitle("找模特艺人，就上新脸孔APP");
        web.setThumb(thumb);
        web.setDescription("最好用的专业模特艺人通告工具平台！");
        // Offers only the three SHARE_MEDIA targets listed. The callbacks show a toast for
        // success, failure (including the error message) and cancel.
        new ShareAction(InformationDetailsActivity.this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LogUtils.i("开始分享");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        InformationDetailsActivity.this.showToastMsgLong("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        InformationDetailsActivity.this.showToastMsgLong("失败" + throwable.getMessage());
                        LogUtils.i("分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        InformationDetailsActivity.this.showToastMsgLong("取消分享");
                        LogUtils.i("取消分享");
                    }
                }).open();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i("开始方法-onStart");
        //VIVO、OPPO 手机只检查相机权限，没有则关闭页面
        if (Util.checkVivoOppoPermission()) {
            if (!RxPermissionUtils.isHasCameraPermission()) {
                finish();
            }


        } else {
            RxPermissionUtils.checkPermissionRequest(this, null, RxPermissionUtils.permissionVideo);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtils.i("onBackPressed");


    }

    /**
     * Gets a position and then places an order. orderType 1 either starts the call on an existing
     * order (online type-"2" pages) or creates an order that invites this user, and orderType 2
     * creates an open order with no invitee. When AppSPUtils.canChangeLoc is false a fresh
     * location is requested; otherwise the stored virtual location is used at once.
     */
    private void initLocation(int orderType) {
        if (!AppSPUtils.canChangeLoc(this)) {
            MapLocationManager.getInstance().startLocation(this, new MapLocationManager.MapLocationListener() {
                @Override
                public void locationSuccess(AMapLocation aMapLocation) {
                    // Six fixed decimals: longitude 116.4 and latitude 39.9 become
                    // "116.400000||39.900000", which is saved as LOCATION and then sent as
                    // "0||116.400000||39.900000".
                    DecimalFormat decimalFormat = new DecimalFormat("0.000000");
                    String newLocationString = decimalFormat.format(aMapLocation.getLongitude()) + "||" + decimalFormat.format(aMapLocation.getLatitude());
                    AppSPUtils.put(InformationDetailsActivity.this, "LOCATION", newLocationString);
                    AppSPUtils.put(InformationDetailsActivity.this, "CITY_NAME", aMapLocation.getCity());
                    // The city name and code from the same fix are stored for other screens before
                    // any order is sent.
                    Util.CITYCODE = aMapLocation.getCityCode();
                    mPosition = "0||" + newLocationString;
                    if (orderType == 1) {
                        if ("2".equals(activityType) && isOnline) {
                            orderId = getIntent().getStringExtra("orderId");
                            rongOrderOnline();
                        } else {
                            topOnlineOrderBtn(serviceInfoEntity.getGender(), searchId);
                        }
                    } else if (orderType == 2) {
                        topOnlineOrderBtn(serviceInfoEntity.getGender(), "");
                    }
                }

                // A failed location fix sends no order and shows the user no message.
                @Override
                public void locationError() {

                }
            });
        } else {
            //有虚拟位置
            mPosition = "0||" + (String) AppSPUtils.get(InformationDetailsActivity.this, "VIRTUAL_LOCATION", "");
            if (orderType == 1) {
                if ("2".equals(activityType) && isOnline) {
                    orderId = getIntent().getStringExtra("orderId");
                    rongOrderOnline();
                } else {
                    // In this branch the sex field is the literal "3", whereas the fresh-location
                    // branch passes the profile's gender.
                    topOnlineOrderBtn("3", searchId);
                }
            } else if (orderType == 2) {
                topOnlineOrderBtn(serviceInfoEntity.getGender(), "");
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initListener() {
        titleName.setOnClickListener(this);

        llShareBtn.setOnClickListener(this);
        llGift.setOnClickListener(this);
        llTalk.setOnClickListener(this);
        llMute.setOnClickListener(this);
        llCollection.setOnClickListener(this);
        tvTopRightOrder.setOnClickListener(this);
        llTopLeftOrder.setOnClickListener(this);
        findViewById(R.id.shapeView).setOnClickListener(this);
        findViewById(R.id.tvBottomRightOrder).setOnClickListener(this);
        findViewById(R.id.llBottomLeftOrder).setOnClickListener(this);
        findViewById(R.id.llVideoSet).setOnClickListener(this);
        tvTopChooseServerBtn.setOnClickListener(this);
        tvBottomChooseServerBtn.setOnClickListener(this);

        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                LogUtils.i("onInitComplete");
                // The first page becomes ready only after layout, so playback of video 0 is
                // started here. This also covers the case where setServiceUi called playVideo
                // before any child view existed.
                playVideo(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                LogUtils.i("onPageRelease:isNext:" + isNext + ",position:" + position);
                releasePosition = position;
                // releaseVideo takes a child index, not an adapter position: 0 when the pager
                // moved forward and 1 when it moved back.
                int index = 0;
                if (isNext)
                    index = 0;
                else
                    index = 1;
                releaseVideo(index);
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                LogUtils.i("onPageSelected:position:" + position + ",isBottom:" + isBottom);
                // Returns early when the selected page is the one just recorded, so the same video
                // is not restarted. Otherwise it plays the new page and records it.
                if (releasePosition == position) {
                    return;
                }
                isPlay = true;
                playVideo(position);
                releasePosition = position;
            }
        });


        pullUpToLoadMore.setOnPageListener(type -> {
            // Type 0 means the top page is showing, so the pinned tab bar and both bottom bars are
            // hidden. Any other type shows the bottom bar for the activity type, restores the
            // inline tab bar and pauses the video.
            if (type == 0) {
                llTabTitleHide.setVisibility(View.GONE);
                rlBottomOrder.setVisibility(View.GONE);
                tvBottomChooseServerBtn.setVisibility(View.GONE);
            } else {
                if ("0".equals(activityType)) {
                    rlBottomOrder.setVisibility(View.GONE);
                    tvBottomChooseServerBtn.setVisibility(View.GONE);
                } else if ("1".equals(activityType)) {
                    rlBottomOrder.setVisibility(View.VISIBLE);
                    tvBottomChooseServerBtn.setVisibility(View.GONE);
                } else if ("2".equals(activityType)) {
                    rlBottomOrder.setVisibility(View.GONE);
                    tvBottomChooseServerBtn.setVisibility(View.VISIBLE);
                }
                llTabTitle.setVisibility(View.VISIBLE);
                onPauseVideoPlay();
            }
        });

        secondScrollView.setMyScrollListener(new MyScrollView.MyScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                LogUtils.i("secondScrollView->onScrollChanged");
                llTabTitle.getLocationOnScreen(locTitle);
                llTabTitleHide.getLocationOnScreen(locTitleHide);
                // Compares the screen y of the inline tab bar with that of the pinned copy. For
                // example, 300 versus 120 keeps the inline bar, and once the inline bar scrolls up
                // to or above 120 the pinned copy shows instead. The inline bar is then made
                // INVISIBLE rather than GONE, so it keeps its place in the layout and can still be
                // measured.
                if (locTitle[1] > locTitleHide[1]) {
                    LogUtils.i("secondScrollView->展示Tab");
                    llTabTitleHide.setVisibility(View.GONE);
                    llTabTitle.setVisibility(View.VISIBLE);
                } else {
                    LogUtils.i("secondScrollView->展示hide");
                    llTabTitleHide.setVisibility(View.VISIBLE);
                    llTabTitle.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The outer scroll view only logs; the tab switching follows secondScrollView alone.
        firstScrollView.setMyScrollListener(new MyScrollView.MyScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                LogUtils.i("firstScrollView->onScrollChanged");
            }
        });

    }

    //切换静音
    private void setVolume() {
        // Toggles mute on the music stream. For example, at volume 7 the first tap saves 7 and
        // sets 0, and the next tap writes 7 back. The icon changes each time and isAudio flips at
        // the end.
        if (isAudio) {
            if (am == null) {
                am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            ivMute.setImageResource(R.drawable.jingyin_images);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
        } else {
            if (am == null) {
                am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }

            ivMute.setImageResource(R.drawable.jingyin_image);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        isAudio = !isAudio;
    }

    /**
     * Applies a successful collect locally. A numeric count such as "12" becomes "13"; a count
     * that is not numeric is left unchanged on screen.
     */
    private void collectServer() {
        showToastMsgLong(getString(R.string.collect_success));
        isCollect = "1";
        ivIsCollection.setImageResource(R.drawable.collection_btn_image_selected);
        try {
            int num = Integer.parseInt(serviceInfoEntity.getCollect_num());
            serviceInfoEntity.setCollect_num(num + 1 + "");
            tvCollectNum.setText(serviceInfoEntity.getCollect_num());
        } catch (NumberFormatException ignored) {
        }
        // Re-enables the top-right order button after the collection change.
        tvTopRightOrder.setClickable(true);

        //通知收藏列表界面更新数据
        Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS = 1;
        Util.OTHER_ACTIVITY_MY_COLLECT_FRAGMENT_UPDATE_STATUS = 1;
    }

    private void cancelCollectServer() {
        showToastMsgLong("取消成功");
        isCollect = "0";
        ivIsCollection.setImageResource(R.drawable.collection_btn_image);
        try {
            int num = Integer.parseInt(serviceInfoEntity.getCollect_num());
            // The count never goes below zero: "0" stays "0" after a cancel.
            if (num > 0) {
                serviceInfoEntity.setCollect_num(num - 1 + "");
                tvCollectNum.setText(serviceInfoEntity.getCollect_num());
            }
        } catch (NumberFormatException ignored) {
        }
        tvTopRightOrder.setClickable(true);

        //通知收藏列表界面更新数据
        Util.OTHER_ACTIVITY_COLLECT_UPDATE_STATUS = 2;
        Util.OTHER_ACTIVITY_MY_COLLECT_FRAGMENT_UPDATE_STATUS = 1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i("暂停方法-onStop");
        if (videoPreviewThread != null) {
            videoPreviewThread.interrupt();
            // The thread ends after the frame in progress; it is cleared so the next onStop
            // skips it, and its late result is dropped.
            videoPreviewThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        // If the page closes while muted, the saved volume is written back with no flags, so no
        // sound plays. Releasing child 0 then stops the player and clears its last frame.
        super.onDestroy();
        if (!isAudio && am != null) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        releaseVideo(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album results are forwarded to the album fragment at index 1: request 1001 only with
        // RESULT_OK, and request 1000 whenever data is present.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ((InforAlbumFragment) tabFragments.get(1)).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1000 && null != data) {
            ((InforAlbumFragment) tabFragments.get(1)).onActivityResult(requestCode, resultCode, data);
        }
    }

    //创建标题栏右侧分享的menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Share is always hidden from the menu. Only one's own profile ("0") shows the edit entry,
        // and types "1" and "2" show the "more" entry instead.
        menu.findItem(R.id.share).setVisible(false);
        switch (activityType) {
            case "0":
                menu.findItem(R.id.more).setVisible(false);
                menu.findItem(R.id.modify_info).setVisible(true);
                break;
            case "1":
                menu.findItem(R.id.more).setVisible(true);
                menu.findItem(R.id.modify_info).setVisible(false);
                break;
            case "2":
                menu.findItem(R.id.more).setVisible(true);
                menu.findItem(R.id.modify_info).setVisible(false);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acts only when Util.isClickAllowed() returns true, and returns true in every case. Up
        // sets result 200 before finishing, the same code back-key handling returns.
        if (Util.isClickAllowed()) {
            switch (item.getItemId()) {
                case android.R.id.home://返回上一级
                    setResult(200);
                    finish();
                    break;
                case R.id.modify_info://修改个人信息
                    openActivity(ProvideModInfoActivity.class);
                    break;
                case R.id.more://拉黑与举报
                    // The same menu item both opens and closes the block/complaint dialog.
                    if (inviteDialog != null && inviteDialog.isShowing()) {
                        inviteDialog.dismiss();
                    } else {
                        showMoveDialog();
                    }

                    break;
            }
        }


        return true;
    }

    private void showMoveDialog() {
        // Builds a fresh dialog on each call. Blacklisting runs addBlackList, and complaining
        // opens UserComplaintActivity for searchId; both actions dismiss the dialog.
        inviteDialog = new Dialog(InformationDetailsActivity.this, R.style.dialog);
        inviteDialog.setContentView(R.layout.info_details_layout);
        TextView infoBleakBtn = (TextView) inviteDialog.findViewById(R.id.info_bleak_btn);
        TextView complaintBtn = (TextView) inviteDialog.findViewById(R.id.complaint_btn);
        infoBleakBtn.setOnClickListener(v -> {
            addBlackList();
            inviteDialog.dismiss();
        });
        complaintBtn.setOnClickListener(v -> {
            UserComplaintActivity.openActivity(InformationDetailsActivity.this, 1, "", searchId, 2);
            inviteDialog.dismiss();
        });

        Window dialogWindow = inviteDialog.getWindow();
        // Pins the dialog to the top-right corner under the menu button. Tapping outside cancels
        // it.
        dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        inviteDialog.show();
        inviteDialog.setCancelable(true);
        inviteDialog.setCanceledOnTouchOutside(true);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets result 200 and finishes before the default handling runs, so the
        // caller sees the same code as from the toolbar up button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(200);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //获取黑名单列表
    private void getBlackList(String id) {
        Map<String, String> mapObj = new LinkedHashMap<>();
        mapObj.put("operate", "getblacklist");
        RequestParams params = new RequestParams("https://api.example/1.0/index.php");
        String token = AppSPUtils.getUserToken(InformationDetailsActivity.this);
        // Sends the same operate value twice: once in the Authorization header built by
        // getHenderFile from the encrypted map and the token, and once as a query parameter.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(mapObj), token, 0));
        params.addParameter("operate", "getblacklist");
        x.http()
                .get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.i(" 获取黑名单列表:" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 0) {
                                String body = jsonObject.getString("body");
                                mBlackList.clear();
                                Gson gson = new Gson();
                                // A body of exactly "[]" skips parsing, leaving mBlackList empty
                                // after the clear above.
                                if (!body.equals("[]")) {
                                    List<BlackListEntity> mArrayList = gson.fromJson(body, new TypeToken<List<BlackListEntity>>() {
                                    }.getType());
                                    mBlackList.addAll(mArrayList);

                                    // Duplicate entries for the same id each show the warning
                                    // dialog again.
                                    for (int i = 0; i < mBlackList.size(); i++) {
                                        String server_id = mBlackList.get(i).getServer_id();
                                        if (id.equals(server_id)) {
                                            dialogPreventShow();
                                        }
                                    }
                                }
                            } else if (jsonObject.getInt("code") == 110) {
                                showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                                cleanInformation();
                                finish();
                            } else if (jsonObject.getInt("code") == 109) {
                                showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                                cleanInformation();
                                finish();
                            }
                        } catch (JSONException ignored) {
                        }
                    }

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
     * Fills the page from serviceInfoEntity. A banned account (status 0) shows a dialog and stops
     * here. Otherwise the blacklist check runs for other users, the labels, title, collection
     * state and counts are set, and the video list is filtered and played.
     */
    private void setServiceUi() {
        if (serviceInfoEntity.getAccount_status() == 0) {
            hideProgressBar();
            CommonDialogUtils.getInstance().showSystemDialog("提示", "账号已被封禁", "返回", "", InformationDetailsActivity.this, false);
            return;
        }
        if (!"0".equals(activityType))
            getBlackList(searchId);

        // On type "1" pages for a broker profile the left buttons read 聊天 (chat) and the right
        // buttons read 线下约单 (offline order). onClick chooses its action from these labels.
        if ("1".equals(activityType) && "1".equals(serviceInfoEntity.getIs_broker())) {//是星探
            tvTopLeftOrder.setText("聊天");
            tvBottomLeftOrder.setText("聊天");

            tvTopRightOrder.setText("线下约单");
            tvBottomRightOrder.setText("线下约单");
        }
        init(serviceInfoEntity.getNickname(), true);
        imServiceId = serviceInfoEntity.getTim_account();
        isCollect = serviceInfoEntity.getIs_collect();
        // Only "0" and "1" change the icon; any other value keeps the drawable already shown.
        if (isCollect.equals("0")) {
            ivIsCollection.setImageResource(R.drawable.collection_btn_image);
        } else if (isCollect.equals("1")) {
            ivIsCollection.setImageResource(R.drawable.collection_btn_image_selected);
        }

        List<VideoEntity> videos = serviceInfoEntity.getVideos();
        imageUrl = serviceInfoEntity.getHeadportrait();
        if (videos.size() > 0) {
            videoList.clear();
            for (int i = 0; i < videos.size(); i++) {
                String state = videos.get(i).getStatus();
                // One's own profile lists videos with status "1" or "2", while others see only
                // status "2". For example, statuses 1, 2 and 3 give two videos for oneself and one
                // for a visitor.
                if ("0".equals(activityType)) {
                    if ("2".equals(state) || "1".equals(state)) {
                        videoList.add(videos.get(i));
                    }
                } else {
                    if ("2".equals(state)) {
                        videoList.add(videos.get(i));
                    }
                }
            }
            tvVideoNum.setText("" + videoList.size());
            // With at least one matching video playback starts from index 0. Otherwise the loading
            // indicator is hidden and the pager stays empty.
            if (videoList.size() > 0) {
                playVideo(0);
            } else {
                hideProgressBar();
            }
            mAdapter.notifyDataSetChanged();
        } else {
            hideProgressBar();
            showToastMsgShort("暂无视频");
            finish();
        }
        tvCollectNum.setText(serviceInfoEntity.getCollect_num());
    }


    //加入黑名单
    private void addBlackList() {
        // Blacklists on the server first and only then in the IM client. Code 235 shows the
        // already-blacklisted message, codes 110 and 109 end the session like getBlackList, and
        // other codes show the server's msg.
        Map<String, String> infoMap = new LinkedHashMap<>();
        infoMap.put("operate", "addblacklist");
        infoMap.put("target", searchId);
        RequestParams params = new RequestParams("https://api.example/1.0/index.php");
        String token = AppSPUtils.getUserToken(InformationDetailsActivity.this);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(infoMap), token, 0));
        params.addParameter("operate", "addblacklist");
        params.addParameter("target", searchId);
        showProgressBar("正在提交...");
        x.http()
                .post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.i("加入黑名单:" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 0) {
                                addToRongCloudBlackList();
                            } else if (jsonObject.getInt("code") == 110) {
                                showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                                cleanInformation();
                                finish();
                            } else if (jsonObject.getInt("code") == 109) {
                                showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                                cleanInformation();
                                finish();
                            } else if (jsonObject.getInt("code") == 235) {
                                showToastMsgLong("已经将该用户拉入黑名单");
                            } else {
                                showToastMsgLong(jsonObject.getString("msg"));
                            }
                        } catch (JSONException ignored) {
                            // Unparseable replies show a generic data-error toast instead of being
                            // ignored.
                            showToastMsgLong("数据异常");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        hideProgressBar();
                    }
                });
    }

    private void addToRongCloudBlackList() {
        // Uses imServiceId from the profile. The viewer sees success or failure only through the
        // toast.
        RongIM.getInstance().addToBlacklist(imServiceId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                showToastMsgLong("加入黑名单成功");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                showToastMsgLong("加入黑名单失败");
            }
        });
    }

    //获取余额信息
    private void getBalanceInfo() {
        // Both the gift flow (balanceType 1) and the online-order check (balanceType 2) continue
        // in the BALANCE_INFO branch of onEventMainThread.
        Map<String, String> mapSel = new LinkedHashMap<>();
        mapSel.put("operate", "usercredit");
        networkUtils.getNetworkData("BALANCE_INFO", this, mapSel, 1, 0);
    }


    //判断是否登陆
    private boolean showLogin() {
        // Opens the login screen and returns true when no token is stored; returns false when the
        // viewer is logged in.
        if (TextUtils.isEmpty(AppSPUtils.getUserToken(InformationDetailsActivity.this))) {
            openActivity(LoginActivity.class);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {


        LogUtils.i("高度：" + appBarLayout.getBottom());

        Map<String, String> mapOpera = new LinkedHashMap<>();
        // All clicks pass through Util.isClickAllowed(). The collect/cancel choice depends on
        // isCollect, and the reply updates the icon and count through collectServer or
        // cancelCollectServer.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.llShareBtn://分享
                    share();
                    break;
                case R.id.indicatorBaseInfo:
                case R.id.indicatorBaseInfoHide:
                    if (showType != 0) {
                        targetTabUi(0);
                    }
                    break;
                case R.id.indicatorAlbum:
                case R.id.indicatorAlbumHide:
                    if (showType != 1) {
                        targetTabUi(1);
                    }
                    break;
                case R.id.indicatorVideo:
                case R.id.indicatorVideoHide:
                    if (showType != 2) {
                        targetTabUi(2);
                    }
                    break;
                case R.id.llCollection:
                    mapOpera.put("server_id", searchId);
                    if (isCollect.equals("0")) {
                        mapOpera.put("operate", "collectserver");
                        CommonNetworkUtils.getInstance().getNetworkData("COLLECT_SERVER", InformationDetailsActivity.this, mapOpera, 1, 0);
                    } else {
                        mapOpera.put("operate", "cancelcollectserver");
                        CommonNetworkUtils.getInstance().getNetworkData("CANCEL_COLLECT_SERVER", InformationDetailsActivity.this, mapOpera, 1, 0);
                    }
                    break;
                case R.id.llGift:
                    // Gift chain: balance, then start private talk (sets talkId), then relation
                    // check, then one of two gift lists, then showGiftDialog.
                    balanceType = 1;
                    getBalanceInfo();//送礼前先获取余额
                    break;
                case R.id.shapeView:
                case R.id.llVideoSet:
                    // One's own profile passes "0" as the id and true as the flag; others pass
                    // searchId and false.
                    VideoMoreActivity.openActivity(InformationDetailsActivity.this, "0".equals(activityType) ? "0" : searchId, "0".equals(activityType));
                    break;
                case R.id.llTalk://聊天
                    RongIM.getInstance().startConversation(InformationDetailsActivity.this, Conversation.ConversationType.PRIVATE, Util.userToIM(searchId), serviceInfoEntity.getNickname());
                    break;
                case R.id.llTopLeftOrder://线上线下约单
                case R.id.llBottomLeftOrder://聊天
                    // Dispatches on the displayed label, which setServiceUi sets to 聊天 for broker
                    // profiles on type "1". With that label the tap opens a private chat;
                    // otherwise it opens the offline order.
                    if ("聊天".equals(tvTopLeftOrder.getText().toString())) {
                        RongIM.getInstance().startConversation(InformationDetailsActivity.this, Conversation.ConversationType.PRIVATE, Util.userToIM(searchId), serviceInfoEntity.getNickname());
                    } else {
                        offlineOrder();
                    }
                    break;
                case R.id.tvTopRightOrder://线上线下约单
                case R.id.tvBottomRightOrder://线上约单
                    // The label 线下约单 means offline order. Any other label starts the online path,
                    // whose steps depend on broker status and the trigger flags read through
                    // Util.getTriggerInterfaceData.
                    if ("线下约单".equals(tvTopRightOrder.getText().toString())) {
                        offlineOrder();
                    } else {//在线约单
                        // For brokers with "waiter_detail_online" set, the balance is checked
                        // before ordering; without it the order is sent directly.
                        if ("1".equals(serviceInfoEntity.getIs_broker())) {
                            balanceType = 2;
                            if (Util.getTriggerInterfaceData(InformationDetailsActivity.this, "waiter_detail_online")) {
                                getBalanceInfo();//一对一视频
                            } else {
                                directOnlineOrder();
                            }
                        } else {
                            // For non-brokers, "online_appointment" sends an order that invites
                            // this user. Otherwise the same balance check as for brokers applies.
                            if (Util.getTriggerInterfaceData(InformationDetailsActivity.this, "online_appointment")) {
                                initLocation(1);
                            } else {
                                balanceType = 2;
                                if (Util.getTriggerInterfaceData(InformationDetailsActivity.this, "waiter_detail_online")) {
                                    getBalanceInfo();//一对一视频
                                } else {
                                    directOnlineOrder();
                                }
                            }
                        }
                    }
                    break;
                case R.id.tvTopChooseServerBtn:
                case R.id.tvBottomChooseServerBtn:
                    // Online type-"2" pages start the call. Otherwise the page returns 2004 with
                    // searchId to the caller and closes.
                    if (isOnline) {
                        initLocation(1);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("searchId", searchId);
                        setResult(2004, intent);
                        finish();
                    }

                    break;
                case R.id.llMute://静音
                    setVolume();
                    break;
            }
        }
    }

    private void offlineOrder() {
        // Passes 1 or 0 from the trigger flag matching the profile kind:
        // "index_broker_appointment" for brokers and "offline_appointment" for everyone else.
        TypeDetailsActivity.openActivity(InformationDetailsActivity.this, null, "1".equals(serviceInfoEntity.getIs_broker()) ? (Util.getTriggerInterfaceData(InformationDetailsActivity.this, "index_broker_appointment") ? 1 : 0) : (Util.getTriggerInterfaceData(InformationDetailsActivity.this, "offline_appointment") ? 1 : 0), searchId, serviceInfoEntity.getIs_broker(), -1);
    }

    /**
     * Styles tab type as selected and the others as unselected in both bars, then moves the pager
     * without animation. The pager's own onPageSelected calls back here, but that second call
     * targets the current page, so the pager fires no further event.
     */
    private void targetTabUi(int type) {
        for (int i = 0; i < tabIndicators.size(); i++) {
            if (i == type) {
                Drawable drawable = getResources().getDrawable(R.drawable.shape_home_title);
                // Underline of 35dp by 2.5dp under each label. Each drawable instance is shared by
                // the inline and pinned views of the same index.
                drawable.setBounds(0, 0, Util.dp2px(35), Util.dp2px(2.5f));
                tabIndicators.get(i).setCompoundDrawables(null, null, null, drawable);
                tabHideIndicators.get(i).setCompoundDrawables(null, null, null, drawable);
                setTextGradient(tabIndicators.get(i), true);
                setTextGradient(tabHideIndicators.get(i), true);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.shape_home_title_unselected);
                drawable.setBounds(0, 0, Util.dp2px(35), Util.dp2px(2.5f));
                tabIndicators.get(i).setCompoundDrawables(null, null, null, drawable);
                tabHideIndicators.get(i).setCompoundDrawables(null, null, null, drawable);
                setTextGradient(tabIndicators.get(i), false);
                setTextGradient(tabHideIndicators.get(i), false);
            }
        }
        bottomViewPager.setCurrentItem(type, false);
        showType = type;
    }


    /**
     * 设置标签选中/未选中时的字体样式
     *
     * @param textview         要设置的textview
     * @param isSelected 是否选中
     */
    public void setTextGradient(TextView textview, boolean isSelected) {
        // FILL_AND_STROKE with a 1px stroke thickens the glyphs. setTextSize takes sp, giving 18sp
        // in blue when selected and 14sp in grey otherwise.
        Rect rect = new Rect();
        Paint paint = textview.getPaint();
        int width = textview.getMeasuredWidth();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (isSelected) {
            textview.setTextSize(18);
            textview.setTextColor(0xff3890fc);
        } else {
            textview.setTextSize(14);
            textview.setTextColor(0xff666666);
        }
    }


    /**
     * 一对一通话接单
     */
    private void topOnlineOrderBtn(String gender, String inviteServerId) {
        // An empty inviteServerId makes an open order, and the ONLINE_ORDER reply then opens the
        // waiting screen. A non-empty id marks the order as an invitation, and the reply starts
        // the call through rongOrderOnline.
        isInviteOnlineOrder = !TextUtils.isEmpty(inviteServerId);
        Map<String, String> stringsMap = new LinkedHashMap<>();
        stringsMap.put("operate", "appointmentonline");
        stringsMap.put("typeid", "1");
        stringsMap.put("players", "1");
        stringsMap.put("sex", gender);
        stringsMap.put("desc", "一对一视频聊天");
        stringsMap.put("anonymous", "0");
        stringsMap.put("position", mPosition);
        stringsMap.put("want_city", "");
        stringsMap.put("invite_server", inviteServerId);
        CommonNetworkUtils.getInstance().getNetworkData("ONLINE_ORDER", InformationDetailsActivity.this, stringsMap, 1, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs after both swipes and targetTabUi's own page change, so the tab styles always
        // follow the page actually shown.
        bottomViewPager.resetHeight(position);
        targetTabUi(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    //开始播放视频
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void playVideo(int position) {

        // Always binds the player to the first attached child view while loading the URL of
        // videoList[position]. If no child exists yet it returns without playing.
        View itemView = mRecyclerView.getChildAt(0);
        if (itemView == null) {
            return;
        }
        TXCloudVideoView txCloudVideoView = (TXCloudVideoView) itemView.findViewById(R.id.txCloudVideoView);
        imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
        RelativeLayout rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
        // One player instance is created once and reused across pages; each call re-targets its
        // view and starts the new URL.
        if (mVodPlayer == null) {
            mVodPlayer = new TXVodPlayer(getApplicationContext());
        }
        mVodPlayer.setPlayerView(txCloudVideoView);
        mVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);

        mVodPlayer.startPlay(videoList.get(position).getVideo_url());
        mVodPlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                // PLAY_EVT_PLAY_END pins the bar at 100, pauses the player and fades the play icon back
                // in.
                if (TXLiveConstants.PLAY_EVT_PLAY_END == i) {
                    videoSchedule.setProgress(100);
                    mVodPlayer.pause();
                    isPlay = false;
                    imgPlay.animate().alpha(1f).start();
                } else if (TXLiveConstants.PLAY_EVT_PLAY_PROGRESS == i) {
                    if (isPlay) {
                        int dur = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
                        // Integer percent of position over duration. For example, 15000 ms of
                        // 60000 gives 25, and a zero duration gives 0.
                        int pregress = dur > 0 ? (bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) * 100) / dur : 0;
                        videoSchedule.setProgress(pregress);
                    }
                } else if (i == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    // The first playback start hides the loading indicator and fades the play icon
                    // out over 200 ms.
                    hideProgressBar();
                    imgPlay.animate().alpha(0f).setDuration(200).start();
                } else if (i == -2301) {
                } else {
                    hideProgressBar();
                }

            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        // Tapping the video toggles between pause and resume based on the player's own playing
        // state.
        txCloudVideoView.setOnClickListener(v -> {
            if (mVodPlayer.isPlaying()) {
                onPauseVideoPlay();
            } else {
                resumeVideoPlay();
            }
        });
    }

    //释放上一个视频
    private void releaseVideo(int position) {
        LogUtils.i("释放视频");
        LogUtils.i("高度：" + appBarLayout.getBottom());
        View itemView;
        // Takes a child index, not an adapter position; an absent child means nothing to release.
        itemView = mRecyclerView.getChildAt(position);

        if (itemView == null) {
            return;
        }
        TXCloudVideoView txCloudVideoView = (TXCloudVideoView) itemView.findViewById(R.id.txCloudVideoView);
        ImageView imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
        if (null != mVodPlayer) {
            mVodPlayer.stopPlay(true); // true代表清除最后一帧画面
        }

        // Detaches the video surface from the item and hides that item's play icon.
        txCloudVideoView.removeVideoView();
        imgPlay.animate().alpha(0f).start();
    }

    //-----------------------------私信接口--------------------------------------------
    //非好友限制礼物
    private void getNoRelativeGiftInfo() {
        // Fetches the restricted gift list used when the viewer and the viewed user have no
        // relation.
        Map<String, String> mapObj = new LinkedHashMap<>();
        mapObj.put("operate", "talkbeforegift");
        CommonNetworkUtils.getInstance().getNetworkData("NO_RELATIVE_GIFT_INFO", InformationDetailsActivity.this, mapObj, 1, 0);
    }

    //检测关系
    private void checkRelation() {
        // The reply carries an Integer: 0 leads to the restricted gift list and any other value to
        // the normal one.
        Map<String, String> mapObj = new LinkedHashMap<>();
        mapObj.put("operate", "checkrelation");
        mapObj.put("waiter_id", searchId);
        CommonNetworkUtils.getInstance().getNetworkData("CHECK_RONG_TALK_RELATION", InformationDetailsActivity.this, mapObj, 1, 0);
    }

    //获取礼物信息
    private void commonGiftList() {
        Map<String, String> mapSel = new LinkedHashMap<>();
        mapSel.put("operate", "basegift");
        networkUtils.getNetworkData("GIFT_LIST", this, mapSel, 1, 0);
    }


    //开始私信
    private void rongStartPrivateTalk() {
        // Opens a private talk with the viewed user's IM id as role "1". The reply's talk id is
        // stored in talkId before the relation check.
        Map<String, String> mapObj = new LinkedHashMap<>();
        mapObj.put("operate", "rongstartprivatetalk");
        mapObj.put("target", Util.userToIM(searchId));
        mapObj.put("role", "1");
        networkUtils.getNetworkData("START_RONG_PRIVATE_TALK", this, mapObj, 1, 0);
    }

    //获取充值等级
    private void getRechargeLevel() {
        Map<String, String> mapObj = new LinkedHashMap<>();
        mapObj.put("operate", "rechargeprice");
        mapObj.put("app_os", "2");
        mapObj.put("type", "2");
        CommonNetworkUtils.getInstance().getNetworkData("RECHARGE_PRICE_LEVEL", InformationDetailsActivity.this, mapObj, 1, 0);
    }


    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        // Central reply dispatcher, keyed by the same strings the requests use. The profile,
        // collection and count branches act even while paused, while the balance, gift, talk,
        // order and call branches require isActivity.
        if ("BALANCE_INFO".equals(msg.getMsg())) {
            if (isActivity) {
                balanceInfoEntity = (BalanceInfoEntity) msg.getObj();
                if (balanceType == 1) {//赠送礼物
                    rongStartPrivateTalk();
                } else if (balanceType == 2) {//在线约单
                    String chargeableAmount = balanceInfoEntity.getCurrentcoin();
                    if (chargeableAmount != null) {
                        // Balance check for online orders. For example, "1200.5" opens the
                        // recharge dialog, and "1500" or more proceeds to directOnlineOrder. A
                        // null balance does neither.
                        if (Float.parseFloat(chargeableAmount) < 1500) {
                            RechargeDialogActivity.openActivity(InformationDetailsActivity.this, "2",3);
                        } else {
                            directOnlineOrder();
                        }
                    }
                }
            }

        } else if ("GIFT_LIST".equals(msg.getMsg())) {
            if (isActivity) {
                // The previous gift list is cleared before the reference is replaced by the new
                // reply.
                if (giftList != null) {
                    giftList.clear();
                }
                giftList = (List<GiftEntity>) msg.getObj();
                showGiftDialog();
            }
        } else if ("START_RONG_PRIVATE_TALK".equals(msg.getMsg())) {
            if (isActivity) {
                RongPrivateTalkEntity entity = (RongPrivateTalkEntity) msg.getObj();
                talkId = entity.getTalk_id();
                checkRelation();
            }
        } else if ("CHECK_RONG_TALK_RELATION".equals(msg.getMsg())) {
            if (isActivity) {
                // Chooses the restricted or the normal gift list. Both replies end in
                // showGiftDialog.
                if ((Integer) msg.getObj() == 0) {
                    getNoRelativeGiftInfo();
                } else
                    commonGiftList();
            }
        } else if ("NO_RELATIVE_GIFT_INFO".equals(msg.getMsg())) {
            if (isActivity) {
                if (giftList != null) {
                    giftList.clear();
                }
                giftList = (List<GiftEntity>) msg.getObj();
                showGiftDialog();
            }
        } else if ("SERVICE_INFO".equals(msg.getMsg())) {
            serviceInfoEntity = (ServiceInfoEntity) msg.getObj();
            setServiceUi();

        } else if ("COLLECT_SERVER".equals(msg.getMsg())) {
            collectServer();
        } else if ("CANCEL_COLLECT_SERVER".equals(msg.getMsg())) {
            cancelCollectServer();
        } else if ("UPDATE_ALBUM_NUM".equals(msg.getMsg())) {//更新相册数量
            int num = (int) msg.getObj();
            // Caps the displayed count: 120 shows "99+" and 5 shows "5" after the label, in both
            // tab bars.
            indicatorAlbum.setText("相册 " + (num > 99 ? "99+" : num + ""));
            indicatorAlbumHide.setText("相册 " + (num > 99 ? "99+" : num + ""));
        } else if ("UPDATE_VIDEO_NUM".equals(msg.getMsg())) {//更新个人视频数量
            int num = (int) msg.getObj();
            indicatorVideo.setText("视频 " + (num > 99 ? "99+" : num + ""));
            indicatorVideoHide.setText("视频 " + (num > 99 ? "99+" : num + ""));
        } else if ("ONLINE_ORDER".equals(msg.getMsg())) {
            if (isActivity) {
                // Both branches store the returned order id. An invitation starts the call at
                // once, while an open order opens the waiting screen with it.
                if (isInviteOnlineOrder) {
                    orderId = (String) msg.getObj();
                    rongOrderOnline();
                } else {
                    orderId = (String) msg.getObj();
                    BeingNotifiedActivity.openActivity(InformationDetailsActivity.this, "1", "0", "1", "1", orderId);
                }
            }
        } else if ("LAUNCH_SINGLE_VIDEO".equals(msg.getMsg())) {
            if (isActivity) {
                String userId = (String) msg.getObj();
                launchSingleVideoResult(userId);
            }
        } else if ("RONG_SIGN".equals(msg.getMsg())) {//无感登录
            // Passes the token from the RONG_SIGN reply to connect.
            String token = (String) msg.getObj();
            connect(token);
        } else if ("GIFT_SEND_SUCCESS".equals(msg.getMsg())) {
            if (isActivity) {
                GiftEntity entity = (GiftEntity) msg.getObj();
                if (entity != null) {
                    sendGiftRongMsg(entity);
                }
            }
        }
    }


    /**
     * Sends the gift message in the new or the old format, depending on CallKitUtils.isGiftNew, to
     * the viewed user's IM id. Only the new format plays the animation after the send succeeds.
     */
    private void sendGiftRongMsg(final GiftEntity entity) {
        RongIM.getInstance().sendMessage((CallKitUtils.isGiftNew ?
                        CallKitUtils.getGiftMsg(entity, Util.userToIM(searchId))
                        : CallKitUtils.getOldGiftMsg(entity, Util.userToIM(searchId))),
                "收到礼物", null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        LogUtils.i("开始发送");
                    }

                    @Override
                    public void onSuccess(Message message) {
                        if (CallKitUtils.isGiftNew) {
                            showGiftAnim(entity.getEffect_url());
                        }
                        showToastMsgShort("礼物发送成功");
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        LogUtils.i("发送失败==>" + errorCode + "<" + "  >" + message.getExtra());
                    }
                });
    }

    private void showGiftAnim(String effectUrl) {
        // Parses the effect from a URL and plays it in svga. A malformed URL only prints the stack
        // trace, and a parse error shows nothing.
        SVGAParser parser = new SVGAParser(InformationDetailsActivity.this);

        try {
            parser.parse(new URL(effectUrl), new SVGAParser.ParseCompletion() {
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

        // Hides the animation view when playback finishes, so the overlay disappears after each
        // gift.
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
            public void onStep(int frame, double percentage) {

            }
        });
    }

    private void rongOrderOnline() {
        // Asks the server to start the video call for orderId with this user. The
        // LAUNCH_SINGLE_VIDEO reply carries the callee id passed to launchSingleVideoResult.
        Map<String, String> stringsMap = new LinkedHashMap<>();
        stringsMap.put("operate", "ronginitappointmentonline");
        stringsMap.put("appointment_id", orderId);
        stringsMap.put("server_id", searchId);
        CommonNetworkUtils.getInstance().getNetworkData("LAUNCH_SINGLE_VIDEO", InformationDetailsActivity.this, stringsMap, 1, 0);
    }

    private void directOnlineOrder() {
        // With "online_skip_orderpage" set, the order page is opened instead. Otherwise the
        // location is fetched and an open order (type 2) is sent.
        if (Util.getTriggerInterfaceData(InformationDetailsActivity.this, "online_skip_orderpage")) {
            openActivity(VideoCallDetailsActivity.class);
        } else {
            initLocation(2);
        }
    }


    private void showFewServiceTipDialog() {
        // Falls back to built-in tip text when no "online_group_send" prompt is configured.
        // Confirming follows the same branch as directOnlineOrder, and cancelling does nothing.
        String tips = Util.getPromptTips(InformationDetailsActivity.this, "online_group_send");
        if (TextUtils.isEmpty(tips)) {
            tips = "如当前模特不在线未能接通您的视频，系统将自动群发通告，更多模特报名";
        }

        CommonDialogUtils.getInstance().tipsDialog(InformationDetailsActivity.this, "提示", tips, "取消", "确认", new CommonDialogUtils.MyDialogClickListener() {
            @Override
            public void rightBtn(View view) {
                if (Util.getTriggerInterfaceData(InformationDetailsActivity.this, "online_skip_orderpage")) {
                    openActivity(VideoCallDetailsActivity.class);
                } else {
                    initLocation(2);
                }


            }

            @Override
            public void leftBtn(View view) {

            }
        });
    }


    private void launchSingleVideoResult(String calleeId) {
        // Starts the call only while the IM client is connected, passing the order, the profile
        // id, the avatar and the nickname. Otherwise a connection-error toast is shown.
        if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongCallKit.startSingleCall(
                    InformationDetailsActivity.this,
                    calleeId,
                    RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO, orderId,searchId,
                    serviceInfoEntity.getHeadportrait(),
                    serviceInfoEntity.getNickname(),"1");


            // After the call starts, this page and the waiting screen are popped through
            // ActivityControlManager.
            Class[] cs = new Class[]{InformationDetailsActivity.class, BeingNotifiedActivity.class};
            ActivityControlManager.getInstance().popMoreActivity(cs);
        } else {
            showToastMsgLong("音视频服务器连接异常");
        }
    }

    private void showGiftDialog() {
        // Opens only after all three steps of the gift chain have filled giftList,
        // balanceInfoEntity and talkId; a missing one makes it return silently.
        if (giftList == null)
            return;
        if (balanceInfoEntity == null)
            return;
        if (talkId == null)
            return;
        String balance = balanceInfoEntity.getCurrentcoin();

        CommonDialogUtils.getInstance().dialogSelectGift(InformationDetailsActivity.this, balance, giftList, talkId);
    }

    private void buildPrivateTalk() {
        // Inserts a local notice into the private conversation, from the viewed user to the
        // viewer. Only after the insert succeeds does it open that conversation using the
        // profile's IM account.
        InformationNotificationMessage informationNotificationMessage = new InformationNotificationMessage("可以畅快聊天了");

        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE,
                Util.userToIM(searchId),
                Util.userToIM(AppSPUtils.getUserId(InformationDetailsActivity.this)),
                new Message.ReceivedStatus(1),
                informationNotificationMessage,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        LogUtils.i("新建会话列表成功");

                        RongIM.getInstance().startConversation(InformationDetailsActivity.this,
                                Conversation.ConversationType.PRIVATE,
                                serviceInfoEntity.getTim_account(),
                                serviceInfoEntity.getNickname());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtils.i("新建会话列表失败");
                    }
                });
    }


}
