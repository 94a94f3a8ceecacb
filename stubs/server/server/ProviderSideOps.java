// Part of the server stand-in: becoming a provider ("model") and the provider's side (profile, media, worktable).
package server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Api.obj;

/**
 * getidentbanner, demovideos, userupload, addservervideo, userinfo, getusersign, serverapply,
 * serverapplyskill, the platform's questions (getquestionlist, getquestioninfo, submitanswer,
 * delwaiteranswer) and the worktable's appointmentlist, serverinvites, nojoinappointmentlist,
 * otherorderlist, appointmentgrab, serveracceptinvite, serverrefuseinvite, datastatistics,
 * getwaiternotice and taskswitch, as the apply screens, BasicInformationActivity, SignNameActivity,
 * the answer screens and ServiceOrderListActivity send them. The apply page's content, sample
 * videos, questions and answers come from providerside-seed.json; the worktable's orders are
 * those of {@link Orders}.
 */
public final class ProviderSideOps {

    /** How far back the worktable shows orders that closed without the provider. */
    static final int RECENT_HOURS = 10;

    /** A question of the platform's Q&A: type 1 single choice, 2 several; answers are {id, text} pairs. */
    static final class Question {
        String id;
        String type;
        String content;
        List<List<String>> answers = new ArrayList<>();
    }

    /** The seed file's shape. */
    static final class Seed {
        Map<String, Object> banner;
        List<Map<String, String>> demo_videos = new ArrayList<>();
        boolean task_switch;
        /** Suggested signatures by type: 1 user, 2 provider. */
        Map<String, List<String>> signs = new LinkedHashMap<>();
        List<Question> questions = new ArrayList<>();
        Map<String, Map<String, List<String>>> provider_answers = new LinkedHashMap<>();
    }

    private final State state;
    private final Seed seed;
    /** Media ids of the banner pictures and of the sample videos' covers and files. */
    private final List<String> bannerImages = new ArrayList<>();
    private final List<String[]> demoVideos = new ArrayList<>();
    /** Each provider's chosen answer ids by question id. */
    public final Map<String, Map<String, List<String>>> answers = new LinkedHashMap<>();
    /** Skill-category applications waiting for review: user id, cate_id, skill_level, content. */
    public final List<String[]> skillApplications = new ArrayList<>();
    /** Intro videos of users who have not applied yet (addservervideo before serverapply). */
    public final Map<String, List<String>> introVideos = new LinkedHashMap<>();

    /** The instance of each running server's state, for tests. */
    private static final Map<State, ProviderSideOps> BY_STATE = new java.util.WeakHashMap<>();

    ProviderSideOps(State state) {
        this.state = state;
        synchronized (BY_STATE) {
            BY_STATE.put(state, this);
        }
        seed = Server.seed("providerside-seed.json", Seed.class);
        List<?> banners = (List<?>) seed.banner.get("banner_list");
        for (int i = 0; i < banners.size(); i++) {
            String color = (String) ((Map<?, ?>) banners.get(i)).get("color");
            bannerImages.add(addPng("banner" + (i + 1), color));
        }
        for (Map<String, String> v : seed.demo_videos) {
            String cover = addPng(v.get("id") + "-cover", v.get("color"));
            State.Media video = new State.Media();
            video.id = v.get("id");
            video.kind = "video";
            video.name = v.get("id") + ".mp4";
            video.content_type = "video/mp4";
            video.data = ("sample intro video " + v.get("id")).getBytes(StandardCharsets.UTF_8);
            state.media.put(video.id, video);
            demoVideos.add(new String[] {cover, video.id});
        }
        answers.putAll(seed.provider_answers);
    }

    /** The answers, skill applications and intro videos of a running server (lock the state while using them from a test). */
    public static ProviderSideOps of(State state) {
        synchronized (BY_STATE) {
            return BY_STATE.get(state);
        }
    }

