// Part of the server stand-in: balances, recharge, VIP, the user's orders and the company form.
package server;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static server.Api.obj;

/**
 * rechargeprice, userrecharge, vipswitch, getviplevel, useropenvip, vipcustomer,
 * rongmyappointment, setwaiternotice, scraporder, getappointment, userapplycancelprog,
 * userforcecancelprog, appointmentevaltag, getaccordevaluate, appointmentevaluate, finishprogress,
 * rongwaiterneedpayorder and setcompanyinfo, as RechargeDialogActivity, AccountRechargeActivity,
 * VipActivity, OrderListActivity, OrderDetailedActivity, OrderProgressActivity and
 * EnterpriseActivity send them. Balances are WalletOps' (usercredit); the orders are those of
 * {@link Orders}. Payments are only ever opened: no payment provider answers here, so every
 * recharge and VIP order stays unpaid. Seeded from orders-seed.json.
 */
public final class OrderOps {

    /** A recharge price level; type 1 RMB, 2 diamonds. */
    static final class Level {
        String type;
        int level;
        double price;
        double amount;
        int checked;
    }

    static final class VipLevel {
        String id;
        int months;
        String real_price;
        String sham_price;
    }

    static final class Customer {
        String customer_id;
        String nickname;
    }

    /** Rating tags of a category, per level (1 good, 2 general, 3 bad). */
    static final class Tags {
        String cate_id;
        List<String> lv_1;
        List<String> lv_2;
        List<String> lv_3;
    }

    /** A likeness option of video orders. */
    static final class Accord {
        int level;
        String accord_id;
        String content;
    }

    /** An opened payment (recharge or VIP); nothing here ever pays it. */
    public static final class Payment {
        public String trade_no;
        public String user_id;
        /** recharge or vip. */
        public String kind;
        public String item;
        public String channel;
        public double price;
        public String status = "unpaid";
    }

    /** The company form (setcompanyinfo). */
    public static final class Company {
        public String user_id;
        public String name;
        public String linkman;
        public String phone;
        public String image_id;
        public String describe;
    }

    static final class Seed {
        List<Level> recharge_levels = new ArrayList<>();
        boolean vip_switch;
        List<VipLevel> vip_levels = new ArrayList<>();
        Customer vip_customer;
        List<Tags> eval_tags = new ArrayList<>();
        List<Accord> accords = new ArrayList<>();
    }

    private static final Set<String> DELETABLE = new HashSet<>(Arrays.asList("6", "7", "8", "10"));
    /** Orders still open with the provider: in progress, waiting to finish or cancel, waiting for payment. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("4", "5", "9", "12", "13", "14"));

    private final State state;
    final List<Level> levels;
    boolean vipSwitch;
    final List<VipLevel> vipLevels;
    final Customer vipCustomer;
    final List<Tags> tags;
    final List<Accord> accords;
    /** Opened payments, oldest first. */
    public final List<Payment> payments = new ArrayList<>();
    public final List<Company> companies = new ArrayList<>();
    /** Users whose list of new orders was seen (setwaiternotice). */
    final Set<String> noticed = new HashSet<>();

    private static final Map<State, OrderOps> BY_STATE = new WeakHashMap<>();

    OrderOps(State state) {
        this.state = state;
        synchronized (BY_STATE) {
            BY_STATE.put(state, this);
        }
        Seed seed = Server.seed("orders-seed.json", Seed.class);
        levels = seed.recharge_levels;
        vipSwitch = seed.vip_switch;
        vipLevels = seed.vip_levels;
        vipCustomer = seed.vip_customer;
        tags = seed.eval_tags;
        accords = seed.accords;
    }

    private Orders store() {
        return Orders.of(state);
    }

    /** The payments and company forms of a running server (lock the state while using them from a test). */
    public static OrderOps of(State state) {
        synchronized (BY_STATE) {
            return BY_STATE.get(state);
        }
    }

