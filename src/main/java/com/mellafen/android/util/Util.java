/*
 * Collects static helpers for an Android app: number, unit and date formatting, device identity
 * and registration, status bar styling, layout sizing, video thumbnails and small string codecs,
 * next to process-wide public static fields that screens read and write as shared flags and cached
 * session values. Most methods compute only from their arguments, the clock or system services.
 * The date helpers build a new SimpleDateFormat per call in the device's default time zone, and
 * some return seconds while others take or return milliseconds, so check each one's unit.
 * setUserInitSP copies a MainEntity profile into AppSPUtils preferences, and getCityName,
 * getTriggerInterfaceData and getPromptTips read JSON back out of preferences. The only value a
 * method carries from one call to the next is lastClickTime in isClickAllowed.
 */
package com.mellafen.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.AddressList;
import com.mellafen.android.entity.MainEntity;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * =====功能描述=====
 * 参数帮助类
 */
public class Util {
    /**
     * 定义全局跳转无界面广告值
     */
    public static String ADVERS_JUMP_INTERNAL = "";
    public static final String VIDEO_EDITER_PATH = "key_video_editer_path";
    public static final String VIDEO_RECORD_TYPE = "type";
    public static final String VIDEO_RECORD_COVERPATH = "coverpath";
    public static final String VIDEO_RECORD_RESOLUTION = "resolution";
    public static final int VIDEO_RECORD_TYPE_UGC_RECORD = 3;
    public static final int VIDEO_RECORD_TYPE_EDIT = 4;
    public static final String RECORD_CONFIG_MAX_DURATION = "record_config_max_duration";
    public static final String RECORD_CONFIG_MIN_DURATION = "record_config_min_duration";
    public static final String RECORD_CONFIG_RECOMMEND_QUALITY = "record_config_recommend_quality";
    public static final String RECORD_CONFIG_ASPECT_RATIO = "record_config_aspect_ratio";
    public static final String RECORD_CONFIG_BITE_RATE = "record_config_bite_rate";

    public static final int THUMB_COUNT = 10;//编辑预览 图 次数
    public static final String APPID = "YOUR_APP_ID";

    public static final String DEFAULT_MEDIA_PACK_FOLDER = "NewFace"; // NewFace 相关
    public static final String MP3URL = "mpurl";
    public static final String INTENT_KEY_MULTI_CHOOSE = "multi_video";
    public static final String INTENT_KEY_MULTI_PIC_CHOOSE = "multi_pic";
    public static final String INTENT_KEY_MULTI_PIC_LIST = "pic_list";

    // 地球半径，单位为米
    private static final double EARTH_RADIUS = 6.378137E06;

    // 防暴刷点击时间阈值，单位为毫秒
    private static final int MIN_CLICK_DELAY_TIME = 500;

    // 最近一次点击的时间
    private static long lastClickTime = 0;

    /**
     * 是否重新登录
     */
    public static boolean RE_LOGIN;

    /**
     * 本人是否认证
     */
    public static boolean ISREALNAME = false;

    //我的订单新订单
    public static int newOrderNum = 0;

    /**
     * 我的加入收藏更新状态 用于重新请求服务器数据 1 更新状态 2 正常 3 不更新数据
     */
    public static int OTHER_ACTIVITY_COLLECT_UPDATE_STATUS;

    /**
     * 我的收藏用于收藏数据更新
     */
    public static int NEWS_NUMBER = 0;
    public static boolean isOrder;//付款后是否弹出报名信息

    /**
     * 我的收藏页面收藏更新状态 用于重新请求服务器数据 1 更新状态 2 正常 3 不更新数据
     */
    public static int OTHER_ACTIVITY_MY_COLLECT_FRAGMENT_UPDATE_STATUS;

    /**
     * APK更新下载栏本地名称
     */
    public static final String DOWNLOAD_NAME = "NewFace.apk";

    /**
     * 或是否弹出登录没过期弹窗
     */
    public static boolean IS_SHOW_UPDATE_DIALOG = true;

    /**
     * 是否需要更新首页数据
     */
    public static boolean HAS_HOME_FRAGMENT_INIT = false;

    /**
     * 首页哪个Fragment在用予登出检测使用
     */
    public static int HOME_CURRENT_FRAGMENT = 1;

    public static boolean isExpenditure = false;  //接口返回新差额支出
    public static boolean isRecharge = false; //接口返回新充值
    public static boolean RECHARGE_STATUS = false; //本地保存的充值标识


    public static String CITYCODE = "";

    public static String RONG_ID = "";   //用于融云IM登录后唯一识别id

    public static String DEVICE_ID = ""; //用于  IM登录 作为deviceID  不同app 版本的deviceID   都必须是一样的

    // Fields read by the other version.
    public static String URL = "https://api.service.example/1.0/index.php";
    /**
     * Session values held in memory and shared by every caller in the process; they start empty,
     * false or 0, and no method in this class assigns them.
     */
    public static String USERID = "";
    public static String USERTYPE = "";
    public static String USERNAME = "";
    public static String USERHEAD = "";
    public static String ISVIP = "";
    public static String VIPDURATION = "";
    public static String CITYNAME = "";
    public static String LOCATION = "";
    public static String SYSTEMJCUSTOMERSERVICE = "";
    public static String SERVICELV = "";
    public static int SEX = 0;
    public static long NEWSNUMBER = 0;
    public static boolean ISCHONGCHI = false;
    public static boolean ISFICTITIOUSPOSITION = false;
    public static boolean ISSERVICE = false;
    public static boolean ISSHOWUPDATEDIALOG = true;
    public static boolean PLAYBACKMODE = false;

