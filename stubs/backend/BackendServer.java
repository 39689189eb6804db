// Stand-in for the app's backend, which can't be had here: a small in-memory server on 127.0.0.1
// (JDK HttpServer + Gson) that serves the paths of data/UrlConstants.kt, with real state and logic:
// users and tokens, uploads (served back at /files/{id}), feed, likes, comments, follows, friends
// and messages. Nothing is persisted; the state lives as long as the JVM.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    /** Holds the base URL, so the class loaded by another class loader of this JVM reuses the running server. */
    private static final String PROP = "backend.stub.baseUrl";
    private static final Gson GSON = new Gson();
    private static BackendServer instance;

    /** Each path (normalised: no trailing slash) with its HTTP method. */
    private static final Map<String, String> METHODS = new HashMap<>();
    static {
        for (String e : ("POST user/register,POST user/login,GET user,GET feed,POST publish/action,GET publish/list,"
                + "POST favorite/action,GET favorite/list,POST comment/action,GET comment/list,POST relation/action,"
                + "GET relation/follow/list,GET relation/follower/list,GET relation/friend/list,POST message/action,"
                + "GET message/chat").split(",")) METHODS.put("/douyin/" + e.split(" ")[1], e.split(" ")[0]);
    }

    static final class U { long id; String name, pass; final Set<Long> follows = new LinkedHashSet<>(), fans = new LinkedHashSet<>(), likes = new LinkedHashSet<>(); }
    static final class V { long id, author, time; String title, url, type; int kind; byte[] data; final Set<Long> fans = new HashSet<>(); final List<C> comments = new ArrayList<>(); }
    static final class C { long id, user, time; String text; }
    static final class M { long id, from, to, time; String text; }
    static final class P { String name, file, type; byte[] data; }
    static final class Fail extends RuntimeException { Fail(String m) { super(m); } }

    private final String base;
    private final Map<Long, U> users = new HashMap<>();
    private final Map<String, U> byName = new HashMap<>(), tokens = new HashMap<>();
    private final Map<Long, V> videos = new LinkedHashMap<>(); // in publish order, which is time order
    private final List<M> messages = new ArrayList<>();
    private long seq, clock;

    public static synchronized BackendServer start() {
        if (instance == null) {
            String url = System.getProperty(PROP);
            try {
                instance = url != null ? new BackendServer(url) : new BackendServer();
            } catch (Exception e) {
                throw new IllegalStateException("backend stub failed to start", e);
            }
        }
        return instance;
    }

    public String baseUrl() { return base; }

    private BackendServer(String runningUrl) { base = runningUrl; }

    private BackendServer() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", this::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; }));
        Thread starter = new Thread(s::start); // the server's dispatcher thread inherits daemon status from this one
        starter.setDaemon(true);
        starter.start();
        starter.join();
        base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        System.setProperty(PROP, base);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
            if (path.startsWith("/files/")) {
                V v;
                synchronized (this) { v = path.matches("/files/\\d+") ? videos.get(Long.valueOf(path.substring(7))) : null; }
                if (v == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, v.type, v.data);
                return;
            }
            String method = METHODS.get(path);
            int status = method == null ? 404 : method.equals(ex.getRequestMethod()) ? 200 : 405;
            JsonObject r = error(status == 404 ? path + " not found" : path + " needs " + method);
            if (status == 200) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                P file = null;
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    for (P p : multipart(body, ct)) {
                        if (p.file != null) file = p;
                        else if (p.name != null) q.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                    }
                }
                try {
                    synchronized (this) { r = route(path, q, file); }
                    r.addProperty("status_code", 0);
                    r.addProperty("status_msg", "success");
                } catch (Fail f) {
                    r = error(f.getMessage());
                }
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    private static JsonObject error(String msg) { return obj("status_code", 1, "status_msg", msg); }

    /** A JSON object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static List<P> multipart(byte[] b, String contentType) {
        List<P> out = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) return out;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), blank = {'\r', '\n', '\r', '\n'};
        for (int i = indexOf(b, delim, 0); i >= 0; ) {
            int start = i + delim.length, next = indexOf(b, delim, start), headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break; // also ends at the closing "--boundary--"
            P p = new P();
            for (String line : new String(b, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-type:")) p.type = line.substring(13).trim();
                if (l.startsWith("content-disposition:")) { p.name = attr(line, "name"); p.file = attr(line, "filename"); }
            }
            p.data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2)); // without the CRLF before the delimiter
            out.add(p);
            i = next;
        }
        return out;
    }

    private static String attr(String line, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A number parameter; without a default it is required. */
    private static long num(Map<String, String> q, String k, long... def) {
        String v = q.get(k);
        if (v == null || v.isEmpty()) {
            if (def.length == 0) throw new Fail(k + " is required");
            return def[0];
        }
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw new Fail(k + " is not a number: " + v); }
    }

    private U me(Map<String, String> q) {
        String t = q.get("token");
        if (t == null || t.isEmpty()) throw new Fail("token is required");
        U u = tokens.get(t);
        if (u == null) throw new Fail("unknown token, please log in again");
        return u;
    }

    /** Where the token is optional: absent, empty or unknown means nobody. */
    private U viewer(Map<String, String> q) { return tokens.get(q.getOrDefault("token", "")); }

    private U user(Map<String, String> q, String k) {
        U u = users.get(num(q, k));
        if (u == null) throw new Fail("user " + q.get(k) + " not found");
        return u;
    }

    private V video(long id) {
        V v = videos.get(id);
        if (v == null) throw new Fail("video " + id + " not found");
        return v;
    }

    /** Milliseconds, strictly increasing, so create times never tie. */
    private long now() { return clock = Math.max(System.currentTimeMillis(), clock + 1); }

    private JsonObject login(U u) {
        String t = u.id + "-" + UUID.randomUUID();
        tokens.put(t, u);
        return obj("user_id", u.id, "token", t);
    }

    private static int action(Map<String, String> q, int max) {
        long a = num(q, "action_type");
        if (a < 1 || a > max) throw new Fail("action_type must be " + (max == 1 ? "1" : "1 or 2"));
        return (int) a;
    }

    private JsonObject userJson(U u, U viewer) {
        int total = 0, works = 0;
        for (V v : videos.values()) if (v.author == u.id) { total += v.fans.size(); works++; }
        return obj("id", u.id, "name", u.name, "avatar", "", "background_image", "", "signature", "",
                "follow_count", u.follows.size(), "follower_count", u.fans.size(),
                "is_follow", viewer != null && viewer.follows.contains(u.id),
                "total_favorited", total, "favorite_count", u.likes.size(), "work_count", works);
    }

    private JsonObject videoJson(V v, U viewer) {
        return obj("id", v.id, "author", userJson(users.get(v.author), viewer), "title", v.title, "type", v.kind,
                "play_url", v.url, "cover_url", v.kind == 1 ? v.url : "",
                "favorite_count", v.fans.size(), "comment_count", v.comments.size(), "share_count", 0,
                "is_favorite", viewer != null && v.fans.contains(viewer.id),
                "image_model", v.kind == 1 ? obj("mode", 0, "images", List.of(v.url)) : null);
    }

    private JsonObject commentJson(C c, U viewer) {
        return obj("id", c.id, "user", userJson(users.get(c.user), viewer), "content", c.text,
                "create_date", new SimpleDateFormat("MM-dd").format(new Date(c.time)));
    }

    private JsonObject videoList(List<V> list, U viewer) {
        JsonArray a = new JsonArray();
        for (V v : list) a.add(videoJson(v, viewer));
        return obj("video_list", a);
    }

    private JsonObject userList(Collection<Long> ids, U viewer) {
        JsonArray a = new JsonArray();
        for (long id : ids) a.add(userJson(users.get(id), viewer));
        return obj("user_list", a);
    }

    private List<V> newestFirst() {
        List<V> list = new ArrayList<>(videos.values());
        Collections.reverse(list);
        return list;
    }

    private JsonObject route(String path, Map<String, String> q, P file) {
        JsonArray a = new JsonArray();
        switch (path.substring(8)) {
            case "user/register": {
                String name = q.getOrDefault("username", "").trim(), pass = q.getOrDefault("password", "");
                if (name.isEmpty() || pass.isEmpty()) throw new Fail("username and password are required");
                if (byName.containsKey(name)) throw new Fail("username " + name + " is taken");
                U u = new U();
                u.id = ++seq; u.name = name; u.pass = pass;
                users.put(u.id, u);
                byName.put(name, u);
                return login(u);
            }
            case "user/login": {
                U u = byName.get(q.getOrDefault("username", "").trim());
                if (u == null || !u.pass.equals(q.get("password"))) throw new Fail("wrong username or password");
                return login(u);
            }
            case "user":
                return obj("user", userJson(user(q, "user_id"), me(q)));
            case "feed": {
                long latest = num(q, "latest_time", 0);
                List<V> list = new ArrayList<>();
                for (V v : newestFirst()) if (list.size() < 30 && (latest <= 0 || v.time < latest)) list.add(v);
                JsonObject o = videoList(list, viewer(q));
                o.addProperty("next_time", list.isEmpty() ? 0 : list.get(list.size() - 1).time);
                return o;
            }
            case "publish/action": {
                U u = me(q);
                if (file == null) throw new Fail("data (the file) is required");
                // the app labels the file part "multipart/form-data", so fall back to its name, then its bytes
                String type = "application/octet-stream", byData = null;
                try { byData = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file.data)); } catch (IOException ignored) { }
                for (String t : new String[]{file.type, file.file == null ? null : URLConnection.guessContentTypeFromName(file.file), byData})
                    if (t != null && t.matches("(?i)(image|video)/.*")) { type = t; break; }
                V v = new V();
                v.id = ++seq; v.author = u.id; v.time = now(); v.title = q.getOrDefault("title", "");
                v.type = type; v.kind = type.startsWith("image/") ? 1 : 0; v.data = file.data; v.url = base + "files/" + v.id;
                videos.put(v.id, v);
                return obj();
            }
            case "publish/list": {
                long id = user(q, "user_id").id;
                List<V> list = new ArrayList<>();
                for (V v : newestFirst()) if (v.author == id) list.add(v);
                return videoList(list, viewer(q));
            }
            case "favorite/action": {
                U u = me(q);
                V v = video(num(q, "video_id"));
                if (action(q, 2) == 1) { u.likes.add(v.id); v.fans.add(u.id); } else { u.likes.remove(v.id); v.fans.remove(u.id); }
                return obj();
            }
            case "favorite/list": {
                List<V> list = new ArrayList<>();
                for (long id : user(q, "user_id").likes) list.add(0, video(id)); // latest like first
                return videoList(list, viewer(q));
            }
            case "comment/action": {
                U u = me(q);
                V v = video(num(q, "video_id"));
                C c;
                if (action(q, 2) == 1) {
                    String text = q.getOrDefault("comment_text", "").trim();
                    if (text.isEmpty()) throw new Fail("comment_text is required");
                    c = new C();
                    c.id = ++seq; c.user = u.id; c.time = now(); c.text = text;
                    v.comments.add(c);
                } else {
                    long id = num(q, "comment_id");
                    c = v.comments.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail("comment " + id + " not found"));
                    if (c.user != u.id) throw new Fail("only its writer may delete a comment");
                    v.comments.remove(c);
                }
                return obj("comment", commentJson(c, u));
            }
            case "comment/list": {
                V v = video(num(q, "video_id"));
                for (int i = v.comments.size() - 1; i >= 0; i--) a.add(commentJson(v.comments.get(i), viewer(q)));
                return obj("comment_list", a);
            }
            case "relation/action": {
                U u = me(q), to = user(q, "to_user_id");
                if (to == u) throw new Fail("you cannot follow yourself");
                if (action(q, 2) == 1) { u.follows.add(to.id); to.fans.add(u.id); } else { u.follows.remove(to.id); to.fans.remove(u.id); }
                return obj();
            }
            case "relation/follow/list":
                return userList(user(q, "user_id").follows, viewer(q));
            case "relation/follower/list":
                return userList(user(q, "user_id").fans, viewer(q));
            case "relation/friend/list": {
                U u = user(q, "user_id"), viewer = viewer(q), self = viewer != null ? viewer : u;
                for (long id : u.follows) {
                    if (!u.fans.contains(id)) continue;
                    M last = null;
                    for (M m : messages) if (m.from == u.id && m.to == id || m.from == id && m.to == u.id) last = m;
                    JsonObject f = userJson(users.get(id), viewer);
                    if (last != null) f.addProperty("message", last.text);
                    f.addProperty("msg_type", last != null && last.from == self.id ? 1 : 0);
                    a.add(f);
                }
                return obj("user_list", a);
            }
            case "message/action": {
                U u = me(q), to = user(q, "to_user_id");
                action(q, 1);
                String text = q.getOrDefault("content", "");
                if (text.isEmpty()) throw new Fail("content is required");
                M m = new M();
                m.id = ++seq; m.from = u.id; m.to = to.id; m.time = now(); m.text = text;
                messages.add(m);
                return obj();
            }
            case "message/chat": {
                U u = me(q), to = user(q, "to_user_id");
                long pre = num(q, "pre_msg_time", 0);
                for (M m : messages)
                    if (m.time > pre && (m.from == u.id && m.to == to.id || m.from == to.id && m.to == u.id))
                        a.add(obj("id", m.id, "from_user_id", m.from, "to_user_id", m.to, "content", m.text, "create_time", m.time));
                return obj("message_list", a);
            }
            default:
                throw new Fail(path + " not found");
        }
    }
}
