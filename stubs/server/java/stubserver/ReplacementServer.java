// Replacement of the school's API server for tests: the /v2 API the app calls (accounts, catalogue,
// favourites, my courses, play log, lives, version), computed from the request and real state seeded
// from stubserver/seed.json; requests for the video host go to VideoHost, the live chat to ChatServer.
// Start: ReplacementServer s = ReplacementServer.start(); s.applySystemProperties(); ... s.stop();
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ReplacementServer {

    /** An answer with a 4xx status and {"message": ...}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Req {
        String method;
        String path;
        String rawQuery;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        Map<String, Object[]> parts = new HashMap<>();
        JsonObject user;
        String setCookie;

        String p(String k) {
            return query.containsKey(k) ? query.get(k) : form.get(k);
        }

        int i(String k, int dflt) {
            String v = p(k);
            try {
                return v == null || v.isEmpty() ? dflt : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private HttpServer http;
    private ExecutorService executor;
    private ChatServer chat;
    private volatile Store store;
    private int port;
    private final Object held = new Object();
    private boolean holdLast;
    private boolean holdInfo;
    private boolean infoHeld;

    public static ReplacementServer start() throws IOException {
        ReplacementServer s = new ReplacementServer();
        s.store = new Store();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.port = s.http.getAddress().getPort();
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.executor);
        final ReplacementServer self = s;
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    self.handle(ex);
                } finally {
                    ex.close();
                }
            }
        });
        s.http.start();
        try {
            s.chat = new ChatServer(s.store);
        } catch (IOException | RuntimeException | Error e) {
            s.http.stop(0);
            s.executor.shutdownNow();
            throw e;
        }
        return s;
    }

    public int port() {
        return port;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        chat.stop();
    }

    /** Points the app (API host, proxy for the fixed outside hosts, the video SDK's port) at this server. */
    public void applySystemProperties() {
        System.setProperty("garravex.api.host", base() + "/v2");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost");
        // https (the crash reporter's uploads) goes nowhere outside this machine either
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        System.setProperty("polyv.local.port", String.valueOf(port));
    }

    /** The logged-in user (as the API shows it) of a Cookie header, or null. */
    public JsonObject userForCookieHeader(String cookieHeader) {
        synchronized (store) {
            JsonObject u = store.userForCookie(cookieHeader);
            return u == null ? null : Store.userView(u);
        }
    }

    /** Drops all state: the store is loaded fresh from seed.json, as at a start. */
    public void reset() throws IOException {
        holdLastSegments(false);
        holdNextVideoInfo(false);
        Store fresh = new Store();
        store = fresh;
        chat.store = fresh;
    }

    /** The version /version/{n} announces. */
    public void setVersion(int code, boolean forceUpdate, String updateText) {
        synchronized (store) {
            store.versionCode = code;
            store.forceUpdate = forceUpdate;
            store.updateCon = updateText;
        }
    }

    /** Makes a user a buyer of a VIP course. */
    public void setBought(String username, int vipCourseId) {
        synchronized (store) {
            store.userByName(username).getAsJsonArray("bought").add(vipCourseId);
        }
    }

    /** Schedules n more lives of a VIP course: copies of its first live, a day apart, with new ids. */
    public void addVipLives(int vipCourseId, int n) {
        synchronized (store) {
            JsonArray lives = store.list("vipLives");
            JsonObject first = null;
            int id = 0;
            for (JsonObject l : objs(lives)) {
                id = Math.max(id, l.get("id").getAsInt());
                if (first == null && l.get("vip_course_id").getAsInt() == vipCourseId) first = l;
            }
            for (int i = 1; i <= n; i++) {
                JsonObject copy = first.deepCopy();
                copy.addProperty("id", id + i);
                copy.addProperty("start_min", first.get("start_min").getAsLong() + 1440L * i);
                lives.add(copy);
            }
        }
    }

    /** While on, a GET of any video's last segment waits until it is turned off (a download stays mid-way). */
    public void holdLastSegments(boolean hold) {
        synchronized (held) {
            holdLast = hold;
            held.notifyAll();
        }
    }

    /** While on, the next video-info request waits until it is turned off; later ones pass (answers arrive out of order). */
    public void holdNextVideoInfo(boolean hold) {
        synchronized (held) {
            holdInfo = hold;
            held.notifyAll();
        }
    }

    private void awaitRelease(HttpExchange ex, String path) {
        if (path.equals("/uc/video/info")) {
            synchronized (held) {
                if (!holdInfo || infoHeld) return;
                infoHeld = true;
                while (holdInfo) {
                    try {
                        held.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                infoHeld = false;
            }
            return;
        }
        if (!"GET".equals(ex.getRequestMethod()) || !path.endsWith("_" + (VideoHost.SEGMENTS - 1) + ".ts")) return;
        synchronized (held) {
            while (holdLast) {
                try {
                    held.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The chat room URL /v2/live/chat returns for a live id. */
    public String chatRoomUrl(int liveId) {
        return chat.roomUrl(liveId);
    }

    private String base() {
        return "http://127.0.0.1:" + port;
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "/" : uri.getPath();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.lastIndexOf(':') > 0) host = host.substring(0, host.lastIndexOf(':'));
        }
        boolean local = host == null || host.equals("127.0.0.1") || host.equals("localhost");
        if (path.startsWith("/uploads/")) {
            serveUpload(ex, path);
            return;
        }
        if (!local || path.startsWith("/hls/")) {
            awaitRelease(ex, path);
            if (!new VideoHost(port).handle(ex)) sendJson(ex, 404, error(404, "Not Found"), null);
            return;
        }
        if (path.startsWith("/apk/")) {
            byte[] apk = ("PK\u0003\u0004 stand-in package " + path).getBytes("UTF-8");
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.rawQuery = uri.getRawQuery();
        parseUrlEncoded(r.rawQuery, r.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, r);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, "UTF-8"), r.form);
        }
        if (!path.startsWith("/v2/")) {
            sendJson(ex, 404, error(404, "Not Found"), null);
            return;
        }
        r.path = path.substring(3);
        int status = 200;
        JsonElement out;
        synchronized (store) {
            r.user = store.userForCookie(ex.getRequestHeaders().getFirst("Cookie"));
            try {
                out = route(r);
            } catch (ApiError e) {
                status = e.status;
                out = error(e.status, e.getMessage());
            }
        }
        sendJson(ex, status, out, r.setCookie);
    }

    /**
     * Only "message": the app hands 4xx bodies to its Gson parser too, so keys such as "status" or
     * "name" would land in the fields of whatever bean the call expects.
     */
    private static JsonObject error(int status, String message) {
        return obj("message", message);
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement json, String setCookie) throws IOException {
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private void serveUpload(HttpExchange ex, String path) throws IOException {
        String name = path.substring("/uploads/".length());
        int dot = name.indexOf('.');
        Store.Upload up = null;
        synchronized (store) {
            try {
                up = store.uploads.get(Integer.valueOf(dot < 0 ? name : name.substring(0, dot)));
            } catch (NumberFormatException ignored) {
            }
        }
        if (up == null) {
            sendJson(ex, 404, error(404, "Not Found"), null);
        } else {
            send(ex, 200, up.contentType, up.bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    /** Multipart parts by name: {filename or null, content type or null, bytes}. */
    private static void parseMultipart(byte[] body, String type, Req r) throws IOException {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "");
        if (boundary.indexOf(';') >= 0) boundary = boundary.substring(0, boundary.indexOf(';'));
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, "UTF-8");
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerParam(head, "name");
            if (name != null) {
                String contentType = null;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) contentType = line.substring(13).trim();
                }
                String filename = headerParam(head, "filename");
                if (filename == null) {
                    r.form.put(name, new String(data, "UTF-8"));
                } else {
                    r.parts.put(name, new Object[]{filename, contentType, data});
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        String k = " " + key + "=\"";
        int i = head.indexOf(k);
        if (i < 0) k = ";" + key + "=\"";
        i = head.indexOf(k);
        if (i < 0) return null;
        int e = head.indexOf('"', i + k.length());
        return e < 0 ? null : head.substring(i + k.length(), e);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- router

    private JsonElement route(Req r) {
        String[] s = r.path.substring(1).split("/");
        String m = r.method;
        String p = r.path;
        // accounts
        if (p.equals("/session")) return post(r) ? login(r) : notAllowed();
        if (p.equals("/member")) return post(r) ? register(r) : notAllowed();
        if (p.equals("/o-auth")) {
            if (m.equals("GET")) return oauthLogin(r);
            return post(r) ? oauthRegister(r) : notAllowed();
        }
        if (s.length == 2 && s[0].equals("o-auth")) return m.equals("PUT") ? oauthBind(r, s[1]) : notAllowed();
        if (p.equals("/image")) return post(r) ? upload(r) : notAllowed();
        if (p.equals("/user/avatar")) return m.equals("PUT") ? avatar(r) : notAllowed();
        if (s.length == 2 && s[0].equals("version")) return version();
        // everything else is read with GET except the two POSTs below
        if (p.equals("/favor/create-to-theme")) return post(r) ? favour(r, "create") : notAllowed();
        if (p.equals("/live/send-flowers")) return post(r) ? sendFlowers(r) : notAllowed();
        if (!m.equals("GET")) return notAllowed();
        // catalogue
        if (p.equals("/course/get-category")) return categories();
        if (p.equals("/course/tags")) return tags(r);
        if (s.length >= 2 && s[0].equals("course") && (s[1].equals("open") || s[1].equals("vip") || s[1].equals("taped"))) {
            boolean open = s[1].equals("open");
            if (s.length == 2 && !s[1].equals("taped")) return courseList(r, open);
            int id = intOr404(s[2]);
            if (s.length == 3 && !s[1].equals("taped")) return open ? openDetail(r, id) : vipDetail(r, id);
            if (s.length == 4 && s[3].equals("periods")) return periods(r, s[1], id);
        }
        if (p.equals("/course/get-all-class") || p.equals("/course/get-all-dl-class")) return allClasses(r);
        if (p.equals("/course/get-class") || p.equals("/course/get-dl-class")) return classPeriods(r);
        if (p.equals("/search")) return search(r);
        // favourites, my courses, play log
        if (p.equals("/favor/delete-to-theme")) return favour(r, "delete");
        if (p.equals("/favor/status-to-theme")) return favour(r, "status");
        if (p.equals("/favor/course/open")) return favourites(r);
        if (p.equals("/favor/batch-delete")) return batchDelete(r);
        if (p.equals("/user/course")) return myCourses(r);
        if (p.equals("/user/course-category")) return myCourseCategories(r);
        if (p.equals("/video-play-log")) return playLog(r);
        // lives
        if (p.equals("/new-live/live-list")) return liveList(r);
        if (p.equals("/new-live/live-open")) return liveOpen(r);
        if (p.equals("/new-live/course-register")) return courseRegister(r);
        if (p.equals("/new-live/live-status")) return liveStatus(r);
        if (p.equals("/new-live/get-schedule")) return schedule(r);
        if (p.equals("/new-live/get-student")) return students(r);
        if (p.equals("/new-live/get-open-live")) return myOpenLives(r);
        if (p.equals("/live/list")) return myVipLives(r);
        if (p.equals("/live/chat")) return chatInfo(r);
        if (p.equals("/live/flowers")) return flowersOf(r);
        if (p.equals("/live/get-course-rtmp")) return liveUrl(r);
        throw new ApiError(404, "页面未找到");
    }

    private static boolean post(Req r) {
        return r.method.equals("POST");
    }

    private static JsonElement notAllowed() {
        throw new ApiError(405, "Method Not Allowed");
    }

    private static int intOr404(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ApiError(404, "页面未找到");
        }
    }

    private static JsonObject me(Req r) {
        if (r.user == null) throw new ApiError(401, "请先登录");
        return r.user;
    }

    private static String required(Req r, String key, String message) {
        String v = r.p(key);
        if (v == null || v.trim().isEmpty()) throw new ApiError(422, message);
        return v.trim();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    private static JsonObject data(JsonElement d) {
        return obj("data", d);
    }

    private static JsonArray arr(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** Sorts by "field" or "-field" of the items (numbers), stable. */
    private static void sort(List<JsonObject> items, String sort, String dflt) {
        String s = sort == null || sort.isEmpty() ? dflt : sort;
        final boolean desc = s.startsWith("-");
        final String field = desc ? s.substring(1) : s;
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                double x = a.has(field) ? a.get(field).getAsDouble() : 0;
                double y = b.has(field) ? b.get(field).getAsDouble() : 0;
                return desc ? Double.compare(y, x) : Double.compare(x, y);
            }
        });
    }

    /** Paging A: _items, _links (next as an absolute URL keeping the query, absent on the last page), _meta. */
    private JsonObject pageA(Req r, List<JsonObject> items, int dfltPer) {
        int per = Math.max(1, r.i("per-page", r.i("per_page", dfltPer)));
        int page = Math.max(1, r.i("page", 1));
        int from = Math.min(items.size(), (page - 1) * per);
        int to = Math.min(items.size(), from + per);
        int pageCount = (items.size() + per - 1) / per;
        JsonObject links = obj("self", obj("href", pageUrl(r, page)));
        if (page < pageCount) links.add("next", obj("href", pageUrl(r, page + 1)));
        return obj("_items", arr(items.subList(from, to)), "_links", links,
                "_meta", obj("totalCount", items.size(), "pageCount", pageCount, "currentPage", page, "perPage", per));
    }

    private String pageUrl(Req r, int page) {
        StringBuilder q = new StringBuilder();
        if (r.rawQuery != null) {
            for (String pair : r.rawQuery.split("&")) {
                if (pair.isEmpty() || pair.equals("page") || pair.startsWith("page=")) continue;
                q.append(pair).append('&');
            }
        }
        q.append("page=").append(page);
        return base() + "/v2" + r.path + "?" + q;
    }

    /** Paging B: page 1, 2, ...; a page past the end is empty. */
    private static List<JsonObject> pageB(Req r, List<JsonObject> items, int dfltPer) {
        int per = Math.max(1, r.i("per-page", dfltPer));
        int page = Math.max(1, r.i("page", 1));
        int from = Math.min(items.size(), (page - 1) * per);
        return items.subList(from, Math.min(items.size(), from + per));
    }

    // ---- accounts

    private JsonElement signedIn(Req r, JsonObject u) {
        String token = store.newSession(u);
        r.setCookie = "__xst__=" + token + "; Path=/; Max-Age=2592000";
        return Store.userView(u);
    }

    private JsonElement login(Req r) {
        String username = required(r, "username", "用户名不能为空");
        String password = required(r, "password", "密码不能为空");
        JsonObject u = store.userByName(username);
        if (u == null || !u.get("password").getAsString().equals(password)) throw new ApiError(422, "用户名或密码错误");
        return signedIn(r, u);
    }

    private JsonElement register(Req r) {
        String username = required(r, "username", "用户名不能为空");
        String password = required(r, "password", "密码不能为空");
        if (store.userByName(username) != null) throw new ApiError(422, "用户名“" + username + "”已被占用");
        return signedIn(r, store.addUser(username, password, r.p("email")));
    }

    private static String oauthKey(Req r, String id) {
        String type = required(r, "type", "缺少第三方类型");
        if (id == null || id.isEmpty()) throw new ApiError(422, "缺少第三方账号");
        return type + ":" + id;
    }

    private JsonElement oauthLogin(Req r) {
        Integer uid = store.oauth.get(oauthKey(r, r.p("id")));
        if (uid == null) return obj("message", "该第三方账号尚未绑定");
        return signedIn(r, store.users.get(uid));
    }

    private JsonElement oauthRegister(Req r) {
        String key = oauthKey(r, r.query.get("id"));
        if (store.oauth.containsKey(key)) throw new ApiError(422, "该第三方账号已绑定");
        String username = required(r, "username", "用户名不能为空");
        if (store.userByName(username) != null) throw new ApiError(422, "用户名“" + username + "”已被占用");
        JsonObject u = store.addUser(username, null, r.p("email"));
        store.oauth.put(key, u.get("id").getAsInt());
        return signedIn(r, u);
    }

    private JsonElement oauthBind(Req r, String rawId) {
        String id;
        try {
            id = URLDecoder.decode(rawId, "UTF-8");
        } catch (Exception e) {
            id = rawId;
        }
        String key = oauthKey(r, id);
        String username = required(r, "username", "用户名不能为空");
        String password = required(r, "password", "密码不能为空");
        JsonObject u = store.userByName(username);
        if (u == null || !u.get("password").getAsString().equals(password)) throw new ApiError(422, "用户名或密码错误");
        store.oauth.put(key, u.get("id").getAsInt());
        return signedIn(r, u);
    }

    private JsonElement upload(Req r) {
        me(r);
        Object[] part = r.parts.get("upfile");
        if (part == null) throw new ApiError(422, "请选择要上传的图片");
        String filename = (String) part[0];
        String ext = filename.lastIndexOf('.') >= 0 ? filename.substring(filename.lastIndexOf('.') + 1).toLowerCase() : "jpg";
        String type = (String) part[1];
        if (type == null || type.equals("application/octet-stream")) type = ext.equals("png") ? "image/png" : "image/jpeg";
        Store.Upload up = store.addUpload(type, ext, (byte[]) part[2]);
        return obj("status", true, "fileId", up.id, "id", up.id, "url", uploadUrl(up));
    }

    private String uploadUrl(Store.Upload up) {
        return base() + "/uploads/" + up.id + "." + up.ext;
    }

    private JsonElement avatar(Req r) {
        JsonObject u = me(r);
        Store.Upload up = store.uploads.get(r.i("avatar", -1));
        if (up == null) throw new ApiError(422, "头像图片不存在");
        u.addProperty("avatar", uploadUrl(up));
        return Store.userView(u);
    }

    private JsonElement version() {
        return obj("versionCode", store.versionCode, "force_update", store.forceUpdate, "updateCon", store.updateCon,
                "url", base() + "/apk/garravex-" + store.versionCode + ".apk");
    }

    // ---- catalogue

    private JsonElement categories() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : objs(store.list("categories"))) l.add(obj("id", c.get("id"), "name", c.get("name")));
        return arr(l);
    }

    private JsonElement tags(Req r) {
        int catId = r.i("catId", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : objs(store.list("tags"))) {
            if (catId <= 0 || t.get("catId").getAsInt() == catId) l.add(t);
        }
        return arr(l);
    }

    private JsonObject periodView(JsonObject p, JsonObject course, int order, int classId, boolean open) {
        String title = p.has("name") ? p.get("name").getAsString() : p.get("subject").getAsString();
        return obj("id", p.get("id"), "course_id", course.get("id"), "course_class_id", classId,
                "subject", title, "name", title, "is_free", open ? 1 : (p.has("is_free") ? p.get("is_free").getAsInt() : 0),
                "status", 1, "play_status", 0, "period_order", order, "video_long", p.get("video_long"), "type", open ? 1 : 2,
                "start_time", p.has("start_min") ? String.valueOf(store.at(p, "start_min")) : "",
                "end_time", p.has("start_min") ? String.valueOf(store.at(p, "start_min") + 3600) : "",
                "up", 0, "down", 0, "gkk_id", 0, "live_course_id", 0, "channel", 0, "play_count", 0,
                "video_url", p.get("vid"));
    }

    private List<JsonObject> periodViews(JsonObject course, String kind) {
        boolean open = kind.equals("open");
        JsonArray ps = course.getAsJsonArray(kind.equals("taped") ? "taped" : "periods");
        List<JsonObject> l = new ArrayList<>();
        for (int i = 0; i < ps.size(); i++) l.add(periodView(ps.get(i).getAsJsonObject(), course, i + 1, 0, open));
        return l;
    }

    private JsonObject latest(JsonObject course, boolean open) {
        List<JsonObject> l = periodViews(course, open ? "open" : "vip");
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    private JsonObject teacherView(JsonObject course) {
        JsonObject t = store.teacher(course);
        return obj("id", t.get("id"), "name", t.get("name"));
    }

    private JsonObject courseItem(JsonObject c, boolean open) {
        String cover = Store.cover(c);
        return obj("id", c.get("id"), "name", c.get("name"), "category_id", c.get("category_id"),
                "category_name", store.categoryName(c.get("category_id").getAsInt()),
                "thumbUrl", cover, "imageUrl", cover, "coverUrl", cover, "teacher", teacherView(c),
                "latestPeriod", latest(c, open), "vip", !open, "updated_dt", store.at(c, "updated_min"),
                "studentCount", studentCount(c, open));
    }

    private int studentCount(JsonObject c, boolean open) {
        int n = c.get("studentCount").getAsInt();
        if (!open) {
            for (JsonObject u : store.users.values()) {
                if (Store.bought(u, c.get("id").getAsInt())) n++;
            }
        }
        return n;
    }

    private JsonElement courseList(Req r, boolean open) {
        int catId = r.i("catId", 0);
        String tag = r.p("tag");
        int tagId = -1;
        if (!open && tag != null && !tag.isEmpty()) {
            tagId = 0;
            for (JsonObject t : objs(store.list("tags"))) {
                if (t.get("name").getAsString().equals(tag)) tagId = t.get("tag_id").getAsInt();
            }
        }
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : objs(store.list(open ? "openCourses" : "vipCourses"))) {
            if (catId > 0 && c.get("category_id").getAsInt() != catId) continue;
            if (tagId >= 0 && !c.getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(tagId))) continue;
            l.add(courseItem(c, open));
        }
        sort(l, r.p("sort"), "-updated_dt");
        return pageA(r, l, 20);
    }

    private JsonObject detail(Req r, JsonObject c, boolean open, boolean bought) {
        JsonObject d = courseItem(c, open);
        String intro = open ? c.get("info").getAsString() : c.get("cover_txt").getAsString();
        d.addProperty("info", intro);
        d.addProperty("cover_txt", intro);
        d.addProperty("price", open ? "0.00" : c.get("price").getAsString());
        d.addProperty("updating", c.get("updating").getAsInt());
        d.addProperty("isBought", bought);
        d.addProperty("bought", bought);
        d.addProperty("is_bought", bought);
        d.add("_links", obj("share", base() + "/v2/course/" + (open ? "open/" : "vip/") + c.get("id").getAsInt()));
        return d;
    }

    private JsonElement openDetail(Req r, int id) {
        JsonObject c = store.openCourse(id);
        if (c == null) throw new ApiError(404, "课程不存在");
        return detail(r, c, true, false);
    }

    private JsonElement vipDetail(Req r, int id) {
        JsonObject c = store.vipCourse(id);
        if (c == null) throw new ApiError(404, "课程不存在");
        JsonObject d = detail(r, c, false, Store.bought(r.user, id));
        List<JsonObject> free = new ArrayList<>();
        for (JsonObject p : periodViews(c, "vip")) {
            if (p.get("is_free").getAsInt() == 1) free.add(p);
        }
        d.add("freePeriods", arr(free));
        return d;
    }

    private JsonElement periods(Req r, String kind, int id) {
        JsonObject c = kind.equals("open") ? store.openCourse(id) : store.vipCourse(id);
        if (c == null) throw new ApiError(404, "课程不存在");
        List<JsonObject> l = periodViews(c, kind);
        sort(l, r.p("sort"), "period_order");
        return pageA(r, l, kind.equals("taped") ? 20 : 12);
    }

    private JsonElement allClasses(Req r) {
        JsonObject c = store.vipCourse(r.i("id", -1));
        if (c == null) throw new ApiError(404, "课程不存在");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject k : objs(c.getAsJsonArray("classes"))) items.add(obj("id", k.get("id"), "desc", k.get("desc")));
        return data(obj("current", items.isEmpty() ? null : items.get(0), "items", arr(items)));
    }

    private JsonElement classPeriods(Req r) {
        JsonObject c = store.vipCourse(r.i("id", -1));
        if (c == null) throw new ApiError(404, "课程不存在");
        JsonObject k = Store.byId(c.getAsJsonArray("classes"), r.i("class_id", -1), "id");
        if (k == null) throw new ApiError(404, "班级不存在");
        List<JsonObject> l = new ArrayList<>();
        JsonArray ps = k.getAsJsonArray("periods");
        for (int i = 0; i < ps.size(); i++) l.add(periodView(ps.get(i).getAsJsonObject(), c, i + 1, k.get("id").getAsInt(), false));
        return data(arr(l));
    }

    private JsonElement search(Req r) {
        String q = r.p("q") == null ? "" : r.p("q").trim().toLowerCase();
        List<JsonObject> l = new ArrayList<>();
        if (!q.isEmpty()) {
            for (JsonObject c : objs(store.list("vipCourses"))) {
                if (!c.get("name").getAsString().toLowerCase().contains(q)) continue;
                long updated = store.at(c, "updated_min");
                l.add(obj("id", c.get("id"), "name", c.get("name"), "teacher", teacherView(c),
                        "studentCount", studentCount(c, false), "code", "C" + c.get("id").getAsInt(),
                        "intro", c.get("cover_txt"), "perio", c.getAsJsonArray("periods").size(),
                        "created_dt", (int) (store.t0 - 86400 * 30), "category_id", c.get("category_id"),
                        "handover_id", 0, "cover", c.get("image"), "image_id", c.get("image"), "priority", "0",
                        "status", 1, "download_url", "", "validity_period", "365", "template", "",
                        "is_complete", c.get("updating").getAsInt() == 0 ? 1 : 0, "updated_dt", (int) updated,
                        "coverImageUrl", Store.cover(c), "latestPeriod", latest(c, false)));
            }
        }
        return obj("course", obj("result", arr(pageB(r, l, 20))));
    }

    // ---- favourites, my courses, play log

    private LinkedHashMap<Integer, Long> favs(JsonObject u) {
        LinkedHashMap<Integer, Long> m = store.favourites.get(u.get("id").getAsInt());
        if (m == null) {
            m = new LinkedHashMap<>();
            store.favourites.put(u.get("id").getAsInt(), m);
        }
        return m;
    }

    private JsonElement favour(Req r, String op) {
        JsonObject u = me(r);
        int id = r.i("res_id", -1);
        if (store.openCourse(id) == null) throw new ApiError(404, "课程不存在");
        LinkedHashMap<Integer, Long> m = favs(u);
        if (op.equals("create")) {
            if (!m.containsKey(id)) m.put(id, Store.now());
            return obj("status", 1);
        }
        if (op.equals("delete")) return obj("status", m.remove(id) != null ? 1 : 0);
        return obj("status", m.containsKey(id) ? 1 : 0);
    }

    private JsonElement favourites(Req r) {
        JsonObject u = me(r);
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : favs(u).entrySet()) {
            JsonObject c = store.openCourse(e.getKey());
            JsonObject latest = latest(c, true);
            JsonObject res = obj("id", c.get("id"), "name", c.get("name"), "thumb", c.get("image"),
                    "thumbUrl", Store.cover(c), "coverUrl1", Store.cover(c), "info", c.get("info"),
                    "course_category_id", c.get("category_id"), "teacher_id", c.get("teacher_id"), "status", 1,
                    "updating", c.get("updating"), "updated_dt", store.at(c, "updated_min"),
                    "teacher", teacherView(c), "studentCount", c.get("studentCount"),
                    "latestPeriod", latest == null ? null : obj("period_order", latest.get("period_order")));
            l.add(obj("id", u.get("id").getAsInt() * 1000 + e.getKey(), "user_id", u.get("id"), "res_type", 7,
                    "res_id", e.getKey(), "type", 0, "created_dt", e.getValue(), "updated_dt", e.getValue(), "res", res));
        }
        sort(l, "-created_dt", "-created_dt");
        return pageA(r, l, 10);
    }

    private JsonElement batchDelete(Req r) {
        JsonObject u = me(r);
        LinkedHashMap<Integer, Long> m = favs(u);
        int n = 0;
        for (String id : required(r, "res_id", "请选择要删除的收藏").split(",")) {
            try {
                if (m.remove(Integer.valueOf(id.trim())) != null) n++;
            } catch (NumberFormatException ignored) {
            }
        }
        return obj("status", 1, "count", n);
    }

    private List<JsonObject> myVipCourses(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : objs(store.list("vipCourses"))) {
            if (Store.mayWatch(u, c.get("id").getAsInt())) l.add(c);
        }
        return l;
    }

    private JsonElement myCourses(Req r) {
        JsonObject u = me(r);
        int cat = r.i("category_id", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : myVipCourses(u)) {
            if (cat > 0 && c.get("category_id").getAsInt() != cat) continue;
            int total = c.getAsJsonArray("periods").size();
            int watched = 0;
            for (JsonObject log : store.playLog) {
                if (log.get("user_id").getAsInt() == u.get("id").getAsInt() && log.get("course").getAsString().equals("vip")
                        && log.get("course_id").getAsInt() == c.get("id").getAsInt()) watched++;
            }
            JsonObject latest = latest(c, false);
            l.add(obj("id", c.get("id"), "name", c.get("name"), "cover_url", Store.cover(c),
                    "is_complete", c.get("updating").getAsInt() == 0 ? 1 : 0,
                    "progress", total == 0 ? 0 : Math.min(100, watched * 100 / total),
                    "category_id", c.get("category_id"), "updated_dt", store.at(c, "updated_min"),
                    "latestPeriod", latest == null ? null : obj("period_order", latest.get("period_order"))));
        }
        sort(l, r.p("sort"), "-updated_dt");
        return pageA(r, l, 12);
    }

    private JsonElement myCourseCategories(Req r) {
        JsonObject u = me(r);
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (JsonObject c : myVipCourses(u)) ids.add(c.get("category_id").getAsInt());
        List<JsonObject> l = new ArrayList<>();
        for (Integer id : ids) l.add(obj("id", id, "name", store.categoryName(id)));
        return arr(l);
    }

    private JsonElement playLog(Req r) {
        JsonObject u = me(r);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject log : store.playLog) {
            if (log.get("user_id").getAsInt() != u.get("id").getAsInt()) continue;
            JsonObject[] pc = store.period(log.get("period_id").getAsInt());
            if (pc == null) continue;
            boolean open = log.get("course").getAsString().equals("open");
            JsonObject c = pc[1];
            JsonArray ps = c.getAsJsonArray("periods");
            int order = 0;
            for (int i = 0; i < ps.size(); i++) {
                if (ps.get(i).getAsJsonObject().get("id").getAsInt() == pc[0].get("id").getAsInt()) order = i + 1;
            }
            String periodName = pc[0].has("name") ? pc[0].get("name").getAsString() : pc[0].get("subject").getAsString();
            JsonObject format = obj("image", c.get("image"), "name", c.get("name"), "periodName", periodName,
                    "periodOrder", order, "periodUrl", pc[0].get("vid"), "isGkkCourse", open, "isCourse", !open,
                    "isTaped", false, "isMobilePlatform", true);
            l.add(obj("res_id", String.valueOf(c.get("id").getAsInt()), "period_id", String.valueOf(pc[0].get("id").getAsInt()),
                    "user_id", String.valueOf(u.get("id").getAsInt()), "play_time", String.valueOf(log.get("play_time").getAsInt()),
                    "res_type", open ? 7 : 1, "platform", 2, "created_dt", log.get("created_dt"), "format", format));
        }
        sort(l, r.p("sort"), "-created_dt");
        return pageA(r, l, 5);
    }

    // ---- lives

    private JsonObject openLiveItem(JsonObject c, JsonObject u) {
        JsonObject lesson = store.currentLesson(c);
        return obj("id", c.get("id"), "course_id", c.get("id"), "name", c.get("name"), "image_url", Store.cover(c),
                "teacher_name", store.teacherName(c), "category_name", store.categoryName(c.get("category_id").getAsInt()),
                "category_id", c.get("category_id"), "course_type", 1, "status", store.status(lesson),
                "is_paid", store.registered(c.get("id").getAsInt(), u) ? 1 : 0,
                "start_time", String.valueOf(store.start(lesson)), "end_time", String.valueOf(store.end(lesson)),
                "subject", lesson.get("subject"));
    }

    private JsonObject vipLiveItem(JsonObject v, JsonObject u) {
        JsonObject c = store.vipCourse(v.get("vip_course_id").getAsInt());
        return obj("id", v.get("id"), "course_id", c.get("id"), "name", v.get("subject"), "image_url", Store.cover(c),
                "teacher_name", store.teacherName(c), "category_name", store.categoryName(c.get("category_id").getAsInt()),
                "category_id", c.get("category_id"), "course_type", v.get("course_type"), "status", store.status(v),
                "is_paid", Store.mayWatch(u, c.get("id").getAsInt()) ? 1 : 0,
                "start_time", String.valueOf(store.start(v)), "end_time", String.valueOf(store.end(v)),
                "subject", v.get("subject"));
    }

    private JsonElement liveList(Req r) {
        int cat = r.i("categoryId", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : objs(store.list("liveCourses"))) l.add(openLiveItem(c, r.user));
        for (JsonObject v : objs(store.list("vipLives"))) l.add(vipLiveItem(v, r.user));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) {
            if (cat <= 0 || o.get("category_id").getAsInt() == cat) out.add(o);
        }
        sort(out, "start_time", "start_time");
        sort(out, "status", "status");
        return data(arr(pageB(r, out, 20)));
    }

    private JsonElement liveOpen(Req r) {
        int id = r.i("id", -1);
        JsonObject c = store.liveCourseOf(id);
        JsonObject teacherOf;
        String name;
        String info;
        String image;
        if (c != null) {
            teacherOf = c;
            name = c.get("name").getAsString();
            info = c.get("course_info").getAsString();
            image = Store.cover(c);
        } else {
            JsonObject v = store.vipLive(id);
            if (v == null) throw new ApiError(404, "直播不存在");
            teacherOf = store.vipCourse(v.get("vip_course_id").getAsInt());
            name = v.get("subject").getAsString();
            info = teacherOf.get("cover_txt").getAsString();
            image = Store.cover(teacherOf);
        }
        JsonObject t = store.teacher(teacherOf);
        return data(obj("name", name, "teacher_name", t.get("name"),
                "teacher_image", "http://i.cdn.example/teacher/" + t.get("id").getAsInt() + ".png",
                "image_url", image, "course_info", info, "teacher_intro", t.get("intro")));
    }

    private JsonObject openLiveCourse(Req r, String key) {
        JsonObject c = store.liveCourse(r.i(key, -1));
        if (c == null) throw new ApiError(404, "直播课程不存在");
        return c;
    }

    private JsonElement courseRegister(Req r) {
        JsonObject c = openLiveCourse(r, "course_id");
        int id = c.get("id").getAsInt();
        if ("register".equals(r.p("type"))) {
            JsonObject u = me(r);
            if (!store.registered(id, u)) store.registrations.get(id).put(u.get("id").getAsInt(), Store.now());
            return data(obj("status", 1));
        }
        // not signed up: -1 without a session, 0 for a user
        return data(obj("status", store.registered(id, r.user) ? 1 : r.user == null ? -1 : 0));
    }

    private JsonElement liveStatus(Req r) {
        JsonObject u = me(r);
        JsonObject c = openLiveCourse(r, "id");
        int id = c.get("id").getAsInt();
        if (!store.registered(id, u)) return data(obj("course_id", id, "live_status", 0, "msg", "尚未报名该直播课"));
        int s = store.status(store.currentLesson(c));
        return data(obj("course_id", id, "live_status", s == 1 ? 1 : s == 2 ? 0 : 2,
                "msg", s == 1 ? "正在直播" : s == 2 ? "直播尚未开始" : "直播已结束"));
    }

    private JsonElement schedule(Req r) {
        JsonObject c = openLiveCourse(r, "id");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject lesson : objs(c.getAsJsonArray("lessons"))) {
            l.add(obj("id", lesson.get("id"), "course_id", c.get("id"), "subject", lesson.get("subject"),
                    "live_status", store.status(lesson), "start_time", String.valueOf(store.start(lesson)),
                    "end_time", String.valueOf(store.end(lesson))));
        }
        sort(l, "start_time", "start_time");
        return data(arr(l));
    }

    private JsonElement students(Req r) {
        JsonObject c = openLiveCourse(r, "id");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : objs(c.getAsJsonArray("students"))) {
            l.add(obj("user_name", s.get("user_name"), "avatar", "http://i.cdn.example/avatar/student.png",
                    "created_dt", String.valueOf(store.at(s, "min"))));
        }
        for (Map.Entry<Integer, Long> e : store.registrations.get(c.get("id").getAsInt()).entrySet()) {
            JsonObject u = store.users.get(e.getKey());
            l.add(obj("user_name", u.get("name"), "avatar", u.get("avatar"), "created_dt", String.valueOf(e.getValue())));
        }
        sort(l, "created_dt", "created_dt");
        return data(arr(pageB(r, l, 20)));
    }

    private JsonElement myOpenLives(Req r) {
        JsonObject u = me(r);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : objs(store.list("liveCourses"))) {
            if (!store.registered(c.get("id").getAsInt(), u)) continue;
            JsonObject lesson = store.currentLesson(c);
            JsonArray ls = c.getAsJsonArray("lessons");
            l.add(obj("course_id", c.get("id"), "name", c.get("name"), "teacher_name", store.teacherName(c),
                    "start_time", String.valueOf(store.start(lesson)), "subject", lesson.get("subject"),
                    "course_count", ls.size(), "start_dt", String.valueOf(store.start(ls.get(0).getAsJsonObject())),
                    "end_dt", String.valueOf(store.end(ls.get(ls.size() - 1).getAsJsonObject())),
                    "image_url", Store.cover(c), "status", store.status(lesson)));
        }
        JsonArray page = arr(pageB(r, l, 20));
        return obj("data", page, "liveListOpenModels", page);
    }

    private JsonElement myVipLives(Req r) {
        JsonObject u = me(r);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : objs(store.list("vipLives"))) {
            JsonObject c = store.vipCourse(v.get("vip_course_id").getAsInt());
            if (!Store.mayWatch(u, c.get("id").getAsInt())) continue;
            l.add(obj("id", v.get("id"), "name", c.get("name"), "teacher_name", store.teacherName(c),
                    "start_time", String.valueOf(store.start(v)), "live_period_subject", v.get("subject"),
                    "image_url", Store.cover(c), "play_status", store.status(v),
                    "course_type", v.get("course_type").getAsInt() == 3 ? "A" : "V", "faq_id", v.get("faq_id")));
        }
        sort(l, "start_time", "start_time");
        return arr(pageB(r, l, 20));
    }

    /** The live behind a live id: an open live course (or its lesson) or a VIP live; 404 otherwise. */
    private JsonObject live(Req r) {
        int id = r.i("id", -1);
        JsonObject c = store.liveCourseOf(id);
        if (c != null) return c;
        JsonObject v = store.vipLive(id);
        if (v == null) throw new ApiError(404, "直播不存在");
        return v;
    }

    private JsonElement chatInfo(Req r) {
        JsonObject u = me(r);
        JsonObject l = live(r);
        return obj("userId", u.get("id"), "userName", u.get("name"), "userAvater", u.get("avatar"),
                "roomUrl", chat.roomUrl(l.get("id").getAsInt()), "video_id", l.has("channel") ? l.get("channel").getAsInt() : 0);
    }

    private JsonElement flowersOf(Req r) {
        JsonObject l = live(r);
        Integer n = store.flowers.get(l.get("id").getAsInt());
        return obj("flowers", n == null ? 0 : n, "result", 1, "time", 0);
    }

    private JsonElement sendFlowers(Req r) {
        JsonObject u = me(r);
        int id = live(r).get("id").getAsInt();
        Integer n = store.flowers.get(id);
        int count = n == null ? 0 : n;
        String key = u.get("id").getAsInt() + ":" + id;
        Long last = store.lastFlower.get(key);
        long now = Store.now();
        if (last != null && now - last < 90) return obj("flowers", count, "result", 0, "time", (int) (90 - (now - last)));
        store.lastFlower.put(key, now);
        store.flowers.put(id, count + 1);
        return obj("flowers", count + 1, "result", 1, "time", 0);
    }

    private JsonElement liveUrl(Req r) {
        JsonObject u = me(r);
        JsonObject l = live(r);
        int status;
        if (l.has("lessons")) {
            if (!store.registered(l.get("id").getAsInt(), u)) throw new ApiError(403, "尚未报名该直播课");
            status = store.status(store.currentLesson(l));
        } else {
            if (!Store.mayWatch(u, l.get("vip_course_id").getAsInt())) throw new ApiError(403, "尚未购买该课程");
            status = store.status(l);
        }
        boolean rtmp = l.get("play").getAsString().equals("rtmp");
        String pvid = rtmp ? l.get("vid").getAsString().substring(0, 32) : "";
        return obj("status", status == 1 ? 1 : 0, "play_method", rtmp ? "rtmp" : "polyv",
                "rtmp", rtmp ? base() + "/hls/" + pvid + "_1.m3u8" : "",
                "channel", l.has("channel") ? l.get("channel").getAsString() : "");
    }
}
