/*
 * Fills the level chips from a string array at startup, then asks for categories in initData and
 * rebuilds the category chips when the CATEGORY_SKILL event arrives, keeping cateIds index-aligned
 * with categories. Each grid allows one choice through selectOnly. Submit checks category, level,
 * note length and network, in that order, before applySkill posts the form with a signed
 * Authorization header. The reply's code decides whether the screen shows success and closes,
 * clears information and closes, or stays open with a message. Analytics page tracking is paired
 * across onResume and onPause.
 */
package com.mellafen.android.ui.beservice;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mellafen.android.R;
import com.mellafen.android.adapter.SkillAuthAdapter;
import com.mellafen.android.entity.AboutHairMain;
import com.mellafen.android.entity.CategorySortEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.SkillAuthLevelEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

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
 * 技能品类认证: the applicant picks one service category and a skill level, adds a short note and
 * sends the application.
 */
public class ApplySkillCategoryActivity extends BaseActivity {

    /**
     * Upper bound on the trimmed note length: a 240-character note passes and a 241-character one
     * is refused at submit.
     */
    private static final int MAX_CONTENT = 240;

    @ViewInject(R.id.category_list)
    private RecyclerView categoryList;

    @ViewInject(R.id.level_list)
    private RecyclerView levelList;

    @ViewInject(R.id.skill_describe)
    private EditText skillDescribe;

    @ViewInject(R.id.submit)
    private TextView submit;

    /** Category chips, in the order of the CATEGORY_SKILL answer; cateIds holds the matching ids. */
    private final List<SkillAuthLevelEntity> categories = new ArrayList<>();
    /**
     * Kept index-aligned with categories because both are cleared and appended together in
     * onEventMainThread, so the selected chip's index picks its id at submit.
     */
    private final List<String> cateIds = new ArrayList<>();
    /**
     * Level chips, filled once in initView; the selected entry's getSkillLevel value is what gets
     * sent.
     */
    private final List<SkillAuthLevelEntity> levels = new ArrayList<>();
    private SkillAuthAdapter categoryAdapter;
    private SkillAuthAdapter levelAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_skill_category;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        init(getString(R.string.skill_apply_title), true);
        // The adapters hold the same list objects the activity later mutates, so refilling
        // categories needs only a notifyDataSetChanged.
        categoryAdapter = new SkillAuthAdapter(R.layout.skill_auth_item, categories);
        categoryList.setLayoutManager(new GridLayoutManager(this, 2));
        categoryList.setAdapter(categoryAdapter);

        // Levels come from resources, so this grid is ready before any network answer, while the
        // category grid stays empty until the event arrives.
        for (String level : getResources().getStringArray(R.array.skill_levels)) {
            levels.add(new SkillAuthLevelEntity(false, level));
        }
        levelAdapter = new SkillAuthAdapter(R.layout.skill_auth_item, levels);
        levelList.setLayoutManager(new GridLayoutManager(this, 2));
        levelList.setAdapter(levelAdapter);
    }

    @Override
    protected void initData() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "appointmenttype");
        // The answer comes back as the CATEGORY_SKILL event.
        CommonNetworkUtils.getInstance().getNetworkData("CATEGORY_SKILL", this, params, 1, 0);
    }

    @Override
    protected void initListener() {
        // Both grids share selectOnly, so a tap changes the selection only within its own grid.
        categoryAdapter.setOnItemClickListener((adapter, view, position) -> selectOnly(categories, adapter, position));
        levelAdapter.setOnItemClickListener((adapter, view, position) -> selectOnly(levels, adapter, position));
        submit.setOnClickListener(v -> {
            if (!Util.isClickAllowed()) {
                return;
            }
            // Either index is -1 when nothing is chosen; the checks below stop at the first
            // failure, so with no category and an over-long note only the category message shows.
            int cate = selectedIndex(categories);
            int level = selectedIndex(levels);
            String content = skillDescribe.getText().toString().trim();
            if (cate < 0) {
                showToastMsgShort(getString(R.string.skill_apply_no_category));
            } else if (level < 0) {
                showToastMsgShort(getString(R.string.skill_apply_no_level));
            } else if (content.length() > MAX_CONTENT) {
                // Length is measured after trim, so surrounding whitespace does not count, and an
                // empty note is accepted.
                showToastMsgShort(getString(R.string.skill_apply_too_long));
            } else if (!Util.isNetworkAvailable(this)) {
                showToastMsgShort("请检查网络");
            } else {
                // cate indexes cateIds directly, which relies on cateIds staying aligned with
                // categories.
                applySkill(cateIds.get(cate), levels.get(level).getSkillLevel(), content);
            }
        });
    }

    /** Single choice: the tapped chip is selected and every other one cleared. */
    private void selectOnly(List<SkillAuthLevelEntity> list, BaseQuickAdapter adapter, int position) {
        // Every entry's flag is rewritten, so at most one entry is selected afterwards, and
        // tapping the already selected chip keeps it selected.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(i == position);
        }
        // A full refresh because two rows can change: the old selection and the new one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first selected index, or -1 when none is selected or the list is empty.
     */
    private int selectedIndex(List<SkillAuthLevelEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        if ("CATEGORY_SKILL".equals(msg.getMsg())) {
            // Both lists are cleared first, so a repeated answer replaces the chips instead of
            // appending, and any earlier category choice is dropped; a null payload leaves an
            // empty grid.
            categories.clear();
            cateIds.clear();
            // Unchecked cast: the CATEGORY_SKILL payload is taken to be the grouped category list.
            List<CategorySortEntity> groups = (List<CategorySortEntity>) msg.getObj();
            if (groups != null) {
                for (CategorySortEntity group : groups) {
                    // Groups without category_info are skipped, and categories from all remaining
                    // groups are flattened into one grid.
                    if (group.getCategory_info() == null) {
                        continue;
                    }
                    for (AboutHairMain category : group.getCategory_info()) {
                        // Entries with an empty cate_id are dropped, so every chip has an id to
                        // send.
                        if (!TextUtils.isEmpty(category.getCate_id())) {
                            categories.add(new SkillAuthLevelEntity(false, category.getCate_name()));
                            cateIds.add(category.getCate_id());
                        }
                    }
                }
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the application for one category at one skill level.
     */
    private void applySkill(String cateId, String skillLevel, String content) {
        // A LinkedHashMap keeps insertion order, so the signed pairs and the body parameters below
        // come out in the same order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "serverapplyskill");
        map.put("cate_id", cateId);
        map.put("skill_level", skillLevel);
        map.put("content", content);
        RequestParams params = new RequestParams("https://api.app.example/1.0/index.php");
        // The header is signed over the same pairs that are sent as body parameters.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        // The body gets exactly the pairs the header was computed over.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        // Hidden again in onFinished, which xUtils calls after success, error or cancel alike.
        showProgressBar("正在提交...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("技能认证申请:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 0 is success: the done message is shown and the screen closes.
                    if (code == 0) {
                        showToastMsgLong(getString(R.string.skill_apply_done));
                        finish();
                    } else if (code == 110 || code == 109) {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                        cleanInformation();
                        finish();
                    } else {
                        // Any other code keeps the screen open; the server's "msg" is shown, with
                        // ErrorCodeHandle's text only when "msg" is absent.
                        showToastMsgLong(jsonObject.optString("msg", ErrorCodeHandle.getInstance().init(code)));
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or has no integer "code".
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The form keeps its input, so the user can submit again.
                showToastMsgLong("提交失败，请检查网络");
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
    protected void onResume() {
        super.onResume();
        // onPause ends the page under the same simple class name that is started here, so the
        // start and end calls pair up.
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
