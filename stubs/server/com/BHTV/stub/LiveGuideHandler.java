/*
 * Part of the stand-in video-services server (test code): set-top boxes, channel lists, live
 * streaming (channels, now and next, stream URLs, DRM session, aegis, out-of-home check), tune,
 * rename, flick-to-stream, guide shows, episode details, title search and the media playlists.
 */
package com.BHTV.stub;

import com.BHTV.stub.Schedule.Airing;
import com.BHTV.stub.StubServer.Req;
import com.BHTV.stub.StubServer.Resp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.BHTV.stub.StubServer.num;
import static com.BHTV.stub.StubServer.str;
import static com.BHTV.stub.StubServer.bool;

public class LiveGuideHandler {

    /** A tune request or a flick-to-stream request that the app sent to a box. */
    public static class BoxRequest {
        public final String mac;
        public final long value, offsetSeconds;

        BoxRequest(String mac, long value, long offsetSeconds) {
            this.mac = mac;
            this.value = value;
            this.offsetSeconds = offsetSeconds;
        }

        @Override
        public String toString() { return mac + ":" + value + (offsetSeconds >= 0 ? "@" + offsetSeconds : ""); }
    }

    private static final Pattern LIVE_STREAM = Pattern.compile("^(/video-services)?/api/v3/secured/channels/live/([^/]+)/streams/([a-z-]+)$");
    private static final String STB = "/ipvs/api/smarttv/stb/v1/";

    private final StubServer srv;
    private final JsonArray boxes;
    private final List<BoxRequest> tunes = Collections.synchronizedList(new ArrayList<BoxRequest>());
    private final List<BoxRequest> flicks = Collections.synchronizedList(new ArrayList<BoxRequest>());
    private final AtomicInteger sessions = new AtomicInteger();
    private volatile String networkStatus = "IN_HOME";
    private volatile boolean behindOwnModem = true, inUS = true;
    private volatile boolean tooManySessions;

    LiveGuideHandler(StubServer srv) {
        this.srv = srv;
        boxes = srv.stbInfo.getAsJsonArray("setTopBoxes").deepCopy();
    }

    // ---- public getters and settings for tests -------------------------------------------------

    /** Tune requests: mac and channel number. */
    public List<BoxRequest> getTuneRequests() { return new ArrayList<BoxRequest>(tunes); }
    /** Flick-to-stream requests: mac, asset id and offset in seconds. */
    public List<BoxRequest> getFlickRequests() { return new ArrayList<BoxRequest>(flicks); }
    /** The box's current name (after any rename), or null for an unknown MAC address. */
    public String getStbName(String mac) {
        JsonObject b = box(mac);
        return b == null ? null : str(b, "name");
    }
    /** What the out-of-home check answers: a NetworkStatus name, or null to send only the flags. */
    public void setNetworkStatus(String status) { networkStatus = status; behindOwnModem = inUS = true; }
    /** The out-of-home check then sends only these flags, for the app to work out the status. */
    public void setLocation(boolean behindOwnModem, boolean inUS) {
        networkStatus = null;
        this.behindOwnModem = behindOwnModem;
        this.inUS = inUS;
    }
    /** Stream URL requests then answer 429 (too many sessions). */
    public void setTooManySessions(boolean on) { tooManySessions = on; }

    boolean tooManySessions() { return tooManySessions; }
    String networkStatus() { return networkStatus; }

    // ---- routing -------------------------------------------------------------------------------

    Resp route(Req r) {
        String p = r.path;
        Matcher m = LIVE_STREAM.matcher(p);
        if (m.matches()) return streamUrl(r, m.group(2), m.group(3), m.group(1) == null);
        if (p.equals("/ipvs/api/smarttv/lineup/v1/channels")) return guideChannels(r);
        if (p.equals("/ipvs/api/smarttv/channels/v2/live")) return liveChannels(r);
        if (p.equals("/ipvs/api/smarttv/channels/v2/genres")) return genres(r);
        if (p.equals("/ipvs/api/smarttv/lineup/v1/nowandnext")) return nowAndNext(r);
        if (p.equals("/ipvs/api/smarttv/drm/v1/session")) return drmSession(r);
        if (p.equals("/ipvs/api/smarttv/aegis/v1")) return aegis(r);
        if (p.equals("/ipvs/api/smarttv/location/v1")) return location(r);
        if (p.equals(STB + "tune")) return tune(r);
        if (p.equals(STB + "name")) return rename(r);
        if (p.startsWith(STB + "flick/")) return flick(r);
        if (p.equals("/ipvs/api/smarttv/guide/v1/shows")) return guideShows(r);
        if (p.equals("/ipvs/api/smarttv/guide/v1/episode")) return episode(r);
        if (p.equals("/ipvs/api/smarttv/search/v1/titles")) return r.params.containsKey("eventId") ? searchShows(r) : searchTitles(r);
        return null;
    }

