// Part of the server stand-in: the one store of orders ("appointments") and their evaluations.
package server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Every order the users sent, as the user's side (BookingOps, OrderOps), the provider's side
 * (ProviderSideOps) and the provider's page (ProviderOps) read them; an order's evaluations are
 * those of its chosen providers. Status codes are the app's (InviteEntity): 3 choosing providers,
 * 4 in progress, 5 waiting to finish, 6 finished, 7 cancelled by the user, 8 refused or closed,
 * 9 waiting to cancel, 10 nobody chosen by its start, 12 waiting for the user's payment (no screen of
 * the built app pays one, so nothing here makes one). Only {@link #change} changes an order's state; an
 * order still choosing at its start goes on with those chosen, an order in progress whose appointment has
 * ended is waiting to finish, and one still choosing nobody at its start, or an invitation unanswered for
 * half an hour, has timed out, as soon as the store is read ({@link #of}).
 * Seeded from orders-seed.json.
 */
public final class Orders {

    /** The server's date and time text (start_time, create_time). */
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A provider chosen for an order, how far they got and the user's evaluation of them. */
    public static final class Chosen {
        public String server_id;
        public String progress_status = "1";
        public String is_arrive = "0";
        public String progress_price = "0";
        public String gift_cost = "0";
        /** 0 not rated, 1 good, 2 medium, 3 bad. */
        public String evaluate_level = "0";
        /** The evaluation's tags joined by "||". */
        public String evaluate_content = "";
        public String evaluate_note = "";
        /** 1..3 as the likeness options of {@link ProviderOps#ACCORDS}, or "". */
        public String accord_level = "";
        public String accord_id = "";
    }

    /** An order placed by user_id: offline (a venue category) or online (a video call, is_online 1). */
    public static final class Order {
        public String appointment_id;
        public String user_id;
        public String cate_id;
        public String cate_name = "";
        public String status = "3";
        public String is_online = "0";
        /** yyyy-MM-dd HH:mm:ss, "" for a video call. */
        public String start_time = "";
        /** Hours. */
        public String continue_time = "0";
        public String address = "";
        public String address_comment = "";
        public String comment = "";
        /** The price per person. */
        public String unit_price = "0";
        /** The share of the price paid when the order was sent: the deposit rate, or 1 for an invitation. */
        public BigDecimal unit_price_rate = BigDecimal.ONE;
        public String real_cost = "0";
        public String create_time;
        public String time_len_seconds = "0";
        /** City id of the venue, "" when none. */
        public String city_id = "";
        /** The venue as {longitude, latitude}. */
        public List<Double> gps = new ArrayList<>();
        public int people_need = 1;
        /** 1 men, 2 women, 0 or 3 either. */
        public String gender_limit = "3";
        public String tags = "";
        public String anonymous = "0";
        /** city id||longitude||latitude as the app sent it. */
        public String position = "";
        public String want_city = "";
        /** Held from the user's wallet for the order: RMB, or diamonds for a video call. */
        public BigDecimal paid = BigDecimal.ZERO;
        /** The provider a directed invitation is for, or null. */
        public String invite;
        /** 0 waiting, 1 accepted, 2 refused. */
        public int invite_status;
        /** The providers told of the order, in the order they were told. */
        public List<String> notified = new ArrayList<>();
        /** Providers who signed up (appointmentgrab). */
        public List<String> signups = new ArrayList<>();
        /** The providers called through ronginitappointmentonline. */
        public List<String> called = new ArrayList<>();
        public List<Chosen> chosen_server = new ArrayList<>();
        /** Users who deleted the order from their list. */
        public Set<String> deleted_by = new HashSet<>();
        /** Seed only: times relative to the server's start. */
        Integer start_in_minutes;
        String start_today;
        Integer created_minutes_ago;

        /** The chosen entry of the provider, or null. */
        public Chosen chosen(String serverId) {
            for (Chosen c : chosen_server) {
                if (c.server_id.equals(serverId)) {
                    return c;
                }
            }
            return null;
        }

        public boolean isChosen(String serverId) {
            return chosen(serverId) != null;
        }

        LocalDateTime start() {
            return start_time.isEmpty() ? created() : LocalDateTime.parse(start_time, TIME);
        }

        LocalDateTime end() {
            return start().plusMinutes((long) (Double.parseDouble(continue_time) * 60));
        }

        LocalDateTime created() {
            return LocalDateTime.parse(create_time, TIME);
        }
    }

    /** What happens to an order in {@link #change}. */
    public enum Event {
        /** The user sent it (appointmentoffline, appointmentonline). */
        CREATE,
        /** A provider signed up for it (appointmentgrab). */
        GRAB,
        /** The invited provider accepted it and is chosen (serveracceptinvite). */
        ACCEPT,
        /** The invited provider refused it; the order closes (serverrefuseinvite). */
        REFUSE,
        /**
         * The user chose a provider and paid that provider's price (chooseserver): the order keeps
         * choosing (3) until the last of people_need is chosen, then it is in progress (4).
         */
        CHOOSE,
        /** The user asked to cancel by agreement (userapplycancelprog). */
        ASK_CANCEL,
        /** The user cancelled by force (userforcecancelprog). */
        CANCEL,
        /** An order still choosing has some of its providers chosen when its appointment starts: it goes on with them. */
        START,
        /** The appointment of an order in progress has ended: it waits for the user to finish it. */
        END,
        /**
         * An order still choosing has nobody chosen when its appointment starts, or an invitation is unanswered
         * half an hour after it was sent (选人超时).
         */
        TIMEOUT,
        /** The user confirmed the end (finishprogress). */
        FINISH,
        /** The user rated a chosen provider (appointmentevaluate). */
        RATE
    }

    /** The seed file's shape (the orders part). */
    static final class Seed {
        List<Order> orders = new ArrayList<>();
    }

    private static final Map<State, Orders> BY_STATE = new WeakHashMap<>();

    private final State state;
    /** By id, oldest first. */
    public final Map<String, Order> orders = new LinkedHashMap<>();

    private Orders(State state) {
        this.state = state;
        Seed seed = Server.seed("orders-seed.json", Seed.class);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Order o : seed.orders) {
            if (o.start_today != null) {
                o.start_time = LocalDate.now().atTime(LocalTime.parse(o.start_today)).format(TIME);
            } else if (o.start_in_minutes != null) {
                o.start_time = now.plusMinutes(o.start_in_minutes).format(TIME);
            }
            if (o.created_minutes_ago != null) {
                o.create_time = now.minusMinutes(o.created_minutes_ago).format(TIME);
            }
            orders.put(o.appointment_id, o);
        }
    }

    /**
     * The order store of a server's state (tests: lock the state while using it), with every offline
     * order still choosing with some chosen at its start_time moved to 4, every one in progress whose
     * appointment (start_time + continue_time) has ended moved to 5, and every one still choosing with nobody
     * chosen at its start_time, or an invitation still unanswered 30 minutes after its create_time, moved to
     * 10, its money back in the sender's balance.
     */
    public static Orders of(State state) {
        synchronized (BY_STATE) {
            Orders store = BY_STATE.computeIfAbsent(state, Orders::new);
            LocalDateTime now = LocalDateTime.now();
            for (Order o : store.orders.values()) {
                if ("3".equals(o.status) && !"1".equals(o.is_online) && !o.chosen_server.isEmpty()
                    && !o.start().isAfter(now)) {
                    store.change(o, Event.START, null, null, null);
                }
                if ("4".equals(o.status) && !"1".equals(o.is_online) && !o.end().isAfter(now)) {
                    store.change(o, Event.END, null, null, null);
                }
                boolean unanswered = o.invite != null && o.invite_status == 0
                    && !o.created().plusMinutes(30).isAfter(now);
                if ("3".equals(o.status) && !"1".equals(o.is_online) && o.chosen_server.isEmpty()
                    && (!o.start().isAfter(now) || unanswered)) {
                    WalletOps.of(state).release(o, new ArrayList<>(), BigDecimal.ZERO);
                    store.change(o, Event.TIMEOUT, null, null, null);
                }
            }
            return store;
        }
    }

    /** A new order of the user, not yet stored: {@link Event#CREATE} stores it. */
    public Order newOrder(String userId) {
        Order o = new Order();
        o.appointment_id = state.newId();
        o.user_id = userId;
        o.create_time = LocalDateTime.now().withNano(0).format(TIME);
        return o;
    }

    /**
     * The single point where an order changes state: every operation that makes, takes, chooses,
     * cancels, finishes or rates an order calls this (and {@link #of} for a started, ended or unchosen appointment,
     * by null), and nothing else changes an order's status,
     * sign-ups, invitation, chosen providers or evaluations. by is the user who acts; provider the
     * provider concerned (the one who grabs, accepts or refuses, or who is chosen or rated), or null;
     * rating the evaluation for {@link Event#RATE}. The checks (and money) are the caller's.
     */
    public void change(Order o, Event event, String by, String provider, Chosen rating) {
        switch (event) {
            case CREATE:
                o.status = "3";
                o.invite_status = 0;
                orders.put(o.appointment_id, o);
                break;
            case GRAB:
                o.signups.add(provider);
                if (!o.notified.contains(provider)) {
                    o.notified.add(provider);
                }
                break;
            case ACCEPT:
                o.invite_status = 1;
                choose(o, provider).progress_status = "1";
                o.status = "4";
                break;
            case REFUSE:
                o.invite_status = 2;
                o.status = "8";
                break;
            case CHOOSE:
                choose(o, provider);
                o.status = o.chosen_server.size() < o.people_need ? "3" : "4";
                break;
            case ASK_CANCEL:
                o.status = "9";
                o.chosen_server.forEach(c -> c.progress_status = "8");
                break;
            case START:
                o.status = "4";
                break;
            case END:
                o.status = "5";
                break;
            case TIMEOUT:
                o.status = "10";
                break;
            case CANCEL:
                o.status = "7";
                break;
            case FINISH:
                o.status = "6";
                for (Chosen c : o.chosen_server) {
                    c.progress_status = "3";
                }
                break;
            case RATE:
                Chosen c = o.chosen(provider);
                c.evaluate_level = rating.evaluate_level;
                c.evaluate_content = rating.evaluate_content;
                c.evaluate_note = rating.evaluate_note;
                c.accord_level = rating.accord_level;
                c.accord_id = rating.accord_id;
                break;
            default:
                throw new IllegalArgumentException(event.name());
        }
        String notice = NOTICES.get(event);
        if (notice != null) {
            if (provider != null) {
                ImOps.orderNotice(o.user_id, provider, notice);
            } else {
                for (Chosen c : o.chosen_server) {
                    ImOps.orderNotice(o.user_id, c.server_id, notice);
                }
            }
        }
    }

    /** The order notice (RC:OrderMsg) the IM carries to both sides of a change, on which their chat refreshes. */
    private static final Map<Event, String> NOTICES = new EnumMap<>(Event.class);

    static {
        NOTICES.put(Event.ACCEPT, "模特已接受邀约");
        NOTICES.put(Event.REFUSE, "模特已拒绝邀约");
        NOTICES.put(Event.CHOOSE, "已选定模特");
        NOTICES.put(Event.ASK_CANCEL, "申请取消订单");
        NOTICES.put(Event.CANCEL, "订单已取消");
        NOTICES.put(Event.FINISH, "订单已完成");
    }

    private Chosen choose(Order o, String provider) {
        Chosen c = new Chosen();
        c.server_id = provider;
        c.progress_price = o.unit_price;
        o.chosen_server.add(c);
        return c;
    }

    /** The evaluations of a provider: the rated chosen entries of every order. */
    public List<Chosen> evaluations(String serverId) {
        List<Chosen> list = new ArrayList<>();
        for (Order o : orders.values()) {
            Chosen c = o.chosen(serverId);
            if (c != null && !"0".equals(c.evaluate_level)) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * A provider's rates in percent: apply (of the orders she was told of or invited to, those she
     * signed up for, accepted or was chosen in), finish (of the orders she was chosen in, those
     * finished) and good (of her evaluations, the good ones).
     */
    public int[] rates(String serverId) {
        int told = 0;
        int taken = 0;
        int chosen = 0;
        int finished = 0;
        for (Order o : orders.values()) {
            boolean isChosen = o.isChosen(serverId);
            if (o.notified.contains(serverId) || serverId.equals(o.invite) || isChosen) {
                told++;
                if (isChosen || o.signups.contains(serverId)) {
                    taken++;
                }
            }
            if (isChosen) {
                chosen++;
                if ("6".equals(o.status)) {
                    finished++;
                }
            }
        }
        List<Chosen> rated = evaluations(serverId);
        int good = 0;
        for (Chosen c : rated) {
            if ("1".equals(c.evaluate_level)) {
                good++;
            }
        }
        return new int[] {percent(taken, told), percent(finished, chosen), percent(good, rated.size())};
    }

    private static int percent(int part, int whole) {
        return whole == 0 ? 0 : part * 100 / whole;
    }
}
