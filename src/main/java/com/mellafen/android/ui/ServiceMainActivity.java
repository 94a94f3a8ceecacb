/*
 * Drives the service-provider home screen: it shows the user's avatar, level and name from static
 * `Util` fields, shows a badge for unread chat messages and shows prompt markers, and routes taps
 * on its entries to other screens. `initView` creates a `ConversationPresenter`, which calls back
 * into `initView(List)` and `refresh()`; those keep `conversationList` and recompute
 * `Util.NEWSNUMBER` from the unread counts. Each `onStart` sends three asynchronous GET requests
 * to `Util.URL`. Each request carries an Authorization header built from the encrypted operate
 * parameter and the stored user token. Their callbacks show or hide the count views, and
 * `getwaiternotice` also writes the static `Util.isOrder`, `isExpenditure` and `isRecharge` flags;
 * the account tap passes the last two to `AccountInfoActivity`. Pressing Back twice within two
 * seconds logs out, sets result 200 and finishes.
 */
package com.mellafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.abouthair.ServiceJxdjActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.imchat.IMChatListActivity;
import com.mellafen.android.ui.imchat.immessagetype.Conversation;
import com.mellafen.android.ui.imchat.immessagetype.ConversationPresenter;
import com.mellafen.android.ui.imchat.immessagetype.ConversationView;
import com.mellafen.android.ui.imchat.immessagetype.NomalConversation;
import com.mellafen.android.ui.order.ServiceOrderListActivity;
import com.mellafen.android.ui.personalcenter.AccountInfoActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.personalcenter.OrdersSettingActivity;
import com.mellafen.android.ui.personalcenter.UserFeedbackActivity;
import com.mellafen.android.util.Util;
import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//服务者首页
public class ServiceMainActivity extends BaseActivity implements View.OnClickListener, ConversationView {

        @ViewInject(R.id.main_service_head)
        private ImageView mainServiceHead;//头像
        @ViewInject(R.id.main_service_level)
        private Button mainServiceLevel;//等级
        @ViewInject(R.id.main_service_name)
        private TextView mainServiceName;//名字
        @ViewInject(R.id.order_prompt)
        private TextView orderPrompt;//订单提示
        @ViewInject(R.id.account_prompt)
        private TextView accountPrompt;//账户提示
        @ViewInject(R.id.news_numbers)
        private TextView newsNumbers;//消息数
        @ViewInject(R.id.order_numbers)
        private TextView orderNumbers;//发型约请单数
        @ViewInject(R.id.sign_up_number)
        private TextView signUpNumber;//求报名的数量
    /**
     * Created in `initView`; its results come back through the `ConversationView` callbacks
     * implemented below.
     */
    private ConversationPresenter presenter;//加载会话的类
    /**
     * Holds only the C2C conversations rebuilt in `initView(List)`. `refresh` sorts it and sums
     * its unread counts, and the context menu indexes it by list position.
     */
    private List<Conversation> conversationList = new LinkedList<>();//自定义的消息类
    @Override
    protected int getContentViewId() {
        return R.layout.content_main_service;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with `onPageEnd` under the same page name in `onPause`.
        MobclickAgent.onPageStart("服务者首页");
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("服务者首页");
        MobclickAgent.onPause(this);
    }
    @Override
    @SuppressLint("SetTextI18n")
    protected void initView() {
        // The presenter must exist before `getConversation` is called, because its callbacks land
        // on this activity.
        presenter = new ConversationPresenter(this);
        presenter.getConversation();//获取会话详情
        // The same male default serves as placeholder and error image. If a set `USERHEAD` fails
        // to load, the male default shows whatever `Util.SEX` is.
        RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.default_man_head_image).error(R.drawable.default_man_head_image);
        // With no avatar URL, a gender default is chosen: `SEX` 1 gives the male image, and any
        // other value gives the female image.
        if (TextUtils.isEmpty(Util.USERHEAD)){
            if (Util.SEX==1){
                mainServiceHead.setImageResource(R.drawable.default_man_head_image);
            }else {
                mainServiceHead.setImageResource(R.drawable.default_woman_head_image);
            }
        }else {
            Glide.with(this).load(Util.USERHEAD).apply(requestOptions).into(mainServiceHead);
        }
        // For example, `SERVICELV` 3 shows as "LV.3".
        mainServiceLevel.setText("LV."+Util.SERVICELV);
        mainServiceName.setText(Util.USERNAME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // These run on every `onStart`, so the counts refresh whenever the screen comes back. They
        // are asynchronous, so the badges change later, in the callbacks.
        serverinvitenum();//获取发型约请单数量
        appointmentnum();//求报名的数量
        getwaiternotice(); //获取消息提示
        // Shows the cached total that `refresh` last stored. For example, 150 shows "99+", 7 shows
        // "7", and 0 hides the badge.
        if (Util.NEWSNUMBER>0){
            newsNumbers.setVisibility(View.VISIBLE);
            if (Util.NEWSNUMBER>99){
                newsNumbers.setText("99+");
            }else {
                newsNumbers.setText(Util.NEWSNUMBER+"");
            }
        }else {
            newsNumbers.setVisibility(View.GONE);
        }
    }

