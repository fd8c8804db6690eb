// Stands in for the LeanCloud back end: an in-memory REST server on 127.0.0.1 answering the
// /1.1/ requests that storage-core 6.5.11 sends (users, login, users/me, password reset and email
// verification, classes CRUD and queries, batch, fileTokens + upload + fileCallback, file download).
package com.mitetro.bhealth.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class LeanCloudServer {
    /** A LeanCloud error: HTTP status plus the {"code","error"} body that the SDK turns into an AVException. */
    static class LcError extends RuntimeException {
        final int status, code;
        LcError(int status, int code, String msg) { super(msg); this.status = status; this.code = code; }
    }

    private final String appId, appKey;
    private final Map<String, Map<String, Map<String, Object>>> classes = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();     // download path -> bytes
    private final Map<String, String> uploads = new HashMap<>();   // upload token -> _File id
    /** Mails the server would have sent: "reset:<email>" or "verify:<email>". */
    public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private ExecutorService pool;
    private long lastMillis;

    /** Requests must carry this app id and be signed with this app key (X-LC-Sign) or carry it (X-LC-Key). */
    public LeanCloudServer(String appId, String appKey) { this.appId = appId; this.appKey = appKey; }

    public synchronized LeanCloudServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) { http.stop(0); pool.shutdownNow(); http = null; }
    }

    /** The server URL for AVOSCloud.initialize, e.g. http://127.0.0.1:41234 (a trailing slash works too). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    // ---- seed and inspect helpers for tests ----

    /** Signs up a user whose username and email are both email; returns its objectId. */
    public synchronized String addUser(String email, String password) {
        return (String) signUp(map("username", email, "email", email, "password", password)).get("objectId");
    }

    /** Stores a row as given (pointers as pointer(..) maps); returns its objectId. */
    public synchronized String save(String className, Map<String, Object> fields) {
        return (String) create(className, copy(fields)).get("objectId");
    }

    /** Stores a file with its bytes; returns the pointer to put into a row's field. */
    public synchronized Map<String, Object> addFile(String name, byte[] data) {
        Map<String, Object> f = newFile(name, null, null, null);
        blobs.put(downloadPath(f), data);
        return pointer("_File", (String) f.get("objectId"));
    }

    /** Copies of the stored rows of a class; _User rows include password and sessionToken. */
    public synchronized List<Map<String, Object>> objects(String className) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : table(className).values()) out.add(copy(o));
        return out;
    }

    /** Gives every user a new session token, so the tokens handed out so far stop working. */
    public synchronized void revokeSessions() {
        for (Map<String, Object> u : table("_User").values()) u.put("sessionToken", newId());
    }

    public synchronized void reset() { classes.clear(); blobs.clear(); uploads.clear(); mails.clear(); }

    public static Map<String, Object> pointer(String className, String objectId) {
        return map("__type", "Pointer", "className", className, "objectId", objectId);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/files/") && method.equals("GET")) {
                byte[] data;
                synchronized (this) { data = blobs.get(path); }
                if (data == null) throw new LcError(404, 404, "File not found.");
                send(ex, 200, "application/octet-stream", data);
            } else if (path.startsWith("/upload/")) {
                synchronized (this) {
                    Map<String, Object> f = table("_File").get(uploads.get(path.substring(8)));
                    if (f == null) throw new LcError(403, 403, "Bad upload token.");
                    blobs.put(downloadPath(f), body);
                }
                sendJson(ex, 200, map());
            } else if (path.startsWith("/1.1/")) {
                checkSign(ex);
                Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
                String session = query.containsKey("session_token") ? query.get("session_token")
                        : ex.getRequestHeaders().getFirst("X-LC-Session");
                Object json = body.length == 0 ? map() : JSON.parse(new String(body, StandardCharsets.UTF_8));
                Object result;
                synchronized (this) { result = route(method, path.substring(5), query, json, session); }
                sendJson(ex, 200, result);
            } else throw new LcError(404, 404, "Not found.");
        } catch (LcError e) {
            sendJson(ex, e.status, map("code", e.code, "error", e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, map("code", 1, "error", String.valueOf(e)));
        }
    }

    private void checkSign(HttpExchange ex) {
        String sign = ex.getRequestHeaders().getFirst("X-LC-Sign");
        String[] parts = sign == null ? new String[0] : sign.split(",");
        boolean ok = appKey.equals(ex.getRequestHeaders().getFirst("X-LC-Key"))
                || parts.length >= 2 && parts[0].equalsIgnoreCase(md5(parts[1] + appKey));
        // Only the app key passes, either plainly or as X-LC-Sign "md5(timestamp +
        // key),timestamp"; a ",master" part is ignored, so requests signed with a master key pass
        // only if that key equals the app key, unlike LeanCloud.
        if (!ok || !appId.equals(ex.getRequestHeaders().getFirst("X-LC-Id"))) throw new LcError(401, 401, "Unauthorized.");
    }

    private Object route(String method, String path, Map<String, String> q, Object body, String session) {
        Map<String, Object> b = body instanceof Map ? (Map<String, Object>) body : map();
        String[] p = path.split("/");
        switch (p[0]) {
            case "users":
                if (p.length == 1 && method.equals("POST")) return signUp(copy(b));
                if (p.length == 2 && p[1].equals("me")) return withToken(userBySession(session));
                return objectCall(method, "_User", p.length > 1 ? p[1] : null, q, b);
            case "login": {
                Map<String, Object> u = b.containsKey("email") ? findUser("email", b.get("email")) : findUser("username", b.get("username"));
                if (u == null) throw new LcError(400, 211, "Could not find user.");
                // Passwords are stored and compared as plain text here, unlike LeanCloud, which
                // does not keep them readable.
                if (!Objects.equals(u.get("password"), b.get("password"))) throw new LcError(400, 210, "The username and password mismatch.");
                return withToken(u);
            }
            case "requestPasswordReset":
            case "requestEmailVerify":
                if (findUser("email", b.get("email")) == null) throw new LcError(400, 205, "Could not find user by email: " + b.get("email"));
                // Reset and verification mails are only recorded in mails, never sent, and no
                // request here sets emailVerified to true the way following a verification link
                // does on LeanCloud.
                mails.add((p[0].equals("requestEmailVerify") ? "verify:" : "reset:") + b.get("email"));
                return map();
            case "classes":
                if (p.length < 2) break;
                return objectCall(method, p[1], p.length > 2 ? p[2] : null, q, b);
            case "batch":
                return batch(p.length > 1, (List<Object>) b.get("requests"), session);
            case "fileTokens": {
                Map<String, Object> f = newFile((String) b.get("name"), (String) b.get("key"), b.get("mime_type"), b.get("metaData"));
                String token = newId();
                uploads.put(token, (String) f.get("objectId"));
                Map<String, Object> r = copy(f);
                r.put("token", token);
                // The upload URL points back to this server, so the SDK's upload lands in blobs;
                // the token is dropped by fileCallback, and a callback whose result is not true
                // deletes the _File row.
                r.put("upload_url", url() + "/upload/" + token);
                return r;
            }
            case "fileCallback": {
                String fileId = uploads.remove(String.valueOf(b.get("token")));
                if (fileId != null && !Boolean.TRUE.equals(b.get("result"))) table("_File").remove(fileId);
                return map();
            }
        }
        throw new LcError(404, 404, "Unknown endpoint: " + method + " " + path);
    }

    /** batch: a list of {"success":..} / {"error":..}; batch/save (an object's ops that could not be merged): results by __internalId. */
    private Object batch(boolean save, List<Object> requests, String session) {
        List<Object> list = new ArrayList<>();
        Map<String, Object> byId = new HashMap<>();
        for (Object r : requests) {
            Map<String, Object> req = (Map<String, Object>) r;
            Map<String, Object> body = req.get("body") == null ? map() : (Map<String, Object>) req.get("body");
            Object internalId = body.remove("__internalId");
            String path = ((String) req.get("path")).replaceFirst("^/1\\.1/", "");
            Map<String, String> q = path.contains("?") ? parseQuery(path.substring(path.indexOf('?') + 1)) : new HashMap<String, String>();
            path = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
            if (save) { byId.put(String.valueOf(internalId), route((String) req.get("method"), path, q, body, session)); continue; }
            try {
                list.add(map("success", route((String) req.get("method"), path, q, body, session)));
            } catch (LcError e) {
                list.add(map("error", map("code", e.code, "error", e.getMessage())));
            }
        }
        return save ? byId : list;
    }

    private Object objectCall(String method, String cls, String id, Map<String, String> q, Map<String, Object> b) {
        if (id == null && method.equals("POST")) return saved(create(cls, b), q, "createdAt");
        if (id == null && method.equals("GET")) return query(cls, q);
        Map<String, Object> o = id == null ? null : table(cls).get(id);
        if (o == null) throw new LcError(404, 101, "Object not found.");
        switch (method) {
            case "GET": return render(o, q.get("include"), q.get("keys"));
            case "PUT": return saved(update(o, b), q, "updatedAt");
            case "DELETE": table(cls).remove(id); return map();
        }
        throw new LcError(405, 1, "Unsupported " + method);
    }

    // ---- users ----

    private Map<String, Object> signUp(Map<String, Object> u) {
        if (u.get("username") == null || "".equals(u.get("username"))) throw new LcError(400, 200, "Username is missing or empty.");
        if (u.get("password") == null || "".equals(u.get("password"))) throw new LcError(400, 201, "Password is missing or empty.");
        if (findUser("username", u.get("username")) != null) throw new LcError(400, 202, "Username has already been taken.");
        if (findUser("email", u.get("email")) != null) throw new LcError(400, 203, "This email address has already been taken.");
        u.put("sessionToken", newId());
        u.put("emailVerified", false);
        Map<String, Object> o = create("_User", u);
        return map("objectId", o.get("objectId"), "createdAt", o.get("createdAt"), "sessionToken", o.get("sessionToken"));
    }

    private Map<String, Object> findUser(String field, Object value) {
        for (Map<String, Object> u : table("_User").values()) if (value != null && value.equals(u.get(field))) return u;
        return null;
    }

    private Map<String, Object> userBySession(String token) {
        Map<String, Object> u = findUser("sessionToken", token);
        if (u == null) throw new LcError(400, 211, "Could not find user.");
        return u;
    }

    private Map<String, Object> withToken(Map<String, Object> u) {
        Map<String, Object> r = render(u, null, null);
        r.put("sessionToken", u.get("sessionToken"));
        return r;
    }

    // ---- objects and files ----

    private Map<String, Map<String, Object>> table(String cls) {
        Map<String, Map<String, Object>> t = classes.get(cls);
        if (t == null) classes.put(cls, t = new LinkedHashMap<>());
        return t;
    }

    private Map<String, Object> create(String cls, Map<String, Object> fields) {
        String id = newId(), at = now();
        Map<String, Object> o = update(new HashMap<String, Object>(), fields);
        o.put("objectId", id);
        o.put("createdAt", at);
        o.put("updatedAt", at);
        table(cls).put(id, o);
        return o;
    }

    /** The answer to a save: only objectId and the time, or the whole object when the SDK asks fetchWhenSave. */
    private Map<String, Object> saved(Map<String, Object> o, Map<String, String> q, String timeKey) {
        if ("true".equals(q.get("fetchWhenSave"))) return render(o, null, null);
        return map("objectId", o.get("objectId"), timeKey, o.get(timeKey));
    }

    private Map<String, Object> update(Map<String, Object> o, Map<String, Object> fields) {
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String k = e.getKey();
            // ACL fields are dropped and nothing checks the session on object calls, unlike
            // LeanCloud, so any request can read, change or delete any row, including _User rows.
            if (k.equals("objectId") || k.equals("createdAt") || k.equals("updatedAt") || k.equals("ACL")) continue;
            if (!(e.getValue() instanceof Map) || !((Map<?, ?>) e.getValue()).containsKey("__op")) { o.put(k, e.getValue()); continue; }
            Map<String, Object> op = (Map<String, Object>) e.getValue();
            Object cur = o.get(k);
            List<Object> list = cur instanceof List ? new ArrayList<>((List<Object>) cur) : new ArrayList<>();
            List<Object> objs = op.get("objects") instanceof List ? (List<Object>) op.get("objects") : new ArrayList<>();
            switch ((String) op.get("__op")) {
                case "Increment": {
                    double sum = (cur instanceof Number ? ((Number) cur).doubleValue() : 0) + ((Number) op.get("amount")).doubleValue();
                    o.put(k, sum == Math.rint(sum) ? (Object) (long) sum : (Object) sum);
                    break;
                }
                case "Delete": o.remove(k); break;
                case "Add": list.addAll(objs); o.put(k, list); break;
                case "AddUnique": for (Object x : objs) if (!list.contains(x)) list.add(x); o.put(k, list); break;
                case "Remove": list.removeAll(objs); o.put(k, list); break;
                // Only these five operations are handled; others that LeanCloud accepts, such as
                // relation ops or Batch, end in a 400 with code 1.
                default: throw new LcError(400, 1, "Unsupported op " + op.get("__op"));
            }
        }
        o.put("updatedAt", now());
        return o;
    }

    private Map<String, Object> newFile(String name, String key, Object mimeType, Object metaData) {
        Map<String, Object> f = create("_File", map("name", name, "mime_type", mimeType, "metaData", metaData,
                "provider", "s3", "bucket", "local"));
        f.put("key", key != null ? key : f.get("objectId") + "/" + name);
        f.put("url", url() + "/files/" + f.get("key"));
        return f;
    }

    private static String downloadPath(Map<String, Object> file) { return "/files/" + file.get("key"); }

    /** A row as the REST API shows it: no password/sessionToken, files expanded, includes resolved, keys selected. */
    private Map<String, Object> render(Map<String, Object> o, String include, String keys) {
        Set<String> keep = null;
        if (keys != null && !keys.isEmpty()) {
            keep = new HashSet<>(Arrays.asList("objectId", "createdAt", "updatedAt"));
            for (String k : keys.split(",")) keep.add(k.split("\\.")[0]);
        }
        Map<String, Object> r = new HashMap<>();
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (e.getKey().equals("password") || e.getKey().equals("sessionToken")) continue;
            if (keep == null || keep.contains(e.getKey())) r.put(e.getKey(), expandFiles(e.getValue()));
        }
        for (String path : include == null || include.isEmpty() ? new String[0] : include.split(",")) {
            int dot = path.indexOf('.');
            String head = dot < 0 ? path : path.substring(0, dot);
            Object v = r.get(head);
            if (!(v instanceof Map) || !"Pointer".equals(((Map<?, ?>) v).get("__type"))) continue;
            String cls = (String) ((Map<?, ?>) v).get("className");
            Map<String, Object> target = table(cls).get(((Map<?, ?>) v).get("objectId"));
            if (target == null) continue;
            Map<String, Object> full = render(target, dot < 0 ? null : path.substring(dot + 1), null);
            full.put("__type", "Pointer");
            full.put("className", cls);
            r.put(head, full);
        }
        return r;
    }

    /** _File pointers (alone or in lists) become full file objects carrying their url. */
    private Object expandFiles(Object v) {
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<Object>) v) out.add(expandFiles(x));
            return out;
        }
        Map<String, Object> f = v instanceof Map && "_File".equals(((Map<?, ?>) v).get("className"))
                ? table("_File").get(((Map<?, ?>) v).get("objectId")) : null;
        if (f == null) return v;
        Map<String, Object> r = copy(f);
        r.put("__type", "File");
        return r;
    }

    // ---- queries ----

    private Map<String, Object> query(String cls, Map<String, String> q) {
        Map<String, Object> where = q.get("where") == null ? map() : JSON.parseObject(q.get("where"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> o : table(cls).values()) if (matches(o, where)) hits.add(o);
        if (q.get("order") != null) hits.sort(comparator(q.get("order")));
        int skip = q.get("skip") == null ? 0 : Integer.parseInt(q.get("skip"));
        int limit = q.get("limit") == null ? 100 : Math.min(1000, Integer.parseInt(q.get("limit")));
        List<Object> results = new ArrayList<>();
        for (int i = skip; i < hits.size() && results.size() < limit; i++) results.add(render(hits.get(i), q.get("include"), q.get("keys")));
        Map<String, Object> r = map("results", results);
        if ("1".equals(q.get("count"))) r.put("count", hits.size());
        return r;
    }

    /** "order" is comma-separated keys, "-key" for descending. */
    private static Comparator<Map<String, Object>> comparator(String order) {
        Comparator<Map<String, Object>> c = (a, b) -> 0;
        for (String key : order.split(",")) {
            boolean desc = key.startsWith("-");
            String k = desc ? key.substring(1) : key;
            c = c.thenComparing((a, b) -> (desc ? -1 : 1) * compare(a.get(k), b.get(k)));
        }
        return c;
    }

    private boolean matches(Map<String, Object> o, Map<String, Object> where) {
        for (Map.Entry<String, Object> e : where.entrySet()) {
            Object cond = e.getValue();
            if (e.getKey().equals("$or") || e.getKey().equals("$and")) {
                int hits = 0;
                for (Object sub : (List<Object>) cond) if (matches(o, (Map<String, Object>) sub)) hits++;
                if (e.getKey().equals("$or") ? hits == 0 : hits < ((List<Object>) cond).size()) return false;
                continue;
            }
            Object v = o.get(e.getKey());
            if (cond instanceof Map && !((Map<?, ?>) cond).isEmpty() && ((Map<?, ?>) cond).keySet().iterator().next().toString().startsWith("$")) {
                Map<String, Object> ops = (Map<String, Object>) cond;
                for (Map.Entry<String, Object> op : ops.entrySet()) if (!test(v, op.getKey(), op.getValue(), ops)) return false;
            } else if (!eq(v, cond)) return false;
        }
        return true;
    }

    private static boolean test(Object v, String op, Object arg, Map<String, Object> ops) {
        switch (op) {
            case "$ne": return !eq(v, arg);
            case "$gt": return comparable(v, arg) && compare(v, arg) > 0;
            case "$gte": return comparable(v, arg) && compare(v, arg) >= 0;
            case "$lt": return comparable(v, arg) && compare(v, arg) < 0;
            case "$lte": return comparable(v, arg) && compare(v, arg) <= 0;
            case "$exists": return (v != null) == Boolean.TRUE.equals(arg);
            case "$regex":
                int flags = String.valueOf(ops.get("$options")).contains("i") ? Pattern.CASE_INSENSITIVE : 0;
                return v instanceof String && Pattern.compile((String) arg, flags).matcher((String) v).find();
            case "$options": return true;
            case "$in": for (Object x : (List<Object>) arg) if (eq(v, x)) return true; return false;
            case "$nin": for (Object x : (List<Object>) arg) if (eq(v, x)) return false; return true;
        }
        // Operators outside this list, such as $all, $inQuery, $select or $relatedTo, which
        // LeanCloud supports, give error 300 here.
        throw new LcError(400, 300, "Unsupported query operator " + op);
    }

    /** Equality as the server sees it: an array field matches any of its elements, numbers by value. */
    private static boolean eq(Object v, Object arg) {
        if (v instanceof List && !(arg instanceof List)) {
            for (Object x : (List<Object>) v) if (eq(x, arg)) return true;
            return false;
        }
        v = plain(v);
        arg = plain(arg);
        if (v instanceof Number && arg instanceof Number) return ((Number) v).doubleValue() == ((Number) arg).doubleValue();
        return Objects.equals(v, arg);
    }

    /** Pointers compare by class and id, dates by their ISO text, everything else as it is. */
    private static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<?, ?> m = (Map<?, ?>) v;
        if ("Date".equals(m.get("__type"))) return m.get("iso");
        if (m.containsKey("objectId") && m.containsKey("className")) return m.get("className") + "/" + m.get("objectId");
        return v;
    }

    private static boolean comparable(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        return a instanceof Number && b instanceof Number || a instanceof String && b instanceof String;
    }

    /** Missing values sort first; numbers by value; anything else by its text. */
    private static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    // ---- small helpers ----

    /** ISO time, strictly increasing so that ordering by createdAt follows the order of saving. */
    private String now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(lastMillis));
    }

    private static String newId() { return UUID.randomUUID().toString().replace("-", "").substring(0, 24); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> copy(Map<String, Object> m) {
        return (Map<String, Object>) JSON.parse(JSON.toJSONString(m, SerializerFeature.DisableCircularReferenceDetect));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        try {
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
        return q;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json; charset=utf-8",
                JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
