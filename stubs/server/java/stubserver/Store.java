// Replacement of the school's API server for tests: its state (accounts, sessions, favourites,
// registrations, play log, flowers, uploads), loaded fresh from seed.json at every start.
// Start: stubserver.ReplacementServer.start() (see ReplacementServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

    static final class Upload {
        final int id;
        final String contentType;
        final String ext;
        final byte[] bytes;

        Upload(int id, String contentType, String ext, byte[] bytes) {
            this.id = id;
            this.contentType = contentType;
            this.ext = ext;
            this.bytes = bytes;
        }
    }

    /** The server's start in epoch seconds; seed times (*_min) count from here. */
    final long t0 = System.currentTimeMillis() / 1000;
    final JsonObject seed;
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    /** "type:third-party id" -> user id */
    final Map<String, Integer> oauth = new HashMap<>();
    /** user id -> (open course id -> created, epoch seconds), newest last */
    final Map<Integer, LinkedHashMap<Integer, Long>> favourites = new HashMap<>();
    /** open live course id -> (user id -> registered at) */
    final Map<Integer, LinkedHashMap<Integer, Long>> registrations = new HashMap<>();
    final List<JsonObject> playLog = new ArrayList<>();
    /** live id -> flowers received */
    final Map<Integer, Integer> flowers = new HashMap<>();
    /** "user:live" -> last accepted flower, epoch seconds */
    final Map<String, Long> lastFlower = new HashMap<>();
    final Map<Integer, Upload> uploads = new HashMap<>();
    int versionCode;
    boolean forceUpdate;
    String updateCon;
    private int nextUserId = 1;
    private int nextUploadId = 1;

    Store() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) throw new IOException("stubserver/seed.json is not on the class path");
        try {
            // lenient parsing accepts the file's leading // comment
            seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("register_dt", at(u, "register_min"));
            u.addProperty("login_dt", 0);
            u.addProperty("avatar", "http://i.cdn.example/avatar/" + u.get("id").getAsInt() + ".png");
            users.put(u.get("id").getAsInt(), u);
            nextUserId = Math.max(nextUserId, u.get("id").getAsInt() + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("oauth")) {
            JsonObject o = e.getAsJsonObject();
            oauth.put(o.get("type").getAsString() + ":" + o.get("id").getAsString(), o.get("user_id").getAsInt());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("favourites").entrySet()) {
            LinkedHashMap<Integer, Long> m = new LinkedHashMap<>();
            for (JsonElement f : e.getValue().getAsJsonArray()) {
                m.put(f.getAsJsonArray().get(0).getAsInt(), t0 + f.getAsJsonArray().get(1).getAsLong() * 60);
            }
            favourites.put(Integer.valueOf(e.getKey()), m);
        }
        for (JsonElement e : seed.getAsJsonArray("liveCourses")) {
            JsonObject c = e.getAsJsonObject();
            LinkedHashMap<Integer, Long> m = new LinkedHashMap<>();
            for (JsonElement u : c.getAsJsonArray("registered")) m.put(u.getAsInt(), t0 - 3600);
            registrations.put(c.get("id").getAsInt(), m);
        }
        for (JsonElement e : seed.getAsJsonArray("playLog")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("created_dt", at(p, "min"));
            playLog.add(p);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("flowers").entrySet()) {
            flowers.put(Integer.valueOf(e.getKey()), e.getValue().getAsInt());
        }
        JsonObject v = seed.getAsJsonObject("version");
        versionCode = v.get("versionCode").getAsInt();
        forceUpdate = v.get("force_update").getAsBoolean();
        updateCon = v.get("updateCon").getAsString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Epoch seconds of a seed field given in minutes relative to the start. */
    long at(JsonObject o, String minutesKey) {
        return t0 + (o.has(minutesKey) ? o.get(minutesKey).getAsLong() * 60 : 0);
    }

    // ---- accounts

    JsonObject userByName(String username) {
        for (JsonObject u : users.values()) {
            if (u.get("username").getAsString().equals(username)) return u;
        }
        return null;
    }

    JsonObject addUser(String username, String password, String email) {
        JsonObject u = new JsonObject();
        int id = nextUserId++;
        u.addProperty("id", id);
        u.addProperty("username", username);
        u.addProperty("password", password == null ? "" : password);
        u.addProperty("name", username);
        u.addProperty("email", email == null ? "" : email);
        u.addProperty("role", "U");
        u.addProperty("is_vip", false);
        u.addProperty("is_svip", false);
        u.add("bought", new JsonArray());
        u.addProperty("balance", 0);
        u.addProperty("district", 0);
        u.addProperty("rank", 0);
        u.addProperty("register_dt", now());
        u.addProperty("login_dt", 0);
        u.addProperty("avatar", "");
        users.put(id, u);
        return u;
    }

    String newSession(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.get("id").getAsInt());
        u.addProperty("login_dt", now());
        return token;
    }

    /** The user of the __xst__ cookie in a Cookie header, or null. */
    JsonObject userForCookie(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String part : cookieHeader.split(";")) {
            String p = part.trim();
            if (p.startsWith("__xst__=")) {
                Integer id = sessions.get(p.substring("__xst__=".length()).trim());
                if (id != null) return users.get(id);
            }
        }
        return null;
    }

    /** The user as the app reads it (UserModel); never the password. */
    static JsonObject userView(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "username", "name", "district", "avatar", "balance", "register_dt",
                "login_dt", "role", "rank", "is_vip", "is_svip", "email"}) {
            o.add(k, u.get(k));
        }
        boolean vip = u.get("is_vip").getAsBoolean();
        boolean svip = u.get("is_svip").getAsBoolean();
        o.addProperty("isVip", vip);
        o.addProperty("vip", vip);
        o.addProperty("isSVip", svip);
        o.addProperty("sVip", svip);
        o.addProperty("svip", svip);
        return o;
    }

    static boolean isSvip(JsonObject u) {
        return u != null && u.get("is_svip").getAsBoolean();
    }

    static boolean bought(JsonObject u, int vipCourseId) {
        if (u == null) return false;
        for (JsonElement e : u.getAsJsonArray("bought")) {
            if (e.getAsInt() == vipCourseId) return true;
        }
        return false;
    }

    /** Bought or SVIP: may watch the VIP course and its lives. */
    static boolean mayWatch(JsonObject u, int vipCourseId) {
        return isSvip(u) || bought(u, vipCourseId);
    }

    Upload addUpload(String contentType, String ext, byte[] bytes) {
        Upload up = new Upload(nextUploadId++, contentType, ext, bytes);
        uploads.put(up.id, up);
        return up;
    }

    // ---- catalogue

    JsonArray list(String key) {
        return seed.getAsJsonArray(key);
    }

    static JsonObject byId(JsonArray a, int id, String idKey) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get(idKey).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject openCourse(int id) {
        return byId(list("openCourses"), id, "id");
    }

    JsonObject vipCourse(int id) {
        return byId(list("vipCourses"), id, "id");
    }

    String teacherName(JsonObject course) {
        return byId(list("teachers"), course.get("teacher_id").getAsInt(), "id").get("name").getAsString();
    }

    JsonObject teacher(JsonObject course) {
        return byId(list("teachers"), course.get("teacher_id").getAsInt(), "id");
    }

    String categoryName(int id) {
        JsonObject c = byId(list("categories"), id, "id");
        return c == null ? "" : c.get("name").getAsString();
    }

    /** Cover URL of an image name, the way ThumbUtil builds it. */
    static String cover(JsonObject course) {
        String n = course.get("image").getAsString();
        return "http://f.cdn.example/uploaded/" + n.substring(0, 2) + "/" + n.substring(2, 4) + "/"
                + n.substring(4, 6) + "/" + n + ".jpg";
    }

    /** The period (open, VIP, class or replay) with this id and the course holding it, or null. */
    JsonObject[] period(int periodId) {
        for (String key : new String[]{"openCourses", "vipCourses"}) {
            for (JsonElement c : list(key)) {
                JsonObject co = c.getAsJsonObject();
                List<JsonArray> lists = new ArrayList<>();
                lists.add(co.getAsJsonArray("periods"));
                if (co.has("taped")) lists.add(co.getAsJsonArray("taped"));
                if (co.has("classes")) {
                    for (JsonElement k : co.getAsJsonArray("classes")) lists.add(k.getAsJsonObject().getAsJsonArray("periods"));
                }
                for (JsonArray ps : lists) {
                    JsonObject p = byId(ps, periodId, "id");
                    if (p != null) return new JsonObject[]{p, co};
                }
            }
        }
        return null;
    }

    // ---- lives

    JsonObject liveCourse(int id) {
        return byId(list("liveCourses"), id, "id");
    }

    JsonObject vipLive(int id) {
        return byId(list("vipLives"), id, "id");
    }

    /** The open live course for a course id or one of its lesson ids, or null. */
    JsonObject liveCourseOf(int id) {
        JsonObject c = liveCourse(id);
        if (c != null) return c;
        for (JsonElement e : list("liveCourses")) {
            if (byId(e.getAsJsonObject().getAsJsonArray("lessons"), id, "id") != null) return e.getAsJsonObject();
        }
        return null;
    }

    long start(JsonObject lesson) {
        return at(lesson, "start_min");
    }

    long end(JsonObject lesson) {
        return start(lesson) + lesson.get("minutes").getAsLong() * 60;
    }

    /** 1 live, 2 not started, 3 ended, from the clock. */
    int status(JsonObject lesson) {
        long n = now();
        if (n < start(lesson)) return 2;
        return n < end(lesson) ? 1 : 3;
    }

    /** The lesson in progress or the next one; the last one when all have ended. */
    JsonObject currentLesson(JsonObject liveCourse) {
        JsonArray ls = liveCourse.getAsJsonArray("lessons");
        for (JsonElement e : ls) {
            if (end(e.getAsJsonObject()) > now()) return e.getAsJsonObject();
        }
        return ls.get(ls.size() - 1).getAsJsonObject();
    }

    boolean registered(int liveCourseId, JsonObject u) {
        LinkedHashMap<Integer, Long> m = registrations.get(liveCourseId);
        return u != null && m != null && m.containsKey(u.get("id").getAsInt());
    }

    /** Teacher's name of a live id (open live course or lesson, or VIP live), "" if unknown. */
    synchronized String liveTeacherName(int liveId) {
        JsonObject c = liveCourseOf(liveId);
        if (c != null) return teacherName(c);
        JsonObject v = vipLive(liveId);
        if (v != null) return teacherName(vipCourse(v.get("vip_course_id").getAsInt()));
        return "";
    }
}
