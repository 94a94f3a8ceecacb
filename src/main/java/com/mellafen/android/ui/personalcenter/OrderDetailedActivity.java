/*
 * Shows one appointment order and lets the two parties act on it: call each other, rate the
 * provider, or cancel. The order arrives through the "ORDER_INFO" event that loadOrder triggers,
 * and showOrder then fills the screen and picks which buttons show. Rating runs as a chain:
 * loadEvaluateTags, then loadAccordEvaluate for online orders, then showEvaluateDialog, then
 * appointmentevaluate, and for status "5" also finishProgress. A cancel or a rating ends in
 * orderChanged, whose "UPDATE_ORDER" event reloads the order. Every request except the first load
 * is built by newParams and answered through a SimpleCallback subclass that maps the reply's code
 * to onCode.
 */
package com.mellafen.android.ui.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mellafen.android.R;
import com.mellafen.android.adapter.CommentLabelAdapter;
import com.mellafen.android.adapter.CommentedLabelAdapter;
import com.mellafen.android.adapter.VideoSimilarityLabelAdapter;
import com.mellafen.android.entity.AccordeValuateEntity;
import com.mellafen.android.entity.AppointmentEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.AppraiseDialog;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.TagsBean;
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

/**
 * 订单详情: shows one order, lets the user who placed it rate the provider (tags, note and, for
 * video orders, the likeness to the provider's videos) or cancel it, and either side call the
 * other. The order is loaded by appointment id ("appointmentId" extra).
 */
