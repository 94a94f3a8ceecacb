/*
 * Handles WeChat's answer to a login (SendAuth) request and turns its code into a profile through
 * three chained asynchronous HTTP calls: the code is exchanged for an access token and open id,
 * those fetch the user info, and the avatar URL is saved to a cache file before ForgetPwdActivity
 * starts with type 2. Each step starts only from the previous step's success callback. Every error
 * body, JSON error or network error ends in failed, which logs, toasts and finishes. The api
 * object made in onCreate is reused by onNewIntent.
 */
package com.mellafen.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellafen.android.R;
import com.mellafen.android.ui.login.ForgetPwdActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.callkit.newface.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen WeChat opens with the answer to the login request of LoginActivity (SendAuth). With the
 * code it fetches the WeChat open id, nickname, sex and avatar, then opens ForgetPwdActivity
 * (type 2) to bind a phone number and log in with login_type 3. Any other answer (cancelled,
 * denied) closes this screen and nothing more is shown.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * APP_ID registers the api object and goes into the token query together with APP_SECRET.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // handleIntent dispatches to onReq or onResp on this handler; false means the intent was
        // not a WeChat callback, so the screen closes with nothing shown.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new callback so a later getIntent returns it rather than the launching
        // intent.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled here; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.i("微信授权结果:" + resp.getType() + "," + resp.errCode);
        // Only a successful SendAuth response carries a code; a cancelled or denied answer, or any
        // other response type, finishes at once.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    /** Code → access_token and openid. */
    private void getAccessToken(String code) {
        RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/oauth2/access_token");
        params.addQueryStringParameter("appid", APP_ID);
        params.addQueryStringParameter("secret", APP_SECRET);
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("grant_type", "authorization_code");
        // onJson runs only for a parsed body without a nonzero errcode; getString throws
        // JSONException when access_token or openid is absent, and WxCallback.onSuccess turns that
        // into failed.
        x.http().get(params, new WxCallback() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                getUserInfo(json.getString("access_token"), json.getString("openid"));
            }
        });
    }

    /** access_token + openid → nickname, sex and avatar url. */
    private void getUserInfo(String accessToken, String openId) {
        RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/userinfo");
        params.addQueryStringParameter("access_token", accessToken);
        params.addQueryStringParameter("openid", openId);
        x.http().get(params, new WxCallback() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // nickname is required, sex falls back to 0 and travels as text such as "1", and a
                // missing headimgurl becomes "", which selects the default-head branch of
                // downloadHead.
                downloadHead(openId, json.getString("nickname"), json.optInt("sex", 0) + "",
                        json.optString("headimgurl"));
            }
        });
    }

    /**
     * Saves the avatar to a local file, which ForgetPwdActivity uploads after the login; a WeChat user without one
     * gets the app's default head.
     */
    private void downloadHead(String openId, String nickname, String sex, String headUrl) {
        // One fixed name in the cache dir, so each login overwrites the previous avatar file.
        File head = new File(getCacheDir(), "wx_head_image.png");
        if (TextUtils.isEmpty(headUrl)) {
            try (FileOutputStream out = new FileOutputStream(head)) {
                BitmapFactory.decodeResource(getResources(), R.drawable.default_head_image_man)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                failed(e);
                return;
            }
            // Both branches hand ForgetPwdActivity a path to this file and then finish, so this
            // screen does not stay behind it.
            ForgetPwdActivity.startActivity(this, 2, openId, nickname, sex, head.getPath());
            finish();
            return;
        }
        RequestParams params = new RequestParams(headUrl);
        // With a save path set, the response body is written to that file and the File is passed
        // to onSuccess.
        params.setSaveFilePath(head.getPath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                ForgetPwdActivity.startActivity(WXEntryActivity.this, 2, openId, nickname, sex, result.getPath());
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed(ex);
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
     * Shared end of every failure path: logs the reason, shows a short toast and closes the
     * screen.
     */
    private void failed(Object why) {
        LogUtils.i("微信登录失败:" + why);
        Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    /** A WeChat answer is JSON; an "errcode" in it means failure. */
    private abstract class WxCallback implements Callback.CommonCallback<String> {

        /**
         * Receives a body already parsed, whose errcode is absent or 0; a JSONException thrown
         * here is caught in onSuccess.
         */
        abstract void onJson(JSONObject json) throws JSONException;

        @Override
        public void onSuccess(String result) {
            LogUtils.i("微信接口:" + result);
            try {
                JSONObject json = new JSONObject(result);
                // WeChat reports errors inside a normal body, so {"errcode":1,...} fails while
                // {"errcode":0} or a body without errcode goes on to onJson.
                if (json.has("errcode") && json.optInt("errcode") != 0) {
                    failed(result);
                } else {
                    onJson(json);
                }
            } catch (JSONException e) {
                // Catches both an unparsable body and a required field missing inside onJson.
                failed(e);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Transport or HTTP failure of either WeChat call.
            failed(ex);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
