/*
 * Runs the complaint form. initView reads the intent extras, builds one radio button per
 * configured reason and shows a horizontal strip that starts with only the add slot. The listeners
 * keep the reason, the counter and mData in step with the user. On submit, the text is checked and
 * then either the screenshots are uploaded or the request is sent straight away. An upload
 * finishes through the event bus in onEventMainThread, which passes the joined ids to
 * sendComplaint. sendComplaint reads the reason and content fields that submit stored earlier, and
 * reports success through a dialog that sets RESULT_OK.
 */
package com.mellafen.android.ui.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.mellafen.android.R;
import com.mellafen.android.adapter.FeedbackAdapter;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.FeedbackEntity;
import com.mellafen.android.entity.UploadMediaFilesEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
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
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Report (complain about) a user or provider: a reason, a description and up to three screenshots.
 * The screenshots are uploaded first, their ids are then sent with the complaint.
 */
public class UserComplaintActivity extends BaseActivity {

    /**
     * Caps the pictures held in mData and sets how many more the album may return.
     */
    private static final int MAX_IMAGES = 3;
    /**
     * Shown in the counter and checked against the trimmed text at submit.
     */
    private static final int MAX_CONTENT = 240;
    /**
     * Lets onActivityResult tell the album's result apart from other results.
     */
    private static final int REQUEST_ALBUM = 0x208;
    /** Tag of the upload event, so the ids are not taken for another screen's MEDIA_FILES_UPLOAD. */
    private static final String UPLOAD_TAG = "COMPLAINT_IMAGE_UPLOAD";

    @ViewInject(R.id.complaint_reasons)
    private RadioGroup complaintReasons;

    @ViewInject(R.id.complaint_content)
    private EditText complaintContent;

    @ViewInject(R.id.complaint_len)
    private TextView complaintLen;

    @ViewInject(R.id.image_list)
    private RecyclerView imageList;

    @ViewInject(R.id.submit)
    private TextView submit;

    /** 1: complaint about a user or provider (profile screens); the order id is empty then. */
    private int type;
    /**
     * Never null after initView, so the appointment_id parameter is at worst empty.
     */
    private String orderId;
    private String targetId;
    /**
     * Empty means no reason is checked, and submit then refuses to send.
     */
    private String reason = "";
    /**
     * Set at submit and read later by sendComplaint, which may run only after the upload event
     * arrives.
     */
    private String content = "";

    /** Picked screenshots; the last entry is the add slot while fewer than three are picked. */
    private final List<FeedbackEntity> mData = new ArrayList<>();
    /**
     * Holds the same mData list, so every change to mData is followed by notifyDataSetChanged.
     */
    private FeedbackAdapter mFeedbackAdapter;

