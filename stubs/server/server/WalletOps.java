// Part of the server stand-in: the wallet (balance, history, Alipay withdrawal), real-name check and the settings screens.
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static server.Api.obj;

/**
 * usercredit, brokerswitch, usertransaction, rechargelist, userwithdrawlist, userinitwithdraw,
 * userapplywithdraw, promptboxmessage, alipaylist, alipayadd, alipayremove,
 * newrealnameident, getusersetting, saveusersetting, releaseblacklist, userfeedback
 * and usersetgps, as AccountInfo, AccountDetails, ApplicationForCash, AlipayList, AddAlipay,
 * IdentityAuthentication, OrdersSetting, BlackList, UserFeedback and UpdateLocation send them.
 * Its records live here (seeded from wallet-seed.json); users and files come from {@link State}.
 * A withdrawal is only recorded: the amount moves from the balance to the frozen balance.
 */
public final class WalletOps {

    /** A user's money: RMB balance (exact to the cent) and diamonds ("coins"), each with its frozen part. */
    public static final class Wallet {
        public BigDecimal currentrmb = BigDecimal.ZERO;
        public BigDecimal frozenrmb = BigDecimal.ZERO;
        public BigDecimal totalrmb = BigDecimal.ZERO;
        public long currentcoin;
        public long frozencoin;
        public long totalcoin;
        public BigDecimal spendmoney = BigDecimal.ZERO;
        public int score;
    }

    /** Income ("0") or spending ("1") of one order, gift, video, VIP or broker payment. */
    public static final class Transaction {
        public String user_id;
        public String create_time;
        public String money;
        public String expend;
        /** 1 order, 2 gift, 3 video, 4 VIP, 6 broker. */
        public String trans_type;
    }

    /** A recharge: recharge_type 1 RMB, 2 diamonds. */
    public static final class Recharge {
        public String user_id;
        public String create_time;
        public String money;
        public String recharge_type;
    }

    /** A withdrawal application: status 0 pending, 1 paid, 2 failed. */
    public static final class Withdrawal {
        public String id;
        public String user_id;
        public String create_time;
        public String amount;
        public String real_withdraw;
        public String status = "0";
        public String finance_id;
        public String is_share;
    }

    /** An Alipay account to withdraw to. */
    public static final class Alipay {
        public String id;
        public String user_id;
        public String account;
        public String owner;
        public String comment = "";
    }

    /** A real-name identity: name, ID number and the two ID photos (media ids); approved once checked. */
    public static final class Ident {
        public String user_id;
        public String name;
        public String number;
        public List<String> images = new ArrayList<>();
        public boolean approved;
    }

    /** A feedback message. */
    public static final class Feedback {
        public String user_id;
        public String title;
        public String content;
        public List<String> images = new ArrayList<>();
    }

    /** The seed file's shape. */
    static final class Seed {
        Map<String, Wallet> wallets = new LinkedHashMap<>();
        List<Transaction> transactions = new ArrayList<>();
        List<Recharge> recharges = new ArrayList<>();
        List<Withdrawal> withdrawals = new ArrayList<>();
        List<Alipay> alipay = new ArrayList<>();
        List<Ident> idents = new ArrayList<>();
        boolean broker_switch = true;
        double tax_rate = 0.1;
        int min_withdraw = 100;
        String audit_withdraw = "";
    }

    /** The order-taking settings and their value when never saved. */
    static final List<String> SETTINGS = Arrays.asList("RECIEVE_VIDEO", "RECIEVE_OFFLINE");

    private static final Map<State, WalletOps> BY_STATE = new WeakHashMap<>();

    private final State state;
    public final Map<String, Wallet> wallets;
    /** Newest last. */
    public final List<Transaction> transactions;
    public final List<Recharge> recharges;
    public final List<Withdrawal> withdrawals;
    public final List<Alipay> alipay;
    public final List<Ident> idents;
    public final List<Feedback> feedback = new ArrayList<>();
    /** user id -> setting -> on. */
    public final Map<String, Map<String, Boolean>> settings = new LinkedHashMap<>();
    /** How many of a user's transactions, and of her recharges and withdrawals, her account screens have shown. */
    final Map<String, Integer> seenTransactions = new LinkedHashMap<>();
    final Map<String, Integer> seenPayDraws = new LinkedHashMap<>();
    /** Open withdrawal credentials (userinitwithdraw): trans_id -> user id. */
    public final Map<String, String> withdrawCredentials = new LinkedHashMap<>();
    public boolean brokerSwitch;
    public double taxRate;
    public int minWithdraw;
    public String auditPrompt;

