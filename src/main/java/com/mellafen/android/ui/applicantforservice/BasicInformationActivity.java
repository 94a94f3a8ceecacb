/*
 * Collects a profile (nickname, weight, height, birth date, signature, head image) and either
 * submits it as an application to provide a service or, when opened with type 200, edits the
 * values and returns them to the caller. Submitting is a chain of requests, each started from the
 * previous request's onSuccess: uploadImage (only while isFirst is set), then setInformationData,
 * setInfoService, addServerVideo and applicantForService, which opens InformationDetailsActivity.
 * Leaving the page unsaved can store a draft in App.sharedPreferences under the "isData" flag, and
 * initData restores it. The fields dateBirth, headImage, isFirst, mpUrl, mCityId and cityCode are
 * shared state between the UI handlers and the request chain.
 */
package com.mellafen.android.ui.applicantforservice;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.AddressList;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.personalcenter.UserFeedbackActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;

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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 基本信息页
 */
@SuppressLint("Registered")
public class BasicInformationActivity extends BaseActivity {

    @ViewInject(R.id.basic_ingor_stature)
    private EditText basicIngorStature;
    @ViewInject(R.id.basic_ingor_weight)
    private EditText basicIngorWeight;
    @ViewInject(R.id.right_btn)
    private Button rightBtn;
    @ViewInject(R.id.basic_ingor_username)
    private EditText basicIngorUsername;
    @ViewInject(R.id.basic_ingor_age)
    private EditText basicIngorAge;
    @ViewInject(R.id.basic_ingor_suggest)
    private TextView basicIngorSuggest;
    @ViewInject(R.id.modify_head_img)
    private ImageView modifyHeadImg;
    @ViewInject(R.id.modify_top_view)
    private LinearLayout modifyTopView;
    @ViewInject(R.id.black_line)
    private View blackLine;
    @ViewInject(R.id.suggest_view)
    private TextView suggestView;
    @ViewInject(R.id.age_view)
    private TextView ageView;
    @ViewInject(R.id.username_view)
    private TextView usernameView;
    @ViewInject(R.id.weight_view)
    private TextView weightView;
    @ViewInject(R.id.stature_view)
    private TextView statureView;

    /**
     * Loaded again on every submit press and used for whichever label failed validation.
     */
    private Animation shake;
    /**
     * 选择器
     */
    private TimePickerView mTimePicker;
    /**
     * 出生日期
     */
    private String dateBirth = "";
    /**
     * 定位cityId
     */
    private String mCityId = "0";