    // ---- boxes ---------------------------------------------------------------------------------

    Resp stbs(Req r) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"masDivision", "headend", "canonicalTimeZone", "offsetFromGMT", "lineupId", "guideDaysAvailable"}) {
            o.add(k, srv.stbInfo.get(k));
        }
        synchronized (boxes) {
            o.add("setTopBoxes", boxes.deepCopy());
        }
        return srv.json(r, 200, o);
    }

    JsonObject box(String mac) {
        synchronized (boxes) {
            for (JsonElement e : boxes) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "macAddress").equalsIgnoreCase(mac) || str(b, "macAddressNormalized").equalsIgnoreCase(mac)) return b;
            }
        }
        return null;
    }

    private Resp tune(Req r) {
        JsonObject b = box(r.param("mac"));
        int channel = StubServer.intParam(r, "channel", -1);
        JsonObject ch = srv.schedule.channelBy("channelId", String.valueOf(channel));
        JsonObject o = new JsonObject();
        if (b == null || ch == null) {
            o.addProperty("resultCode", b == null ? 110 : 474);
            o.addProperty("error", true);
            o.addProperty("message", b == null ? "Unable to communicate with STB" : "Channel not available");
        } else {
            tunes.add(new BoxRequest(str(b, "macAddress"), channel, -1));
            o.addProperty("resultCode", 0);
            o.addProperty("error", false);
            o.addProperty("message", str(b, "name") + " tuned to " + channel + " " + str(ch, "callSign"));
        }
        return srv.json(r, 200, o);
    }

    private Resp rename(Req r) {
        JsonObject b = box(r.param("mac"));
        String name = r.param("name");
        if (b == null) return srv.error(404, "Unknown set-top box");
        if (name == null || name.trim().isEmpty()) return srv.error(400, "Name required");
        synchronized (boxes) {
            b.addProperty("name", name);
        }
        return srv.json(r, 200, new JsonObject());
    }

    private Resp flick(Req r) {
        String[] parts = r.path.substring((STB + "flick/").length()).split("/");
        JsonObject b = parts.length == 2 ? box(StubServer.decode(parts[0])) : null;
        JsonObject o = new JsonObject();
        long asset = -1;
        try {
            asset = Long.parseLong(parts[1]);
        } catch (RuntimeException e) {
            // stays -1
        }
        boolean ok = b != null && bool(b, "flickable", false) && srv.vod().asset(asset) != null;
        if (ok) flicks.add(new BoxRequest(str(b, "macAddress"), asset, StubServer.longParam(r, "offsetInSeconds", 0)));
        o.addProperty("resultCode", ok ? 0 : 1);
        o.addProperty("error", !ok);
        o.addProperty("message", ok ? "Playing on " + str(b, "name") : "Unable to play on this set-top box");
        return srv.json(r, 200, o);
    }

    // ---- channels ------------------------------------------------------------------------------

    private boolean headendOk(Req r) {
        String h = r.param("headend");
        return h == null || h.isEmpty() || "null".equals(h) || h.equals(str(srv.stbInfo, "headend"));
    }

    static String logo(JsonObject ch) {
        return "/imageserver/image/logo?network=" + str(ch, "callSign");
    }

    private Resp guideChannels(Req r) {
        JsonArray list = new JsonArray();
        if (headendOk(r)) {
            for (JsonElement e : srv.channels) {
                JsonObject ch = e.getAsJsonObject();
                JsonObject c = new JsonObject();
                boolean streamable = bool(ch, "streamable", false);
                c.addProperty("channelId", num(ch, "channelId", 0));
                c.addProperty("callSign", str(ch, "callSign"));
                c.addProperty("tmsId", str(ch, "tmsId"));
                c.addProperty("hd", bool(ch, "hd", false));
                c.addProperty("streamTmsId", streamable ? str(ch, "tmsId") : "");
                c.addProperty("networkName", str(ch, "networkName"));
                c.addProperty("authorizedForStream", streamable);
                c.addProperty("logoUrl", logo(ch));
                list.add(c);
            }
        }
        JsonObject o = new JsonObject();
        o.add("channels", list);
        return srv.json(r, 200, o);
    }

    private Resp liveChannels(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : srv.channels) {
            JsonObject ch = e.getAsJsonObject();
            if (!bool(ch, "streamable", false)) continue;
            JsonObject c = new JsonObject();
            int number = num(ch, "channelId", 0);
            c.addProperty("tmsId", str(ch, "tmsId"));
            c.addProperty("callSign", str(ch, "callSign"));
            c.addProperty("networkName", str(ch, "networkName"));
            c.addProperty("channelNumber", String.valueOf(number));
            JsonArray numbers = new JsonArray();
            numbers.add(number);
            numbers.add(number + 1000);
            c.add("channels", numbers);
            c.addProperty("availableOutOfHome", bool(ch, "availableOutOfHome", false));
            c.addProperty("logoUrl", logo(ch));
            c.addProperty("imageUrl", logo(ch));
            JsonArray logos = new JsonArray();
            for (String dim : new String[] {"100x75", "200x150"}) {
                JsonObject l = new JsonObject();
                l.addProperty("dimensions", dim);
                l.addProperty("url", logo(ch) + "&width=" + dim.split("x")[0] + "&height=" + dim.split("x")[1]);
                logos.add(l);
            }
            c.add("logos", logos);
            c.add("genres", ch.get("genres"));
            JsonArray streams = new JsonArray();
            String uri = "/api/v3/secured/channels/live/" + str(ch, "tmsId") + "/streams/";
            streams.add(stream(uri + "hls", "hls", false));
            streams.add(stream(uri + "hls", "hls", true));
            if (bool(ch, "dai", false)) streams.add(stream(uri + "hls-dai", "hls-dai", false));
            c.add("streams", streams);
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("channels", list);
        return srv.json(r, 200, o);
    }

    private static JsonObject stream(String uri, String type, boolean drm) {
        JsonObject s = new JsonObject();
        s.addProperty("uri", uri);
        s.addProperty("type", type);
        s.addProperty("drm", drm);
        return s;
    }

    private Resp genres(Req r) {
        Map<String, Set<String>> byGenre = new LinkedHashMap<String, Set<String>>();
        for (JsonElement e : srv.channels) {
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("genres")) {
                if (!byGenre.containsKey(g.getAsString())) byGenre.put(g.getAsString(), new HashSet<String>());
            }
        }
        for (Airing a : srv.schedule.airings()) {
            for (JsonElement g : a.channel.getAsJsonArray("genres")) byGenre.get(g.getAsString()).add(str(a.program, "genre"));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Set<String>> g : byGenre.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", g.getKey());
            JsonArray subs = new JsonArray();
            for (String s : g.getValue()) subs.add(s);
            o.add("subgenres", subs);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("genres", list);
        return srv.json(r, 200, o);
    }

    private Resp nowAndNext(Req r) {
        int count = num(srv.config.getAsJsonObject("settings"), "onNextRefreshShowCount", 3);
        long now = StubServer.nowSec();
        JsonObject map = new JsonObject();
        for (JsonElement e : srv.channels) {
            JsonObject ch = e.getAsJsonObject();
            JsonArray shows = new JsonArray();
            for (Airing a : srv.schedule.forChannel(num(ch, "channelId", 0))) {
                if (a.end() > now && shows.size() < count) shows.add(streamingShow(a));
            }
            if (shows.size() > 0) map.add(str(ch, "tmsId"), shows);
        }
        return srv.json(r, 200, map);
    }

    private JsonObject streamingShow(Airing a) {
        JsonObject s = new JsonObject();
        s.addProperty("title", a.title());
        s.addProperty("gmTime", a.start);
        s.addProperty("duration", a.duration);
        s.addProperty("tmsId", a.episodeId());
        s.addProperty("episodeTitle", a.episodeTitle());
        s.addProperty("episodeId", a.episodeId());
        s.addProperty("channelId", String.valueOf(a.channelId()));
        s.addProperty("callSign", a.callSign());
        s.addProperty("genre01", str(a.program, "genre"));
        s.addProperty("seasonNumber", num(a.episode, "season", 0));
        s.addProperty("episodeNumber", num(a.episode, "episode", 0));
        s.addProperty("year", str(a.program, "year"));
        s.addProperty("longestDescription", str(a.program, "desc"));
        s.addProperty("shortDesc", str(a.program, "desc"));
        s.addProperty("starRating", str(a.program, "star"));
        s.addProperty("airDateTime", airDateTime(a.start));
        s.addProperty("rating", str(a.program, "rating"));
        return s;
    }

    // ---- streaming -----------------------------------------------------------------------------

    private Resp streamUrl(Req r, String tmsId, String type, boolean drmPath) {
        JsonObject ch = srv.schedule.channelBy("tmsId", tmsId);
        if (ch == null || !bool(ch, "streamable", false)) return srv.error(404, "Channel not streamable");
        if ("hls-dai".equals(type) && !bool(ch, "dai", false)) return srv.error(404, "No such stream");
        if (tooManySessions) return srv.error(429, "Too many sessions");
        boolean outOfHome = networkStatus != null && networkStatus.startsWith("OUT_OF_HOME");
        if (outOfHome && !bool(ch, "availableOutOfHome", false)) return srv.error(403, "Channel not available out of home");
        if (drmPath && (r.param("sessionId") == null || r.param("sessionId").equals("null"))) return srv.error(400, "DRM session required");
        JsonObject o = new JsonObject();
        o.addProperty("stream_url", "/media/live/" + tmsId + ".m3u8?cellular=" + r.param("cellular"));
        o.addProperty("token_refresh_seconds", 60);
        o.addProperty("vxtoken", "vx-" + str(r.user, "accountId") + "-" + sessions.incrementAndGet());
        o.addProperty("drm", drmPath);
        o.addProperty("dai", "hls-dai".equals(type));
        o.addProperty("tooManySessions", false);
        return srv.json(r, 200, o);
    }

    private Resp drmSession(Req r) {
        int n = sessions.incrementAndGet();
        JsonObject o = new JsonObject();
        o.addProperty("sessionId", "DS-" + str(r.user, "accountId") + "-" + n);
        o.addProperty("ticketId", "TK-" + Integer.toHexString((str(r.user, "guid") + n).hashCode()));
        return srv.json(r, 200, o);
    }

    private Resp aegis(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("token_refresh_seconds", networkStatus != null && networkStatus.startsWith("OUT_OF_HOME") ? 60 : 300);
        return srv.json(r, 200, o);
    }

    private Resp location(Req r) {
        String s = networkStatus;
        JsonObject o = new JsonObject();
        o.addProperty("behindOwnModem", s == null ? behindOwnModem : "IN_HOME".equals(s));
        o.addProperty("inUS", s == null ? inUS : !"OUT_OF_HOME_GEO_BLOCKED".equals(s));
        if (s != null) o.addProperty("networkStatus", s);
        return srv.json(r, 200, o);
    }

    /** HLS playlists for the player stand-in; an On Demand one names its ad events. */
    Resp media(Req r) {
        // Each segment answers with 188 zero bytes, the size of one MPEG transport stream packet,
        // rather than real media. A real transport stream packet begins with the 0x47 sync byte,
        // so a player gets nothing it can decode from these segments.
        if (r.path.startsWith("/media/segment/")) return new Resp(200, "video/mp2t", new byte[188]);
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        int seconds = 600;
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".m3u8", "");
        if (r.path.startsWith("/media/vod/")) {
            JsonObject asset = srv.vod().asset(parseLong(name));
            if (asset == null) return srv.error(404, "No such asset");
            seconds = num(asset, "runtime", 600);
            if (!"false".equals(r.param("dai"))) sb.append(srv.vod().adEventLines(asset, r.base));
            sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        } else if (srv.schedule.channelBy("tmsId", name) == null) {
            return srv.error(404, "No such channel");
        }
        for (int t = 0; t < seconds; t += 10) sb.append("#EXTINF:10.0,\n").append(r.base).append("/media/segment/").append(name).append('/').append(t / 10).append(".ts\n");
        if (r.path.startsWith("/media/vod/")) sb.append("#EXT-X-ENDLIST\n");
        return new Resp(200, "application/vnd.apple.mpegurl", StubServer.bytes(sb.toString()));
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- guide ---------------------------------------------------------------------------------

    private Resp guideShows(Req r) {
        long now = StubServer.nowSec(), hour = now - now % 3600;
        long from = hour + StubServer.longParam(r, "hourBegin", 0) * 3600;
        long to = hour + (StubServer.longParam(r, "hourEnd", 3) + 1) * 3600;
        Set<Integer> wanted = new HashSet<Integer>();
        String list = r.param("channelList");
        if (list != null) for (String c : list.split("\\.")) if (!c.trim().isEmpty()) wanted.add((int) parseLong(c.trim()));
        JsonArray shows = new JsonArray();
        if (headendOk(r)) {
            for (Airing a : srv.schedule.airings()) {
                if ((wanted.isEmpty() || wanted.contains(a.channelId())) && a.overlaps(from, to)) shows.add(guideShow(a));
            }
        }
        JsonObject o = new JsonObject();
        o.add("shows", shows);
        return srv.json(r, 200, o);
    }

    private JsonObject guideShow(Airing a) {
        JsonObject s = new JsonObject();
        s.addProperty("duration", a.duration);
        s.addProperty("gmTime", a.start);
        s.addProperty("title", a.title());
        s.addProperty("episodeTitle", a.episodeTitle());
        s.addProperty("episodeId", a.episodeId());
        s.addProperty("shortDesc", str(a.program, "desc"));
        s.addProperty("serviceId", a.serviceId());
        s.addProperty("channelId", a.channelId());
        s.addProperty("callSign", a.callSign());
        s.addProperty("airDateTime", airDateTime(a.start));
        s.addProperty("rating", str(a.program, "rating"));
        s.addProperty("starRating", str(a.program, "star"));
        s.add("icons", a.program.has("icons") ? a.program.get("icons") : new JsonArray());
        return s;
    }

    private Resp episode(Req r) {
        // the airing whose time of day the app sent (in any of its formats), else the nearest one
        int svc = StubServer.intParam(r, "serviceId", 0);
        String ep = String.valueOf(r.param("episodeId")), when = String.valueOf(r.param("airDateTime"));
        Airing a = null;
        for (Airing c : srv.schedule.airings()) {
            if (c.episodeId().equals(ep) && (svc == 0 || c.serviceId() == svc) && a == null
                    && (when.contains(format("HH:mm").format(new Date(c.start * 1000))) || when.contains(format("h:mm").format(new Date(c.start * 1000)))
                        || when.equals(format("yyyyMMddHHmm").format(new Date(c.start * 1000))))
                    && c.end() > StubServer.nowSec() - 86400) a = c;
        }
        if (a == null) a = srv.schedule.find(svc, ep, StubServer.nowSec());
        JsonObject result = new JsonObject();
        JsonArray details = new JsonArray();
        if (a != null && headendOk(r)) details.add(episodeDetails(a));
        result.add("episodeDetails", details);
        result.addProperty("error", details.size() == 0);
        result.addProperty("message", details.size() == 0 ? "Episode not found" : "");
        JsonObject o = new JsonObject();
        o.add("result", result);
        return srv.json(r, 200, o);
    }

    private JsonObject episodeDetails(Airing a) {
        JsonObject p = a.program;
        String rating = str(p, "rating");
        boolean tv = rating.startsWith("TV-");
        JsonObject d = new JsonObject();
        d.addProperty("serviceId", a.serviceId());
        d.addProperty("episodeId", a.episodeId());
        d.addProperty("airDateTime", airDateTime(a.start));
        d.addProperty("duration", a.duration);
        d.addProperty("gmTime", a.start);
        d.addProperty("title", a.title());
        d.addProperty("episodeTitle", a.episodeTitle());
        d.addProperty("desc", str(p, "desc"));
        d.addProperty("longDesc", str(p, "desc") + (a.episodeTitle().isEmpty() ? "" : " Episode: " + a.episodeTitle() + "."));
        d.addProperty("genre01", str(p, "genre"));
        d.addProperty("genre02", str(p, "genre2"));
        d.addProperty("year", str(p, "year"));
        d.addProperty("prem_fin", "");
        d.add("sap", language(false, ""));
        d.add("subtitled", language(false, ""));
        d.add("dubbed", language(false, ""));
        JsonObject flags = new JsonObject();
        List<String> icons = new ArrayList<String>();
        if (p.has("icons")) for (JsonElement i : p.getAsJsonArray("icons")) icons.add(i.getAsString());
        flags.addProperty("series", icons.contains("Series"));
        flags.addProperty("movie", a.movie());
        flags.addProperty("cc", icons.contains("CC"));
        flags.addProperty("stereo", true);
        flags.addProperty("enhanced", false);
        flags.addProperty("letterbox", a.movie());
        flags.addProperty("dolby", a.movie());
        flags.addProperty("ei", "Children".equals(str(p, "genre")));
        flags.addProperty("hdtv", icons.contains("HD"));
        flags.addProperty("news", "News".equals(str(p, "genre")));
        flags.addProperty("sports", "Sports".equals(str(p, "genre")));
        flags.addProperty("family", rating.equals("TV-Y") || rating.equals("TV-G") || rating.equals("G"));
        flags.addProperty("lifestyle", "Lifestyle".equals(str(p, "genre")) || "Cooking".equals(str(p, "genre")));
        flags.addProperty("new", icons.contains("New"));
        d.add("details", flags);
        JsonObject ratings = new JsonObject();
        ratings.addProperty("mpaa", tv ? "" : rating);
        ratings.addProperty("tv", tv ? rating : "");
        ratings.addProperty("star", str(p, "star"));
        boolean mature = rating.equals("R") || rating.equals("TV-MA") || rating.equals("TV-14");
        ratings.addProperty("sex", false);
        ratings.addProperty("violence", mature);
        ratings.addProperty("language", mature);
        ratings.addProperty("dialog", false);
        ratings.addProperty("fv", false);
        d.add("ratings", ratings);
        JsonObject adv = new JsonObject();
        for (String k : new String[] {"adultSituations", "briefNudity", "graphicLanguage", "graphicViolence", "language", "mildViolence", "nudity", "rape", "strongSexualContent", "violence"}) {
            adv.addProperty(k, mature && (k.equals("violence") || k.equals("language")));
        }
        d.add("advisories", adv);
        JsonArray cast = new JsonArray();
        if (p.has("cast")) {
            for (JsonElement c : p.getAsJsonArray("cast")) {
                JsonObject credit = new JsonObject();
                credit.addProperty("name", c.getAsString());
                credit.addProperty("role", "Actor");
                cast.add(credit);
            }
        }
        d.add("cast", cast);
        d.add("credits", cast.deepCopy());
        if (p.has("critic")) {
            JsonObject rt = new JsonObject();
            rt.addProperty("criticImageUri", "/ratings/rt?score=" + num(p, "critic", 0));
            rt.addProperty("criticRating", num(p, "critic", 0));
            rt.addProperty("criticReviewCnt", 42);
            d.add("rottenTomatoes", rt);
        }
        if (a.movie() || "Children".equals(str(p, "genre"))) {
            JsonObject csm = new JsonObject();
            csm.addProperty("imageUri", "/ratings/csm?age=" + (rating.equals("R") ? 17 : 8));
            csm.addProperty("text", rating.equals("R") ? "Mature themes" : "Fine for most families");
            csm.addProperty("targetAge", rating.equals("R") ? 17 : 8);
            d.add("commonSenseMedia", csm);
        }
        return d;
    }

    private static JsonObject language(boolean inuse, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("inuse", inuse);
        o.addProperty("language", lang);
        return o;
    }

    // ---- search ----------------------------------------------------------------------------------

    private List<Airing> upcoming(String query) {
        List<Airing> out = new ArrayList<Airing>();
        String q = query == null ? "" : query.trim().toLowerCase();
        long now = StubServer.nowSec();
        if (q.isEmpty()) return out;
        for (Airing a : srv.schedule.airings()) {
            if (a.end() > now && a.start < now + 7 * 86400L && (a.title().toLowerCase().contains(q) || a.episodeTitle().toLowerCase().contains(q))) out.add(a);
        }
        return out;
    }

    static String categoryType(Airing a) {
        return a.movie() ? "MV" : num(a.episode, "season", 0) > 0 ? "EP" : "SH";
    }

    private Resp searchTitles(Req r) {
        Map<String, List<Airing>> byProgram = new LinkedHashMap<String, List<Airing>>();
        if (headendOk(r)) {
            for (Airing a : upcoming(r.param("query"))) {
                if (!byProgram.containsKey(a.seriesId())) byProgram.put(a.seriesId(), new ArrayList<Airing>());
                byProgram.get(a.seriesId()).add(a);
            }
        }
        List<JsonObject> titles = new ArrayList<JsonObject>();
        for (List<Airing> airings : byProgram.values()) {
            Airing first = airings.get(0);
            for (Airing a : airings) if (a.start < first.start) first = a;
            JsonObject t = new JsonObject();
            t.addProperty("tmsProgramId", first.episodeId());
            t.addProperty("eventId", first.seriesId());
            t.addProperty("title", first.title());
            t.addProperty("titleCount", airings.size());
            t.addProperty("genre01", str(first.program, "genre"));
            t.addProperty("categoryType", categoryType(first));
            t.addProperty("nextAiringGmTime", first.start);
            titles.add(t);
        }
        int max = StubServer.intParam(r, "max-results", 100);
        JsonArray arr = new JsonArray();
        for (JsonObject t : titles) if (arr.size() < max) arr.add(t);
        return srv.json(r, 200, searchResult("titles", arr));
    }

    private Resp searchShows(Req r) {
        String eventId = r.param("eventId");
        JsonArray shows = new JsonArray();
        int max = StubServer.intParam(r, "max-results", 100);
        if (headendOk(r)) {
            for (Airing a : upcoming(r.param("query"))) {
                if (a.seriesId().equals(eventId) && shows.size() < max) shows.add(searchShow(a));
            }
        }
        return srv.json(r, 200, searchResult("shows", shows));
    }

    private JsonObject searchShow(Airing a) {
        SimpleDateFormat date = format("yyyy-MM-dd"), time = format("HH:mm");
        JsonObject s = new JsonObject();
        s.addProperty("eventId", a.seriesId());
        s.addProperty("serviceId", a.serviceId());
        s.addProperty("episodeId", a.episodeId());
        s.addProperty("airDate", date.format(new Date(a.start * 1000)));
        s.addProperty("airTime", time.format(new Date(a.start * 1000)));
        s.addProperty("gmTime", a.start);
        s.addProperty("series", a.seriesId());
        s.addProperty("title", a.title());
        s.addProperty("episodeTitle", a.episodeTitle());
        s.addProperty("language", "en");
        s.addProperty("duration", a.duration);
        s.addProperty("callSign", a.callSign());
        s.addProperty("genre01", str(a.program, "genre"));
        s.addProperty("genre02", str(a.program, "genre2"));
        List<String> icons = new ArrayList<String>();
        if (a.program.has("icons")) for (JsonElement i : a.program.getAsJsonArray("icons")) icons.add(i.getAsString());
        s.addProperty("new", icons.contains("New") ? "new" : "");
        s.addProperty("channel", a.channelId());
        JsonObject d = new JsonObject();
        d.addProperty("cc", icons.contains("CC"));
        d.addProperty("stereo", true);
        d.addProperty("enhanced", false);
        d.addProperty("letterbox", a.movie());
        d.addProperty("dolby", a.movie());
        d.addProperty("ei", "Children".equals(str(a.program, "genre")));
        d.addProperty("hdtv", icons.contains("HD"));
        d.addProperty("news", "News".equals(str(a.program, "genre")));
        d.addProperty("sports", "Sports".equals(str(a.program, "genre")));
        s.add("details", d);
        return s;
    }

    private static JsonObject searchResult(String key, JsonArray list) {
        JsonObject result = new JsonObject();
        result.addProperty("error", false);
        result.addProperty("message", "");
        result.add(key, list);
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    // ---- time formats ------------------------------------------------------------------------

    SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone(str(srv.stbInfo, "canonicalTimeZone", "UTC")));
        return f;
    }

    String airDateTime(long sec) {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
    }
}
