// Stand-in for JPush's JPushInterface (cn.jpush.android.api), written from the app's calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Push entry points. There is no push server here: the registration id is made on the device,
 * once per install, and no notification ever arrives.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /** Starts push; here it only makes sure this install has its registration id. */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    /** Returns this install's registration id, made on first call and kept in SharedPreferences. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    /** Records a notification click; with no push server it is only logged. */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSdk) {
        Log.i(TAG, "notification opened: " + msgId + " (sdk " + whichPushSdk + ")");
    }
}
