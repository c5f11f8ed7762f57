// Stand-in for an Xtream Codes IPTV server and its plain M3U playlists (host iptv.example, HTTP on
// 127.0.0.1:80), answering from stubs/data/xtream/: player_api.php checks username/password and answers
// by action (categories, streams, series, vod and series info, short and full EPG built around the
// current time; clock texts in the server's own time zone, server.json), get.php builds an M3U
// playlist from the same data, /NAME.m3u serves the data's plain playlists (playlist.m3u, the empty
// empty.m3u), movie URLs answer a minimal MP4 of the movie's duration (one text sample, no picture),
// and other stream, catch-up and image URLs answer a few placeholder bytes. It counts the requests it
// got.
package tv.usa.megatv.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers Xtream Codes style requests from JSON data re-read on every call, so changes made while
 * answering never reach the files. handle routes by path; get.php and stream URLs answer 401 for
 * an unknown account or 403 for one not Active, and any exception while answering becomes a 500
 * carrying its text. streams, seriesInfo and epg build the lists that api and playlist share.
 */
public final class XtreamServer {
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    static Map<String, AtomicInteger> served;

    static void start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", XtreamServer::handle);
        server.setExecutor(StubServers.POOL);
        served = StubServers.served("xtream");
        server.start();
    }

    /** Requests this server got whose path starts with pathPrefix, e.g. "/live/" or "/player_api.php". */
    public static int requestCount(String pathPrefix) {
        return StubServers.requestCount("xtream", pathPrefix);
    }

    static void handle(HttpExchange ex) throws IOException {
        StubServers.count(served, ex);
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServers.params(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            if (path.equals("/player_api.php")) {
                JsonObject account = account(q.get("username"), q.get("password"));
                StubServers.json(ex, 200, account == null ? Map.of("user_info", Map.of("auth", 0)) : api(account, q, base));
            } else if (path.equals("/get.php") || path.matches("/(live|movie|series|timeshift)/.*")) {
                String[] seg = path.split("/");
                JsonObject account = path.equals("/get.php") ? account(q.get("username"), q.get("password"))
                        : account(seg.length > 3 ? seg[2] : null, seg.length > 3 ? seg[3] : null);
                if (account == null || !account.get("status").getAsString().equals("Active")) {
                    StubServers.send(ex, account == null ? 401 : 403, "text/plain", new byte[0]);
                } else if (path.equals("/get.php")) {
                    StubServers.send(ex, 200, "audio/x-mpegurl", playlist(account, base).getBytes(StandardCharsets.UTF_8));
                } else {
                    stream(ex, seg);
                }
            } else if (path.matches("/\\w+\\.m3u") && Files.exists(StubServers.DATA.resolve("xtream" + path))) {
                StubServers.send(ex, 200, "audio/x-mpegurl", Files.readAllBytes(StubServers.DATA.resolve("xtream" + path)));
            } else if (path.startsWith("/images/")) {
                StubServers.send(ex, 200, "image/png", PNG);
            } else {
                StubServers.send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            StubServers.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static JsonElement data(String name) throws IOException {
        return StubServers.read("xtream/" + name + ".json");
    }

    /** The account with this username and password, its status "Expired" once exp_date has passed; null if none. */
    static JsonObject account(String username, String password) throws IOException {
        for (JsonElement e : data("accounts").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("username").getAsString().equals(username) && a.get("password").getAsString().equals(password)) {
                a.addProperty("auth", 1);
                // exp_date is in epoch seconds; the Expired mark changes only this freshly parsed
                // copy, not the file.
                if (a.get("exp_date").getAsLong() * 1000 < System.currentTimeMillis()) {
                    a.addProperty("status", "Expired");
                }
                return a;
            }
        }
        return null;
    }

    static Object api(JsonObject account, Map<String, String> q, String base) throws IOException {
        String action = q.getOrDefault("action", "");
        if (action.isEmpty()) {
            long now = System.currentTimeMillis();
            JsonObject server = new JsonObject();
            // The host part of the Host header with any port cut off, e.g. iptv.example:80 gives
            // iptv.example.
            server.addProperty("url", base.substring("http://".length()).split(":")[0]);
            server.addProperty("port", "80");
            server.addProperty("server_protocol", "http");
            server.addProperty("timezone", zone().getID());
            server.addProperty("timestamp_now", now / 1000);
            server.addProperty("time_now", time(now / 1000));
            JsonObject login = new JsonObject();
            login.add("user_info", account);
            login.add("server_info", server);
            return login;
        }
        if (!account.get("status").getAsString().equals("Active")) {
            return new JsonArray();
        }
        String id = q.get(action.equals("get_vod_info") ? "vod_id" : action.equals("get_series_info") ? "series_id" : "stream_id");
        switch (action) {
            case "get_live_categories":
            case "get_vod_categories":
            case "get_series_categories":
                // get_live_categories gives "live", so each action reads its own key of
                // categories.json.
                return data("categories").getAsJsonObject().get(action.split("_")[1]);
            case "get_live_streams":
                return inCategory(streams("live", base), q.get("category_id"));
            case "get_vod_streams":
                return inCategory(streams("vod", base), q.get("category_id"));
            case "get_series":
                return inCategory(streams("series", base), q.get("category_id"));
            case "get_vod_info":
                return vodInfo(id, base);
            case "get_series_info":
                return seriesInfo(id, base);
            case "get_short_epg":
                return epg(id, Integer.parseInt(q.getOrDefault("limit", "4")), false);
            case "get_simple_data_table":
                return epg(id, 0, true);
            default:
                return new JsonArray();
        }
    }

    /** The live, vod or series list with the fields the data leave to the server. */
    static JsonArray streams(String kind, String base) throws IOException {
        JsonArray list = data(kind.equals("series") ? "series" : kind + "_streams").getAsJsonArray();
        JsonArray out = new JsonArray();
        int num = 1;
        for (JsonElement e : list) {
            JsonObject s = e.getAsJsonObject();
            String id = s.get(kind.equals("series") ? "series_id" : "stream_id").getAsString();
            String icon = base + "/images/" + kind + "_" + id + ".png";
            s.addProperty("num", num++);
            s.addProperty("stream_icon", icon);
            if (kind.equals("live")) {
                s.addProperty("stream_type", "live");
            } else {
                // A rating of 8.4 becomes 4.2 on the five-point scale; an empty string gives 0.
                s.addProperty("rating_5based", s.get("rating").getAsString().isEmpty() ? 0 : s.get("rating").getAsDouble() / 2);
            }
            if (kind.equals("vod")) {
                s.addProperty("stream_type", "movie");
                for (String key : new String[]{"plot", "genre", "duration", "releasedate", "youtube_trailer"}) s.remove(key);
            }
            if (kind.equals("series")) {
                s.addProperty("cover", icon);
                s.add("backdrop_path", images(base, "backdrop_" + id));
                s.remove("seasons");
                s.remove("container_extension");
            }
            out.add(s);
        }
        return out;
    }

    static JsonArray inCategory(JsonArray list, String categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (categoryId == null || e.getAsJsonObject().get("category_id").getAsString().equals(categoryId)) out.add(e);
        }
        return out;
    }

    static JsonArray images(String base, String name) {
        JsonArray a = new JsonArray();
        a.add(base + "/images/" + name + ".png");
        return a;
    }

    static JsonObject find(String file, String key, String id) throws IOException {
        for (JsonElement e : data(file).getAsJsonArray()) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject vodInfo(String id, String base) throws IOException {
        JsonObject m = find("vod_streams", "stream_id", id);
        JsonObject reply = new JsonObject();
        if (m == null) return reply;
        JsonObject info = new JsonObject();
        for (String key : new String[]{"name", "plot", "genre", "duration", "releasedate", "rating", "youtube_trailer"}) info.add(key, m.get(key));
        info.add("description", m.get("plot"));
        info.addProperty("duration_secs", seconds(m.get("duration").getAsString()));
        info.addProperty("movie_image", base + "/images/vod_" + id + ".png");
        info.add("backdrop_path", images(base, "backdrop_" + id));
        JsonObject movie = new JsonObject();
        for (String key : new String[]{"stream_id", "name", "added", "category_id", "container_extension"}) movie.add(key, m.get(key));
        reply.add("info", info);
        reply.add("movie_data", movie);
        return reply;
    }

    static int seconds(String hms) {
        int s = 0;
        for (String part : hms.split(":")) s = s * 60 + Integer.parseInt(part);
        return s;
    }

    /** Episode ids are series_id * 1000 + season * 100 + episode number. */
    static JsonObject seriesInfo(String id, String base) throws IOException {
        JsonObject s = find("series", "series_id", id);
        JsonObject reply = new JsonObject();
        if (s == null) return reply;
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        JsonArray titles = s.getAsJsonArray("seasons");
        for (int n = 1; n <= titles.size(); n++) {
            JsonArray list = new JsonArray();
            JsonArray names = titles.get(n - 1).getAsJsonArray();
            for (int e = 1; e <= names.size(); e++) {
                JsonObject info = new JsonObject();
                info.addProperty("name", names.get(e - 1).getAsString());
                info.addProperty("movie_image", base + "/images/series_" + id + ".png");
                info.addProperty("duration_secs", 2700);
                info.addProperty("duration", "00:45:00");
                JsonObject ep = new JsonObject();
                // E.g. series 12, season 2, episode 3 gives id 12203.
                ep.addProperty("id", String.valueOf(s.get("series_id").getAsInt() * 1000 + n * 100 + e));
                ep.addProperty("episode_num", e);
                ep.addProperty("season", n);
                ep.addProperty("title", String.format("%s - S%02dE%02d - %s", s.get("name").getAsString(), n, e, names.get(e - 1).getAsString()));
                ep.add("container_extension", s.get("container_extension"));
                ep.add("info", info);
                list.add(ep);
            }
            JsonObject season = new JsonObject();
            season.addProperty("season_number", n);
            season.addProperty("name", "Season " + n);
            season.addProperty("episode_count", names.size());
            season.addProperty("cover", base + "/images/series_" + id + ".png");
            seasons.add(season);
            episodes.add(String.valueOf(n), list);
        }
        for (JsonElement e : streams("series", base)) {
            if (e.getAsJsonObject().get("series_id").getAsString().equals(id)) reply.add("info", e);
        }
        reply.add("seasons", seasons);
        reply.add("episodes", episodes);
        return reply;
    }

    /**
     * Programmes of the channel's category templates (epg.json), one per slot, the slots counted
     * from the epoch so that every call agrees. Short: the current one and the next (limit in all);
     * full: the last 24 hours and the next 12, ended ones within the channel's archive days marked
     * has_archive.
     */
    static JsonObject epg(String streamId, int limit, boolean full) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray listings = new JsonArray();
        reply.add("epg_listings", listings);
        JsonObject channel = find("live_streams", "stream_id", streamId);
        if (channel == null) return reply;
        JsonObject epg = data("epg").getAsJsonObject();
        JsonObject programmes = epg.getAsJsonObject("programmes");
        String category = channel.get("category_id").getAsString();
        JsonArray templates = programmes.getAsJsonArray(programmes.has(category) ? category : "default");
        long slot = epg.get("slot_minutes").getAsLong() * 60;
        long now = System.currentTimeMillis() / 1000;
        long current = now / slot;
        long archiveFrom = channel.get("tv_archive").getAsInt() == 1 ? now - channel.get("tv_archive_duration").getAsLong() * 86400 : now;
        // With slot_minutes 30 the slot is 1800 s, so the full table runs from 48 slots back to 24
        // ahead, 73 programmes; the short one gives limit slots from the current.
        for (long k = full ? current - 86400 / slot : current; k <= (full ? current + 43200 / slot : current + limit - 1); k++) {
            // floorMod keeps the template index in range for any k, and the same slot always gets
            // the same template.
            JsonArray t = templates.get((int) Math.floorMod(k, (long) templates.size())).getAsJsonArray();
            long start = k * slot, stop = start + slot;
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(k * 1000 + channel.get("stream_id").getAsInt() % 1000));
            p.addProperty("epg_id", k * 1000 + channel.get("stream_id").getAsInt() % 1000);
            p.addProperty("title", b64(t.get(0).getAsString()));
            p.addProperty("description", b64(t.get(1).getAsString()));
            p.addProperty("lang", "en");
            p.add("channel_id", channel.get("epg_channel_id"));
            p.addProperty("start", time(start));
            p.addProperty("end", time(stop));
            p.addProperty("start_timestamp", start);
            p.addProperty("stop_timestamp", stop);
            p.addProperty("now_playing", k == current ? 1 : 0);
            // Only programmes already ended and starting no earlier than the archive window count;
            // without tv_archive the window starts now, so none do.
            p.addProperty("has_archive", stop <= now && start >= archiveFrom ? 1 : 0);
            listings.add(p);
        }
        return reply;
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static TimeZone zone() throws IOException {
        return TimeZone.getTimeZone(data("server").getAsJsonObject().get("timezone").getAsString());
    }

    /** The server's local clock text of an instant, as Xtream servers give time_now, start and end. */
    static String time(long seconds) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(zone());
        return format.format(new Date(seconds * 1000));
    }

    /** get.php: live channels, movies and series episodes of the data as an M3U playlist. */
    static String playlist(JsonObject account, String base) throws IOException {
        String auth = account.get("username").getAsString() + "/" + account.get("password").getAsString() + "/";
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        JsonObject categories = data("categories").getAsJsonObject();
        for (JsonElement e : streams("live", base)) {
            JsonObject s = e.getAsJsonObject();
            entry(m3u, s.get("epg_channel_id").getAsString(), s.get("name").getAsString(), s, categories.get("live"),
                    base + "/live/" + auth + s.get("stream_id").getAsString() + ".ts");
        }
        for (JsonElement e : streams("vod", base)) {
            JsonObject s = e.getAsJsonObject();
            entry(m3u, "", s.get("name").getAsString(), s, categories.get("vod"),
                    base + "/movie/" + auth + s.get("stream_id").getAsString() + "." + s.get("container_extension").getAsString());
        }
        for (JsonElement e : streams("series", base)) {
            JsonObject s = e.getAsJsonObject();
            JsonObject info = seriesInfo(s.get("series_id").getAsString(), base);
            for (Map.Entry<String, JsonElement> season : info.getAsJsonObject("episodes").entrySet()) {
                for (JsonElement ep : season.getValue().getAsJsonArray()) {
                    JsonObject o = ep.getAsJsonObject();
                    String name = String.format("%s S%02d E%02d", s.get("name").getAsString(), o.get("season").getAsInt(), o.get("episode_num").getAsInt());
                    entry(m3u, "", name, s, categories.get("series"),
                            base + "/series/" + auth + o.get("id").getAsString() + "." + o.get("container_extension").getAsString());
                }
            }
        }
        return m3u.toString();
    }

    static void entry(StringBuilder m3u, String tvgId, String name, JsonObject s, JsonElement categories, String url) {
        String group = "";
        for (JsonElement c : categories.getAsJsonArray()) {
            if (c.getAsJsonObject().get("category_id").equals(s.get("category_id"))) group = c.getAsJsonObject().get("category_name").getAsString();
        }
        m3u.append(String.format("#EXTINF:-1 tvg-id=\"%s\" tvg-name=\"%s\" tvg-logo=\"%s\" group-title=\"%s\",%s\n%s\n",
                tvgId, name, s.get("stream_icon").getAsString(), group, name, url));
    }

    /**
     * /live/U/P/ID.ext, /movie/U/P/ID.ext, /series/U/P/ID.ext, /timeshift/U/P/duration/start/ID.ext:
     * placeholder bytes (MPEG-TS null packets; for a movie an MP4 of its duration) when the id is one
     * of the data's, else 404.
     */
    static void stream(HttpExchange ex, String[] seg) throws IOException {
        String file = seg[seg.length - 1];
        // 7.ts gives id 7 and ext ts; a name without a dot is taken as a .ts id.
        String id = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
        String ext = file.contains(".") ? file.substring(file.indexOf('.') + 1) : "ts";
        JsonObject found;
        if (seg[1].equals("movie")) {
            found = find("vod_streams", "stream_id", id);
        } else if (seg[1].equals("series")) {
            found = null;
            for (JsonElement s : data("series").getAsJsonArray()) {
                // The base is empty because only episode ids are compared here.
                JsonObject info = seriesInfo(s.getAsJsonObject().get("series_id").getAsString(), "");
                for (Map.Entry<String, JsonElement> season : info.getAsJsonObject("episodes").entrySet()) {
                    for (JsonElement ep : season.getValue().getAsJsonArray()) {
                        if (ep.getAsJsonObject().get("id").getAsString().equals(id)) found = ep.getAsJsonObject();
                    }
                }
            }
        } else {
            found = find("live_streams", "stream_id", id);
            if (found != null && seg[1].equals("timeshift") && found.get("tv_archive").getAsInt() != 1) found = null;
        }
        if (found == null) {
            StubServers.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (seg[1].equals("movie")) {
            StubServers.send(ex, 200, ext.equals("mkv") ? "video/x-matroska" : "video/mp4",
                    mp4(found.get("name").getAsString(), seconds(found.get("duration").getAsString()) * 1000L));
            return;
        }
        byte[] ts = new byte[188 * 8];
        for (int i = 0; i < ts.length; i++) {
            // Each 188-byte packet starts with sync byte 0x47; bytes 1 and 2 (0x1F, 0xFF) make PID
            // 0x1FFF and byte 3 marks payload only, the rest is stuffing.
            ts[i] = (byte) (i % 188 == 0 ? 0x47 : i % 188 == 1 ? 0x1F : i % 188 == 3 ? 0x10 : 0xFF);
        }
        StubServers.send(ex, 200, ext.equals("mp4") ? "video/mp4" : ext.equals("mkv") ? "video/x-matroska" : "video/mp2t", ts);
    }

    /** An MP4 (timescale ms) with one tx3g text track: one sample holding the name that lasts the whole duration. */
    static byte[] mp4(String name, long ms) throws IOException {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] sample = cat(u16(text.length), text);
        byte[] ftyp = box("ftyp", "isom".getBytes(), u32(0), "isommp41".getBytes());
        byte[] moov = moov(ms, sample.length, 0);
        // The moov size does not depend on the stco offset, so the first build gives its length
        // and the second points the sample right after ftyp, moov and the 8-byte mdat header.
        moov = moov(ms, sample.length, ftyp.length + moov.length + 8);
        return cat(ftyp, moov, box("mdat", sample));
    }

    static byte[] moov(long ms, int size, int offset) throws IOException {
        byte[] matrix = cat(u32(0x10000), new byte[12], u32(0x10000), new byte[12], u32(0x40000000));
        byte[] mvhd = box("mvhd", u32(0), u32(0), u32(0), u32(1000), u32(ms), u32(0x10000), u16(0x100), new byte[10], matrix, new byte[24], u32(2));
        byte[] tkhd = box("tkhd", u32(3), u32(0), u32(0), u32(1), u32(0), u32(ms), new byte[16], matrix, u32(0), u32(0));
        byte[] mdhd = box("mdhd", u32(0), u32(0), u32(0), u32(1000), u32(ms), u16(0x55C4), u16(0));
        byte[] hdlr = box("hdlr", u32(0), u32(0), "text".getBytes(), new byte[13]);
        byte[] stsd = box("stsd", u32(0), u32(1), box("tx3g", new byte[6], u16(1)));
        byte[] stbl = box("stbl", stsd, box("stts", u32(0), u32(1), u32(1), u32(ms)), box("stsc", u32(0), u32(1), u32(1), u32(1), u32(1)),
                box("stsz", u32(0), u32(0), u32(1), u32(size)), box("stco", u32(0), u32(1), u32(offset)));
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", stbl))));
    }

    static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = cat(parts);
        // A box size counts its own 8 header bytes: the size field and the four-letter type.
        return cat(u32(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    static byte[] cat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }

    static byte[] u32(long v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt((int) v);
        return out.toByteArray();
    }

    static byte[] u16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }
}
