// Part of the server stand-in: WeChat's web API for apps (api.weixin.qq.com/sns/...) and its avatars (thirdwx.qlogo.cn).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static server.Api.obj;

/**
 * What WXEntryActivity asks of WeChat after a SendAuth: /sns/oauth2/access_token (app id, secret and the
 * code the WeChat app got for its user, taken once) answers an access token and the user's open id for that
 * app; /sns/userinfo (token + open id) answers the nickname, sex and avatar URL, served under /mmopen/.
 * Failures answer WeChat's {"errcode", "errmsg"}. Apps and accounts come from wechat-seed.json.
 */
public final class WeChat {

    /**
     * Exchanges a seeded account's login code for an access token, then answers that token's
     * profile and serves its generated avatar image.
     */
    public static final String SNS_PATH = "/sns/";
    public static final String AVATAR_PATH = "/mmopen/";
    static final String AVATAR_HOST = "thirdwx.qlogo.cn";

    /** A WeChat account. */
    public static final class Account {
        public String account;
        public String nickname;
        public int sex;
        public String head_color;
    }

    private static final class App {
        String appid;
        String secret;
    }

    private static final class Seed {
        List<App> apps = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
    }

    /** An access token: whose, for which app. */
    private static final class Grant {
        final Account account;
        final String openId;

        Grant(Account account, String openId) {
            this.account = account;
            this.openId = openId;
        }
    }

    private final State state;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, Grant> tokens = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    WeChat(State state) {
        this.state = state;
        Seed seed = Server.seed("wechat-seed.json", Seed.class);
        for (App a : seed.apps) {
            secrets.put(a.appid, a.secret);
        }
        for (Account a : seed.accounts) {
            accounts.put(a.account, a);
        }
    }

    Server.Reply handle(Request r) {
        synchronized (state) {
            if (r.path.startsWith(AVATAR_PATH)) {
                return avatar(r.path.substring(AVATAR_PATH.length()));
            }
            Object answer;
            if (r.path.equals("/sns/oauth2/access_token")) {
                answer = accessToken(r);
            } else if (r.path.equals("/sns/userinfo")) {
                answer = userInfo(r);
            } else {
                answer = error(40066, "invalid url");
            }
            System.out.println("[server] wechat " + r.path + " -> " + gson.toJson(answer));
            return Server.Reply.json(gson.toJson(answer));
        }
    }

    private Object accessToken(Request r) {
        String appId = r.text("appid");
        if (!secrets.containsKey(appId)) {
            return error(40013, "invalid appid");
        }
        if (!secrets.get(appId).equals(r.text("secret"))) {
            return error(40125, "invalid appsecret");
        }
        if (!"authorization_code".equals(r.text("grant_type"))) {
            return error(40002, "invalid grant_type");
        }
        String code = r.text("code");
        int cut = code.lastIndexOf('_');
        // Any code of the form "<seeded account>_<suffix>" names its account, whereas WeChat
        // issues opaque codes that also expire after a short time; here a code lapses only once
        // used.
        Account account = cut < 0 ? null : accounts.get(code.substring(0, cut));
        if (account == null) {
            return error(40029, "invalid code");
        }
        if (!usedCodes.add(code)) {
            return error(40163, "code been used");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Grant grant = new Grant(account, openId(appId, account));
        tokens.put(token, grant);
        // The token claims 7200 seconds but is never aged out, unlike WeChat, which rejects it
        // after two hours; the refresh token is only "r" plus the token, and no refresh route is
        // answered.
        return obj("access_token", token, "expires_in", 7200, "refresh_token", "r" + token,
            "openid", grant.openId, "scope", "snsapi_userinfo");
    }

    private Object userInfo(Request r) {
        Grant grant = tokens.get(r.text("access_token"));
        if (grant == null) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!grant.openId.equals(r.text("openid"))) {
            return error(40003, "invalid openid");
        }
        Account a = grant.account;
        String head = a.head_color.isEmpty() ? "" : "https://" + AVATAR_HOST + AVATAR_PATH + a.account + "/132";
        return obj("openid", grant.openId, "nickname", a.nickname, "sex", a.sex, "province", "", "city", "",
            "country", "", "headimgurl", head, "privilege", new ArrayList<>());
    }

    private Server.Reply avatar(String name) {
        Account a = accounts.get(name.replaceFirst("/.*", ""));
        if (a == null || a.head_color.isEmpty()) {
            return Server.Reply.text(404, "no avatar " + name);
        }
        return new Server.Reply(200, "image/png", State.png(132, 132, Integer.parseInt(a.head_color.substring(1), 16)));
    }

    /** The open id of an account for one app (the same on every login, another for another app). */
    public static String openId(String appId, Account account) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1")
                .digest((appId + "/" + account.account).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("o");
            for (int i = 0; i < 13; i++) {
                sb.append(String.format("%02x", hash[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Account account(String name) {
        return accounts.get(name);
    }

    private static Map<String, Object> error(int code, String message) {
        return obj("errcode", code, "errmsg", message);
    }
}
