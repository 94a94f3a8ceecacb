/*
 * Shared base screen for the app's activities. onCreate sets the layout from getContentViewId and
 * applies the immersive status bar unless it was turned off. It then stores itself in the static
 * activity field and injects annotated views, and only then calls initView, initData and
 * initListener in that order, so all three can use the injected views. Subclasses that return true
 * from useEventBus are put on the IM library's event bus, receive messages in onEventMainThread,
 * and are taken off again in onDestroy. The class also offers toolbar setup, one toast shared by
 * every screen, a loading dialog, a font scale pinned to 1, an encrypted request-header builder,
 * and calls to connect, disconnect or log out of the IM service.
 */
package com.mellafen.android.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.ui.MainActivity;
import com.mellafen.android.util.Base64Utils;
import com.mellafen.android.util.MapLocationManager;
import com.mellafen.android.util.RSAUtils;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.callkit.newface.widget.LoadingDialog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.InputStream;
import java.security.PublicKey;

import org.xutils.x;

@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Conversation kinds grouped for subclasses: private, group, system and both public-service
     * types.
     */
    protected final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE};
    /**
     * Holds the most recently created screen. Each onCreate overwrites it, and nothing in this
     * class clears it on destroy.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    /**
     * True between onResume and onPause, so later code can tell whether this screen is in the
     * foreground.
     */
    public boolean activityAlive;
    protected Toolbar toolbar;
    protected TextView mTitleNameTv;
    private LoadingDialog loadingDialog;
    /**
     * Static, so every screen shares one toast. A new message replaces the text of a toast that is
     * already showing instead of queuing behind it.
     */
    private static Toast toast;
    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract int getContentViewId();
    protected ImmersionBar mImmersionBar;

    /**
     * Read once in onCreate, so setImmersionBarEnabled(false) only takes effect if a subclass
     * calls it before super.onCreate.
     */
    private boolean isImmersionBar = true;

    public BaseActivity() {

    }

    /**
     * Subclasses return true to be registered on the event bus in onCreate and unregistered in
     * onDestroy. With the default false, onEventMainThread is never called.
     */
    public boolean useEventBus() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before view injection and initView, because both look up views in
        // it.
        setContentView(getContentViewId());
        if (isImmersionBar) {
            mImmersionBar = ImmersionBar.with(this)
                    .statusBarDarkFont(true, 1f)
                    .keyboardEnable(true);
            mImmersionBar.init();
        }
        activity = this;
        // Fills the subclass's @ViewInject fields and wires its @Event click handlers.
        x.view().inject(this);
        MobclickAgent.setScenarioType(BaseActivity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        if (useEventBus()) {
            RongContext.getInstance().getEventBus().register(this);
        }
        // The order is fixed: views, then data loading, then listeners. Anything initData creates
        // is therefore ready when initListener runs.
        initView();
        initData();
        initListener();
    }

    public void setImmersionBarEnabled(boolean isImmersionBar) {
        this.isImmersionBar = isImmersionBar;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (useEventBus()) {
            RongContext.getInstance().getEventBus().unregister(this);
        }
        // Stops the shared location manager when the screen that started it is destroyed.
        MapLocationManager.getInstance().stopLocation(this);
        // Null when the immersion bar was turned off before onCreate.
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the screen is really leaving. It hides the soft keyboard and sets result
        // code 100 for a caller that started this screen for a result.
        if (isFinishing()) {
            Util.hideInput(BaseActivity.this);
            setResult(100);
            finish();
        }
    }

    // 事件接收
    public void onEventMainThread(EventMsg msg) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityAlive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityAlive = false;
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a mismatched view type fails with
     * ClassCastException at the assignment.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected void openActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    protected void openActivityByIntent(Intent intent) {
        startActivity(intent);
    }

    protected void openReenterActivity(Class<?> pClass, int pRequestCode) {
        startActivityForResult(new Intent(this, pClass), pRequestCode);
    }

    protected void openReenterActivityByIntent(Intent intent, int pRequestCode) {
        startActivityForResult(intent, pRequestCode);
    }

    //短时间显示Toast
    protected void showToastMsgShort(String msg) {
        // The shared toast is created lazily with the application context, so it does not hold
        // this screen. Later calls only swap the text, and the duration stays whatever the first
        // creation used.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    //长时间显示Toast
    public void showToastMsgLong(String msg) {
        // Uses the same shared toast as showToastMsgShort, so LENGTH_LONG applies only when this
        // call is the one that creates it.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 点击tooBar左侧退回时
            case android.R.id.home:
                // The static Util.ADVERS_JUMP_INTERNAL flag marks a screen opened from an
                // advertisement. Going up then opens MainActivity and clears the flag, so only the
                // first such exit is redirected.
                if ("ADVERS_JUMP_INTERNAL".equals(Util.ADVERS_JUMP_INTERNAL)) {
                    openActivity(MainActivity.class);
                    Util.ADVERS_JUMP_INTERNAL = "";
                    finish();
                } else {
                    Util.hideInput(BaseActivity.this);
                    finish();
                }
                return super.onOptionsItemSelected(item);
        }
        // Any other item id falls through here and is reported as handled.
        return true;
    }

    protected void init(String title, boolean icon) {
        init(title, icon, 0);
    }

    /**
     * Needs R.id.toolbar and R.id.title_name in the current layout, so it must run after
     * setContentView, for example from initView. An id of 0 selects the left indicator; any other
     * value selects white_left.
     */
    protected void init(String title, boolean icon, int id) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //取消默认标题
        toolbar.setTitle("");
        //指定Toolbar取代系统原生ActionBar
        setSupportActionBar(toolbar);
        //系统支持ActionBar扩展
        ActionBar ab = getSupportActionBar();
        //给左上角图标的左边加上一个返回的图标
        if (id == 0) {
            ab.setHomeAsUpIndicator(R.mipmap.left);
        } else {
            ab.setHomeAsUpIndicator(R.mipmap.white_left);
        }
        //给左上角图标的左上角添加返回图标,并默认显示，不显示标题栏
        ab.setDisplayHomeAsUpEnabled(icon);
        //设置标题
        mTitleNameTv = (TextView) findViewById(R.id.title_name);
        mTitleNameTv.setText(title);
    }

    /**
     * Same setup as init, except it always uses the main_left_title indicator.
     */
    protected void mainInit(String title, boolean icon) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //取消默认标题
        toolbar.setTitle("");
        //指定Toolbar取代系统原生ActionBar
        setSupportActionBar(toolbar);
        //系统支持ActionBar扩展
        ActionBar ab = getSupportActionBar();
        //给左上角图标的左边加上一个返回的图标
        ab.setHomeAsUpIndicator(R.mipmap.main_left_title);
        //给左上角图标的左上角添加返回图标,并默认显示，不显示标题栏
        ab.setDisplayHomeAsUpEnabled(icon);
        //设置标题
        mTitleNameTv = (TextView) findViewById(R.id.title_name);
        mTitleNameTv.setText(title);
    }


    public void showProgressBar(String msg) {
        // Dismisses a dialog that is showing; hideProgressBar also drops that instance, so a new
        // one is built with the new msg. A dialog that exists but is not showing is kept, and it
        // keeps its earlier message.
        hideProgressBar();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(BaseActivity.this, R.style.CustomDialog, msg);
        }
        // The dialog is not shown while the activity is finishing.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A changed system font scale is pinned back to 1 through getResources before the
        // framework applies the new configuration.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() { // 禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.fontScale = 1;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    public void hideProgressBar() {
        // The instance is cleared only after a dialog that was showing has been dismissed.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * 接口需要头部的data数据
     */
    @Nullable
    public static String getHenderFile(String body, String token, int apiLevel) {
        // Plain header layout is package:time:md5(body):token:2:apiLevel; an apiLevel of 1 ends the
        // string with ":2:1". It is RSA-encrypted with the public key in assets, then
        // Base64-encoded.
        String str = App.getApplication().getPackageName() + ":" + Util.getTime() + ":" + Util.md5(body) + ":" + token
                + ":2:" + apiLevel;
        String encode;
        LogUtils.i("加密：" + str);
        try {
            // The public key is read from assets on every call. Any failure while reading the key,
            // encrypting or encoding makes the method return null, so callers must handle a
            // missing header.
            InputStream inPublicKey = App.getApplication().getResources().getAssets().open("android_newface_public_key.pem");
            PublicKey publicKey = RSAUtils.loadPublicKey(inPublicKey);
            byte[] encryptByte = RSAUtils.encryptData(str.getBytes(), publicKey);
            encode = Base64Utils.encode(encryptByte);
        } catch (Exception e) {
            return null;
        }
        LogUtils.i("加密：" + encode);
        return encode;
    }

    public String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * Pixel width and height of the default display, read fresh on each call.
     */
    protected int winWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    protected int winHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Sets the stored user id and token to empty strings, clears Glide's memory cache and forgets
     * the cached IM id. The IM connection itself is left as it is.
     */
    @SuppressLint("CommitPrefEdits")
    protected void cleanInformation() {
        // 清空存储的TOKEN和RONGID
        AppSPUtils.put(BaseActivity.this, "USER_ID", "");
        AppSPUtils.put(BaseActivity.this, "USER_TOKEN", "");
        Glide.get(getApplicationContext()).clearMemory();
        Util.RONG_ID = null;
    }

    /**
     * 启动应用的设置
     *
     * @param userPermissionError 说明
     */
    protected void openAppDetails(String userPermissionError, DialogInterface.OnClickListener listener) {
        // The positive button opens this app's system settings page in a new task that stays out
        // of history and recents. The negative button runs the caller's listener; with null it
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(userPermissionError);
        builder.setPositiveButton("去手动授权", (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", listener);
        builder.show();
    }

    /**
     * 连接融云服务
     */
    protected void connect(String token) {
        // Connects asynchronously. Util.RONG_ID is set only on success, so it is left unchanged
        // after an error. The database-open status is ignored.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userid) {
                Util.RONG_ID = userid;
                LogUtils.i("连接融云服务器成功->userid:" + userid);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                LogUtils.i("融云连接状态->onError:" + errorCode);
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }


    /**
     * 断开融云连接
     */
    protected void rongDisconnect() {
        RongIM.getInstance().disconnect();
    }

    /**
     * 退出融云登录
     */
    protected void rongLogout() {
        RongIM.getInstance().logout();
    }

    // The three members below are the ones the other version's screens call on their base class.

    /** Settings prompt whose Cancel only closes the dialog. */
    protected void openAppDetails(String userPermissionError) {
        openAppDetails(userPermissionError, null);
    }

    /** Registers this device with the server (basedevice). */
    protected void ofRegisteredplant() {
        Util.registerEquipment(this);
    }

    /** Leaves the IM connection. */
    protected void logout() {
        rongLogout();
    }

    /**
     * 广告跳内部页面，返回时需要跳转首页，单独写上
     */
    @Override
    public void onBackPressed() {
        // Same advertisement-flag check as the toolbar up button, so hardware back and up behave
        // alike.
        if ("ADVERS_JUMP_INTERNAL".equals(Util.ADVERS_JUMP_INTERNAL)) {
            openActivity(MainActivity.class);
            Util.ADVERS_JUMP_INTERNAL = "";
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
