// Part of the server stand-in: the home tabs' lists (nearby, hot, gold agents, my follows) and following.
package server;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Api.obj;

/**
 * getnearbywaiter, getindexrecommend, getbrokerrecommend, collectserverlist, collectserver and
 * cancelcollectserver, as the home fragments send them; the rows take the shapes of
 * NearbyServiceEntity, GoldAgentEntity and CollectionEntity.
 */
final class BrowseOps {

    /** How far a provider may be to count as nearby. */
    static final int NEARBY_METERS = 100_000;

    private final State state;

    BrowseOps(State state) {
        this.state = state;
    }

    void register(Api api) {
        api.add("getnearbywaiter", false, this::nearby);
        api.add("getindexrecommend", false, this::hot);
        api.add("getbrokerrecommend", false, this::agents);
        api.add("collectserverlist", true, this::follows);
        api.add("collectserver", true, this::follow);
        api.add("cancelcollectserver", true, this::unfollow);
    }

    /** Active providers within NEARBY_METERS of position ("lng||lat"), nearest first; remembers user_id's position. */
    private Object nearby(Request r) throws ApiException {
        double[] here = point(r.text("position"));
        if (here == null) {
            throw new ApiException(15);
        }
        String userId = r.text("user_id");
        State.User me = state.users.get(userId);
        if (me != null) {
            me.gps = r.text("position");
        }
        List<State.User> near = new ArrayList<>();
        for (State.User u : providers()) {
            double[] there = point(u.gps);
            if (!u.id.equals(userId) && there != null && meters(here, there) <= NEARBY_METERS) {
                near.add(u);
            }
        }
        near.sort(Comparator.comparingInt(u -> meters(here, point(u.gps))));
        List<Object> rows = new ArrayList<>();
        for (State.User u : page(near, r)) {
            Map<String, Object> row = providerRow(r, u, userId);
            row.put("distance", meters(here, point(u.gps)));
            rows.add(row);
        }
        return rows;
    }

    /** All active providers, most followed first, then most viewed. */
    private Object hot(Request r) {
        List<State.User> all = providers();
        all.sort(Comparator.comparingInt((State.User u) -> state.followers(u.id))
            .thenComparingInt(u -> u.server.browse_num).reversed());
        List<Object> rows = new ArrayList<>();
        for (State.User u : page(all, r)) {
            rows.add(providerRow(r, u, r.text("user_id")));
        }
        return rows;
    }

    /** Brokers (is_broker 1), most followed first, with their rates from the orders (percent). */
    private Object agents(Request r) {
        List<State.User> brokers = new ArrayList<>();
        for (State.User u : state.users.values()) {
            if ("1".equals(u.is_broker) && "0".equals(u.status)) {
                brokers.add(u);
            }
        }
        brokers.sort(Comparator.comparingInt((State.User u) -> state.followers(u.id)).reversed());
        List<Object> rows = new ArrayList<>();
        for (State.User u : page(brokers, r)) {
            int[] rates = Orders.of(state).rates(u.id);
            rows.add(obj("account_id", u.id, "nickname", u.nickname,
                "head_image_url", state.fileUrl(r, u.headportrait), "apply_order", String.valueOf(rates[0]),
                "finish_order", String.valueOf(rates[1]), "good_evaluate", String.valueOf(rates[2])));
        }
        return rows;
    }

    /** The logged-in user's follows, newest first; relation as checkrelation answers it for the pair. */
    private Object follows(Request r) {
        List<State.Follow> mine = new ArrayList<>();
        for (State.Follow f : state.follows) {
            if (f.user_id.equals(r.user.id) && state.users.containsKey(f.server_id)) {
                mine.add(f);
            }
        }
        Collections.reverse(mine);
        double[] here = point(r.user.gps);
        List<Object> rows = new ArrayList<>();
        for (State.Follow f : page(mine, r)) {
            State.User u = state.users.get(f.server_id);
            double[] there = point(u.gps);
            rows.add(obj("server_id", u.id, "server_im_account", ImOps.imId(u.id),
                "nickname", u.nickname, "headportrait", state.fileUrl(r, u.headportrait),
                "age", AccountOps.age(u.birthday), "gender", u.gender, "is_broker", u.is_broker,
                "relation", ChatOps.of(state).relation(r.user.id, u.id),
                "collect_distance", here == null || there == null ? "" : km(meters(here, there)),
                "login_time", loginTime(u), "browse_num", String.valueOf(browseNum(u)),
                "collect_num", String.valueOf(state.followers(u.id))));
        }
        return rows;
    }

    private Object follow(Request r) throws ApiException {
        State.User target = provider(r.text("server_id"));
        if (target == r.user) {
            throw new ApiException(159);
        }
        if (state.follow(r.user.id, target.id) != null) {
            throw new ApiException(156);
        }
        State.Follow f = new State.Follow();
        f.user_id = r.user.id;
        f.server_id = target.id;
        f.time = System.currentTimeMillis();
        state.follows.add(f);
        return obj("collect_num", state.followers(target.id));
    }

    private Object unfollow(Request r) throws ApiException {
        State.Follow f = state.follow(r.user.id, r.text("server_id"));
        if (f == null) {
            throw new ApiException(158);
        }
        state.follows.remove(f);
        return obj("collect_num", state.followers(f.server_id));
    }

    /** A user with a provider profile, or 141. */
    private State.User provider(String id) throws ApiException {
        State.User u = state.users.get(id);
        if (u == null || u.server == null) {
            throw new ApiException(141);
        }
        return u;
    }

    /** Active providers of users in good standing, in id order. */
    private List<State.User> providers() {
        List<State.User> list = new ArrayList<>();
        for (State.User u : state.users.values()) {
            if (u.server != null && "2".equals(u.server.server_status) && "0".equals(u.status)) {
                list.add(u);
            }
        }
        return list;
    }

    /** A NearbyServiceEntity row; collect_status is that of viewer (a user id, "0" for a guest). */
    private Map<String, Object> providerRow(Request r, State.User u, String viewer) {
        return obj("account_id", u.id, "gps", u.gps, "city", u.city, "nickname", u.nickname,
            "head_image_url", state.fileUrl(r, u.headportrait),
            "collect_num", String.valueOf(state.followers(u.id)),
            "browse_num", String.valueOf(browseNum(u)),
            "collect_status", state.follow(viewer, u.id) != null ? 1 : 0,
            "login_time", loginTime(u));
    }

    private static int browseNum(State.User u) {
        return u.server == null ? 0 : u.server.browse_num;
    }

    /** The page asked for (page from 1, size rows; 1 and 10 when absent). */
    private static <T> List<T> page(List<T> all, Request r) {
        int page = Math.max(1, number(r.text("page"), 1));
        int size = Math.max(1, number(r.text("size"), 10));
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** "lng||lat" as {lat, lng}, or null. */
    static double[] point(String position) {
        String[] parts = position == null ? new String[0] : position.split("\\|\\|");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(parts[1]), Double.parseDouble(parts[0])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static int meters(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    private static String km(int meters) {
        return String.format("%.1fkm", Math.max(meters, 100) / 1000.0);
    }

    /** When the user was last seen: 刚刚, N分钟前, N小时前, N天前, or the date. */
    static String loginTime(State.User u) {
        LocalDateTime then;
        try {
            then = LocalDateTime.parse(u.login_time.replace(' ', 'T'));
        } catch (DateTimeParseException e) {
            return "";
        }
        long minutes = Math.max(0, Duration.between(then, LocalDateTime.now()).toMinutes());
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return u.login_time.substring(0, 10);
    }
}
