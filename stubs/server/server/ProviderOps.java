// Part of the server stand-in: a provider's public page (search, detail, album, videos, Q&A, evaluations),
// blocking and reporting, and recommendations.
package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static server.Api.obj;

/**
 * searchwaiter, rongserverdetail, getwaiteraccord, getwaiterevaluate, getwaiterbroker,
 * getwaiterquestion, getphotolist, getvideolist, removeservervideo, coverservervideo, setvideophoto,
 * addserverphoto, removeserverphoto,
 * getblacklist, addblacklist, usercomplaint, getrecommendwaiter and getrecommendbydate, as
 * SearchServiceActivity, InformationDetailsActivity and its tab fragments, InforDetailsActivity,
 * UserComplaintActivity, VideoMoreActivity, ShowVideoActivity, InforAlbumFragment, InforVideoFragment
 * and RecommendActivity send them.
 * Videos and photos are the providers' media ids of {@link State.Provider}; their review status
 * (1 under review, 2 approved; approved when not known here), cover and dates are kept here, with
 * recommendations, from providerops-seed.json. Evaluations and rates come from the orders
 * ({@link Orders}), the Q&A from the answers kept by {@link ProviderSideOps}.
 */
public final class ProviderOps {

    /** Review state of one video. */
    public static final class Video {
        public String id;
        public String owner;
        public String status = "2";
        public String is_def = "0";
        /** Seed only: the colour of the cover PNG. */
        String cover;
        /** Media id of the cover picture, or "". */
        public String cover_id = "";
    }

    /** Review state and upload day of one album photo. */
    public static final class Photo {
        public String id;
        public String status = "2";
        public String date = "";
    }

    /** A provider recommended by the admin (date "") or for one day. */
    public static final class Recommendation {
        public String server_id;
        public String reason;
        public String date = "";
    }

    /** A report of a user (usercomplaint). */
    public static final class Complaint {
        public String user_id;
        public String type;
        public String appointment_id;
        public String target;
        public String reason;
        public String content;
        public List<String> image_ids = new ArrayList<>();
    }

    private static final class Seed {
        Map<String, String> cities = new LinkedHashMap<>();
        List<Video> videos = new ArrayList<>();
        List<Photo> photos = new ArrayList<>();
        List<Recommendation> recommendations = new ArrayList<>();
    }

    /** The likeness options of an evaluation, by accord_level 1..3. */
    static final String[] ACCORDS = {"比视频美", "与视频相似", "与视频不符"};

    private static final Map<State, ProviderOps> BY_STATE = new WeakHashMap<>();

    private final State state;
    final Map<String, String> cities;
    public final Map<String, Video> videos = new LinkedHashMap<>();
    public final Map<String, Photo> photos = new LinkedHashMap<>();
    public final List<Recommendation> recommendations;
    /** Blocked user ids by the blocking user's id, in the order blocked. */
    public final Map<String, List<String>> blacklists = new LinkedHashMap<>();
    public final List<Complaint> complaints = new ArrayList<>();

    ProviderOps(State state) {
        this.state = state;
        BY_STATE.put(state, this);
        Seed seed = Server.seed("providerops-seed.json", Seed.class);
        cities = seed.cities;
        recommendations = seed.recommendations;
        for (Photo p : seed.photos) {
            photos.put(p.id, p);
        }
        for (Video v : seed.videos) {
            State.Media clip = new State.Media();
            clip.id = v.id;
            clip.owner = v.owner;
            clip.kind = "video";
            clip.name = v.id + ".mp4";
            clip.content_type = "video/mp4";
            clip.data = ("stand-in clip " + v.id).getBytes(StandardCharsets.US_ASCII);
            state.media.put(clip.id, clip);
            State.Media cover = new State.Media();
            cover.id = v.id + "c";
            cover.owner = v.owner;
            cover.name = cover.id + ".png";
            cover.data = State.png(96, 96, Integer.parseInt(v.cover.substring(1), 16));
            state.media.put(cover.id, cover);
            v.cover_id = cover.id;
            videos.put(v.id, v);
            state.users.get(v.owner).server.videos.add(v.id);
        }
    }