    void register(Api api) {
        api.add("rechargeprice", false, this::rechargePrice);
        api.add("userrecharge", true, this::userRecharge);
        api.add("vipswitch", false, r -> obj("vip_switch", vipSwitch));
        api.add("getviplevel", true, this::vipLevels);
        api.add("useropenvip", true, this::openVip);
        api.add("vipcustomer", true, this::vipCustomer);
        api.add("rongmyappointment", true, this::myOrders);
        api.add("setwaiternotice", true, this::waiterNotice);
        api.add("scraporder", true, this::deleteOrder);
        api.add("getappointment", true, this::order);
        api.add("userapplycancelprog", true, r -> cancel(r, Orders.Event.ASK_CANCEL));
        api.add("userforcecancelprog", true, r -> cancel(r, Orders.Event.CANCEL));
        api.add("appointmentevaltag", true, this::evalTags);
        api.add("getaccordevaluate", true, this::accordOptions);
        api.add("appointmentevaluate", true, this::evaluate);
        api.add("finishprogress", true, this::finish);
        api.add("rongwaiterneedpayorder", true, this::openOrdersWith);
        api.add("setcompanyinfo", true, this::companyInfo);
    }

    // ------------------------------------------------------------------ balance and recharge

    /** The price levels of one kind (type 1 RMB, 2 diamonds) as AccountRechargeEntity rows. */
    private Object rechargePrice(Request r) throws ApiException {
        String type = r.text("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new ApiException(15);
        }
        List<Object> rows = new ArrayList<>();
        for (Level l : levels) {
            if (l.type.equals(type)) {
                rows.add(obj("level", l.level, "price", l.price, "amount", l.amount, "checked", l.checked));
            }
        }
        return rows;
    }

    /**
     * Opens a recharge payment for the level by alipay or wechat and answers what the SDK needs
     * (RechargeAuthEntity). With deduction 1 a diamond level is bought from the RMB balance when it
     * covers the price, a 钻石充值 row of the diamonds: answered with code 230.
     */
    private Object userRecharge(Request r) throws ApiException {
        Level level = null;
        for (Level l : levels) {
            if (String.valueOf(l.level).equals(r.text("level"))) {
                level = l;
            }
        }
        if (level == null) {
            throw new ApiException(15);
        }
        String channel = r.text("channel");
        if (!"alipay".equals(channel) && !"wechat".equals(channel)) {
            throw new ApiException(184);
        }
        WalletOps.Wallet w = WalletOps.of(state).wallet(r.user.id);
        BigDecimal price = BigDecimal.valueOf(level.price);
        if ("1".equals(r.text("deduction")) && "2".equals(level.type) && w.currentrmb.compareTo(price) >= 0) {
            w.currentrmb = w.currentrmb.subtract(price);
            w.currentcoin += (long) level.amount;
            w.totalcoin += (long) level.amount;
            WalletOps.Recharge row = new WalletOps.Recharge();
            row.user_id = r.user.id;
            row.create_time = WalletOps.now();
            row.money = WalletOps.money(BigDecimal.valueOf(level.amount));
            row.recharge_type = "2";
            WalletOps.of(state).recharges.add(row);
            throw new ApiException(230);
        }
        Payment p = open(r.user.id, "recharge", String.valueOf(level.level), channel, level.price);
        return payAuth(p, ("1".equals(level.type) ? "余额充值" : "钻石充值") + money(level.amount));
    }

    // ------------------------------------------------------------------ VIP

    private Object vipLevels(Request r) {
        List<Object> rows = new ArrayList<>();
        for (VipLevel v : vipLevels) {
            rows.add(obj("id", v.id, "real_price", v.real_price, "sham_price", v.sham_price));
        }
        return rows;
    }

    /** Opens a VIP payment for level_id; the answer holds the Alipay order or the WeChat PayReq fields. */
    private Object openVip(Request r) throws ApiException {
        VipLevel level = null;
        for (VipLevel v : vipLevels) {
            if (v.id.equals(r.text("level_id"))) {
                level = v;
            }
        }
        if (level == null) {
            throw new ApiException(15);
        }
        String channel = r.text("channel");
        if (!"alipay".equals(channel) && !"wechat".equals(channel)) {
            throw new ApiException(184);
        }
        Payment p = open(r.user.id, "vip", level.id, channel, Double.parseDouble(level.real_price));
        return payAuth(p, "VIP" + level.months + "个月");
    }

