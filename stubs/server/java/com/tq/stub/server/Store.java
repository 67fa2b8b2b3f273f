// Stand-in for the app's backend (test code, not shipped): the server's in-memory data.
// Loaded from seed.json (server.md section 5): every top-level array becomes a table of org.json records,
// every top-level object (config, startAd) a single object. Beside the tables it keeps the sessions
// (sid -> user id), the SMS codes issued, the uploaded images and the clock. The server handles each request
// while holding this object's lock; a test that changes records while requests may run does the same
// (synchronized (server.store()) { ... }).
package com.tq.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {

    /** Class-path name of the default seed. */
    public static final String SEED_RESOURCE = "/com/tq/stub/server/seed.json";

    /** Validity of an SMS code, and the minimum gap between two codes for one phone. */
    public static final long SMS_CODE_LIFETIME_MS = 10 * 60 * 1000L;
    public static final long SMS_CODE_GAP_MS = 60 * 1000L;

    /** One SMS validation code issued by /validateCode. */
    public static final class SmsCode {
        public final String phone;
        public final String type;
        public final String code;
        public final long issuedAt;
        public final long expiresAt;

        SmsCode(String phone, String type, String code, long issuedAt) {
            this.phone = phone;
            this.type = type;
            this.code = code;
            this.issuedAt = issuedAt;
            this.expiresAt = issuedAt + SMS_CODE_LIFETIME_MS;
        }
    }

    /** One uploaded image. */
    public static final class Image {
        public final String path;
        public final byte[] bytes;
        public final int width;
        public final int height;

        Image(String path, byte[] bytes, int width, int height) {
            this.path = path;
            this.bytes = bytes;
            this.width = width;
            this.height = height;
        }
    }

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, JSONObject> objects = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Image> uploads = new LinkedHashMap<>();
    private final Map<String, byte[]> drawn = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int uploadSeq;
    private Clock clock = Clock.systemDefaultZone();

    // ---- loading ---------------------------------------------------------------------------------------------

    /** Each area's own seed file beside seed.json (seed-<area>.json, optional), merged into it. */
    static final String[] AREA_SEEDS = {"account", "services", "repairs", "suggestions", "forum", "carpool", "messages", "shop"};

    /** A store holding the default seed (seed.json and the area seeds from the class path). */
    public static Store fromDefaultSeed() {
        List<String> texts = new ArrayList<>();
        texts.add(readSeed(SEED_RESOURCE));
        for (String area : AREA_SEEDS) {
            String text = readSeed("/com/tq/stub/server/seed-" + area + ".json");
            if (text != null) {
                texts.add(text);
            }
        }
        if (texts.get(0) == null) {
            throw new IllegalStateException("seed not on the class path: " + SEED_RESOURCE);
        }
        return fromSeed(texts.toArray(new String[0]));
    }

    private static String readSeed(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            return in == null ? null : new String(Call.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed " + resource, e);
        }
    }

    /** A store holding the given seed texts (same layout as seed.json; a later text's arrays add rows). */
    public static Store fromSeed(String... seedJson) {
        try {
            Store s = new Store();
            for (String text : seedJson) {
                JSONObject seed = new JSONObject(text);
                Iterator<String> keys = seed.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object v = seed.get(key);
                    if (v instanceof JSONArray) {
                        JSONArray a = (JSONArray) v;
                        List<JSONObject> rows = s.table(key);
                        for (int i = 0; i < a.length(); i++) {
                            rows.add(a.getJSONObject(i));
                        }
                    } else if (v instanceof JSONObject) {
                        s.objects.put(key, (JSONObject) v);
                    }
                }
            }
            ForumData.deriveAll(s);
            return s;
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad seed: " + e.getMessage(), e);
        }
    }

    // ---- clock and times -------------------------------------------------------------------------------------

    /** Replaces the clock (e.g. a fixed or offset Clock, to step past the SMS code gap or expiry). */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Now, in epoch ms, from the store's clock. */
    public long now() {
        return clock.millis();
    }

    /** Now as compact text "yyyyMMddHHmmss" in the JVM default time zone. */
    public String nowCompact() {
        return compact(now());
    }

    /** Epoch ms as compact text "yyyyMMddHHmmss" in the JVM default time zone. */
    public static String compact(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        f.setTimeZone(TimeZone.getDefault());
        return f.format(new Date(millis));
    }

    /** Compact text to epoch ms (JVM default time zone), or -1 when it is not a compact time. */
    public static long parseCompact(String text) {
        if (text == null || !text.matches("\\d{14}")) {
            return -1;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        f.setTimeZone(TimeZone.getDefault());
        f.setLenient(false);
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    // ---- tables ----------------------------------------------------------------------------------------------

    /** The live rows of a table (created empty when the seed had none). */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A top-level seed object such as "config" or "startAd" (live), or null. */
    public JSONObject object(String name) {
        return objects.get(name);
    }

    /** Replaces (or with null removes) a top-level object, e.g. setObject("startAd", null): no start ad. */
    public void setObject(String name, JSONObject value) {
        if (value == null) {
            objects.remove(name);
        } else {
            objects.put(name, value);
        }
    }

    /** The "config" object (appKey, paySecret, latestVersion, ...). */
    public JSONObject config() {
        JSONObject c = objects.get("config");
        if (c == null) {
            c = new JSONObject();
            objects.put("config", c);
        }
        return c;
    }

    /** The row of the table whose "id" is id, or null. */
    public JSONObject find(String table, String id) {
        return find(table, "id", id);
    }

    /** The first row whose key holds value (compared as text), or null. */
    public JSONObject find(String table, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JSONObject row : table(table)) {
            if (value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose key holds value (compared as text), in table order. */
    public List<JSONObject> findAll(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(str(row, key))) {
                out.add(row);
            }
        }
        return out;
    }

    /** A fresh id prefix+N for the table's "id" key: one more than the highest prefix+digits id in it. */
    public String newId(String table, String prefix) {
        return newId(table, "id", prefix);
    }

    public String newId(String table, String idKey, String prefix) {
        long max = 0;
        for (JSONObject row : table(table)) {
            String id = str(row, idKey);
            if (id != null && id.startsWith(prefix) && id.length() > prefix.length()
                    && id.substring(prefix.length()).matches("\\d{1,18}")) {
                max = Math.max(max, Long.parseLong(id.substring(prefix.length())));
            }
        }
        return prefix + (max + 1);
    }

    public JSONObject user(String id) {
        return find("users", id);
    }

    public JSONObject userByPhone(String phone) {
        return find("users", "phone", phone);
    }

    public JSONObject garden(String id) {
        return find("gardens", id);
    }

    // ---- record helpers --------------------------------------------------------------------------------------

    /** The value as text; absent and JSON null give null. */
    public static String str(JSONObject o, String key) {
        Object v = o == null ? null : o.opt(key);
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        return v.toString();
    }

    /** The value as text, "" when absent or null (for keys the app reads with getString). */
    public static String text(JSONObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s;
    }

    public static int num(JSONObject o, String key, int def) {
        Object v = o == null ? null : o.opt(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt((String) v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static double dbl(JSONObject o, String key, double def) {
        Object v = o == null ? null : o.opt(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return def;
    }

    public static boolean flag(JSONObject o, String key) {
        Object v = o == null ? null : o.opt(key);
        return Boolean.TRUE.equals(v) || (v instanceof Number && ((Number) v).intValue() != 0);
    }

    /** The array's items as text (absent → empty). */
    public static List<String> strings(JSONObject o, String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                Object v = a.opt(i);
                if (v != null && v != JSONObject.NULL) {
                    out.add(v.toString());
                }
            }
        }
        return out;
    }

    /** Sets key to value, or removes it when value is null. */
    public static void set(JSONObject o, String key, Object value) {
        try {
            if (value == null) {
                o.remove(key);
            } else {
                o.put(key, value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- sessions --------------------------------------------------------------------------------------------

    /** Opens a new session for the user, replacing the user's older ones; returns the sid (32 hex chars). */
    public String openSession(String userId) {
        dropSessions(userId);
        String sid = randomHex(32);
        sessions.put(sid, userId);
        return sid;
    }

    /** Ends every session of the user. */
    public void dropSessions(String userId) {
        sessions.values().removeIf(userId::equals);
    }

    /** The user record of a live session, or null. */
    public JSONObject userForSid(String sid) {
        String userId = sid == null ? null : sessions.get(sid);
        return userId == null ? null : user(userId);
    }

    /** The user's current sid, or null when not logged in. */
    public String sidOf(String userId) {
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(userId)) {
                return e.getKey();
            }
        }
        return null;
    }

    // ---- SMS codes -------------------------------------------------------------------------------------------

    /** The last SMS code issued for the phone (any type), or null. */
    public String lastSmsCode(String phone) {
        SmsCode c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    /** The last SMS code record for the phone, or null. */
    public SmsCode lastSmsCodeRecord(String phone) {
        return smsCodes.get(phone);
    }

    /** Issues a random 6-digit code; null when the last one for this phone is younger than 60 s. */
    SmsCode issueSmsCode(String phone, String type) {
        SmsCode last = smsCodes.get(phone);
        long now = now();
        if (last != null && now - last.issuedAt < SMS_CODE_GAP_MS) {
            return null;
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        SmsCode c = new SmsCode(phone, type, code, now);
        smsCodes.put(phone, c);
        System.out.println("[stub-server] SMS code for " + phone + " (" + type + "): " + code);
        return c;
    }

    /** True (and the code is used up) when code is the live code of that type for the phone. */
    boolean useSmsCode(String phone, String type, String code) {
        SmsCode c = smsCodes.get(phone);
        if (c == null || code == null || !c.type.equals(type) || !c.code.equals(code) || now() > c.expiresAt) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    // ---- images ----------------------------------------------------------------------------------------------

    /**
     * Keeps uploaded image bytes under /upload/&lt;id&gt;.jpg (/upload/&lt;id&gt;.png when the part's file name ends in .png),
     * with width and height read by ImageIO (0 when unreadable); returns the path.
     */
    public String saveUpload(byte[] bytes, String fileName) {
        String ext = fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(".png") ? "png" : "jpg";
        String path = "/upload/img" + (++uploadSeq) + "." + ext;
        int[] size = Images.size(bytes);
        uploads.put(path, new Image(path, bytes, size[0], size[1]));
        return path;
    }

    /** An uploaded image by path, or null. */
    public Image upload(String path) {
        return uploads.get(path);
    }

    /** Every uploaded image, oldest first. */
    public List<Image> uploads() {
        return Collections.unmodifiableList(new ArrayList<>(uploads.values()));
    }

    /** Bytes for GET of a path: an upload, or a PNG drawn for a /static image path; null otherwise. */
    byte[] imageBytes(String path) {
        Image up = uploads.get(path);
        if (up != null) {
            return up.bytes;
        }
        if (path.startsWith("/static/") && Images.isImagePath(path)) {
            return drawn.computeIfAbsent(path, p -> {
                int[] wh = Images.staticSize(p);
                return Images.drawPng(p, wh[0], wh[1]);
            });
        }
        return null;
    }

    /** Width and height of the image at path: the upload's, the drawn size of a /static path, else 0x0. */
    public int[] imageSize(String path) {
        Image up = path == null ? null : uploads.get(path);
        if (up != null) {
            return new int[] {up.width, up.height};
        }
        if (path != null && path.startsWith("/static/")) {
            return Images.staticSize(path);
        }
        return new int[] {0, 0};
    }

    // ---- misc ------------------------------------------------------------------------------------------------

    String randomHex(int chars) {
        StringBuilder sb = new StringBuilder(chars);
        for (int i = 0; i < chars; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }
}