    void register(Api api) {
        api.add("searchwaiter", false, this::search);
        api.add("rongserverdetail", true, this::detail);
        api.add("getwaiteraccord", false, this::accord);
        api.add("getwaiterevaluate", false, this::evaluateTags);
        api.add("getwaiterbroker", false, this::brokerRates);
        api.add("getwaiterquestion", false, this::questionList);
        api.add("getphotolist", false, this::photoList);
        api.add("getvideolist", false, this::videoList);
        api.add("removeservervideo", true, this::removeVideo);
        api.add("coverservervideo", true, this::coverVideo);
        api.add("setvideophoto", true, this::setVideoCover);
        api.add("addserverphoto", true, this::addPhotos);
        api.add("removeserverphoto", true, this::removePhoto);
        api.add("getblacklist", true, this::blacklist);
        api.add("addblacklist", true, this::block);
        api.add("usercomplaint", true, this::complain);
        api.add("getrecommendwaiter", false, r -> recommended(r, ""));
        api.add("getrecommendbydate", false, r -> recommended(r, day(r.text("date"))));
    }

    /** The operations of a running server's state (for tests: lock the state while reading). */
    public static ProviderOps of(State state) {
        return BY_STATE.get(state);
    }

    /** The 8-digit number a provider is searched by ("模特编号"): the user id, zero-padded. */
    public static String number(String userId) {
        return String.format("%08d", Long.parseLong(userId));
    }

    /** The provider with the 8-digit number newface_number, as ServiceInfoEntity; 256 when none. */
    private Object search(Request r) throws ApiException {
        String number = r.text("newface_number");
        for (State.User u : state.users.values()) {
            if (u.server != null && number.equals(number(u.id))) {
                return info(r, u);
            }
        }
        throw new ApiException(256);
    }

    /** A provider's page (ServiceInfoEntity); a view by someone else counts as a visit. */
    private Object detail(Request r) throws ApiException {
        State.User u = provider(r.text("server_id"));
        if (r.user != u) {
            u.server.browse_num++;
        }
        return info(r, u);
    }

    private Map<String, Object> info(Request r, State.User u) {
        int[] levels = count(u.id, true);
        int[] accords = count(u.id, false);
        double[] here = r.user == null ? null : BrowseOps.point(r.user.gps);
        double[] there = BrowseOps.point(u.gps);
        boolean active = "0".equals(u.status) && !"3".equals(u.server.server_status)
            && !"4".equals(u.server.server_status);
        List<Object> clips = new ArrayList<>();
        for (String id : u.server.videos) {
            Video v = video(id);
            clips.add(obj("video_url", state.fileUrl(r, id), "photo_url", state.fileUrl(r, v.cover_id),
                "status", v.status));
        }
        return obj("server_id", u.id, "server_number", number(u.id), "tim_account", ImOps.imId(u.id),
            "account_status", active ? 1 : 0, "nickname", u.nickname,
            "headportrait", state.fileUrl(r, u.headportrait), "gender", String.valueOf(u.gender),
            "age", AccountOps.age(u.birthday), "height", u.height, "weight", u.weight,
            "constellation", AccountOps.constellation(u.birthday),
            "distance", here == null || there == null ? ""
                : String.format("%.1fkm", Math.max(BrowseOps.meters(here, there), 100) / 1000.0),
            "serve_city_name", cities.getOrDefault(u.server.serve_city, ""), "server_sign", u.server.server_sign,
            "is_vip", u.isVip(), "is_broker", u.is_broker,
            "is_collect", r.user != null && state.follow(r.user.id, u.id) != null ? "1" : "0",
            "collect_num", String.valueOf(state.followers(u.id)),
            "good_accord", String.valueOf(accords[0]), "medium_accord", String.valueOf(accords[1]),
            "bad_accord", String.valueOf(accords[2]),
            "good_evaluate", String.valueOf(levels[0]), "medium_evaluate", String.valueOf(levels[1]),
            "bad_evaluate", String.valueOf(levels[2]), "videos", clips);
    }