    /** A seed picture under a non-numeric id, so the shared numbering is left alone. */
    private String addPng(String id, String color) {
        State.Media m = new State.Media();
        m.id = "p-" + id;
        m.name = m.id + ".png";
        m.data = State.png(96, 96, Integer.parseInt(color.substring(1), 16));
        state.media.put(m.id, m);
        return m.id;
    }

    void register(Api api) {
        api.add("getidentbanner", true, this::identBanner);
        api.add("demovideos", false, this::demoVideos);
        api.add("userupload", true, this::userUpload);
        api.add("addservervideo", true, this::addServerVideo);
        api.add("userinfo", true, this::userInfo);
        api.add("serverapply", true, this::serverApply);
        api.add("getusersign", true, this::userSign);
        api.add("serverapplyskill", true, this::applySkill);
        api.add("getquestionlist", true, this::questionList);
        api.add("getquestioninfo", true, this::questionInfo);
        api.add("submitanswer", true, this::submitAnswer);
        api.add("delwaiteranswer", true, this::deleteAnswers);
        api.add("appointmentlist", true, this::appointmentList);
        api.add("serverinvites", true, this::serverInvites);
        api.add("nojoinappointmentlist", true, this::noJoinList);
        api.add("otherorderlist", true, this::otherOrderList);
        api.add("appointmentgrab", true, this::grab);
        api.add("serveracceptinvite", true, r -> answerInvite(r, true));
        api.add("serverrefuseinvite", true, r -> answerInvite(r, false));
        api.add("datastatistics", true, this::dataStatistics);
        api.add("getwaiternotice", true, this::waiterNotice);
        api.add("taskswitch", true, r -> obj("taskswitch", seed.task_switch));
    }

    // --- applying ---

    /** The apply page: button texts and the banner pictures with their captions (ApplyServiceBanner). */
    private Object identBanner(Request r) {
        Map<String, Object> body = new LinkedHashMap<>(seed.banner);
        List<Object> list = new ArrayList<>();
        List<?> banners = (List<?>) seed.banner.get("banner_list");
        for (int i = 0; i < banners.size(); i++) {
            Map<?, ?> b = (Map<?, ?>) banners.get(i);
            list.add(obj("title", b.get("title"), "content", b.get("content"),
                "image_url", state.fileUrl(r, bannerImages.get(i))));
        }
        body.put("banner_list", list);
        return body;
    }

    /** The sample intro videos (DemoVideosEntity: cover, url). */
    private Object demoVideos(Request r) {
        List<Object> list = new ArrayList<>();
        for (String[] v : demoVideos) {
            list.add(obj("cover", state.fileUrl(r, v[0]), "url", state.fileUrl(r, v[1])));
        }
        return list;
    }

    /** Stores the multipart file "upfile" of the logged-in user (UploadMediaFilesEntity: id, url). */
    private Object userUpload(Request r) throws ApiException {
        Request.Upload file = r.uploads.get("upfile");
        if (file == null) {
            throw new ApiException(54);
        }
        if (file.data.length == 0) {
            throw new ApiException(135);
        }
        String name = file.filename == null ? "" : file.filename.toLowerCase();
        boolean video = file.contentType.startsWith("video/") || name.endsWith(".mp4");
        String type = video ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        State.Media m = state.addMedia(r.user.id, video ? "video" : "image", file.filename, type, file.data);
        return obj("id", m.id, "url", state.fileUrl(r, m.id));
    }

    /** Adds one of the user's uploaded videos to the video set (before applying: the intro video). */
    private Object addServerVideo(Request r) throws ApiException {
        State.Media m = state.media.get(r.text("media_id"));
        if (m == null || !"video".equals(m.kind)) {
            throw new ApiException(190);
        }
        if (!r.user.id.equals(m.owner)) {
            throw new ApiException(187);
        }
        List<String> videos = r.user.server != null ? r.user.server.videos
            : introVideos.computeIfAbsent(r.user.id, k -> new ArrayList<>());
        if (videos.contains(m.id)) {
            throw new ApiException(189);
        }
        videos.add(m.id);
        return "";
    }

