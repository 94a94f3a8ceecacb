// Part of the server stand-in: everything the server knows, as plain collections.
package server;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The server's data: users (and their provider profile), stored files, adverts, devices,
 * sessions and SMS codes. Loaded from seed.json; every answer is computed from it. Lock the
 * object while reading it from another thread.
 */
public final class State {

    /** A user; {@link #server} is set once the user has applied as a provider ("model"). */
    public static final class User {
        public String id;
        public String phone = "";
        /** md5 of the plain password as the app sends it; "" when none was set. */
        public String password = "";
        public String open_id = "";
        public String nickname = "";
        /** 0 not set, 1 male, 2 female. */
        public int gender;
        /** yyyy-MM-dd or "". */
        public String birthday = "";
        public String height = "";
        public String weight = "";
        public String city = "";
        /** Media id of the head portrait, or "". */
        public String headportrait = "";
        public String user_sign = "";
        public String user_level = "1";
        /** yyyy-MM-dd HH:mm:ss until which the user is VIP, or "". */
        public String vip_finish_time = "";
        public String is_broker = "0";
        public String is_company = "0";
        public String realname_idented = "0";
        /** 0 normal, 1 frozen, 2 closed. */
        public String status = "0";
        /** Last known position, "longitude||latitude" as the app sends positions; "" unknown. */
        public String gps = "";
        /** Last login, yyyy-MM-dd HH:mm:ss; "" never. */
        public String login_time = "";
        public Provider server;

        /** "1" while vip_finish_time lies ahead, else "0". */
        public String isVip() {
            try {
                return java.time.LocalDateTime.parse(vip_finish_time.replace(' ', 'T')).isAfter(java.time.LocalDateTime.now())
                    ? "1" : "0";
            } catch (java.time.format.DateTimeParseException e) {
                return "0";
            }
        }
    }

    /** A user's provider profile. */
    public static final class Provider {
        /** 1 under review, 2 active, 3 suspended, 4 closed for good. */
        public String server_status = "1";
        public String server_sign = "";
        /** City id. */
        public String serve_city = "";
        public String support_idented = "0";
        /** Media ids. */
        public List<String> photos = new ArrayList<>();
        public List<String> videos = new ArrayList<>();
        /** How often the profile was viewed. */
        public int browse_num;
    }

    /** A user following a provider (collectserver). */
    public static final class Follow {
        public String user_id;
        public String server_id;
        public long time;
    }

    /** A stored file served under /files/name. */
    public static final class Media {
        public String id;
        public String owner = "";
        /** image or video. */
        public String kind = "image";
        public String name;
        public String content_type = "image/png";
        /** Seed only: the colour (#RRGGBB) of the PNG made at start. */
        public String color;
        public transient byte[] data;
    }

    /** A start-screen advert (advertpage). */
    public static final class Advert {
        public String id;
        public String app_os = "2";
        public boolean enabled = true;
        /** Media id of the picture. */
        public String image = "";
        /** 1 opens an activity class, 2 a web page. */
        public int type = 2;
        /** Class name or URL. */
        public String channel = "";
        /** Seconds shown. */
        public int time = 3;
    }

    /** A registered device (basedevice). */
    public static final class Device {
        public String device_id;
        public String device_mark;
        public String device_brand;
        public String client_type;
        public String device_token;
    }

    /** A logged-in session. */
    public static final class Session {
        public String token;
        public String user_id;
        public String device_id;
    }

    /** A sent SMS code, keyed by its tran_id. */
    public static final class Sms {
        public String tran_id;
        public String phone;
        /** 100 login / bind, 101 password reset. */
        public String type;
        public String code;
        public long expires;
    }

    /** The seed file's shape. */
    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Media> media = new ArrayList<>();
        List<Advert> adverts = new ArrayList<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Media> media = new LinkedHashMap<>();
    public final List<Advert> adverts = new ArrayList<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Tokens whose user has since logged in on another device (answered with 110). */
    public final Set<String> replacedTokens = new HashSet<>();
    public final Map<String, Sms> sms = new LinkedHashMap<>();
    /** Follows, oldest first. */
    public final List<Follow> follows = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000;

    static State load(InputStream seedJson) {
        Seed seed = new Gson().fromJson(new InputStreamReader(seedJson, StandardCharsets.UTF_8), Seed.class);
        State state = new State();
        for (User u : seed.users) {
            state.users.put(u.id, u);
            state.seeIds(u.id);
        }
        for (Media m : seed.media) {
            if (m.name == null) {
                m.name = m.id + ".png";
            }
            if (m.color != null) {
                m.data = png(96, 96, Integer.parseInt(m.color.substring(1), 16));
            }
            state.media.put(m.id, m);
            state.seeIds(m.id);
        }
        state.adverts.addAll(seed.adverts);
        return state;
    }

    private void seeIds(String id) {
        try {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        } catch (NumberFormatException ignored) {
            // non-numeric seed ids do not take part in numbering
        }
    }

    /** A new numeric id, shared by every kind of record. */
    public String newId() {
        return String.valueOf(nextId++);
    }

    /** A random lower-case hex string of the given byte length. */
    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** A random string of decimal digits. */
    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public User userByOpenId(String openId) {
        for (User u : users.values()) {
            if (!openId.isEmpty() && openId.equals(u.open_id)) {
                return u;
            }
        }
        return null;
    }

    public Device deviceByMark(String mark) {
        for (Device d : devices.values()) {
            if (mark.equals(d.device_mark)) {
                return d;
            }
        }
        return null;
    }

    /** The last SMS code sent to a phone that is still unused, or null (what the user reads on the phone). */
    public String smsCodeFor(String phone) {
        String code = null;
        for (Sms s : sms.values()) {
            if (s.phone.equals(phone)) {
                code = s.code;
            }
        }
        return code;
    }

    /** The user's follow of the provider, or null. */
    public Follow follow(String userId, String serverId) {
        for (Follow f : follows) {
            if (f.user_id.equals(userId) && f.server_id.equals(serverId)) {
                return f;
            }
        }
        return null;
    }

    /** How many users follow the provider. */
    public int followers(String serverId) {
        int n = 0;
        for (Follow f : follows) {
            if (f.server_id.equals(serverId)) {
                n++;
            }
        }
        return n;
    }

    /** Opens a session; earlier sessions of the user end, and those on other devices answer 110 from now on. */
    public Session login(User user, String deviceId) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session old = it.next();
            if (old.user_id.equals(user.id)) {
                it.remove();
                if (!old.device_id.equals(deviceId)) {
                    replacedTokens.add(old.token);
                }
            }
        }
        Session s = new Session();
        s.token = randomHex(16);
        s.user_id = user.id;
        s.device_id = deviceId;
        sessions.put(s.token, s);
        user.login_time = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        return s;
    }

    /** Stores a file and returns its record. */
    public Media addMedia(String owner, String kind, String filename, String contentType, byte[] data) {
        Media m = new Media();
        m.id = newId();
        m.owner = owner;
        m.kind = kind;
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        m.name = m.id + (dot >= 0 ? filename.substring(dot).toLowerCase() : "");
        m.content_type = contentType;
        m.data = data;
        media.put(m.id, m);
        return m;
    }

    /** The URL of a stored file as seen from this request's host, or "" for no file. */
    public String fileUrl(Request request, String mediaId) {
        Media m = mediaId == null ? null : media.get(mediaId);
        return m == null ? "" : request.baseUrl() + Server.FILES_PATH + m.name;
    }

    /** A plain RGB PNG of one colour. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < height; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < width; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
