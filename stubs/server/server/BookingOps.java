// Part of the server stand-in: service categories, venues, offline and video-call orders (book and pay, user side).
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Api.obj;

/**
 * appointmenttype, categoryfeedback, basecity, getchoosenum, appointmentprice, appointmentoffline,
 * getnotifiedserver, chooseserver, waiterheadimage, randwaiterheadimage,
 * appointmentonline and ronginitappointmentonline as AllCategoryActivity,
 * CategoryApplyActivity, TypeDetailsActivity, GoToAddressActivity, VideoCallDetailsActivity and
 * BeingNotifiedActivity send them; triggerinterface (the booking switches) and promptnotify (the
 * booking and chat prompt texts) as MainActivity sends them; and the AMap web API's /v3/config/district and /v3/place/text
 * from the data set in booking-seed.json. The orders are those of {@link Orders}; money is the
 * users' wallets of {@link WalletOps}.
 */
public final class BookingOps {

    /** The instance serving each Api, for tests to read the category requests (lock the server's state). */
    private static final Map<Api, BookingOps> BY_API = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** A category as the seed holds it; the app's AboutHairMain row is made from it. */
    static final class Category {
        String cate_id;
        String cate_name;
        String max_people = "1";
        String start_delay = "1";
        String min_timelen = "1";
        String max_timelen = "1";
        String gaode_kw = "";
        String cate_vip = "0";
        String cate_gentlemen = "0";
        /** Prices per person the user may pick, in RMB. */
        List<Integer> unit_price = new ArrayList<>();
    }

    static final class Group {
        String title;
        String image = "";
        List<Category> items = new ArrayList<>();
    }

    static final class City {
        String city_id;
        String city_name;
    }

    /** An AMap district (city, district or street) with its children. */
    static final class District {
        String adcode;
        String citycode;
        String name;
        String center;
        String level;
        List<District> districts = new ArrayList<>();
    }

    /** An AMap place; photo is a media id or "". */
    static final class Place {
        String name;
        String address;
        String tel = "";
        String location;
        String adcode;
        String citycode;
        String type;
        String rating = "";
        String cost = "";
        String photo = "";
    }

    static final class Seed {
        BigDecimal pre_amount_rate;
        /** The feature switches the screens read (triggerinterface). */
        Map<String, Boolean> switches = new LinkedHashMap<>();
        /** Prompt texts (promptnotify); "{deposit}" stands for the deposit's share of an offline order. */
        Map<String, String> prompts = new LinkedHashMap<>();
        /** Prompt texts the app shows part by part, every other part highlighted. */
        Map<String, List<String>> prompt_parts = new LinkedHashMap<>();
        /** Diamonds a video call costs. */
        long video_price;
        List<Group> categories = new ArrayList<>();
        List<City> cities = new ArrayList<>();
        List<District> districts = new ArrayList<>();
        List<Place> places = new ArrayList<>();
    }

    /** A category a user asked for (categoryfeedback). */
    public static final class Feedback {
        public String user_id;
        public String content;
    }

    private final State state;
    private final Seed seed;
    public final List<Feedback> feedback = new ArrayList<>();

    BookingOps(State state) {
        this.state = state;
        seed = Server.seed("booking-seed.json", Seed.class);
    }

    /** This server's category requests. */
    public static BookingOps of(Server server) {
        return BY_API.get(server.api());
    }

    void register(Api api) {
        BY_API.put(api, this);
        api.add("appointmenttype", false, this::categories);
        api.add("categoryfeedback", true, this::categoryFeedback);
        api.add("basecity", true, this::cities);
        api.add("getchoosenum", false, this::providerCount);
        api.add("appointmentprice", false, this::prices);
        api.add("appointmentoffline", true, this::offlineOrder);
        api.add("getnotifiedserver", true, this::notified);
        api.add("chooseserver", true, this::choose);
        api.add("waiterheadimage", true, r -> obj("waiter_head_image", !providers(null).isEmpty()));
        api.add("randwaiterheadimage", true, this::randomProviders);
        api.add("appointmentonline", true, this::onlineOrder);
        api.add("ronginitappointmentonline", true, this::initOnline);
        api.add("triggerinterface", false, r -> seed.switches);
        api.add("promptnotify", false, this::prompts);
    }

    /** Adds the AMap routes. */
    void register(Amap amap) {
        amap.add("/v3/config/district", this::district);
        amap.add("/v3/place/text", this::placeText);
    }

    // --- categories ---