    /**
     * The profile form: nickname (unique), birthday, head portrait (an uploaded picture), height,
     * weight, the user's signature and the provider's signature; a field not sent stays as it is.
     */
    private Object userInfo(Request r) throws ApiException {
        State.User u = r.user;
        String nickname = r.get("nickname");
        String head = r.text("headportrait");
        String birthday = r.get("birthday");
        if (nickname != null && nickname.length() < 2 || "".equals(birthday) || "".equals(r.get("height"))
            || "".equals(r.get("weight"))) {
            throw new ApiException(15);
        }
        for (State.User other : state.users.values()) {
            if (other != u && nickname != null && nickname.equals(other.nickname)) {
                throw new ApiException(237);
            }
        }
        if (!head.isEmpty()) {
            State.Media m = state.media.get(head);
            if (m == null) {
                throw new ApiException(190);
            }
            if (!u.id.equals(m.owner)) {
                throw new ApiException(251);
            }
            u.headportrait = head;
        }
        if (nickname != null) {
            u.nickname = nickname;
        }
        if (birthday != null) {
            u.birthday = birthday.length() > 10 ? birthday.substring(0, 10) : birthday;
        }
        u.height = r.get("height") != null ? r.text("height") : u.height;
        u.weight = r.get("weight") != null ? r.text("weight") : u.weight;
        u.user_sign = r.get("user_sign") != null ? r.text("user_sign") : u.user_sign;
        if (u.server != null && r.get("waiter_sign") != null) {
            u.server.server_sign = r.text("waiter_sign");
        }
        return "";
    }

    /** Applies as a provider: needs a complete profile and an intro video; the application is then under review. */
    private Object serverApply(Request r) throws ApiException {
        State.User u = r.user;
        if (u.server != null) {
            throw new ApiException(134);
        }
        List<String> videos = introVideos.get(u.id);
        if (u.nickname.isEmpty() || u.headportrait.isEmpty() || u.birthday.isEmpty() || u.height.isEmpty()
            || u.weight.isEmpty() || videos == null || videos.isEmpty()) {
            throw new ApiException(127);
        }
        State.Provider p = new State.Provider();
        p.server_status = "1";
        p.server_sign = u.user_sign;
        p.videos.addAll(videos);
        introVideos.remove(u.id);
        u.server = p;
        return "";
    }

    /** Applies for one service category at a skill level; one waiting application per category (211 for another). */
    private Object applySkill(Request r) throws ApiException {
        String cate = r.text("cate_id");
        String level = r.text("skill_level");
        if (cate.isEmpty() || level.isEmpty()) {
            throw new ApiException(15);
        }
        for (String[] a : skillApplications) {
            if (a[0].equals(r.user.id) && a[1].equals(cate)) {
                throw new ApiException(211);
            }
        }
        skillApplications.add(new String[] {r.user.id, cate, level, r.text("content")});
        return "";
    }

    /** Suggested signatures (PromptAutographEntity: comment) of type 1 (user) or 2 (provider). */
    private Object userSign(Request r) throws ApiException {
        List<String> signs = seed.signs.get(r.text("type"));
        if (signs == null) {
            throw new ApiException(11);
        }
        List<Object> list = new ArrayList<>();
        for (String s : signs) {
            list.add(obj("comment", s));
        }
        return list;
    }

    // --- the platform's questions ---

    /** Every question with the provider's answer (QuestionEntity: id, content, answer, is_answer). */
    private Object questionList(Request r) throws ApiException {
        Map<String, List<String>> mine = myAnswers(r);
        List<Object> rows = new ArrayList<>();
        for (Question q : seed.questions) {
            List<String> chosen = mine.get(q.id);
            rows.add(obj("id", q.id, "content", q.content, "answer", answerText(q, chosen), "is_answer", chosen == null ? 0 : 1));
        }
        return rows;
    }

