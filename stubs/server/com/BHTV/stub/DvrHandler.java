/*
 * Part of the stand-in video-services server (test code): the remote DVR (rdvr v2) of each DVR
 * set-top box. It starts from server-data/recordings.json laid against the schedule and keeps what
 * the app schedules, cancels, deletes and reorders; conflicts are overlapping times beyond the
 * box's tuners.
 */
package com.BHTV.stub;

import com.BHTV.stub.Schedule.Airing;
import com.BHTV.stub.StubServer.Req;
import com.BHTV.stub.StubServer.Resp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.BHTV.stub.StubServer.bool;
import static com.BHTV.stub.StubServer.num;
import static com.BHTV.stub.StubServer.str;

public class DvrHandler {

    static final String ROOT = "/ipvs/api/smarttv/rdvr2/v1/stb/";

    static class Rec {
        JsonObject channel, program, episode, settings;
        String seriesId;
        long start;
        int duration, resumeOffset;
        boolean series;

        int svc() { return num(channel, "serviceId", 0); }
        String ep() { return str(episode, "id"); }
        long end() { return start + duration * 60L; }
        String key() { return svc() + "/" + ep() + "/" + start; }
    }

    static class Rule {
        JsonObject channel, program, settings;
        String seriesId;
        int priority;
    }

    static class Box {
        final List<Rec> scheduled = new ArrayList<Rec>(), completed = new ArrayList<Rec>();
        final List<Rule> rules = new ArrayList<Rule>();
    }

    private final StubServer srv;
    private final Map<String, Box> boxes = new HashMap<String, Box>();
    private final int tuners;

    DvrHandler(StubServer srv) {
        this.srv = srv;
        tuners = num(srv.stbInfo, "tuners", 2);
    }

    // ---- public getters for tests (the first DVR box) -----------------------------------------------

    /** Empties the first DVR box's scheduled list (its series rules stay). */
    public synchronized void clearScheduled() { firstBox().scheduled.clear(); }

    /**
     * Schedules on the first DVR box the airing on each channel that covers that time, the way the
     * box's own series rules do: without a tuner check, so they may conflict. Returns their keys.
     */
    public synchronized List<String> recordAt(long utcSec, int... channelIds) {
        Box b = firstBox();
        List<Rec> added = new ArrayList<Rec>();
        for (int channelId : channelIds) {
            for (Airing a : srv.schedule.forChannel(channelId)) {
                if (a.start <= utcSec && a.end() > utcSec && find(b.scheduled, a.serviceId(), a.start) == null) {
                    Rec r = rec(a, null);
                    b.scheduled.add(r);
                    added.add(r);
                }
            }
        }
        sortByStart(b.scheduled);
        return describe(added);
    }