    private Object categories(Request r) {
        List<Object> groups = new ArrayList<>();
        for (Group g : seed.categories) {
            List<Object> rows = new ArrayList<>();
            for (Category c : g.items) {
                rows.add(obj("cate_id", c.cate_id, "is_online", "1", "cate_name", c.cate_name, "cate_logo", "",
                    "cate_comment", "", "max_people", c.max_people, "online_type", "1", "start_delay", c.start_delay,
                    "min_timelen", c.min_timelen, "max_timelen", c.max_timelen, "gaode_kw", c.gaode_kw,
                    "tags", new ArrayList<>(), "cate_gif", "", "appointment_icon", "", "cate_vip", c.cate_vip,
                    "cate_gentlemen", c.cate_gentlemen));
            }
            groups.add(obj("category_title", g.title, "category_image", g.image, "category_info", rows));
        }
        return groups;
    }

    private Object categoryFeedback(Request r) throws ApiException {
        String content = r.text("content").trim();
        if (content.isEmpty() || content.length() > 240) {
            throw new ApiException(15);
        }
        Feedback f = new Feedback();
        f.user_id = r.user.id;
        f.content = content;
        feedback.add(f);
        return "";
    }

    private Category category(String id) throws ApiException {
        for (Group g : seed.categories) {
            for (Category c : g.items) {
                if (c.cate_id.equals(id)) {
                    return c;
                }
            }
        }
        throw new ApiException(15);
    }

    /** The prompt texts, with the deposit's share as this server charges it. */
    private Object prompts(Request r) {
        String deposit = seed.pre_amount_rate.movePointRight(2).stripTrailingZeros().toPlainString() + "%";
        Map<String, Object> body = new LinkedHashMap<>();
        seed.prompts.forEach((key, text) -> body.put(key, text.replace("{deposit}", deposit)));
        seed.prompt_parts.forEach((key, parts) -> {
            List<String> texts = new ArrayList<>();
            parts.forEach(part -> texts.add(part.replace("{deposit}", deposit)));
            body.put(key, texts);
        });
        return body;
    }

    // --- cities, prices ---

    private Object cities(Request r) {
        List<Object> rows = new ArrayList<>();
        for (City c : seed.cities) {
            rows.add(obj("city_id", c.city_id, "city_name", c.city_name, "gaode_code", c.city_id, "is_check", false));
        }
        return rows;
    }

    private Object providerCount(Request r) {
        return obj("data", providers(null).size());
    }

    /** The prices of a category in an open city; [] when the city is not open. */
    private Object prices(Request r) throws ApiException {
        Category c = category(r.text("category_id"));
        for (City city : seed.cities) {
            if (city.city_id.equals(r.text("city_id"))) {
                return obj("pre_amount_rate", seed.pre_amount_rate, "unit_price", c.unit_price);
            }
        }
        return new ArrayList<>();
    }

    private WalletOps.Wallet wallet(String userId) {
        return WalletOps.of(state).wallet(userId);
    }

    /** Moves an amount from the user's balance to frozen for an order (80 when the balance is short). */
    private void hold(String userId, BigDecimal amount) throws ApiException {
        WalletOps.Wallet w = wallet(userId);
        if (w.currentrmb.compareTo(amount) < 0) {
            throw new ApiException(80);
        }
        w.currentrmb = w.currentrmb.subtract(amount);
        w.frozenrmb = w.frozenrmb.add(amount);
    }

    // --- offline orders ---