    /** How many evaluations of the provider have each level (good, medium, bad) or each likeness. */
    private int[] count(String waiterId, boolean byLevel) {
        int[] n = new int[3];
        for (Orders.Chosen e : Orders.of(state).evaluations(waiterId)) {
            String level = byLevel ? e.evaluate_level : e.accord_level;
            for (int i = 0; i < 3; i++) {
                if (String.valueOf(i + 1).equals(level)) {
                    n[i]++;
                }
            }
        }
        return n;
    }

    /** The likeness counts (SimilarityEntity). */
    private Object accord(Request r) throws ApiException {
        int[] n = count(provider(r.text("waiter_id")).id, false);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (n[i] > 0) {
                items.add(obj("name", ACCORDS[i], "val", n[i]));
            }
        }
        return obj("items", items);
    }

    /** The evaluation tags with their counts, as one LabelEntity group; [] when there are none. */
    private Object evaluateTags(Request r) throws ApiException {
        String id = provider(r.text("waiter_id")).id;
        Map<String, Integer> tags = new LinkedHashMap<>();
        for (Orders.Chosen e : Orders.of(state).evaluations(id)) {
            for (String t : e.evaluate_content.split("\\|\\|")) {
                if (!t.isEmpty()) {
                    tags.merge(t, 1, Integer::sum);
                }
            }
        }
        List<Object> groups = new ArrayList<>();
        if (!tags.isEmpty()) {
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, Integer> t : tags.entrySet()) {
                items.add(obj("name", t.getKey(), "val", t.getValue()));
            }
            groups.add(obj("img", "", "items", items));
        }
        return groups;
    }

    /** A broker's rates from the orders: taken, finished and well rated, in percent. */
    private Object brokerRates(Request r) throws ApiException {
        State.User u = provider(r.text("waiter_id"));
        if (!"1".equals(u.is_broker)) {
            throw new ApiException(238);
        }
        int[] rates = Orders.of(state).rates(u.id);
        return obj("finish_order", rates[1] + "%", "apply_order", rates[0] + "%", "evaluate_order", rates[2] + "%");
    }

    /** The provider's answered questions of the platform's Q&A (QuestionShowEntity rows). */
    private Object questionList(Request r) throws ApiException {
        String id = user(r.text("waiter_id")).id;
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, String> q : ProviderSideOps.of(state).answered(id).entrySet()) {
            rows.add(obj("question", q.getKey(), "answer", q.getValue()));
        }
        return rows;
    }

    /** The album of target ("0" or "" the caller), grouped by day, newest day first (AlbumEntity rows). */
    private Object photoList(Request r) throws ApiException {
        State.User u = target(r);
        Map<String, List<Object>> days = new LinkedHashMap<>();
        List<Photo> list = new ArrayList<>();
        for (String id : u.server.photos) {
            list.add(photo(id));
        }
        list.sort((a, b) -> b.date.compareTo(a.date));
        for (Photo p : list) {
            days.computeIfAbsent(p.date, d -> new ArrayList<>())
                .add(obj("photo_id", p.id, "photo_url", state.fileUrl(r, p.id), "status", p.status));
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, List<Object>> d : days.entrySet()) {
            rows.add(obj("date_time", d.getKey(), "photo_info", d.getValue()));
        }
        return rows;
    }

    /** The videos of target ("0" or "" the caller), as VideoSetEntity rows. */
    private Object videoList(Request r) throws ApiException {
        State.User u = target(r);
        List<Object> rows = new ArrayList<>();
        for (String id : u.server.videos) {
            Video v = video(id);
            rows.add(obj("video_id", id, "video_url", state.fileUrl(r, id),
                "photo_url", state.fileUrl(r, v.cover_id), "status", v.status, "is_def", v.is_def));
        }
        return rows;
    }

    /** Removes one of the caller's videos; not the only one, nor the cover video while others exist. */
    private Object removeVideo(Request r) throws ApiException {
        Video v = ownVideo(r);
        List<String> mine = r.user.server.videos;
        if (mine.size() == 1) {
            throw new ApiException(232);
        }
        if ("1".equals(v.is_def)) {
            throw new ApiException(204);
        }
        mine.remove(v.id);
        videos.remove(v.id);
        return "";
    }

    /** Makes an approved video of the caller's the cover (default) video. */
    private Object coverVideo(Request r) throws ApiException {
        Video v = ownVideo(r);
        if (!"2".equals(v.status)) {
            throw new ApiException(186);
        }
        for (String id : r.user.server.videos) {
            video(id).is_def = id.equals(v.id) ? "1" : "0";
        }
        return "";
    }

    /** Gives one of the caller's videos an uploaded picture as its cover. */
    private Object setVideoCover(Request r) throws ApiException {
        Video v = ownVideo(r);
        State.Media m = state.media.get(r.text("cover_media_id"));
        if (m == null || "video".equals(m.kind)) {
            throw new ApiException(190);
        }
        if (!r.user.id.equals(m.owner)) {
            throw new ApiException(251);
        }
        v.cover_id = m.id;
        return "";
    }

    /** Adds the caller's uploaded pictures (media_id, "||"-joined) to her album, under review, dated today. */
    private Object addPhotos(Request r) throws ApiException {
        if (r.user.server == null) {
            throw new ApiException(131);
        }
        List<String> ids = new ArrayList<>();
        for (String id : r.text("media_id").split("\\|\\|")) {
            State.Media m = state.media.get(id);
            if (m == null || "video".equals(m.kind)) {
                throw new ApiException(190);
            }
            if (!r.user.id.equals(m.owner)) {
                throw new ApiException(251);
            }
            if (r.user.server.photos.contains(id) || ids.contains(id)) {
                throw new ApiException(250);
            }
            ids.add(id);
        }
        for (String id : ids) {
            Photo p = photo(id);
            p.status = "1";
            p.date = LocalDate.now().toString();
            r.user.server.photos.add(id);
        }
        return "";
    }

    /** Removes one photo of the caller's album. */
    private Object removePhoto(Request r) throws ApiException {
        String id = r.text("photo_id");
        if (!state.media.containsKey(id)) {
            throw new ApiException(190);
        }
        if (r.user.server == null || !r.user.server.photos.remove(id)) {
            throw new ApiException(251);
        }
        photos.remove(id);
        return "";
    }

    private Video ownVideo(Request r) throws ApiException {
        String id = r.text("video_id");
        if (!state.media.containsKey(id) || !"video".equals(state.media.get(id).kind)) {
            throw new ApiException(190);
        }
        if (r.user.server == null || !r.user.server.videos.contains(id)) {
            throw new ApiException(187);
        }
        return video(id);
    }

    /** The users the caller blocked (BlackListEntity rows). */
    private Object blacklist(Request r) {
        List<Object> rows = new ArrayList<>();
        for (String id : blacklists.getOrDefault(r.user.id, new ArrayList<>())) {
            State.User u = state.users.get(id);
            rows.add(obj("server_id", u.id, "nickname", u.nickname, "headportrait", state.fileUrl(r, u.headportrait)));
        }
        return rows;
    }

    private Object block(Request r) throws ApiException {
        State.User u = user(r.text("target"));
        if (u == r.user) {
            throw new ApiException(15);
        }
        List<String> mine = blacklists.computeIfAbsent(r.user.id, id -> new ArrayList<>());
        if (mine.contains(u.id)) {
            throw new ApiException(235);
        }
        mine.add(u.id);
        return "";
    }

    /** Stores a report of target with a reason, an optional text and up to 3 uploaded images ("||"). */
    private Object complain(Request r) throws ApiException {
        Complaint c = new Complaint();
        c.user_id = r.user.id;
        c.type = r.text("type");
        c.appointment_id = r.text("appointment_id");
        c.target = user(r.text("target")).id;
        c.reason = r.text("reason");
        c.content = r.text("content");
        if (c.reason.isEmpty()) {
            throw new ApiException(15);
        }
        for (String id : r.text("image_id").split("\\|\\|")) {
            if (!id.isEmpty()) {
                if (!state.media.containsKey(id)) {
                    throw new ApiException(190);
                }
                c.image_ids.add(id);
            }
        }
        complaints.add(c);
        return "";
    }

    /** The admin's recommendations (date "") or those of one day, as RecommendEntity rows, paged. */
    private Object recommended(Request r, String date) throws ApiException {
        List<Recommendation> list = new ArrayList<>();
        for (Recommendation rec : recommendations) {
            State.User u = state.users.get(rec.server_id);
            if (rec.date.equals(date) && u != null && u.server != null && "2".equals(u.server.server_status)) {
                list.add(rec);
            }
        }
        int page = Math.max(1, number(r.text("page"), 1));
        int size = Math.max(1, number(r.text("size"), 20));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            Recommendation rec = list.get(i);
            State.User u = state.users.get(rec.server_id);
            int[] n = count(u.id, true);
            List<Object> clips = new ArrayList<>();
            for (String id : u.server.videos) {
                Video v = video(id);
                clips.add(obj("video_id", id, "video_url", state.fileUrl(r, id), "is_def", v.is_def,
                    "is_top", "0", "create_time", "", "status", v.status));
            }
            rows.add(obj("server_id", u.id, "nickname", u.nickname, "recommend_reason", rec.reason,
                "headportrait", state.fileUrl(r, u.headportrait), "gender", u.gender,
                "age", AccountOps.age(u.birthday), "height", u.height, "weight", u.weight,
                "server_sign", u.server.server_sign, "realname_idented", u.realname_idented,
                "support_idented", u.server.support_idented, "server_level", u.user_level,
                "serve_city", u.server.serve_city, "serve_city_name", cities.getOrDefault(u.server.serve_city, ""),
                "good_evaluate", String.valueOf(n[0]), "medium_evaluate", String.valueOf(n[1]),
                "bad_evaluate", String.valueOf(n[2]), "server_videos", clips));
        }
        return rows;
    }

    /** yyyy-MM-dd, or 15. */
    private static String day(String date) throws ApiException {
        try {
            return LocalDate.parse(date).toString();
        } catch (DateTimeParseException e) {
            throw new ApiException(15);
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private Video video(String id) {
        Video v = videos.get(id);
        if (v == null) {
            v = new Video();
            v.id = id;
            videos.put(id, v);
        }
        return v;
    }

    private Photo photo(String id) {
        return photos.computeIfAbsent(id, k -> {
            Photo p = new Photo();
            p.id = k;
            return p;
        });
    }

    private State.User user(String id) throws ApiException {
        State.User u = state.users.get(id);
        if (u == null) {
            throw new ApiException(226);
        }
        return u;
    }

    /** A user with a provider profile, or 141. */
    private State.User provider(String id) throws ApiException {
        State.User u = state.users.get(id);
        if (u == null || u.server == null) {
            throw new ApiException(141);
        }
        return u;
    }

    /** target, or the logged-in caller for "0" / "" (109 for a guest); must be a provider (131). */
    private State.User target(Request r) throws ApiException {
        String id = r.text("target");
        State.User u;
        if (id.isEmpty() || "0".equals(id)) {
            if (r.user == null) {
                throw new ApiException(109);
            }
            u = r.user;
        } else {
            u = user(id);
        }
        if (u.server == null) {
            throw new ApiException(131);
        }
        return u;
    }
}