    WalletOps(State state) {
        this.state = state;
        Seed seed = Server.seed("wallet-seed.json", Seed.class);
        wallets = seed.wallets;
        transactions = seed.transactions;
        recharges = seed.recharges;
        withdrawals = seed.withdrawals;
        alipay = seed.alipay;
        idents = seed.idents;
        brokerSwitch = seed.broker_switch;
        taxRate = seed.tax_rate;
        minWithdraw = seed.min_withdraw;
        auditPrompt = seed.audit_withdraw;
        synchronized (BY_STATE) {
            BY_STATE.put(state, this);
        }
    }

    /** The wallet records of a running server (lock the state while using them from a test). */
    public static WalletOps of(State state) {
        synchronized (BY_STATE) {
            return BY_STATE.get(state);
        }
    }

    void register(Api api) {
        api.add("usercredit", true, this::credit);
        api.add("brokerswitch", true, r -> obj("broker_switch", brokerSwitch));
        api.add("usertransaction", true, this::transactions);
        api.add("rechargelist", true, this::recharges);
        api.add("userwithdrawlist", true, this::withdrawals);
        api.add("userinitwithdraw", true, this::initWithdraw);
        api.add("userapplywithdraw", true, this::applyWithdraw);
        api.add("promptboxmessage", false, r -> obj("audit_withdraw", auditPrompt));
        api.add("alipaylist", true, this::alipayList);
        api.add("alipayadd", true, this::alipayAdd);
        api.add("alipayremove", true, this::alipayRemove);
        api.add("newrealnameident", true, this::realNameIdent);
        api.add("getusersetting", true, this::getSetting);
        api.add("saveusersetting", true, this::saveSetting);
        api.add("releaseblacklist", true, this::release);
        api.add("userfeedback", false, this::feedback);
        api.add("usersetgps", true, this::setGps);
    }

    /** Adds the AMap route of the location screen's nearby-place search (/v3/place/around). */
    static void register(Amap amap) {
        List<Map<String, Object>> pois = Server.seed("wallet-seed.json", PoiSeed.class).pois;
        amap.add("/v3/place/around", r -> placeAround(pois, r));
    }

    /** The seed's places. */
    static final class PoiSeed {
        List<Map<String, Object>> pois = new ArrayList<>();
    }

    /**
     * AMap's place search around location ("lng,lat") within radius metres, nearest first, paged by
     * offset and page; each place gets its distance.
     */
    static Object placeAround(List<Map<String, Object>> pois, Request r) {
        double[] here = lngLat(r.text("location"), ",");
        if (here == null) {
            return obj("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
        }
        int radius = intOr(r.text("radius"), 3000);
        int offset = intOr(r.text("offset"), 20);
        int page = Math.max(1, intOr(r.text("page"), 1));
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> p : pois) {
            int d = meters(here, lngLat((String) p.get("location"), ","));
            if (d <= radius) {
                Map<String, Object> row = new LinkedHashMap<>(p);
                row.put("distance", String.valueOf(d));
                near.add(row);
            }
        }
        near.sort((a, b) -> Integer.parseInt((String) a.get("distance")) - Integer.parseInt((String) b.get("distance")));
        List<Map<String, Object>> rows = near.subList(Math.min(near.size(), (page - 1) * offset),
            Math.min(near.size(), page * offset));
        return obj("status", "1", "count", String.valueOf(near.size()), "info", "OK", "infocode", "10000",
            "suggestion", obj("keywords", new ArrayList<>(), "cities", new ArrayList<>()), "pois", rows);
    }