public class OrderDetailedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every request built by newParams is posted here, and its "operate" parameter picks the
     * server action; loadOrder goes through CommonNetworkUtils instead.
     */
    private static final String URL = "https://api.service.example/1.0/index.php";

    @ViewInject(R.id.tvOrderStatus)
    private TextView tvOrderStatus;
    @ViewInject(R.id.ivOrderHead)
    private ImageView ivOrderHead;
    @ViewInject(R.id.tvOrderNickname)
    private TextView tvOrderNickname;
    @ViewInject(R.id.tvOrderAge)
    private TextView tvOrderAge;
    @ViewInject(R.id.tvOrderCateName)
    private TextView tvOrderCateName;
    @ViewInject(R.id.tvOrderTime)
    private TextView tvOrderTime;
    @ViewInject(R.id.tvOrderAddress)
    private TextView tvOrderAddress;
    @ViewInject(R.id.tvOrderPrice)
    private TextView tvOrderPrice;
    @ViewInject(R.id.tvOrderGift)
    private TextView tvOrderGift;
    @ViewInject(R.id.tvOrderRemarks)
    private TextView tvOrderRemarks;
    @ViewInject(R.id.llOrderEvaluated)
    private LinearLayout llOrderEvaluated;
    @ViewInject(R.id.tvOrderEvaluateLevel)
    private TextView tvOrderEvaluateLevel;
    @ViewInject(R.id.rvOrderCommentedLabel)
    private RecyclerView rvOrderCommentedLabel;
    @ViewInject(R.id.tvOrderCall)
    private TextView tvOrderCall;
    @ViewInject(R.id.tvOrderEvaluate)
    private TextView tvOrderEvaluate;
    @ViewInject(R.id.tvOrderCancel)
    private TextView tvOrderCancel;

    private String appointmentId;
    /**
     * Stays null until the first matching "ORDER_INFO" event arrives; onClick returns early while
     * it is null, so no button can act before the order is shown.
     */
    private InviteEntity mOrder;
    /** Tags of the three levels (lv_1 good, lv_2 general, lv_3 bad), from appointmentevaltag. */
    private AppointmentEntity mAppointmentEntity;
    /** Likeness options of the three levels, from getaccordevaluate; null for offline orders. */
    private AccordeValuateEntity mAccordeValuateEntity;
    /**
     * The same list object is handed to commentedAdapter, so showOrder refills it in place instead
     * of replacing it.
     */
    private final List<TagsBean> commentedTags = new ArrayList<>();
    private CommentedLabelAdapter commentedAdapter;
    /**
     * Kept as a field because the submit lambda in setDialogLayout dismisses it; the field is
     * assigned after the listener is set, but only read when the user clicks.
     */
    private AlertDialog evaluateDialog;
    /**
     * Read by the cancel lambda and by onCallConfirm, both of which run only after dialogCall has
     * assigned and shown it.
     */
    private AlertDialog callDialog;

    public static void openActivity(Context context, String appointmentId) {
        Intent intent = new Intent(context, OrderDetailedActivity.class);
        intent.putExtra("appointmentId", appointmentId);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK on Android, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_detailed;
    }

    @Override
    protected void initView() {
        init("订单详情", true);
        // Every request and the "ORDER_INFO" match use this id, so it must be set before initData
        // calls loadOrder.
        appointmentId = getIntent().getStringExtra("appointmentId");
        commentedAdapter = new CommentedLabelAdapter(this, commentedTags);
        // Three columns per row, the same grid the rating dialog uses for its tag lists.
        rvOrderCommentedLabel.setLayoutManager(new GridLayoutManager(this, 3));
        rvOrderCommentedLabel.setAdapter(commentedAdapter);
    }

    @Override
    protected void initData() {
        loadOrder();
    }

    @Override
    protected void initListener() {
        tvOrderCall.setOnClickListener(this);
        tvOrderEvaluate.setOnClickListener(this);
        tvOrderCancel.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking; onPause closes the pair that opens here.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onEventMainThread(EventMsg msg) {
        if ("ORDER_INFO".equals(msg.getMsg())) {
            // Unchecked cast: the event object is expected to be the list parsed for "ORDER_INFO".
            List<InviteEntity> list = (List<InviteEntity>) msg.getObj();
            // An empty or missing answer closes the screen, since nothing on it can work without
            // an order.
            if (list == null || list.isEmpty()) {
                showToastMsgLong("数据异常，请稍后重试");
                finish();
            } else if (appointmentId.equals(list.get(0).getAppointment_id())) { // not another detail screen's answer
                mOrder = list.get(0);
                showOrder();
            }
        } else if ("UPDATE_ORDER".equals(msg.getMsg())) {
            // Posted by push and by this screen after a rating or a cancellation.
            if (!isFinishing()) {
                // Skipped while the screen is closing, so no request starts for an activity that
                // is going away.
                loadOrder();
            }
        }
    }

    /**
     * 订单详情: the answer comes back as the "ORDER_INFO" event with a list of one InviteEntity.
     */
    private void loadOrder() {
        // LinkedHashMap keeps the insertion order of the parameters.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getappointment");
        map.put("appointment_id", appointmentId);
        CommonNetworkUtils.getInstance().getNetworkData("ORDER_INFO", this, map, 1, 0);
    }

    /** True when this user placed the order; the other party is then the chosen provider. */
    private boolean isSender() {
        // My_role 1 means this user placed the order; any other value is treated as the provider's
        // side.
        return mOrder.getMy_role() == 1;
    }

    private InviteEntity.ChosenServerBean server() {
        List<InviteEntity.ChosenServerBean> servers = mOrder.getChosen_server();
        // Only the first chosen provider is used; returns null when the list is null or empty, and
        // every caller checks for that.
        return servers == null || servers.isEmpty() ? null : servers.get(0);
    }

    private String serverId() {
        InviteEntity.ChosenServerBean server = server();
        // Falls back to an empty string when no provider is chosen, so server_id is still sent.
        return server == null ? "" : server.getServer_id();
    }

    private void showOrder() {
        // A null status becomes "", which statusText turns into "状态异常" and which matches none of
        // the button rules below.
        String status = mOrder.getStatus() == null ? "" : mOrder.getStatus();
        tvOrderStatus.setText(statusText(status));
        InviteEntity.ChosenServerBean server = server();

        String head;
        String nickname;
        String age;
        int gender;
        // The photo, name, age and gender shown are always the other party's: the provider for the
        // sender, the sender for the provider.
        if (isSender()) {
            head = server == null ? "" : server.getHeadportrait();
            nickname = server == null ? "" : server.getNickname();
            age = server == null ? "" : server.getAge();
            gender = server == null ? 0 : server.getGender();
        } else {
            head = mOrder.getSender_headportrait();
            nickname = mOrder.getSender_nickname();
            age = mOrder.getSender_age();
            gender = mOrder.getSender_gender();
        }
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.default_man_head_image)
                .error(R.drawable.default_man_head_image);
        // With no photo URL, gender 1 loads the man default and any other value the woman default;
        // placeholder and error stay the man image either way.
        if (TextUtils.isEmpty(head)) {
            Glide.with(this).load(gender == 1 ? R.drawable.default_man_head_image : R.drawable.default_woman_head_image)
                    .apply(options).into(ivOrderHead);
        } else {
            Glide.with(this).load(head).apply(options).into(ivOrderHead);
        }
        tvOrderNickname.setText(nickname);
        tvOrderAge.setText(TextUtils.isEmpty(age) ? "" : age);

        tvOrderCateName.setText(mOrder.getCate_name());
        // An is_online of "1" is an online order: its time comes from create_time, its fee from
        // the provider's progress_price in 钻, and the address row is hidden.
        boolean online = "1".equals(mOrder.getIs_online());
        if (online) {
            tvOrderTime.setText(Util.getLocOrderCreateTime(mOrder.getCreate_time()));
            tvOrderAddress.setVisibility(View.GONE);
            String price = server == null ? "" : server.getProgress_price();
            tvOrderPrice.setText("通告费 " + Util.formatOrderMoney(price) + "钻");
        } else {
            // An offline order shows start time plus duration in hours, and the address.
            tvOrderTime.setText(mOrder.getStart_time() + "  " + mOrder.getContinue_time() + "小时");
            tvOrderAddress.setVisibility(View.VISIBLE);
            tvOrderAddress.setText(mOrder.getAddress());
            // For statuses "6", "7" and "8" the fee shown is real_cost, otherwise unit_price; for
            // example, status "4" with unit_price 300 shows the unit price.
            boolean settled = "6".equals(status) || "7".equals(status) || "8".equals(status);
            tvOrderPrice.setText("通告费 ¥" + Util.formatOrderMoney(settled ? mOrder.getReal_cost() : mOrder.getUnit_price()));
        }
        String gift = server == null ? "" : server.getGift_cost();
        // The gift uses the same unit as the fee: 钻 online, ¥ offline.
        tvOrderGift.setText("礼物 " + (online ? Util.formatOrderMoney(gift) + "钻" : "¥" + Util.formatOrderMoney(gift)));
        tvOrderRemarks.setText("备注：" + (mOrder.getComment() == null ? "" : mOrder.getComment())
                + "   " + (mOrder.getAddress_comment() == null ? "" : mOrder.getAddress_comment()));

        // The rating already given, as read-only tags.
        String level = server == null ? "0" : server.getEvaluate_level();
        // A level of "1", "2" or "3" counts as rated, while null, "0" or "" do not; with no
        // provider the level is "0", so server is never null inside the rated branch.
        boolean evaluated = level != null && !"0".equals(level) && !level.isEmpty();
        commentedTags.clear();
        if (evaluated) {
            llOrderEvaluated.setVisibility(View.VISIBLE);
            tvOrderEvaluateLevel.setText(getString(R.string.order_detail_evaluated) + "：" + levelText(level));
            String content = server.getEvaluate_content();
            if (!TextUtils.isEmpty(content)) {
                // Tags are stored joined by "||", the same separator the rating dialog writes, so
                // "准时||礼貌" shows as two checked tags.
                for (String tag : content.split("\\|\\|")) {
                    commentedTags.add(new TagsBean(tag, true));
                }
            }
        } else {
            llOrderEvaluated.setVisibility(View.GONE);
        }
        commentedAdapter.notifyDataSetChanged();

        // Call: while the order runs; rate: the sender, once the provider asked to finish or after
        // it finished unrated; cancel: the sender, while it runs.
        String phone = isSender() ? (server == null ? "" : server.getServer_phone()) : mOrder.getSender_phone();
        // Call needs status "4" or "5" and a non-empty number for the other party.
        boolean running = "4".equals(status) || "5".equals(status);
        tvOrderCall.setVisibility(running && !TextUtils.isEmpty(phone) ? View.VISIBLE : View.GONE);
        // Example: as the sender, with status "5", a provider and no rating yet, call and rate
        // show but cancel stays hidden, since cancel needs status "4".
        tvOrderEvaluate.setVisibility(isSender() && server != null && !evaluated
                && ("5".equals(status) || "6".equals(status)) ? View.VISIBLE : View.GONE);
        tvOrderCancel.setVisibility(isSender() && server != null && "4".equals(status) ? View.VISIBLE : View.GONE);
    }

    private String statusText(String status) {
        // Maps the status code to its label; codes "7" and "8", and "13" and "14", share a label,
        // and any other value, including "", gets "状态异常".
        switch (status) {
            case "3":
                return "正在选人";
            case "4":
                return "进行中";
            case "5":
                return "待完成";
            case "6":
                return "已完成";
            case "7":
            case "8":
                return "已取消";
            case "9":
                return "待取消";
            case "10":
                return "选人超时";
            case "11":
                return "待同意";
            case "12":
                return "待付款";
            case "13":
            case "14":
                return "见面付";
            case "15":
                return "异常超时";
            default:
                return "状态异常";
        }
    }

    private String levelText(String level) {
        // Only "1" and "2" have their own label; every other value, "3" included, shows the
        // bad-rating string.
        switch (level) {
            case "1":
                return getString(R.string.order_evaluate_good);
            case "2":
                return getString(R.string.order_evaluate_general);
            default:
                return getString(R.string.order_evaluate_bad);
        }
    }

    @Override
    public void onClick(View v) {
        // Also returns when Util.isClickAllowed() is false, so the three buttons share that gate.
        if (mOrder == null || !Util.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvOrderCall:
                InviteEntity.ChosenServerBean server = server();
                // Gives the other party's stored number and name to the call dialog; both may be
                // empty or null, and the dialog deals with that.
                if (isSender()) {
                    dialogCall(server == null ? "" : server.getServer_phone(), server == null ? "" : server.getNickname());
                } else {
                    dialogCall(mOrder.getSender_phone(), mOrder.getSender_nickname());
                }
                break;
            case R.id.tvOrderEvaluate:
                // Rating first fetches the tags; the dialog opens only after that request, and for
                // online orders the likeness request, succeed.
                loadEvaluateTags();
                break;
            case R.id.tvOrderCancel:
                dialogCancel();
                break;
        }
    }

    // ---------------------------------------------------------------- call

    /**
     * Call dialog: the other party's number, editable; confirming opens the dialer.
     */
    private void dialogCall(String phone, String nickname) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_order_call, null);
        TextView tvCallTips = view.findViewById(R.id.tvCallTips);
        LinearLayout llCallPhone = view.findViewById(R.id.llCallPhone);
        EditText etCallPhone = view.findViewById(R.id.etCallPhone);
        // The number is prefilled but can be edited, and confirming uses whatever the field holds.
        etCallPhone.setText(phone);
        tvCallTips.setText("拨打" + (nickname == null ? "" : nickname) + "的电话");
        // callDialog is read when this lambda runs, after it has been assigned below.
        view.findViewById(R.id.tvCallCancel).setOnClickListener(v -> callDialog.dismiss());
        view.findViewById(R.id.tvCallConfirm).setOnClickListener(
                new DialogCallClickListener(this, tvCallTips, llCallPhone, phone, nickname, etCallPhone));
        callDialog = new AlertDialog.Builder(this).setView(view).create();
        callDialog.show();
    }

    /**
     * Confirm of the call dialog. An emptied field falls back to the order's number; with neither,
     * the number row shakes and the tip turns red.
     */
    void onCallConfirm(TextView tvCallTips, LinearLayout llCallPhone, String phone,
                                                    String nickname, EditText etCallPhone, View view) {
        // Trimmed first, so a field holding only spaces counts as empty and falls back to the
        // order's number.
        String number = etCallPhone.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            number = phone;
        }
        // Both the field and the order's number are empty, so no dial intent is started; the
        // dialog stays open with a red tip and the row shakes.
        if (TextUtils.isEmpty(number)) {
            tvCallTips.setText("未获取到" + (nickname == null ? "" : nickname) + "的电话");
            tvCallTips.setTextColor(Color.parseColor("#ff0000"));
            llCallPhone.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }
        callDialog.dismiss();
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    // ---------------------------------------------------------------- cancel

    /**
     * Negotiated cancel (the provider agrees) or forced cancel (part of the fee goes to the
     * provider, so it is confirmed first).
     */
    private void dialogCancel() {
        // The positive button leads to a second confirmation before the forced cancel, while the
        // neutral button sends the negotiated cancel at once.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("取消订单")
                .setMessage("协商取消需对方同意；强制取消首次扣除15%通告费，非首次扣除30%通告费作为对方补偿")
                .setPositiveButton("强制取消", (d, which) -> {
                    d.dismiss();
                    AlertDialog confirm = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("首次强制取消将扣除15%通告费\n非首次将扣除30%通告费作为对方补偿\n确认取消？")
                            .setPositiveButton("确定", (d1, w1) -> cancelOrder("userforcecancelprog"))
                            .setNegativeButton("取消", null)
                            .create();
                    confirm.show();
                })
                .setNeutralButton("协商取消", (d, which) -> cancelOrder("userapplycancelprog"))
                .setNegativeButton("返回", null)
                .create();
        dialog.show();
    }

    /**
     * The operate value is "userapplycancelprog" for a negotiated cancel or "userforcecancelprog"
     * for a forced one; server_id names the chosen provider, or "" when none.
     */
    private void cancelOrder(String operate) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", operate);
        map.put("appointment_id", appointmentId);
        map.put("server_id", serverId());
        showProgressBar("正在取消...");
        x.http().post(newParams(map), new SimpleCallback("取消订单:") {
            @Override
            void onCode(int code, JSONObject json) throws JSONException {
                if (code == 0) {
                    // The toast depends on the operate value: a negotiated cancel waits for the
                    // provider, a forced one is final.
                    showToastMsgLong("userapplycancelprog".equals(operate) ? "等待对方同意取消" : "订单已取消");
                    // Only a success broadcasts the change; an error code shows its message and
                    // the screen stays as it was.
                    orderChanged();
                } else {
                    showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                }
            }
        });
    }

    // ---------------------------------------------------------------- rating

    /** Loads the rating tags of the order's category, then the likeness options of video orders. */
    private void loadEvaluateTags() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "appointmentevaltag");
        // Tags depend on the order's category, so they are fetched each time the rate button is
        // pressed.
        map.put("cate_id", mOrder.getCate_id());
        showProgressBar("正在获取...");
        x.http().post(newParams(map), new SimpleCallback("评价标签:") {
            @Override
            void onCode(int code, JSONObject json) throws JSONException {
                if (code == 0) {
                    // A "body" field that is missing throws JSONException, which SimpleCallback
                    // turns into the "数据异常" toast.
                    mAppointmentEntity = new Gson().fromJson(json.getString("body"), AppointmentEntity.class);
                    // Online orders also need the likeness options; offline orders clear them so
                    // that showEvaluateDialog and setDialogLayout leave out the likeness part.
                    if ("1".equals(mOrder.getIs_online())) {
                        loadAccordEvaluate();
                    } else {
                        mAccordeValuateEntity = null;
                        showEvaluateDialog();
                    }
                } else {
                    showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                }
            }
        });
    }

    private void loadAccordEvaluate() {
        // No order or category is sent, so the same likeness options come back for every order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "getaccordevaluate");
        showProgressBar("正在获取...");
        x.http().post(newParams(map), new SimpleCallback("相似度列表:") {
            @Override
            void onCode(int code, JSONObject json) throws JSONException {
                if (code == 0) {
                    mAccordeValuateEntity = new Gson().fromJson(json.getString("body"), AccordeValuateEntity.class);
                    showEvaluateDialog();
                } else {
                    showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                }
            }
        });
    }

    /**
     * Offline orders with three tags per level use the short AppraiseDialog; video orders, and
     * categories with fewer tags, use the full dialog.
     */
    private void showEvaluateDialog() {
        // A null mAccordeValuateEntity marks an offline order; for example, an offline category
        // whose lv_2 holds only two tags still gets the full dialog.
        if (mAccordeValuateEntity == null && hasThreeTags(mAppointmentEntity.getLv_1())
                && hasThreeTags(mAppointmentEntity.getLv_2()) && hasThreeTags(mAppointmentEntity.getLv_3())) {
            AppraiseDialog.Builder builder = new AppraiseDialog.Builder(this);
            builder.setListData(mAppointmentEntity);
            builder.setMessage("").setTitle("评价")
                    .setPositiveButton("评价", (dialog, star, content) -> {
                        dialog.dismiss();
                        // The short dialog sends no note and passes -1 as the likeness level, so
                        // appointmentevaluate leaves out accord_level and accord_id.
                        appointmentevaluate(star, content, "", -1, "");
                    });
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            setDialogLayout();
        }
    }

    private static boolean hasThreeTags(List<String> tags) {
        // A null list counts as having too few tags.
        return tags != null && tags.size() >= 3;
    }

    /**
     * Full rating dialog. The level views hand their clicks to CommentLabelClickListener and
     * SimilarityLabelClickListener; tapping a tag toggles it.
     */
    private void setDialogLayout() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_order_evaluate, null);
        // -1: no level picked yet (1 good, 2 general, 3 bad).
        final int[] lvnum = {-1};
        final int[] lv1num = {-1};

        ImageView badImage = view.findViewById(R.id.chaping_image);
        ImageView generalImage = view.findViewById(R.id.zhongping_image);
        ImageView goodImage = view.findViewById(R.id.haoping_image);
        TextView badText = view.findViewById(R.id.chaping_text);
        TextView generalText = view.findViewById(R.id.zhongping_text);
        TextView goodText = view.findViewById(R.id.haoping_text);
        RecyclerView labelList = view.findViewById(R.id.evaluation_list);
        EditText editText = view.findViewById(R.id.edit_tips_evaluation);
        TextView serviceAttitude = view.findViewById(R.id.service_attitude);

        List<TagsBean> tagList = new ArrayList<>();
        CommentLabelAdapter labelAdapter = new CommentLabelAdapter(this, tagList);
        labelList.setLayoutManager(new GridLayoutManager(this, 3));
        labelList.setAdapter(labelAdapter);
        // A tap flips only the tapped tag; the whole grid is redrawn.
        labelAdapter.setOnItemClickListener((v, position) -> {
            tagList.get(position).setIs_check(!tagList.get(position).isIs_check());
            labelAdapter.notifyDataSetChanged();
        });
        // One listener serves all three level views and tells them apart by their view id.
        CommentLabelClickListener levelListener = new CommentLabelClickListener(this, tagList, lvnum,
                badImage, generalImage, goodImage, badText, generalText, goodText, labelAdapter, editText);
        view.findViewById(R.id.chaping_view).setOnClickListener(levelListener);
        view.findViewById(R.id.zhongping_view).setOnClickListener(levelListener);
        view.findViewById(R.id.haoping_view).setOnClickListener(levelListener);

        ImageView inconsistencyImage = view.findViewById(R.id.video_inconsistency_image);
        ImageView similarityImage = view.findViewById(R.id.video_similarity_image);
        ImageView beautyImage = view.findViewById(R.id.video_beauty_image);
        TextView inconsistencyText = view.findViewById(R.id.video_inconsistency_text);
        TextView similarityText = view.findViewById(R.id.video_similarity_text);
        TextView beautyText = view.findViewById(R.id.video_beauty_text);
        RecyclerView lvList = view.findViewById(R.id.evaluation_list1);
        EditText editText1 = view.findViewById(R.id.edit_tips_evaluation1);
        TextView serviceAttitude1 = view.findViewById(R.id.service_attitude1);

        List<AccordeValuateEntity.LvBean> lvBeanList = new ArrayList<>();
        VideoSimilarityLabelAdapter lvAdapter = new VideoSimilarityLabelAdapter(this, lvBeanList);
        lvList.setLayoutManager(new GridLayoutManager(this, 3));
        lvList.setAdapter(lvAdapter);
        lvAdapter.setOnItemClickListener((v, position) -> {
            lvBeanList.get(position).setIs_check(!lvBeanList.get(position).isIs_check());
            lvAdapter.notifyDataSetChanged();
        });
        boolean withSimilarity = mAccordeValuateEntity != null;
        // The likeness block is hidden for offline orders, and the submit check below then skips
        // it too.
        view.findViewById(R.id.llEvaluateSimilarity).setVisibility(withSimilarity ? View.VISIBLE : View.GONE);
        SimilarityLabelClickListener similarityListener = new SimilarityLabelClickListener(this, lvBeanList, lv1num,
                inconsistencyImage, similarityImage, beautyImage, inconsistencyText, similarityText, beautyText,
                lvAdapter, editText1);
        view.findViewById(R.id.video_inconsistency).setOnClickListener(similarityListener);
        view.findViewById(R.id.video_similarity).setOnClickListener(similarityListener);
        view.findViewById(R.id.video_beauty).setOnClickListener(similarityListener);

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.findViewById(R.id.submit_comment_btn).setOnClickListener(v -> {
            // Submitting needs a service level, and for online orders a likeness level as well; a
            // missing one turns its heading red and shakes it instead of sending.
            if (lvnum[0] == -1) {
                serviceAttitude.setTextColor(Color.parseColor("#ff0000"));
                serviceAttitude.startAnimation(shake);
            } else if (withSimilarity && lv1num[0] == -1) {
                serviceAttitude1.setTextColor(Color.parseColor("#ff0000"));
                serviceAttitude1.startAnimation(shake);
            } else {
                String content = "";
                // Only tags of the level picked last are in tagList, because picking a level
                // refills the list; checked tags are joined with "||", so checking A and C gives
                // "A||C".
                for (TagsBean tag : tagList) {
                    if (tag.isIs_check()) {
                        content = TextUtils.isEmpty(content) ? tag.getContent() : content + "||" + tag.getContent();
                    }
                }
                String accordIds = "";
                // Checked likeness options are joined the same way by their accord_id; this stays
                // "" when none is checked.
                for (AccordeValuateEntity.LvBean bean : lvBeanList) {
                    if (bean.isIs_check()) {
                        accordIds = TextUtils.isEmpty(accordIds) ? bean.getAccord_id() : accordIds + "||" + bean.getAccord_id();
                    }
                }
                // The two notes are merged: "a" and "b" give "a b"; if only the second is filled,
                // it is sent alone.
                String note = editText.getText().toString().trim();
                String note1 = editText1.getText().toString().trim();
                if (!TextUtils.isEmpty(note1)) {
                    note = TextUtils.isEmpty(note) ? note1 : note + " " + note1;
                }
                evaluateDialog.dismiss();
                appointmentevaluate(lvnum[0], content, note, lv1num[0], accordIds);
            }
        });

        // Uses the remind_dialog style.
        evaluateDialog = new AlertDialog.Builder(this, R.style.remind_dialog).setView(view).create();
        evaluateDialog.show();
    }

    /**
     * Service level picked (bad, general or good view): the tag list is refilled with that level's
     * tags, all unchecked; the note field shows for a bad rating only.
     */
    @SuppressWarnings("unchecked")
    void onServiceLevelPicked(List list, int[] lvnum, ImageView badImage,
                                                          ImageView generalImage, ImageView goodImage,
                                                          TextView badText, TextView generalText, TextView goodText,
                                                          CommentLabelAdapter adapter, EditText editText, View view) {
        // The bad view gives level 3, the general view 2, and any other view id 1, so the good
        // tags come from lv_1.
        int id = view.getId();
        int level = id == R.id.chaping_view ? 3 : id == R.id.zhongping_view ? 2 : 1;
        List<String> source = level == 3 ? mAppointmentEntity.getLv_3()
                : level == 2 ? mAppointmentEntity.getLv_2() : mAppointmentEntity.getLv_1();
        lvnum[0] = level;
        // New unchecked TagsBean objects replace the list contents, so tags checked under another
        // level are dropped.
        list.clear();
        if (source != null) {
            for (String content : source) {
                list.add(new TagsBean(content, false));
            }
        }
        // Only the picked level shows its checked image and the other two show unchecked ones;
        // setPickedColor does the same for the texts.
        badImage.setImageResource(level == 3 ? R.drawable.order_detailed_discontent_checked : R.drawable.order_detailed_discontent_check);
        generalImage.setImageResource(level == 2 ? R.drawable.order_detailed_sort_checked : R.drawable.order_detailed_sort_check);
        goodImage.setImageResource(level == 1 ? R.drawable.order_detailed_satisfied_checked : R.drawable.order_detailed_satisfied_check);
        setPickedColor(level, badText, generalText, goodText);
        adapter.notifyDataSetChanged();
        // The note field shows only for level 3; its text is still read on submit whatever level
        // is picked.
        editText.setVisibility(level == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Likeness level picked (far off, rather like, very like): same as the service level, with
     * the likeness options.
     */
    @SuppressWarnings("unchecked")
    void onLikenessLevelPicked(List list, int[] lv1num, ImageView inconsistencyImage,
                                                          ImageView similarityImage, ImageView beautyImage,
                                                          TextView inconsistencyText, TextView similarityText,
                                                          TextView beautyText, VideoSimilarityLabelAdapter adapter,
                                                          EditText editText, View view) {
        // Same mapping as the service level: video_inconsistency gives 3, video_similarity 2, and
        // anything else 1.
        int id = view.getId();
        int level = id == R.id.video_inconsistency ? 3 : id == R.id.video_similarity ? 2 : 1;
        List<AccordeValuateEntity.LvBean> source = level == 3 ? mAccordeValuateEntity.getLv_3()
                : level == 2 ? mAccordeValuateEntity.getLv_2() : mAccordeValuateEntity.getLv_1();
        lv1num[0] = level;
        list.clear();
        if (source != null) {
            // The list holds the same LvBean objects as mAccordeValuateEntity, so their checks are
            // cleared here, and a tap in the dialog changes those shared beans.
            for (AccordeValuateEntity.LvBean bean : source) {
                bean.setIs_check(false);
            }
            list.addAll(source);
        }
        inconsistencyImage.setImageResource(level == 3 ? R.drawable.dingdan_pingjia_bufu2 : R.drawable.dingdan_pingjia_bufu1);
        similarityImage.setImageResource(level == 2 ? R.drawable.dingdan_pingjia_xiangsidugao2 : R.drawable.dingdan_pingjia_xiangsidugao1);
        beautyImage.setImageResource(level == 1 ? R.drawable.dingdan_pingjia_bishipinmei2 : R.drawable.dingdan_pingjia_bishipinmei1);
        setPickedColor(level, inconsistencyText, similarityText, beautyText);
        adapter.notifyDataSetChanged();
        editText.setVisibility(level == 3 ? View.VISIBLE : View.GONE);
    }

    /** Texts in level order 3, 2, 1: the picked one is pink, the others grey. */
    private void setPickedColor(int level, TextView text3, TextView text2, TextView text1) {
        // Resources.getColor(int) is the older, theme-less call and returns the color value.
        int picked = getResources().getColor(R.color.invite_bg_woman_fd597c);
        int other = getResources().getColor(R.color.colorGray4);
        text3.setTextColor(level == 3 ? picked : other);
        text2.setTextColor(level == 2 ? picked : other);
        text1.setTextColor(level == 1 ? picked : other);
    }

    /**
     * 订单评价. accordLevel and accordIds (the likeness) are sent for video orders only. A rating
     * given while the order waits to be finished (status 5) also finishes it.
     */
    private void appointmentevaluate(int level, String content, String note, int accordLevel, String accordIds) {
        // Parameter order here is the order newParams both signs and sends.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "appointmentevaluate");
        map.put("appointment_id", appointmentId);
        map.put("server_id", serverId());
        map.put("level", level + "");
        map.put("content", content);
        map.put("note", note);
        // A likeness level of -1 means an offline order or the short dialog, so neither likeness
        // field is sent.
        if (accordLevel != -1) {
            map.put("accord_level", accordLevel + "");
            map.put("accord_id", accordIds);
        }
        showProgressBar("正在提交...");
        x.http().post(newParams(map), new SimpleCallback("订单评价:") {
            @Override
            void onCode(int code, JSONObject json) {
                if (code == 0) {
                    showToastMsgLong("感谢您的评价");
                    // Status "5" is read from the order as last loaded; finishProgress then sends
                    // the change, so orderChanged is not called twice.
                    if ("5".equals(mOrder.getStatus())) {
                        finishProgress();
                    } else {
                        orderChanged();
                    }
                } else {
                    showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                }
            }
        });
    }

    /** 确认完成: the sender confirms the order the provider asked to finish. */
    private void finishProgress() {
        // Runs only after a rating was accepted while the order was in status "5".
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "finishprogress");
        map.put("appointment_id", appointmentId);
        map.put("server_id", serverId());
        showProgressBar("正在提交...");
        x.http().post(newParams(map), new SimpleCallback("完成订单:") {
            @Override
            void onCode(int code, JSONObject json) {
                if (code != 0) {
                    showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                }
                // The change is broadcast even when the finish request returns an error code, so
                // the screen reloads the server's current state either way.
                orderChanged();
            }
        });
    }

    /** Tells the order lists (and this screen) to reload. */
    private void orderChanged() {
        // The change is posted twice on the RongContext event bus, once as an EventMsg and once as
        // a plain string, so listeners of either type receive it.
        RongContext.getInstance().getEventBus().post(new EventMsg("UPDATE_ORDER"));
        // OrderProgressActivity listens for the plain string.
        RongContext.getInstance().getEventBus().post("UPDATE_ORDER");
    }

    // ---------------------------------------------------------------- requests

    /** Request with the Authorization header over the same ordered parameters, sent as the body. */
    private RequestParams newParams(Map<String, String> map) {
        // Every call builds a new RequestParams for the one URL.
        RequestParams params = new RequestParams(URL);
        // The header is derived from the map as it stands now, so a parameter added to params
        // afterwards would not be covered; callers put everything in the map first.
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        // Body parameters follow the map's insertion order, which the LinkedHashMap callers keep.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return params;
    }

    /** Hands the answer's code to onCode; a reply that is not JSON shows "数据异常". */
    private abstract class SimpleCallback implements Callback.CommonCallback<String> {
        /**
         * A prefix for the log lines of this request, so the raw reply can be told apart.
         */
        private final String logTag;

        SimpleCallback(String logTag) {
            this.logTag = logTag;
        }

        /**
         * Receives every reply code except the two handled in onSuccess; subclasses show an error
         * for any code other than 0.
         */
        abstract void onCode(int code, JSONObject json) throws JSONException;

        @Override
        public void onSuccess(String result) {
            LogUtils.i(logTag + result);
            try {
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");
                // Codes 110 and 109 never reach onCode: they show their message, call
                // cleanInformation and close the screen.
                if (code == 110 || code == 109) {
                    showToastMsgLong(ErrorCodeHandle.getInstance().init(code));
                    cleanInformation();
                    finish();
                } else {
                    onCode(code, json);
                }
            } catch (JSONException e) {
                showToastMsgLong("数据异常");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtils.i(logTag + ex);
            // Network failures show one generic toast and do not call onCode.
            showToastMsgLong("网络异常，请稍后重试");
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
            // xUtils calls this after success, error or cancel, so every showProgressBar before a
            // post is matched by a hide here.
            hideProgressBar();
        }
    }
}
