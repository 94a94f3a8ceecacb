/*
 * Starts the app's shared services in onCreate, which runs once per process. These are a static
 * preferences file with one shared editor, xUtils, LitePal, Rong IM with its custom message types,
 * display templates and gift extension, JPush and Umeng. A lifecycle hook then keeps
 * ActivityControlManager's list in step with created and destroyed activities. The IM user-info
 * provider returns nothing at first and calls getImUserInfo, whose network answer later fills
 * Rong's user cache. The static getters hand out the one instance, which is null until onCreate
 * has run.
 */
package com.mellafen.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.http.HttpCommon;
import com.mellafen.android.ui.rongim.ordermessage.OrderMessage;
import com.mellafen.android.ui.rongim.orderschedule.ScheduleMessage;
import com.mellafen.android.ui.rongim.orderschedule.ScheduleMessageItemProvider;
import com.mellafen.android.ui.rongim.sysmessage.SystemMessage;
import com.mellafen.android.ui.rongim.sysmessage.SystemMessageItemProvider;
import com.mellafen.android.ui.rongim.userlocation.LocationMessageItemProvider;
import com.mellafen.android.ui.rongim.wtou.WtouMessage;
import com.mellafen.android.ui.rongim.wtou.WtouMessageItemProvider;
import com.mellafen.android.util.Util;
import com.umeng.commonsdk.UMConfigure;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.callkit.usergift.GiftExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: global preferences, xUtils, IM (message types, item providers, gift module, user info),
 * push and analytics start-up, and the activity stack of {@link ActivityControlManager}.
 */
public class App extends Application {

    private static App app;
    /**
     * Static, so any class can read and write "userInfo" without a context. Both stay null until
     * onCreate sets them, and writes through editor need apply or commit to persist.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so getApp and the other getters already return this instance
        // while the rest of onCreate runs.
        app = this;
        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        x.Ext.init(this);
        LitePal.initialize(this);

        RongIM.init(this);
        // Returning null tells Rong that no info is known yet. With caching on (true), Rong keeps
        // what refreshUserInfoCache later stores.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String imUserId) {
                getImUserInfo(imUserId); // refreshUserInfoCache once the server answers
                return null;
            }
        }, true);
        // Registers the message types and the item providers that draw them in conversations, then
        // the gift module for the chat input.
        RongIM.registerMessageType(SystemMessage.class);
        RongIM.registerMessageTemplate(new SystemMessageItemProvider());
        RongIM.registerMessageType(ScheduleMessage.class);
        RongIM.registerMessageTemplate(new ScheduleMessageItemProvider());
        RongIM.registerMessageType(WtouMessage.class);
        RongIM.registerMessageTemplate(new WtouMessageItemProvider());
        RongIM.registerMessageType(OrderMessage.class);
        RongIM.registerMessageTemplate(new LocationMessageItemProvider());
        RongExtensionManager.getInstance().registerExtensionModule(new GiftExtensionModule());

        JPushInterface.init(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

        // Keeps ActivityControlManager's list matching the live activities: each is added on
        // create and removed on destroy. The other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityControlManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityControlManager.getInstance().removeActivity(activity);
            }
        });
    }

    public static App getApp() {
        return app;
    }

    public static Context getApplication() {
        return app;
    }

    public static Context getContext() {
        return app;
    }

    /**
     * Reloads one IM user's nickname and portrait from the server into the IM user cache.
     *
     * @param imUserId the user's IM id ({@link Util#userToIM(String)})
     */
    public void getImUserInfo(final String imUserId) {
        // A LinkedHashMap keeps insertion order, so the same order goes into Util.encryptionString
        // for the Authorization header and into the body parameters below.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "getuserbyid");
        // The request sends the account id that Util.imToUser derives from the IM id.
        params.put("account_id", Util.imToUser(imUserId));
        RequestParams entity = new RequestParams("https://api.service.example/1.0/index.php");
        entity.addHeader("Authorization", HttpCommon.getInstance().getHenderFile(Util.encryptionString(params),
                AppSPUtils.getUserToken(this), 0));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            entity.addBodyParameter(entry.getKey(), entry.getValue());
        }
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 updates the cache; any other code leaves Rong's cached info as
                    // it was. Missing fields or a null base throw into the catch below, which only
                    // logs.
                    if (jsonObject.getInt("code") == 0) {
                        MainEntity user = new Gson().fromJson(jsonObject.getString("body"), MainEntity.class);
                        String portrait = user.getBase().getHeadportrait();
                        // An empty portrait becomes a null Uri rather than a parse of empty text.
                        // The user is stored under the same imUserId that Rong asked for.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(imUserId, user.getBase().getNickname(),
                                TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait)));
                    }
                } catch (Exception e) {
                    LogUtils.i("IM user info: " + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure is only logged, and no retry is made here.
                LogUtils.i("IM user info: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
