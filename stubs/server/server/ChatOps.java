// Stand-in for the app's server: the private chat and gift operations.
package server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static server.Api.obj;

/**
 * What the chat screen asks: the other side's profile (getuserbyid), the talk record of a pair
 * (rongstartprivatetalk), whether the pair has a relation (checkrelation: a gift between them),
 * the gift lists (basegift, talkbeforegift) and gifts (usersendgift): sending holds the price as
 * frozen diamonds of the sender's wallet (WalletOps) until the receiver claims it by replying
 * (receivegift). The gift catalogue comes from chat-seed.json.
 */
public final class ChatOps {

    /** A catalogue gift. */
    static final class Gift {
        String gift_id;
        String name;
        int unit_price;
        String effect;
        /** The colour (#RRGGBB) of the icon PNG made at start. */
        String color;
        boolean talk_before;
        /** Media ids of the icon and the animation. */
        transient String icon_id;
        transient String effect_id;
    }

    /** The talk record of a customer and a provider. */
    public static final class Talk {
        public String talk_id;
        public String user_id;
        public String server_id;
    }

    /** One gift sent in a talk; claimed once the receiver replied. */
    public static final class SentGift {
        public String gift_id;
        public String sender;
        public String receiver;
        public String talk_id;
        public int value;
        public boolean claimed;
    }

    private static final class Seed {
        List<Gift> gifts = new ArrayList<>();
    }

    private static final Map<State, ChatOps> BY_STATE = new WeakHashMap<>();

    private final State state;
    private final AccountOps accounts;
    private final Map<String, Gift> gifts = new LinkedHashMap<>();
    public final Map<String, Talk> talks = new LinkedHashMap<>();
    public final List<SentGift> sentGifts = new ArrayList<>();

    ChatOps(State state) {
        this.state = state;
        BY_STATE.put(state, this);
        this.accounts = new AccountOps(state);
        Seed seed = Server.seed("chat-seed.json", Seed.class);
        seed.gifts.forEach(this::add);
    }

    /** One more catalogue gift (for tests: a catalogue of several pages). */
    public void addGift(String giftId, String name, int unitPrice) {
        Gift g = new Gift();
        g.gift_id = giftId;
        g.name = name;
        g.unit_price = unitPrice;
        g.effect = giftId + ".svga";
        g.color = "#FF7F7E";
        add(g);
    }

    private void add(Gift g) {
        State.Media icon = new State.Media();
        icon.id = "g-" + g.gift_id + "-icon";
        icon.name = icon.id + ".png";
        icon.data = State.png(96, 96, Integer.parseInt(g.color.substring(1), 16));
        state.media.put(icon.id, icon);
        State.Media effect = new State.Media();
        effect.id = "g-" + g.gift_id + "-effect";
        effect.kind = "effect";
        effect.name = g.effect;
        effect.content_type = "application/octet-stream";
        effect.data = ("stand-in animation " + g.effect).getBytes(StandardCharsets.US_ASCII);
        state.media.put(effect.id, effect);
        g.icon_id = icon.id;
        g.effect_id = effect.id;
        gifts.put(g.gift_id, g);
    }

    void register(Api api) {
        api.add("getuserbyid", true, this::userById);
        api.add("rongstartprivatetalk", true, this::startTalk);
        api.add("checkrelation", true, this::checkRelation);
        api.add("basegift", true, r -> giftList(r, false));
        api.add("talkbeforegift", true, r -> giftList(r, true));
        api.add("usersendgift", true, this::sendGift);
        api.add("receivegift", true, this::receiveGift);
    }

    /** The chat operations of a running server's state (for tests: lock the state while reading). */
    public static ChatOps of(State state) {
        return BY_STATE.get(state);
    }

    private State.User user(String id) throws ApiException {
        State.User u = state.users.get(id);
        if (u == null) {
            throw new ApiException(226);
        }
        return u;
    }

    /** account_id's profile (MainEntity). */
    private Object userById(Request r) throws ApiException {
        return accounts.profile(r, user(r.text("account_id")));
    }

    /**
     * The talk of the caller and target (an IM id); role 2 means the target is the provider, 1 the
     * customer. The pair keeps one talk. Answers RongPrivateTalkEntity.
     */
    private Object startTalk(Request r) throws ApiException {
        State.User target = user(imToUser(r.text("target")));
        if (target.id.equals(r.user.id)) {
            throw new ApiException(182);
        }
        boolean targetServes = "2".equals(r.text("role"));
        String userId = targetServes ? r.user.id : target.id;
        String serverId = targetServes ? target.id : r.user.id;
        Talk talk = null;
        for (Talk t : talks.values()) {
            if (t.user_id.equals(userId) && t.server_id.equals(serverId)) {
                talk = t;
            }
        }
        if (talk == null) {
            talk = new Talk();
            talk.talk_id = state.newId();
            talk.user_id = userId;
            talk.server_id = serverId;
            talks.put(talk.talk_id, talk);
        }
        return obj("talk_id", talk.talk_id, "user_id", userId, "user_im_account", ImOps.imId(userId),
            "server_id", serverId, "server_im_account", ImOps.imId(serverId));
    }