    /**
     * Built as CITYNAME + "||" + CITYCODE and sent as city_code by setInfoService. It stays empty
     * when there is no location.
     */
    private String cityCode = "";
    /**
     * 城市列表
     */
    private List<AddressList> cityList = new ArrayList<>();
    MainEntity mainEntity;
    /**
     * Holds a local image file path while isFirst is true. After the head picker returns, it holds
     * the server-side head id from "headId".
     */
    private String headImage;
    /**
     * True means headImage is a local file that uploadImage must send first. Result 250 from the
     * head picker sets it to false, so the id is passed straight to setInformationData.
     */
    private boolean isFirst = true;
    /**
     * Passed to SelectVideoHeadImageActivity as "url" when the user opens the head picker.
     */
    private String videoPath = "";
    /**
     * Sent as media_id by addServerVideo. It comes from the "videourl" extra or, if that is empty,
     * from a saved draft.
     */
    private String mpUrl;
    /**
     * 200 selects edit-and-return mode. Any other value, 100 by default, selects the submit flow
     * with draft saving.
     */
    private int mType = 100;
    /**
     * When nonzero, the signature editor is opened with an extra "types" of 200.
     */
    private int mTypes = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_basic_information;
    }

    @Override
    protected void initView() {
        init("完善信息", true);
        rightBtn.setText("提交");
        // Mode extras are read here, before initData branches on mType.
        mType = getIntent().getIntExtra("type", 100);
        mTypes = getIntent().getIntExtra("types", 0);
    }

    @Override
    protected void initData() {
        // With no location, serve_city is sent as "-1". With a location, ifGetCityId replaces the
        // default "0" when the cached city list has the code. For example, CITYNAME "A" and
        // CITYCODE "10" give cityCode "A||10".
        if (TextUtils.isEmpty(Util.LOCATION)) {
            mCityId = "-1";
        } else {
            cityCode = Util.CITYNAME + "||" + Util.CITYCODE;
            ifGetCityId(Util.CITYCODE);
        }
        basicIngorUsername.setText(Util.USERNAME);
        // In mode 200 the header, submit button and head row are hidden and every field is filled
        // from extras. The "age" extra carries a birth-date string: it is kept in dateBirth and
        // turned into a displayed age through Util.strToDateLong and Util.getAge.
        if (mType == 200) {
            rightBtn.setVisibility(View.GONE);
            modifyTopView.setVisibility(View.GONE);
            blackLine.setVisibility(View.GONE);
            dateBirth = getIntent().getStringExtra("age");
            basicIngorUsername.setText(getIntent().getStringExtra("username"));
            basicIngorWeight.setText(getIntent().getStringExtra("weight"));
            basicIngorAge.setText(Util.getAge(Util.strToDateLong(dateBirth)));
            basicIngorStature.setText(getIntent().getStringExtra("height"));
            basicIngorSuggest.setText(getIntent().getStringExtra("autograph"));
        } else {
            // Intent extras come first. A draft is applied only when "isData" is the string
            // "true". Its head id and isFirst are restored together, and only when no "imagePath"
            // extra was given, so a local path is never paired with a stale flag.
            headImage = getIntent().getStringExtra("imagePath");
            videoPath = getIntent().getStringExtra("videopath");
            mpUrl = getIntent().getStringExtra("videourl");
            if ("true".equals(App.sharedPreferences.getString("isData", ""))) {
                Log.i("AppLog", "有保存信息==" + App.sharedPreferences.getString("birth", ""));
                if (TextUtils.isEmpty(headImage)) {
                    headImage = App.sharedPreferences.getString("mpid", "");
                    isFirst = App.sharedPreferences.getBoolean("isFirst", true);
                }
                if (TextUtils.isEmpty(mpUrl)) {
                    mpUrl = App.sharedPreferences.getString("mpUrl", "");
                }
                dateBirth = App.sharedPreferences.getString("birth", "");
                basicIngorUsername.setText(App.sharedPreferences.getString("userName", ""));
                basicIngorWeight.setText(App.sharedPreferences.getString("weight", ""));
                basicIngorStature.setText(App.sharedPreferences.getString("stature", ""));
                basicIngorSuggest.setText(App.sharedPreferences.getString("suggest", ""));
                // The age text is derived again from the restored birth date rather than stored,
                // so it follows the current date.
                basicIngorAge.setText(Util.getAge(Util.strToDateLong(dateBirth)));

            }
            //加载头像图片
            if (isFirst) {
                // The head image is loaded as a file only while it is still a local path. A
                // restored draft with isFirst false leaves the layout's default image, because
                // only the id was saved.
                File file = new File(headImage);
                Glide.with(this).load(file).into(modifyHeadImg);
            }
        }

        //选择器
        mTimePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // The years offered run from 1900 to the current year. With no birth date yet, the picker
        // opens at 1990-1-1.
        Calendar instance = Calendar.getInstance();
        mTimePicker.setRange(1900, instance.get(Calendar.YEAR));
        if (TextUtils.isEmpty(dateBirth)) {
            mTimePicker.setTime(Util.strToDateLong("1990-1-1"));
        } else {
            mTimePicker.setTime(Util.strToDateLong(dateBirth));
        }
        mTimePicker.setCyclic(false);
        mTimePicker.setCancelable(false);
        // The birth date is accepted only when the computed age is 18 to 60 inclusive (above 17
        // and below 61). An age of 17 or 61 shows the age dialog and leaves dateBirth and the age
        // text unchanged.
        mTimePicker.setOnTimeSelectListener(date -> {
            //点击确定回调
            if (Integer.parseInt(Util.getAge(date)) > 17 && Integer.parseInt(Util.getAge(date)) < 61) {
                dateBirth = Util.getTime(date);
                basicIngorAge.setText(Util.getAge(date));
            } else {
                dialogShow("您的年龄不符合要求");
            }
        });


    }

    /**
     * Shows a one-button notice dialog. The button is recoloured after show(), because AlertDialog
     * creates its buttons only when it is shown.
     */
    private void dialogShow(String content) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(content)
                .setPositiveButton("知道了", (dialog1, which) -> dialog1.dismiss()).create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(
                DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.BLUE);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Event(value = {R.id.basic_ingor_age, R.id.fill_in_autograph, R.id.modify_top_view, R.id.right_btn}, type = View.OnClickListener.class)
    private void onBasicInfoClick(View view) {
        switch (view.getId()) {
            case R.id.basic_ingor_age: //设置时间
                // The keyboard is hidden first so it does not cover the picker dialog.
                InputMethodManager manager = ((InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                mTimePicker.show();
                break;
            case R.id.fill_in_autograph://个人签名
                // The current signature is passed to UserFeedbackActivity (type 4) for editing.
                // The edited text comes back in onActivityResult under request and result code
                // 123.
                String content = basicIngorSuggest.getText().toString().trim();
                Intent intent = new Intent(this, UserFeedbackActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("content", content);
                if (mTypes != 0) {
                    intent.putExtra("types", 200);
                }
                openReenterActivityByIntent(intent, 123);
                break;
            case R.id.modify_top_view://选择头像
                // The head picker returns result 250 with "headId" and "headUrl". onActivityResult
                // then switches isFirst off.
                Intent intent1 = new Intent(this, SelectVideoHeadImageActivity.class);
                intent1.putExtra("url", videoPath);
                intent1.putExtra("type", 400);
                openReenterActivityByIntent(intent1, 400);

                break;
            case R.id.right_btn:
                // Fields are checked in this order, and the first failure stops the check:
                // nickname, weight (30 to 200 inclusive), birth date, height (120 to 220
                // inclusive), signature. For example, weight "25" shows the weight dialog and
                // shakes its label, and later fields are not checked.
                String username = basicIngorUsername.getText().toString().trim();
                String weight = basicIngorWeight.getText().toString().trim();
                String stature = basicIngorStature.getText().toString().trim();
                String suggest = basicIngorSuggest.getText().toString().trim();
                shake = AnimationUtils.loadAnimation(this, R.anim.shake); //加载动画资源文件
                if (TextUtils.isEmpty(username)) {
                    showToastMsgLong("昵称不能为空");
                    usernameView.setHintTextColor(Color.parseColor("#ff0000"));
                    usernameView.startAnimation(shake);
                } else if (TextUtils.isEmpty(weight)) {
                    showToastMsgLong("体重不能为空");
                    weightView.setHintTextColor(Color.parseColor("#ff0000"));
                    weightView.startAnimation(shake);
                } else if (!(Integer.parseInt(weight) >= 30 && Integer.parseInt(weight) <= 200)) {
                    dialogShow("您的体重不符合要求");
                    weightView.setHintTextColor(Color.parseColor("#ff0000"));
                    weightView.startAnimation(shake);
                } else if (TextUtils.isEmpty(dateBirth)) {
                    showToastMsgLong("年龄不能为空");
                    ageView.setHintTextColor(Color.parseColor("#ff0000"));
                    ageView.startAnimation(shake);
                } else if (TextUtils.isEmpty(stature)) {
                    showToastMsgLong("身高不能为空");
                    statureView.setHintTextColor(Color.parseColor("#ff0000"));
                    statureView.startAnimation(shake);
                } else if (!(Integer.parseInt(stature) >= 120 && Integer.parseInt(stature) <= 220)) {
                    dialogShow("您的身高不符合要求");
                    statureView.setHintTextColor(Color.parseColor("#ff0000"));
                    statureView.startAnimation(shake);
                } else if (TextUtils.isEmpty(suggest)) {
                    showToastMsgLong("个性签名不能为空");
                    suggestView.setHintTextColor(Color.parseColor("#ff0000"));
                    suggestView.startAnimation(shake);
                } else {
                    // The draft flag is cleared before the requests start, so the draft is not
                    // restored on a later visit whatever the outcome.
                    App.editor = App.sharedPreferences.edit();
                    App.editor.putString("isData", "false");
                    App.editor.apply();
                    // A local head file is uploaded first, and uploadImage continues with the
                    // returned id. Otherwise headImage is already an id and the profile is sent at
                    // once.
                    if (isFirst) {
                        uploadImage(username, weight, stature, suggest, headImage);
                    } else {
                        setInformationData(username, weight, dateBirth, stature, suggest, 1, headImage);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 设置用户信息
     */
    private void setInformationData(final String nickName, final String weight, final String birthday, final String height
            , final String userSign, final int type, String headPortrait) {
        // The map repeats the body fields and is turned into the Authorization header with
        // Util.encryptionString and getHenderFile. LinkedHashMap keeps insertion order, so the
        // header input follows the order of the put calls.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userinfo");
        map.put("nickname", nickName);
        map.put("birthday", birthday);
        map.put("real_name", "");
        map.put("headportrait", headPortrait);
        map.put("height", height);
        map.put("weight", weight);
        // user_sign is sent only for type 2. Both calls in this class pass 1, and on that path the
        // signature is sent as server_sign by setInfoService instead.
        if (type == 2) {
            map.put("user_sign", userSign);
        }
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "userinfo");
        params.addBodyParameter("nickname", nickName);
        params.addBodyParameter("birthday", birthday);
        params.addBodyParameter("real_name", "");
        params.addBodyParameter("headportrait", headPortrait);
        params.addBodyParameter("height", height);
        params.addBodyParameter("weight", weight);
        if (type == 2) {
            params.addBodyParameter("user_sign", userSign);
        }
        // The progress bar stays up across the whole chain. It is hidden by each failure branch,
        // or by applicantForService's onFinished.
        showProgressBar("正在提交...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // For type 1, code 0 continues the chain. Code 17 also continues, but hides
                    // the progress bar at once. Other codes are turned into a message by
                    // ErrorCodeHandle.
                    if (object.getInt("code") == 0) {
                        if (type == 1) {
                            setInfoService(userSign);
                        } else {
                            showToastMsgLong("修改成功");
                            getData();
                        }

                    } else if (object.getInt("code") == 17) {
                        setInfoService(userSign);
                        hideProgressBar();
                    } else {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(object.getInt("code")));
                        hideProgressBar();
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                    hideProgressBar();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
                showToastMsgLong("网络异常，请稍后重试");
                hideProgressBar();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Only type 2 hides the bar here. For type 1 the bar is left to the next request
                // in the chain.
                if (type == 2)
                    hideProgressBar();
            }
        });
    }

    /**
     * Sends the signature with the service city: mCityId ("-1" with no location, "0" when the city
     * was not found in the list) and the "name||code" string.
     */
    private void setInfoService(String sign) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "serverinfo");
        map.put("server_sign", sign);
        map.put("serve_city", mCityId);
        map.put("city_code", cityCode);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "serverinfo");
        params.addBodyParameter("server_sign", sign);
        params.addBodyParameter("serve_city", mCityId);
        params.addBodyParameter("city_code", cityCode);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // Codes 0 and 17 both continue to addServerVideo with the video id. Any other
                    // code ends the chain with a failure toast.
                    if (object.getInt("code") == 0) {
                        addServerVideo(mpUrl);
                    } else if (object.getInt("code") == 17) {
                        addServerVideo(mpUrl);
                    } else {
                        showToastMsgLong("修改失败");
                        hideProgressBar();
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                    hideProgressBar();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
                showToastMsgLong("网络异常，请稍后重试");
                hideProgressBar();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {


            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open date picker and consumes the key. Only when no picker is open
        // does it apply the mode rules.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTimePicker.isShowing()) {
                mTimePicker.dismiss();
                return true;
            } else {
                // In mode 200, the same checks as submit, in the same order, must pass before the
                // edited values are returned. Any failure consumes the key and keeps the page
                // open, but does not highlight a label.
                if (mType == 200) {
                    String username = basicIngorUsername.getText().toString().trim();
                    String weight = basicIngorWeight.getText().toString().trim();
                    String stature = basicIngorStature.getText().toString().trim();
                    String suggest = basicIngorSuggest.getText().toString().trim();
                    if (TextUtils.isEmpty(username)) {
                        showToastMsgLong("昵称不能为空");
                        return true;
                    } else if (TextUtils.isEmpty(weight)) {
                        showToastMsgLong("体重不能为空");
                        return true;
                    } else if (!(Integer.parseInt(weight) >= 30 && Integer.parseInt(weight) <= 200)) {
                        dialogShow("您的体重不符合要求");
                        return true;
                    } else if (TextUtils.isEmpty(dateBirth)) {
                        showToastMsgLong("年龄不能为空");
                        return true;
                    } else if (TextUtils.isEmpty(stature)) {
                        showToastMsgLong("身高不能为空");
                        return true;
                    } else if (!(Integer.parseInt(stature) >= 120 && Integer.parseInt(stature) <= 220)) {
                        dialogShow("您的身高不符合要求");
                        return true;
                    } else if (TextUtils.isEmpty(suggest)) {
                        showToastMsgLong("个性签名不能为空");
                        return true;
                    } else {
                        finishThisActivity();
                    }
                } else {
                    // Outside mode 200, Back always asks whether to keep a draft, and the dialog
                    // handles finishing.
                    showDialog();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭此页面
     */
    private void finishThisActivity() {

        // The keyboard is hidden before finishing so it does not stay on screen over the caller.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        String username = basicIngorUsername.getText().toString().trim();
        String weight = basicIngorWeight.getText().toString().trim();
        String stature = basicIngorStature.getText().toString().trim();
        String suggest = basicIngorSuggest.getText().toString().trim();
        // Result code 120 carries the edited values under the same extra keys that mode 200 reads
        // in initData. "age" again holds the birth-date string, not an age.
        Intent intent = new Intent();
        intent.putExtra("username", username);
        intent.putExtra("age", dateBirth);
        intent.putExtra("autograph", suggest);
        intent.putExtra("height", stature);
        intent.putExtra("weight", weight);
        setResult(120, intent);
        finish();
    }

    /**
     * Links the uploaded video to the service profile through a GET with query parameters. Codes 0
     * and 189 continue to applicantForService. Code 190 asks the user to record and upload the
     * video again. Any other code, or a parse error, only hides the progress bar.
     */
    private void addServerVideo(String id) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "addservervideo");
        map.put("media_id", id);
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "addservervideo");
        params.addParameter("media_id", id);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        applicantForService();
                    } else if (object.getInt("code") == 189) {
                        applicantForService();
                    } else if (object.getInt("code") == 190) {
                        showToastMsgLong("视频文件异常，请重新拍摄上传");
                        hideProgressBar();
                    } else {
                        hideProgressBar();
                    }
                } catch (JSONException e) {
                    hideProgressBar();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("AppLog", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
                showToastMsgLong("网络异常，请稍后重试");
                hideProgressBar();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 提交申请服务
     */
    public void applicantForService() {
        // The last step in the chain. Only code 0 opens InformationDetailsActivity with request
        // code 200, and when it returns 200 this page finishes with 200 too. onFinished hides the
        // progress bar on every outcome.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "serverapply");
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addBodyParameter("operate", "serverapply");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        Intent intent = new Intent(BasicInformationActivity.this, InformationDetailsActivity.class);
                        intent.putExtra("type", "3");
                        openReenterActivityByIntent(intent, 200);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference when the activity is destroyed.
        mainEntity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button follows the Back-key rules, with the same mode 200 checks or the
        // draft dialog. Every menu item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (mType == 200) {
                    String username = basicIngorUsername.getText().toString().trim();
                    String weight = basicIngorWeight.getText().toString().trim();
                    String stature = basicIngorStature.getText().toString().trim();
                    String suggest = basicIngorSuggest.getText().toString().trim();
                    if (TextUtils.isEmpty(username)) {
                        showToastMsgLong("昵称不能为空");
                    } else if (TextUtils.isEmpty(weight)) {
                        showToastMsgLong("体重不能为空");
                    } else if (!(Integer.parseInt(weight) >= 30 && Integer.parseInt(weight) <= 200)) {
                        dialogShow("您的体重不符合要求");
                    } else if (TextUtils.isEmpty(dateBirth)) {
                        showToastMsgLong("年龄不能为空");
                    } else if (TextUtils.isEmpty(stature)) {
                        showToastMsgLong("身高不能为空");
                    } else if (!(Integer.parseInt(stature) >= 120 && Integer.parseInt(stature) <= 220)) {
                        dialogShow("您的身高不符合要求");
                    } else if (TextUtils.isEmpty(suggest)) {
                        showToastMsgLong("个性签名不能为空");
                    } else {
                        finishThisActivity();
                    }
                } else {
                    showDialog();
                }

                break;
        }
        return true;
    }

    /**
     * 查询当前定位的城市id
     */
    private void ifGetCityId(String cityCode) {
        // Rebuilds the city list from the JSON cached under "cityList", read as an empty array
        // when missing. The parameter shadows the cityCode field, so that field is not changed
        // here.
        cityList.clear();
        String sList = App.sharedPreferences.getString("cityList", "[]");
        Gson gson = new Gson();
        List<AddressList> list = gson.fromJson(sList, new TypeToken<List<AddressList>>() {
        }.getType());
        cityList.addAll(list);
        boolean isGone = true;
        // A linear search, in which the first entry whose getGaode_code equals the location code
        // supplies mCityId. With no match, a toast says offline service is not open in this city,
        // and mCityId keeps its previous value.
        for (AddressList addressList : cityList) {
            if (addressList.getGaode_code().equals(cityCode)) {
                mCityId = addressList.getCity_id();
                isGone = false;
                break;
            }
        }
        if (isGone) {
            showToastMsgLong("当前城市线下服务未开通");
        }
    }

    /**
     * "Keep" saves every field, the head value, mpUrl and isFirst under the keys that initData
     * reads back, then finishes. "Don't keep" only sets "isData" to "false", so the old values
     * stay in preferences but are ignored.
     */
    private void showDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("将此次编辑信息保留")
                .setPositiveButton("保留", (dialog1, which) -> {
                    String username = basicIngorUsername.getText().toString().trim();
                    String weight = basicIngorWeight.getText().toString().trim();
                    String stature = basicIngorStature.getText().toString().trim();
                    String suggest = basicIngorSuggest.getText().toString().trim();
                    App.editor = App.sharedPreferences.edit();
                    App.editor.putString("isData", "true");
                    App.editor.putString("userName", username);
                    App.editor.putString("weight", weight);
                    App.editor.putString("stature", stature);
                    App.editor.putString("suggest", suggest);
                    App.editor.putString("birth", dateBirth);
                    App.editor.putString("mpid", headImage);
                    App.editor.putString("mpUrl", mpUrl);
                    App.editor.putBoolean("isFirst", isFirst);
                    App.editor.apply();
                    finish();
                }).setNegativeButton("不保留", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.editor = App.sharedPreferences.edit();
                        App.editor.putString("isData", "false");
                        App.editor.apply();
                        finish();
                    }
                }).create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(
                DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.BLUE);
        Button negativeButton = alertDialog.getButton(
                DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.BLACK);
    }

    /**
     * 获取用户信息
     */
    public void getData() {
        // Reloads user info after a type 2 profile save. On code 0 the raw "body" string is cached
        // under "userinfo" and the page finishes. A parse failure calls cleanInformation. A
        // network error only hides the bar, through onFinished.
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userinit");
        RequestParams params = new RequestParams(Util.URL);
        Log.i("AppLog", Util.encryptionString(map));
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 0));
        params.addParameter("operate", "userinit");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        App.editor = App.sharedPreferences.edit();
                        App.editor.putString("userinfo", object.getString("body"));
                        App.editor.apply();
                        finish();
                    }
                } catch (JSONException e) {
                    cleanInformation();
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }

    /**
     * 接收打开的页面返回的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request and result pairs are handled. Details returning 200 finishes this page
        // with 200. The signature editor returning 123 replaces the signature text. The head
        // picker returning 250 stores the head id, loads its URL and turns isFirst off.
        if (requestCode == 200 && resultCode == 200) {
            setResult(200);
            finish();
        } else if (requestCode == 123 && resultCode == 123) {
            String content = data.getStringExtra("content");
            basicIngorSuggest.setText(content);
        } else if (requestCode == 400 && resultCode == 250) {
            isFirst = false;
            headImage = data.getStringExtra("headId");
            Glide.with(this).load(data.getStringExtra("headUrl")).into(modifyHeadImg);
        }

    }

    /**
     * 图片上传
     */
    public void uploadImage(final String username, final String weight, final String stature, final String suggest, String imagePath) {
        // Uploads the local head image as the multipart field "upfile". It passes 1 instead of 0
        // to getHenderFile, and its header map holds only the operation name. No progress bar is
        // shown until setInformationData starts.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userupload");
        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), App.sharedPreferences.getString("userToken", ""), 1));
        params.addBodyParameter("operate", "userupload");
        params.setMultipart(true);
        File f = new File(imagePath);
        params.addBodyParameter("upfile", f);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                Log.i("AppLog", result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        // The "body" field is a JSON string whose "id" becomes headportrait.
                        // dateBirth is read from the field when the response arrives, not when the
                        // upload started.
                        JSONObject object1 = new JSONObject(object.getString("body"));
                        setInformationData(username, weight, dateBirth, stature, suggest, 1, object1.getString("id"));
                    } else {
                        showToastMsgLong("上传失败，请稍后重试");
                    }

                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
                showToastMsgLong("上传失败，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

}
