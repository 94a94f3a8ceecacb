/*
 * Lets a user edit profile fields (nickname, birthday, height, weight, signature, head image) or,
 * when opened with type 1, fill the same fields before sending a model application. initView reads
 * the type, initData fills the fields from stored preferences and picks the head image source, and
 * onClick checks the input on submit. Submission runs through events: when isUploadImg is set the
 * image is uploaded first and MEDIA_FILES_UPLOAD triggers setUserInfo; CHANGE_USER_INFO then leads
 * to applyForService (type 1) or userInit, and USER_INIT stores the new profile. pictureList and
 * isUploadImg are set by initData and onActivityResult and read at submit.
 */
package com.mellafen.android.ui.applyservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.entity.UploadMediaFilesEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.InforDetailsActivity;
import com.mellafen.android.ui.personalcenter.SignNameActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <p>申请成为模特或者是修改个人信息公用Activity，通过传入不同type可以进行不同的
 * 业务操作</p>
 */

@SuppressLint("Registered")
public class BasicInformationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.right_btn)
    private Button rightBtn;
    @ViewInject(R.id.modify_head_img)
    private ImageView modifyHeadImg;
    @ViewInject(R.id.basic_ingor_username)//昵称
    private EditText basicIngorUsername;
    @ViewInject(R.id.basic_ingor_age)//年龄
    private TextView basicIngorAge;
    @ViewInject(R.id.basic_ingor_stature)//身高
    private EditText basicIngorStature;
    @ViewInject(R.id.basic_ingor_weight)//体重
    private EditText basicIngorWeight;
    @ViewInject(R.id.basic_ingor_suggest)//个人签名
    private TextView basicIngorSuggest;
    @ViewInject(R.id.modifyTopView)
    private LinearLayout modifyTopView;
    /**
     * dateBirth holds the stored birthday or the picker's formatted date, and an empty value fails
     * the submit check. mediaId takes the id of the first uploaded media entry and is sent as
     * headportrait; without an upload it keeps its empty start value.
     */
    private String dateBirth = "", mediaId = "";
    private TimePickerView mTimePicker;
    /**
     * Trimmed field text captured on the submit click, so setUserInfo can read it after the
     * asynchronous upload event returns.
     */
    private String mUserNameStr, mWeightStr, mStatureStr, mSuggestStr;
    @ViewInject(R.id.black_line)
    private View blackLine;
    private boolean isFirst = true;
    private Uri fileUri;
    private File tempFile;
    /**
     * Set only for type 1 from the intent, and passed to the video frame selector when the head
     * area is tapped.
     */
    private String videoPath = "";
    /**
     * Head image files. The album branch may put several here, but only the first is displayed,
     * and submit needs at least one.
     */
    private ArrayList<File> pictureList = new ArrayList<>();
    /**
     * True when the head image must be uploaded before the profile is saved (new pick, video
     * thumbnail, or default image case); false keeps the stored headportrait and skips the upload.
     */
    private boolean isUploadImg;
    @ViewInject(R.id.age_view)
    private TextView ageView;
    @ViewInject(R.id.stature_view)
    private TextView statureView;
    @ViewInject(R.id.weight_view)
    private TextView weightView;
    @ViewInject(R.id.username_view)
    private TextView usernameView;
    @ViewInject(R.id.suggest_view)
    private TextView suggestView;
    /**
     * 0 edits the profile and 1 applies as a model. Any other value shows no head image in
     * initData, opens the video selector on the head tap and adds types 200 for the signature
     * screen.
     */
    private int mType = 0;

    MainEntity mMainEntity;

    @Override
    protected void initView() {
        init("完善信息", true);
        rightBtn.setText("提交");
        // A missing extra gives 0, the profile editing mode.
        mType = getIntent().getIntExtra("type",0);
    }

    @Override
    protected void initData() {
        basicIngorUsername.setText(AppSPUtils.getNickName(this));
        // Puts the cursor after the prefilled nickname.
        basicIngorUsername.setSelection(basicIngorUsername.length());

        dateBirth = AppSPUtils.getUserBirthday(this);
        basicIngorAge.setText(AppSPUtils.getUserAge(this));
        basicIngorWeight.setText(AppSPUtils.getUserWeight(this));
        basicIngorStature.setText(AppSPUtils.getUserHeight(this));
        // Service accounts edit the service signature; all others edit the user signature.
        if(AppSPUtils.isService(this)){
            basicIngorSuggest.setText(AppSPUtils.getServiceSign(this));
        }else{
            basicIngorSuggest.setText(AppSPUtils.getUserSign(this));
        }
        if(mType == 1){
            videoPath = getIntent().getStringExtra("videoPath");
            pictureList.clear();
            File file = new File(getIntent().getStringExtra("thumbPath"));
            pictureList.add(file);
            Glide.with(this.getApplicationContext()).load(getIntent().getStringExtra("thumbPath")).into(modifyHeadImg);
            // The thumbnail is a local file, so submit must upload it.
            isUploadImg = true;
        }else if(mType == 0){
            if(TextUtils.isEmpty(AppSPUtils.getHeadportrait(this))){
                int gender = AppSPUtils.getUserGender(this);
                // Gender 1 gets the male default image; every other value gets the female one.
                int defaultImgId = gender==1 ? R.drawable.default_man_head_image : R.drawable.default_woman_head_image;
                Glide.with(this.getApplicationContext()).load(defaultImgId).into(modifyHeadImg);
                // The default drawable is not added to pictureList, so submit stops with the
                // set-head-image toast until the user picks a real image.
                isUploadImg = true;
            }else{
                // The stored head portrait path goes into pictureList only to pass the non-empty
                // check; with isUploadImg false it is never uploaded.
                isUploadImg = false;
                pictureList.clear();
                File file = new File(AppSPUtils.getHeadportrait(this));
                pictureList.add(file);
                Glide.with(this.getApplicationContext()).load(AppSPUtils.getHeadportrait(this)).into(modifyHeadImg);
            }
        }

        mTimePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        // Years run from 1900 to the current year.
        mTimePicker.setRange(1900, calendar.get(Calendar.YEAR));
        // With no stored birthday the picker opens at 1990-1-1.
        if(TextUtils.isEmpty(dateBirth)){
            mTimePicker.setTime(Util.strToDateLong("1990-1-1"));
        }else{
            mTimePicker.setTime(Util.strToDateLong(dateBirth));
        }
        mTimePicker.setCyclic(false);
        mTimePicker.setCancelable(false);
        mTimePicker.setOnTimeSelectListener(date -> {
           // Accepts ages 18 through 60; for example an age of 17 or 61 shows the refusal dialog
           // and leaves dateBirth unchanged.
           if(Integer.parseInt(Util.getAge(date))>17&&Integer.parseInt(Util.getAge(date))<61){
               dateBirth = Util.getTime(date);
               basicIngorAge.setText(Util.getAge(date));
           }else{
               dialogShow("您的年龄不符合要求");
           }
        });
    }

    /**
     * One-button notice dialog used for out-of-range values.
     */
    private void dialogShow(String mess) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")//设置对话框标题

                .setMessage(mess)//设置显示的内容

                .setPositiveButton("知道了", (dialogInterface, i) -> dialogInterface.dismiss())

                .create();

        dialog.show();

        // An AlertDialog's buttons exist only after show(), so the color is set afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_basic_information;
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
    public void onEventMainThread(EventMsg msg) {
        // Events that arrive while activityAlive is false are ignored.
        if (!activityAlive) return;
        if ("MEDIA_FILES_UPLOAD".equals(msg.getMsg())) {
            // The event object is cast to the upload result list. setUserInfo runs even when the
            // list is null, and then mediaId keeps its previous value.
            ArrayList<UploadMediaFilesEntity> list = (ArrayList<UploadMediaFilesEntity>) msg.getObj();
            if(list!=null){
                mediaId = list.get(0).getId();
            }
            setUserInfo();
        } else if ("CHANGE_USER_INFO".equals(msg.getMsg())) {
           // In application mode, saving the profile is followed by the application request.
           // Otherwise a toast is shown and the user data is fetched again.
           if(mType == 1){
               Util.hideInput(this);
               applyForService();
           }else{
               // Service accounts are told their change awaits review; others are told it
               // succeeded.
               if(AppSPUtils.isService(this)){
                   showToastMsgShort("信息修改已提交，审核中...");
               }else{
                   showToastMsgShort("信息修改成功");
               }
               CommonNetworkUtils.getInstance().userInit(this);
           }
        } else if ("USER_INIT".equals(msg.getMsg())) {
            LogUtils.i("初始化");
            Util.hideInput(this);
            // The payload is the raw response string; a null payload does nothing.
            String str = (String)msg.getObj();
            if(str!=null){
                setUserInitUpdateResult(str);
            }
        }
    }

    /**
     * 用户初始化数据
     */
    private void setUserInitUpdateResult(String result) {
        try {
            // Code 0 parses body into MainEntity, stores it through Util.setUserInitSP and
            // broadcasts CHANGE_USER_INFO_UPDATE. Any other code clears the login data and logs
            // out. A JSONException is only printed.
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                Gson gson = new Gson();
                Type type = new TypeToken<MainEntity>() {}.getType();
                MainEntity mUserInitEntity = gson.fromJson(jsonObject.getString("body"), type);
                if (mUserInitEntity != null) {
                    Util.setUserInitSP(this,mUserInitEntity);
                    RongContext.getInstance().getEventBus().post(new EventMsg("CHANGE_USER_INFO_UPDATE"));
                    if(mType == 1){
                        // Request code 200 pairs with the onActivityResult branch that passes 200
                        // back to the caller and finishes.
                        InforDetailsActivity.openActivity(this,"0",AppSPUtils.getUserId(this), 200);
                    }else{
                        // In edit mode the screen closes once fresh data is stored.
                        finish();
                    }
                }
            } else {
                //清除登录信息
                cleanInformation();
                //融云注销
                rongLogout();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void initListener() {
        // The age text opens the date picker, the signature row opens the signature editor, and
        // the top view changes the head image.
        rightBtn.setOnClickListener(this);
        basicIngorAge.setOnClickListener(this);
        findViewById(R.id.fill_in_autograph).setOnClickListener(this);
        modifyTopView.setOnClickListener(this);
    }

    /**
     * 添加相册或者相机
     */
    private void addAlbum() {
        // The switch matches on the label text, so each position maps back to its option; position
        // -1 (cancel) is ignored. The album option uses request code 1000, and the camera option
        // goes through the permission check.
        String[] nRegionTypes = new String[]{"相册", "相机"};
        AlertView mAlertView = new AlertView("图片添加方式", null, "取消", new String[]{}, nRegionTypes, this, AlertView.Style.ActionSheet, (object, position) -> {
            if (position > -1) {
                switch (nRegionTypes[position]) {
                    case "相册":
                        ImageSelectorUtils.openPhotoAndClip(this, 1000);
                        break;
                    case "相机":
                        checkPermission();
                        break;
                    default:
                        break;
                }
            }
        });
        mAlertView.show();
    }

    private void checkPermission() {
        // When camera and storage access are granted, the selector opens with request code 524;
        // when refused, the denied-permission dialog is shown.
        String[] strings = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        RxPermissionUtils.checkPermissionRequest(this, new RxPermissionUtils.ApplyPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                ImageSelectorUtils.openPhotoAndClip(BasicInformationActivity.this, 524);
            }

            @Override
            public void onPermissionsDenied() {
                CommonDialogUtils.getInstance().showDeniedPermissionDialog(BasicInformationActivity.this);

            }
        }, strings);
    }

    /**
     * 上传用户信息
     */
    private void setUserInfo() {
        // LinkedHashMap keeps keys in insertion order. The same signature text is sent as both
        // user_sign and waiter_sign, and headportrait is empty when no upload took place.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("operate", "userinfo");
        map.put("nickname", mUserNameStr);
        map.put("birthday", dateBirth);
        map.put("headportrait", mediaId);
        map.put("height", mStatureStr);
        map.put("weight", mWeightStr);
        map.put("user_sign", mSuggestStr);
        map.put("waiter_sign", mSuggestStr);
        // The CHANGE_USER_INFO tag passed here is the one onEventMainThread matches to continue
        // the flow.
        CommonNetworkUtils.getInstance().getNetworkData("CHANGE_USER_INFO", this, map, 1, 0);
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open date picker. Otherwise it shows the discard confirmation, and
        // in both cases consumes the key, so back never closes the screen directly.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mTimePicker.isShowing()) {
                    mTimePicker.dismiss();
                    return true;
                }
                if(mType == 1){
                    showDialog("提示", "申请模特信息还没有提交，是否确认放弃", "放弃", "继续");
                }else{
                    showDialog("提示", "信息还没有提交，是否确认放弃", "放弃", "继续");
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 申请模特
     */
    public void applyForService(){
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("operate", "serverapply");
        // The Authorization header is built from the encrypted operate map and the stored user
        // token. The same operate value is also added as a body parameter on the GET.
        RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this),0));
        params.addBodyParameter("operate", "serverapply");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            @SuppressLint("CommitPrefEdits")
            public void onSuccess(String result) {
                LogUtils.i("申请成为模特:" + result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    int code = jObject.getInt("code");
                    // Code 0 shows a toast and re-fetches user data, leading on to the details
                    // screen via USER_INIT; other codes show nothing.
                    if (code == 0) {
                        showToastMsgShort("模特申请已提交");
                        //重新初始化用户数据
                        CommonNetworkUtils.getInstance().userInit(BasicInformationActivity.this);
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                showToastMsgShort("网络异常");

            }

            @Override
            public void onCancelled(CancelledException cancelledException) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the progress bar is hidden in
                // every case.
                hideProgressBar();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainEntity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i(requestCode+"<===" + (data == null) + "==>"+resultCode );
        // Request and result code pairs: 200/200 from the details screen passes 200 up and
        // finishes; 123/123 returns the signature text; 1002/2000 returns a video frame path; 524
        // with RESULT_OK returns a camera pick.
        if (requestCode == 200&&resultCode == 200) {//重新编辑申请者信息
            setResult(200);
            finish();
        }else if(requestCode == 123&&resultCode == 123){
            basicIngorSuggest.setText(data.getStringExtra("content"));
        }else if(requestCode == 1002&&resultCode == 2000){
            String path = data.getStringExtra("filePath");
            LogUtils.i("视频截图路径："+path);
            // This branch leaves isUploadImg as it is; in type 1 initData has already set it to
            // true.
            if(!TextUtils.isEmpty(path)){
                Glide.with(this.getApplicationContext()).load(new File(path)).into(modifyHeadImg);
                pictureList.clear();
                File file = new File(path);
                pictureList.add(file);
            }
        } else if (requestCode == 524 && resultCode == Activity.RESULT_OK) {
            // Only the first selected path is used, and the new image is marked for upload.
            ArrayList<String> imgs = data.getStringArrayListExtra("select_result");
            if (imgs != null) {
                pictureList.clear();
                File file = new File(imgs.get(0));
                pictureList.add(file);
                Glide.with(this.getApplicationContext()).load(file).into(modifyHeadImg);
                isUploadImg = true;
            }
        } else if (requestCode == 1000 && data != null) {
            ArrayList<String> sdCardPathAlbum = data.getStringArrayListExtra("select_result");
            pictureList.clear();
            for (String str : sdCardPathAlbum) {
                File file = new File(str);
                pictureList.add(file);
            }
            Glide.with(this.getApplicationContext()).load(pictureList.get(0)).into(modifyHeadImg);
            isUploadImg = true;
        }
    }

    /**
     * 返回键
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button shows the same discard confirmation as back, and every menu item
        // is reported as handled.
        if (item.getItemId() == android.R.id.home) {
           Util.hideInput(this);
            if(mType == 1){
                showDialog("提示", "申请模特信息还没有提交，是否确认放弃", "放弃", "继续");
            }else{
                showDialog("提示", "信息还没有提交，是否确认放弃", "放弃", "继续");
            }
        }
        return true;
    }

    /**
     * 展示弹框
     *
     * @param title          标题
     * @param message        内容
     * @param negativeButton 取消按钮
     * @param positiveButton 确定按钮
     */
    private void showDialog(String title, String message, String negativeButton, String positiveButton) {
        // The negative button finishes the activity and the positive one only dismisses, so
        // callers pass the give-up label as negativeButton.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)//设置对话框标题
                .setMessage(message)//设置显示的内容
                .setPositiveButton(positiveButton, (dialog1, which) -> dialog1.dismiss())
                .setNegativeButton(negativeButton, (dialog12, which) ->
                        finish())
                .create();
        dialog.show();//获取dialog的Button,重新定义Button的显示字体颜色
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * 页面跳转
     *
     * @param context 上下文
     */
    public static void openActivity(Activity context,int type,String videoPath,String thumPath,int requestCode) {
        // A requestCode above 0 starts for a result; for example 0 starts the screen plainly and
        // no result comes back.
        LogUtils.i("type:"+type+",videoPath:"+videoPath+",thumbPath:"+thumPath+",requestCode:"+requestCode);
        Intent intent = new Intent(context, BasicInformationActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("thumbPath",thumPath);
        intent.putExtra("videoPath",videoPath);
        if(requestCode>0){
            context.startActivityForResult(intent, requestCode);
        }else{
            context.startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        // The click goes ahead only when isClickAllowed returns true. Otherwise it is dropped.
        if(!Util.isClickAllowed()){
            return;
        }
        switch (v.getId()) {
            case R.id.right_btn://提交按钮
                // Values are captured before the checks so they stay available for setUserInfo
                // after the upload.
                mUserNameStr = basicIngorUsername.getText().toString().trim();
                mWeightStr = basicIngorWeight.getText().toString().trim();
                mStatureStr = basicIngorStature.getText().toString().trim();
                mSuggestStr = basicIngorSuggest.getText().toString().trim();
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); //加载动画资源文件；

                // The checks run in a fixed order, and the first failure shows a message, turns
                // that label's hint red, shakes it and stops. The nickname needs at least 2
                // characters.
                if (TextUtils.isEmpty(mUserNameStr)||mUserNameStr.length()<2) {
                    showToastMsgLong("昵称长度2-8位");
                    usernameView.setHintTextColor(Color.parseColor("#ff0000"));
                    usernameView.startAnimation(shake);
                    return;
                }
                if (TextUtils.isEmpty(mWeightStr)) {
                    showToastMsgLong("体重不能为空");
                    weightView.setHintTextColor(Color.parseColor("#ff0000"));
                    weightView.startAnimation(shake);
                    return;
                }
                // Weight must be 30 to 200 inclusive; for example 25 is refused and 30 passes.
                if (Integer.parseInt(mWeightStr) < 30 || Integer.parseInt(mWeightStr) > 200) {
                    dialogShow("您的体重不符合要求");
                    weightView.setHintTextColor(Color.parseColor("#ff0000"));
                    weightView.startAnimation(shake);
                    return;
                }
                if (TextUtils.isEmpty(dateBirth)) {
                    showToastMsgLong("年龄不能为空");
                    ageView.setHintTextColor(Color.parseColor("#ff0000"));
                    ageView.startAnimation(shake);
                    return;
                }
                if (TextUtils.isEmpty(mStatureStr)) {
                    showToastMsgLong("身高不能为空");
                    statureView.setHintTextColor(Color.parseColor("#ff0000"));
                    statureView.startAnimation(shake);
                    return;
                }
                // Height must be 120 to 220 inclusive; for example 119 is refused and 120 passes.
                if (Integer.parseInt(mStatureStr) < 120 || Integer.parseInt(mStatureStr) > 220) {
                    dialogShow("您的身高不符合要求");
                    statureView.setHintTextColor(Color.parseColor("#ff0000"));
                    statureView.startAnimation(shake);
                    return;
                }
                if (TextUtils.isEmpty(mSuggestStr)) {
                    showToastMsgLong("个性签名不能为空");
                    suggestView.setHintTextColor(Color.parseColor("#ff0000"));
                    suggestView.startAnimation(shake);
                    return;
                }

                // Empty in type 0 when only the default image is shown.
                if(pictureList.size()==0){
                    showToastMsgLong("请设置头像");
                    return;
                }

                // The upload path continues in onEventMainThread on MEDIA_FILES_UPLOAD. The
                // kept-portrait path saves at once with an empty headportrait.
                if(isUploadImg){
                    CommonNetworkUtils.getInstance().clearnFileList();
                    CommonNetworkUtils.getInstance().uploadMediaFiles(this,pictureList,"");
                }else{
                    setUserInfo();
                }

                break;
            case R.id.basic_ingor_age://年龄
                setAge();
                break;
            case R.id.modifyTopView://头像
                // Type 0 offers album or camera; other types pick a frame from the video with
                // request code 1002.
                if(mType == 0){
                    addAlbum();
                }else{
                    SelectVideoHeadImageActivity.openActivity(this,videoPath,2,1002);
                }

                break;
            case R.id.fill_in_autograph://个性签名
                String statusStr = basicIngorSuggest.getText().toString().trim();
                Intent intent = new Intent(this, SignNameActivity.class);
                // Passes the current signature with type 4, and adds types 200 outside edit mode;
                // the result comes back under request code 123.
                intent.putExtra("type", 4);
                intent.putExtra("content",statusStr );//签名内容
                if(mType!=0){
                    intent.putExtra("types",200);
                }
                openReenterActivityByIntent(intent, 123);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出年龄选择框
     */
    private void setAge() {
        // Hides the soft keyboard so it does not cover the date picker.
        Util.hideInput(this);
        mTimePicker.show();
    }

    @Override
    public boolean useEventBus() {
        // Returning true opts this screen into the event bus whose messages reach
        // onEventMainThread.
        return true;
    }

}
