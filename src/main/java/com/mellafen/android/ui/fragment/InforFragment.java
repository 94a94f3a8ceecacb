/*
 * Shows a provider profile page: basic details, evaluation and similarity tag clouds, a
 * question-and-answer list and, for brokers, order-rate figures. Data arrives by two routes. Some
 * requests go through CommonNetworkUtils, tagged with a string such as "ANSWER_LIST" or
 * "SERVICE_INFO", and come back as EventMsg objects that onEventMainThread dispatches on that same
 * string. Others are direct xUtils POSTs whose callbacks render results in place. A "SERVICE_INFO"
 * event drives setServiceUi, which then starts the label, accord and, for brokers, order-rate
 * requests. The bus subscription lives from onViewCreated to onDestroyView. labelGeneration keeps
 * overlapping tag rebuilds from mixing their rows.
 */
package com.mellafen.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.entity.BundleView;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.LabelEntity;
import com.mellafen.android.entity.QuestionShowEntity;
import com.mellafen.android.entity.ServiceInfoEntity;
import com.mellafen.android.entity.SimilarityEntity;
import com.mellafen.android.http.HttpCommon;
import com.mellafen.android.ui.personalcenter.BondActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.mellafen.android.widget.ViewPagerForScrollView;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.text.DecimalFormat;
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

