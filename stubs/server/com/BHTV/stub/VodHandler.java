/*
 * Part of the stand-in video-services server (test code): the On Demand catalogue of
 * server-data/vod.json (entry points, categories, networks, media lists, assets, series, search),
 * its stream URLs (both forms), bookmarks (read, write, hide, hide all) and ad beacons.
 */
package com.BHTV.stub;

import com.BHTV.stub.StubServer.Req;
import com.BHTV.stub.StubServer.Resp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.BHTV.stub.StubServer.bool;
import static com.BHTV.stub.StubServer.num;
import static com.BHTV.stub.StubServer.str;

public class VodHandler {

    static final String NNS = "/nationalnavigation/V1/symphoni";
    static final String QUERY = "?division={division}&lineup={lineup}&profile=twctv";
    private static final String BOOKMARKS = "/ipvs/api/smarttv/bookmarks/v1";
    private static final Pattern NON_IPVS = Pattern.compile("^/api/v3/secured/channels/vod/([^/]+)/streams/baks/hls$");
    private static final Pattern IPVS = Pattern.compile("^/ipvs/api/smarttv/stream/vod/v1/(\\d+)$");

    /** A bookmark as the server keeps it. */
    public static class Bookmark {
        public long assetId, seriesId, positionSec, runtimeSec, updatedSec;
        public boolean hidden, complete;
    }

    private final StubServer srv;
    private final Map<String, Map<Long, Bookmark>> bookmarks = new HashMap<String, Map<Long, Bookmark>>();
    private final List<String> beacons = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> hideRequests = Collections.synchronizedList(new ArrayList<String>());

    VodHandler(StubServer srv) {
        this.srv = srv;
        long now = StubServer.nowSec();
        JsonObject initial = srv.vodData.getAsJsonObject("bookmarks");
        for (Map.Entry<String, JsonElement> e : initial.entrySet()) {
            for (JsonElement b : e.getValue().getAsJsonArray()) {
                JsonObject o = b.getAsJsonObject();
                JsonObject a = asset(num(o, "assetId", 0));
                Bookmark bm = new Bookmark();
                bm.assetId = num(o, "assetId", 0);
                bm.seriesId = num(a, "series", 0);
                bm.positionSec = num(o, "playMarkerSeconds", 0);
                bm.runtimeSec = num(a, "runtime", 0);
                bm.updatedSec = now - num(o, "hoursAgo", 1) * 3600L;
                userBookmarks(e.getKey()).put(bm.assetId, bm);
            }
        }
    }

    // ---- public getters for tests ----------------------------------------------------------------

    /** A user's bookmarks by asset id (hidden ones included). */
    public synchronized Map<Long, Bookmark> getBookmarks(String username) {
        return new LinkedHashMap<Long, Bookmark>(userBookmarks(username));
    }
    /** Ad beacon URLs requested, in order. */
    public List<String> getAdBeacons() { return new ArrayList<String>(beacons); }
    /** Hide requests: "assetId=N", "tmsSeriesId=N", "assetIds=[..]" or "all". */
    public List<String> getHideRequests() { return new ArrayList<String>(hideRequests); }

    private Map<Long, Bookmark> userBookmarks(String user) {
        String key = user.toLowerCase(Locale.US);
        if (!bookmarks.containsKey(key)) bookmarks.put(key, new LinkedHashMap<Long, Bookmark>());
        return bookmarks.get(key);
    }

    // ---- data lookups ----------------------------------------------------------------------------

    JsonObject asset(long id) { return byId("assets", id); }
    JsonObject series(long id) { return byId("series", id); }

