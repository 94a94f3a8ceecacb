/*
 * Lists the user's answered questions and lets them open one for editing, or pick several and
 * delete them. showAnswerList fetches the list, resets every item to normal mode with nothing
 * checked, and refreshes the adapter over the shared questionList. The edit button switches
 * between mode 1 (normal) and mode 2 (editing), which updateData copies into each item along with
 * check flags; while editing, the bottom bar offers select-all and delete. deleteAnswer sends the
 * checked ids and reloads the list. An UPDATE_QUESTION_LIST event, posted here after a delete and
 * by the details screen after a submit, also reloads it.
 */
package com.mellafen.android.ui.answer;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.QuestionAdapter;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.QuestionEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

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

public class QuestionAnswerListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.right_btn)
    private Button rightBtn;
    @ViewInject(R.id.rlBottom)
    private RelativeLayout rlBottom;
    @ViewInject(R.id.delete)
    private TextView delete;
    @ViewInject(R.id.selectAll)
    private TextView selectAll;
    @ViewInject(R.id.rv)
    private RecyclerView rv;

    /**
     * Screen mode: 1 normal, 2 editing. updateData copies it into each item's status, and every
     * successful reload resets it to 1.
     */
    private int status = 1;
    private QuestionAdapter adapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * keeps the same list object.
     */
    private List<QuestionEntity> questionList = new ArrayList<>();
    /**
     * 1 while the select-all button is in its cancel state, otherwise 0.
     */
    private int selectAllStatus = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_answer_list;
    }

    @Override
    protected void initView() {
        init("回答", true);
        rightBtn.setText("编辑");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        adapter = new QuestionAdapter(R.layout.question_item, questionList);

        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(adapter);
    }

    /**
     * Turns on event delivery to onEventMainThread.
     */
    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void initData() {
        showAnswerList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initListener() {
        // Tapping the circle toggles that item's check flag and background; tapping the item's
        // button opens the details screen for it.
        adapter.setListener((view, entity, position) -> {
            int i = view.getId();
            if (i == R.id.circleCheck) {
                entity.setCheck(entity.getCheck() == 1 ? 0 : 1);
                view.setBackgroundResource(entity.getCheck() == 1 ? R.drawable.question_selected_bg : R.drawable.question_select_bg);
                adapter.notifyItemChanged(position);
            } else if (i == R.id.tvBtn) {
                AnswerDetailsActivity.startActivity(QuestionAnswerListActivity.this, entity);
            }
        });
        rightBtn.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    /**
     * Pushes the current mode into every item and sets check flags. With isCheck true, only items
     * whose is_answer is 1 are checked and the others keep their flag; with false, every flag is
     * cleared. The whole list is then redrawn.
     */
    private void updateData(boolean isCheck) {
        for (int i = 0; i < questionList.size(); i++) {
            questionList.get(i).setStatus(status);
            if (isCheck) {
                if (questionList.get(i).getIs_answer() == 1) {
                    questionList.get(i).setCheck(1);
                }
            } else {
                questionList.get(i).setCheck(0);
            }
        }
        adapter.notifyDataSetChanged();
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
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * 回答列表
     */
    private void showAnswerList() {
        // Without a network only a toast is shown and the current list is kept.
        if (Util.isNetworkAvailable(this)) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("operate", "getquestionlist");
            final RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
            params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(QuestionAnswerListActivity.this), 0));
            params.addParameter("operate", "getquestionlist");
            showProgressBar("加载中...");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.i("问答列表展示=>" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 0) {
                            Gson gson = new Gson();
                            List<QuestionEntity> mList = gson.fromJson(object.getString("body"), new TypeToken<List<QuestionEntity>>() {
                            }.getType());
                            // Each loaded item starts in normal mode and unchecked, and the screen
                            // leaves editing, so a successful reload ends any selection in
                            // progress. A null body leaves the list untouched.
                            if (mList != null) {
                                questionList.clear();
                                for (int i = 0; i < mList.size(); i++) {
                                    QuestionEntity entity = mList.get(i);
                                    entity.setStatus(1);
                                    entity.setCheck(0);
                                    questionList.add(entity);
                                }
                                status = 1;
                                rightBtn.setText("编辑");
                                rlBottom.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Server errors show the response's msg text.
                            showToastMsgLong(object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        showToastMsgLong("数据异常");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToastMsgShort("加载失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    hideProgressBar();
                }
            });
        } else {
            showToastMsgShort("请检查网络");
        }
    }

    /**
     * Reloads the list whenever an UPDATE_QUESTION_LIST event arrives, whether from the details
     * screen after a submit or from deleteAnswer.
     */
    @Override
    public void onEventMainThread(EventMsg msg) {
        if ("UPDATE_QUESTION_LIST".equals(msg.getMsg())) {
            showAnswerList();
        }
    }

    /**
     * Sends the ids of checked items joined with "||": checked ids 3 and 7 give "3||7||", trimmed
     * to "3||7". With nothing checked the buffer is empty, the length test fails, and a toast asks
     * for at least one selection.
     */
    private void deleteAnswer() {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < questionList.size(); i++) {
            QuestionEntity entity = questionList.get(i);
            if (entity.getCheck() == 1) {
                ids.append(entity.getId() + "||");
            }
        }
        if (ids.length() > 2) {
            String ids_str = ids.substring(0, ids.length() - 2);
            // The map mirrors the posted parameters in the same order and, along with the user
            // token, feeds the Authorization header value.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("operate", "delwaiteranswer");
            map.put("question_ids", ids_str);
            final RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
            params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(QuestionAnswerListActivity.this), 0));
            params.addParameter("operate", "delwaiteranswer");
            params.addParameter("question_ids", ids_str);
            showProgressBar("删除中...");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.i("删除已回答的问题=>" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 0) {
                            showToastMsgShort("问题删除成功");
                            // Success also posts UPDATE_QUESTION_LIST, which reaches
                            // onEventMainThread in this screen too.
                            RongContext.getInstance().getEventBus().post(new EventMsg("UPDATE_QUESTION_LIST"));
                        } else {
                            showToastMsgLong(object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        showToastMsgLong("数据异常");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToastMsgShort("删除失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the list is reloaded from the server
                    // whatever the outcome.
                    hideProgressBar();
                    showAnswerList();
                }
            });
        } else {
            showToastMsgShort("请至少选中一个");
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.right_btn) {
            // Entering editing shows the bottom bar and resets select-all to its first state;
            // leaving editing hides the bar. Both paths clear every check flag through updateData.
            if (status == 1) {
                status = 2;
                rightBtn.setText("完成");
                selectAllStatus = 0;
                selectAll.setText("全选");
                rlBottom.setVisibility(View.VISIBLE);
                updateData(false);
            } else {
                status = 1;
                rightBtn.setText("编辑");
                rlBottom.setVisibility(View.GONE);
                updateData(false);
            }

        } else if (i == R.id.selectAll) {

            // Flips between checking every answered item and clearing all checks, and the label
            // follows the new state.
            selectAllStatus = selectAllStatus == 1 ? 0 : 1;
            updateData(selectAllStatus != 0);
            selectAll.setText(selectAllStatus == 0 ? "全选" : "取消");

        } else if (i == R.id.delete) {
            // Delete runs only when Util.isClickAllowed returns true and a network is available;
            // otherwise nothing happens and no message is shown.
            if (Util.isClickAllowed()) {
                if (Util.isNetworkAvailable(this)) {
                    deleteAnswer();
                }
            }
        }
    }
}