    /** Scheduled recordings as "serviceId/episodeId/startSec title", by start time. */
    public synchronized List<String> getScheduled() { return describe(firstBox().scheduled); }
    /** Scheduled recordings that overlap others beyond the box's tuners, as "serviceId/episodeId/startSec title". */
    public synchronized List<String> getConflicted() {
        Box b = firstBox();
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : b.scheduled) if (!conflicts(b, r.start, r.end(), r).isEmpty()) out.add(r);
        return describe(out);
    }
    /** Completed (and in-progress) recordings as "serviceId/episodeId/startSec title". */
    public synchronized List<String> getCompleted() { return describe(firstBox().completed); }
    /** Series recordings as "seriesId title" in priority order. */
    public synchronized List<String> getSeriesPriorities() {
        List<String> out = new ArrayList<String>();
        for (Rule r : firstBox().rules) out.add(r.seriesId + " " + str(r.program, "title"));
        return out;
    }

    /** The settings of a scheduled recording ("serviceId/episodeId/startSec"), as JSON, or null. */
    public synchronized String getScheduledSettings(String key) {
        for (Rec r : firstBox().scheduled) if (r.key().equals(key)) return r.settings.toString();
        return null;
    }

    /** The settings a series recording was scheduled with, as JSON, or null. */
    public synchronized String getSeriesSettings(String seriesId) {
        for (Rule r : firstBox().rules) if (r.seriesId.equals(seriesId)) return r.settings.toString();
        return null;
    }

    private List<String> describe(List<Rec> recs) {
        List<String> out = new ArrayList<String>();
        for (Rec r : recs) out.add(r.key() + " " + str(r.program, "title"));
        return out;
    }

    private Box firstBox() {
        String mac = firstDvrMac();
        return mac != null ? box(mac) : new Box();
    }

    /** The first DVR box of server-data/stbs.json: the one that holds the sample recordings. */
    private String firstDvrMac() {
        for (JsonElement e : srv.stbInfo.getAsJsonArray("setTopBoxes")) {
            if (bool(e.getAsJsonObject(), "dvr", false)) return str(e.getAsJsonObject(), "macAddressNormalized");
        }
        return null;
    }

    // ---- state -----------------------------------------------------------------------------------------

    private Box box(String mac) {
        JsonObject stb = srv.liveGuide().box(mac);
        if (stb == null || !bool(stb, "dvr", false)) return null;
        String key = str(stb, "macAddressNormalized");
        Box b = boxes.get(key);
        if (b == null) {
            b = new Box();
            boxes.put(key, b);
            if (key.equals(firstDvrMac())) seed(b);
        }
        tick(b);
        return b;
    }

    private void seed(Box b) {
        long now = StubServer.nowSec(), half = now - now % 1800;
        for (JsonElement e : srv.recordingsData.getAsJsonArray("completed")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject p = srv.schedule.program(str(o, "program"));
            JsonArray eps = p.getAsJsonArray("episodes");
            Rec r = rec(srv.schedule.channelBy("channelId", str(o, "channelId")), p,
                    eps.get(num(o, "episode", 0) % eps.size()).getAsJsonObject(), half - num(o, "hoursAgo", 1) * 3600L, null);
            r.resumeOffset = num(o, "resumeOffsetSeconds", 0);
            b.completed.add(r);
        }
        for (JsonElement e : srv.recordingsData.getAsJsonArray("scheduled")) {
            JsonObject o = e.getAsJsonObject();
            int n = 0;
            for (Airing a : srv.schedule.forChannel(num(o, "channelId", 0))) {
                if (a.start > now && a.programKey.equals(str(o, "program")) && ++n == num(o, "next", 1)) {
                    b.scheduled.add(rec(a, null));
                    break;
                }
            }
        }
        for (JsonElement e : srv.recordingsData.getAsJsonArray("series")) {
            JsonObject o = e.getAsJsonObject();
            Rule rule = new Rule();
            rule.channel = srv.schedule.channelBy("channelId", str(o, "channelId"));
            rule.program = srv.schedule.program(str(o, "program"));
            rule.seriesId = str(rule.program, "seriesId");
            rule.priority = num(o, "priority", b.rules.size() + 1);
            rule.settings = defaultSettings();
            b.rules.add(rule);
            expand(b, rule, 0, false);
        }
        Collections.sort(b.rules, new Comparator<Rule>() {
            public int compare(Rule x, Rule y) { return x.priority - y.priority; }
        });
    }

    /** Recordings whose start has come move from the scheduled list to the completed one. */
    private void tick(Box b) {
        long now = StubServer.nowSec();
        for (Rec r : new ArrayList<Rec>(b.scheduled)) {
            if (r.start <= now) {
                b.scheduled.remove(r);
                b.completed.add(r);
            }
        }
        sortByStart(b.scheduled);
    }

    private Rec rec(Airing a, JsonObject settings) {
        Rec r = rec(a.channel, a.program, a.episode, a.start, settings);
        r.duration = a.duration;
        return r;
    }

    private Rec rec(JsonObject channel, JsonObject program, JsonObject episode, long start, JsonObject settings) {
        Rec r = new Rec();
        r.channel = channel;
        r.program = program;
        r.episode = episode;
        r.seriesId = str(program, "seriesId");
        r.start = start;
        r.duration = num(program, "duration", 30);
        r.settings = settings != null ? settings : defaultSettings();
        return r;
    }

    /** Adds the upcoming airings of a rule's programme on its channel; returns how many were added. */
    private int expand(Box b, Rule rule, long timeOfDay, boolean sameTimeOnly) {
        long now = StubServer.nowSec(), until = now + 3 * 86400L;
        int added = 0;
        for (Airing a : srv.schedule.forChannel(num(rule.channel, "channelId", 0))) {
            if (a.start <= now || a.start > until || !a.seriesId().equals(rule.seriesId)) continue;
            if (sameTimeOnly && a.start % 86400 != timeOfDay) continue;
            if (find(b.scheduled, a.serviceId(), a.start) != null) continue;
            Rec r = rec(a, rule.settings);
            r.series = true;
            b.scheduled.add(r);
            added++;
        }
        sortByStart(b.scheduled);
        return added;
    }

    private static JsonObject defaultSettings() {
        JsonObject s = new JsonObject();
        s.addProperty("startAdjustMinutes", 0);
        s.addProperty("stopAdjustMinutes", 0);
        s.addProperty("numEpisodesToKeep", 7);
        s.addProperty("recordOnlyNewEpisodes", false);
        s.addProperty("recordOnlyAtThisAirtime", false);
        s.addProperty("deleteWhenSpaceIsNeeded", true);
        return s;
    }

    private static void sortByStart(List<Rec> list) {
        Collections.sort(list, new Comparator<Rec>() {
            public int compare(Rec x, Rec y) { return Long.compare(x.start, y.start); }
        });
    }

    private static Rec find(List<Rec> list, int svc, long start) {
        for (Rec r : list) if (r.svc() == svc && r.start == start) return r;
        return null;
    }

    /** Other scheduled recordings overlapping [start, end) when, with them, the tuners run out. */
    private List<Rec> conflicts(Box b, long start, long end, Rec self) {
        List<Rec> overlap = new ArrayList<Rec>();
        for (Rec r : b.scheduled) if (r != self && r.start < end && r.end() > start) overlap.add(r);
        List<Long> points = new ArrayList<Long>();
        points.add(start);
        for (Rec r : overlap) if (r.start > start) points.add(r.start);
        for (long t : points) {
            int busy = 0;
            for (Rec r : overlap) if (r.start <= t && r.end() > t) busy++;
            if (busy >= tuners) return overlap;
        }
        return new ArrayList<Rec>();
    }

    // ---- JSON -------------------------------------------------------------------------------------------

    private JsonObject json(Box b, Rec r, boolean withConflictFlag) {
        JsonObject o = new JsonObject();
        o.addProperty("mystroServiceId", String.valueOf(r.svc()));
        o.addProperty("startUnixTimestampSeconds", r.start);
        o.addProperty("displayChannel", num(r.channel, "channelId", 0));
        o.addProperty("recordSeries", r.series);
        o.addProperty("conflicted", withConflictFlag && !conflicts(b, r.start, r.end(), r).isEmpty());
        o.addProperty("numRecorded", 0);
        o.addProperty("numScheduled", 1);
        o.add("episodes", new JsonArray());
        o.addProperty("resumeOffsetSeconds", r.resumeOffset);
        o.add("programMetadata", metadata(r.program, r.episode, r.duration));
        JsonObject settings = r.settings.deepCopy();
        settings.addProperty("seriesPriority", 0);
        o.add("settings", settings);
        return o;
    }

    private static JsonObject metadata(JsonObject p, JsonObject ep, int duration) {
        JsonObject m = new JsonObject();
        m.addProperty("tmsSeriesId", str(p, "seriesId"));
        m.addProperty("tmsProgramId", str(ep, "id"));
        m.addProperty("title", str(p, "title"));
        m.addProperty("episodeTitle", str(ep, "title"));
        m.addProperty("seasonNumber", num(ep, "season", 0));
        m.addProperty("episodeNumber", num(ep, "episode", 0));
        m.addProperty("rating", str(p, "rating"));
        m.add("actors", p.has("cast") ? p.get("cast") : new JsonArray());
        m.addProperty("description", str(p, "desc"));
        m.addProperty("durationMinutes", duration);
        m.addProperty("releaseYear", str(p, "year"));
        JsonArray genres = new JsonArray();
        genres.add(str(p, "genre"));
        m.add("genres", genres);
        m.addProperty("longDescription", str(p, "desc"));
        m.addProperty("shortDescription", str(p, "desc"));
        m.addProperty("imageUrl", "/imageserver/program/" + str(ep, "id") + "?twccategory=Poster");
        return m;
    }

    private static JsonObject result(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", ok ? "SUCCESS" : "FAILURE");
        o.addProperty("error", String.valueOf(!ok));
        o.addProperty("message", message);
        return o;
    }

    private JsonArray list(Box b, List<Rec> recs, boolean conflictFlags) {
        JsonArray a = new JsonArray();
        for (Rec r : recs) a.add(json(b, r, conflictFlags));
        return a;
    }

    // ---- routing ----------------------------------------------------------------------------------------

    synchronized Resp route(Req r) {
        if (!r.path.startsWith(ROOT)) return null;
        String[] s = r.path.substring(ROOT.length()).split("/");
        Box b = box(StubServer.decode(s[0]));
        if (b == null) return srv.error(404, "No DVR on this set-top box");
        String what = s.length > 1 ? s[1] : "";
        String m = r.method;
        if (what.equals("usage") && m.equals("GET")) return usage(r, b);
        if (what.equals("scheduled") && s.length == 2 && m.equals("GET")) return scheduledList(r, b);
        if (what.equals("scheduled") && s.length == 7 && s[2].equals("conflicts")) return conflictsOf(r, b, s);
        if (what.equals("recorded") && s.length == 2 && m.equals("GET")) return recordedList(r, b);
        if (what.equals("recorded") && s.length == 3 && s[2].equals("delete") && m.equals("PUT")) return deleteRecorded(r, b);
        if (what.equals("recorded") && s.length == 7 && s[2].equals("play")) return play(r, b, s);
        if (what.equals("series") && s.length == 3 && s[2].equals("priorities")) return m.equals("PUT") ? reorder(r, b) : seriesList(r, b);
        if (what.equals("schedule") && s.length == 6 && m.equals("PUT")) return schedule(r, b, s);
        if (what.equals("schedule") && s.length == 6 && m.equals("DELETE")) return cancel(r, b, s);
        return srv.error(404, "Unknown rdvr call");
    }

    private Resp usage(Req r, Box b) {
        double total = srv.stbInfo.get("diskTotalGigabytes").getAsDouble(), used = 0;
        for (Rec rec : b.completed) used += rec.duration / 60.0 * (bool(rec.channel, "hd", false) ? 3.0 : 1.2);
        used = Math.min(used, total);
        JsonObject o = result(true, "");
        o.addProperty("freeSpaceGigabytes", total - used);
        o.addProperty("usedSpaceGigabytes", used);
        o.addProperty("totalSpaceGigabytes", total);
        o.addProperty("usedPercentage", used / total);
        o.addProperty("freePercentage", 1 - used / total);
        o.addProperty("hdStorageGigabytes", total - used);
        o.addProperty("hdDurationMinutes", (int) ((total - used) / 3.0 * 60));
        o.addProperty("sdStorageGigabytes", total - used);
        o.addProperty("sdDurationMinutes", (int) ((total - used) / 1.2 * 60));
        return srv.json(r, 200, o);
    }

    private Resp scheduledList(Req r, Box b) {
        long from = StubServer.longParam(r, "startUnixTimestampSeconds", 0);
        int max = StubServer.intParam(r, "maxEventCount", Integer.MAX_VALUE);
        List<Rec> left = new ArrayList<Rec>();
        for (Rec rec : b.scheduled) if (rec.start >= from) left.add(rec);
        boolean more = left.size() > max;
        JsonObject o = result(true, "");
        o.add("recordings", list(b, more ? left.subList(0, max) : left, true));
        if (more) o.addProperty("lastStartTime", left.get(max).start);
        return srv.json(r, more ? 206 : 200, o);
    }

    private Resp recordedList(Req r, Box b) {
        List<Rec> all = new ArrayList<Rec>(b.completed);
        Collections.sort(all, new Comparator<Rec>() {
            public int compare(Rec x, Rec y) { return Long.compare(y.start, x.start); }
        });
        int from = Math.max(0, StubServer.intParam(r, "startIndex", 0)), max = StubServer.intParam(r, "maxEventCount", 50);
        int to = Math.min(all.size(), from + max);
        JsonObject o = result(true, "");
        o.add("recordings", list(b, from < to ? all.subList(from, to) : new ArrayList<Rec>(), false));
        return srv.json(r, to < all.size() ? 206 : 200, o);
    }

    private Resp seriesList(Req r, Box b) {
        JsonArray arr = new JsonArray();
        long now = StubServer.nowSec();
        for (Rule rule : b.rules) {
            int count = 0;
            long next = 0;
            for (Rec rec : b.scheduled) {
                if (rec.seriesId.equals(rule.seriesId) && rec.svc() == num(rule.channel, "serviceId", 0)) {
                    if (count++ == 0) next = rec.start;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("title", str(rule.program, "title"));
            o.addProperty("mystroServiceId", str(rule.channel, "serviceId"));
            o.addProperty("displayChannel", num(rule.channel, "channelId", 0));
            o.addProperty("startUnixTimestampSeconds", next != 0 ? next : now);
            o.addProperty("recordSeries", true);
            o.addProperty("numScheduled", count);
            o.addProperty("numRecorded", 0);
            o.add("episodes", new JsonArray());
            JsonObject meta = metadata(rule.program, rule.program.getAsJsonArray("episodes").get(0).getAsJsonObject(), num(rule.program, "duration", 30));
            meta.addProperty("episodeTitle", "");
            o.add("programMetadata", meta);
            JsonObject settings = rule.settings.deepCopy();
            settings.addProperty("seriesPriority", rule.priority);
            o.add("settings", settings);
            arr.add(o);
        }
        JsonObject o = result(true, "");
        o.add("series", arr);
        return srv.json(r, 200, o);
    }

    private Resp reorder(Req r, Box b) {
        JsonArray order = r.json().getAsJsonObject().getAsJsonArray("priorities");
        List<Rule> next = new ArrayList<Rule>();
        if (order != null) {
            for (JsonElement p : order) {
                for (Rule rule : b.rules) if (rule.priority == p.getAsInt() && !next.contains(rule)) next.add(rule);
            }
        }
        if (order == null || next.size() != b.rules.size() || order.size() != b.rules.size()) return srv.error(400, "Priorities must list every series once");
        b.rules.clear();
        b.rules.addAll(next);
        for (int i = 0; i < next.size(); i++) next.get(i).priority = i + 1;
        return srv.json(r, 200, result(true, "Priorities saved"));
    }

    private Resp schedule(Req r, Box b, String[] s) {
        int svc = (int) LiveGuideHandler.parseLong(s[2]);
        long start = LiveGuideHandler.parseLong(s[4]);
        boolean series = s[5].equals("series");
        JsonObject channel = srv.schedule.channelBy("serviceId", String.valueOf(svc));
        if (channel == null || !bool(channel, "dvr", false)) return srv.json(r, 474, result(false, "Channel not available on this DVR"));
        Airing a = srv.schedule.find(svc, s[3], start);
        if (a == null || a.start != start || a.end() <= StubServer.nowSec()) return srv.json(r, 475, result(false, "Show not found"));
        JsonObject settings = defaultSettings();
        JsonElement body = r.json();
        if (body.isJsonObject() && body.getAsJsonObject().has("settings")) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().getAsJsonObject("settings").entrySet()) {
                settings.add(e.getKey().equals("recordOnlyAtThisAirTime") ? "recordOnlyAtThisAirtime" : e.getKey(), e.getValue());
            }
            settings.remove("priority");
        }
        JsonObject out;
        if (series) {
            for (Rule rule : b.rules) {
                if (rule.seriesId.equals(a.seriesId()) && num(rule.channel, "serviceId", 0) == svc) return srv.json(r, 439, result(false, "Recording already scheduled"));
            }
            Rule rule = new Rule();
            rule.channel = channel;
            rule.program = a.program;
            rule.seriesId = a.seriesId();
            rule.settings = settings;
            for (Rule other : b.rules) other.priority++;
            rule.priority = 1;
            b.rules.add(0, rule);
            if (a.start <= StubServer.nowSec() && find(b.completed, svc, a.start) == null) {
                Rec inProgress = rec(a, settings);
                inProgress.series = true;
                b.completed.add(inProgress);
            }
            expand(b, rule, a.start % 86400, bool(settings, "recordOnlyAtThisAirtime", false));
            out = result(true, "Series recording scheduled");
        } else {
            if (find(b.scheduled, svc, start) != null || find(b.completed, svc, start) != null) {
                return srv.json(r, 439, result(false, "Recording already scheduled"));
            }
            List<Rec> clash = conflicts(b, a.start, a.end(), null);
            if (!clash.isEmpty()) {
                out = result(false, "Tuner conflict");
                out.add("conflicts", list(b, clash, true));
                return srv.json(r, 409, out);
            }
            Rec rec = rec(a, settings);
            if (a.start <= StubServer.nowSec()) b.completed.add(rec);
            else b.scheduled.add(rec);
            sortByStart(b.scheduled);
            out = result(true, "Recording scheduled");
        }
        out.add("conflicts", new JsonArray());
        return srv.json(r, 200, out);
    }

    private Resp cancel(Req r, Box b, String[] s) {
        int svc = (int) LiveGuideHandler.parseLong(s[2]);
        long start = LiveGuideHandler.parseLong(s[4]);
        if (s[5].equals("single")) {
            Rec rec = find(b.scheduled, svc, start);
            if (rec != null) {
                b.scheduled.remove(rec);
                return srv.json(r, 200, result(true, "Recording cancelled"));
            }
            rec = find(b.completed, svc, start);
            if (rec != null && rec.end() > StubServer.nowSec()) {
                rec.duration = (int) Math.max(1, (StubServer.nowSec() - rec.start) / 60);
                return srv.json(r, 200, result(true, "Recording stopped"));
            }
            return srv.json(r, 404, result(false, "Recording not found"));
        }
        String seriesId = null;
        Rec rec = find(b.scheduled, svc, start);
        if (rec != null) seriesId = rec.seriesId;
        for (Rule rule : b.rules) {
            for (JsonElement ep : rule.program.getAsJsonArray("episodes")) if (str(ep.getAsJsonObject(), "id").equals(s[3])) seriesId = rule.seriesId;
        }
        boolean removed = false;
        for (Rule rule : new ArrayList<Rule>(b.rules)) {
            if (rule.seriesId.equals(seriesId) && num(rule.channel, "serviceId", 0) == svc) removed |= b.rules.remove(rule);
        }
        for (Rec other : new ArrayList<Rec>(b.scheduled)) {
            if (other.seriesId.equals(seriesId) && other.svc() == svc) removed |= b.scheduled.remove(other);
        }
        for (int i = 0; i < b.rules.size(); i++) b.rules.get(i).priority = i + 1;
        return removed ? srv.json(r, 200, result(true, "Series recording cancelled")) : srv.json(r, 404, result(false, "Recording not found"));
    }

    private Resp conflictsOf(Req r, Box b, String[] s) {
        int svc = (int) LiveGuideHandler.parseLong(s[3]);
        long start = LiveGuideHandler.parseLong(s[5]);
        Rec rec = find(b.scheduled, svc, start);
        long end;
        if (rec != null) {
            end = rec.end();
        } else {
            Airing a = srv.schedule.find(svc, s[4], start);
            if (a == null) return srv.json(r, 404, result(false, "Recording not found"));
            end = a.end();
        }
        JsonObject o = result(true, "");
        o.add("conflicts", list(b, conflicts(b, start, end, rec), true));
        return srv.json(r, 200, o);
    }

    private Resp play(Req r, Box b, String[] s) {
        Rec rec = find(b.completed, (int) LiveGuideHandler.parseLong(s[4]), LiveGuideHandler.parseLong(s[6]));
        if (rec == null) return srv.json(r, 404, result(false, "Recording not found"));
        return srv.json(r, 200, result(true, "Playing " + str(rec.program, "title")));
    }

    private Resp deleteRecorded(Req r, Box b) {
        JsonArray deletions = r.json().getAsJsonObject().getAsJsonArray("deletions");
        int removed = 0;
        if (deletions != null) {
            for (JsonElement d : deletions) {
                JsonObject o = d.getAsJsonObject();
                Rec rec = find(b.completed, (int) LiveGuideHandler.parseLong(str(o, "mystroServiceId")), o.get("startUnixTimestampSeconds").getAsLong());
                if (rec != null && (str(o, "tmsProgramId").isEmpty() || str(o, "tmsProgramId").equals(rec.ep()))) {
                    b.completed.remove(rec);
                    removed++;
                }
            }
        }
        return removed > 0 ? srv.json(r, 200, result(true, removed + " deleted")) : srv.json(r, 404, result(false, "Recording not found"));
    }
}
