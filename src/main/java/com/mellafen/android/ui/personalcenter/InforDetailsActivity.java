/*
 * Shows one user's profile screen. Two requests are sent from initData, one for the user record
 * and one for the question list. Their results come back as EventMsg events that onEventMainThread
 * sends to setUserUi or setQuestionView. activityType picks the mode: "0" shows the edit-profile
 * menu entry, while other values load IM user info, check whether the viewed user is on the
 * blacklist, and offer a "more" dialog to blacklist or report the user. Blacklisting posts to the
 * server first and adds the user to the RongIM blacklist only after the server accepts.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.BlackListEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.entity.QuestionShowEntity;
import com.mellafen.android.ui.applyservice.BasicInformationActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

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
 *个人资料
 */
@SuppressLint("Registered")
public class InforDetailsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.headImage)
    private RoundImageViewMain headImage;
    @ViewInject(R.id.tvNickname)
    private TextView tvNickname;
    @ViewInject(R.id.ivVipIdentification)
    private ImageView ivVipIdentification;
    @ViewInject(R.id.tvAdderss)
    private TextView tvAdderss;
    @ViewInject(R.id.tvPersonalIntroduce)
    private TextView tvPersonalIntroduce;
    @ViewInject(R.id.llSexBg)
    private LinearLayout llSexBg;
    @ViewInject(R.id.ivSex)
    private ImageView ivSex;
    @ViewInject(R.id.tvSex)
    private TextView tvSex;
    @ViewInject(R.id.tvAge)
    private TextView tvAge;
    @ViewInject(R.id.tvStature)
    private TextView tvStature;
    @ViewInject(R.id.appBarLayout)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.questionContainer)
    private LinearLayout questionContainer;
    /**
     * Popup for the "more" menu, rebuilt on each open; it is kept in a field so a second tap on
     * "more" can dismiss it.
     */
    private Dialog inviteDialog;
    /**
     * Latest user record from the GET_USER_BY_ID event; it stays null until that event arrives.
     */
    private MainEntity mMainEntity;
    private CommonNetworkUtils networkUtils;
    /**
     * Mode string from the launching Intent; "0", "1" and "2" are the values the menu handling
     * checks.
     */
    private String activityType;
    /**
     * Portrait URL from the loaded record; while it is empty, tapping the head image does nothing.
     */
    private String imageUrl = "";
    private String searchId = "";
    /**
     * IM-side id derived from searchId; it is used for the IM user info lookup and the RongIM
     * blacklist call.
     */
    private String imSearchId;

    private List<BlackListEntity> mBlackList = new ArrayList<>();

    private List<QuestionShowEntity> questionList = new ArrayList<>();
    private int defaultHeadImage = R.drawable.default_man_head_image;

    @Override
    protected void initView() {
        init("个人信息", true);
        // searchId must be read before imSearchId is derived from it and before initData sends
        // requests with it.
        activityType = getIntent().getStringExtra("activityType");
        searchId = getIntent().getStringExtra("searchId");
        imSearchId = Util.userToIM(searchId);
        networkUtils = CommonNetworkUtils.getInstance();
        LogUtils.i("高度1:" + Util.getScreenHeight(this) + ",高度2：" + winHeight());
        // Only modes other than "0" ask the app to fetch IM user info for the viewed id.
        if (!"0".equals(activityType)) {
            App.getApp().getImUserInfo(imSearchId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        LogUtils.i("暂停方法:" + this.getClass().getSimpleName());
    }

    /**
     * 启动...
     */
    public static void openActivity(Context context, String activityType, String searchId, int requestCode) {
        Intent intent = new Intent(context, InforDetailsActivity.class);
        intent.putExtra("activityType", activityType);
        intent.putExtra("searchId", searchId);
        // A positive requestCode uses startActivityForResult, which needs context to be an
        // Activity because of the cast. For example, requestCode 2 gets a result back, while 0 or
        // -1 just starts the screen.
        if (requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 提示该用户已被拉黑
     */
    private void dialogPreventShow() {
        AlertDialog dialog = new AlertDialog.Builder(this).
                setTitle("提示").
                setMessage("该用户已经被你拉黑")
                .setPositiveButton("知道了", (dialog1, which) -> dialog1.dismiss()).create();
        dialog.show();
        // The button is only available after show(), so the colour is set after the dialog is
        // displayed.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(Color.BLUE);
    }

    @Override
    protected void initData() {
        // Both requests go out together, and each reply arrives independently as its own event.
        getUserInfo();
        getQuestionList(searchId);
    }

    /**
     * 用户的问题列表
     */
    private void getQuestionList(String waiterId) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getwaiterquestion");
        map.put("waiter_id", waiterId);
        CommonNetworkUtils.getInstance().getNetworkData("ANSWER_LIST", this, map, 1, 0);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getuserbyid");
        map.put("account_id", searchId);
        networkUtils.getNetworkData("GET_USER_BY_ID", this, map, 1,0);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener() {
        findView(R.id.headImage).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Share stays hidden in every mode. Modes "1" and "2" behave the same, and any other mode
        // leaves the other items as the menu file defines them.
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
        // Items are handled only when Util.isClickAllowed returns true, and that includes home.
        // Either way the event is reported as consumed.
        if (Util.isClickAllowed()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    setResult(200);
                    finish();
                    break;
                case R.id.modify_info:
                    // User type "1" gets only a toast saying the profile is under review; any
                    // other type opens the basic information editor.
                    if ("1".equals(AppSPUtils.getUserType(this))) {
                        showToastMsgShort("资料审核中，请耐心等待");
                    } else {
                        BasicInformationActivity.openActivity(InforDetailsActivity.this, 0, "", "", -1);
                    }
                    break;
                case R.id.more:
                    // The "more" item works as a toggle: a visible popup is closed, otherwise a
                    // new one is built.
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

    /**
     * 显示更多Dialog
     */
    private void showMoveDialog() {
        inviteDialog = new Dialog(this, R.style.dialog);
        inviteDialog.setContentView(R.layout.info_details_layout);
        TextView infoBleakBtn = inviteDialog.findViewById(R.id.info_bleak_btn);
        TextView complaintBtn = inviteDialog.findViewById(R.id.complaint_btn);
        // Blacklisting closes the popup at once; the result appears later as a toast from
        // addBlackList's callbacks.
        infoBleakBtn.setOnClickListener(v -> {
            addBlackList();
            inviteDialog.dismiss();

        });
        complaintBtn.setOnClickListener(v -> {
            // The complaint screen is opened for the viewed user with request code 2.
            UserComplaintActivity.openActivity(InforDetailsActivity.this, 1, "", searchId, 2);
            inviteDialog.dismiss();

        });
        Window win = inviteDialog.getWindow();
        // The popup is anchored to the top-right corner, under the toolbar's "more" icon. The
        // attributes are written back unchanged.
        win.setGravity(Gravity.TOP | Gravity.RIGHT);
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setAttributes(lp);
        inviteDialog.show();
        inviteDialog.setCancelable(true);
        inviteDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sets result 200, the same code the toolbar home item sets, so the caller sees
            // the same result either way.
            setResult(200);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取黑名单列表
     */
    private void getBlackList(final String id) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getblacklist");
        RequestParams params = new RequestParams("https://api.example-service.example/1.0/index.php");
        // The Authorization header is built from the encrypted form of the same operate map that
        // is sent as the query parameter.
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addParameter("operate", "getblacklist");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(" 获取黑名单列表:" + result);
                try {
                    JSONObject jsonObjectCode = new JSONObject(result);
                    int code = jsonObjectCode.getInt("code");
                    if (code == 0) {
                        String str = jsonObjectCode.getString("body");
                        // The stored list is replaced, not added to, on each successful reply.
                        mBlackList.clear();
                        Gson gson = new Gson();
                        // A body of exactly "[]" skips Gson parsing and leaves the list empty.
                        if (!str.equals("[]")) {
                            List<BlackListEntity> entityList = gson.fromJson(str, new TypeToken<List<BlackListEntity>>() {
                            }.getType());
                            mBlackList.addAll(entityList);
                            // Each entry whose server id equals the viewed id opens a warning
                            // dialog, so a duplicate entry would open two.
                            for (int i = 0; i < mBlackList.size(); i++) {
                                String server_id = mBlackList.get(i).getServer_id();
                                if (id.equals(server_id)) {
                                    dialogPreventShow();
                                }
                            }
                        }
                    } else if (jsonObjectCode.getInt("code") == 110) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObjectCode.getInt("code")));
                        cleanInformation();
                        finish();
                    } else if (jsonObjectCode.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObjectCode.getInt("code")));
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
     * 设置UI
     */
    private void setUserUi() {
        // The blacklist check starts before the fields are filled; its reply may come back after
        // this method returns.
        if (!"0".equals(activityType)) {
            getBlackList(searchId);
        }
        // The toolbar title is reset from the generic profile title to the loaded nickname.
        init(mMainEntity.getBase().getNickname(), true);
        tvNickname.setText(mMainEntity.getBase().getNickname());
        tvAdderss.setText(mMainEntity.getBase().getCity());
        // The city is written to preferences under "CITY" only on loads of the user's own
        // profile.
        if ("0".equals(activityType)) {
            AppSPUtils.put(this, "CITY", mMainEntity.getBase().getCity());
        }
        if (mMainEntity.getBase().getIs_vip().equals("1")) {
            ivVipIdentification.setVisibility(View.VISIBLE);
        } else {
            ivVipIdentification.setVisibility(View.GONE);
        }

        // An empty user signature falls back to the server signature.
        tvPersonalIntroduce.setText(TextUtils.isEmpty(mMainEntity.getUser().getUser_sign()) ? mMainEntity.getServer().getServer_sign()
                : mMainEntity.getUser().getUser_sign());

        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.default_man_head_image).error(R.drawable.default_man_head_image);
        // With no portrait, the default image is chosen by gender. 1 gets the man image and any
        // other value gets the woman image. defaultHeadImage records the choice.
        if (TextUtils.isEmpty(mMainEntity.getBase().getHeadportrait())) {
            if (mMainEntity.getBase().getGender() == 1) {
                defaultHeadImage = R.drawable.default_man_head_image;
                Glide.with(this).load(R.drawable.default_man_head_image).apply(options).into(headImage);
            } else {
                defaultHeadImage = R.drawable.default_woman_head_image;
                Glide.with(this).load(R.drawable.default_woman_head_image).apply(options).into(headImage);
            }
        } else {
            Glide.with(this).load(mMainEntity.getBase().getHeadportrait()).apply(options).into(headImage);
        }
        // imageUrl is copied even when empty, which keeps onClick from opening the viewer for a
        // default image.
        imageUrl = mMainEntity.getBase().getHeadportrait();
        // Gender 1 selects the man background and icon; every other value, including 0, gets the
        // woman ones.
        if (mMainEntity.getBase().getGender() == 1) {
            llSexBg.setSelected(true);
            ivSex.setImageResource(R.drawable.man_bg);
        } else {
            llSexBg.setSelected(false);
            ivSex.setImageResource(R.drawable.woman_bg);
        }
        String age = mMainEntity.getBase().getAge();
        // A missing age is shown as "0".
        tvSex.setText(TextUtils.isEmpty(age) ? "0" : age);
        tvAge.setText(mMainEntity.getBase().getConstellation());
        // Only height is checked for emptiness. When height is present, weight is printed as is,
        // so an empty weight gives a value like "170cm | kg".
        if (TextUtils.isEmpty(mMainEntity.getBase().getHeight())) {
            tvStature.setText("暂无");
        } else {
            tvStature.setText(mMainEntity.getBase().getHeight() + "cm | " + mMainEntity.getBase().getWeight() + "kg");
        }

    }

    /**
     * 添加到黑名单
     */
    private void addBlackList() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "addblacklist");
        map.put("target", searchId);
        RequestParams params = new RequestParams("https://api.example-service.example/1.0/index.php");
        // The signed map and the form parameters carry the same two entries, so the header matches
        // the posted body.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        params.addParameter("operate", "addblacklist");
        params.addParameter("target", searchId);
        // The progress bar shown here is hidden in onFinished, which xUtils calls after success,
        // error or cancellation.
        showProgressBar("正在提交...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("加入黑名单:" + result);
                try {
                    JSONObject jsonObjectCode = new JSONObject(result);
                    if (jsonObjectCode.getInt("code") == 0) {
                        // The IM blacklist is updated only after the server returns code 0, so a
                        // server rejection leaves the IM side unchanged.
                        addToRongCloudBlackList();
                    } else if (jsonObjectCode.getInt("code") == 110) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObjectCode.getInt("code")));
                        cleanInformation();
                        finish();
                    } else if (jsonObjectCode.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObjectCode.getInt("code")));
                        cleanInformation();
                        finish();
                    } else if (jsonObjectCode.getInt("code") == 235) {
                        showToastMsgLong("已经将该用户拉入黑名单");
                    } else {
                        showToastMsgLong(jsonObjectCode.getString("msg"));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("加入黑名单失败");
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

    /**
     * 添加到融云云黑名单
     */
    private void addToRongCloudBlackList() {
        // The RongIM callback gives the final success or failure toast for the whole blacklist
        // action.
        RongIM.getInstance().addToBlacklist(imSearchId, new RongIMClient.OperationCallback() {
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


    @Override
    public boolean useEventBus() {
        // Returning true opts this screen into the event delivery that onEventMainThread depends
        // on.
        return true;
    }


    @Override
    public void onEventMainThread(EventMsg msg) {
        // Events are matched by their message string. GET_USER_BY_ID and ANSWER_LIST carry the
        // objects built for the two requests from initData, and the cast assumes those types.
        if ("GET_USER_BY_ID".equals(msg.getMsg())) {
            mMainEntity = (MainEntity) msg.getObj();
            setUserUi();
        } else if ("ANSWER_LIST".equals(msg.getMsg())) {
            List<QuestionShowEntity> list = (List<QuestionShowEntity>) msg.getObj();
            // The question list is cleared before it is filled, so repeated events replace the
            // rows instead of adding to them.
            questionList.clear();
            questionList.addAll(list);
            setQuestionView();
        } else if ("CHANGE_USER_INFO_UPDATE".equals(msg.getMsg())) {
            // A profile-change event refreshes the fields from saved preferences, not from a new
            // server request.
            updateUserInfo();

        }
    }

    /**
     * 刷新显示的个人信息
     */
    private void updateUserInfo() {
        LogUtils.i("更新");
        // Only nickname, portrait, age, height, weight, signature and constellation are refreshed.
        // Gender, VIP badge, city and imageUrl keep their values from the last setUserUi.
        tvNickname.setText(AppSPUtils.getNickName(this));
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.default_man_head_image).error(R.drawable.default_man_head_image);
        Glide.with(this).load(AppSPUtils.getHeadportrait(this)).apply(options).into(headImage);
        tvSex.setText(AppSPUtils.getUserAge(this));
        tvStature.setText(AppSPUtils.getUserHeight(this) + "cm" + " | " + AppSPUtils.getUserWeight(this) + "kg");
        tvPersonalIntroduce.setText(AppSPUtils.getUserSign(this));
        tvAge.setText(AppSPUtils.getConstellation(this));

    }

    /**
     * 设置Question UI
     */
    private void setQuestionView() {
        // Existing rows are removed first so the container always matches questionList exactly.
        questionContainer.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view;
        for (int i = 0; i < questionList.size(); i++) {
            // Each row is inflated without a parent and gets the container's layout parameters
            // when it is added.
            view = layoutInflater.inflate(R.layout.question_answer_show, null);
            TextView question = view.findViewById(R.id.question);
            TextView answer = view.findViewById(R.id.answer);
            question.setText(questionList.get(i).getQuestion());
            answer.setText(questionList.get(i).getAnswer());
            questionContainer.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.i("高度：" + appBarLayout.getBottom());
        if (v.getId() == R.id.headImage) {
            // The viewer opens only when the loaded record had a portrait URL.
            if (!TextUtils.isEmpty(imageUrl)) {
                showImage();
            }
        }
    }

    /**
     * 浏览头像大图
     */
    private void showImage() {
        // The viewer gets a one-item list starting at position 0, and the image counter is turned
        // off because there is only one picture.
        ArrayList<String> mListData = new ArrayList<>(1);
        mListData.add(imageUrl);

        //ImagePagerActivity 跳转图片浏览

        ImagePagerActivity.startActivity(this, new PictureConfig.
                Builder().
                setListData(mListData).
                setPosition(0).
                setDownloadPath("pictureviewer").
                setIsShowNumber(false).
                setPlacrHolder(R.drawable.default_man_head_image).
                build());
        // Fade animations replace the default transition into the image viewer.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_infor_details;
    }
}
