/*
 * Part of the stand-in video-services server (test code): the broadcast schedule of
 * server-data/schedule.json laid out against the clock. Each channel repeats its programme list
 * from 00:00 UTC of yesterday for nine days; each airing of a programme takes its next episode.
 */
package com.BHTV.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Schedule {

    static final int DAYS = 9;

    static class Airing {
        JsonObject channel, program, episode;
        String programKey;
        long start;
        int duration;

        int channelId() { return StubServer.num(channel, "channelId", 0); }
        int serviceId() { return StubServer.num(channel, "serviceId", 0); }
        String callSign() { return StubServer.str(channel, "callSign"); }
        String episodeId() { return StubServer.str(episode, "id"); }
        String seriesId() { return StubServer.str(program, "seriesId"); }
        String title() { return StubServer.str(program, "title"); }
        String episodeTitle() { return StubServer.str(episode, "title"); }
        boolean movie() { return StubServer.bool(program, "movie", false); }
        long end() { return start + duration * 60L; }
        boolean overlaps(long from, long to) { return start < to && end() > from; }
    }

    private final StubServer srv;
    private long anchor = -1;
    private List<Airing> all = new ArrayList<Airing>();

    Schedule(StubServer srv) {
        this.srv = srv;
    }

    /** All airings of all channels, in channel order, then time order. */
    synchronized List<Airing> airings() {
        long now = StubServer.nowSec();
        long a = now - now % 86400 - 86400;
        if (a != anchor) rebuild(a);
        return all;
    }

    long windowStart() { airings(); return anchor; }
    long windowEnd() { airings(); return anchor + DAYS * 86400L; }

    private void rebuild(long a) {
        anchor = a;
        List<Airing> list = new ArrayList<Airing>();
        JsonObject programs = srv.scheduleData.getAsJsonObject("programs");
        JsonObject lineup = srv.scheduleData.getAsJsonObject("channels");
        for (JsonElement ce : srv.channels) {
            JsonObject ch = ce.getAsJsonObject();
            JsonArray keys = lineup.getAsJsonArray(String.valueOf(StubServer.num(ch, "channelId", 0)));
            if (keys == null || keys.size() == 0) continue;
            Map<String, Integer> counts = new HashMap<String, Integer>();
            long t = a;
            for (int i = 0; t < a + DAYS * 86400L; i++) {
                String key = keys.get(i % keys.size()).getAsString();
                JsonObject p = programs.getAsJsonObject(key);
                JsonArray eps = p.getAsJsonArray("episodes");
                int n = counts.containsKey(key) ? counts.get(key) : 0;
                counts.put(key, n + 1);
                Airing air = new Airing();
                air.channel = ch;
                air.program = p;
                air.programKey = key;
                air.episode = eps.get(n % eps.size()).getAsJsonObject();
                air.start = t;
                air.duration = StubServer.num(p, "duration", 30);
                list.add(air);
                t = air.end();
            }
        }
        all = list;
    }

    List<Airing> forChannel(int channelId) {
        List<Airing> out = new ArrayList<Airing>();
        for (Airing a : airings()) if (a.channelId() == channelId) out.add(a);
        return out;
    }

    /** The airing of an episode on a service nearest to the given time (any service when 0). */
    Airing find(int serviceId, String episodeId, long near) {
        Airing best = null;
        for (Airing a : airings()) {
            if ((serviceId != 0 && a.serviceId() != serviceId) || !a.episodeId().equals(episodeId)) continue;
            if (best == null || Math.abs(a.start - near) < Math.abs(best.start - near)) best = a;
        }
        return best;
    }

    Airing at(int serviceId, long time) {
        for (Airing a : airings()) if (a.serviceId() == serviceId && a.start <= time && a.end() > time) return a;
        return null;
    }

    JsonObject channelBy(String key, String value) {
        for (JsonElement e : srv.channels) {
            JsonObject c = e.getAsJsonObject();
            if (StubServer.str(c, key).equalsIgnoreCase(value)) return c;
        }
        return null;
    }

    JsonObject program(String key) {
        return srv.scheduleData.getAsJsonObject("programs").getAsJsonObject(key);
    }
}