    /** The VIP customer-service account to chat with; VIP users only. */
    private Object vipCustomer(Request r) throws ApiException {
        if (!"1".equals(r.user.isVip())) {
            throw new ApiException(140);
        }
        return obj("customer_id", vipCustomer.customer_id, "customer_im", ImOps.imId(vipCustomer.customer_id),
            "nickname", vipCustomer.nickname);
    }

    // ------------------------------------------------------------------ payments

    private Payment open(String userId, String kind, String item, String channel, double price) {
        Payment p = new Payment();
        p.trade_no = "P" + state.newId();
        p.user_id = userId;
        p.kind = kind;
        p.item = item;
        p.channel = channel;
        p.price = price;
        payments.add(p);
        return p;
    }

    /** Alipay: the signed order string (sdk_url); WeChat: the PayReq fields. */
    private Object payAuth(Payment p, String subject) {
        long now = System.currentTimeMillis() / 1000;
        if ("alipay".equals(p.channel)) {
            String biz = "{\"out_trade_no\":\"" + p.trade_no + "\",\"total_amount\":\"" + money(p.price)
                + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String order = "app_id=2021000000000000&biz_content=" + encode(biz) + "&charset=utf-8"
                + "&method=alipay.trade.app.pay&notify_url=" + encode("http://api.service.example/notify/alipay")
                + "&sign_type=RSA2&timestamp=" + now + "&version=1.0";
            return obj("sdk_url", order + "&sign=" + encode(Auth.md5(order)));
        }
        String nonce = state.randomHex(16);
        String prepay = "wx" + state.randomHex(14);
        return obj("sdk_url", "", "appid", "wxappid", "partnerid", "1900000109", "prepayid", prepay,
            "package", "Sign=WXPay", "noncestr", nonce, "timestamp", String.valueOf(now),
            "sign", Auth.md5(prepay + nonce + now).toUpperCase());
    }

    // ------------------------------------------------------------------ orders

    /** The user's orders, sent (my_role 1) or taken as provider (my_role 2), newest first, paged. */
    private Object myOrders(Request r) {
        List<Orders.Order> mine = new ArrayList<>();
        for (Orders.Order o : store().orders.values()) {
            if (role(o, r.user.id) != 0 && !o.deleted_by.contains(r.user.id)) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparing((Orders.Order o) -> o.create_time).reversed());
        int page = Math.max(1, number(r.text("page"), 1));
        int size = Math.max(1, number(r.text("size"), 10));
        int from = Math.min(mine.size(), (page - 1) * size);
        List<Object> rows = new ArrayList<>();
        for (Orders.Order o : mine.subList(from, Math.min(mine.size(), from + size))) {
            rows.add(row(r, o));
        }
        return rows;
    }

    private Object waiterNotice(Request r) {
        noticed.add(r.user.id);
        return "";
    }

    /** Removes a finished, cancelled or timed-out order from the user's list. */
    private Object deleteOrder(Request r) throws ApiException {
        Orders.Order o = mine(r);
        if (!DELETABLE.contains(o.status)) {
            throw new ApiException(233);
        }
        o.deleted_by.add(r.user.id);
        return "";
    }

    /** One order as a list of one InviteEntity. */
    private Object order(Request r) throws ApiException {
        List<Object> rows = new ArrayList<>();
        rows.add(row(r, mine(r)));
        return rows;
    }