public class InforFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(R.id.ivSex)
    private ImageView ivSex;
    @ViewInject(R.id.llSexBg)
    private LinearLayout llSexBg;
    @ViewInject(R.id.headImage)
    private RoundImageViewMain headImage;
    @ViewInject(R.id.tvNickname)
    private TextView tvNickname;
    @ViewInject(R.id.tvSearchId)
    private TextView tvSearchId;
    @ViewInject(R.id.tvSex)
    private TextView tvSex;
    @ViewInject(R.id.tvAge)
    private TextView tvAge;
    @ViewInject(R.id.tvAdderss)
    private TextView tvAdderss;
    @ViewInject(R.id.tvGuaranteeMoney)
    private TextView tvGuaranteeMoney;
    @ViewInject(R.id.tvPraiseNum)
    private TextView tvPraiseNum;
    @ViewInject(R.id.tvMiddleNum)
    private TextView tvMiddleNum;
    @ViewInject(R.id.tvNegativeNum)
    private TextView tvNegativeNum;
    @ViewInject(R.id.tvSimilarPraise)
    private TextView tvSimilarPraise;
    @ViewInject(R.id.tvSimilarMiddle)
    private TextView tvSimilarMiddle;
    @ViewInject(R.id.tvSimilarNegative)
    private TextView tvSimilarNegative;
    @ViewInject(R.id.tvStature)
    private TextView tvStature;
    @ViewInject(R.id.tvPersonalIntroduce)
    private TextView tvPersonalIntroduce;
    @ViewInject(R.id.llSimilarContainer)
    private LinearLayout llSimilarContainer;
    @ViewInject(R.id.llEvaluateContainer)
    private LinearLayout llEvaluateContainer;
    @ViewInject(R.id.authSeal)
    private ImageView authSeal;
    @ViewInject(R.id.llEvaluate)
    private LinearLayout llEvaluate;
    @ViewInject(R.id.llRate)
    private LinearLayout llRate;
    @ViewInject(R.id.successRate)
    private TextView successRate;
    @ViewInject(R.id.orderRate)
    private TextView orderRate;
    @ViewInject(R.id.favorableRate)
    private TextView favorableRate;
    @ViewInject(R.id.llPlatformIndentification)
    private LinearLayout llPlatformIndentification;
    @ViewInject(R.id.questionContainer)
    private LinearLayout questionContainer;
    @ViewInject(R.id.ivVipIdentification)
    private ImageView ivVipIdentification;
    @ViewInject(R.id.ivAgentIdentification)
    private ImageView ivAgentIdentification;

    /**
     * Taken from the "bundleView" argument in onCreate; onCreateView hands the inflated root to it
     * as the object for position 0.
     */
    private ViewPagerForScrollView viewPager;
    /**
     * Null until the first "SERVICE_INFO" event; setServiceUi reads it without a null check, so it
     * must only run after that event has set this field.
     */
    private ServiceInfoEntity serviceInfoEntity;
    /**
     * Replaced wholesale by each accord response; addViewSimilar reads its items, including when a
     * "SERVICE_RECORD" event asks for a re-render with no new request.
     */
    private SimilarityEntity mSimilarityEntity = new SimilarityEntity();
    /**
     * Holds the last "ANSWER_LIST" payload; it is cleared and refilled rather than appended to, so
     * setQuestionView always renders exactly one response.
     */
    private List<QuestionShowEntity> questionList = new ArrayList<>();
    /**
     * Sent as waiter_id by the requests about the viewed provider; it defaults to an empty string
     * when the argument is absent.
     */
    private String serviceId = "";
    /**
     * Filled by the evaluate-label responses; addViewMethod works on a copy of it, so later
     * responses can clear and refill it while a rebuild is still running.
     */
    private List<LabelEntity> evaluateLabelList = new ArrayList<>();
    /**
     * The raw head-portrait value from the last setServiceUi call; when it is empty, a tap on the
     * head image does nothing.
     */
    private String imageUrl = "";
    /**
     * "0" means the page shows the logged-in user: the question list uses the saved user id and
     * the city is cached. Any other value, including the default "1", uses serviceId.
     */
    private String activityType;
    private int defaultHeadImage = R.drawable.default_man_head_image;
    /**
     * Raised by one at the start of each addViewMethod run. Work posted by a run only touches the
     * UI while its captured number still matches. Example: run A captures 1, then run B raises it
     * to 2 and clears the container, so A's pending posts compare 1 with 2 and add nothing.
     */
    private int labelGeneration;

    /**
     * Called from onViewCreated, so the injected views must already be bound by the time it runs.
     */
    @Override
    protected void init() {
        tvGuaranteeMoney.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    /**
     * Reads the arguments that newInstance stores; getArguments() is used without a null check, so
     * the fragment must be created through newInstance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BundleView bundleView = getArguments().getParcelable("bundleView");
        viewPager = bundleView != null ? (ViewPagerForScrollView) bundleView.getView() : null;
        serviceId = getArguments().getString("serviceId", "");
        activityType = getArguments().getString("activityType", "1");

        // Own profile ("0") asks for the questions under the logged-in user's id; any other type
        // asks for them under the viewed provider's id.
        if ("0".equals(activityType)){
            getQuestionList(AppSPUtils.getUserId(getActivity()));
        } else {
            getQuestionList(serviceId);
        }

    }

    /**
     * 创建实例
     */
    public static InforFragment newInstance(BundleView data, String from, String serviceId) {
        // These keys must match the ones read in onCreate. The second parameter is stored as
        // "activityType", and "0" there selects the own-profile behaviour.
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundleView", data);
        bundle.putString("serviceId", serviceId);
        bundle.putString("activityType", from);
        InforFragment inforFragment = new InforFragment();
        inforFragment.setArguments(bundle);
        return inforFragment;
    }

    /**
     * Subscribes to the shared bus once per view. The paired unregister in onDestroyView keeps a
     * recreated view from subscribing twice.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i("onViewCreated()");
        //向EventBus注册一个订阅者
        RongContext.getInstance().getEventBus().register(this);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View mainView = inflater.inflate(R.layout.fragment_info, container, false);
        //一般写法对于PageView返回的View，我们需要添加如下代码：
        viewPager.setObjectForPosition(mainView, 0);
        LogUtils.i("onCreateView()");
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解绑EventBus
        RongContext.getInstance().getEventBus().unregister(this);
    }

    /**
     * Dispatches each bus event by its message string. The method name follows the bus convention
     * for delivery on the main thread, which the view changes below require.
     */
    public void onEventMainThread(EventMsg event) {
        //相似度的数据请求成功后
        if ("SERVICE_RECORD".equals(event.getMsg())) {
            addViewSimilar();
        } else if ("SERVICE_INFO".equals(event.getMsg())) {
            serviceInfoEntity = (ServiceInfoEntity) event.getObj();
            setServiceUi();
        } else if ("ANSWER_LIST".equals(event.getMsg())) {
            // Unchecked cast: the payload of an "ANSWER_LIST" event must be a List of
            // QuestionShowEntity, or a ClassCastException surfaces when items are read.
            List<QuestionShowEntity> items = (List<QuestionShowEntity>) event.getObj();
            this.questionList.clear();
            this.questionList.addAll(items);
            setQuestionView();
        } else if ("DELETE_QUESTION_LIST".equals(event.getMsg()) || "UPDATE_QUESTION_LIST".equals(event.getMsg())) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("operate", "getwaiterquestion");
            map.put("waiter_id", AppSPUtils.getUserId(getActivity()));
            CommonNetworkUtils.getInstance().getNetworkData("ANSWER_LIST", getActivity(), map, 1, 0);
        } else if ("CHANGE_USER_INFO_UPDATE".equals(event.getMsg())) {
            updateUserInfo();
        }
    }

    /**
     * 获取服务者信息
     */
    private void getServerInfo() {
        // Requests the logged-in user's own details, tagged "SERVICE_INFO", so the reply reaches
        // setServiceUi through the event handler.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "rongserverdetail");
        map.put("server_id", AppSPUtils.getUserId(getActivity()));
        CommonNetworkUtils.getInstance().getNetworkData("SERVICE_INFO", getActivity(), map, 1, 0);
    }

    /**
     * 显示问答列表
     */
    private void setQuestionView() {
        // Clearing first makes each call a full rebuild, so repeated events never duplicate rows;
        // an empty list leaves the container empty.
        questionContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //从java代码中动态加载布局文件
        //把动态布局绑定到LinearLayout布局中
        for (int i = 0; i < questionList.size(); i++) {
            // Inflating with a null parent drops the root layout_ attributes of the row layout,
            // and the row takes the container's default layout params when it is added.
            View convertView = inflater.inflate(R.layout.question_answer_show, null);
            TextView question = convertView.findViewById(R.id.question);
            TextView answer = convertView.findViewById(R.id.answer);
            question.setText(questionList.get(i).getQuestion());
            answer.setText(questionList.get(i).getAnswer());
            questionContainer.addView(convertView);
        }
    }

    /**
     * 设置模特信息
     */
    private void setServiceUi() {
        // Fills every profile view from serviceInfoEntity and then starts the evaluation-label and
        // accord requests for serviceId. Brokers also get the order-rate request; those responses
        // fill the tag containers and rate panel later.
        tvNickname.setText(serviceInfoEntity.getNickname());
        tvSearchId.setText("UID：" + serviceInfoEntity.getServer_number());
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_man_head_image)
                .error(R.drawable.default_man_head_image);
        // With no portrait URL, a default drawable is picked by gender: "1" loads the man image
        // and any other value loads the woman image. The placeholder and error drawables also
        // cover failed URL loads.
        if (TextUtils.isEmpty(serviceInfoEntity.getHeadportrait())) {
            if (serviceInfoEntity.getGender().equals("1")) {
                Glide.with(getActivity()).load(R.drawable.default_man_head_image).apply(options).into(headImage);
            } else {
                Glide.with(getActivity()).load(R.drawable.default_woman_head_image).apply(options).into(headImage);
            }
        } else {
            Glide.with(getActivity()).load(serviceInfoEntity.getHeadportrait()).apply(options).into(headImage);
        }
        // The raw value is kept even when empty, which is what lets onClick skip the viewer for
        // users with no portrait.
        imageUrl = serviceInfoEntity.getHeadportrait();
        // Gender "1" selects the background state and the man icon; every other value, including
        // an empty one, gets the unselected state and the woman icon.
        if (serviceInfoEntity.getGender().equals("1")) {
            llSexBg.setSelected(true);
            ivSex.setImageResource(R.drawable.man_bg);
        } else if (!serviceInfoEntity.getGender().equals("1")) {
            llSexBg.setSelected(false);
            ivSex.setImageResource(R.drawable.woman_bg);
        }

        //是否是VIP用户
        if (serviceInfoEntity.getIs_vip().equals("1")) {
            ivVipIdentification.setVisibility(View.VISIBLE);
        } else {
            ivVipIdentification.setVisibility(View.GONE);
        }

        //是否是经纪人
        try {
            if (serviceInfoEntity.getIs_broker().equals("1")) {
                authSeal.setVisibility(View.VISIBLE);
                llPlatformIndentification.setVisibility(View.VISIBLE);
                ivAgentIdentification.setVisibility(View.VISIBLE);
                // The rate panel llRate is not shown here; it becomes visible only when this
                // request answers with code 0.
                getServiceAgentOrderInfo();
            } else {
                llPlatformIndentification.setVisibility(View.GONE);
                ivAgentIdentification.setVisibility(View.GONE);
                llRate.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.i("数据解析异常2");
            e.printStackTrace();
        }

        String s = serviceInfoEntity.getAge();
        // The age value is written into tvSex, and an empty age shows as "0". updateUserInfo
        // writes the saved age into the same view.
        tvSex.setText(TextUtils.isEmpty(s) ? "0" : s);
        // The constellation goes into tvAge, matching updateUserInfo.
        tvAge.setText(serviceInfoEntity.getConstellation());
        String city = serviceInfoEntity.getServe_city_name();
        // Only the own-profile page caches the service city under "CITY"; pages for other
        // providers leave the cached value alone.
        if ("0".equals(activityType)) {
            AppSPUtils.put(getActivity(),"CITY",city);
        }
        if ("1".equals(serviceInfoEntity.getIs_broker())) {
            float number1 = (float) (Math.random() * 13.3F + 2.7F);
            DecimalFormat df = new DecimalFormat("0.0");
            tvAdderss.setText(df.format(number1) + "km");
        } else {
            // A non-broker with a city shows "city | distance"; with no city the whole field shows
            // "-" and the distance is not displayed.
            if (!TextUtils.isEmpty(city)) {
                tvAdderss.setText(city + " | " + serviceInfoEntity.getDistance());
            } else {
                tvAdderss.setText("-");
            }
        }
        //模特评论标签
        tvPraiseNum.setText("好评 " + (serviceInfoEntity.getGood_evaluate().equals("0") ? "" : serviceInfoEntity.getGood_evaluate()));
        // As on the line above, a count of "0" leaves only the label and its trailing space, so 0
        // shows "中评 " and 5 shows "中评 5". The three accord counts below follow the same rule.
        tvMiddleNum.setText("中评 " + (serviceInfoEntity.getMedium_evaluate().equals("0") ? "" : serviceInfoEntity.getMedium_evaluate()));
        tvNegativeNum.setText("差评 " + (serviceInfoEntity.getBad_evaluate().equals("0") ? "" : serviceInfoEntity.getBad_evaluate()));
        //模特相似度标签数量
        tvSimilarPraise.setText("比视频美 " + (serviceInfoEntity.getGood_accord().equals("0") ? "" : serviceInfoEntity.getGood_accord()));
        tvSimilarMiddle.setText("与视频相似 " + (serviceInfoEntity.getMedium_accord().equals("0") ? "" : serviceInfoEntity.getMedium_accord()));
        tvSimilarNegative.setText("与视频不符 " + (serviceInfoEntity.getBad_accord().equals("0") ? "" : serviceInfoEntity.getBad_accord()));

        // Raw height and weight are joined with units, so height 170 and weight 50 give "170cm |
        // 50kg".
        tvStature.setText(serviceInfoEntity.getHeight() + "cm | " + serviceInfoEntity.getWeight() + "kg");
        tvPersonalIntroduce.setText(serviceInfoEntity.getServer_sign());
        //模特评论标签
        getServiceEvaluateLabel();
        //模特评论相似度
        getServiceAccord();
    }

    /**
     * 获取模特评论相似度
     */
    private void getServiceAccord() {
        // The map holds the same pairs as the body parameters below and is used only to build the
        // Authorization header. LinkedHashMap keeps insertion order, so the order of the puts is
        // part of what gets encoded; keep the map and body in step when changing either.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getwaiteraccord");
        map.put("waiter_id", serviceId);

        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", HttpCommon.getInstance().getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(getActivity()), 0));
        params.addBodyParameter("operate", "getwaiteraccord");
        params.addBodyParameter("waiter_id", serviceId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取模特评论真人相似度标签及数量：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 0 parses the body into a SimilarityEntity and redraws only when it has
                    // at least one item. Other codes are turned into a message by ErrorCodeHandle.
                    if (jsonObject.getInt("code") == 0) {
                        String body = jsonObject.getString("body");
                        mSimilarityEntity = new Gson().fromJson(body, SimilarityEntity.class);
                        if (mSimilarityEntity.getItems().size() > 0) {
                            addViewSimilar();
                        }
                    } else {
                        InforFragment.this.showToastMsgShort(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * 获取用户的经纪人订单接单信息
     */
    private void getUserAgentOrderInfo() {
        // Fetches the logged-in user's own order rates. The header is built from a map holding
        // only the operate value because the request carries no waiter_id.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getuserbroker");

        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", HttpCommon.getInstance().getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(getActivity()), 0));
        params.addParameter("operate", "getuserbroker");
        // The progress bar is hidden in onFinished, which runs after success, error or
        // cancellation alike, so the dialog never stays up.
        CommonDialogUtils.getInstance().showProgressBar("加载中...", getActivity());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取自己的经纪人接单率信息=>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        llRate.setVisibility(View.VISIBLE);
                        JSONObject json = new JSONObject(jsonObject.getString("body"));
                        String finish_order = json.getString("finish_order");
                        String apply_order = json.getString("apply_order");
                        String evaluate_order = json.getString("evaluate_order");

                        // A bare "%" from the server means no value, so the view shows "0%"; any
                        // other string is shown as sent.
                        successRate.setText("%".equals(finish_order) ? "0%" : finish_order);
                        orderRate.setText("%".equals(apply_order) ? "0%" : apply_order);
                        favorableRate.setText("%".equals(evaluate_order) ? "0%" : evaluate_order);
                    } else if (jsonObject.getInt("code") == 238) {
                        llPlatformIndentification.setVisibility(View.GONE);
                        llRate.setVisibility(View.GONE);
                    } else {
                        InforFragment.this.showToastMsgShort(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
                    }
                } catch (JSONException e) {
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
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });

    }


    /**
     * 动态初始化view
     */
    private void addViewSimilar() {
        // Clears the container on the calling thread, then builds one label_item row off the UI
        // thread and posts only the final addView back through runOnUiThread.
        llSimilarContainer.removeAllViews();
        final Activity activity = getActivity();
        // When the fragment is detached there is no activity to inflate with, so the method
        // returns with the container already empty.
        if (activity == null) return;
        new Thread(() -> {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = LayoutInflater.from(activity).inflate(R.layout.label_item, null);
            ImageView categoryImage = view.findViewById(R.id.category_image);
            FlexboxLayout flexboxLayout = view.findViewById(R.id.flexbox_layout);
            // Similarity rows have no category picture, so the image slot is hidden and only the
            // tag cloud shows.
            categoryImage.setVisibility(View.GONE);
            for (int i = 0; i < mSimilarityEntity.getItems().size(); i++) {
                TextView tagView = new TextView(activity);
                tagView.setBackgroundResource(R.drawable.shape_tag_item);
                tagView.setTextColor(Color.parseColor("#535353"));
                tagView.setGravity(Gravity.CENTER);
                tagView.setTextSize(14);
                tagView.setPadding(Util.dp2px(12), 0, Util.dp2px(12), 0);
                // Counts above 99 are capped for display: a value of 150 shows as "name 99+", and
                // 42 shows as "name 42".
                tagView.setText(mSimilarityEntity.getItems().get(i).getName()
                        + " " + (mSimilarityEntity.getItems().get(i).getVal() > 99 ? "99+" : mSimilarityEntity.getItems().get(i).getVal()));
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dp2px(30));
                layoutParams.leftMargin = Util.dp2px(4);
                layoutParams.rightMargin = Util.dp2px(4);
                layoutParams.bottomMargin = Util.dp2px(4);
                layoutParams.topMargin = Util.dp2px(4);
                tagView.setLayoutParams(layoutParams);
                flexboxLayout.addView(tagView);
            }
            view.setLayoutParams(param);
            activity.runOnUiThread(() ->
                    llSimilarContainer.addView(view)
            );
        }).start();
    }

    /**
     * 动态初始化标签
     */
    @SuppressLint("SetTextI18n")
    private void addViewMethod() {
        // Builds one row per label category, each with its picture and a tag cloud of that
        // category's items, on a worker thread. The views are handed back to the UI thread through
        // runOnUiThread.
        llEvaluateContainer.removeAllViews();
        // Captures this run's number; every UI post below compares against it, so only the newest
        // run can add rows to or load images into the container.
        final int generation = ++labelGeneration;
        // A private copy, so the worker iterates a stable list even if a later response clears and
        // refills evaluateLabelList while this run is going.
        final List<LabelEntity> labels = new ArrayList<>(evaluateLabelList);
        final Activity activity = getActivity();
        // The counter was already raised, so even when this run bails out early because the
        // fragment is detached, posts still pending from an older run are dropped.
        if (activity == null) return;
        new Thread(() -> {
            for (int i = 0; i < labels.size(); i++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                View view = LayoutInflater.from(activity).inflate(R.layout.label_item, null);
                ImageView categoryImage = view.findViewById(R.id.category_image);
                FlexboxLayout flexboxLayout = view.findViewById(R.id.flexbox_layout);
                int finalI = i;
                // Glide is started on the UI thread and skipped if a newer run has begun or the
                // fragment has lost its activity.
                activity.runOnUiThread(() -> {
                    if (generation == labelGeneration && getActivity() != null) {
                        Glide.with(getActivity())
                                .load(labels.get(finalI).getImg())
                                .into(categoryImage);
                    }
                });
                // One tag per item of the category, with the same 99+ cap as in the similarity
                // cloud: a value of 100 shows "99+".
                for (int j = 0; j < labels.get(i).getItems().size(); j++) {
                    TextView tagView = new TextView(activity);
                    tagView.setBackgroundResource(R.drawable.shape_tag_item);
                    tagView.setTextColor(Color.parseColor("#535353"));
                    tagView.setGravity(Gravity.CENTER);
                    tagView.setTextSize(14);
                    tagView.setPadding(Util.dp2px(12), 0, Util.dp2px(12), 0);
                    tagView.setText(labels.get(i).getItems().get(j).getName() + " "
                            + (labels.get(i).getItems().get(j).getVal() > 99 ? "99+" : labels.get(i).getItems().get(j).getVal()));
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dp2px(30));
                    layoutParams.leftMargin = Util.dp2px(4);
                    layoutParams.rightMargin = Util.dp2px(4);
                    layoutParams.bottomMargin = Util.dp2px(4);
                    layoutParams.topMargin = Util.dp2px(4);
                    tagView.setLayoutParams(layoutParams);
                    flexboxLayout.addView(tagView);
                }
                view.setLayoutParams(param);
                // Each finished row is added only while its run is still current, so rows from two
                // rebuilds never end up in the container together.
                activity.runOnUiThread(() -> {
                    if (generation == labelGeneration) {
                        llEvaluateContainer.addView(view);
                    }
                });
            }
        }).start();
    }


    /**
     * 获取模特评论的标签
     */
    private void getServiceEvaluateLabel() {
        // Fetches the evaluation labels of the viewed provider. A body of exactly "[]" changes
        // nothing, so labels from an earlier response stay on screen.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getwaiterevaluate");
        map.put("waiter_id", serviceId);
        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", HttpCommon.getInstance().getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(getActivity()), 0));
        params.addBodyParameter("operate", "getwaiterevaluate");
        params.addBodyParameter("waiter_id", serviceId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取模特评论标签及数量：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String listStr = jsonObject.getString("body");
                        Gson gson = new Gson();
                        if (!listStr.equals("[]")) {
                            // Clearing before addAll replaces the old labels instead of appending
                            // to them; addViewMethod then snapshots the new list.
                            evaluateLabelList.clear();
                            List<LabelEntity> websList = gson.fromJson(listStr, new TypeToken<List<LabelEntity>>() {
                            }.getType());
                            evaluateLabelList.addAll(websList);
                            addViewMethod();
                        }
                    } else {
                        // Unlike getServiceAccord, this one shows the server's own msg text rather
                        // than mapping the code.
                        InforFragment.this.showToastMsgShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * 获取用户评论的标签
     */
    private void getUserEvaluate() {
        // Same flow as getServiceEvaluateLabel, but for the logged-in user (no waiter_id) and with
        // a progress bar that onFinished always hides.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getuserevaluate");

        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        CommonDialogUtils.getInstance().showProgressBar("加载中...", getActivity());
        params.addHeader("Authorization", HttpCommon.getInstance().getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(getActivity()), 0));
        params.addBodyParameter("operate", "getuserevaluate");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取用户评论标签及数量：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String listStr = jsonObject.getString("body");
                        Gson gson = new Gson();
                        if (!listStr.equals("[]")) {
                            evaluateLabelList.clear();
                            List<LabelEntity> websList = gson.fromJson(listStr, new TypeToken<List<LabelEntity>>() {
                            }.getType());
                            evaluateLabelList.addAll(websList);
                            addViewMethod();
                        }
                    } else {
                        InforFragment.this.showToastMsgShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 获取回答的问题
     */
    private void getQuestionList(String waiterId) {
        // The reply is tagged "ANSWER_LIST" and reaches setQuestionView through onEventMainThread,
        // not through a callback here.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getwaiterquestion");
        map.put("waiter_id", waiterId);
        CommonNetworkUtils.getInstance().getNetworkData("ANSWER_LIST", getActivity(), map, 1, 0);
    }


    /**
     * 刷新用户信息
     */
    private void updateUserInfo() {
        // Redraws only the fields kept in AppSPUtils: name, portrait, age, height and weight, sign
        // and constellation. Gender, badges, counts and tags keep their current values.
        LogUtils.i("更新");
        tvNickname.setText(AppSPUtils.getNickName(getActivity()));
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_man_head_image)
                .error(R.drawable.default_man_head_image);
        // Loads the saved portrait with the same man-image placeholder and error fallback that
        // setServiceUi uses.
        Glide.with(getActivity()).load(AppSPUtils.getHeadportrait(getActivity())).apply(options).into(headImage);
        tvSex.setText(AppSPUtils.getUserAge(getActivity()));
        tvStature.setText(AppSPUtils.getUserHeight(getActivity()) + "cm | " + AppSPUtils.getUserWeight(getActivity()) + "kg");
        tvPersonalIntroduce.setText(AppSPUtils.getServiceSign(getActivity()));
        tvAge.setText(AppSPUtils.getConstellation(getActivity()));
    }

    /**
     * 获取用户评论相似度
     */
    private void getUserAccord() {
        // Same flow as getServiceAccord, but for the logged-in user: no waiter_id, and the
        // server's msg text is shown on failure.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getuseraccord");

        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        params.addHeader("Authorization", HttpCommon.getInstance().getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(getActivity()), 0));
        params.addBodyParameter("operate", "getuseraccord");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取用户评论真人相似度标签及数量：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String body = jsonObject.getString("body");
                        Gson gson = new Gson();
                        mSimilarityEntity = gson.fromJson(body, SimilarityEntity.class);
                        if (mSimilarityEntity.getItems().size() > 0) {
                            addViewSimilar();
                        }
                    } else {
                        InforFragment.this.showToastMsgShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * 获取对方的经纪人接单率
     */
    private void getServiceAgentOrderInfo() {
        // Called from setServiceUi when the viewed provider is a broker. Code 0 shows the rate
        // panel with "%" mapped to "0%", and code 238 hides both broker panels.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getwaiterbroker");
        map.put("waiter_id", serviceId);

        RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
        // The header is built from the map while the pairs are sent through addParameter below, so
        // the map and the parameters must stay identical.
        params.addHeader("Authorization", HttpCommon.getInstance().getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(getActivity()), 0));
        params.addParameter("operate", "getwaiterbroker");
        params.addParameter("waiter_id", serviceId);
        CommonDialogUtils.getInstance().showProgressBar("加载中...", getActivity());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取对方的经纪人接单率信息=>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        llRate.setVisibility(View.VISIBLE);
                        JSONObject json = new JSONObject(jsonObject.getString("body"));
                        String finish_order = json.getString("finish_order");
                        String apply_order = json.getString("apply_order");
                        String evaluate_order = json.getString("evaluate_order");

                        successRate.setText("%".equals(finish_order) ? "0%" : finish_order);
                        orderRate.setText("%".equals(apply_order) ? "0%" : apply_order);
                        favorableRate.setText("%".equals(evaluate_order) ? "0%" : evaluate_order);
                    } else if (jsonObject.getInt("code") == 238) {
                        llPlatformIndentification.setVisibility(View.GONE);
                        llRate.setVisibility(View.GONE);
                    } else {
                        InforFragment.this.showToastMsgShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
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
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });

    }

    /**
     * Util.isClickAllowed acts as a debounce; a tap it rejects is ignored entirely.
     */
    @Override
    public void onClick(View v) {
        //屏蔽快速点击事件
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.headImage:
                    // The viewer only opens when a portrait URL was received, because a default
                    // drawable has no URL to show.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        showImage();
                    }
                    break;
                case R.id.tvGuaranteeMoney:
                    startActivity(new Intent(getActivity(), BondActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the portrait in the picture viewer as a one-item list starting at position 0; the fade
     * transition is set right after starting so it applies to that launch.
     */
    private void showImage() {
        ArrayList<String> list = new ArrayList<>(1);
        list.add(imageUrl);
        PictureConfig pictureConfig = new PictureConfig.Builder()
                .setListData(list)
                .setPosition(0)
                .setDownloadPath("pictureviewer")
                .setIsShowNumber(true)
                .setPlacrHolder(R.drawable.default_man_head_image)
                .build();
        ImagePagerActivity.startActivity(getActivity(), pictureConfig);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
