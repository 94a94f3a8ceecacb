/*
 * Lets the user edit a cached profile: nickname, weight, height, birthday, signature and avatar.
 * It submits the changes through signed xUtils requests. Startup fills the fields from the
 * "userinfo" JSON in shared preferences. The submit button validates the fields and posts the base
 * info. For service users, a successful post goes on to a second post for the service info. After
 * success, getData refreshes the cached "userinfo". A type 1 dialog then finishes the activity
 * with result 100. Avatar changes run through onActivityResult and leave the id to send in headId.
 * dateBirth, mCityId and cityCode are likewise shared between setup and the submit requests.
 */
package com.mellafen.android.ui.abouthair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.imageselector.ClipImageActivity;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.AddressList;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.UserFeedbackActivity;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人资料修改界面
 */

public class ModifyDataActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.modify_head_img)
    private RoundImageViewMain modifyHeadImg;//头像
    @ViewInject(R.id.modify_username)
    private EditText modifyUsername;//昵称
    @ViewInject(R.id.modify_age)
    private EditText modifyAge;//岁数
    @ViewInject(R.id.modify_weight)
    private EditText modifyWeight;//体重
    @ViewInject(R.id.modify_stature)
    private EditText modifyStature;//身高
    @ViewInject(R.id.modify_realname_image)
    private ImageView modifyRealnameImage;
    @ViewInject(R.id.modify_support_image)
    private ImageView modifySupportImage;
    @ViewInject(R.id.modify_suggest)
    private TextView modifySuggest;//个性签名
    @ViewInject(R.id.right_btn)
    private Button rightBtn;//提交按钮

    /**
     * Set in initView from the "type" intent extra: any value other than "1" marks a service user.
     * It decides the avatar flow, whether a signature is required and which request chain the
     * submit button starts.
     */
    private boolean isService = false;//是否为服务用户
    private TimePickerView mTimePicker;
    private List<AddressList> cityList = new ArrayList<>();

    /**
     * Holds the birthday text that is submitted. It starts from the cached profile and is replaced
     * only when the picker returns an age from 18 to 60.
     */
    private String dateBirth = "";//生日日期
    /**
     * Sent as serve_city. It is "-1" when no location is known, stays "0" when the location
     * matches no cached city, and otherwise holds the matched city_id.
     */
    private String mCityId = "0";//城市ID
    /**
     * Stays empty without a location; otherwise it is the city name and code joined by "||".
     */
    private String cityCode = "";//城市编码
    /**
     * The sheet's button order: position 0 is camera, position 1 is album.
     */
    private String[] alterOthers = new String[]{"相机", "相册"};
    /**
     * The avatar id sent as headportrait. It stays empty until an upload succeeds or
     * VideoSetActivity returns one.
     */
    private String headId = "";//头像ID

    MainEntity userInfo;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_modify_data;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("编辑个人资料");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("编辑个人资料");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        init("编辑个人资料", true);
        rightBtn.setText("提交");
        // Must run before initData, which uses isService to choose which signature to display.
        isService = !getIntent().getStringExtra("type").equals("1");
    }

    @Override
    protected void initData() {
        //解析当前城市code
        if (TextUtils.isEmpty(Util.LOCATION)) {
            // With no location, cityCode stays empty and no city lookup runs.
            mCityId = "-1";
        } else {
            cityCode = Util.CITYNAME + "||" + Util.CITYCODE;
            //判断是否有服务
            ifGetCityId(Util.CITYCODE);
        }
        // userInfo is only parsed when the "type" extra is present; otherwise it stays null, which
        // the picker setup below checks for.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            String user = App.sharedPreferences.getString("userinfo", "");
            Gson gson = new Gson();
            userInfo = gson.fromJson(user, MainEntity.class);

            modifyUsername.setText(userInfo.getBase().getNickname());
            modifyWeight.setText(userInfo.getBase().getWeight());
            if (TextUtils.isEmpty(userInfo.getBase().getBirthday())) {
                modifyAge.setText("");
            } else {
                // The age field shows an age worked out from the stored birthday, but dateBirth
                // keeps the birthday string itself.
                modifyAge.setText(Util.getAge(Util.getDate(userInfo.getBase().getBirthday())));
            }
            dateBirth = userInfo.getBase().getBirthday();
            modifyStature.setText(userInfo.getBase().getHeight());
            // Regular users see the user-side signature; service users see the server-side one.
            if (!isService) {
                modifySuggest.setText(userInfo.getUser().getUser_sign());
            } else {
                modifySuggest.setText(userInfo.getServer().getServer_sign());
            }

            //是否实名认证
            if (userInfo.getBase().getRealname_idented().equals("1")) {
                // The flags are compared as strings, so only the exact value "1" swaps in the
                // checked drawable; otherwise the layout's default image stays.
                modifySupportImage.setImageResource(R.drawable.personal_identity_checked);
            }
            //是否现场服务
            if (userInfo.getServer().getSupport_idented().equals("1")) {
                modifyRealnameImage.setImageResource(R.drawable.personal_offically_checked);
            }
            RequestOptions requestOptions;
            // Gender 1 gets the male default head as placeholder and error image; any other value
            // gets the female one.
            if (userInfo.getBase().getGender() == 1) {
                requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.default_man_head_image)
                        .error(R.drawable.default_man_head_image);
            } else {
                requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.default_woman_head_image)
                        .error(R.drawable.default_woman_head_image);
            }
            Glide.with(this)
                    .load(userInfo.getBase().getHeadportrait())
                    .apply(requestOptions)
                    .into(modifyHeadImg);
        }

        // The picker offers years from 1900 through the current year. Its initial date is the
        // stored birthday, or 1-1-1990 when there is none.
        mTimePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        int startYear = 1900;
        mTimePicker.setRange(startYear, calendar.get(Calendar.YEAR));
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getBase().getBirthday())) {
            mTimePicker.setTime(Util.strToDateLong(userInfo.getBase().getBirthday()));
        } else {
            mTimePicker.setTime(Util.strToDateLong("1990-1-1"));
        }
        mTimePicker.setCyclic(false);
        mTimePicker.setCancelable(false);
        mTimePicker.setOnTimeSelectListener(date -> {
            // Only ages strictly between 17 and 60 are accepted, so 18 through 60 pass. For
            // example, an age of 17 opens the type 2 dialog, which just closes, and dateBirth is
            // left unchanged.
            if (Integer.parseInt(Util.getAge(date)) > 17 && Integer.parseInt(Util.getAge(date)) < 61) {
                dateBirth = Util.getTime(date);
                modifyAge.setText(Util.getAge(date));
            } else {
                dialogShow("您的年龄不符合要求", 2);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected = true;
        switch (item.getItemId()) {
            // The toolbar home button hides the soft keyboard if a view has focus. It then reports
            // result 100 and finishes, the same as the back key.
            case android.R.id.home:
                //隐藏键盘
                View localView = getCurrentFocus();
                if (localView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
                }
                setResult(100);
                finish();
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return onOptionsItemSelected;
    }

    @Override
    protected void initListener() {
        // The age field opens the date picker instead of being typed into directly.
        findView(R.id.modify_age).setOnClickListener(this);
        findView(R.id.right_btn).setOnClickListener(this);
        findView(R.id.modify_top_view).setOnClickListener(this);
        findView(R.id.select_signature).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Clicks are only handled while Util.isClickAllowed() returns true.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.modify_age:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mTimePicker.show();
                    break;
                case R.id.modify_top_view:
                    // Service users choose an avatar in VideoSetActivity, whose result arrives
                    // under request code 300. Other users get a camera/album action sheet.
                    if (isService) {
                        Intent i = new Intent(this, VideoSetActivity.class);
                        i.putExtra("type", 3);
                        i.putExtra("service_id", "0");
                        openReenterActivityByIntent(i, 300);
                    } else {
                        new AlertView("头像添加方式", null, "取消", new String[]{}, alterOthers,
                                this, AlertView.Style.ActionSheet, (o, position) -> {
                            int mIdentify = -1;
                            Log.i("AppLog", "====>" + position);
                            // Negative positions fall through without opening anything. The
                            // position is mapped back through the label text, so reordering
                            // alterOthers still picks the right action.
                            if (position > -1) {
                                switch (alterOthers[position]) {
                                    case "相册":
                                        mIdentify = 1;
                                        break;
                                    case "相机":
                                        mIdentify = 0;
                                        break;
                                    default:
                                        break;
                                }
                                switch (mIdentify) {
                                    case 0://相机
                                        // Camera uses request code 524 and album uses 521. Both
                                        // come back through the RESULT_OK branch of
                                        // onActivityResult, which does not check the request code.
                                        ClipImageActivity.openActivitys(this, 524);
                                        break;
                                    case 1://相册
                                        ImageSelectorUtils.openPhotoAndClip(this, 521);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
                    }
                    break;
                case R.id.right_btn://判断个人资料是否全部填写正确
                    String nickname = modifyUsername.getText().toString().trim();
                    String weight = modifyWeight.getText().toString().trim();
                    String height = modifyStature.getText().toString().trim();
                    String sign = modifySuggest.getText().toString().trim();
                    // Checks run in order and only the first failure is shown. Weight must be 30
                    // to 200 and height 120 to 220, both inclusive. For example, weight "25" fails
                    // with a dialog even if height is also empty.
                    if (TextUtils.isEmpty(nickname)) {
                        showToastMsgLong("昵称不能为空");
                    } else if (TextUtils.isEmpty(weight)) {
                        showToastMsgLong("体重不能为空");
                    } else if (Integer.parseInt(weight) < 30 || Integer.parseInt(weight) > 200) {
                        dialogShow("您的体重不符合要求", 2);
                    } else if (TextUtils.isEmpty(dateBirth)) {
                        showToastMsgLong("年龄不能为空");
                    } else if (TextUtils.isEmpty(height)) {
                        showToastMsgLong("身高不能为空");
                    } else if (Integer.parseInt(height) < 120 || Integer.parseInt(height) > 220) {
                        dialogShow("您的身高不符合要求", 2);
                    } else if (isService && TextUtils.isEmpty(sign)) {
                        showToastMsgLong("个性签名不能为空");
                    } else {
                        // Regular users submit as type 2, which includes user_sign. Service users
                        // submit as type 1, which sends the signature in the follow-up
                        // setInfoService call.
                        if (!isService) {
                            setInformationData(nickname, weight, dateBirth, height, sign, 2, headId);
                        } else {
                            setInformationData(nickname, weight, dateBirth, height, sign, 1, headId);
                        }
                    }
                    break;
                case R.id.select_signature:
                    String content = modifySuggest.getText().toString().trim();
                    // Opens the signature editor with the current text. The edited text returns
                    // under request and result code 123.
                    Intent intent = new Intent(this, UserFeedbackActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("content", content);
                    openReenterActivityByIntent(intent, 123);
                    break;
            }
        }
    }


    /**
     * 更改用户基础信息
     *
     * @param nickname
     * @param weight
     * @param birthday
     * @param height
     * @param type
     */
    private void setInformationData(String nickname, String weight,
                                    String birthday, String height, String sign, int type, String headportrait) {
        // The map lists the same fields, in the same order, as the body parameters added below.
        // Util.encryptionString turns it into the value passed to getHenderFile for the
        // Authorization header; the LinkedHashMap keeps insertion order for that.
        Map<String, String> textMap = new LinkedHashMap<>();
        textMap.put("operate", "userinfo");
        textMap.put("nickname", nickname);
        textMap.put("birthday", birthday);
        // real_name is always sent as an empty string.
        textMap.put("real_name", "");
        textMap.put("headportrait", headportrait);//头像
        textMap.put("height", height);
        textMap.put("weight", weight);
        // user_sign is only part of the type 2 request; service users' signatures go through
        // serverinfo instead.
        if (type == 2) {
            textMap.put("user_sign", sign);
        }

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization",
                getHenderFile(Util.encryptionString(textMap), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "userinfo");
        params.addBodyParameter("nickname", nickname);
        params.addBodyParameter("birthday", birthday);
        params.addBodyParameter("real_name", "");
        params.addBodyParameter("headportrait", headportrait);//头像
        params.addBodyParameter("height", height);
        params.addBodyParameter("weight", weight);
        if (type == 2) {
            params.addBodyParameter("user_sign", sign);
        }
        // For type 1, this bar is not hidden in onFinished. It stays up until the chained
        // setInfoService request or an explicit hide ends it.
        showProgressBar("正在提交...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // A type 1 success goes on to the service info request with flag 1,
                        // meaning base info was changed.
                        if (type == 1) {
                            setInfoService(sign, 1);
                        } else {
                            if (isService) {
                                dialogShow("修改成功,信息审核中...",1);
                            } else {
                                dialogShow("修改成功",1);
                            }
                            getData();
                        }
                    } else if (jsonObject.getInt("code") == 17) {
                        if (type != 2) {
                            setInfoService(sign, 0);
                        } else {
                            dialogShow("资料未修改，请修改后再提交",0);
                            hideProgressBar();
                        }
                    } else if (jsonObject.getInt("code") == 110) {
                        showToastMsgLong("此帐户在其他设备上登录");
                        cleanInformation();
                        finish();
                    } else if (jsonObject.getInt("code") == 109) {
                        showToastMsgLong("无效的token");
                        cleanInformation();
                        finish();
                    } else {
                        // Other codes are turned into a message by ErrorCodeHandle.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                        hideProgressBar();
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                    hideProgressBar();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("提交失败，请稍后重试");
                // Every error hides the progress bar here.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    hideProgressBar();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                } else { // 其他错误
                    ex.printStackTrace();
                    hideProgressBar();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Only type 2 hides the bar here. Type 1 relies on setInfoService's onFinished or
                // the explicit hides in the other branches.
                if (type == 2) {
                    hideProgressBar();
                }
            }
        });
    }

    /**
     * 修改服务信息
     *
     * @param sign 个性签名
     */
    private void setInfoService(String sign, int type) {
        // Mirrors the pattern of setInformationData: the signed map and the body carry the
        // signature plus the mCityId and cityCode worked out in initData.
        Map<String, String> textMap = new LinkedHashMap<>();
        textMap.put("operate", "serverinfo");
        textMap.put("server_sign", sign);
        textMap.put("serve_city", mCityId);
        textMap.put("city_code", cityCode);

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(textMap),
                App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "serverinfo");
        params.addBodyParameter("server_sign", sign);
        params.addBodyParameter("serve_city", mCityId);
        params.addBodyParameter("city_code", cityCode);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success shows the review-pending dialog and refreshes the cached profile.
                    // Tapping the dialog finishes the activity with result 100.
                    if (jsonObject.getInt("code") == 0) {
                        dialogShow("修改成功,信息审核中...",1);
                        getData();
                    } else if (jsonObject.getInt("code") == 17) {
                        if (type == 0) {
                            dialogShow("资料未修改，请修改后再提交",0);
                        } else {
                            dialogShow("修改成功,信息审核中...",1);
                            getData();
                        }
                    } else if (jsonObject.getInt("code") == 110) {
                        showToastMsgLong("此帐户在其他设备上登录");
                        cleanInformation();
                        finish();
                    } else if (jsonObject.getInt("code") == 109) {
                        showToastMsgLong("无效的token");
                        cleanInformation();
                        finish();
                    } else {
                        String msg = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(msg);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("提交失败，请稍后重试");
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
                // This hides the bar left up by a type 1 setInformationData call, on every outcome
                // of this request.
                hideProgressBar();
            }
        });
    }

    /**
     * Type 1 dialogs end the screen with result 100 when acknowledged. Any other type only
     * dismisses, leaving the user on the form.
     */
    private void dialogShow(String msg, int type) {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("知道了", (dialogInterface, i) -> {
                    if (type == 1) {
                        setResult(100);
                        finish();
                    }
                    dialogInterface.dismiss();
                })
                .create();
        dialog.show();
        // getButton is called after show() because the dialog's buttons are created when it is
        // shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    /**
     * 判断经纬度是否获取城市ID
     */
    private void ifGetCityId(String cityCode) {
        // The list is cleared before refilling so repeated calls do not stack entries. A missing
        // "cityList" preference parses from "[]" to an empty list, which leads to the toast.
        cityList.clear();
        Gson gson = new Gson();
        List<AddressList> mFromJson = gson.fromJson(App.sharedPreferences.getString("cityList", "[]"),
                new TypeToken<List<AddressList>>() {
                }.getType());
        cityList.addAll(mFromJson);
        boolean ifCityNull = true;
        // The first entry whose gaode_code equals the code wins. With no match mCityId keeps its
        // previous value, "0" at startup.
        for (AddressList list : cityList) {
            if (list.getGaode_code().equals(cityCode)) {
                mCityId = list.getCity_id();
                ifCityNull = false;
                break;
            }
        }
        //无法获取城市id
        if (ifCityNull) {
            showToastMsgLong("当前城市线下服务未开通");
        }
    }

    /**
     * 获取个人资料
     */
    public void getData() {
        // A GET whose Authorization header is signed from the single "userinit" field.
        Map<String, String> textMap = new LinkedHashMap<>();
        textMap.put("operate", "userinit");

        RequestParams params = new RequestParams(Util.URL);
        Log.i("AppLog", Util.encryptionString(textMap));
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(textMap),
                App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "userinit");
        showProgressBar("加载中...");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // On success the raw body string replaces the cached "userinfo" that
                        // initData reads. Other codes besides 110 and 109 are ignored.
                        App.editor = App.sharedPreferences.edit();
                        App.editor.putString("userinfo", jsonObject.getString("body"));
                        App.editor.apply();
                    } else if (jsonObject.getInt("code") == 110) {
                        showToastMsgLong("此帐户在其他设备上登录");
                        cleanInformation();
                        finish();
                    } else if (jsonObject.getInt("code") == 109) {
                        showToastMsgLong("无效的token");
                        cleanInformation();
                        finish();
                    }
                } catch (JSONException e) {
                    // A response that fails to parse also clears the stored login.
                    cleanInformation();
                    showToastMsgLong("数据异常");
                }
            }

            // Failures are silent here; onFinished still hides the loading bar.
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A visible date picker takes the back key first and is dismissed without leaving the
            // screen.
            if (mTimePicker.isShowing()) {
                mTimePicker.dismiss();
                return true;
            }
            // Otherwise the result code 100 is set before finishing, as on the other exit paths.
            setResult(100);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userInfo is dropped once the activity is destroyed.
        userInfo = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns RESULT_OK is treated as an image-selector result carrying
        // "select_result" paths; only the first path is used.
        if (resultCode == RESULT_OK) {
            ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
            if (pathList.size() > 0) {
                Glide.with(this)
                        .load(Uri.fromFile(new File(pathList.get(0))))
                        .into(modifyHeadImg);
                // The local file is previewed right away and uploaded in the background. headId
                // only changes when the upload succeeds, so a submit made before then sends the
                // previous id.
                setData(pathList.get(0));
            }
        } else if (requestCode == 300 && resultCode == 200) {
            headId = data.getStringExtra("headId");
            String url = data.getStringExtra("headUrl");
            Glide.with(this)
                    .load(url)
                    .into(modifyHeadImg);
        } else if (requestCode == 123 && resultCode == 123) {
            modifySuggest.setText(data.getStringExtra("content"));
        }
    }

    /**
     * Uploads the selected image as multipart field "upfile". Unlike the text requests, it passes
     * 1 as getHenderFile's last argument. The server's id for the image becomes headId.
     */
    public void setData(String url) {
        Map<String, String> textMap = new LinkedHashMap<>();
        textMap.put("operate", "userupload");

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(textMap),
                App.sharedPreferences.getString("userToken", ""), 1));
        params.addBodyParameter("operate", "userupload");
        params.setMultipart(true);
        params.addBodyParameter("upfile", new File(url));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // The body comes as a JSON string that is parsed again to read its "id".
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        headId = jsonObject1.getString("id");
                    } else if (jsonObject.getInt("code") == 110) {
                        showToastMsgLong("此帐户在其他设备上登录");
                        cleanInformation();
                        finish();
                    } else if (jsonObject.getInt("code") == 109) {
                        showToastMsgLong("无效的token");
                        cleanInformation();
                        finish();
                    } else {
                        showToastMsgLong("上传失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
                showToastMsgLong("上传失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // The upload shows no progress bar, so there is nothing to hide here.
            @Override
            public void onFinished() {
            }
        });
    }
}
