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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class LeanCloudServer {
    /** A LeanCloud error: HTTP status plus the {"code","error"} body the SDK turns into an AVException. */
    static class LcError extends RuntimeException {
        final int status, code;
        LcError(int status, int code, String msg) { super(msg); this.status = status; this.code = code; }
    }

    private final String appId, appKey;
    private final Map<String, Map<String, Map<String, Object>>> classes = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();          // file url path -> bytes
    private final Map<String, String> uploads = new HashMap<>();        // upload token -> _File id
    /** Mails the server would have sent, as "reset:<email>" or "verify:<email>". */
    public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private ExecutorService pool;
    private long lastMillis;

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

    /** Base URL to hand to AVOSCloud.initialize, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    // ---- seed and inspect helpers for tests ----

    public synchronized String addUser(String email, String password) {
        Map<String, Object> u = new HashMap<>();
        u.put("username", email); u.put("email", email); u.put("password", password);
        return (String) signUp(u).get("objectId");
    }

    public synchronized String save(String className, Map<String, Object> fields) {
        return (String) create(className, copy(fields)).get("objectId");
    }

    /** Stored rows of a class (copies, fields as stored; _User rows include password and sessionToken). */
    public synchronized List<Map<String, Object>> objects(String className) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : table(className).values()) out.add(copy(o));
        return out;
    }

    public synchronized void reset() { classes.clear(); blobs.clear(); uploads.clear(); mails.clear(); }

    public static Map<String, Object> pointer(String className, String objectId) {
        Map<String, Object> p = new HashMap<>();
        p.put("__type", "Pointer"); p.put("className", className); p.put("objectId", objectId);
        return p;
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
                return;
            }
            if (path.startsWith("/upload/")) {
                synchronized (this) {
                    String fileId = uploads.get(path.substring(8));
                    Map<String, Object> f = fileId == null ? null : table("_File").get(fileId);
                    if (f == null) throw new LcError(403, 403, "Bad upload token.");
                    blobs.put("/files/" + f.get("key"), body);
                }
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith("/1.1/")) throw new LcError(404, 404, "Not found.");
            checkSign(ex);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String session = ex.getRequestHeaders().getFirst("X-LC-Session");
            if (query.containsKey("session_token")) session = query.get("session_token");
            Object json = body.length == 0 ? new HashMap<String, Object>() : JSON.parse(new String(body, StandardCharsets.UTF_8));
            Object result;
            synchronized (this) { result = route(method, path.substring(5), query, json, session); }
            sendJson(ex, 200, result);
        } catch (LcError e) {
            Map<String, Object> err = new HashMap<>();
            err.put("code", e.code); err.put("error", e.getMessage());
            sendJson(ex, e.status, err);
        } catch (RuntimeException e) {
            Map<String, Object> err = new HashMap<>();
            err.put("code", 1); err.put("error", String.valueOf(e));
            sendJson(ex, 500, err);
        }
    }

    private void checkSign(HttpExchange ex) {
        String id = ex.getRequestHeaders().getFirst("X-LC-Id");
        String key = ex.getRequestHeaders().getFirst("X-LC-Key");
        String sign = ex.getRequestHeaders().getFirst("X-LC-Sign");
        boolean ok = appKey.equals(key);
        if (!ok && sign != null) {
            String[] parts = sign.split(",");
            ok = parts.length >= 2 && parts[0].equalsIgnoreCase(md5(parts[1] + appKey));
        }
        if (!appId.equals(id) || !ok) throw new LcError(401, 401, "Unauthorized.");
    }

    @SuppressWarnings("unchecked")
    private Object route(String method, String path, Map<String, String> q, Object body, String session) {
        Map<String, Object> b = body instanceof Map ? (Map<String, Object>) body : new HashMap<String, Object>();
        String[] p = path.split("/");
        switch (p[0]) {
            case "users":
                if (p.length == 1 && method.equals("POST")) return signUp(copy(b));
                if (p.length == 2 && p[1].equals("me")) return withToken(userBySession(session));
                return objectCall(method, "_User", p.length > 1 ? p[1] : null, q, b);
            case "login": {
                Map<String, Object> u = findUser(b.containsKey("email") ? "email" : "username",
                        b.containsKey("email") ? b.get("email") : b.get("username"));
                if (u == null) throw new LcError(400, 211, "Could not find user.");
                if (!Objects.equals(u.get("password"), b.get("password")))
                    throw new LcError(400, 210, "The username and password mismatch.");
                return withToken(u);
            }
            case "requestPasswordReset":
            case "requestEmailVerify":
                if (findUser("email", b.get("email")) == null)
                    throw new LcError(400, 205, "Could not find user by email: " + b.get("email"));
                mails.add((p[0].equals("requestEmailVerify") ? "verify:" : "reset:") + b.get("email"));
                return new HashMap<String, Object>();
            case "classes":
                return objectCall(method, p[1], p.length > 2 ? p[2] : null, q, b);
            case "files":
                return objectCall(method, "_File", p.length > 1 ? p[1] : null, q, b);
            case "batch": {
                List<Object> out = new ArrayList<>();
                for (Object r : (List<Object>) b.get("requests")) {
                    Map<String, Object> req = (Map<String, Object>) r;
                    Map<String, Object> item = new HashMap<>();
                    try {
                        String rp = ((String) req.get("path")).replaceFirst("^/1\\.1/", "");
                        Map<String, String> rq = new HashMap<>();
                        if (rp.contains("?")) { rq = parseQuery(rp.substring(rp.indexOf('?') + 1)); rp = rp.substring(0, rp.indexOf('?')); }
                        Object rb = req.get("body") == null ? new HashMap<String, Object>() : req.get("body");
                        item.put("success", route((String) req.get("method"), rp, rq, rb, session));
                    } catch (LcError e) {
                        Map<String, Object> err = new HashMap<>();
                        err.put("code", e.code); err.put("error", e.getMessage());
                        item.put("error", err);
                    }
                    out.add(item);
                }
                return out;
            }
            case "fileTokens": {
                String id = newId(), token = newId();
                String key = b.get("key") != null ? (String) b.get("key") : id + "/" + b.get("name");
                Map<String, Object> f = new HashMap<>();
                f.put("name", b.get("name")); f.put("key", key); f.put("mime_type", b.get("mime_type"));
                f.put("metaData", b.get("metaData")); f.put("provider", "s3"); f.put("bucket", "local");
                f.put("url", url() + "/files/" + key);
                stamp(f, id);
                table("_File").put(id, f);
                uploads.put(token, id);
                Map<String, Object> r = copy(f);
                r.put("token", token); r.put("upload_url", url() + "/upload/" + token);
                return r;
            }
            case "fileCallback": {
                String fileId = uploads.remove(String.valueOf(b.get("token")));
                if (fileId != null && !Boolean.TRUE.equals(b.get("result"))) table("_File").remove(fileId);
                return new HashMap<String, Object>();
            }
            default:
                throw new LcError(404, 404, "Unknown endpoint: " + path);
        }
    }

    private Object objectCall(String method, String cls, String id, Map<String, String> q, Map<String, Object> b) {
        if (id == null) {
            if (method.equals("POST")) return created(create(cls, b), q);
            if (method.equals("GET")) return query(cls, q);
        } else {
            Map<String, Object> o = table(cls).get(id);
            if (o == null) throw new LcError(404, 101, "Object not found.");
            switch (method) {
                case "GET": return render(o, q.get("include"), q.get("keys"));
                case "PUT": return updated(update(o, b), q);
                case "DELETE": table(cls).remove(id); return new HashMap<String, Object>();
            }
        }
        throw new LcError(405, 1, "Unsupported " + method);
    }

    // ---- users ----

    private Map<String, Object> signUp(Map<String, Object> u) {
        if (u.get("username") == null || "".equals(u.get("username"))) throw new LcError(400, 200, "Username is missing or empty.");
        if (u.get("password") == null || "".equals(u.get("password"))) throw new LcError(400, 201, "Password is missing or empty.");
        if (findUser("username", u.get("username")) != null) throw new LcError(400, 202, "Username has already been taken.");
        if (u.get("email") != null && findUser("email", u.get("email")) != null)
            throw new LcError(400, 203, "This email address has already been taken.");
        u.put("sessionToken", newId());
        u.put("emailVerified", false);
        Map<String, Object> o = create("_User", u);
        Map<String, Object> r = new HashMap<>();
        r.put("objectId", o.get("objectId")); r.put("createdAt", o.get("createdAt")); r.put("sessionToken", o.get("sessionToken"));
        return r;
    }

    private Map<String, Object> findUser(String field, Object value) {
        for (Map<String, Object> u : table("_User").values()) if (value != null && value.equals(u.get(field))) return u;
        return null;
    }

    private Map<String, Object> userBySession(String token) {
        Map<String, Object> u = token == null ? null : findUser("sessionToken", token);
        if (u == null) throw new LcError(400, 211, "Could not find user.");
        return u;
    }

    private Map<String, Object> withToken(Map<String, Object> u) {
        Map<String, Object> r = render(u, null, null);
        r.put("sessionToken", u.get("sessionToken"));
        return r;
    }

    // ---- objects ----

    private Map<String, Map<String, Object>> table(String cls) {
        Map<String, Map<String, Object>> t = classes.get(cls);
        if (t == null) classes.put(cls, t = new LinkedHashMap<>());
        return t;
    }

    private Map<String, Object> create(String cls, Map<String, Object> fields) {
        String id = newId();
        Map<String, Object> o = new HashMap<>();
        stamp(o, id);
        update(o, fields);
        o.put("updatedAt", o.get("createdAt"));
        table(cls).put(id, o);
        return o;
    }

    private Map<String, Object> created(Map<String, Object> o, Map<String, String> q) {
        if ("true".equals(q.get("fetchWhenSave"))) return render(o, null, null);
        Map<String, Object> r = new HashMap<>();
        r.put("objectId", o.get("objectId")); r.put("createdAt", o.get("createdAt"));
        return r;
    }

    private Map<String, Object> updated(Map<String, Object> o, Map<String, String> q) {
        if ("true".equals(q.get("fetchWhenSave"))) return render(o, null, null);
        Map<String, Object> r = new HashMap<>();
        r.put("objectId", o.get("objectId")); r.put("updatedAt", o.get("updatedAt"));
        return r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> update(Map<String, Object> o, Map<String, Object> fields) {
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String k = e.getKey();
            if (k.equals("objectId") || k.equals("createdAt") || k.equals("updatedAt") || k.equals("ACL")) continue;
            Object v = e.getValue();
            if (!(v instanceof Map) || !((Map<?, ?>) v).containsKey("__op")) { o.put(k, v); continue; }
            Map<String, Object> op = (Map<String, Object>) v;
            Object cur = o.get(k);
            List<Object> list = cur instanceof List ? new ArrayList<>((List<Object>) cur) : new ArrayList<>();
            List<Object> objs = op.get("objects") instanceof List ? (List<Object>) op.get("objects") : Collections.emptyList();
            switch ((String) op.get("__op")) {
                case "Increment": case "Decrement": {
                    double amount = ((Number) op.get("amount")).doubleValue() * (op.get("__op").equals("Decrement") ? -1 : 1);
                    double sum = (cur instanceof Number ? ((Number) cur).doubleValue() : 0) + amount;
                    o.put(k, sum == Math.rint(sum) ? (Object) (long) sum : (Object) sum);
                    break;
                }
                case "Delete": o.remove(k); break;
                case "Add": list.addAll(objs); o.put(k, list); break;
                case "AddUnique": for (Object x : objs) if (!list.contains(x)) list.add(x); o.put(k, list); break;
                case "Remove": list.removeAll(objs); o.put(k, list); break;
                default: throw new LcError(400, 1, "Unsupported op " + op.get("__op"));
            }
        }
        o.put("updatedAt", now());
        return o;
    }

    /** An object as the REST API shows it: no password/sessionToken, _File pointers expanded, includes resolved, keys selected. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> render(Map<String, Object> o, String include, String keys) {
        Map<String, Object> r = new HashMap<>();
        Set<String> keep = null;
        if (keys != null && !keys.isEmpty()) {
            keep = new HashSet<>(Arrays.asList("objectId", "createdAt", "updatedAt"));
            for (String k : keys.split(",")) keep.add(k.split("\\.")[0]);
        }
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (e.getKey().equals("password") || e.getKey().equals("sessionToken")) continue;
            if (keep == null || keep.contains(e.getKey())) r.put(e.getKey(), expandFiles(e.getValue()));
        }
        if (include != null && !include.isEmpty()) {
            for (String path : include.split(",")) {
                String head = path.split("\\.")[0], rest = path.contains(".") ? path.substring(path.indexOf('.') + 1) : null;
                Object v = r.get(head);
                if (!(v instanceof Map) || !"Pointer".equals(((Map<?, ?>) v).get("__type"))) continue;
                Map<String, Object> target = table((String) ((Map<?, ?>) v).get("className")).get(((Map<?, ?>) v).get("objectId"));
                if (target == null) continue;
                Map<String, Object> full = render(target, rest, null);
                full.put("__type", "Pointer");
                full.put("className", ((Map<?, ?>) v).get("className"));
                r.put(head, full);
            }
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private Object expandFiles(Object v) {
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<Object>) v) out.add(expandFiles(x));
            return out;
        }
        if (v instanceof Map && "_File".equals(((Map<?, ?>) v).get("className"))) {
            Map<String, Object> f = table("_File").get(((Map<?, ?>) v).get("objectId"));
            if (f != null) {
                Map<String, Object> r = copy(f);
                r.put("__type", "File");
                return r;
            }
        }
        return v;
    }

    // ---- queries ----

    private Map<String, Object> query(String cls, Map<String, String> q) {
        Map<String, Object> where = q.get("where") == null ? new HashMap<String, Object>() : JSON.parseObject(q.get("where"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> o : table(cls).values()) if (matches(o, where)) hits.add(o);
        if (q.get("order") != null) hits.sort(comparator(q.get("order")));
        Map<String, Object> r = new HashMap<>();
        if ("1".equals(q.get("count"))) r.put("count", hits.size());
        int skip = q.get("skip") == null ? 0 : Integer.parseInt(q.get("skip"));
        int limit = q.get("limit") == null ? 100 : Math.min(1000, Integer.parseInt(q.get("limit")));
        List<Object> results = new ArrayList<>();
        for (int i = skip; i < hits.size() && results.size() < limit; i++)
            results.add(render(hits.get(i), q.get("include"), q.get("keys")));
        r.put("results", results);
        return r;
    }

    private static Comparator<Map<String, Object>> comparator(String order) {
        Comparator<Map<String, Object>> c = null;
        for (String key : order.split(",")) {
            final boolean desc = key.startsWith("-");
            final String k = desc ? key.substring(1) : key;
            Comparator<Map<String, Object>> one = (a, b) -> {
                int x = compare(a.get(k), b.get(k));
                return desc ? -x : x;
            };
            c = c == null ? one : c.thenComparing(one);
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private boolean matches(Map<String, Object> o, Map<String, Object> where) {
        for (Map.Entry<String, Object> e : where.entrySet()) {
            String k = e.getKey();
            Object cond = e.getValue();
            if (k.equals("$or") || k.equals("$and")) {
                boolean any = false, all = true;
                for (Object sub : (List<Object>) cond) {
                    boolean m = matches(o, (Map<String, Object>) sub);
                    any |= m; all &= m;
                }
                if (k.equals("$or") ? !any : !all) return false;
                continue;
            }
            Object v = o.get(k);
            if (cond instanceof Map && isOps((Map<String, Object>) cond)) {
                for (Map.Entry<String, Object> op : ((Map<String, Object>) cond).entrySet())
                    if (!test(v, op.getKey(), op.getValue(), (Map<String, Object>) cond)) return false;
            } else if (!eq(v, cond)) return false;
        }
        return true;
    }

    private static boolean isOps(Map<String, Object> m) {
        for (String k : m.keySet()) if (!k.startsWith("$")) return false;
        return !m.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static boolean test(Object v, String op, Object arg, Map<String, Object> all) {
        switch (op) {
            case "$ne": return !eq(v, arg);
            case "$gt": return v != null && comparable(v, arg) && compare(v, arg) > 0;
            case "$gte": return v != null && comparable(v, arg) && compare(v, arg) >= 0;
            case "$lt": return v != null && comparable(v, arg) && compare(v, arg) < 0;
            case "$lte": return v != null && comparable(v, arg) && compare(v, arg) <= 0;
            case "$exists": return (v != null) == Boolean.TRUE.equals(arg);
            case "$regex": {
                String opts = String.valueOf(all.get("$options"));
                Pattern p = Pattern.compile((String) arg, opts.contains("i") ? Pattern.CASE_INSENSITIVE : 0);
                return v instanceof String && p.matcher((String) v).find();
            }
            case "$options": return true;
            case "$in": for (Object x : (List<Object>) arg) if (eq(v, x)) return true; return false;
            case "$nin": for (Object x : (List<Object>) arg) if (eq(v, x)) return false; return true;
            default: throw new LcError(400, 300, "Unsupported query operator " + op);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean eq(Object v, Object arg) {
        if (v instanceof List && !(arg instanceof List)) {
            for (Object x : (List<Object>) v) if (eq(x, arg)) return true;
            return false;
        }
        v = plain(v); arg = plain(arg);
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
        a = plain(a); b = plain(b);
        return a instanceof Number && b instanceof Number || a instanceof String && b instanceof String;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        a = plain(a); b = plain(b);
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    // ---- small helpers ----

    private void stamp(Map<String, Object> o, String id) {
        o.put("objectId", id);
        o.put("createdAt", now());
        o.put("updatedAt", o.get("createdAt"));
    }

    /** ISO time, strictly increasing so that ordering by createdAt follows insertion. */
    private String now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(lastMillis));
    }

    private static String newId() { return UUID.randomUUID().toString().replace("-", "").substring(0, 24); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> m) {
        return (Map<String, Object>) JSON.parse(JSON.toJSONString(m, SerializerFeature.DisableCircularReferenceDetect));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        try {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (IOException e) { throw new IllegalStateException(e); }
        return q;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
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
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
        ex.close();
    }
}