    private JsonObject byId(String list, long id) {
        for (JsonElement e : srv.vodData.getAsJsonArray(list)) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject network(String callsign) {
        for (JsonElement e : srv.vodData.getAsJsonArray("networks")) if (str(e.getAsJsonObject(), "callsign").equals(callsign)) return e.getAsJsonObject();
        return null;
    }

    JsonObject networkByProvider(String provider) {
        for (JsonElement e : srv.vodData.getAsJsonArray("networks")) if (str(e.getAsJsonObject(), "product_provider").equals(provider)) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> episodes(long seriesId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : srv.vodData.getAsJsonArray("assets")) if (num(e.getAsJsonObject(), "series", 0) == seriesId) out.add(e.getAsJsonObject());
        Collections.sort(out, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int s = num(a, "season", 0) - num(b, "season", 0);
                return s != 0 ? s : num(a, "episode", 0) - num(b, "episode", 0);
            }
        });
        return out;
    }

    // ---- routing -----------------------------------------------------------------------------------

    Resp route(Req r) {
        String p = r.path;
        Matcher m = NON_IPVS.matcher(p);
        if (m.matches()) return streamUrl(r, asset(LiveGuideHandler.parseLong(m.group(1))), false);
        m = IPVS.matcher(p);
        if (m.matches()) return streamUrl(r, asset(Long.parseLong(m.group(1))), true);
        if (p.startsWith(BOOKMARKS)) return bookmarks(r, p.substring(BOOKMARKS.length()));
        if (!p.startsWith(NNS + "/")) return null;
        String[] s = p.substring(NNS.length() + 1).split("/");
        Resp resp = null;
        if (s[0].equals("entrypoint")) resp = entryPoints(r);
        else if (s[0].equals("vodportal")) resp = categoriesRoot(r);
        else if (s[0].equals("category") && s.length == 2) resp = category(r, (int) LiveGuideHandler.parseLong(s[1]));
        else if (s[0].equals("category") && s.length == 4) resp = pod(r, (int) LiveGuideHandler.parseLong(s[1]), (int) LiveGuideHandler.parseLong(s[3]));
        else if (s[0].equals("network") && s.length == 2) resp = networkTop(r, network(s[1]));
        else if (s[0].equals("network") && s.length == 4) resp = networkCategory(r, network(s[1]), (int) LiveGuideHandler.parseLong(s[3]));
        else if (s[0].equals("event") && s.length == 3) resp = assetResponse(r, asset(LiveGuideHandler.parseLong(s[2])));
        else if (s[0].equals("series") && s.length == 3) resp = seriesResponse(r, series(LiveGuideHandler.parseLong(s[2])));
        else if (s[0].equals("search")) resp = search(r);
        if (resp == null) resp = srv.error(404, "Not in catalogue: " + p);
        return resp.status == 200 ? resp.header("Cache-Control", "max-age=300") : resp;
    }

    // ---- catalogue -----------------------------------------------------------------------------------

    private Resp entryPoints(Req r) {
        JsonArray list = new JsonArray();
        list.add(entryGroup("vodPortal", "", "", NNS + "/vodportal/frontdoor" + QUERY));
        list.add(entryGroup("series", "{tmsproviderseriesid}", "tmsSeriesID", NNS + "/series/tmsproviderseriesid/{tmsproviderseriesid}" + QUERY));
        list.add(entryGroup("event", "{theplatformmediaid}", "thePlatformMediaID", NNS + "/event/theplatformmediaid/{theplatformmediaid}" + QUERY));
        JsonObject o = new JsonObject();
        o.addProperty("uri", NNS + "/entrypoint");
        o.add("entryPointList", list);
        return srv.json(r, 200, o);
    }

    private static JsonObject entryGroup(String name, String replaceString, String replaceType, String uri) {
        JsonObject ep = new JsonObject();
        ep.addProperty("replaceString", replaceString);
        ep.addProperty("replaceType", replaceType);
        ep.addProperty("uri", uri);
        JsonArray eps = new JsonArray();
        eps.add(ep);
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.add("entryPoints", eps);
        return g;
    }

    private JsonArray root() { return srv.vodData.getAsJsonArray("root"); }

    private Resp categoriesRoot(Req r) {
        JsonArray results = new JsonArray();
        for (int i = 0; i < root().size(); i++) {
            JsonObject c = root().get(i).getAsJsonObject();
            JsonObject e = new JsonObject();
            e.addProperty("default", bool(c, "default", false));
            e.addProperty("image_uri", "/imageserver/image/category?name=" + i);
            e.addProperty("name", str(c, "name"));
            e.addProperty("type", str(c, "type"));
            e.addProperty("uri", NNS + "/category/" + i);
            results.add(e);
        }
        JsonObject o = new JsonObject();
        o.addProperty("uri", r.path);
        o.add("results", results);
        return srv.json(r, 200, o);
    }

    private Resp category(Req r, int i) {
        if (i < 0 || i >= root().size()) return null;
        JsonObject c = root().get(i).getAsJsonObject();
        String type = str(c, "type");
        if (type.equals("media_list")) return minorList(r, str(c, "name"), r.path, items(c.getAsJsonArray("items")));
        JsonArray results = new JsonArray();
        if (type.equals("network_list")) {
            for (JsonElement n : srv.vodData.getAsJsonArray("networks")) results.add(networkEntry(n.getAsJsonObject()));
        } else {
            JsonArray pods = c.getAsJsonArray("pods");
            for (int j = 0; j < pods.size(); j++) {
                JsonObject pod = pods.get(j).getAsJsonObject();
                results.add(mediaList(str(pod, "name"), str(pod, "type", "media_list"), NNS + "/category/" + i + "/pod/" + j, items(pod.getAsJsonArray("items"))));
            }
        }
        JsonObject o = listHeader(str(c, "name"), type, r.path);
        o.addProperty("num_categories", results.size());
        o.add("results", results);
        return srv.json(r, 200, o);
    }

    private Resp pod(Req r, int i, int j) {
        if (i < 0 || i >= root().size() || !root().get(i).getAsJsonObject().has("pods")) return null;
        JsonArray pods = root().get(i).getAsJsonObject().getAsJsonArray("pods");
        if (j < 0 || j >= pods.size()) return null;
        JsonObject pod = pods.get(j).getAsJsonObject();
        return minorList(r, str(pod, "name"), r.path, items(pod.getAsJsonArray("items")));
    }

    /** A paged list of events (start-index, max-results). */
    private Resp minorList(Req r, String name, String uri, JsonArray events) {
        int start = Math.max(0, StubServer.intParam(r, "start-index", 0)), max = StubServer.intParam(r, "max-results", 1000);
        JsonArray page = new JsonArray();
        for (int k = start; k < events.size() && page.size() < max; k++) page.add(events.get(k));
        JsonObject o = listHeader(name, "media_list", uri);
        o.addProperty("id", Math.abs(uri.hashCode()));
        o.addProperty("total_results", events.size());
        o.addProperty("start_index", start);
        o.addProperty("num_results", page.size());
        o.addProperty("max_results", max);
        o.add("results", page);
        return srv.json(r, 200, o);
    }

    private Resp networkTop(Req r, JsonObject net) {
        if (net == null) return null;
        String mode = str(net, "mode", "default");
        String base = NNS + "/network/" + str(net, "callsign");
        JsonArray cats = net.getAsJsonArray("categories");
        JsonObject o = listHeader(str(net, "name"), mode.equals("2_tier") ? "media_list" : "category_list", base);
        o.addProperty("image_uri", networkImage(net));
        o.addProperty("id", Math.abs(str(net, "callsign").hashCode()));
        o.addProperty("callsign", str(net, "callsign"));
        o.add("product_providers", providers(net));
        o.addProperty("twcTvNetworkDisplayMode", mode);
        if (mode.equals("2_tier")) {
            JsonArray all = new JsonArray();
            for (JsonElement c : cats) all.addAll(items(c.getAsJsonObject().getAsJsonArray("items")));
            o.addProperty("num_categories", 0);
            o.addProperty("max_results", all.size());
            o.addProperty("num_results", all.size());
            o.addProperty("start_index", 0);
            o.add("results", all);
        } else if (mode.equals("3_tier")) {
            JsonArray lists = new JsonArray();
            for (int k = 0; k < cats.size(); k++) {
                JsonObject c = cats.get(k).getAsJsonObject();
                JsonObject list = mediaList(str(c, "name"), "media_list", base + "/category/" + k, items(c.getAsJsonArray("items")));
                list.addProperty("twcTvNetworkDisplayMode", "2_tier");
                lists.add(list);
            }
            o.addProperty("num_categories", lists.size());
            o.add("results", lists);
        } else {
            JsonArray lists = new JsonArray();
            for (int k = 0; k < cats.size(); k++) {
                JsonObject c = new JsonObject();
                c.addProperty("name", str(cats.get(k).getAsJsonObject(), "name"));
                c.addProperty("type", "media_list");
                c.addProperty("uri", base + "/category/" + k);
                c.addProperty("num_categories", 0);
                lists.add(c);
            }
            JsonObject categories = new JsonObject();
            categories.addProperty("max_results", lists.size());
            categories.addProperty("num_results", lists.size());
            categories.add("results", lists);
            o.addProperty("num_categories", lists.size());
            o.add("categories", categories);
        }
        return srv.json(r, 200, o);
    }

    /** One network category's media, shaped for both the paged network media list and a tier list. */
    private Resp networkCategory(Req r, JsonObject net, int k) {
        if (net == null || k < 0 || k >= net.getAsJsonArray("categories").size()) return null;
        JsonObject c = net.getAsJsonArray("categories").get(k).getAsJsonObject();
        JsonArray events = items(c.getAsJsonArray("items"));
        int start = Math.max(0, StubServer.intParam(r, "start-index", 0)), max = StubServer.intParam(r, "max-results", 1000);
        JsonArray page = new JsonArray();
        for (int i = start; i < events.size() && page.size() < max; i++) page.add(events.get(i));
        JsonObject media = new JsonObject();
        media.add("results", page);
        media.addProperty("total_results", events.size());
        media.addProperty("start_index", start);
        media.addProperty("num_results", page.size());
        JsonObject o = listHeader(str(c, "name"), "media_list", r.path);
        o.addProperty("image_uri", networkImage(net));
        o.addProperty("callsign", str(net, "callsign"));
        o.add("product_providers", providers(net));
        o.addProperty("twcTvNetworkDisplayMode", "2_tier");
        o.add("media", media);
        o.addProperty("max_results", max);
        o.addProperty("num_results", page.size());
        o.addProperty("start_index", start);
        o.add("results", page.deepCopy());
        return srv.json(r, 200, o);
    }

    private Resp assetResponse(Req r, JsonObject a) {
        if (a == null) return null;
        JsonArray results = new JsonArray();
        results.add(event(a));
        JsonObject media = new JsonObject();
        media.add("results", results);
        JsonObject o = new JsonObject();
        o.addProperty("type", "event");
        o.addProperty("id", a.get("id").getAsLong());
        o.addProperty("image_uri", poster("program", a.get("id").getAsLong(), str(a, "network")));
        o.addProperty("name", str(a, "title"));
        o.addProperty("uri", r.path);
        o.add("media", media);
        return srv.json(r, 200, o);
    }

    private Resp seriesResponse(Req r, JsonObject s) {
        if (s == null) return null;
        JsonObject o = seriesEvent(s);
        o.addProperty("nmd_series_uri", str(o, "uri"));
        Set<Integer> numbers = new LinkedHashSet<Integer>();
        for (JsonObject ep : episodes(s.get("id").getAsLong())) numbers.add(num(ep, "season", 1));
        JsonArray list = new JsonArray();
        for (int n : numbers) list.add(season(s.get("id").getAsLong(), n, true));
        o.add("seasons", list);
        return srv.json(r, 200, o);
    }

    /** One season of a series; with withSeasons its episodes carry their season in turn (one level deep). */
    private JsonObject season(long seriesId, int number, boolean withSeasons) {
        JsonArray episodes = new JsonArray();
        for (JsonObject ep : episodes(seriesId)) if (num(ep, "season", 1) == number) episodes.add(event(ep, withSeasons));
        JsonObject season = new JsonObject();
        season.addProperty("name", "Season " + number);
        season.addProperty("number", number);
        season.add("episodes", episodes);
        return season;
    }

    private Resp search(Req r) {
        String q = String.valueOf(r.param("searchString")).toLowerCase(Locale.US).trim();
        int limit = StubServer.intParam(r, "limit", 100), offset = StubServer.intParam(r, "offset", 0);
        JsonArray all = new JsonArray();
        for (JsonElement e : srv.vodData.getAsJsonArray("series")) {
            if (str(e.getAsJsonObject(), "title").toLowerCase(Locale.US).contains(q)) all.add(seriesEvent(e.getAsJsonObject()));
        }
        for (JsonElement e : srv.vodData.getAsJsonArray("assets")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject s = series(num(a, "series", 0));
            if (str(a, "title").toLowerCase(Locale.US).contains(q) && (s == null || !str(s, "title").toLowerCase(Locale.US).contains(q))) all.add(event(a));
        }
        JsonArray results = new JsonArray();
        for (int i = offset; i < all.size() && results.size() < limit; i++) results.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("results", q.isEmpty() ? new JsonArray() : results);
        return srv.json(r, 200, o);
    }

    // ---- JSON shapes ---------------------------------------------------------------------------------

    private JsonArray items(JsonArray refs) {
        JsonArray out = new JsonArray();
        for (JsonElement ref : refs) {
            String s = ref.getAsString();
            long id = LiveGuideHandler.parseLong(s.substring(2));
            JsonObject o = s.startsWith("s:") ? series(id) : asset(id);
            if (o != null) out.add(s.startsWith("s:") ? seriesEvent(o) : event(o));
        }
        return out;
    }

    private static JsonObject listHeader(String name, String type, String uri) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("type", type);
        o.addProperty("uri", uri);
        o.addProperty("image_uri", "/imageserver/image/category?name=" + name.replace(" ", "%20"));
        o.addProperty("availableOutOfHome", true);
        return o;
    }

    private JsonObject mediaList(String name, String type, String uri, JsonArray events) {
        JsonObject o = listHeader(name, type, uri);
        o.addProperty("total_results", events.size());
        o.addProperty("num_categories", 0);
        o.add("media", events);
        return o;
    }

    private JsonObject networkEntry(JsonObject net) {
        String mode = str(net, "mode", "default");
        JsonObject o = listHeader(str(net, "name"), mode.equals("default") ? "category_list" : "network", NNS + "/network/" + str(net, "callsign"));
        o.addProperty("image_uri", networkImage(net));
        o.addProperty("product_provider", str(net, "product_provider"));
        o.addProperty("callsign", str(net, "callsign"));
        o.add("product_providers", providers(net));
        o.addProperty("num_categories", net.getAsJsonArray("categories").size());
        o.addProperty("twcTvNetworkDisplayMode", mode);
        o.addProperty("total_results", 0);
        return o;
    }

    private static JsonArray providers(JsonObject net) {
        JsonArray a = new JsonArray();
        a.add(str(net, "product_provider"));
        return a;
    }

    private static String networkImage(JsonObject net) {
        return "/imageserver/image/network?network=" + str(net, "callsign");
    }

    private static String poster(String kind, long id, String network) {
        return "/imageserver/" + kind + "/" + id + "?network=" + network;
    }

    private JsonObject networkJson(JsonObject net) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "network");
        o.addProperty("name", str(net, "name"));
        o.addProperty("callsign", str(net, "callsign"));
        o.addProperty("uri", NNS + "/network/" + str(net, "callsign"));
        o.addProperty("image_uri", networkImage(net));
        o.addProperty("num_categories", String.valueOf(net.getAsJsonArray("categories").size()));
        o.addProperty("product_provider", str(net, "product_provider"));
        o.add("product_providers", providers(net));
        o.add("stars_ids", new JsonArray());
        o.addProperty("availableOutOfHome", true);
        return o;
    }

    JsonObject event(JsonObject a) {
        return event(a, true);
    }

    private JsonObject event(JsonObject a, boolean withSeason) {
        long id = a.get("id").getAsLong();
        JsonObject net = network(str(a, "network"));
        JsonObject series = series(num(a, "series", 0));
        JsonObject o = new JsonObject();
        o.addProperty("type", "event");
        o.addProperty("id", id);
        o.addProperty("uri", NNS + "/event/theplatformmediaid/" + id);
        o.addProperty("title", str(a, "title"));
        o.addProperty("alphaSortOn", sortTitle(str(a, "title")));
        o.addProperty("image_uri", poster("program", id, str(a, "network")));
        o.addProperty("availableOutOfHome", bool(a, "availableOutOfHome", true));
        o.addProperty("inRecentlyViewed", false);
        if (series != null) {
            o.addProperty("seriesId", series.get("id").getAsLong());
            o.addProperty("seriesUri", NNS + "/series/tmsproviderseriesid/" + series.get("id").getAsLong());
            o.addProperty("seriesTitle", str(series, "title"));
            if (withSeason) o.add("season", season(series.get("id").getAsLong(), num(a, "season", 1), false));
        }
        o.add("network", networkJson(net));
        o.add("details", details(a));
        JsonObject hls = new JsonObject();
        hls.addProperty("uri", String.valueOf(id));
        hls.addProperty("providerAssetID", "PA" + id);
        hls.addProperty("isaVodProviderAssetId", "");
        hls.add("flags", new JsonArray());
        hls.addProperty("availableOnISAVod", false);
        JsonObject streams = new JsonObject();
        streams.add("hls", hls);
        o.add("streams", streams);
        JsonObject stream = hls.deepCopy();
        stream.addProperty("uri", "/ipvs/api/smarttv/stream/vod/v1/" + id);
        o.add("stream", stream);
        JsonArray ff = new JsonArray();
        if (a.has("ads")) {
            for (JsonElement ad : a.getAsJsonArray("ads")) {
                JsonObject range = new JsonObject();
                range.addProperty("start", num(ad.getAsJsonObject(), "at", 0));
                range.addProperty("end", num(ad.getAsJsonObject(), "at", 0) + num(ad.getAsJsonObject(), "length", 0));
                ff.add(range);
            }
        }
        JsonObject tricks = new JsonObject();
        tricks.add("FASTFORWARD", ff);
        o.add("tricks_mode", tricks);
        o.addProperty("nmd_main_uri", NNS + "/event/theplatformmediaid/" + id);
        return o;
    }

    private JsonObject details(JsonObject a) {
        int runtime = num(a, "runtime", 0);
        JsonObject d = new JsonObject();
        d.addProperty("closed_captioned", true);
        d.addProperty("display_runtime", String.format(Locale.US, "%d:%02d:%02d", runtime / 3600, runtime / 60 % 60, runtime % 60));
        JsonArray genres = new JsonArray();
        if (a.has("genres")) {
            for (JsonElement g : a.getAsJsonArray("genres")) {
                JsonObject go = new JsonObject();
                go.addProperty("name", g.getAsString());
                genres.add(go);
            }
        }
        d.add("genres", genres);
        d.add("actors", a.has("actors") ? a.get("actors") : new JsonArray());
        d.addProperty("director", str(a, "director"));
        long now = StubServer.nowSec();
        d.addProperty("available_date", isoDate(now - 14 * 86400L));
        d.addProperty("expiration_date", isoDate(now + 30 * 86400L));
        d.addProperty("original_air_date", num(a, "year", 2000) + "-09-15");
        d.addProperty("long_desc", str(a, "desc"));
        d.addProperty("short_desc", str(a, "desc"));
        d.addProperty("episode_number", num(a, "episode", 0));
        d.addProperty("season_number", num(a, "season", 0));
        d.addProperty("num_assets", 1);
        d.addProperty("year", num(a, "year", 0));
        d.addProperty("rating", str(a, "rating"));
        if (a.has("csm")) {
            JsonObject csm = new JsonObject();
            csm.addProperty("image_uri", "/imageserver/rating/csm?age=" + num(a, "csm", 0));
            csm.addProperty("text", "Age " + num(a, "csm", 0) + "+");
            csm.addProperty("target_age", num(a, "csm", 0));
            d.add("commonSenseMedia", csm);
        }
        if (a.has("critic")) {
            JsonObject rt = new JsonObject();
            rt.addProperty("critic_rating", num(a, "critic", 0));
            rt.addProperty("critic_review_cnt", 120);
            rt.addProperty("critic_image_uri", "/imageserver/rating/rt?score=" + num(a, "critic", 0));
            rt.addProperty("fresh", num(a, "critic", 0) >= 60);
            rt.addProperty("certified", num(a, "critic", 0) >= 75);
            rt.addProperty("certified_image_uri", "/imageserver/rating/rt?certified=true");
            rt.addProperty("user_rating", num(a, "critic", 0) - 5);
            rt.addProperty("user_review_cnt", 900);
            rt.addProperty("user_image_uri", "/imageserver/rating/rt?user=true");
            d.add("rottenTomatoes", rt);
        }
        return d;
    }

    private JsonObject seriesEvent(JsonObject s) {
        long id = s.get("id").getAsLong();
        List<JsonObject> eps = episodes(id);
        JsonObject o = new JsonObject();
        o.addProperty("type", "episode_list");
        o.addProperty("id", id);
        o.addProperty("uri", NNS + "/series/tmsproviderseriesid/" + id);
        o.addProperty("seriesId", id);
        o.addProperty("seriesUri", NNS + "/series/tmsproviderseriesid/" + id);
        o.addProperty("title", str(s, "title"));
        o.addProperty("alphaSortOn", sortTitle(str(s, "title")));
        o.addProperty("image_uri", poster("series", id, str(s, "network")));
        o.addProperty("availableOutOfHome", true);
        o.addProperty("inRecentlyViewed", false);
        o.add("network", networkJson(network(str(s, "network"))));
        JsonObject d = details(eps.isEmpty() ? s : eps.get(eps.size() - 1));
        d.addProperty("long_desc", str(s, "desc"));
        d.addProperty("short_desc", str(s, "desc"));
        d.addProperty("num_assets", eps.size());
        if (!eps.isEmpty()) d.add("latest_episode", event(eps.get(eps.size() - 1)));
        o.add("details", d);
        JsonObject tricks = new JsonObject();
        tricks.add("FASTFORWARD", new JsonArray());
        o.add("tricks_mode", tricks);
        o.addProperty("nmd_series_uri", NNS + "/series/tmsproviderseriesid/" + id);
        return o;
    }

    private static String sortTitle(String t) {
        return t.startsWith("The ") ? t.substring(4) : t;
    }

    private static String isoDate(long sec) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(sec * 1000));
    }

    // ---- streams and ads ------------------------------------------------------------------------------

    private Resp streamUrl(Req r, JsonObject a, boolean ipvs) {
        if (a == null) return srv.error(404, "No such asset");
        if (srv.liveGuide().tooManySessions()) return srv.error(429, "Too many sessions");
        if (!entitled(str(network(str(a, "network")), "product_provider"))) return srv.error(403, "Not entitled");
        String status = srv.liveGuide().networkStatus();
        if (status != null && status.startsWith("OUT_OF_HOME") && !bool(a, "availableOutOfHome", true)) return srv.error(403, "Not available out of home");
        boolean drm = ipvs && "true".equals(r.param("drm-supported"));
        if (drm && (r.param("sessionId") == null || "null".equals(r.param("sessionId")))) return srv.error(400, "DRM session required");
        boolean daiConfig = "true".equals(str(srv.config.getAsJsonObject("settings"), "daiVodEnabled"));
        boolean dai = a.has("ads") && (ipvs ? "true".equals(r.param("dai-supported")) : daiConfig);
        JsonObject o = new JsonObject();
        o.addProperty("stream_url", "/media/vod/" + a.get("id").getAsLong() + ".m3u8?dai=" + dai);
        o.addProperty("token_refresh_seconds", 60);
        o.addProperty("dai", dai);
        o.addProperty("drm", drm);
        return srv.json(r, 200, o);
    }

    private boolean entitled(String provider) {
        for (String list : new String[] {"entitled_unlocked", "entitled_locked"}) {
            for (JsonElement e : srv.entitlements.getAsJsonArray(list)) if (e.getAsString().equals(provider)) return true;
        }
        return false;
    }

    /**
     * The playlist lines naming an asset's ad events: "#[ADEVENT]:&lt;time ms&gt;:&lt;beacon URL&gt;",
     * a start (percentile1=0) and an end (percentile1=100) per break; the URL is Base64 when the
     * config says daiVodAdEventBase64Encoded.
     */
    String adEventLines(JsonObject a, String base) {
        if (!a.has("ads")) return "";
        boolean b64 = bool(srv.config.getAsJsonObject("settings"), "daiVodAdEventBase64Encoded", false);
        StringBuilder sb = new StringBuilder();
        String provider = str(network(str(a, "network")), "product_provider");
        for (JsonElement e : a.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            int at = num(ad, "at", 0), end = at + num(ad, "length", 0);
            for (int pct : new int[] {0, 100}) {
                String url = base + "/ads/beacon?percentile1=" + pct + "&assetid1=" + str(ad, "ad") + "&providerid1=" + provider + "&asset=" + a.get("id").getAsLong();
                if (b64) url = Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8));
                sb.append("#[ADEVENT]:").append((pct == 0 ? at : end) * 1000L).append(':').append(url).append('\n');
            }
        }
        return sb.toString();
    }

    Resp beacon(Req r) {
        if (r.param("percentile1") == null) return srv.error(400, "Not a beacon");
        beacons.add(r.abs(r.path) + "?" + r.query);
        return srv.json(r, 200, new JsonObject());
    }

    // ---- bookmarks ---------------------------------------------------------------------------------------

    private synchronized Resp bookmarks(Req r, String rest) {
        Map<Long, Bookmark> mine = userBookmarks(str(r.user, "username"));
        long now = StubServer.nowSec();
        if (rest.isEmpty() && "GET".equals(r.method)) {
            List<Bookmark> list = new ArrayList<Bookmark>(mine.values());
            Collections.sort(list, new Comparator<Bookmark>() {
                public int compare(Bookmark a, Bookmark b) { return Long.compare(b.updatedSec, a.updatedSec); }
            });
            JsonArray result = new JsonArray();
            for (Bookmark b : list) {
                JsonObject o = new JsonObject();
                o.addProperty("assetId", b.assetId);
                o.addProperty("playMarkerSeconds", b.positionSec);
                o.addProperty("runtimeSeconds", b.runtimeSec);
                o.addProperty("lastUpdatedUtcSeconds", b.updatedSec);
                o.addProperty("hidden", b.hidden);
                if (b.seriesId != 0) o.addProperty("tmsSeriesId", b.seriesId);
                o.addProperty("complete", b.complete);
                result.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("result", result);
            return srv.json(r, 200, o);
        }
        if (!"POST".equals(r.method)) return srv.error(405, "Method not allowed");
        if (rest.equals("/hide")) {
            if (r.param("assetId") != null) {
                hideRequests.add("assetId=" + r.param("assetId"));
                Bookmark b = mine.get(LiveGuideHandler.parseLong(r.param("assetId")));
                if (b != null) b.hidden = true;
            } else if (r.param("tmsSeriesId") != null) {
                hideRequests.add("tmsSeriesId=" + r.param("tmsSeriesId"));
                for (Bookmark b : mine.values()) if (b.seriesId == LiveGuideHandler.parseLong(r.param("tmsSeriesId"))) b.hidden = true;
            } else if (r.body != null && r.body.contains("assetIds")) {
                JsonArray ids = r.json().getAsJsonObject().getAsJsonArray("assetIds");
                hideRequests.add("assetIds=" + ids);
                for (JsonElement id : ids) {
                    Bookmark b = mine.get(id.getAsLong());
                    if (b != null) b.hidden = true;
                }
            } else {
                hideRequests.add("all");
                for (Bookmark b : mine.values()) b.hidden = true;
            }
            return srv.json(r, 200, new JsonObject());
        }
        long assetId = LiveGuideHandler.parseLong(rest.substring(1));
        JsonObject a = asset(assetId);
        if (a == null) return srv.error(404, "No such asset");
        Bookmark b = mine.containsKey(assetId) ? mine.get(assetId) : new Bookmark();
        b.assetId = assetId;
        long series = StubServer.longParam(r, "tmsSeriesId", 0);
        b.seriesId = series != 0 ? series : num(a, "series", 0);
        b.runtimeSec = StubServer.longParam(r, "runtime", num(a, "runtime", 0));
        b.positionSec = StubServer.longParam(r, "playMarker", 0);
        b.complete = b.runtimeSec > 0 && b.positionSec >= b.runtimeSec - 5;
        b.updatedSec = now;
        b.hidden = false;
        mine.put(assetId, b);
        return srv.json(r, 200, new JsonObject());
    }
}
