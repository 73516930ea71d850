/*
 * Stand-in for the video-services back end that the app talks to (configuration, sign-in, EULA,
 * capabilities, set-top boxes, channels, guide, live streaming, On Demand catalogue, bookmarks,
 * rdvr, search, feedback, event gateway, image and media host). Test code only, not part of the
 * app. It serves on 127.0.0.1 (default port 18091), reads its data from stubs/server-data (on the
 * test class path as server-data/) and computes each answer from the request; what the app writes
 * is kept in memory and readable through the public getters.
 */
package com.BHTV.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    public static final int DEFAULT_PORT = 18091;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private HttpServer server;
    final JsonObject config, capabilities, stbInfo, entitlements, vodData, recordingsData, scheduleData;
    final JsonArray users, channels, operatorMessages;
    final Schedule schedule;
    private final LiveGuideHandler liveGuide;
    private final VodHandler vod;
    private final DvrHandler dvr;

    // state written by the app
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> gatewayPosts = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> signIns = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean configExpired;

    public StubServer() {
        config = load("config.json").getAsJsonObject();
        users = load("users.json").getAsJsonArray();
        capabilities = load("capabilities.json").getAsJsonObject();
        stbInfo = load("stbs.json").getAsJsonObject();
        channels = load("channels.json").getAsJsonArray();
        scheduleData = load("schedule.json").getAsJsonObject();
        entitlements = load("entitlements.json").getAsJsonObject();
        operatorMessages = load("operator-messages.json").getAsJsonArray();
        vodData = load("vod.json").getAsJsonObject();
        recordingsData = load("recordings.json").getAsJsonObject();
        schedule = new Schedule(this);
        liveGuide = new LiveGuideHandler(this);
        vod = new VodHandler(this);
        dvr = new DvrHandler(this);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StubServer().start(port);
        System.out.println("stub server on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    public synchronized StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- public getters and settings for tests -------------------------------------------------

    /** Feedback bodies (JSON) posted to the feedback URL. */
    public List<String> getFeedback() { return new ArrayList<String>(feedback); }
    /** Bodies (JSON) posted to the event gateway. */
    public List<String> getGatewayPosts() { return new ArrayList<String>(gatewayPosts); }
    /** "METHOD path?query" of every request, in order. */
    public List<String> getRequestLog() { return new ArrayList<String>(requestLog); }
    /** User names that signed in through the auth page. */
    public List<String> getSignIns() { return new ArrayList<String>(signIns); }
    /** A config fetch then answers 410 "Config Expired". */
    public void setConfigExpired(boolean expired) { configExpired = expired; }
    /** Sets a configuration setting that later config fetches answer with. */
    public void setConfigSetting(String key, String value) { config.getAsJsonObject("settings").addProperty(key, value); }
    /** The session cookie string that the sign-in page sets for a user, as the app stores it. */
    public String sessionCookieFor(String username) {
        JsonObject u = findUser(username);
        return u == null ? null : "WayfarerSession=" + str(u, "wayfarer") + "; vs_guid=" + str(u, "guid");
    }
    public LiveGuideHandler liveGuide() { return liveGuide; }
    public VodHandler vod() { return vod; }
    public DvrHandler dvr() { return dvr; }

    // ---- request plumbing ----------------------------------------------------------------------

    static class Req {
        String method, path, query, body, base;
        Map<String, String> params = new LinkedHashMap<String, String>();
        HttpExchange ex;
        JsonObject user;

        String param(String name) { return params.get(name); }
        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
        JsonElement json() { return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body); }
        String abs(String path) { return base + path; }
    }

    static class Resp {
        int status;
        String type;
        byte[] bytes;
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

        Resp(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
        Resp header(String name, String value) {
            if (!headers.containsKey(name)) headers.put(name, new ArrayList<String>());
            headers.get(name).add(value);
            return this;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.query = ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String form = "application/x-www-form-urlencoded".equals(ex.getRequestHeaders().getFirst("Content-Type")) ? r.body : null;
        for (String pairs : new String[] {r.query, form}) {
            if (pairs == null) continue;
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                r.params.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        r.user = userFromCookie(ex.getRequestHeaders().getFirst("Cookie"));
        requestLog.add(r.method + " " + r.path + (r.query != null ? "?" + r.query : ""));
        Resp resp;
        try {
            resp = route(r);
            if (resp == null) resp = error(404, "Not found: " + r.path);
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, String.valueOf(e));
        }
        for (Map.Entry<String, List<String>> h : resp.headers.entrySet()) {
            for (String v : h.getValue()) ex.getResponseHeaders().add(h.getKey(), v);
        }
        if (resp.type != null) ex.getResponseHeaders().set("Content-Type", resp.type);
        boolean noBody = "HEAD".equals(r.method) || resp.bytes.length == 0;
        ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.bytes.length);
        if (!noBody) {
            OutputStream os = ex.getResponseBody();
            os.write(resp.bytes);
            os.close();
        }
        ex.close();
    }

    private Resp route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/ipvs/api/public/configuration/")) return config(r);
        if (p.equals("/login/auth")) return signIn(r);
        if (p.equals("/video-services/api/v3/login")) return html(200, "Signed in", "<p>You are signed in.</p>");
        if (p.equals("/ipvs/api/public/eula")) return eula();
        if (p.equals("/ipvs/api/public/operator-messages")) return json(r, 200, operatorMessages);
        if (p.equals("/ipvs/api/public/feedback")) return postFeedback(r);
        if (p.equals("/ehg/event/v1")) return gateway(r);
        // image host: the image server, and rating badges that the guide puts after the host
        if (p.startsWith("/imageserver/") || p.startsWith("/ratings/")) return png(r);
        if (p.startsWith("/media/")) return liveGuide.media(r);
        if (p.startsWith("/ads/")) return vod.beacon(r);
        if (p.equals("/ipvs/api/public/application-capabilities")) return json(r, 200, new JsonObject());
        // calls the app makes with the Cookie header need a session; the two rdvr GETs it makes
        // with only the OAuth header do not
        boolean oauthOnly = p.contains("/scheduled/conflicts/") || p.contains("/recorded/play/");
        if ((p.startsWith("/ipvs/api/smarttv/") || p.contains("/api/v3/secured/")) && !oauthOnly && r.user == null) {
            return error(401, "No valid session");
        }
        Resp resp = vod.route(r);
        if (resp == null) resp = dvr.route(r);
        if (resp == null) resp = liveGuide.route(r);
        if (resp != null) return resp;
        if (p.equals("/ipvs/api/smarttv/user/capabilities/v2")) return capabilities(r);
        if (p.equals("/ipvs/api/smarttv/stb/v1/list")) return liveGuide.stbs(r);
        if (p.equals("/ipvs/api/smarttv/entitlements/v1")) return entitlementsFor(r);
        if (p.equals("/ipvs/api/smarttv/headend/v1")) return json(r, 200, headendInfo());
        return null;
    }

    // ---- configuration, sign-in, EULA, capabilities, entitlements, feedback, gateway -----------

    private Resp config(Req r) {
        String version = r.path.substring(r.path.lastIndexOf('/') + 1);
        boolean known = false;
        for (JsonElement v : config.getAsJsonArray("supportedVersions")) known |= v.getAsString().equals(version);
        if (configExpired || !known) return new Resp(410, "text/plain", bytes("Config Expired for version " + version));
        JsonObject settings = config.getAsJsonObject("settings").deepCopy();
        for (JsonElement k : config.getAsJsonArray("absoluteKeys")) {
            String key = k.getAsString();
            if (settings.has(key)) settings.addProperty(key, r.abs(settings.get(key).getAsString()));
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", version);
        root.addProperty("app-name", str(config, "app-name"));
        root.add("settings", settings);
        return json(r, 200, root);
    }

    private Resp signIn(Req r) {
        String user = r.param("j_username"), password = r.param("j_password");
        JsonObject u = findUser(user);
        if (u == null || password == null || !password.equals(str(u, "password"))) {
            if ("true".equals(r.param("ae"))) {
                return html(200, "Sign in", "<p>The user name or password is incorrect.</p>");
            }
            return new Resp(302, "text/plain", new byte[0]).header("Location", r.abs("/login/auth?ae=true"));
        }
        signIns.add(str(u, "username"));
        String target = r.abs("/video-services/api/v3/login");
        String original = r.param("originalResourceUri");
        if (original != null && !original.isEmpty()) {
            try {
                target = new String(Base64.getMimeDecoder().decode(original.trim().replace(' ', '+')), StandardCharsets.UTF_8).trim();
                if (!target.matches("https?://\\S+")) target = r.abs("/video-services/api/v3/login");
            } catch (IllegalArgumentException e) {
                // keep the default target
            }
        }
        return new Resp(302, "text/plain", new byte[0]).header("Location", target)
                .header("Set-Cookie", "WayfarerSession=" + str(u, "wayfarer") + "; Path=/")
                .header("Set-Cookie", "vs_guid=" + str(u, "guid") + "; Path=/");
    }

    private Resp eula() {
        return html(200, "End User License Agreement",
                "<h1>End User License Agreement</h1><p>This service is for personal, non-commercial use in the"
                        + " United States. Programming and features vary by package and location.</p>");
    }

    private Resp capabilities(Req r) {
        JsonObject caps = capabilities.deepCopy();
        JsonObject overrides = r.user.getAsJsonObject("capabilities");
        if (overrides != null) for (Map.Entry<String, JsonElement> e : overrides.entrySet()) caps.add(e.getKey(), e.getValue());
        return json(r, 200, caps);
    }

    private Resp entitlementsFor(Req r) {
        JsonObject out = new JsonObject();
        out.addProperty("self_uri", r.path);
        for (String list : new String[] {"entitled_unlocked", "unentitled", "entitled_locked"}) {
            JsonArray arr = new JsonArray();
            for (JsonElement pp : entitlements.getAsJsonArray(list)) {
                JsonObject net = vod.networkByProvider(pp.getAsString());
                JsonObject n = new JsonObject();
                n.addProperty("name", net != null ? str(net, "name") : pp.getAsString());
                n.addProperty("product_provider", pp.getAsString());
                n.addProperty("callsign", net != null ? str(net, "callsign") : pp.getAsString());
                n.addProperty("image_uri", "/imageserver/image/network?network=" + (net != null ? str(net, "callsign") : pp.getAsString()));
                arr.add(n);
            }
            out.add(list, arr);
        }
        return json(r, 200, out);
    }

    private JsonObject headendInfo() {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"headend", "masDivision", "lineupId", "canonicalTimeZone", "offsetFromGMT"}) o.add(k, stbInfo.get(k));
        return o;
    }

    private Resp postFeedback(Req r) {
        if (!"POST".equals(r.method)) return error(405, "POST only");
        JsonObject out = new JsonObject();
        try {
            JsonObject body = r.json().getAsJsonObject();
            feedback.add(body.toString());
            out.addProperty("success", "true");
            out.addProperty("message", "Thank you for your feedback" + (body.has("userId") && !body.get("userId").isJsonNull() ? ", " + body.get("userId").getAsString() : "") + ".");
        } catch (RuntimeException e) {
            out.addProperty("success", "false");
            out.addProperty("message", "Malformed feedback");
        }
        return json(r, 200, out);
    }

    private Resp gateway(Req r) {
        if (!"POST".equals(r.method)) return error(405, "POST only");
        JsonObject s = config.getAsJsonObject("settings");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (str(s, "eventGateway_username") + ":" + str(s, "eventGateway_password")).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(String.valueOf(r.header("Authorization")).trim())) return error(401, "Bad gateway credentials");
        gatewayPosts.add(r.body);
        JsonObject out = new JsonObject();
        out.addProperty("status", "accepted");
        out.addProperty("received", gatewayPosts.size());
        return json(r, 200, out);
    }

    // ---- users and sessions ---------------------------------------------------------------------

    JsonObject findUser(String name) {
        for (JsonElement e : users) if (str(e.getAsJsonObject(), "username").equalsIgnoreCase(String.valueOf(name))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject userFromCookie(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String c = part.trim();
            if (c.startsWith("vs_guid=")) {
                String guid = c.substring("vs_guid=".length());
                for (JsonElement e : users) if (str(e.getAsJsonObject(), "guid").equals(guid)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- responses --------------------------------------------------------------------------------

    /** JSON answer; string values naming the image, media or ad host paths are made absolute. */
    Resp json(Req r, int status, JsonElement body) {
        return new Resp(status, "application/json; charset=utf-8", bytes(absolutize(body, r.base).toString()));
    }

    Resp error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "FAILURE");
        o.addProperty("error", "true");
        o.addProperty("message", message);
        return new Resp(status, "application/json; charset=utf-8", bytes(o.toString()));
    }

    static Resp html(int status, String title, String body) {
        return new Resp(status, "text/html; charset=utf-8",
                bytes("<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>"));
    }

    private JsonElement absolutize(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(absolutize(m.getValue(), base));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolutize(a.get(i), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/imageserver/") || s.startsWith("/media/") || s.startsWith("/ads/")) return new JsonPrimitive(base + s);
        }
        return e;
    }

    /** A plain solid placeholder PNG; the colour comes from the path so that images tell apart. */
    private Resp png(Req r) throws IOException {
        int w = clamp(intParam(r, "width", 160), 1, 2048), h = clamp(intParam(r, "height", 90), 1, 2048);
        int rgb = (r.path + r.param("network") + r.param("twccategory")).hashCode() & 0x7f7f7f;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Resp(200, "image/png", out.toByteArray()).header("Cache-Control", "max-age=3600");
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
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

    // ---- small helpers ------------------------------------------------------------------------------

    static JsonElement load(String name) {
        try {
            InputStream in = StubServer.class.getResourceAsStream("/server-data/" + name);
            if (in == null) {
                File dir = new File(System.getProperty("stub.data.dir", "stubs/server-data"));
                return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stub server data file missing: " + name, e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String str(JsonObject o, String key) { return str(o, key, ""); }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static int num(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    static int intParam(Req r, String name, int def) {
        try {
            return Integer.parseInt(r.param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static long longParam(Req r, String name, long def) {
        try {
            return Long.parseLong(r.param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    static long nowSec() { return System.currentTimeMillis() / 1000; }
}