    /** status 1 once a gift went between the caller and waiter_id (either way), else 0. */
    private Object checkRelation(Request r) throws ApiException {
        return obj("status", relation(r.user.id, user(r.text("waiter_id")).id));
    }

    /** 1 once a gift went between the two users (either way), else 0. */
    int relation(String a, String b) {
        for (SentGift g : sentGifts) {
            if (g.sender.equals(a) && g.receiver.equals(b) || g.sender.equals(b) && g.receiver.equals(a)) {
                return 1;
            }
        }
        return 0;
    }

    /** The gifts (GiftEntity rows); only the talk_before ones when asked for those. */
    private Object giftList(Request r, boolean talkBefore) {
        List<Object> rows = new ArrayList<>();
        for (Gift g : gifts.values()) {
            if (!talkBefore || g.talk_before) {
                rows.add(obj("gift_id", g.gift_id, "name", g.name, "icon_url", state.fileUrl(r, g.icon_id),
                    "effect_url", state.fileUrl(r, g.effect_id), "unit_price", String.valueOf(g.unit_price)));
            }
        }
        return rows;
    }

    /**
     * quantity of gift_id to the other side of talk scene_id (gift_scene 3, a chat): the price
     * leaves the caller's diamonds (80 when too few) and is held until the receiver claims it.
     */
    private Object sendGift(Request r) throws ApiException {
        Gift gift = gifts.get(r.text("gift_id"));
        if (gift == null) {
            throw new ApiException(174);
        }
        Talk talk = talks.get(r.text("scene_id"));
        if (!"3".equals(r.text("gift_scene")) || talk == null
            || !r.user.id.equals(talk.user_id) && !r.user.id.equals(talk.server_id)) {
            throw new ApiException(175);
        }
        int quantity;
        try {
            quantity = Integer.parseInt(r.text("quantity"));
        } catch (NumberFormatException e) {
            throw new ApiException(15);
        }
        if (quantity < 1) {
            throw new ApiException(15);
        }
        int value = gift.unit_price * quantity;
        WalletOps wallets = WalletOps.of(state);
        WalletOps.Wallet w = wallets.wallet(r.user.id);
        if (w.currentcoin < value) {
            throw new ApiException(80);
        }
        w.currentcoin -= value;
        w.frozencoin += value;
        wallets.transaction(r.user.id, BigDecimal.valueOf(value), "1", "2");
        SentGift sent = new SentGift();
        sent.gift_id = gift.gift_id;
        sent.sender = r.user.id;
        sent.receiver = r.user.id.equals(talk.user_id) ? talk.server_id : talk.user_id;
        sent.talk_id = talk.talk_id;
        sent.value = value;
        sentGifts.add(sent);
        return obj("gift_id", gift.gift_id, "quantity", quantity, "currentcoin", String.valueOf(w.currentcoin));
    }

    /** The caller claims every unclaimed gift from sender_id: the diamonds move to the caller (239 when none). */
    private Object receiveGift(Request r) throws ApiException {
        String sender = user(r.text("sender_id")).id;
        int count = 0;
        int value = 0;
        for (SentGift g : sentGifts) {
            if (!g.claimed && g.sender.equals(sender) && g.receiver.equals(r.user.id)) {
                g.claimed = true;
                WalletOps.of(state).wallet(sender).frozencoin -= g.value;
                count++;
                value += g.value;
            }
        }
        if (count == 0) {
            throw new ApiException(239);
        }
        WalletOps.Wallet w = WalletOps.of(state).wallet(r.user.id);
        w.totalcoin += value;
        w.currentcoin += value;
        WalletOps.of(state).transaction(r.user.id, BigDecimal.valueOf(value), "0", "2");
        return obj("quantity", count, "coin", String.valueOf(value));
    }

    /** The user id of an IM id (ImOps.imId): the digits after the leading "u" and zeros. */
    static String imToUser(String im) {
        int i = 0;
        while (i < im.length() && (im.charAt(i) == 'u' || im.charAt(i) == '0')) {
            i++;
        }
        return im.substring(i);
    }
}