    /** One question with its options, the provider's marked (AnswerDetailsEntity). */
    private Object questionInfo(Request r) throws ApiException {
        Question q = question(r.text("question_id"));
        List<String> chosen = myAnswers(r).getOrDefault(q.id, new ArrayList<>());
        List<Object> options = new ArrayList<>();
        for (List<String> a : q.answers) {
            options.add(obj("answer_id", a.get(0), "answer_content", a.get(1), "is_answer", chosen.contains(a.get(0)) ? 1 : 0));
        }
        return obj("id", q.id, "type", q.type, "content", q.content, "answer", options);
    }

    /** Sets the provider's answer to a question: answer ids joined by "||". */
    private Object submitAnswer(Request r) throws ApiException {
        Question q = question(r.text("question_id"));
        if (r.text("answer_ids").isEmpty()) {
            throw new ApiException(245);
        }
        List<String> ids = new ArrayList<>(java.util.Arrays.asList(r.text("answer_ids").split("\\|\\|")));
        for (String id : ids) {
            boolean known = false;
            for (List<String> a : q.answers) {
                known |= a.get(0).equals(id);
            }
            if (!known) {
                throw new ApiException(248);
            }
        }
        if ("1".equals(q.type) && ids.size() > 1) {
            throw new ApiException(248);
        }
        myAnswers(r).put(q.id, ids);
        return "";
    }

    /** Removes the provider's answers to the questions given ("||"-joined ids). */
    private Object deleteAnswers(Request r) throws ApiException {
        Map<String, List<String>> mine = myAnswers(r);
        if (r.text("question_ids").isEmpty()) {
            throw new ApiException(247);
        }
        for (String id : r.text("question_ids").split("\\|\\|")) {
            if (mine.remove(question(id).id) == null) {
                throw new ApiException(248);
            }
        }
        return "";
    }

    private Map<String, List<String>> myAnswers(Request r) throws ApiException {
        return answers.computeIfAbsent(activeProvider(r).id, k -> new LinkedHashMap<>());
    }

    private Question question(String id) throws ApiException {
        for (Question q : seed.questions) {
            if (q.id.equals(id)) {
                return q;
            }
        }
        throw new ApiException(248);
    }

    /** The provider's answers as question text -> answer texts joined by "、", in the questions' order. */
    Map<String, String> answered(String providerId) {
        Map<String, List<String>> mine = answers.getOrDefault(providerId, new LinkedHashMap<>());
        Map<String, String> shown = new LinkedHashMap<>();
        for (Question q : seed.questions) {
            List<String> chosen = mine.get(q.id);
            if (chosen != null) {
                shown.put(q.content, answerText(q, chosen));
            }
        }
        return shown;
    }

    private static String answerText(Question q, List<String> chosen) {
        StringBuilder text = new StringBuilder();
        for (List<String> a : q.answers) {
            if (chosen != null && chosen.contains(a.get(0))) {
                text.append(text.length() > 0 ? "、" : "").append(a.get(1));
            }
        }
        return text.toString();
    }

    // --- the worktable ---

    private Orders orders() {
        return Orders.of(state);
    }

    /** Where an order stands for the worktable: still choosing, or in progress / waiting for payment. */
    private static boolean choosing(Orders.Order o) {
        return "3".equals(o.status);
    }

    private static boolean running(Orders.Order o) {
        return "3".equals(o.status) || "4".equals(o.status) || "5".equals(o.status) || "9".equals(o.status)
            || "12".equals(o.status);
    }

    /** The orders the provider was told of that are open, and those she signed up for or was chosen in that still run. */
    private Object appointmentList(Request r) throws ApiException {
        State.User me = activeProvider(r);
        List<Object> rows = new ArrayList<>();
        for (Orders.Order o : orders().orders.values()) {
            boolean open = choosing(o) && o.start().isAfter(LocalDateTime.now());
            boolean mine = (o.signups.contains(me.id) || o.isChosen(me.id)) && running(o);
            if (o.invite == null && o.notified.contains(me.id) && !o.user_id.equals(me.id) && (open || mine)) {
                rows.add(row(r, o, me.id));
            }
        }
        return rows;
    }