    private static double[] lngLat(String text, String separator) {
        String[] p = text.split(java.util.regex.Pattern.quote(separator));
        try {
            return p.length == 2 ? new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intOr(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Great-circle distance in metres between two lng/lat points. */
    private static int meters(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** The user's wallet, made empty on first use. */
    public Wallet wallet(String userId) {
        return wallets.computeIfAbsent(userId, id -> new Wallet());
    }

    /**
     * Lets go of what an order holds in its sender's frozen balance (RMB, or diamonds for a video call):
     * share goes to each of these providers' balance, the rest back to the sender's. What the sender
     * finally paid (their shares) is the order's real_cost and, in RMB, an order row of each side's history.
     */
    void release(Orders.Order o, List<String> providers, BigDecimal share) {
        BigDecimal spent = share.multiply(BigDecimal.valueOf(providers.size()));
        BigDecimal back = o.paid.subtract(spent);
        boolean coins = "1".equals(o.is_online);
        Wallet sender = wallet(o.user_id);
        if (coins) {
            sender.frozencoin -= o.paid.longValue();
            sender.currentcoin += back.longValue();
        } else {
            sender.frozenrmb = sender.frozenrmb.subtract(o.paid);
            sender.currentrmb = sender.currentrmb.add(back);
        }
        for (String id : providers) {
            Wallet w = wallet(id);
            if (coins) {
                w.currentcoin += share.longValue();
                w.totalcoin += share.longValue();
            } else {
                w.currentrmb = w.currentrmb.add(share);
                w.totalrmb = w.totalrmb.add(share);
                transaction(id, share, "0", "1");
            }
        }
        if (!coins && spent.signum() > 0) {
            transaction(o.user_id, spent, "1", "1");
        }
        o.paid = BigDecimal.ZERO;
        o.real_cost = money(spent);
    }

    /** A row of the user's history: income ("0") or spending ("1") of trans_type ({@link Transaction}). */
    void transaction(String userId, BigDecimal amount, String expend, String transType) {
        Transaction t = new Transaction();
        t.user_id = userId;
        t.create_time = now();
        t.money = money(amount);
        t.expend = expend;
        t.trans_type = transType;
        transactions.add(t);
    }

    /** The user's identity record, or null. */
    public Ident ident(String userId) {
        for (Ident i : idents) {
            if (i.user_id.equals(userId)) {
                return i;
            }
        }
        return null;
    }

    /** BalanceInfoEntity: all figures as strings. */
    private Object credit(Request r) {
        State.User u = r.user;
        Wallet w = wallet(u.id);
        return obj("totalrmb", money(w.totalrmb), "currentrmb", money(w.currentrmb), "frozenrmb", money(w.frozenrmb),
            "totalcoin", String.valueOf(w.totalcoin), "currentcoin", String.valueOf(w.currentcoin),
            "frozencoin", String.valueOf(w.frozencoin), "spendmoney", money(w.spendmoney),
            "level", u.user_level, "score", String.valueOf(w.score), "realname_idented", u.realname_idented);
    }

    /** DetailedEntity rows of the user's income and spending, newest first. */
    private Object transactions(Request r) {
        List<Object> rows = new ArrayList<>();
        for (Transaction t : newestFirst(transactions)) {
            if (t.user_id.equals(r.user.id)) {
                rows.add(obj("create_time", t.create_time, "money", t.money, "expend", t.expend,
                    "trans_type", t.trans_type));
            }
        }
        seenTransactions.put(r.user.id, rows.size());
        return rows;
    }

    /** How many of the user's income and spending records came since her account screen last listed them. */
    int unseenTransactions(String userId) {
        int n = 0;
        for (Transaction t : transactions) {
            n += t.user_id.equals(userId) ? 1 : 0;
        }
        return n - seenTransactions.getOrDefault(userId, 0);
    }

    /** How many of the user's recharges and withdrawals came since her account screens last listed them. */
    int unseenPayDraws(String userId) {
        return payDraws(userId) - seenPayDraws.getOrDefault(userId, 0);
    }

    private int payDraws(String userId) {
        int n = 0;
        for (Recharge c : recharges) {
            n += c.user_id.equals(userId) ? 1 : 0;
        }
        for (Withdrawal w : withdrawals) {
            n += w.user_id.equals(userId) ? 1 : 0;
        }
        return n;
    }

    private Object recharges(Request r) {
        List<Object> rows = new ArrayList<>();
        for (Recharge c : newestFirst(recharges)) {
            if (c.user_id.equals(r.user.id)) {
                rows.add(obj("create_time", c.create_time, "money", c.money, "recharge_type", c.recharge_type));
            }
        }
        seenPayDraws.put(r.user.id, payDraws(r.user.id));
        return rows;
    }

    /** The user's withdrawals, newest first; status "0" asks for all of them, 1 and 2 for one status. */
    private Object withdrawals(Request r) {
        String status = r.text("status");
        List<Object> rows = new ArrayList<>();
        for (Withdrawal w : newestFirst(withdrawals)) {
            if (w.user_id.equals(r.user.id) && ("0".equals(status) || status.isEmpty() || status.equals(w.status))) {
                rows.add(obj("create_time", w.create_time, "money", w.amount, "amount", w.amount,
                    "real_withdraw", w.real_withdraw, "status", w.status));
            }
        }
        seenPayDraws.put(r.user.id, payDraws(r.user.id));
        return rows;
    }

    /** A withdrawal credential for a verified user; trans_id is "" when the balance is under the minimum. */
    private Object initWithdraw(Request r) throws ApiException {
        if (!"1".equals(r.user.realname_idented)) {
            throw new ApiException(198);
        }
        Wallet w = wallet(r.user.id);
        String transId = "";
        if (w.currentrmb.compareTo(BigDecimal.valueOf(minWithdraw)) >= 0) {
            transId = state.randomHex(8);
            withdrawCredentials.put(transId, r.user.id);
        }
        return obj("trans_id", transId, "tax_rate", taxRate, "can_withdraw", money(w.currentrmb),
            "min_withdraw", String.valueOf(minWithdraw));
    }

    /**
     * Records a withdrawal to one of the user's Alipay accounts: a multiple of 100, at least the minimum,
     * not above the balance, on a Tuesday or Thursday unless the app was shared (is_share 1).
     */
    private Object applyWithdraw(Request r) throws ApiException {
        State.User u = r.user;
        String owner = withdrawCredentials.get(r.text("trans_id"));
        if (owner == null) {
            throw new ApiException(200);
        }
        if (!owner.equals(u.id)) {
            throw new ApiException(201);
        }
        if (!"1".equals(u.realname_idented)) {
            throw new ApiException(198);
        }
        Alipay account = account(r.text("finance_id"));
        if (account == null) {
            throw new ApiException(195);
        }
        if (!account.user_id.equals(u.id)) {
            throw new ApiException(196);
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.text("amount"));
        } catch (NumberFormatException e) {
            throw new ApiException(15);
        }
        if (amount.compareTo(BigDecimal.valueOf(minWithdraw)) < 0
            || amount.remainder(BigDecimal.valueOf(100)).signum() != 0) {
            throw new ApiException(15);
        }
        Wallet wallet = wallet(u.id);
        if (amount.compareTo(wallet.currentrmb) > 0) {
            throw new ApiException(199);
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // the default time zone's day, as the app reads it
        if (day != Calendar.TUESDAY && day != Calendar.THURSDAY && !"1".equals(r.text("is_share"))) {
            throw new ApiException(234);
        }
        wallet.currentrmb = wallet.currentrmb.subtract(amount);
        wallet.frozenrmb = wallet.frozenrmb.add(amount);
        Withdrawal w = new Withdrawal();
        w.id = state.newId();
        w.user_id = u.id;
        w.create_time = now();
        w.amount = money(amount);
        w.real_withdraw = money(amount.multiply(BigDecimal.ONE.subtract(BigDecimal.valueOf(taxRate))));
        w.finance_id = account.id;
        w.is_share = r.text("is_share");
        withdrawals.add(w);
        withdrawCredentials.remove(r.text("trans_id"));
        return obj("withdraw_id", w.id);
    }

    private Object alipayList(Request r) {
        List<Object> rows = new ArrayList<>();
        for (Alipay a : alipay) {
            if (a.user_id.equals(r.user.id)) {
                rows.add(obj("id", a.id, "account", a.account, "owner", a.owner, "comment", a.comment));
            }
        }
        return rows;
    }

    /** Adds an account whose owner is the user's verified real name. */
    private Object alipayAdd(Request r) throws ApiException {
        String account = r.text("account").trim();
        String owner = r.text("owner").trim();
        if (account.isEmpty() || owner.isEmpty()) {
            throw new ApiException(15);
        }
        Ident ident = ident(r.user.id);
        if (!"1".equals(r.user.realname_idented) || ident == null) {
            throw new ApiException(198);
        }
        if (!owner.equals(ident.name)) {
            throw new ApiException(208);
        }
        for (Alipay a : alipay) {
            if (a.user_id.equals(r.user.id) && a.account.equals(account)) {
                throw new ApiException(129);
            }
        }
        Alipay a = new Alipay();
        a.id = state.newId();
        a.user_id = r.user.id;
        a.account = account;
        a.owner = owner;
        a.comment = r.text("comment");
        alipay.add(a);
        return obj("id", a.id);
    }

    private Object alipayRemove(Request r) throws ApiException {
        Alipay a = account(r.text("finance_id"));
        if (a == null) {
            throw new ApiException(195);
        }
        if (!a.user_id.equals(r.user.id)) {
            throw new ApiException(196);
        }
        alipay.remove(a);
        return "";
    }

    /** Takes a name, an 18-character ID number and two of the user's photos; the check is then pending ("2"). */
    private Object realNameIdent(Request r) throws ApiException {
        State.User u = r.user;
        String name = r.text("ident_name").trim();
        String number = r.text("ident_no").trim();
        if (name.isEmpty() || number.isEmpty()) {
            throw new ApiException(15);
        }
        if (!number.matches("\\d{17}[0-9Xx]") || "1".equals(u.realname_idented)) {
            throw new ApiException(194);
        }
        List<String> images = ids(r.text("ident_image"));
        if (images.size() != 2) {
            throw new ApiException(18);
        }
        for (String id : images) {
            State.Media m = state.media.get(id);
            if (m == null) {
                throw new ApiException(190);
            }
            if (!u.id.equals(m.owner)) {
                throw new ApiException(251);
            }
        }
        Ident ident = ident(u.id);
        if (ident == null) {
            ident = new Ident();
            ident.user_id = u.id;
            idents.add(ident);
        }
        ident.name = name;
        ident.number = number.toUpperCase();
        ident.images = images;
        ident.approved = false;
        u.realname_idented = "2";
        return "";
    }

    /** The asked settings ("A || B") as booleans; never saved means on. */
    private Object getSetting(Request r) throws ApiException {
        Map<String, Boolean> mine = settings.getOrDefault(r.user.id, Collections.emptyMap());
        Map<String, Object> body = new LinkedHashMap<>();
        for (String item : r.text("item").split("\\|\\|")) {
            item = item.trim();
            if (!SETTINGS.contains(item)) {
                throw new ApiException(100);
            }
            body.put(item, mine.getOrDefault(item, true));
        }
        return body;
    }

    private Object saveSetting(Request r) throws ApiException {
        String item = r.text("item");
        String value = r.text("value");
        if (!SETTINGS.contains(item)) {
            throw new ApiException(100);
        }
        if (!"true".equals(value) && !"false".equals(value)) {
            throw new ApiException(15);
        }
        settings.computeIfAbsent(r.user.id, id -> new LinkedHashMap<>()).put(item, Boolean.valueOf(value));
        return "";
    }

    /** Unblocks target in the blacklist that ProviderOps keeps (getblacklist, addblacklist). */
    private Object release(Request r) throws ApiException {
        List<String> mine = ProviderOps.of(state).blacklists.get(r.user.id);
        if (mine == null || !mine.remove(r.text("target"))) {
            throw new ApiException(140);
        }
        return "";
    }

    /** Feedback of account_id (sent without a token, also by frozen accounts): title, text and photo ids "a||b". */
    private Object feedback(Request r) throws ApiException {
        State.User u = state.users.get(r.text("account_id"));
        if (u == null) {
            throw new ApiException(226);
        }
        Feedback f = new Feedback();
        f.user_id = u.id;
        f.title = r.text("title").trim();
        f.content = r.text("content").trim();
        if (f.title.isEmpty() || f.content.isEmpty()) {
            throw new ApiException(15);
        }
        f.images = ids(r.text("image_id"));
        if (f.images.size() > 3) {
            throw new ApiException(18);
        }
        for (String id : f.images) {
            if (!state.media.containsKey(id)) {
                throw new ApiException(190);
            }
        }
        feedback.add(f);
        return "";
    }

    /** Sets the user's position, "longitude||latitude". */
    private Object setGps(Request r) throws ApiException {
        double[] p = lngLat(r.text("position"), "||");
        if (p == null || Math.abs(p[0]) > 180 || Math.abs(p[1]) > 90) {
            throw new ApiException(19);
        }
        r.user.gps = r.text("position");
        return "";
    }

    private Alipay account(String id) {
        for (Alipay a : alipay) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        for (String id : joined.split("\\|\\|")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    static String money(BigDecimal value) {
        return cents(value).toPlainString();
    }

    /** An amount rounded to the cent. */
    static BigDecimal cents(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    static String now() {
        return LocalDateTime.now().format(Orders.TIME);
    }
}