    /**
     * Opens the complaint screen; with a positive requestCode the context must be an Activity and
     * gets RESULT_OK back once the complaint is accepted.
     *
     * @param type     1 = a user or provider
     * @param orderId  the order concerned, "" for none
     * @param targetId id of the user or provider complained about
     */
    public static void openActivity(Context context, int type, String orderId, String targetId, int requestCode) {
        Intent intent = new Intent(context, UserComplaintActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("orderId", orderId);
        intent.putExtra("targetId", targetId);
        if (requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A requestCode of zero or less starts the screen without waiting for a result.
            context.startActivity(intent);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_complaint;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        init(getString(R.string.complaint_title), true);
        Intent intent = getIntent();
        // A missing extra defaults to 1.
        type = intent.getIntExtra("type", 1);
        orderId = intent.getStringExtra("orderId") == null ? "" : intent.getStringExtra("orderId");
        targetId = intent.getStringExtra("targetId");

        for (String item : getResources().getStringArray(R.array.complaint_reasons)) {
            RadioButton button = new RadioButton(this);
            // Each button gets its own generated id, so the RadioGroup keeps exactly one checked
            // and the listener can find the button by checkedId.
            button.setId(View.generateViewId());
            button.setText(item);
            complaintReasons.addView(button);
        }
        complaintLen.setText("0/" + MAX_CONTENT);

        // The list starts as just the add slot, so pickedCount is 0.
        mData.add(new FeedbackEntity(null, true));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(manager);
        mFeedbackAdapter = new FeedbackAdapter(this, mData);
        imageList.setAdapter(mFeedbackAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        complaintReasons.setOnCheckedChangeListener((group, checkedId) -> {
            // If no button matches checkedId, for example -1 after the check is cleared, the
            // reason goes back to "".
            RadioButton button = group.findViewById(checkedId);
            reason = button == null ? "" : button.getText().toString();
        });

        complaintContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw text, spaces included, while submit checks the trimmed length.
                complaintLen.setText(s.length() + "/" + MAX_CONTENT);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The add slot opens the album for the remaining places; a picked screenshot is removed.
        mFeedbackAdapter.setOnItemClickLitener((view, position) -> {
            if (mData.get(position).isAddImg()) {
                // The album is allowed only the free places; for example, with one picture picked
                // it may return two.
                ImageSelectorUtils.openPhoto(this, REQUEST_ALBUM, false, MAX_IMAGES - pickedCount());
            } else {
                mData.remove(position);
                // Removing one of three pictures leaves a list with no add slot at its end. The
                // slot is put back here, so [A, B, C] becomes [A, C, add].
                if (!mData.get(mData.size() - 1).isAddImg()) {
                    mData.add(new FeedbackEntity(null, true));
                }
                mFeedbackAdapter.notifyDataSetChanged();
            }
        });

        submit.setOnClickListener(v -> {
            // Repeated taps that Util.isClickAllowed refuses are dropped.
            if (!Util.isClickAllowed()) {
                return;
            }
            // Leading and trailing spaces are cut before the length check and before sending.
            content = complaintContent.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                showToastMsgShort(getString(R.string.complaint_no_reason));
            } else if (content.length() > MAX_CONTENT) {
                showToastMsgShort(getString(R.string.complaint_too_long));
            } else if (!Util.isNetworkAvailable(this)) {
                showToastMsgShort("请检查网络");
            } else if (pickedCount() > 0) {
                ArrayList<File> files = new ArrayList<>();
                for (FeedbackEntity entity : mData) {
                    // Files are collected in strip order, skipping the add slot.
                    if (!entity.isAddImg()) {
                        files.add(entity.getmFile());
                    }
                }
                CommonNetworkUtils.getInstance().clearnFileList();
                CommonNetworkUtils.getInstance().uploadMediaFiles(this, files, UPLOAD_TAG);
            } else {
                // With no screenshots, the request goes out with an empty image_id.
                sendComplaint("");
            }
        });
    }

    /**
     * Counts the real pictures, from 0 to MAX_IMAGES, without the add slot.
     */
    private int pickedCount() {
        int count = 0;
        for (FeedbackEntity entity : mData) {
            if (!entity.isAddImg()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        // Events with any other tag are ignored, including other screens' uploads.
        if (UPLOAD_TAG.equals(msg.getMsg())) {
            StringBuilder imageId = new StringBuilder();
            for (UploadMediaFilesEntity entity : (ArrayList<UploadMediaFilesEntity>) msg.getObj()) {
                // The separator goes only between ids. Ids 5, 7 and 9 give "5||7||9", and a single
                // id 5 gives "5".
                if (imageId.length() > 0) {
                    imageId.append("||");
                }
                imageId.append(entity.getId());
            }
            sendComplaint(imageId.toString());
        }
    }

    /**
     * Sends the complaint; image ids are joined with "||" as in the feedback request.
     */
    private void sendComplaint(String imageId) {
        // Insertion order is kept, so encryptionString and the parameter loop both walk the pairs
        // in the order they are put.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "usercomplaint");
        map.put("type", String.valueOf(type));
        map.put("appointment_id", orderId);
        map.put("target", targetId);
        map.put("reason", reason);
        map.put("content", content);
        map.put("image_id", imageId);
        RequestParams params = new RequestParams("https://api.example/1.0/index.php");
        // The header is signed over the same pairs that are sent as parameters.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addParameter(entry.getKey(), entry.getValue());
        }
        // Hidden again in onFinished.
        showProgressBar("正在提交...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("举报:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Success: the result is set only when the user confirms the dialog.
                        dialogShow();
                    } else if (code == 110 || code == 109) {
                        // For these two codes, the message comes from ErrorCodeHandle, then
                        // cleanInformation runs and the screen closes.
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                        cleanInformation();
                        finish();
                    } else {
                        // The server's msg is preferred; without it, the ErrorCodeHandle text for
                        // the code is shown.
                        showToastMsgLong(jsonObject.optString("msg", ErrorCodeHandle.getInstance().init(code)));
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or has no integer code.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToastMsgLong("提交失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation, so the progress bar is
                // always hidden.
                hideProgressBar();
            }
        });
    }

    private void dialogShow() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(R.string.complaint_done)
                .setPositiveButton("知道了", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }).create();
        // The dialog cannot be cancelled, so it closes only through its button, which always sets
        // RESULT_OK and finishes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, or a picker closed without data, are ignored.
        if (requestCode == REQUEST_ALBUM && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null) {
                // Drop the add slot, append the picks, and put the slot back while there is room.
                mData.remove(mData.size() - 1);
                for (String path : paths) {
                    // Picks beyond three are dropped. With [A, add] and three new picks, the slot
                    // is removed, B and C are added, D is skipped, and no slot returns.
                    if (mData.size() < MAX_IMAGES) {
                        mData.add(new FeedbackEntity(new File(path), false));
                    }
                }
                if (mData.size() < MAX_IMAGES) {
                    mData.add(new FeedbackEntity(null, true));
                }
                mFeedbackAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the page end in onPause for analytics page tracking.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