    /** Directed invitations for the provider, waiting or accepted. */
    private Object serverInvites(Request r) throws ApiException {
        State.User me = activeProvider(r);
        List<Object> rows = new ArrayList<>();
        for (Orders.Order o : orders().orders.values()) {
            if (me.id.equals(o.invite) && o.invite_status != 2 && !"7".equals(o.status) && !"8".equals(o.status)
                && !"10".equals(o.status)) {
                rows.add(row(r, o, me.id));
            }
        }
        return rows;
    }

    /** Orders of the provider's city from the last hours that went on or ended without the provider. */
    private Object noJoinList(Request r) throws ApiException {
        State.User me = activeProvider(r);
        LocalDateTime since = LocalDateTime.now().minusHours(RECENT_HOURS);
        List<Object> rows = new ArrayList<>();
        for (Orders.Order o : orders().orders.values()) {
            if (o.invite == null && o.city_id.equals(me.server.serve_city) && !choosing(o)
                && o.created().isAfter(since) && !o.signups.contains(me.id) && !o.isChosen(me.id)) {
                rows.add(row(r, o, me.id));
            }
        }
        return rows;
    }

    /** Open orders of other cities, shown for reference. */
    private Object otherOrderList(Request r) throws ApiException {
        State.User me = activeProvider(r);
        List<Object> rows = new ArrayList<>();
        for (Orders.Order o : orders().orders.values()) {
            if (o.invite == null && !o.city_id.isEmpty() && !o.city_id.equals(me.server.serve_city) && choosing(o)
                && o.start().isAfter(LocalDateTime.now())) {
                rows.add(row(r, o, me.id));
            }
        }
        return rows;
    }

    /** Signs the provider up for an open order from where they are ("lng||lat"). */
    private Object grab(Request r) throws ApiException {
        State.User me = activeProvider(r);
        Orders.Order o = orders().orders.get(r.text("appointment_id"));
        if (o == null || o.invite != null) {
            throw new ApiException(144);
        }
        if (!r.text("position").matches("-?[\\d.]+\\|\\|-?[\\d.]+")) {
            throw new ApiException(19);
        }
        if (o.user_id.equals(me.id)) {
            throw new ApiException(153);
        }
        if (o.signups.contains(me.id)) {
            throw new ApiException(164);
        }
        if (!choosing(o)) {
            throw new ApiException(139);
        }
        if (!o.start().isAfter(LocalDateTime.now())) {
            throw new ApiException(138);
        }
        checkSchedule(me, o);
        me.gps = r.text("position");
        orders().change(o, Orders.Event.GRAB, me.id, me.id, null);
        return "";
    }

    /** Accepts (the provider is then chosen) or refuses a directed invitation (its full price goes back to the sender). */
    private Object answerInvite(Request r, boolean accept) throws ApiException {
        State.User me = activeProvider(r);
        Orders.Order o = orders().orders.get(r.text("appointment_id"));
        if (o == null || !me.id.equals(o.invite)) {
            throw new ApiException(220);
        }
        if (o.invite_status == 1) {
            throw new ApiException(222);
        }
        if (o.invite_status == 2) {
            throw new ApiException(223);
        }
        if ("10".equals(o.status) || !o.start().isAfter(LocalDateTime.now())) {
            throw new ApiException(221);
        }
        if (accept) {
            checkSchedule(me, o);
        } else {
            WalletOps.of(state).release(o, new ArrayList<>(), BigDecimal.ZERO);
        }
        orders().change(o, accept ? Orders.Event.ACCEPT : Orders.Event.REFUSE, me.id, me.id, null);
        return "";
    }

    /**
     * Today's figures: income of the finished orders (what each paid her, her progress_price), and how
     * many offline / online orders the provider was chosen in.
     */
    private Object dataStatistics(Request r) throws ApiException {
        State.User me = activeProvider(r);
        BigDecimal income = BigDecimal.ZERO;
        int offline = 0;
        int online = 0;
        for (Orders.Order o : orders().orders.values()) {
            if (o.isChosen(me.id) && o.start().toLocalDate().equals(LocalDate.now())) {
                if ("1".equals(o.is_online)) {
                    online++;
                } else {
                    offline++;
                }
                if ("6".equals(o.status)) {
                    income = income.add(new BigDecimal(o.chosen(me.id).progress_price));
                }
            }
        }
        return obj("income", WalletOps.money(income), "offline_num", String.valueOf(offline),
            "online_num", String.valueOf(online));
    }

