package io.rong.callkit.newface.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.mellafen.android.app.App;


/**
 * The app's stored settings and the logged-in user's profile, kept in one SharedPreferences file.
 * Login writes USER_TOKEN and USER_ID, Util.setUserInitSP writes the profile after "userinit",
 * and the location screens write LOCATION / VIRTUAL_LOCATION ("longitude||latitude").
 * Values are read back with conversion, so a key written as int or boolean can be read as text.
 */
public class AppSPUtils {

    /** Name of the preferences file. */
    public static final String FILE_NAME = "newface_share_data";

    private AppSPUtils() {
    }

    private static SharedPreferences sp(Context context) {
        // An activity's field initialisers run before it has a base context (RealNameActivity reads
        // TRANS_ID there); the application's preferences are the same file.
        if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null) {
            context = App.getContext();
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves value under key as String, Integer, Boolean, Float or Long; any other object is saved
     * as its text, and null removes the key.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Reads key, or returns defaultObject when it is missing. The result has the type of
     * defaultObject (String, Boolean, Integer, Float or Long) so that callers can cast it.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        Object value = sp(context).getAll().get(key);
        if (value == null) {
            return defaultObject;
        }
        if (defaultObject instanceof String) {
            return String.valueOf(value);
        }
        if (defaultObject instanceof Boolean) {
            if (value instanceof Boolean) {
                return value;
            }
            String text = String.valueOf(value);
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        try {
            if (defaultObject instanceof Integer) {
                return value instanceof Number ? ((Number) value).intValue()
                        : (int) Double.parseDouble(String.valueOf(value));
            }
            if (defaultObject instanceof Float) {
                return value instanceof Number ? ((Number) value).floatValue()
                        : Float.parseFloat(String.valueOf(value));
            }
            if (defaultObject instanceof Long) {
                return value instanceof Number ? ((Number) value).longValue()
                        : (long) Double.parseDouble(String.valueOf(value));
            }
        } catch (NumberFormatException e) {
            return defaultObject;
        }
        return value;
    }

    /** Removes every stored value (used when the login is no longer valid). */
    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }

    private static String getString(Context context, String key) {
        return (String) get(context, key, "");
    }

    /** Login token; "" when nobody is logged in. */
    public static String getUserToken(Context context) {
        return getString(context, "USER_TOKEN");
    }

    public static String getUserId(Context context) {
        return getString(context, "USER_ID");
    }

    /** Server status of the provider account ("1" under review, "2" approved, ...). */
    public static String getUserType(Context context) {
        return getString(context, "USER_TYPE");
    }

    /** Device location as "longitude||latitude", or "" when none was found yet. */
    public static String getLoc(Context context) {
        return getString(context, "LOCATION");
    }

    /** Location chosen by hand ("longitude||latitude"), used while canChangeLoc is on. */
    public static String getVirtualLoc(Context context) {
        return getString(context, "VIRTUAL_LOCATION");
    }

    public static String getCityName(Context context) {
        return getString(context, "CITY_NAME");
    }

    public static String getVirtualCityName(Context context) {
        return getString(context, "VIRTUAL_CITY_NAME");
    }

    /** Whether the hand-chosen (virtual) location is used instead of the device location. */
    public static boolean canChangeLoc(Context context) {
        return (Boolean) get(context, "CAN_CHANGE_LOCATION", false);
    }

    public static String getCity(Context context) {
        return getString(context, "CITY");
    }

    public static String getHeadportrait(Context context) {
        return getString(context, "HEAD_PORTRAIT");
    }

    public static String getNickName(Context context) {
        return getString(context, "NICK_NAME");
    }

    /** Whether the account is a service provider (model). */
    public static boolean isService(Context context) {
        return (Boolean) get(context, "IS_SERVICE", false);
    }

    /** 1 man, 2 woman, 0 unknown. */
    public static int getUserGender(Context context) {
        return (Integer) get(context, "USER_GENDER", 0);
    }

    /** "1" VIP, "0" not. */
    public static String getVipStatus(Context context) {
        return getString(context, "VIP_STATUS");
    }

    /** "1" agent, "0" not. */
    public static String getBrokerStatus(Context context) {
        return getString(context, "BROKER_STATUS");
    }

    public static String getUserPhone(Context context) {
        return getString(context, "USER_PHONE");
    }

    public static String getUserHeight(Context context) {
        return getString(context, "USER_HEIGHT");
    }

    public static String getUserWeight(Context context) {
        return getString(context, "USER_WEIGHT");
    }

    public static String getUserAge(Context context) {
        return getString(context, "USER_AGE");
    }

    public static String getUserBirthday(Context context) {
        return getString(context, "USER_BIRTHDAY");
    }

    public static String getUserSign(Context context) {
        return getString(context, "USER_SIGN");
    }

    /** Signature of the provider application. */
    public static String getServiceSign(Context context) {
        return getString(context, "SERVER_SIGN");
    }

    public static String getConstellation(Context context) {
        return getString(context, "CONSTELLATION");
    }

    /** Real-name verification state ("1" verified, "0" not). */
    public static String getRealName(Context context) {
        return getString(context, "REALNAME_IDENTED");
    }

    /** Search history, entries joined by "|". */
    public static String getSearchHostory(Context context) {
        return getString(context, "SEARCH_HOSTORY");
    }

    /** JSON object of prompt texts (PROMPT_NOTIFY request); "" until loaded. */
    public static String getPromptNotify(Context context) {
        return getString(context, "PROMPT_NOTIFY");
    }

    /** JSON object of feature switches (TRIGGER_INTERFACE request); "" until loaded. */
    public static String getTriggerInterface(Context context) {
        return getString(context, "TRIGGER_INTERFACE");
    }
}
