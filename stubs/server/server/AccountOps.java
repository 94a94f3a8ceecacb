// Part of the server stand-in: start screen, device, SMS, login and account operations.
package server;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Api.obj;

/**
 * basedevice, advertpage, basesms, userlogin, userinit, userupdate, forgetpwd, userlogout and
 * useruploadbyid, as WelcomeActivity, LoginActivity, ForgetPwdActivity, InfoCompleteActivity,
 * SettingActivity and CommonNetworkUtils send them and parse their answers.
 */
final class AccountOps {

    /** How long an SMS code stays valid. */
    static final long SMS_VALID_MILLIS = 10 * 60 * 1000;
    static final String SMS_LOGIN = "100";
    static final String SMS_RESET = "101";

    private final State state;

    AccountOps(State state) {
        this.state = state;
    }

    void register(Api api) {
        api.add("basedevice", false, this::baseDevice);
        api.add("advertpage", false, this::advertPage);
        api.add("basesms", false, this::baseSms);
        api.add("userlogin", false, this::userLogin);
        api.add("userinit", true, this::userInit);
        api.add("userupdate", true, this::userUpdate);
        api.add("forgetpwd", false, this::forgetPwd);
        api.add("userlogout", true, this::userLogout);
        api.add("useruploadbyid", false, this::userUploadById);
    }

    /** Registers the device by its mark (IMEI / ANDROID_ID); the same mark keeps its device_id. */
    private Object baseDevice(Request r) throws ApiException {
        String mark = r.text("device_mark");
        if (mark.isEmpty()) {
            throw new ApiException(101);
        }
        State.Device d = state.deviceByMark(mark);
        if (d == null) {
            d = new State.Device();
            d.device_id = state.newId();
            d.device_mark = mark;
            state.devices.put(d.device_id, d);
        }
        d.device_brand = r.text("device_brand");
        d.client_type = r.text("client_type");
        d.device_token = r.text("device_token");
        return obj("device_id", d.device_id);
    }

    /** The first enabled advert for the app's OS; advert_switch false when there is none. */
    private Object advertPage(Request r) {
        String os = r.text("app_os");
        for (State.Advert a : state.adverts) {
            if (a.enabled && os.equals(a.app_os)) {
                return obj("advert_switch", true, "advert_image", state.fileUrl(r, a.image),
                    "advert_channel", a.channel, "advert_type", a.type, "advert_time", a.time);
            }
        }
        return obj("advert_switch", false, "advert_image", "", "advert_channel", "",
            "advert_type", 0, "advert_time", 0);
    }

