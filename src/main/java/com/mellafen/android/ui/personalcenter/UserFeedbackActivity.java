/*
 * Collects a feedback title, a description of at least 15 characters and up to three photos, and
 * posts them with the server ids of any uploaded photos. mData feeds a horizontal RecyclerView and
 * keeps an "add" placeholder at index 0 while fewer than three photos are chosen; onActivityResult
 * grows or shrinks it. On submit, photos go up either as one batch through CommonNetworkUtils,
 * answered by an event to onEventMainThread, or, when the intent carries "prohibit", one by one
 * through setImgData; both gather ids into imageId before uploadFeedback sends the text. A stored
 * "forzen_user_account" flag sends back navigation and the final dialog to MainActivity.
 */
package com.mellafen.android.ui.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.mellafen.android.R;
import com.mellafen.android.adapter.FeedbackAdapter;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.FeedbackEntity;
import com.mellafen.android.entity.UploadMediaFilesEntity;
import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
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
 * Upload state lives in fields (mData, mUploaded, imageId, mComment) that the submit handler, the
 * network callbacks and activity results all read and change.
 */
public class UserFeedbackActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.submit)
    private TextView submit;

    @ViewInject(R.id.skill_label_text)
    private TextView skillLabelText;

    @ViewInject(R.id.show_image_copywriting)
    private TextView showImageCopywriting;

    @ViewInject(R.id.image_list)
    private RecyclerView imageList;

    @ViewInject(R.id.picture_selection)
    private LinearLayout pictureSelection;

    @ViewInject(R.id.lenCount)
    private TextView lenCount;

    /**
     * Description text; its trimmed value must be at least 15 characters on submit, and its hint
     * is swapped once photos have been uploaded.
     */
    @ViewInject(R.id.basic_ingor_suggest)
    private EditText basicIngorSuggest;

    /**
     * Read at submit for validation and read again inside uploadFeedback, so the title sent is
     * whatever the field holds when the feedback request is built.
     */
    @ViewInject(R.id.etTitle)
    private EditText etTitle;

    /**
     * Trimmed description saved at submit time; the batch photo path reads it later in
     * uploadMediaFilesIdResult, because the upload event carries only photo data.
     */
    private String mComment;

    /**
     * Photo list shared with the adapter: placeholder at index 0 plus up to two photos, or three
     * photos and no placeholder, so its size never goes past 3.
     */
    private List<FeedbackEntity> mData = new ArrayList<FeedbackEntity>();
    /**
     * Holds the same list object as mData, so every change to mData must be followed by
     * notifyDataSetChanged.
     */
    FeedbackAdapter mFeedbackAdapter;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100; // 相机
    /**
     * Request code for a preview screen whose result must carry a "path" extra.
     */
    private static final int IMAGE_PREVIEW = 0x190; // 预览
    /**
     * Launching intent, read on submit for the "prohibit" flag that selects the one-by-one upload
     * path.
     */
    private Intent _intent;

    /**
     * Set by camera() and read back in onActivityResult, where tempFile is added on RESULT_OK.
     */
    private Uri fileUri;
    private File tempFile;

    /**
     * The action sheet click handler switches on these exact strings, so renaming an entry means
     * changing its case label too.
     */
    private String[] alterOthers = {"相册", "相机"};

    /**
     * Server ids of uploaded photos joined with "||", or empty when none; cleared when the
     * feedback request ends and by restoreImgData.
     */
    String imageId = "";

    /**
     * Photos already sent by setImgData in the current run, kept so they can be put back if a
     * later upload in that run fails.
     */
    private List<FeedbackEntity> mUploaded = new ArrayList<FeedbackEntity>();

    @Override
    public void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause so the analytics duration covers the
        // visible time.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);   //统计时长
    }

    @Override
    protected void onStart() {
        // Camera permission is requested on every start, so it is in place before the camera
        // option can be picked.
        super.onStart();
        // 权限请求
        RxPermissionUtils.checkPermissionRequest(UserFeedbackActivity.this, null, RxPermissionUtils.permissionCamera);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onEventMainThread(final EventMsg msg) {
        // Only "MEDIA_FILES_UPLOAD" messages are handled, and their payload is cast without a
        // check to a list of UploadMediaFilesEntity.
        if ("MEDIA_FILES_UPLOAD".equals(msg.getMsg())) {
            uploadMediaFilesIdResult((ArrayList<UploadMediaFilesEntity>) msg.getObj());
        }
    }

    private void uploadMediaFilesIdResult(ArrayList<UploadMediaFilesEntity> uploads) {
        // Appends each id after "||"; starting from "" with ids a and b, imageId becomes "a" and
        // then "a||b".
        for (
                final UploadMediaFilesEntity upload : uploads) {
            if (TextUtils.isEmpty(imageId)) {
                imageId = upload.getId();
            } else {
                imageId = imageId + "||" + upload.getId();
            }
        }
        // Photos are already on the server, so the picker is reset to just the placeholder and a
        // 0/3 label before the text is sent.
        mData.clear();
        mData.add(new FeedbackEntity(null, true));
        SpannableString spannableString = new SpannableString("添加照片 (0/3)");
        // "添加照片 (0/3)" is 10 characters and the bracketed count spans indexes 5 to 9, so span
        // 5..10 colors exactly "(0/3)"; any single-digit count keeps that length.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
        showImageCopywriting.setText(spannableString);  // 图片个数
        mFeedbackAdapter.notifyDataSetChanged();
        basicIngorSuggest.setHint("写下你的建议或遇到的问题");
        // Sends mComment, the text saved at submit, not the field's current content.
        uploadFeedback(mComment);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);    // 统计时长
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_feedback;
    }

    @Override
    protected void initView() {
        _intent = getIntent();
        init("提交建议", true);
        SpannableString spannableString = new SpannableString("添加照片 (0/3)");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
        showImageCopywriting.setText(spannableString);  // 图片个数

        skillLabelText.setText("详情描述");

        basicIngorSuggest.setHint("请详细描述您的建议使用场景及您的优化/改进方案(不少于15字)");
        // Adds the placeholder entry, so it must run only once or a second placeholder appears.
        setRecycler();

        // Same routing as onBackPressed plus hiding the keyboard; in the non-frozen case
        // onBackPressed checks the flag a second time.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 封号跳到主页面
                if ((Boolean) AppSPUtils.get(UserFeedbackActivity.this, "forzen_user_account", false)) {
                    openActivity(MainActivity.class);
                } else {
                    onBackPressed();
                }
                LogUtils.i("toolbar back");
                // 键盘隐藏
                Util.hideInput(UserFeedbackActivity.this);
            }
        });


    }

    private void setRecycler() {
        mData.add(new FeedbackEntity(null, true));
        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(ms);
        mFeedbackAdapter = new FeedbackAdapter(this, mData);
        imageList.setAdapter(mFeedbackAdapter);
        // recycleview子项点击
        mFeedbackAdapter.setOnItemClickLitener((view, position) -> {
            // The placeholder opens the source picker; a photo opens ShowImageActivity with
            // request code 123 and its position.
            if (mData.get(position).isAddImg()) {
                new AlertView("图片添加方式", null, "取消", new String[]{},
                        alterOthers, this, AlertView.Style.ActionSheet, (o, position1) -> {
                    // Only non-negative indexes are mapped into alterOthers; other values, such as
                    // cancel, do nothing.
                    if (position1 > -1) {
                        switch (alterOthers[position1]) {
                            // 4 - mData.size() is the room left: with the placeholder and n photos
                            // the size is n + 1, so one photo gives 4 - 2 = 2 more.
                            case "相册":
                                // 打开相册
                                ImageSelectorUtils.openPhoto(UserFeedbackActivity.this, 0x208,
                                        false, 4 - mData.size());
                                break;
                            case "相机":
                                camera();
                                break;
                        }
                    }
                }).show();
            } else {
                // The position comes back as the "type" extra of result 123 and is used as the
                // index to remove.
                ShowImageActivity.openActivity(this, mData.get(position), "", position, 123);
            }
        });
    }

    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new file named from Util.getTime() is made for each capture, so a later shot does not
        // overwrite an earlier pending photo.
        tempFile = null;
        tempFile = new File(Environment.getExternalStorageDirectory().getPath()
                + "/" + Util.getTime() + "_photo.jpg");
        LogUtils.i(tempFile.getPath());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(UserFeedbackActivity.this, "com.mellafen.android.fileProvider", tempFile);
        } else {
            fileUri = Uri.fromFile(tempFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void initListener() {
        submit.setOnClickListener(view -> {
            // Nothing runs unless Util.isClickAllowed() returns true.
            if (Util.isClickAllowed()) {
                // 反馈的内容
                mComment = basicIngorSuggest.getText().toString().trim();
                // 反馈的标题
                String title = etTitle.getText().toString().trim();
                // Checks run in order: both fields present, description at least 15 characters,
                // then the choice of upload path.
                if (TextUtils.isEmpty(mComment) || TextUtils.isEmpty(title)) {
                    // 空则提示不能为空
                    showToastMsgLong("反馈内容和标题不能为空");
                } else if (mComment.length() < 15) {
                    showToastMsgLong("反馈内容不能低于15个字");
                } else if (mData.size() > 1 && !_intent.getBooleanExtra("prohibit", false)) { // 有图片
                    // 先上传图片，获取图片id，确认上传
                    getImgId();
                }else if (mData.size() > 1 && _intent.getBooleanExtra("prohibit", false)) { //封号提交反馈图片
                    setImgData(mComment);

                } else {
                    // 只有文字则直接确认上传到服务器
                    uploadFeedback(mComment);
                }
            }
        });

        basicIngorSuggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 240 on every edit.
                lenCount.setText(charSequence.toString().length() + "/240");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void getImgId() {
        // Gathers every photo's file and skips the placeholder.
        ArrayList<File> fileList = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).isAddImg()) {
                fileList.add(mData.get(i).getmFile());
            }
        }
        // Empties the file list held by the shared instance before a new batch is queued.
        CommonNetworkUtils.getInstance().clearnFileList();
        // No callback here; the ids are handled in uploadMediaFilesIdResult when the
        // "MEDIA_FILES_UPLOAD" event arrives.
        CommonNetworkUtils.getInstance().uploadMediaFiles(this, fileList, "");
    }

    /**
     * Uploads the photo at the head of mData, and on success moves it to mUploaded and calls
     * itself until mData is empty; two photos give two requests and imageId "id1||id2". Needs at
     * least one photo in mData. Any failure calls restoreImgData, which puts every photo of the
     * run back.
     */
    public void setImgData(final String comment) {
        // 清除多余的添加按钮
        if (mData.get(0).isAddImg()) {
            // Only the first call finds the placeholder; later calls see photos alone.
            mData.remove(0);
        }
        // The Authorization header is built from the same fields sent in the body, kept in
        // insertion order by LinkedHashMap.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "useruploadbyid");
        map.put("account_id ", AppSPUtils.getUserId(this));
        RequestParams params = new RequestParams("https://api.feedback-app.example/1.0/index.php");
        params.addHeader("Authorization",
                getHenderFile(Util.encryptionString(map), "", 1));
        params.addBodyParameter("operate", "useruploadbyid");
        params.addBodyParameter("account_id ", AppSPUtils.getUserId(this));
        params.setMultipart(true);
        // The multipart body carries just one file, the current head of mData.
        params.addBodyParameter("upfile", mData.get(0).getmFile());
        // Runs on every recursive call, while hiding happens only on failure or after the final
        // feedback request.
        showProgressBar("上传中...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("账号被禁，上传图片==>" + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject objectBody = new JSONObject(jsonObject.getString("body"));
                        if (TextUtils.isEmpty(imageId)) {
                            imageId = objectBody.getString("id");
                        } else {
                            imageId = imageId + "||" + objectBody.getString("id");
                        }
                        // 删除上传的图片，集合继续上传剩余图片
                        mUploaded.add(mData.remove(0));
                        // 如集合有图片则继续上传
                        if (mData.size() > 0) {
                            // The sent item is already in mUploaded for rollback, and recursion
                            // continues with the new head of mData.
                            setImgData(comment);
                        } else { // 上传完毕，确认上传意见反馈
                            // 图片数据
                            mData.clear();
                            // Every photo was accepted, so the rollback list is emptied before the
                            // picker resets and the text goes out.
                            mUploaded.clear();
                            mData.add(new FeedbackEntity(null, true));
                            SpannableString spannableString = new SpannableString("添加照片 (0/3)");
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
                            showImageCopywriting.setText(spannableString);  // 图片个数
                            mFeedbackAdapter.notifyDataSetChanged();
                            basicIngorSuggest.setHint("写下你的建议或遇到的问题");
                            uploadFeedback(comment);
                        }
                    } else if (jsonObject.getInt("code") == 110) {
                        // Codes 110 and 109 are treated alike: show the ErrorCodeHandle message,
                        // clear stored data and close the screen with no rollback.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                        // 清除数据
                        cleanInformation();
                        finish();
                    } else if (jsonObject.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                        // 清除数据
                        cleanInformation();
                        finish();
                    } else {
                        // Any other code undoes the run so the user can retry with the same
                        // photos.
                        restoreImgData();
                        hideProgressBar();
                        showToastMsgLong("上传失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON also undoes the run.
                    restoreImgData();
                    hideProgressBar();
                    // 数据异常
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    // HTTP error details are only logged; every error path rolls back the same
                    // way.
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
                restoreImgData();
                hideProgressBar();
                showToastMsgLong("上传失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 上传失败时恢复图片列表
    private void restoreImgData() {
        // mUploaded holds photos in the order they left the front, so inserting them at 0 restores
        // the order: with [p2, p3] left and [p1] uploaded, mData becomes [p1, p2, p3].
        mData.addAll(0, mUploaded);
        mUploaded.clear();
        // Ids gathered in the failed run are dropped so a retry starts clean.
        imageId = "";
        // setImgData removed the placeholder, so the size here counts photos; under three brings
        // the placeholder back, so two photos give [add, p1, p2].
        if (mData.size() < 3) {
            mData.add(0, new FeedbackEntity(null, true));
        }
        // Counts photos without the placeholder: [add, p1, p2] gives 2, three photos give 3.
        int count = mData.get(0).isAddImg() ? mData.size() - 1 : mData.size();
        SpannableString spannableString = new SpannableString("添加照片 (" + count + "/3)");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
        showImageCopywriting.setText(spannableString);  // 图片个数
        mFeedbackAdapter.notifyDataSetChanged();
    }

    // 提交意见反馈
    private void uploadFeedback(String comment) {
        // Same fields in the same order as the request parameters below, feeding the Authorization
        // header.
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("operate", "userfeedback");
        param.put("content", comment);
        param.put("title", etTitle.getText().toString().trim());
        // imageId is empty when only text is sent.
        param.put("image_id", imageId);
        param.put("account_id", AppSPUtils.getUserId(this));
        LogUtils.i("==>" + Util.encryptionString(param));
        RequestParams params = new RequestParams("https://api.feedback-app.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(param), "", 0));
        params.addParameter("operate", "userfeedback");
        params.addParameter("content", comment);
        params.addParameter("title", etTitle.getText().toString().trim());
        params.addParameter("image_id", imageId);
        params.addParameter("account_id", AppSPUtils.getUserId(this));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("提交反馈:" + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // The success dialog text depends on the "forzen_user_account" flag.
                    if (jsonObject.getInt("code") == 0) {
                        if ((Boolean) AppSPUtils.get(UserFeedbackActivity.this, "forzen_user_account", false)) {
                            dialogShow("您的申诉已提交，我们将会在两个工作日内将审核结果以短信的形式发送给您，感谢您的使用");
                        } else {
                            dialogShow("感谢您的意见和反馈");
                        }
                    } else if (jsonObject.getInt("code") == 110) {
                        // Codes 110 and 109 clear stored data and close the screen, as in
                        // setImgData.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                        // 清除数据
                        cleanInformation();
                        finish();
                    } else if (jsonObject.getInt("code") == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                        // 清除数据
                        cleanInformation();
                        finish();
                    } else {
                        hideProgressBar();
                        // Other codes show the server's "msg"; if that key is missing getString
                        // throws and the catch shows the generic data error.
                        showToastMsgLong(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    hideProgressBar();
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast here; the progress bar is hidden in onFinished.
                showToastMsgLong("提交失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Clears the ids after every outcome of the request, so the next submit starts
                // with none.
                imageId = "";
                hideProgressBar();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With the frozen flag set, back opens MainActivity instead of returning to the previous
        // screen.
        if ((Boolean) AppSPUtils.get(UserFeedbackActivity.this, "forzen_user_account", false)) {
            openActivity(MainActivity.class);
        } else {
            super.onBackPressed();
        }
    }

    private void dialogShow(final String msg) {
        // The dialog can't be dismissed by back or an outside touch; only the button closes it and
        // the activity.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("知道了", (dialogInterface, i) -> {
                    if ((Boolean) AppSPUtils.get(UserFeedbackActivity.this, "forzen_user_account", false)) {
                        openActivity(MainActivity.class);
                    } else {
                        // Result code 0x2 is returned to the caller on a normal successful submit.
                        setResult(0x2);
                    }
                    finish();
                    dialogInterface.dismiss();
                }).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // AlertDialog buttons exist only after show(), so the button color is set after the dialog
        // is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean useEventBus() {
        // Returns true to opt in to event delivery, which the batch upload path needs for
        // onEventMainThread.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from ShowImageActivity: request and result code are both 123 and the "type" extra
        // gives the index to delete.
        if (requestCode == 123 && resultCode == 123) {
            // With three photos and no placeholder, removing one leaves two, so the placeholder
            // returns at index 0, making size 3 and label 2/3.
            if (mData.size() == 3 && !mData.get(0).isAddImg()) {
                mData.remove(data.getIntExtra("type", 0));
                mData.add(0, new FeedbackEntity(null, true));
            } else {
                mData.remove(data.getIntExtra("type", 0));
            }
            // Both branches leave the placeholder at index 0, so size minus one is the photo
            // count.
            SpannableString spannableString = new SpannableString("添加照片 (" + (mData.size() - 1) + "/3)");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
            showImageCopywriting.setText(spannableString);  // 图片个数
            mFeedbackAdapter.notifyDataSetChanged();
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) { // 相机
            // Size 3 here is the placeholder plus two photos; the new photo is the third, so the
            // placeholder is dropped and the label reads 3/3.
            if (mData.size() == 3) {
                mData.remove(0);
                mData.add(new FeedbackEntity(tempFile, false));
                SpannableString spannableString = new SpannableString("添加照片 (3/3)");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
                showImageCopywriting.setText(spannableString);  // 图片个数
            } else {
                mData.add(new FeedbackEntity(tempFile, false));
                SpannableString spannableString = new SpannableString("添加照片 (" + (mData.size() - 1) + "/3)");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
                showImageCopywriting.setText(spannableString);  // 图片个数
            }
            mFeedbackAdapter.notifyDataSetChanged();
        } else if (requestCode == 0x208) {  // 图片库
            // When no data comes back nothing is added.
            if (data != null) {
                LogUtils.i("<==");
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result"); // 图片地址集合
                // Each path follows the camera rule; the picker was capped at the room left, so
                // the list stays at three photos or fewer.
                for (String image:
                     pathList
                     ) {
                    LogUtils.i("===>"+image);
                    File file = new File(image);
                    if (mData.size() == 3) {
                        mData.remove(0);
                        mData.add(new FeedbackEntity(file, false));
                        SpannableString spannableString = new SpannableString("添加照片 (3/3)");
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
                        showImageCopywriting.setText(spannableString);  // 图片个数
                    } else {
                        mData.add(new FeedbackEntity(file, false));
                        SpannableString spannableString = new SpannableString("添加照片 (" + (mData.size() - 1) + "/3)");
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
                        showImageCopywriting.setText(spannableString);  // 图片个数
                    }
                }
                mFeedbackAdapter.notifyDataSetChanged();
            } else {
                LogUtils.i("<==s");
            }

        } else if (requestCode == IMAGE_PREVIEW && resultCode == Activity.RESULT_OK) { // 图片预览
            // The preview result must carry a "path" extra, which is added with the same size rule
            // as the camera.
            String path = data.getStringExtra("path");
            File file = new File(path);
            if (mData.size() == 3) {
                mData.remove(0);
                mData.add(new FeedbackEntity(file, false));
                SpannableString spannableString = new SpannableString("添加照片 (3/3)");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
                showImageCopywriting.setText(spannableString);  // 图片个数
            } else {
                mData.add(new FeedbackEntity(file, false));
                SpannableString spannableString = new SpannableString("添加照片 (" + (mData.size() - 1) + "/3)");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#441d4060")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //颜色
                showImageCopywriting.setText(spannableString);  // 图片个数
            }
            mFeedbackAdapter.notifyDataSetChanged();
        }
    }
}
