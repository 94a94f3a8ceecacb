/*
 * Shows one question with its answer options, lets the user change which options are chosen, and
 * submits the change. The question passed in through the launching intent supplies the id for a
 * details request. The parsed body fills detailsEntity, and addQuestionView draws one tappable
 * chip per answer while recording the chosen ids in selectId. Taps flip is_answer flags in
 * detailsEntity through updateData, which repaints every chip. The confirm button runs
 * updateAnswer, which compares the new selection with selectId and posts it only when they differ;
 * a successful submit broadcasts UPDATE_QUESTION_LIST and closes the screen.
 */
package com.mellafen.android.ui.answer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.entity.AnswerDetailsEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.QuestionEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnswerDetailsActivity extends BaseActivity {
    @ViewInject(R.id.container)
    private LinearLayout container;
    @ViewInject(R.id.tvConfirm)
    private TextView tvConfirm;
    @ViewInject(R.id.questionTitle)
    private TextView questionTitle;
    /**
     * Ids of the answers marked is_answer == 1 when the details were drawn, joined with "||" in
     * list order, e.g. "5||9". updateAnswer builds its string the same way, so equal strings mean
     * nothing changed.
     */
    private StringBuffer selectId = new StringBuffer();


    /**
     * Question handed over by startActivity; only its id is used, to request the details.
     */
    private QuestionEntity entity;

    /**
     * Details returned by the server. Its answer list is the only record of which options are
     * chosen, and taps edit it in place.
     */
    private AnswerDetailsEntity detailsEntity;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_question_details;
    }

    @Override
    protected void initView() {
        init("回答", true);
    }

    @Override
    protected void initData() {
        // Read under the same "entity" key that startActivity writes. showAnswerDetails
        // dereferences it at once, so the screen must be opened with an entity.
        entity = (QuestionEntity) getIntent().getSerializableExtra("entity");
        showAnswerDetails();
    }

    @Override
    protected void initListener() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit runs only when Util.isClickAllowed returns true and a network is
                // available; without a network a toast is shown and nothing is sent.
                if (Util.isClickAllowed()) {
                    if (Util.isNetworkAvailable(AnswerDetailsActivity.this)) {
                        updateAnswer();
                    } else {
                        showToastMsgShort("请检查网络");
                    }
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume under the same class-name key, so each
        // pause matches a resume.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


    /**
     * Entry point for other screens: the entity goes in as a Serializable extra that initData
     * reads back.
     */
    public static void startActivity(Context context, QuestionEntity entity) {
        Intent intent = new Intent(context, AnswerDetailsActivity.class);
        intent.putExtra("entity", entity);
        context.startActivity(intent);
    }


    /**
     * 问答详情
     */
    private void showAnswerDetails() {
        // The map repeats the posted parameters in the same insertion order, which LinkedHashMap
        // keeps. It is turned into the Authorization header value together with the stored user
        // token.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getquestioninfo");
        map.put("question_id", entity.getId());
        final RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(AnswerDetailsActivity.this), 0));
        params.addParameter("operate", "getquestioninfo");
        params.addParameter("question_id", entity.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("问题详情=>" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 0 means success and body holds the question JSON; any other code is
                    // turned into a message by ErrorCodeHandle. A missing code or body throws
                    // JSONException and shows a data-error toast.
                    if (object.getInt("code") == 0) {
                        Gson gson = new Gson();
                        detailsEntity = gson.fromJson(object.getString("body"), new TypeToken<AnswerDetailsEntity>() {
                        }.getType());
                        // Nothing is drawn when the body parses to null or has no answer list, and
                        // the container is left as it was.
                        if (detailsEntity != null && detailsEntity.getAnswer() != null) {
                            addQuestionView();
                        }

                    } else {
                        showToastMsgShort(ErrorCodeHandle.getInstance().init(object.getInt("code")));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures only show a toast, and the screen stays without
                // options.
                showToastMsgShort("加载失败");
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
     * Draws the question text and one chip per answer inside a freshly inflated label_item,
     * replacing whatever the container held. The container ends with exactly one child, which
     * updateData later looks up with getChildAt(0).
     */
    private void addQuestionView() {
        questionTitle.setText(detailsEntity.getContent());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        container.removeAllViews();
        // Inflated with a null parent, so the match-parent/wrap-content params built above are set
        // by hand before the view is added.
        View view = inflater.inflate(R.layout.label_item, null);
        ImageView imageView = view.findViewById(R.id.category_image);
        // 流式布局
        FlexboxLayout flexboxLayout = view.findViewById(R.id.flexbox_layout);
        imageView.setVisibility(View.GONE);
        for (int i = 0; i < detailsEntity.getAnswer().size(); i++) {
            final int is_answer = detailsEntity.getAnswer().get(i).getIs_answer();
            if (is_answer == 1) {
                // Puts "||" only between ids: with chosen ids 5 then 9, the first gives "5" and
                // the second "5||9".
                if (selectId.length() == 0) selectId.append(detailsEntity.getAnswer().get(i).getAnswer_id());
                else selectId.append("||" + detailsEntity.getAnswer().get(i).getAnswer_id());
            }
            final TextView tvView = new TextView(this);
            tvView.setGravity(Gravity.CENTER);
            tvView.setTextSize(14f);
            tvView.setPadding(Util.dp2px(12), 0, Util.dp2px(12), 0);
            tvView.setText(detailsEntity.getAnswer().get(i).getAnswer_content());
            tvView.setBackgroundResource(R.drawable.selector_shape_answer_item_bg);
            // Each chip is 30dp high and as wide as its text plus 12dp padding on each side, with
            // 4dp margins all round, and the flexbox wraps chips onto new lines.
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, Util.dp2px(30));
            lp.leftMargin = Util.dp2px(4);
            lp.rightMargin = Util.dp2px(4);
            lp.bottomMargin = Util.dp2px(4);
            lp.topMargin = Util.dp2px(4);
            tvView.setLayoutParams(lp);
            flexboxLayout.addView(tvView);
            // Copy of the loop index for the lambda. Chips are added in list order, so index i is
            // both the answer position and the flexbox child position.
            final int finalI = i;
            tvView.setOnClickListener((v) -> {
                updateData(finalI, tvView);
            });
            // Paints the initial state from the server's flag.
            setSelectView(tvView, is_answer);
        }
        view.setLayoutParams(params);
        container.addView(view);
    }

    /**
     * Flips the tapped answer's flag, enforces single choice when type is "1", then repaints every
     * chip from the flags. Example with type "1", answers [1,0,0], tap index 2: it becomes 1 and
     * the others are cleared, giving [0,0,1]. Tapping the selected chip again gives [0,0,0],
     * because clearing happens only when an answer is turned on. For other types each tap toggles
     * just that one answer.
     */
    private void updateData(int i, TextView tvView) {
        String type = detailsEntity.getType();
        int is_answer = detailsEntity.getAnswer().get(i).getIs_answer();
        detailsEntity.getAnswer().get(i).setIs_answer(is_answer == 0 ? 1 : 0);

        if ("1".equals(type)) {
            if (is_answer == 0) {
                // 单选
                for (int k = 0; k < detailsEntity.getAnswer().size(); k++) {
                    if (k != i) {
                        detailsEntity.getAnswer().get(k).setIs_answer(0);
                    }
                }
            }
        }

        // Relies on addQuestionView having put the label_item view as the container's only child,
        // with chips in the same order as the answer list.
        LinearLayout container = (LinearLayout) this.container.getChildAt(0);
        FlexboxLayout flexboxLayout = container.findViewById(R.id.flexbox_layout);
        for (int c = 0; c < detailsEntity.getAnswer().size(); c++) {
            setSelectView((TextView) flexboxLayout.getChildAt(c), detailsEntity.getAnswer().get(c).getIs_answer());
        }
    }

    /**
     * Only flags 0 and 1 change the chip. 0 makes it grey and unselected; 1 makes it white and
     * selected, so the background selector shows its selected state. Any other value leaves the
     * chip as it was.
     */
    private void setSelectView(TextView tv, int is_answer) {
        if (is_answer == 0) {
            tv.setTextColor(Color.parseColor("#999999"));
            tv.setSelected(false);
        } else if (is_answer == 1) {
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setSelected(true);
        }
    }

    /**
     * 修改回答
     */
    private void updateAnswer() {
        // Collects chosen ids in list order, each followed by "||", then trims the last separator.
        // Ids 5 and 9 give "5||9||", then "5||9"; no chosen ids give an empty string.
        StringBuffer answerIds = new StringBuffer();
        // If the details never loaded, the tap does nothing.
        if (detailsEntity != null && detailsEntity.getAnswer() != null) {
            for (int i = 0; i < detailsEntity.getAnswer().size(); i++) {
                if (detailsEntity.getAnswer().get(i).getIs_answer() == 1) {
                    answerIds.append(detailsEntity.getAnswer().get(i).getAnswer_id() + "||");
                }
            }

            String answer_ids;
            if (!TextUtils.isEmpty(answerIds)) {
                answer_ids = answerIds.substring(0, answerIds.length() - 2);
            } else {
                answer_ids = "";
            }
            // Both strings are built in list order, so an unchanged selection compares equal and
            // no request is sent.
            if (selectId.toString().equals(answer_ids)) {
                showToastMsgShort("没有修改");
                return;
            }
            Map<String, String> map = new LinkedHashMap<>();
            map.put("operate", "submitanswer");
            map.put("question_id", detailsEntity.getId());
            map.put("answer_ids", answer_ids);
            final RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
            params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(AnswerDetailsActivity.this), 0));
            params.addParameter("operate", "submitanswer");
            params.addParameter("question_id", detailsEntity.getId());
            params.addParameter("answer_ids", answer_ids);
            showProgressBar("正在提交...");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.i("修改答案=>" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        // On success, other screens are told to reload through the event bus
                        // before this screen closes.
                        if (object.getInt("code") == 0) {
                            showToastMsgShort("提交成功");
                            RongContext.getInstance().getEventBus().post(new EventMsg("UPDATE_QUESTION_LIST"));
                            finish();
                        } else {
                            showToastMsgShort(ErrorCodeHandle.getInstance().init(object.getInt("code")));
                        }
                    } catch (JSONException e) {
                        showToastMsgLong("数据异常");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // HTTP errors have their status code, message and response body logged; every
                    // error ends in the same failure toast.
                    if (ex instanceof HttpException) {
                        HttpException httpEx = (HttpException) ex;
                        String result = httpEx.getResult();
                        int responseCode = httpEx.getCode();
                        String responseMsg = httpEx.getMessage();
                        Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + result);
                    }
                    showToastMsgShort("提交失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                // Runs after success, error or cancel alike: it hides the progress bar.
                @Override
                public void onFinished() {
                    hideProgressBar();
                }
            });
        }
    }
}