    /**
     * Time of the last Back press. Starting at 0 makes the first press always exceed 2000 ms, so
     * it only shows the toast.
     */
    private long mExitTime=0;

    @Override
    protected void initListener() {
        // Every clickable entry is routed to the `onClick` switch below.
        findView(R.id.main_service_go_about).setOnClickListener(this);
        findView(R.id.main_service_news).setOnClickListener(this);
        findView(R.id.main_service_account).setOnClickListener(this);
        findView(R.id.main_service_feedback).setOnClickListener(this);
        findView(R.id.main_service_setting).setOnClickListener(this);
        findView(R.id.service_main_invite).setOnClickListener(this);
        findView(R.id.main_service_head_layout).setOnClickListener(this);
        findView(R.id.main_service_switch).setOnClickListener(this);
        findView(R.id.go_robbing).setOnClickListener(this);//抢单
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.go_robbing://抢单
                // Cases guarded by Util.isClickAllowed() return without opening anything when it is
                // false.
                if (!Util.isClickAllowed()) return;
                Intent intent=new Intent(this,ServiceJxdjActivity.class);
                // The invite entry opens the same activity with type 2, so this extra selects
                // which mode it shows.
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.main_service_go_about://约会列表
                openActivity(ServiceOrderListActivity.class);
                break;
            case R.id.main_service_news://聊天列表
                openActivity(IMChatListActivity.class);
                break;
            case R.id.main_service_account://账户
                Intent intent1=new Intent(this,AccountInfoActivity.class);
                // Passes the flags last written by `getwaiternotice`. They are static, so before
                // that request returns they keep earlier values.
                intent1.putExtra("isExpenditure",Util.isExpenditure);
                intent1.putExtra("isRecharge",Util.isRecharge);
                startActivity(intent1);
                break;
            case R.id.main_service_feedback://反馈
                if (!Util.isClickAllowed()) return;
                Intent intent2=new Intent(this,UserFeedbackActivity.class);
                intent2.putExtra("type",1);
                openActivityByIntent(intent2);
                break;
            case R.id.main_service_setting://设置
                openActivity(OrdersSettingActivity.class);
                break;
            case R.id.main_service_switch://切换用户模式
                // Only this activity is finished, so the user returns to the activity beneath it
                // in the back stack.
                finish();
                break;
            case R.id.service_main_invite: //发型约请
                if (!Util.isClickAllowed()) return;
                // Checks run in order: the click guard, then the network, then the login token.
                // Each failure returns before any screen opens.
                if (!Util.isNetworkAvailable(this)){
                    showToastMsgLong("请检查网络");
                    return;
                }
                // An empty stored token is treated as logged out: the login screen opens instead
                // of the invite screen.
                String userToken = App.sharedPreferences.getString("userToken", "");
                if (TextUtils.isEmpty(userToken)){
                    startActivity(new Intent(this,LoginActivity0.class));//转到登录
                    return;
                }
                Intent intent3=new Intent(this,ServiceJxdjActivity.class);
                intent3.putExtra("type",2);
                startActivity(intent3);
                break;
            case R.id.main_service_head_layout://头像跳个人资料
                if (!Util.isClickAllowed()) return;
                Intent intent4=new Intent(this,InformationDetailsActivity.class);
                // Unlike the other screens, this one gets "type" as the String "1" rather than an
                // int, so the receiver must read a String extra.
                intent4.putExtra("type","1");
                startActivity(intent4);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, presses at 10000 ms and 11500 ms differ by 1500 ms, which is not above
            // 2000, so the app exits. A press at 13000 ms after 10000 ms only shows the toast
            // again and resets the time.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {//如果两次按键时间间隔大于2000毫秒，则不退出
                showToastMsgLong("再按一次退出应用");
                mExitTime = System.currentTimeMillis();//更新mExitTime
                // Consuming the first press keeps Back from closing the activity.
                return true;
            } else {
                // Logs out, reports result 200 to the caller and finishes, then still passes the
                // key to `super.onKeyDown`.
                logout();
                setResult(200);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void appointmentnum() {//求报名的数量
        // The map exists only to build the signed header through `Util.encryptionString`. The same
        // operate value is added separately as a query parameter below.
        Map<String,String> params=new LinkedHashMap<>();
        params.put("operate", "appointmentnum");
        RequestParams requestParams = new RequestParams(Util.URL);
        // The header is built from the encrypted params and the stored user token, which is empty
        // if none is saved.
        requestParams.addHeader("Authorization",BaseActivity.getHenderFile(Util.encryptionString(params),App.sharedPreferences.getString("userToken",""),0));
        requestParams.addParameter("operate", "appointmentnum");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            @SuppressLint("CommitPrefEdits")
            public void onSuccess(String s) {
                Log.i("LJL", "可抢单数量" +s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code 0 changes the view. Any other code leaves the badge in its
                    // previous state.
                    if (jsonObject.getInt("code")==0){//请求成功
                        // "body" arrives as a JSON string and is parsed a second time.
                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                        // "num" is compared as text: "0" hides the badge, and any other value,
                        // e.g. "5", is shown as received.
                        if (body.getString("num").equals("0")){
                            signUpNumber.setVisibility(View.GONE);
                        }else {
                            signUpNumber.setVisibility(View.VISIBLE);
                            signUpNumber.setText(body.getString("num"));
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or malformed reply only prints the trace, and the views stay
                    // unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Only `HttpException` details are logged. Other failures pass silently.
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException ex = (HttpException) throwable;
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Log.i("LJL", "responseCode=" + ex.getCode() + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
    public void getwaiternotice(){
        Map<String,String> params=new LinkedHashMap<>();
        params.put("operate", "getwaiternotice");
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization",BaseActivity.getHenderFile(Util.encryptionString(params),App.sharedPreferences.getString("userToken",""),0));
        requestParams.addParameter("operate", "getwaiternotice");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            @SuppressLint("CommitPrefEdits")
            public void onSuccess(String s) {
                Log.i("LJL", "消息提示" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code")==0){//请求成功
                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                        // An `order_status` of "0" hides the order prompt and clears
                        // `Util.isOrder`. Any other value shows the prompt and sets the flag.
                        if (body.getString("order_status").equals("0")){
                            orderPrompt.setVisibility(View.GONE);
                            Util.isOrder=false;
                        }else {
                            orderPrompt.setVisibility(View.VISIBLE);
                            Util.isOrder=true;
                        }
                        // The account prompt is hidden only when both statuses are "0". That
                        // branch clears isExpenditure and isRecharge.
                        if (body.getString("inout_status").equals("0")&&body.getString("paydraw_status").equals("0")){
                            Util.isExpenditure=false;
                            Util.isRecharge=false;
                            accountPrompt.setVisibility(View.GONE);
                        }else {//判断是否充值或者消费
                            // For example, `inout_status` "2" and `paydraw_status` "0" give
                            // `isExpenditure` true, `isRecharge` false, and a visible account
                            // prompt.
                            if (!body.getString("inout_status").equals("0")){
                                Util.isExpenditure=true;
                            }else {
                                Util.isExpenditure=false;
                            }
                            if (!body.getString("paydraw_status").equals("0")){
                                Util.isRecharge=true;
                            }else {
                                Util.isRecharge=false;
                            }
                            accountPrompt.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException ex = (HttpException) throwable;
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Log.i("LJL", "responseCode=" + ex.getCode() + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
    public void serverinvitenum() {//发型约请单的数量
        Map<String,String> params=new LinkedHashMap<>();
        params.put("operate", "serverinvitenum");
        RequestParams requestParams = new RequestParams(Util.URL);
        requestParams.addHeader("Authorization",BaseActivity.getHenderFile(Util.encryptionString(params),App.sharedPreferences.getString("userToken",""),0));
        requestParams.addParameter("operate", "serverinvitenum");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            @SuppressLint("CommitPrefEdits")
            public void onSuccess(String s) {
                Log.i("LJL", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code")==0){//请求成功
                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                        // An `invite_num` of "0" hides the count. Any other value is shown as
                        // received.
                        if (body.getString("invite_num").equals("0")){
                            orderNumbers.setVisibility(View.GONE);
                        }else {
                            orderNumbers.setVisibility(View.VISIBLE);
                            orderNumbers.setText(body.getString("invite_num"));
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException ex = (HttpException) throwable;
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Log.i("LJL", "responseCode=" + ex.getCode() + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
    @Override
    public void initView(List<TIMConversation> conversationList) {
        // The list is rebuilt from scratch on each call, and only C2C conversations are kept. This
        // method does not recompute the badge; `refresh` does that.
        this.conversationList.clear();
        for (TIMConversation item : conversationList) {
            switch (item.getType()) {
                case C2C:
                    this.conversationList.add(new NomalConversation(item));
                    break;
            }
        }
    }
    @Override
    public void updateMessage(TIMMessage message) {

    }

    @Override
    public void updateFriendshipMessage() {

    }

    @Override
    public void removeConversation(String identify) {

    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu position indexes `conversationList` directly, so the list must be in the same
        // order as the adapter that produced the menu.
        NomalConversation nomalConversation = (NomalConversation) conversationList.get(menuInfo.position);
        switch (item.getItemId()) {
            case 1:
                if (nomalConversation != null) {
                    // Item id 1 deletes the conversation. It is removed locally only when the
                    // presenter reports success.
                    if (presenter.delConversation(nomalConversation.getType(), nomalConversation.getIdentify())) {
                        conversationList.remove(nomalConversation);
                    }
                }
                break;
        }
        return super.onContextItemSelected(item);
    }
    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
    }

    @Override
    public void refresh() {
        // Sorts by the natural ordering that `Conversation` defines.
        Collections.sort(conversationList);
        // Stored statically so that `onStart` can redisplay the total without recounting.
        Util.NEWSNUMBER = getTotalUnreadNum();
        if (Util.NEWSNUMBER>0){
            newsNumbers.setVisibility(View.VISIBLE);
            if (Util.NEWSNUMBER>99){
                newsNumbers.setText("99+");
            }else {
                newsNumbers.setText(Util.NEWSNUMBER+"");
            }
        }else {
            newsNumbers.setVisibility(View.GONE);
        }
    }
    /**
     * Adds up the unread counts over `conversationList`. For example, conversations with 3 and 5
     * unread give 8.
     */
    private long getTotalUnreadNum() {
        long num = 0;
        for (Conversation c : conversationList) {
            num = num + c.getUnreadNum();
        }
        return num;
    }
}