    /** Makes a 6-digit code for the phone and "sends" it: the server's log shows it. */
    private Object baseSms(Request r) throws ApiException {
        String phone = r.text("phone");
        String type = r.text("type");
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new ApiException(15);
        }
        if (!SMS_LOGIN.equals(type) && !SMS_RESET.equals(type)) {
            throw new ApiException(11);
        }
        if (SMS_RESET.equals(type) && state.userByPhone(phone) == null) {
            throw new ApiException(107);
        }
        State.Sms sms = new State.Sms();
        sms.tran_id = state.randomHex(8);
        sms.phone = phone;
        sms.type = type;
        sms.code = state.randomDigits(6);
        sms.expires = System.currentTimeMillis() + SMS_VALID_MILLIS;
        state.sms.put(sms.tran_id, sms);
        System.out.println("SMS code for " + phone + ": " + sms.code);
        return obj("tran_id", sms.tran_id);
    }

    /**
     * login_type 1: SMS code (registers an unknown phone); 2: md5 password; 3: WeChat open_id
     * bound to the phone with an SMS code. Answers a LoginEntity.
     */
    private Object userLogin(Request r) throws ApiException {
        String type = r.text("login_type");
        String phone = r.text("phone");
        String code = r.text("login_code");
        String deviceId = r.text("device_id");
        if (!state.devices.containsKey(deviceId)) {
            throw new ApiException(102);
        }
        State.User user = state.userByPhone(phone);
        State.Sms sms = null;
        if ("2".equals(type)) {
            if (user == null) {
                throw new ApiException(107);
            }
            if (user.password.isEmpty() || !user.password.equals(code)) {
                throw new ApiException(104);
            }
        } else if ("1".equals(type) || "3".equals(type)) {
            sms = checkSms(r.text("tran_id"), phone, code, SMS_LOGIN);
            if ("3".equals(type)) {
                String openId = r.text("open_id");
                State.User wechatUser = state.userByOpenId(openId);
                if (openId.isEmpty() || (wechatUser != null && wechatUser != user)) {
                    throw new ApiException(242);
                }
                if (user != null && !user.open_id.isEmpty() && !user.open_id.equals(openId)) {
                    throw new ApiException(249);
                }
            }
        } else {
            throw new ApiException(11);
        }
        if (user == null) {
            user = new State.User();
            user.id = state.newId();
            user.phone = phone;
            state.users.put(user.id, user);
        }
        checkStatus(user);
        if ("3".equals(type)) {
            user.open_id = r.text("open_id");
        }
        if (sms != null) {
            state.sms.remove(sms.tran_id);
        }
        State.Session session = state.login(user, deviceId);
        return obj("account_id", user.id, "user_token", session.token,
            "def_nickname", user.nickname.isEmpty() ? "用户" + phone.substring(Math.max(0, phone.length() - 4))
                : user.nickname,
            "is_info_integrated", isInfoIntegrated(user));
    }

    /** The logged-in user's profile, parsed by the app as MainEntity (user_id, base, server, user). */
    private Object userInit(Request r) {
        return profile(r, r.user);
    }

    /** A user's profile in the shape of MainEntity (user_id, base, server, user). */
    Map<String, Object> profile(Request r, State.User u) {
        Map<String, Object> base = obj(
            "nickname", u.nickname,
            "headportrait", state.fileUrl(r, u.headportrait),
            "gender", u.gender,
            "age", age(u.birthday),
            "birthday", u.birthday,
            "height", u.height,
            "weight", u.weight,
            "city", u.city,
            "constellation", constellation(u.birthday),
            "phone", u.phone,
            "is_vip", u.isVip(),
            "vip_finish_time", u.vip_finish_time,
            "is_broker", u.is_broker,
            "is_company", u.is_company,
            "realname_idented", u.realname_idented,
            "is_server", u.server != null);
        State.Provider p = u.server;
        List<Object> videos = new ArrayList<>();
        if (p != null) {
            for (String id : p.videos) {
                videos.add(obj("video_id", id, "video_url", state.fileUrl(r, id)));
            }
        }
        Map<String, Object> server = obj(
            "server_status", p == null ? "0" : p.server_status,
            "server_sign", p == null ? "" : p.server_sign,
            "serve_city", p == null ? "" : p.serve_city,
            "support_idented", p == null ? "0" : p.support_idented,
            "videos", videos);
        return obj("user_id", u.id, "base", base, "server", server,
            "user", obj("user_level", u.user_level, "user_sign", u.user_sign));
    }

    /** Sets the fields sent non-empty: password (md5), nickname (unique), sex (0 unknown, 1, 2), headportrait (media id). */
    private Object userUpdate(Request r) throws ApiException {
        State.User u = r.user;
        String password = r.text("password");
        String nickname = r.text("nickname");
        String sex = r.text("sex");
        String head = r.text("headportrait");
        if (!nickname.isEmpty()) {
            for (State.User other : state.users.values()) {
                if (other != u && nickname.equals(other.nickname)) {
                    throw new ApiException(237);
                }
            }
        }
        if (!sex.isEmpty() && !"0".equals(sex) && !"1".equals(sex) && !"2".equals(sex)) {
            throw new ApiException(15);
        }
        if (!head.isEmpty() && !state.media.containsKey(head)) {
            throw new ApiException(190);
        }
        if (!password.isEmpty()) {
            u.password = password;
        }
        if (!nickname.isEmpty()) {
            u.nickname = nickname;
        }
        if (!sex.isEmpty()) {
            u.gender = Integer.parseInt(sex);
        }
        if (!head.isEmpty()) {
            u.headportrait = head;
        }
        return obj("account_id", u.id, "is_info_integrated", isInfoIntegrated(u));
    }

    /** Resets the password of a registered phone with an SMS code of type 101. */
    private Object forgetPwd(Request r) throws ApiException {
        String phone = r.text("account");
        State.Sms sms = checkSms(r.text("trans_id"), phone, r.text("verify"), SMS_RESET);
        State.User u = state.userByPhone(phone);
        if (u == null) {
            throw new ApiException(107);
        }
        String password = r.text("password");
        if (password.isEmpty()) {
            throw new ApiException(15);
        }
        u.password = password;
        state.sms.remove(sms.tran_id);
        return obj("account_id", u.id);
    }

    /** Ends the session of the token sent. */
    private Object userLogout(Request r) {
        state.sessions.remove(r.token);
        return "";
    }

    /** Stores the multipart file "upfile" for account_id (the WeChat avatar before the profile is complete). */
    private Object userUploadById(Request r) throws ApiException {
        State.User u = state.users.get(r.text("account_id"));
        if (u == null) {
            throw new ApiException(226);
        }
        Request.Upload file = r.uploads.get("upfile");
        if (file == null || file.data.length == 0) {
            throw new ApiException(135);
        }
        State.Media m = state.addMedia(u.id, "image", file.filename, file.contentType, file.data);
        return obj("id", m.id, "url", state.fileUrl(r, m.id));
    }

    private State.Sms checkSms(String tranId, String phone, String code, String type) throws ApiException {
        State.Sms sms = state.sms.get(tranId);
        if (sms == null || !sms.phone.equals(phone) || !sms.code.equals(code) || !sms.type.equals(type)
            || sms.expires < System.currentTimeMillis()) {
            throw new ApiException(103);
        }
        return sms;
    }

    private static void checkStatus(State.User u) throws ApiException {
        if ("1".equals(u.status)) {
            throw new ApiException(111);
        }
        if ("2".equals(u.status)) {
            throw new ApiException(112);
        }
    }

    /** Nickname and gender set, and a way to log in again (password or WeChat). */
    private static boolean isInfoIntegrated(State.User u) {
        return !u.nickname.isEmpty() && u.gender != 0 && (!u.password.isEmpty() || !u.open_id.isEmpty());
    }

    static String age(String birthday) {
        LocalDate date = date(birthday);
        return date == null ? "" : String.valueOf(Period.between(date, LocalDate.now()).getYears());
    }

    static String constellation(String birthday) {
        LocalDate date = date(birthday);
        if (date == null) {
            return "";
        }
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int month = date.getMonthValue();
        return date.getDayOfMonth() < firstDay[month - 1] ? names[month - 1] : names[month];
    }

    private static LocalDate date(String s) {
        if (s == null || s.length() < 10) {
            return null;
        }
        try {
            return LocalDate.parse(s.substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