    /**
     * An offline order: the price must be one of the category's in an open city; the deposit
     * (pre_amount_rate of the total, or the total for an invitation) moves from the wallet's balance to frozen
     * (80 when the balance is short); the active providers of that city (or the invited one) are told.
     */
    private Object offlineOrder(Request r) throws ApiException {
        Category c = category(r.text("typeid"));
        String[] pos = r.text("position").split("\\|\\|");
        if (pos.length != 3 || BrowseOps.point(pos[1] + "||" + pos[2]) == null) {
            throw new ApiException(19);
        }
        int players = number(r.text("players"));
        String start = startTime(r.text("playdatetime"));
        if (players < 1 || players > number(c.max_people) || start == null || number(r.text("playtime")) < 1
            || r.text("address").isEmpty() || !c.unit_price.contains(number(r.text("price")))) {
            throw new ApiException(15);
        }
        if ("1".equals(r.text("anonymous")) && !"1".equals(r.user.isVip())) {
            throw new ApiException(15);
        }
        List<State.User> told;
        String invite = r.text("invite_server");
        if (!invite.isEmpty()) {
            told = Collections.singletonList(activeProvider(invite));
        } else {
            told = new ArrayList<>();
            for (State.User u : providers(r.user.id)) {
                if (u.server.serve_city.equals(pos[0]) && sexMatches(u, r.text("sex"))) {
                    told.add(u);
                }
            }
        }
        BigDecimal total = BigDecimal.valueOf(number(r.text("price")) * (long) players);
        BigDecimal pay = invite.isEmpty() ? WalletOps.cents(total.multiply(seed.pre_amount_rate)) : total;
        hold(r.user.id, pay);
        Orders.Order o = newOrder(r, c.cate_id, c.cate_name, told);
        o.people_need = players;
        o.unit_price = r.text("price");
        o.real_cost = total.toPlainString();
        o.unit_price_rate = invite.isEmpty() ? seed.pre_amount_rate : BigDecimal.ONE;
        o.paid = pay;
        o.start_time = start;
        o.continue_time = r.text("playtime");
        o.address = r.text("address");
        o.city_id = pos[0];
        o.gps = java.util.Arrays.asList(Double.parseDouble(pos[1]), Double.parseDouble(pos[2]));
        Orders.of(state).change(o, Orders.Event.CREATE, r.user.id, null, null);
        return obj("appointment_id", o.appointment_id);
    }

    /** A new order of the user's request, told to these providers (invited when invite_server is sent). */
    private Orders.Order newOrder(Request r, String cateId, String cateName, List<State.User> told) {
        Orders.Order o = Orders.of(state).newOrder(r.user.id);
        o.cate_id = cateId;
        o.cate_name = cateName;
        o.gender_limit = r.text("sex");
        o.position = r.text("position");
        o.anonymous = r.text("anonymous");
        o.comment = r.text("desc").trim();
        o.invite = r.text("invite_server").isEmpty() ? null : r.text("invite_server");
        for (State.User u : told) {
            o.notified.add(u.id);
        }
        return o;
    }