    /** First frame of a video, or null when it cannot be read. */
    public static Bitmap createVideoThumbnail(String url) {
        // The overload with a headers map also accepts network URLs as well as local paths; an
        // empty map sends no extra headers.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new java.util.HashMap<String, String>());
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release has its own try so a failure while freeing the native retriever cannot
            // replace the bitmap or the null being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The device's Android id, used as its mark. */
    public static String getSerialNumber() {
        // A null ANDROID_ID is mapped to "" so callers can compare or concatenate without a null
        // check.
        String id = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Class name of the activity on top of this app's task, or "" when none. */
    public static String getTopActivityClassName(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is requested; on newer platform versions getRunningTasks reports
        // just the caller's own tasks.
        List<android.app.ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    // 秒数进行单位换算  60 进制换算  单位为 分钟
    public static String convertBetweenLen(long time) {
        // Negative input comes back unchanged as text. Above 60 the value is split into quotient
        // and remainder with no zero padding, so 125 gives "2:5"; exactly 60 is not above 60 and
        // prints "60".
        if (time < 0) {
            return String.valueOf(time);
        }
        StringBuffer sb = new StringBuffer();
        if (time > 60) {
            int h = (int) (time / 60);
            int m = (int) (time % 60);
            sb.append(h);
            sb.append(":");
            sb.append(m);
            sb.append("");
        } else {
            sb.append(time);
            sb.append("");
        }
        return sb.toString();
    }

    /**
     * 删除指定本地文件
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Short-circuit order means a directory or missing path gives false without trying to
        // delete; true only when delete itself succeeded.
        return file.isFile() && file.exists() && file.delete();
    }

    public static String getTime(Date param) {
        // Uses the default locale and time zone, so the same Date can print a different day on a
        // device set to another zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(param);
    }

    /**
     * @return 距上次调用是否已过防暴刷阈值，即这次点击可以处理
     */
    public static boolean isClickAllowed() {
        long curClickTime = System.currentTimeMillis();
        // 防暴刷点击时间阈值设为 500 毫秒
        boolean allowed = (curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME;
        // lastClickTime is updated even when the click is refused, so taps every 300 ms keep being
        // refused until a 500 ms gap occurs; the field is shared, so a tap on one button also
        // throttles any other caller.
        lastClickTime = curClickTime;
        return allowed;
    }

    public static boolean isEMUI() {
        // Compares Build.MANUFACTURER with one fixed name, ignoring case.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * @param distance 获取的距离 算出页面显示距离值 格式化
     * @return 格式化后的距离值
     */
    public static String getFormatDistance(int distance) {
        // Dividing by 1000.0 keeps the fraction: 1234 m is 1.234 km, printed "1.2km". Anything up
        // to 100 m, including 0 and negatives, shows the floor "0.1km"; String.format uses the
        // default locale, so some locales print a comma.
        double km = distance / 1000.0;
        if (km <= 0.1) {
            return "0.1km";
        } else {
            return String.format("%.1f", km) + "km";
        }
    }

    /**
     * dp转化px
     *
     * @param dp
     * @return
     */
    public static int dp2px(float dp) {
        // Reads density from the application, so no Context is needed; adding 0.5 before the int
        // cast rounds positive values to nearest, so 10.5 dp at density 3 is 31.5 + 0.5, giving
        // 32.
        float scale = App.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * sp转化px
     *
     * @param context
     * @param sp
     * @return
     */
    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so the same sp yields more pixels
        // with large text on; rounding matches dp2px.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return 高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks the framework dimen up by name at run time; an absent name gives identifier 0,
        // which getDimensionPixelSize rejects with Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 获取当前时间线
     *
     * @return
     */
    public static String getTime() {
        // Whole seconds since the epoch, truncated by integer division.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 验证是否是正确格式的手机号码
     *
     * @param s : phone num
     * @return true:is mobile pattern  false:is not mobile pattern
     */
    public static boolean isMobileNO(String s) {
        // matches() must cover the whole string: eleven digits, first 1, second 3 to 9, so
        // "13812345678" passes while "12812345678" or a twelve-digit number fails. Null or empty
        // returns false before the regex runs.
        return !(TextUtils.isEmpty(s) || !s.matches("[1][3456789]\\d{9}"));
    }

    /**
     * 将时间字符串转为时间戳
     *
     * @param s 时间
     * @return 时间戳
     */
    public static String dateToStamp(String s) throws ParseException {
        // Parses in the default time zone and returns seconds, not milliseconds; text of another
        // shape throws ParseException to the caller, and extra text after the seconds field is
        // ignored.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return String.valueOf(ts / 1000);
    }

    /**
     * 是否在指定时间段
     *
     * @param beginHour
     * @param beginMin
     * @param endHour
     * @param endMin
     * @return
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        boolean result = false;
        // Each Time starts from the current instant, so startTime and endTime keep today's date
        // and the current seconds with only hour and minute replaced.
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();

        Time now = new Time();
        now.set(currentTimeMillis);

        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;
        startTime.minute = beginMin;

        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;
        endTime.minute = endMin;

        // When start is not before end the window crosses midnight. For 22:00 to 8:00: start moves
        // to yesterday 22:00; at 7:00 now lies between that and today 8:00, so true; at 23:00 the
        // first test fails but now is not before today 22:00, so true; at 12:00 both fail. Equal
        // begin and end also land here and cover the whole day.
        if (!startTime.before(endTime)) {
            // 跨天的特殊情况（比如22:00-8:00）
            startTime.set(startTime.toMillis(true) - aDayInMillis);
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
            Time startTimeInThisDay = new Time();
            startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);
            if (!now.before(startTimeInThisDay)) {
                result = true;
            }
        } else {
            // 普通情况(比如 8:00 - 14:00)
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
        }
        return result;
    }

    /**
     * MD5 加密
     */
    public static String md5(String str) {
        // Null or empty input returns "" rather than the digest of an empty string; getBytes()
        // encodes with the default charset, which is UTF-8 on Android.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            //获取md5加密对象
            MessageDigest instance = MessageDigest.getInstance("MD5");
            //对字符串加密，返回字节数组
            byte[] digest = instance.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                //获取低八位有效值
                int i = b & 0xff;
                //将整数转化为16进制
                String hexString = Integer.toHexString(i);
                //如果是一位的话，补0
                if (hexString.length() == 1) {
                    // Single hex digits are padded: byte 0x0a gives "a", padded to "0a", while -1
                    // masks to 255 and gives "ff"; the 16 digest bytes therefore always yield 32
                    // lowercase hex characters.
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes the profile into preferences key by key; getBase(), getServer() and getUser() are
     * dereferenced with no null check, so all three parts of mEntity must be present. The change
     * check runs before the NICK_NAME and HEAD_PORTRAIT writes further down.
     */
    public static void setUserInitSP(Context mContext, MainEntity mEntity) {
        // 用户
        AppSPUtils.put(mContext, "USER_ID", mEntity.getUser_id());
        // 检测用户信息是否变化，如果发生变化，则更新融云的用户信息
        String mNickName = mEntity.getBase().getNickname();
        String mHeadPortrait = mEntity.getBase().getHeadportrait();

        LogUtils.i("nickName:" + mNickName + "," + "headportrait" + ":" + mHeadPortrait
                + "," + "pre nickName" + ":" + AppSPUtils.getNickName(mContext) + ","
                + "pre headportrait:" + AppSPUtils.getHeadportrait(mContext));
        if (!TextUtils.isEmpty(mNickName) && !TextUtils.isEmpty(mHeadPortrait)) {
            // && binds tighter than ||, so the IM refresh runs when the nickname changed, or when
            // the portrait changed and a user token is stored; a nickname change alone triggers it
            // even with no token. Both new values must be non-empty to get here.
            if (!mNickName.equals(AppSPUtils.getNickName(mContext))
                    || !mHeadPortrait.equals(AppSPUtils.getHeadportrait(mContext))
                    && !TextUtils.isEmpty(AppSPUtils.getUserToken(mContext))) {
                // userToIM pads the stored user id into the IM id form before App fetches the IM
                // user info.
                App.getApp().getImUserInfo(Util.userToIM(AppSPUtils.getUserId(mContext)));
            }
        }

        // 保存用户信息 UserDefaults
        AppSPUtils.put(mContext, "NICK_NAME", mEntity.getBase().getNickname());
        //头像
        AppSPUtils.put(mContext, "HEAD_PORTRAIT", mEntity.getBase().getHeadportrait());
        AppSPUtils.put(mContext, "IS_SERVICE", mEntity.getBase().isIs_server());

        AppSPUtils.put(mContext, "USER_TYPE", mEntity.getServer().getServer_status());

        // 性别
        AppSPUtils.put(mContext, "USER_GENDER", mEntity.getBase().getGender());

        //用户等级
        AppSPUtils.put(mContext, "USER_LEVEL", mEntity.getUser().getUser_level());

        AppSPUtils.put(mContext, "VIP_STATUS", mEntity.getBase().getIs_vip());
        // 经纪人
        AppSPUtils.put(mContext, "BROKER_STATUS", mEntity.getBase().getIs_broker());

        AppSPUtils.put(mContext, "COMPANY_STATUS", mEntity.getBase().getIs_company());

        AppSPUtils.put(mContext, "USER_PHONE", mEntity.getBase().getPhone());

        // VIP过期时间
        AppSPUtils.put(mContext, "VIP_FINISH_TIME", mEntity.getBase().getVip_finish_time());

        //用户身高
        AppSPUtils.put(mContext, "USER_HEIGHT", mEntity.getBase().getHeight());
        //用户体重
        AppSPUtils.put(mContext, "USER_WEIGHT", mEntity.getBase().getWeight());
        // 年龄
        AppSPUtils.put(mContext, "USER_AGE", mEntity.getBase().getAge());
        //生日
        AppSPUtils.put(mContext, "USER_BIRTHDAY", mEntity.getBase().getBirthday());
        //用户签名
        AppSPUtils.put(mContext, "USER_SIGN", mEntity.getUser().getUser_sign());
        //申请模特签名
        AppSPUtils.put(mContext, "SERVER_SIGN", mEntity.getServer().getServer_sign());

        //星座
        AppSPUtils.put(mContext, "CONSTELLATION", mEntity.getBase().getConstellation());

        //实名状态
        AppSPUtils.put(mContext, "REALNAME_IDENTED", mEntity.getBase().getRealname_idented());

    }


    /**
     * 组装接口加密所需字符串
     */
    public static String encryptionString(Map<String, String> pragrms) {
        // Joins entries as key=value separated by & in the map's iteration order, so {a=1, b=2} in
        // a LinkedHashMap gives "a=1&b=2" while a HashMap gives no fixed order. Values are not
        // URL-encoded, null values print as "null", and an empty map gives "".
        String encryption_str = "";
        for (Map.Entry<String, String> entry : pragrms.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // The first pair is recognised by the result still being empty.
            if (TextUtils.isEmpty(encryption_str)) {
                encryption_str = key + "=" + value;
            } else {
                encryption_str = encryption_str + "&" + key + "=" + value;
            }
        }

        LogUtils.i(encryption_str);
        return encryption_str;
    }

    /**
     * 判断该设备是否有2个camera：前后camera
     */
    @SuppressLint("NewApi")
    public static boolean isSupportFrontCamera() {
        boolean isOK;
        //如果API小于9，问题坐下
        if (!hasGingerbread()) {
            return false;
        }

        // True only when exactly two cameras are reported; one camera, or three or more, give
        // false.
        if (Camera.getNumberOfCameras() == 2) {
            //如果有2个camera
            isOK = true;
        } else {
            isOK = false;
        }

        return isOK;
    }

    /**
     * 判断 API级别是否大于等于9
     *
     * @return 大于等于则返回true,否则返回false
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * 设备信息注册api
     */
    public static void registerEquipment(Context context) {

        // Returns early when no device id is available; getIMEI may already have shown the
        // permission dialog then. getIMEI runs again below, so it is called twice per
        // registration.
        if (TextUtils.isEmpty(getIMEI(context))) {
            return;
        }

        // device_brand reads as the brand followed by the model in parentheses.
        StringBuilder sb = new StringBuilder(getDeviceBrand());
        sb.append("(").append(getSystemModel()).append(")");
        // LinkedHashMap keeps insertion order, so anything that iterates these params, such as
        // encryptionString, sees operate first.
        Map<String, String> mRegisterParams = new LinkedHashMap<>();

        mRegisterParams.put("operate", "basedevice");
        mRegisterParams.put("device_mark", getIMEI(context));
        mRegisterParams.put("device_brand", sb.toString());
        mRegisterParams.put("client_type", "2");
        // The push registration id is sent as returned, with no check for empty.
        String mRegistrationID = JPushInterface.getRegistrationID(context);

        mRegisterParams.put("device_token", mRegistrationID);

        // 设备注册设备
        CommonNetworkUtils.getInstance().getNetworkData(
                "REGISTER_EQUIPMENT", context, mRegisterParams, 0, 0);

    }

    /**
     * 获取设备的IMEI加密序列号
     */
    public static String getIMEI(Context mContext) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Needs an Activity: without READ_PHONE_STATE, mContext is cast to Activity to show
            // the denial dialog, and null is returned.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                CommonDialogUtils.getInstance().showDeniedPermissionDialog((Activity) mContext);

                return null;
            }
            // An empty getDeviceId falls back to ANDROID_ID; on platform versions that refuse this
            // call to ordinary apps it throws SecurityException, which the catch below turns into
            // the return value.
            deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                String Android_ID = Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                LogUtils.i("android id:" + Android_ID);
                deviceId = Android_ID;
            }

            deviceId = deviceId.toLowerCase();
        } catch (Exception e) {
            // Returns whatever deviceId held when the exception hit, which may be null or not yet
            // lowercased.
            return deviceId;
        }
        return deviceId;
    }

    /**
     * 获取手机商品及设备型号
     */
    public static String getSystemModel() {
        //设备型号
        return Build.MODEL;
    }

    /**
     * 获取手机设备品牌
     */
    public static String getDeviceBrand() {
        //设备制造品牌
        return Build.BRAND;
    }

    /**
     * 更改状态栏图标、文字颜色的方案是否黑色可用?
     */
    public static int StatusBarLightMode(Activity activity) {
        // Tries each way in turn and reports which took: 1 for the first vendor flag, 2 for the
        // second, 3 for the standard light status bar on API 23+, 0 below API 19 or when none
        // applied. The first method also sets the standard flag on API 23+, so it is tried first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarLightMode(activity, true)) {
                return 1;
            } else if (FlymeSetStatusBarLightMode(activity.getWindow(), true)) {
                return 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // LAYOUT_FULLSCREEN lets content draw under the status bar and LIGHT_STATUS_BAR
                // makes its icons dark; this replaces any visibility flags already on the decor
                // view.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return 3;
            }
        }
        return 0;
    }

    /**
     * 设置状态栏黑色字体图标， 适配4.4以上版本MIUIV、Flyme和6.0以上版本其他Android
     */
    private static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields exist only on one vendor's builds; elsewhere getDeclaredField throws
                // NoSuchFieldException, caught below, and false is returned.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // getInt(null) reads the static bit constant and getInt(lp) reads this window's
                // current flags, so other bits in the field survive when one bit is set or
                // cleared.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes is needed after editing lp, or the change never reaches the
                // window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 设置状态栏黑色字体图标， 适配4.4以上版本MIUIV、Flyme和6.0以上版本其他Android
     */
    private static boolean MIUISetStatusBarLightMode(Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                @SuppressLint("PrivateApi")
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags(value, mask) changes only the masked bits: passing the flag twice
                // sets it, passing 0 with the flag clears it.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    //状态栏透明且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;

                try {

                    //部分版本采用了系统API，旧方法无效但不会报错，所以两个方式都要加上
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (dark) {
                            activity.getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏透明且黑色字体
                        } else {
                            // Passing 0 clears every system UI flag on the decor view, not only
                            // the light status bit.
                            activity.getWindow().getDecorView().setSystemUiVisibility(0);//清除黑色字体
                        }
                    }
                    // result is already true; a failure inside this inner block does not undo the
                    // vendor flag set above.
                    result = true;
                } catch (Exception e) {

                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 获取手机屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        //获取屏幕宽度
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel width in the current orientation, so it swaps with the height on rotation.
        return dm.widthPixels;
    }

    /**
     * 获取手机屏幕高度
     */
    public static int getScreenHeight(Context context) {
        //获取屏幕高度
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static void showSnackbar(View view, String msg) {
        //第一个参数是依附的父窗体,第二个参数是要显示的字符串,第三个参数是显示多久。
        TSnackbar snackbar = TSnackbar.make(view, msg, 0);

        View mSnackbarLayout = snackbar.getView();
        // The message view is found through R.id.snackbar_text, the id the library's layout
        // carries into merged resources; setTextColor would throw if that lookup returned null.
        TextView mTextView = (TextView) mSnackbarLayout.findViewById(R.id.snackbar_text);
        //改变主体内部文字颜色
        mTextView.setTextColor(Color.parseColor("#FFFFFF"));
        mTextView.setGravity(Gravity.CENTER);
        //加强view更体便捷操作
        mSnackbarLayout.setPadding(0, 0, 0, 0);
        //改变主体背景颜色
        mSnackbarLayout.setBackgroundColor(Color.parseColor("#ED90A3"));

        snackbar.show();
    }

    //格式化系统消息时间
    public static String formatSysMsgTime(Date param) {
        // Minute precision in the default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(param);
    }

    //order页面使用去0 格式
    public static String formatOrderMoney(String money) {
        String result;
        if ("0.00".equals(money)) {
            result = "0";
        } else if (!TextUtils.isEmpty(money)) {
            // BigDecimal drops trailing zeros: "12.50" gives "12.5" and "100.00" gives "100",
            // since toPlainString writes 1E+2 without the exponent. Non-numeric text throws
            // NumberFormatException; null or empty falls to "0".
            result = new BigDecimal(money).stripTrailingZeros().toPlainString();
        } else {
            result = "0";
        }
        return result;
    }

    /**
     * 通过出生日计算年龄
     *
     * @param date date
     * @return String
     */
    public static String getAge(Date date) {
        if (date == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        int yearNow = Integer.parseInt(String.valueOf(cal.get(Calendar.YEAR)));
        // Date.getYear() is the year minus 1900, so the sum reduces to current year minus birth
        // year; month and day are not compared, so the result counts calendar years.
        return "" + (yearNow - date.getYear() - 1900);
    }

    /**
     * 字符串转日期
     */
    public static Date strToDateLong(String strDate) {
        if (TextUtils.isEmpty(strDate)) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // parse with a ParsePosition returns null instead of throwing when the text does not start
        // with a yyyy-MM-dd date, and ignores extra text after it.
        return formatter.parse(strDate, new ParsePosition(0));
    }

    public static String getTime(boolean isTomorrow) {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        if (isTomorrow) {
            // Calendar.add rolls month and year, so the last day of a month moves to the first of
            // the next.
            c.add(Calendar.DATE, 1);
        }
        return dataFormat.format(c.getTime());
    }

    public static String getHour(int beginHour, int beginMin, int duration, boolean has30min) {
        // Wraps the hour once at 24 and prefixes "次日", then adds the optional 30 minutes: 22:40
        // with duration 3 and has30min gives 25, wrapped to 1 with 次日, and minute 70 becomes 10
        // with one hour carried, so "次日2:10". Only a minute of 0 is padded, so 5 prints as "5".
        int time = beginHour + duration;

        String Next = "";

        if (time >= 24) {
            time -= 24;
            Next = "次日";
        }

        if (has30min) {
            beginMin += 30;
            if (beginMin >= 60) {
                beginMin -= 60;
                time += 1;
            }
        }

        String beginMinStr = (beginMin == 0) ? "00" : beginMin + "";
        return Next + time + ":" + beginMinStr;
    }

    /**
     * Calendar months are zero-based, hence the +1 below; only a minute of 0 is padded, so 18:05
     * ends in ",18,5" and 18:00 in ",18,00". Unparseable input gives a placeholder with dashes.
     */
    public static String getResolutionTime(String szTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date;
        int month;
        int day;
        int hour;
        int minute;
        try {
            date = simpleDateFormat.parse(szTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);//使用给定的 Date 设置此 Calendar 的时间;
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } catch (ParseException e) {
            return "-月-日,0,0";
        }
        String minutStr = (minute == 0) ? "00" : minute + "";
        return (month + 1) + "月" + day + "日," + hour + "," + minutStr;
    }

    /**
     * Lists values from start to end inclusive, stepping by change: (1, 3, 0.5) gives "1", "1.5",
     * "2", "2.5", "3". change must be positive or the loop never ends.
     */
    public static String[] getDuration(float start, float end, float change) {
        List<String> list = new ArrayList<>();
        while (true) {
            if (start > end) {
                break;
            }
            String time = start + "";
            if (!TextUtils.isEmpty(time)) {
                int index = time.indexOf(".");
                // When the first digit after the point is '0' the text is cut at the point,
                // turning "2.0" into "2".
                if (index > 0 && time.charAt(index + 1) == '0') {
                    time = time.substring(0, index);
                }
                list.add(time);
            }
            start += change;
        }
        String[] mStringArray = new String[list.size()];
        return list.toArray(mStringArray);
    }

    public static String getHours(float hours) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int wholeHours = (int) hours;
        // Any fractional part adds 30 minutes, so 1.2 and 1.5 behave alike. Minutes are cut down to a
        // multiple of 10. At 14:47, hours = 2 gives "16,40" and hours = 1.5 gives 30 + 40 = 70 minutes,
        // hence "16,10". The hour is not wrapped at 24.
        if (wholeHours - hours == 0) {
            if ((minute / 10) == 0) {
                // hour + wholeHours is numeric addition, since both ints come before the first string.
                // minute / 10 is 0 here, so the minute part is "0".
                return hour + wholeHours + "," + (minute / 10);
            } else {
                return hour + wholeHours + "," + (minute / 10) * 10;
            }
        } else {
            // With a fraction and minutes under 10 the minutes are exactly 30: at 9:07 with hours
            // 1.5 the result is "10,30".
            if ((minute / 10) == 0) {
                return hour + wholeHours + "," + 30;
            } else {
                int m = 30 + (minute / 10) * 10;
                // Totals of 60 or more spill into the next hour: 14:35 with 2.5 gives m = 60,
                // returned as "17,0".
                if (m >= 60) {
                    return hour + 1 + wholeHours + "," + (m - 60);
                } else {
                    return hour + wholeHours + "," + m;
                }
            }
        }
    }

    /**
     * 模糊匹配
     *
     * @param str  文本
     * @param word 匹配词
     * @return boolean
     */
    public static boolean fuzzyMatching(String str, String word) {
        // True when either string contains the other, so "10" and "101" match both ways and an
        // empty string matches anything; a null argument throws.
        if (str.contains(word)) {
            return true;
        }
        if (word.contains(str)) {
            return true;
        }
        return false;
    }

    /**
     * 测量 view 的高度
     *
     * @return
     */
    public static int getViewMeasuredHeight(View view) {
        // Measured with UNSPECIFIED in both directions, so the size is what the view asks for with
        // no parent limit; the call overwrites the view's stored measured size.
        calculateViewMeasure(view);
        return view.getMeasuredHeight();
    }

    /**
     * 测量 view 的宽度
     *
     * @param view
     * @return
     */
    public static int getViewMeasuredWidth(View view) {
        calculateViewMeasure(view);
        return view.getMeasuredWidth();
    }

    /**
     * Shared by both getters; each call measures again, so reading width and height measures
     * twice.
     */
    private static void calculateViewMeasure(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
    }

    /**
     * 计算距离
     */
    public static String getDistance(String strLL, String orderLL) {
        if (TextUtils.isEmpty(strLL) || TextUtils.isEmpty(orderLL)) {
            return "";
        }
        // strLL is longitude and latitude joined by "||", orderLL the same pair joined by a comma;
        // index 0 is longitude and 1 latitude in both.
        String[] s = strLL.split("\\|\\|");
        String[] v = orderLL.split(",");

        double radLat1 = rad(Double.parseDouble(s[1]));
        double radLat2 = rad(Double.parseDouble(v[1]));
        double a = radLat1 - radLat2;
        double b = rad(Double.parseDouble(s[0])) - rad(Double.parseDouble(v[0]));
        // Haversine: central angle = 2·asin(√(sin²(Δlat/2) + cos lat1·cos lat2·sin²(Δlng/2))),
        // then multiplied by EARTH_RADIUS to get metres.
        double s1 = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s1 = s1 * EARTH_RADIUS;
        // Math.round returns a long and 10000 is an int, so this is integer division and leaves
        // whole metres.
        s1 = Math.round(s1 * 10000) / 10000;
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        // Metres become kilometres with two decimals: 1234 m prints "1.23"; DecimalFormat rounds
        // HALF_EVEN and uses the default locale's separator.
        return decimalFormat.format(s1 / 1000);
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * @param min 最小值
     * @param max 最大值
     * @return int 返回随机数
     */
    public static int get_random(int min, int max) {

        // Inclusive at both ends: Math.random() is in [0, 1), so (1, 6) gives 1 plus a value in
        // [0, 6) truncated, that is 1 to 6. max must not be below min.
        return (int) (Math.random() * (max - min + 1) + min);
    }

    /**
     * gps是否开启
     *
     * @param context context
     * @return boolean
     */
    public static boolean isGpsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        //GPS的定位误差较大，长度在50-100米；移动网络定位原理是根据手机当前网络环境以及附近移动基站锁定用户当前位置。所以只要手机在信号服务区内，就能收到定位信息。
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider counts, so network-only location is reported as open.
        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * 根据 meta-data 中的关键字 "CHANNEL" 动态获取渠道值
     *
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        ApplicationInfo appinfo = null;
        try {
            appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reads manifest meta-data "CHANNEL"; getString returns null when the key is absent or the
        // manifest value was parsed as a number.
        return appinfo.metaData.getString("CHANNEL");
    }

    public static String getCityName(String cityId) {
        // The stored list is a JSON array string; the exact text "[]" skips parsing. The first
        // city whose id contains cityId, or is contained in it, wins, so a short id can match a
        // longer one.
        if (!"[]".equals(AppSPUtils.get(App.getContext(), "OPEN_CITY_LIST", "[]"))) {
            List<AddressList> cityIDList = new Gson().fromJson((String) AppSPUtils.get(App.getContext(), "OPEN_CITY_LIST", "[]"), new TypeToken<List<AddressList>>() {
            }.getType());
            for (AddressList city : cityIDList) {
                if (fuzzyMatching(cityId, city.getCity_id())) {
                    return city.getCity_name();
                }
            }
            return "";
        }
        return "";
    }

    /**
     * 将字符串转为时间戳
     */
    public static long getStringToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
        Date date = new Date();
        try {
            // On a parse error date keeps the new Date() set above, so the result is the current
            // time rather than an error. The result is seconds.
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime()/1000;
    }

    /**
     * 将时间戳转为字符串
     */
    public static String stampToDate(long lt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
        // lt is milliseconds; the seconds returned by getStringToDate, getTime() or getEndTime
        // must be multiplied by 1000 first.
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    /**
     * 计算结束时间
     */
    public static String getEndTime(String startTime,String hours){

        String endTime = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);

        try {
            Date date = sdf.parse(startTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Any fractional part of hours adds 30 minutes, so "2.2" and "2.9"
            // both add 30. The lenient Calendar rolls overflow forward: a start at 22:40 plus
            // "2.5" gives 01:10 on the next day. A non-numeric hours value throws
            // NumberFormatException, which the ParseException catch does not handle.
            double hourCount = Double.parseDouble(hours);
            int wholeHours = (int) hourCount;
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            calendar.set(Calendar.HOUR_OF_DAY, hour + wholeHours);
            int min = calendar.get(Calendar.MINUTE);
            if (hourCount - wholeHours != 0) {
                calendar.set(Calendar.MINUTE,min + 30);
            }
            endTime = sdf.format(calendar.getTime());
        } catch (ParseException e) {
            return "";
        }

        // The adjusted time is formatted and parsed again, so the result is epoch seconds as text,
        // not a formatted date; an unparseable start returns "".
        return getStringToDate(endTime) + "";
    }

    /**
     * 计算时间差
     *   获取时间差
     */
    public static long timeDifference(String time1, String time2) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The result is time2 minus time1 in milliseconds, positive when time2 is later, so pass
        // the start first; either string failing to parse throws ParseException.
        Date date1 = format.parse(time2);//结束时间
        Date date2 = format.parse(time1);//开始时间

        return date1.getTime() - date2.getTime();//时间差
    }

    public static String getTimes(){
        // The pattern ends in a space, so the result carries a trailing space.
        SimpleDateFormat formatter  =  new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.CHINA);
        Date curDate  =  new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * 将秒转换成00:00的时间格式
     */
    public static String getTime(long seconds) {
        // Pads each part to two digits: 75 gives "01:15", and 3725 is 1 h, 2 min, 5 s, so
        // "01:02:05". Under an hour no hour field appears; from 100 hours on the hour part grows
        // past two digits.
        if (seconds < 10) {
            return "00:0" + seconds;
        } else if (seconds < 60) {
            return "00:" + seconds;
        } else if (seconds < 60 * 60) {
            long min = seconds / 60;
            long second = seconds - 60*min;
            if (min < 10) {
                if (second < 10) {
                    return "0" + min + ":0" + second;
                }
                return "0" + min +":" + second;
            } else {
                if (second < 10) {
                    return min + ":0" + second;
                }
                return min + ":" + second;
            }
        } else {
            long hour = seconds/ 3600;
            long temp = seconds - 3600*hour;
            long min = temp /60;
            long second = temp - 60*min;
            if (hour < 10) {
                if(min < 10){
                    if(second < 10){
                        return "0" + hour + ":0" + min + ":0" + second;
                    }
                    return "0" + hour + ":0" + min +":" + second;
                }else{
                    if(second < 10){
                        return "0" + hour + ":" + min + ":0" + second;
                    }
                    return "0" + hour + ":" + min + ":" + second;
                }
            } else{
                if(min < 10){
                    if(second < 10){
                        return hour + ":0" + min + ":0" + second;
                    }
                    return hour + ":0" + min +":" + second;
                }else{
                    if(second < 10){
                        return hour + ":" + min + ":0" + second;
                    }
                    return hour + ":" + min + ":" + second;
                }
            }
        }
    }

    /**
     * 返回秒转换成的多少时间 xx时xx分xx秒
     *
     * @param seconds
     * @return
     */
    public static String getLocTime(long seconds) {

        // 3725 gives "1时2分钟5秒"; zero parts are kept, so 3600 gives "1时0分钟0秒".
        if (seconds < 60) {
            return seconds + "秒";
        } else if (seconds < 60 * 60) {
            long min = seconds / 60;
            long second = seconds - 60*min;
            return min + "分钟" + second + "秒";
        } else {
            long hour = seconds/ 3600;
            long temp = seconds - 3600*hour;
            long min = temp /60;
            long second = temp - 60*min;
            return hour + "时" + min +"分钟" + second + "秒";
        }
    }

    /**
     * 获取订单创建时间
     *   例如:04月28日 18:23
     */
    public static String getLocOrderCreateTime(String time){
        String res = "";
        if(!TextUtils.isEmpty(time)){
            String[] splitTime = time.split(" ");
            // Needs exactly one space between date and time. Each half is used only if it splits
            // into three parts; the date half keeps its leading zeros as written, and the time
            // half adds hour and minute with seconds dropped.
            if(splitTime == null || splitTime.length != 2){
                return res;
            }
            String mDate = splitTime[0];
            String mTime = splitTime[1];

            String[] dates = mDate.split("-");
            String[] times = mTime.split(":");
            if(dates != null && dates.length == 3){
                res = dates[1] + "月" +dates[2] + "日";
            }

            if(times != null && times.length == 3){
                res+= " " + times[0] + ":" + times[1];
            }
        }
        return res;
    }


    /*
    *u高斯模糊bitmap防止oom
    * @params bmp1  输入的图片
    * @radius  模糊系数，1-25之间
    * */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap rsBlur(Context context, Bitmap bmp1, int radius) {

        //用render script来进行高斯模糊
        RenderScript rs = RenderScript.create(context);
        // Blurs in place: the result is copied back into bmp1, which is returned, so the caller's
        // bitmap is overwritten and must be ARGB_8888 to match Element.U8_4. setRadius accepts
        // values above 0 up to 25 and throws outside that.
        Allocation overlayAlloc = Allocation.createFromBitmap(rs,bmp1);
        Allocation outPut = Allocation.createTyped(rs,overlayAlloc.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs,Element.U8_4(rs));
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        blur.forEach(outPut);

        outPut.copyTo(bmp1);
        // destroy comes after copyTo, since it frees the RenderScript context the allocations
        // belong to.
        rs.destroy();
        return bmp1;
    }

    /**
     * 时间字符串转化为 对应的时间点显示 HH:mm
     * @param szTime
     * @return
     */
    public static String getLiveServiceTime(String szTime){
        // Zero-padded HH:mm, so 9:05 gives "09:05"; unparseable input gives "00:00".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date;
        try {
            date = simpleDateFormat.parse(szTime);
            Calendar calendar = Calendar.getInstance();
            //使用给定的 Date 设置此 Calendar 的时间
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            String str = "";
            if(hour < 10){
                if(minute < 10){
                    str = "0" + hour + ":0" + minute;
                }else{
                    str = "0" + hour + ":" + minute;
                }
            }else{
                if(minute < 10){
                    str = hour + ":0" + minute;
                }else{
                    str = hour + ":" + minute;
                }
            }
            return str;
        } catch (ParseException e) {
            return "00:00";
        }
    }

    /**
     * 获取当前是本月第几天
     * @return
     */
    public static int getMonthOfDay(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 时间字符串转换为 年-月
     */
    public static String getTimeData(String szTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = sdf.parse(szTime);
        Calendar calendar = Calendar.getInstance();
        //使用给定的 Date 设置此 Calendar 的时间
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Month is zero-based and not padded after the +1, so the third month ends in "-3"; parse
        // failures throw to the caller.
        int month = calendar.get(Calendar.MONTH);
        return year + "-" + (month + 1);
    }

    /**
     * 将图片转化成字节
     */
    public static byte[] image2byte(String path) throws FileNotFoundException {
        byte[] data = null;
        LogUtils.i("====>" + path);
        File file = new File(path);
        // A missing file throws FileNotFoundException to the caller, while a read error is printed
        // and null returned.
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            data = readStream(fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        // Reads in 1 KB chunks until read returns -1, then closes both streams itself.
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        inputStream.close();
        return bout.toByteArray();
    }

    /**
     * 将字节转化成图片
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        // A null array throws; an empty one returns null, and bytes that do not decode as an image
        // also give null from decodeByteArray.
        if (b.length != 0) {
            LogUtils.i("返回不是空的");
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            LogUtils.i("返回空的");
            return null;
        }
    }

    /**
     * 手机号码打马赛克
     * @param phone
     * @return
     */
    public static String getPhone(String phone){
        // Masks indexes 3 to 6 with '*', so "13812345678" becomes "138****5678". Seven characters
        // is the minimum; six or fewer, or empty, give "".
        if(TextUtils.isEmpty(phone) || phone.length() <= 6){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < phone.length(); i++){
            char c = phone.charAt(i);
            if(i >= 3 && i <= 6){
                builder.append('*');
            }else{
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * 两小数点后
     *
     * @param distance
     * @return
     */
    public static String doubleToString(double distance) {
        // The pattern keeps at least one integer digit and exactly two decimals: 0.5 gives "0.50"
        // and 3.14159 gives "3.14", rounded HALF_EVEN.
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        return decimalFormat.format(distance);
    }

    /**
     *  打开软键盘，聚焦
     * @param editText
     */
    public static void showInput(EditText editText, Activity activity) {
        // Focus comes first because the input method attaches to the focused view; SHOW_IMPLICIT
        // is a soft request the system may decline.
        editText.requestFocus();
        InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏键盘
     * @param activity
     */
    public static void hideInput(Activity activity){
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor yet, and then there is no
        // keyboard to hide.
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }


    public static boolean checkVivoOppoPermission(){
        // True only on API 23 and above when the lowercased brand equals one of two fixed names.
        if(!TextUtils.isEmpty(Util.getDeviceBrand()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(Util.getDeviceBrand().toLowerCase().equals("vivo") ||
                    Util.getDeviceBrand().toLowerCase().equals("oppo")){
              return true;
            }
        }
        return false;
    }


    /**
     * 打开或关闭权限接口
     * @param context
     * @param spKey
     * @return
     */
    public static boolean getTriggerInterfaceData(Context context, String spKey){
        try {
            // The stored switches form a JSON object; a missing key or non-boolean value makes
            // getBoolean throw JSONException, which yields false, and since the log line calls
            // getBoolean first that case is never logged.
            JSONObject data = new JSONObject(AppSPUtils.getTriggerInterface(context));
            LogUtils.i("开关" + ":" + data.getBoolean(spKey) + ",spKey:" + spKey);

            return data.getBoolean(spKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据键取得提示语
     * @param context
     * @param key
     * @return
     */
    public static String getPromptTips(Context context, String key){
        String res = "";
        try {
            // Text stored in preferences wins; when the key is missing, the JSON is bad or the
            // text is empty, the built-in text below is used for the listed keys, and any other
            // key gives "".
            JSONObject data = new JSONObject(AppSPUtils.getPromptNotify(context));
            LogUtils.i("提示语" + ":" + data.getString(key) + ",parm:" + key);
            res = data.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(res)){
            if("appointment_time_remind".equals(key)){
               res = "该时间段报名人数较少，建议您在9:00-23:00发单，报名模特较多";
            }else if("vip_lock_category".equals(key)){
               res = "该品类VIP用户才可以使用";
            }else if("gentlemen_lock_category".equals(key)){
               res = "该品类认证以后才可以使用";
            }else if("categroy_front_price".equals(key)){
                res = "线下订单仅需支付订单金额的20%订金即可邀约，订金将抵扣最终付款金额，如未选人订金原路退回账户，推荐首页选择品类下单\n";
            }else if("invite_offline_bottom".equals(key)){
                res = "线下订单仅需支付订单金额的20%订金即可邀约，如模特未接受邀请，订金将在30分钟后退回您的账户";
            }else if("online_group_send".equals(key)){
                res = "如当前模特不在线未能接通您的视频，系统将自动群发通告，更多模特报名";
            }else if("talk_box_top".equals(key)){
                res = "约会期间产生纠纷，平台内聊天记录可作为相关证据，保障个人权益。为避免遭受损失，请勿越过平台进行交易。若因此产生纠纷，平台无法保障您的权益！";
            }else if("talk_sendgift_mask".equals(key)){
                res = "戳我送个小礼物即可聊天并推送手机短信息\n给对方，对方24小时未回复钻石原路退回账户";
            }
        }
        return res;
    }


    /**
     * 网络状态
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        if(context != null){
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // isAvailable means the network can be connected, not that a server answers; no active
            // network gives false.
            return networkInfo != null && networkInfo.isAvailable();
        }else {
            return false;
        }
    }


    public static Date getDate(String time){
        Date date = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // Any parse failure, including null input, leaves date null.
            date = simpleDateFormat.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 时间是否是晚上
     * @return
     */
    public static boolean isNight(){
        Date date = new Date();
        // True from 18:00 through 23:59 local time; the hours after midnight count as not night.
        return date.getHours() >= 18;
    }

    public static boolean isPhone(){
        Date date = new Date();
        // Strict bounds make the window 08:00 to 22:59.
        return 7 < date.getHours() && date.getHours() < 23;
    }

    /**
     * 检测某apk是否安装
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept; only
            // NameNotFoundException maps to false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int[] yuv2rgb(byte[] data, int width, int height){
        // Reads a planar frame: width*height luma bytes, then a quarter-size V plane, then a
        // quarter-size U plane, each chroma sample covering a 2×2 pixel block. Output holds r, g,
        // b as three ints per pixel in row order; ii, ij, di and dj keep ci equal to i and cj
        // equal to j.
        final int frameSize = width * height;
        final int qFrameSize = frameSize / 4;
        final int ii = 0;
        final int ij = 0;
        final int di = +1;
        final int dj = +1;

        int[] rgb = new int[frameSize * 3];

        for (int i = 0,ci = ii; i < height;i++,ci += di){
            for (int j = 0, cj = ij;j < width;j++,cj += dj){
                int y = (0xff & data[ci * width + cj]);
                // For width 8, the pixel at row 2, column 5 reads V at frameSize + 1*4 + 2 and U a
                // further qFrameSize on.
                int v = (0xff & data[frameSize + (ci / 2) * (width / 2) + (cj / 2)]);
                int u = (0xff & data[frameSize + qFrameSize + (ci / 2) * (width / 2) + (cj / 2)]);

                // Full-range YCbCr to RGB with 128 taken from both chroma values.
                int r = (int) (y + 1.402 * (v - 128));
                int g = (int) (y - 0.3441 * (u - 128) - 0.7141 * (v - 128));
                int b = (int) (y + 1.772 * (u - 128));

                rgb[i * width * 3 + j * 3] = r;
                rgb[i * width * 3 + j * 3 + 1] = g;
                rgb[i * width * 3 + j * 3 + 2] = b;


            }
        }
        return rgb;
    }
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // Unlike createVideoThumbnail, a failing setDataSource throws to the caller here;
            // release still runs in finally.
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     *根据传入的长度返回一个字符串
     * @param user  用户Id--
     * @return
     */
    public static String userToIM(String user){
        // Left-pads the id to 12 characters with the tail of the template: "345" becomes
        // "u00000000345". An 11-character id keeps only "u", a 12-character id gets no prefix, a
        // longer one makes substring throw, and null throws.
        String padded="u00000000000";
        padded = padded.substring(0,12-user.length());
        padded = padded + user;
        return padded;
    }

    public static String imToUser(String im){
        if(TextUtils.isEmpty(im)){
            return "";
        }
        int startIndex = 0;
        // Reverses userToIM by skipping leading 'u' and '0' characters, so "u00000000345" gives
        // "345"; if every character is 'u' or '0', startIndex stays 0 and the input comes back
        // whole.
        for (int i = 0; i < im.length(); i++) {
            char u = im.charAt(i);
            if('u' != u && '0' != u){
                startIndex = i;
                break;
            }
        }
        return im.substring(startIndex);
    }

    /**
     * 比较两个set是否相同
     */
// 姑且认为set的内容是可以判等的
    public static boolean isListEqual(Set left, Set right) {
        if (left == right) { // 引用相等的覆盖了two null, 同一类型
            return true;
        }

        if (left == null && right == null) {
            return true;
        }

        if (left == null || right == null) {
            return false;
        }

        // Equal sizes plus mutual containment decide equality, with elements compared through each
        // set's own contains.
        if (left.size() != right.size()) {
            return false;
        }

        for (Object t : left) {
            if (!right.contains(t)) {
                return false;
            }
        }

        for (Object t : right) {
            if (!left.contains(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 保存文件
     * @param path
     * @param bytes
     * @throws Exception
     */
    public static void saveFile(String path, byte[] bytes) throws Exception{
        // null bytes write nothing and leave any existing file; otherwise an existing file is
        // deleted and the new content written in full. The parent directory must already exist.
        if (bytes != null){
            File fileFolder = new File(path);
            if (fileFolder.exists()){
                fileFolder.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(fileFolder);
            fileOutputStream.write(bytes,0,bytes.length);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
    }

    /**
     * 布局重置
     *
     * @param mContext 上下文
     * @param mPadding 左右边距(int)
     * @param mSize    每行个数 (int)
     * @param mRatio   控件宽高比 (float)
     * @param leftDP   左边距  ，类型：int
     * @param topDP    上边距  ，类型：int
     * @param rightDP  右边距  ，类型：int
     * @param bottomDP 下边距  ，类型：int
     * @param mFiexdH  固定高度  类型：int
     * @return LinearLayout.LayoutParams
     */
    public static LinearLayout.LayoutParams getLayoutParams(final Context mContext, int mPadding, int mSize, float mRatio, int leftDP, int topDP, int rightDP, int bottomDP, int mFiexdH) {
        // Splits screen width minus mPadding dp into mSize equal columns: a 1080 px screen at
        // density 3 with mPadding 30 leaves 990, so mSize 3 gives 330 px wide and mRatio 1.2 gives
        // 396 high. A non-zero mFiexdH is used as pixels with no dp conversion, while margins are
        // dp; mSize 0 throws ArithmeticException.
        int mScreenWidth = getScreenWidth(mContext);
        int mTargetW = mScreenWidth - dp2px(mPadding);
        int mControlW = mTargetW / mSize;
        int mControlH;
        if (mFiexdH == 0) {
            mControlH = (int) (mControlW * mRatio);
        } else {
            mControlH = mFiexdH;
        }
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(mControlW, mControlH);
        mParams.setMargins(dp2px(leftDP), dp2px(topDP), dp2px(rightDP), dp2px(bottomDP));
        return mParams;
    }

    /**
     * FrameLayout布局重置
     * @param mContext 上下文 传入context
     * @param mPadding 左右边距(int)
     * @param mSize 每行个数 (int)
     * @param mRatio 控件宽高比 (float)
     * @param leftDP 左边距  ，类型：int
     * @param topDP 上边距  ，类型：int
     * @param rightDP 右边距  ，类型：int
     * @param bottomDP 下边距  ，类型：int
     * @return
     */
    public static FrameLayout.LayoutParams getFrameLayoutParams(final Context mContext,
                                                                int mPadding, int mSize, float mRatio,
                                                                int leftDP, int topDP, int rightDP, int bottomDP,
                                                                int mFiexdH){
        // Same sizing as getLayoutParams, returned as FrameLayout params.
        int mScreenWidth = getScreenWidth(mContext);
        int mTargetW = mScreenWidth - dp2px(mPadding);
        int mControlW = mTargetW / mSize;
        int mControlH;
        if(mFiexdH == 0){
            mControlH = (int) (mControlW * mRatio);
        }else{
            mControlH = mFiexdH;
        }
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(mControlW,mControlH);
        mParams.setMargins(dp2px(leftDP),dp2px(topDP),dp2px(rightDP),dp2px(bottomDP));
        return mParams;
    }


    /**
     * 进行时间的比较
     * @return 如果 differenceTime 小于 singleTime，则为true，否则为false
     */
    public static boolean ifTime(long differenceTime,long singleTime){
        // Strictly less, so equal values give false.
        return differenceTime < singleTime;
    }

    /**
     * 根据传入的三个参数，来显示它的状态
     * @param currentTime  当前时间
     * @param beginTime     开始时间
     * @param endTime  结束时间
     * @return
     */
    public static int itemStatus(final long currentTime,final long beginTime,final long endTime){
        //2，已结束， 1进行中， 3，报名中， 0都不是,4即将开始
        int mType = 0;

        // Checks run in order and the first match decides: 2 at or after end, 1 strictly between
        // begin and end, 4 when begin is less than 7200 ahead, 3 for later starts. With current
        // 1000 and end 9000, begin 5000 gives 4 and begin 10000 gives 3; begin equal to current
        // gives 0.
        if(currentTime >= endTime){
            mType = 2;
        }else if(beginTime < currentTime && currentTime < endTime ){
            mType = 1;
        }else if(beginTime < currentTime + (2*60*60) && currentTime < beginTime){
            mType = 4;//即将开始
        }else if(currentTime < beginTime){
            mType = 3;
        }
        return mType;
    }
}