    /**
     * The sender cancels a running order: by agreement (status 9, waiting for the provider) or by force (7).
     * A forced cancel gives back what the order holds less the chosen providers' compensation, which goes
     * to them: 15% of the price the sender's first time, 30% after that (OrderDetailed's cancel dialog).
     */
    private Object cancel(Request r, Orders.Event event) throws ApiException {
        Orders.Order o = sent(r);
        if (!"4".equals(o.status)) {
            throw new ApiException(154);
        }
        if (event == Orders.Event.CANCEL) {
            boolean before = false;
            for (Orders.Order other : store().orders.values()) {
                before |= other.user_id.equals(o.user_id) && "7".equals(other.status);
            }
            BigDecimal rate = new BigDecimal(before ? "0.3" : "0.15");
            settle(o, WalletOps.cents(new BigDecimal(o.unit_price).multiply(rate)));
        }
        store().change(o, event, r.user.id, null, null);
        return "";
    }

    private Object evalTags(Request r) throws ApiException {
        for (Tags t : tags) {
            if (t.cate_id.equals(r.text("cate_id"))) {
                return obj("lv_1", t.lv_1, "lv_2", t.lv_2, "lv_3", t.lv_3);
            }
        }
        throw new ApiException(155);
    }

    private Object accordOptions(Request r) {
        Map<String, Object> body = new LinkedHashMap<>();
        for (int level = 1; level <= 3; level++) {
            List<Object> rows = new ArrayList<>();
            for (Accord a : accords) {
                if (a.level == level) {
                    rows.add(obj("accord_id", a.accord_id, "content", a.content));
                }
            }
            body.put("lv_" + level, rows);
        }
        return body;
    }

    /** The sender rates the provider of an order waiting to finish (5) or finished (6), once. */
    private Object evaluate(Request r) throws ApiException {
        Orders.Order o = sent(r);
        Orders.Chosen c = chosen(o, r.text("server_id"));
        if (!"5".equals(o.status) && !"6".equals(o.status)) {
            throw new ApiException(149);
        }
        if (!"0".equals(c.evaluate_level)) {
            throw new ApiException(150);
        }
        String level = r.text("level");
        if (!level.matches("[123]")) {
            throw new ApiException(15);
        }
        Orders.Chosen rating = new Orders.Chosen();
        rating.evaluate_level = level;
        rating.evaluate_content = r.text("content");
        rating.evaluate_note = r.text("note");
        rating.accord_level = r.text("accord_level");
        rating.accord_id = r.text("accord_id");
        store().change(o, Orders.Event.RATE, r.user.id, c.server_id, rating);
        return "";
    }

    /** The sender confirms an order waiting to finish (its appointment has ended): each chosen provider is paid. */
    private Object finish(Request r) throws ApiException {
        Orders.Order o = sent(r);
        chosen(o, r.text("server_id"));
        if (!"5".equals(o.status)) {
            throw new ApiException(146);
        }
        settle(o, new BigDecimal(o.unit_price));
        store().change(o, Orders.Event.FINISH, r.user.id, null, null);
        return "";
    }

    /** Pays each chosen provider of the order this share of what it holds, the rest back to the sender. */
    private void settle(Orders.Order o, BigDecimal share) {
        List<String> providers = new ArrayList<>();
        o.chosen_server.forEach(c -> providers.add(c.server_id));
        WalletOps.of(state).release(o, providers, share);
    }

    /**
     * The open orders of the user with waiter_id, as the chat screen shows them: those the user
     * sent with waiter_id chosen, and those waiter_id sent with the user chosen.
     */
    private Object openOrdersWith(Request r) {
        String other = r.text("waiter_id");
        List<Object> rows = new ArrayList<>();
        for (Orders.Order o : store().orders.values()) {
            boolean mineWith = o.user_id.equals(r.user.id) && o.isChosen(other);
            boolean theirsWithMe = o.user_id.equals(other) && o.isChosen(r.user.id);
            if (OPEN.contains(o.status) && (mineWith || theirsWithMe)) {
                rows.add(row(r, o));
            }
        }
        return rows;
    }

    // ------------------------------------------------------------------ company

    private Object companyInfo(Request r) throws ApiException {
        Company c = new Company();
        c.user_id = r.user.id;
        c.name = r.text("name");
        c.linkman = r.text("linkman");
        c.phone = r.text("phone");
        c.image_id = r.text("image_id");
        c.describe = r.text("describe");
        if (c.name.isEmpty() || c.linkman.isEmpty() || c.phone.isEmpty() || c.describe.isEmpty()) {
            throw new ApiException(15);
        }
        companies.add(c);
        return "";
    }