    /** yyyy-MM-dd H:mm[:ss] (the app leaves early hours unpadded) as yyyy-MM-dd HH:mm:ss, or null. */
    private static String startTime(String text) {
        try {
            return java.time.LocalDateTime.parse(text.trim(), java.time.format.DateTimeFormatter.ofPattern(
                "yyyy-MM-dd H:mm[:ss]")).format(Orders.TIME);
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    private static boolean sexMatches(State.User u, String sex) {
        return "3".equals(sex) || sex.isEmpty() || sex.equals(String.valueOf(u.gender));
    }

    /** The providers told of one of the user's orders, as BeingNotified rows. */
    private Object notified(Request r) throws ApiException {
        Orders.Order o = myOrder(r);
        List<Object> rows = new ArrayList<>();
        for (String id : o.notified) {
            State.User u = state.users.get(id);
            double[] at = BrowseOps.point(u.gps);
            List<Double> gps = at == null ? new ArrayList<>() : java.util.Arrays.asList(at[1], at[0]);
            rows.add(obj("record_id", o.appointment_id + "-" + u.id, "server_id", u.id, "nickname", u.nickname,
                "headportrait", state.fileUrl(r, u.headportrait), "gender", u.gender,
                "age", AccountOps.age(u.birthday), "height", u.height, "weight", u.weight,
                "serve_city_id", u.server.serve_city, "serve_city_name", u.city,
                "realname_idented", u.realname_idented, "support_idented", u.server.support_idented,
                "server_sign", u.server.server_sign, "server_level", u.user_level,
                "choose_status", o.isChosen(u.id) ? "1" : "0",
                "my_collect", state.follow(r.user.id, u.id) != null ? 1 : 0, "gps", gps,
                "is_vip", u.isVip(), "is_broker", u.is_broker, "im_account", ImOps.imId(u.id),
                "unit_price", o.unit_price, "finish_time", "", "company", "", "server_videos", new ArrayList<>()));
        }
        return rows;
    }

    /**
     * Picks a told provider for the order, up to the number of people wanted: her price less her
     * share of the deposit moves from the wallet's balance to frozen (80 when the balance is short).
     * The pick is her payment: the order runs once the last one wanted is picked ({@link Orders#change}).
     */
    private Object choose(Request r) throws ApiException {
        Orders.Order o = myOrder(r);
        String id = r.text("server_id");
        if (!o.notified.contains(id)) {
            throw new ApiException(180);
        }
        if (o.isChosen(id)) {
            throw new ApiException(183);
        }
        if (o.chosen_server.size() >= o.people_need || !"3".equals(o.status)) {
            throw new ApiException(142);
        }
        BigDecimal price = new BigDecimal(o.unit_price);
        BigDecimal rest = o.invite != null || "1".equals(o.is_online) ? BigDecimal.ZERO
            : price.subtract(WalletOps.cents(price.multiply(o.unit_price_rate)));
        hold(r.user.id, rest);
        o.paid = o.paid.add(rest);
        Orders.of(state).change(o, Orders.Event.CHOOSE, r.user.id, id, null);
        return obj("appointment_id", o.appointment_id, "server_id", id);
    }

    private Orders.Order myOrder(Request r) throws ApiException {
        Orders.Order o = Orders.of(state).orders.get(r.text("appointment_id"));
        if (o == null || !o.user_id.equals(r.user.id)) {
            throw new ApiException(144);
        }
        return o;
    }

    // --- video-call orders ---

    /** Up to 6 active providers other than the user, in a random order, as HeadImageEntity rows. */
    private Object randomProviders(Request r) {
        List<State.User> all = providers(r.user.id);
        Collections.shuffle(all);
        List<Object> rows = new ArrayList<>();
        for (State.User u : all.subList(0, Math.min(6, all.size()))) {
            rows.add(obj("account_id", u.id, "nickname", u.nickname, "headportrait", state.fileUrl(r, u.headportrait),
                "show", false));
        }
        return rows;
    }

    /**
     * A video-call order: with invite_server, for that provider; otherwise the active providers of
     * the wanted city (want_city "1||code||name"), or all of them when no city is wanted. Its price
     * in diamonds moves from the wallet to frozen (80 when there are too few).
     */
    private Object onlineOrder(Request r) throws ApiException {
        String[] pos = r.text("position").split("\\|\\|");
        if (pos.length != 3 || BrowseOps.point(pos[1] + "||" + pos[2]) == null) {
            throw new ApiException(19);
        }
        String invite = r.text("invite_server");
        List<State.User> told = new ArrayList<>();
        if (!invite.isEmpty()) {
            told.add(activeProvider(invite));
        } else {
            String[] want = r.text("want_city").split("\\|\\|");
            for (State.User u : providers(r.user.id)) {
                if (sexMatches(u, r.text("sex")) && (want.length < 3 || inCity(u, want[1], want[2]))) {
                    told.add(u);
                }
            }
        }
        WalletOps wallets = WalletOps.of(state);
        WalletOps.Wallet w = wallets.wallet(r.user.id);
        if (w.currentcoin < seed.video_price) {
            throw new ApiException(80);
        }
        w.currentcoin -= seed.video_price;
        w.frozencoin += seed.video_price;
        Category video = category("1");
        Orders.Order o = newOrder(r, video.cate_id, video.cate_name, told);
        o.is_online = "1";
        o.unit_price = String.valueOf(seed.video_price);
        o.real_cost = o.unit_price;
        o.paid = BigDecimal.valueOf(seed.video_price);
        o.want_city = r.text("want_city");
        Orders.of(state).change(o, Orders.Event.CREATE, r.user.id, null, null);
        return obj("appointment_id", o.appointment_id);
    }

    /** Whether the provider serves the city: by its adcode's first four digits, or by name. */
    private static boolean inCity(State.User u, String code, String name) {
        String city = u.server.serve_city;
        return code.length() == 6 && city.length() == 6 && city.startsWith(code.substring(0, 4))
            || !u.city.isEmpty() && name.startsWith(u.city);
    }

    /** The IM account to call for one of the user's video orders with a provider told of it. */
    private Object initOnline(Request r) throws ApiException {
        Orders.Order o = myOrder(r);
        String id = r.text("server_id");
        if (!"1".equals(o.is_online)) {
            throw new ApiException(178);
        }
        if (!o.notified.contains(id)) {
            throw new ApiException(180);
        }
        activeProvider(id);
        if (!o.called.contains(id)) {
            o.called.add(id);
        }
        return obj("target_tim", ImOps.imId(id));
    }

    // --- providers ---

    private State.User activeProvider(String id) throws ApiException {
        State.User u = state.users.get(id);
        if (u == null || u.server == null) {
            throw new ApiException(173);
        }
        if (!"2".equals(u.server.server_status) || !"0".equals(u.status)) {
            throw new ApiException(141);
        }
        return u;
    }

    /** Active providers in good standing other than the user, in id order. */
    private List<State.User> providers(String except) {
        List<State.User> list = new ArrayList<>();
        for (State.User u : state.users.values()) {
            if (u.server != null && "2".equals(u.server.server_status) && "0".equals(u.status)
                && !u.id.equals(except)) {
                list.add(u);
            }
        }
        return list;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // --- AMap web API ---

    /** /v3/config/district: the district whose adcode or name is the keyword, with subdistrict levels of children. */
    private Object district(Request r) {
        String keyword = r.text("keywords");
        int depth = Math.max(0, number(r.text("subdistrict")));
        List<Object> found = new ArrayList<>();
        District d = findDistrict(seed.districts, keyword);
        if (d != null) {
            found.add(districtJson(d, depth));
        }
        return obj("status", "1", "info", "OK", "infocode", "10000", "count", String.valueOf(found.size()),
            "suggestion", obj("keywords", new ArrayList<>(), "cities", new ArrayList<>()), "districts", found);
    }

    private static District findDistrict(List<District> list, String keyword) {
        for (District d : list) {
            if (d.adcode.equals(keyword) && !"street".equals(d.level) || d.name.equals(keyword)) {
                return d;
            }
            District inner = findDistrict(d.districts, keyword);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static Map<String, Object> districtJson(District d, int depth) {
        List<Object> children = new ArrayList<>();
        if (depth > 0) {
            for (District c : d.districts) {
                children.add(districtJson(c, depth - 1));
            }
        }
        return obj("citycode", d.citycode, "adcode", d.adcode, "name", d.name, "center", d.center,
            "level", d.level, "districts", children);
    }

    /**
     * /v3/place/text: places in the city or district (adcode), or in all cities when none is sent,
     * of the types and with the keywords asked for, nearest the city's centre first, a page of
     * offset rows at a time.
     */
    private Object placeText(Request r) {
        String city = r.text("city");
        String types = r.text("types");
        String keywords = r.text("keywords");
        District area = findDistrict(seed.districts, city);
        double[] centre = area == null ? null : lngLat(area.center);
        List<Place> hits = new ArrayList<>();
        for (Place p : seed.places) {
            boolean inArea = city.isEmpty() || p.adcode.equals(city) || city.length() == 6 && city.endsWith("00")
                && p.adcode.startsWith(city.substring(0, 4));
            boolean ofType = types.isEmpty() || anyWordIn(types, p.type);
            boolean named = keywords.isEmpty() || p.name.contains(keywords) || p.address.contains(keywords);
            if (inArea && ofType && named) {
                hits.add(p);
            }
        }
        if (centre != null) {
            hits.sort(Comparator.comparingInt(p -> BrowseOps.meters(centre, lngLat(p.location))));
        }
        int size = Math.max(1, number(r.text("offset")) == 0 ? 20 : number(r.text("offset")));
        int page = Math.max(1, number(r.text("page")));
        int from = Math.min(hits.size(), (page - 1) * size);
        List<Object> pois = new ArrayList<>();
        for (Place p : hits.subList(from, Math.min(hits.size(), from + size))) {
            List<Object> photos = new ArrayList<>();
            if (!p.photo.isEmpty()) {
                photos.add(obj("title", new ArrayList<>(), "url", state.fileUrl(r, p.photo)));
            }
            pois.add(obj("name", p.name, "type", p.type, "address", p.address,
                "tel", p.tel.isEmpty() ? new ArrayList<>() : p.tel, "location", p.location,
                "citycode", p.citycode, "adcode", p.adcode,
                "biz_ext", obj("rating", p.rating.isEmpty() ? new ArrayList<>() : p.rating,
                    "cost", p.cost.isEmpty() ? new ArrayList<>() : p.cost),
                "photos", photos));
        }
        return obj("status", "1", "count", String.valueOf(hits.size()), "info", "OK", "infocode", "10000",
            "suggestion", obj("keywords", new ArrayList<>(), "cities", new ArrayList<>()), "pois", pois);
    }

    /** Whether any of the |-separated words occurs in text. */
    private static boolean anyWordIn(String words, String text) {
        for (String w : words.split("\\|")) {
            if (!w.isEmpty() && text.contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** "lng,lat" as {lat, lng}. */
    private static double[] lngLat(String location) {
        String[] parts = location.split(",");
        return new double[] {Double.parseDouble(parts[1]), Double.parseDouble(parts[0])};
    }
}