    /**
     * Badges: order_status 1 when an invitation waits; inout_status and paydraw_status count the
     * provider's new income/spending and recharges/withdrawals in the wallet that her account
     * screens have not shown yet.
     */
    private Object waiterNotice(Request r) throws ApiException {
        State.User me = activeProvider(r);
        boolean waiting = false;
        for (Orders.Order o : orders().orders.values()) {
            waiting |= me.id.equals(o.invite) && o.invite_status == 0 && choosing(o);
        }
        WalletOps wallet = WalletOps.of(state);
        return obj("order_status", waiting ? "1" : "0", "inout_status", String.valueOf(wallet.unseenTransactions(me.id)),
            "paydraw_status", String.valueOf(wallet.unseenPayDraws(me.id)));
    }

    /** The logged-in user as an active provider (131 not one, 132 suspended, 133 closed, 134 under review). */
    private State.User activeProvider(Request r) throws ApiException {
        State.Provider p = r.user.server;
        if (p == null) {
            throw new ApiException(131);
        }
        switch (p.server_status) {
            case "2":
                return r.user;
            case "3":
                throw new ApiException(132);
            case "4":
                throw new ApiException(133);
            default:
                throw new ApiException(134);
        }
    }

    /** 206 when the provider already goes to another offline order at an overlapping time. */
    private void checkSchedule(State.User me, Orders.Order target) throws ApiException {
        for (Orders.Order o : orders().orders.values()) {
            boolean taken = o.signups.contains(me.id) || o.isChosen(me.id);
            if (o != target && taken && !"1".equals(o.is_online) && running(o)
                && o.start().isBefore(target.end()) && target.start().isBefore(o.end())) {
                throw new ApiException(206);
            }
        }
    }

    /** One worktable row (ServiceJxdjEntity) as the provider sees the order. */
    private Map<String, Object> row(Request r, Orders.Order o, String me) {
        State.User s = state.users.get(o.user_id);
        boolean done = "6".equals(o.status);
        int signup;
        if (o.invite != null) {
            signup = o.invite_status == 0 ? 0 : done ? 3 : 2;
        } else if (o.isChosen(me)) {
            signup = done ? 3 : 2;
        } else if (o.signups.contains(me)) {
            signup = 1;
        } else if (choosing(o)) {
            signup = 0;
        } else {
            signup = done ? 3 : 2;
        }
        double[] senderGps = point(s.gps);
        Map<String, Object> row = obj(
            "appointment_id", o.appointment_id,
            "cate_id", o.cate_id,
            "cate_name", o.cate_name,
            "user_id", o.user_id,
            "city_id", o.city_id,
            "create_time", o.create_time,
            "start_time", o.start().format(Orders.TIME),
            "continue_time", o.continue_time,
            "unit_price", o.unit_price,
            "people_need", String.valueOf(o.people_need),
            "gender_limit", o.gender_limit,
            "tags", o.tags,
            "anonymous", o.anonymous,
            "address", o.address,
            "gps", o.gps,
            "is_online", o.is_online,
            "status", o.status,
            "is_invite", o.invite != null ? 1 : 0,
            "is_signup", signup,
            "sender_nickname", s.nickname,
            "sender_gender", s.gender,
            "sender_age", AccountOps.age(s.birthday),
            "sender_headportrait", state.fileUrl(r, s.headportrait),
            "sender_is_vip", s.isVip(),
            "sender_city", s.city);
        if (senderGps != null) {
            List<Double> g = new ArrayList<>();
            g.add(senderGps[0]);
            g.add(senderGps[1]);
            row.put("sender_gps", g);
        }
        return row;
    }

    private static double[] point(String gps) {
        String[] p = gps == null ? new String[0] : gps.split("\\|\\|");
        if (p.length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