    // ------------------------------------------------------------------ rows

    /** 1 the user sent the order, 2 the user is its provider, 0 neither. */
    private static int role(Orders.Order o, String userId) {
        if (o.user_id.equals(userId)) {
            return 1;
        }
        for (Orders.Chosen c : o.chosen_server) {
            if (c.server_id.equals(userId)) {
                return 2;
            }
        }
        return 0;
    }

    /** The order named by appointment_id that the user takes part in, else 144. */
    private Orders.Order mine(Request r) throws ApiException {
        Orders.Order o = store().orders.get(r.text("appointment_id"));
        if (o == null || role(o, r.user.id) == 0) {
            throw new ApiException(144);
        }
        return o;
    }

    /** The order named by appointment_id that the user sent, else 144 (not found) or 140. */
    private Orders.Order sent(Request r) throws ApiException {
        Orders.Order o = mine(r);
        if (role(o, r.user.id) != 1) {
            throw new ApiException(140);
        }
        return o;
    }

    private static Orders.Chosen chosen(Orders.Order o, String serverId) throws ApiException {
        for (Orders.Chosen c : o.chosen_server) {
            if (c.server_id.equals(serverId)) {
                return c;
            }
        }
        throw new ApiException(141);
    }

    /** An InviteEntity as the user sees the order. */
    private Map<String, Object> row(Request r, Orders.Order o) {
        State.User sender = state.users.get(o.user_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appointment_id", o.appointment_id);
        m.put("cate_id", o.cate_id);
        m.put("cate_name", o.cate_name);
        m.put("user_id", o.user_id);
        m.put("status", o.status);
        m.put("is_online", o.is_online);
        m.put("start_time", o.start_time);
        m.put("continue_time", o.continue_time);
        m.put("address", o.address);
        m.put("address_comment", o.address_comment);
        m.put("comment", o.comment);
        m.put("unit_price", o.unit_price);
        m.put("unit_price_rate", o.unit_price_rate);
        m.put("real_cost", o.real_cost);
        m.put("create_time", o.create_time);
        m.put("time_len_seconds", o.time_len_seconds);
        m.put("my_role", role(o, r.user.id));
        m.put("sender_nickname", sender.nickname);
        m.put("sender_headportrait", state.fileUrl(r, sender.headportrait));
        m.put("sender_gender", sender.gender);
        m.put("sender_age", AccountOps.age(sender.birthday));
        m.put("sender_tim_account", ImOps.imId(sender.id));
        m.put("sender_phone", sender.phone);
        m.put("sender_is_vip", sender.isVip());
        m.put("sender_is_broker", sender.is_broker);
        m.put("sender_level", sender.user_level);
        List<Object> chosen = new ArrayList<>();
        for (Orders.Chosen c : o.chosen_server) {
            State.User u = state.users.get(c.server_id);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("server_id", u.id);
            s.put("nickname", u.nickname);
            s.put("headportrait", state.fileUrl(r, u.headportrait));
            s.put("gender", u.gender);
            s.put("age", AccountOps.age(u.birthday));
            s.put("height", u.height);
            s.put("weight", u.weight);
            s.put("is_vip", u.isVip());
            s.put("is_broker", u.is_broker);
            s.put("realname_idented", u.realname_idented);
            s.put("server_level", u.user_level);
            s.put("server_sign", u.server == null ? "" : u.server.server_sign);
            s.put("server_tim_account", ImOps.imId(u.id));
            s.put("server_phone", u.phone);
            s.put("progress_status", c.progress_status);
            s.put("is_arrive", c.is_arrive);
            s.put("progress_price", c.progress_price);
            s.put("gift_cost", c.gift_cost);
            s.put("evaluate_level", c.evaluate_level);
            s.put("evaluate_content", c.evaluate_content);
            chosen.add(s);
        }
        m.put("chosen_server", chosen);
        return m;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
