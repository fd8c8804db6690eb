// Stand-in for the partner cloud ("Bodimetrics"): user2.php (sign-in / register) and auth.php (report upload) over HTTP.
package com.mitetro.bhealth.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves user2.php and auth.php on a loopback port the system picks. It answers non-POST requests
 * with 405, and everything else with status 200 and JSON holding success plus a one-element data
 * array with message or error. A form with firstname or lastname registers its email once; other
 * forms sign in by password. A report is kept only when reportData parses as a JSON object whose
 * userEmail is registered. All state stays in memory until reset().
 */
public class PartnerServer {
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user2.php", ex -> answer(ex, "POST".equals(ex.getRequestMethod()) ? user(form(ex)) : null));
        server.createContext("/auth.php", ex -> answer(ex, "POST".equals(ex.getRequestMethod()) ? report(form(ex)) : null));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void reset() {
        accounts.clear();
        reports.clear();
    }

    /** email -> the form fields it registered with (password, firstname, lastname). */
    public synchronized Map<String, Map<String, String>> accounts() {
        return new LinkedHashMap<>(accounts);
    }

    /** The fields of each accepted reportData, in order received. */
    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    // Sign-in sends email + password; register adds firstname and lastname.
    private synchronized String user(Map<String, String> f) {
        String email = f.get("email"), pwd = f.get("password");
        if (email == null || email.isEmpty() || pwd == null || pwd.isEmpty()) return fail("Email and password are required");
        if (f.containsKey("firstname") || f.containsKey("lastname")) {
            if (accounts.containsKey(email)) return fail("Email already registered");
            accounts.put(email, f);
            return ok("Account created");
        }
        Map<String, String> a = accounts.get(email);
        if (a == null) return fail("Account not found");
        if (!pwd.equals(a.get("password"))) return fail("Wrong password");
        return ok("Login successful");
    }

    private synchronized String report(Map<String, String> f) {
        String data = f.get("reportData");
        if (data == null) return fail("reportData is required");
        Map<String, Object> r;
        try {
            r = new Gson().fromJson(data, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            r = null;
        }
        if (r == null) return fail("reportData is not a JSON object");
        if (!accounts.containsKey(String.valueOf(r.get("userEmail")))) return fail("Unknown account");
        reports.add(r);
        return ok("Observation Saved Successfully");
    }

    private static String ok(String message) {
        return body(true, "message", message);
    }

    private static String fail(String error) {
        return body(false, "error", error);
    }

    private static String body(boolean success, String key, String text) {
        JsonObject d = new JsonObject();
        d.addProperty(key, text);
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        JsonArray a = new JsonArray();
        a.add(d);
        o.add("data", a);
        return o.toString();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) bo.write(b, 0, n);
        }
        Map<String, String> f = new HashMap<>();
        for (String pair : bo.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            f.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return f;
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(405, -1);
            ex.close();
            return;
        }
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
