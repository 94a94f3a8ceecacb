/*
 * Builds signed xUtils POST parameters for a single fixed endpoint. getRequestParams checks
 * connectivity, sets a 3500 ms connect timeout, adds an Authorization header produced by
 * getHenderFile, and then copies every map entry into the body. getHenderFile joins several values
 * with colons, RSA-encrypts the result with a public key read from assets, and Base64-encodes it.
 */
package com.mellafen.android.http;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.mellafen.android.app.App;
import com.mellafen.android.util.Base64Utils;
import com.mellafen.android.util.RSAUtils;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.io.InputStream;
import java.security.PublicKey;
import java.util.Map;

import org.xutils.http.RequestParams;

public class HttpCommon {

    private static HttpCommon instance = null;

    private HttpCommon() {
    }

    /**
     * Creates the single instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static HttpCommon getInstance() {
        if (instance == null) {
            instance = new HttpCommon();
        }
        return instance;
    }

    /**
     * Returns null after showing a toast when there is no network, so callers must null-check. A
     * type of 1 adds the stored user token; any other type leaves the token empty. The same params
     * map both feeds the header hash and fills the body.
     */
    public RequestParams getRequestParams(Context context, Map<String, String> params, int type, int version) {
        if (Util.isNetworkAvailable(context)) {
            RequestParams mRequestParams = new RequestParams("https://api.app.example/1.0/index.php");
            mRequestParams.setConnectTimeout(3500);
            String token = (type == 1) ? AppSPUtils.getUserToken(context) : "";
            mRequestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(params), token, 0));
            for (Map.Entry<String, String> param : params.entrySet()) {
                mRequestParams.addBodyParameter(param.getKey(), param.getValue());
            }
            return mRequestParams;
        } else {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    @Nullable
    public String getHenderFile(String plc_code, String token, int version) {
        // Segments are package name, time, the MD5 of plc_code, token, the constant 2 and the
        // version. With an empty token the string reads package:time:hash::2:0, leaving an empty
        // segment.
        String sbf = App.getApplication().getPackageName() + ":" +
                Util.getTime() + ":" +
                Util.md5(plc_code) + ":" +
                token + ":" +
                2 + ":" +
                version;
        // Any failure, such as a missing asset, an unreadable key or an encryption error, returns
        // null. This is why the method is @Nullable, and in that case the header value passed to
        // addHeader is null.
        try {
            InputStream is = App.getApplication().getResources().getAssets().open("android_newface_public_key.pem");
            PublicKey publickey = RSAUtils.loadPublicKey(is);
            byte[] encryptByte = RSAUtils.encryptData(sbf.getBytes(), publickey);
            return Base64Utils.encode(encryptByte);
        } catch (Exception e) {
            return null;
        }
    }
}
