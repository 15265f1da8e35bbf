/*
 * Stand-in for the app's web API (which can't be had): a small HTTP server on 127.0.0.1 that serves every
 * path the app calls from the seed data in
 * stubs/server/data/*.json, keeping each user's state (keyed by accessToken) in memory, plus placeholder media.
 */
package com.app.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String JSON = "application/json; charset=utf-8";

    private final JsonParser parser = new JsonParser();
    private HttpServer http;
    private ExecutorService pool;
    private File mediaDir;

    // catalogue (read-only after start)
    private JsonArray videos, categories, states, anchors;
    private JsonObject defaults;
    private final Map<String, JsonObject> videoById = new HashMap<>();

    // state
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, JsonObject> comments = new HashMap<>();   // comment id -> record ("_file" = media name)
    private final Map<String, String> links = new LinkedHashMap<>();    // short code -> long URL
    private final Map<String, Integer> shares = new HashMap<>();        // playlist_id -> times shared
    private int counter;

    private final Map<String, byte[]> images = new HashMap<>();
    private byte[] silence;

    /** One user = one access token. */
    static class User {
        int num;
        String token, lang, name = "", email = "", avatar = "";
        JsonArray categories, regions, newsCast;
        JsonObject userInfo;
        int slider;
        final Map<String, String> anchorPriority = new HashMap<>();
        final Set<String> checkedStates = new LinkedHashSet<>();
        List<String> playlist;                        // null until edit-playlist
        final Map<String, String> votes = new HashMap<>();
    }

    /** One parsed request: query, form, JSON and multipart fields merged into p. */
    static class Req {
        HttpExchange ex;
        String path, base;
        final Map<String, String> p = new HashMap<>();
        JsonObject json;
        byte[] file;
        String fileName;

        String q(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer();
            s.load(new File(System.getProperty("stub.data", "stubs/server/data")));
            s.mediaDir = java.nio.file.Files.createTempDirectory("stubmedia").toFile();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] files = mediaDir.listFiles();
        if (files != null) for (File f : files) f.delete();
        mediaDir.delete();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("stub server on http://127.0.0.1:" + s.getPort() + "/");
    }

    private void load(File dir) throws IOException {
        videos = read(new File(dir, "videos.json")).getAsJsonArray();
        categories = read(new File(dir, "categories.json")).getAsJsonArray();
        states = read(new File(dir, "states.json")).getAsJsonArray();
        anchors = read(new File(dir, "anchors.json")).getAsJsonArray();
        defaults = read(new File(dir, "defaults.json")).getAsJsonObject();
        for (JsonElement v : videos) videoById.put(str(v, "video_id"), v.getAsJsonObject());
    }

    private JsonElement read(File f) throws IOException {
        InputStreamReader r = new InputStreamReader(new java.io.FileInputStream(f), UTF8);
        try {
            return parser.parse(r);   // lenient: the files start with a // comment
        } finally {
            r.close();
        }
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.path.startsWith("media/")) {
                media(r);
                return;
            }
            String location = null;
            JsonObject out;
            synchronized (this) {
                if (r.path.startsWith("s/")) location = links.get(r.path.substring(2));
                out = location != null ? null : api(r);
            }
            if (location != null) {
                ex.getResponseHeaders().set("Location", location);
                ex.getResponseHeaders().set("Cache-Control", "no-store");
                ex.sendResponseHeaders(302, -1);
            } else {
                send(ex, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, failed("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
        } else if (type.startsWith("application/json") || (body.length > 0 && body[0] == '{')) {
            r.json = parser.parse(new String(body, UTF8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                JsonElement v = e.getValue();
                r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
            }
        } else if (body.length > 0) {
            form(new String(body, UTF8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data: text fields into r.p, the one file part into r.file/r.fileName. */
    private static void multipart(byte[] body, String contentType, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] boundary = ("--" + bm.group(1)).getBytes(UTF8);
        byte[] headEnd = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, boundary, start), hdr = indexOf(body, headEnd, start);
            if (next < 0 || hdr < 0 || hdr > next) break;
            String headers = new String(body, start, hdr - start, UTF8);
            int from = hdr + 4, to = next - 2;   // the part ends with CRLF before the boundary
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
            if (n.find()) {
                if (f.find()) {
                    r.fileName = f.group(1);
                    r.file = java.util.Arrays.copyOfRange(body, from, Math.max(from, to));
                } else {
                    r.p.put(n.group(1), new String(body, from, Math.max(0, to - from), UTF8).trim());
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void send(HttpExchange ex, JsonObject out) throws IOException {
        byte[] b = out.toString().getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", JSON);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    // ------------------------------------------------------------------ API

    private JsonObject api(Req r) throws Exception {
        User u = r.p.containsKey("accessToken") ? user(r.q("accessToken")) : null;   // state made on first sight
        String p = r.path;
        if (p.startsWith("playlist-view/")) return playlistView(p.substring("playlist-view/".length()), r.base);
        switch (p) {
            case "login": return login(r);
            case "playlist":
                return playlistJson("p" + u.num, r.base + "playlist-view/p" + u.num,
                        u.playlist != null ? u.playlist : newscast(u, lang(r, u), false), r.base);
            case "headline": return playlistJson("h" + u.num, "", newscast(u, lang(r, u), true), r.base);
            case "edit-playlist": return editPlaylist(r, u);
            case "create-share-url": {
                JsonObject d = new JsonObject();
                d.addProperty("tiny_url", r.base + "s/" + shortCode(r.base + "playlist-view/" + r.q("playlist_id")));
                return ok(wrap("data", d));
            }
            case "playlist-shared": {
                String id = r.q("playlist_id");
                Integer n = shares.get(id);
                shares.put(id, n == null ? 1 : n + 1);
                JsonObject d = msg("ok");
                d.addProperty("count", shares.get(id));
                return ok(d);
            }
            case "category-videos": return categoryVideos(u, r.base);
            case "update-comment-name": {
                JsonObject c = comments.get(r.q("comment_id"));
                if (c == null || !str(c, "_owner").equals(u.token)) return failed("Comment not found");
                c.addProperty("video_name", r.q("comment_name"));
                return ok(msg("Comment renamed"));
            }
            case "like-dislike": {
                String v = r.q("value");
                if ("0".equals(v)) u.votes.remove(r.q("video_version_id"));
                else u.votes.put(r.q("video_version_id"), v);
                return ok(msg("ok"));
            }
            case "video/video_comment": return comment(r, u);
            case "user/editprofile": {
                if (r.file == null) return failed("Image required");
                u.avatar = save("avatar" + (++counter) + ".jpg", r.file);
                JsonObject d = msg("Your record updated.");
                JsonObject rec = new JsonObject();
                rec.addProperty("user_avatar_url", r.base + "media/" + u.avatar);
                d.add("record", rec);
                return ok(d);
            }
            case "set-user-location": {
                String name = r.q("locationName").toLowerCase(Locale.ROOT);
                for (JsonElement s : states) {
                    String en = str(s, "state_name").toLowerCase(Locale.ROOT), hi = str(s, "state_name_hi");
                    if (!name.isEmpty() && (name.contains(en) || en.contains(name) || name.contains(hi))) {
                        u.checkedStates.add(str(s, "state_id"));
                        return ok(new JsonObject());
                    }
                }
                return failed("Location not found");
            }
            case "locations": return ok(wrap("items", states(u, lang(r, u))));
            case "add-state":
                u.checkedStates.clear();
                for (String id : r.q("locationId").split(",")) if (!id.trim().isEmpty()) u.checkedStates.add(id.trim());
                return ok(new JsonObject());
            case "get-preferences-data": return preferences(u, lang(r, u), r.base);
            case "set-category-values": {
                for (JsonElement e : parser.parse(r.q("json_data")).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("category_id")) setPriority(u.categories, "category_id", str(o, "category_id"), str(o, "priority"));
                    if (o.has("region_id")) setPriority(u.regions, "region_id", str(o, "region_id"), str(o, "priority"));
                }
                u.playlist = null;   // new choices make a new newscast
                return ok(msg("Category successfully updated!"));
            }
            case "set-masala-preference":
                u.userInfo.addProperty("user_masala_preference", r.q("masala_preference"));
                return ok(msg("Category successfully updated!"));
            case "set-newscast-duration":
                u.userInfo.addProperty("user_preference_duration_type", r.q("duration"));
                u.playlist = null;
                return ok(msg("Duration updated"));
            case "set-anchor-preference": {
                u.slider = Integer.parseInt(r.q("slider").trim());
                JsonObject item = new JsonObject();
                item.addProperty("slider", u.slider);
                JsonArray items = new JsonArray();
                items.add(item);
                return ok(wrap("items", items));
            }
            case "set-anchor-values": {
                String[] ids = r.q("anchorId").split(","), pr = r.q("priority").split(",");
                for (int i = 0; i < ids.length && i < pr.length; i++) {
                    if (!ids[i].trim().isEmpty()) u.anchorPriority.put(ids[i].trim(), pr[i].trim());
                }
                return ok(msg("ok"));
            }
            case "set-download-time": return downloadTimes(r, u);
            case "set-language-preference":
                u.lang = "hi".equals(r.q("language_code")) ? "hi" : "en";
                u.playlist = null;
                return ok(msg("ok"));
            case "set-anchor-video":
                u.userInfo.addProperty("user_anchor_preference", r.q("status"));
                return ok(msg("ok"));
            case "shorten": {
                // longUrl is the last parameter: take the raw rest of the query, decoded unless it is a plain URL
                String raw = r.ex.getRequestURI().getRawQuery(), url = "";
                int i = raw == null ? -1 : raw.indexOf("longUrl=");
                if (i >= 0) url = raw.substring(i + 8);
                if (!url.contains("://")) url = URLDecoder.decode(url, "UTF-8");
                JsonObject o = new JsonObject(), res = new JsonObject();
                if (url.isEmpty()) {
                    o.addProperty("statusCode", "ERROR");
                    o.addProperty("errorMessage", "longUrl required");
                    return o;
                }
                res.addProperty("short_url", r.base + "s/" + shortCode(url));
                o.addProperty("statusCode", "OK");
                o.add("results", res);
                return o;
            }
            case "ai/query": return aiQuery(r);
            default: return failed("Unknown path: " + p);
        }
    }

    private User user(String token) {
        User u = users.get(token);
        if (u != null) return u;
        u = new User();
        u.num = users.size() + 1;
        u.token = token;
        u.lang = str(defaults, "language");
        u.userInfo = copy(defaults.get("user-info")).getAsJsonObject();
        u.slider = defaults.get("slider").getAsInt();
        u.regions = copy(defaults.get("preference_1")).getAsJsonArray();
        u.newsCast = copy(defaults.get("news-cast")).getAsJsonArray();
        u.categories = copy(categories).getAsJsonArray();
        for (JsonElement a : anchors) u.anchorPriority.put(str(a, "id"), str(a, "user_priority"));
        for (JsonElement s : states) if ("Yes".equals(str(s, "is_check"))) u.checkedStates.add(str(s, "state_id"));
        users.put(token, u);
        return u;
    }

    private JsonObject login(Req r) throws Exception {
        String email = r.q("email").trim(), password = r.q("password");
        if (email.isEmpty() || password.isEmpty()) {
            JsonObject o = new JsonObject();
            o.addProperty("message", "failed");
            o.add("data", msg("Email and password required"));
            return o;
        }
        byte[] h = MessageDigest.getInstance("SHA-256").digest(email.toLowerCase(Locale.ROOT).getBytes(UTF8));
        StringBuilder token = new StringBuilder("user-");
        for (int i = 0; i < 8; i++) token.append(String.format("%02x", h[i]));
        User u = user(token.toString());
        u.email = email;
        if (u.name.isEmpty()) u.name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        JsonObject d = new JsonObject();
        d.addProperty("accessToken", u.token);
        d.addProperty("name", u.name);
        d.addProperty("email", u.email);
        d.addProperty("profile_pic", r.base + "media/" + (u.avatar.isEmpty() ? "avatar.jpg" : u.avatar));
        d.addProperty("social_id", "");
        return ok(d);
    }

    private static String lang(Req r, User u) {
        String l = r.q("lang");
        return l.isEmpty() ? u.lang : l.startsWith("hi") ? "hi" : "en";
    }

    /**
     * The generated newscast: the selected categories (priority != "-1") in priority order, their videos in
     * the language taken in turn, until the user's duration (minutes) is filled. Headline: the first video
     * of each selected category.
     */
    private List<String> newscast(User u, String lang, boolean headline) {
        List<JsonObject> cats = new ArrayList<>();
        for (JsonElement c : u.categories) if (!"-1".equals(str(c, "priority"))) cats.add(c.getAsJsonObject());
        if (cats.isEmpty()) for (JsonElement c : u.categories) cats.add(c.getAsJsonObject());
        Collections.sort(cats, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return prio(a) - prio(b);
            }
        });
        List<List<String>> per = new ArrayList<>();
        for (JsonObject c : cats) per.add(categoryVideoIds(str(c, "category_id"), lang));
        List<String> out = new ArrayList<>();
        long limit = headline ? 0 : 60000L * Integer.parseInt("0" + str(u.userInfo, "user_preference_duration_type").replaceAll("\\D", ""));
        long total = 0;
        for (int i = 0; ; i++) {
            boolean any = false;
            for (List<String> ids : per) {
                if (i >= ids.size()) continue;
                any = true;
                if (headline) out.add(ids.get(i));
                else if (total < limit) {
                    out.add(ids.get(i));
                    total += videoById.get(ids.get(i)).get("duration").getAsLong();
                }
            }
            if (!any || headline || total >= limit) return out;
        }
    }

    private static int prio(JsonObject c) {
        String p = str(c, "priority");
        try {
            return p.isEmpty() ? 2 : Integer.parseInt(p.trim());
        } catch (NumberFormatException e) {
            return 99;
        }
    }

    private List<String> categoryVideoIds(String categoryId, String lang) {
        List<String> ids = new ArrayList<>();
        for (JsonElement v : videos) {
            if (str(v, "category_id").equals(categoryId) && str(v, "lang").equals(lang)) ids.add(str(v, "video_id"));
        }
        return ids;
    }

    private JsonObject playlistJson(String playlistId, String shareUrl, List<String> ids, String base) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject v = comments.containsKey(id) ? comments.get(id) : videoById.get(id);
            if (v != null) list.add(video(v, base));
        }
        JsonObject d = new JsonObject();
        d.addProperty("playlist_id", playlistId);
        d.addProperty("share_url", shareUrl);
        d.add("newslist", list);
        return ok(wrap("data", d));
    }

    /** GET playlist-view/p<n>: the current playlist of that user (where the share links lead). */
    private JsonObject playlistView(String playlistId, String base) {
        for (User u : users.values()) {
            if (("p" + u.num).equals(playlistId)) {
                return playlistJson(playlistId, base + "playlist-view/" + playlistId,
                        u.playlist != null ? u.playlist : newscast(u, u.lang, false), base);
            }
        }
        return failed("Playlist not found");
    }

    /** A video record for the app, media URLs built on the request's base. */
    private static JsonObject video(JsonObject v, String base) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : v.entrySet()) {
            if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue());
        }
        String id = str(v, "video_id"), media = base + "media/";
        String mp4 = media + (v.has("_file") ? str(v, "_file") : id + ".mp4"), thumb = media + id + ".jpg";
        o.addProperty("video_m3u8", mp4);
        o.addProperty("video_rendition_path", mp4);
        o.addProperty("video_rendition_thumbnail", thumb);
        o.addProperty("video_share_url", mp4);
        o.addProperty("partner_thumbnail_logo", thumb);
        o.addProperty("video_mp3", v.has("_file") ? mp4 : media + id + ".mp3");   // a comment's audio is its own file
        return o;
    }

    private JsonObject editPlaylist(Req r, User u) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : parser.parse(r.q("video_json")).getAsJsonObject().getAsJsonArray("playlist")) {
            String id = str(e, "video_id");
            if (videoById.containsKey(id) || comments.containsKey(id)) ids.add(id);
        }
        u.playlist = ids;
        return ok(msg("ok"));
    }

    private JsonObject categoryVideos(User u, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement c : named(categories, "category_name", u.lang)) {
            JsonArray vids = new JsonArray();
            for (String id : categoryVideoIds(str(c, "category_id"), u.lang)) vids.add(video(videoById.get(id), base));
            JsonObject g = new JsonObject();
            g.addProperty("category_id", str(c, "category_id"));
            g.addProperty("category_name", str(c, "category_name"));
            g.add("video", vids);
            list.add(g);
        }
        return ok(wrap("items", wrap("list", list)));
    }

    private JsonObject comment(Req r, User u) throws IOException {
        if (r.file == null) return failed("File required");
        String id = "c" + (++counter);
        String ext = r.fileName != null && r.fileName.matches(".*\\.[A-Za-z0-9]{2,4}") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".mp4";
        JsonObject c = new JsonObject();
        c.addProperty("video_id", id);
        c.addProperty("video_name", "Comment " + id.substring(1));
        c.addProperty("video_description", "");
        c.addProperty("video_type", "Comment");
        c.addProperty("lang", r.q("lang").isEmpty() ? u.lang : r.q("lang"));
        c.addProperty("_file", save(id + ext, r.file));
        c.addProperty("_owner", u.token);
        comments.put(id, c);
        JsonObject d = msg("Record save sucessfully.");   // the app compares this exact (misspelt) text
        d.add("comment_res", video(c, r.base));
        return ok(d);
    }

    private JsonObject preferences(User u, String lang, String base) {
        JsonArray opinionData = new JsonArray();
        for (JsonElement a : named(anchors, "name", lang)) {
            JsonObject o = a.getAsJsonObject();
            o.addProperty("image", base + "media/anchor_" + str(o, "id") + ".jpg");
            o.addProperty("user_priority", u.anchorPriority.get(str(o, "id")));
            opinionData.add(o);
        }
        JsonObject slider = new JsonObject();
        slider.addProperty("slider", u.slider);
        JsonObject opinion = new JsonObject();
        opinion.add("slider-data", slider);
        opinion.add("opinion-data", opinionData);
        JsonObject d = new JsonObject();
        d.add("preference_1", named(u.regions, "region_name", lang));
        d.add("preference_2", named(u.categories, "category_name", lang));
        d.add("user-info", u.userInfo);
        d.add("opinion", opinion);
        d.add("locations", states(u, lang));
        d.add("news-cast", u.newsCast);
        d.add("android_version", defaults.get("android_version"));
        return ok(d);
    }

    private JsonArray states(User u, String lang) {
        JsonArray out = named(states, "state_name", lang);
        for (JsonElement s : out) {
            s.getAsJsonObject().addProperty("is_check", u.checkedStates.contains(str(s, "state_id")) ? "Yes" : "No");
        }
        return out;
    }

    private static void setPriority(JsonArray list, String key, String id, String priority) {
        for (JsonElement e : list) if (str(e, key).equals(id)) e.getAsJsonObject().addProperty("priority", priority);
    }

    /** set-download-time: delete rows marked deletestatus "yes", update rows by id (or time), add new ones. */
    private JsonObject downloadTimes(Req r, User u) {
        for (JsonElement e : parser.parse(r.q("json_data")).getAsJsonArray()) {
            String id = str(e, "id"), time = str(e, "newscast_time").replaceFirst("^0(\\d)", "$1");
            JsonObject row = null;
            for (JsonElement n : u.newsCast) {
                boolean same = id.isEmpty() ? str(n, "user_newscast_time").replaceFirst("^0(\\d)", "$1").equals(time)
                        : str(n, "user_newscast_id").equals(id);
                if (same) row = n.getAsJsonObject();
            }
            if ("yes".equalsIgnoreCase(str(e, "deletestatus"))) {
                if (row != null) u.newsCast.remove(row);
                continue;
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("user_newscast_id", "" + (100 + ++counter));
                u.newsCast.add(row);
            }
            row.addProperty("user_newscast_time", time);
            row.addProperty("user_newscast_status", str(e, "status"));
        }
        return ok(wrap("items", u.newsCast));
    }

    /** ai.api query: the spoken words matched against names, descriptions and category names in the lang. */
    private JsonObject aiQuery(Req r) {
        JsonElement q = r.json == null ? null : r.json.get("query");
        String text = q == null ? r.q("query") : q.isJsonArray() ? (q.getAsJsonArray().size() > 0 ? q.getAsJsonArray().get(0).getAsString() : "") : q.getAsString();
        String lang = r.q("lang").startsWith("hi") ? "hi" : "en";
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{M}\\p{N}]+")) {
            if (w.length() >= 3 && !STOP.contains(w)) words.add(w);
        }
        Map<String, String> catNames = new HashMap<>();
        for (JsonElement c : named(categories, "category_name", lang)) catNames.put(str(c, "category_id"), str(c, "category_name"));
        final Map<String, Integer> score = new LinkedHashMap<>();
        for (JsonElement v : videos) {
            if (!str(v, "lang").equals(lang)) continue;
            String hay = (str(v, "video_name") + " " + str(v, "video_description") + " " + catNames.get(str(v, "category_id"))).toLowerCase(Locale.ROOT);
            int n = 0;
            for (String w : words) if (hay.contains(w)) n++;
            if (n > 0) score.put(str(v, "video_id"), n);
        }
        List<String> ids = new ArrayList<>(score.keySet());
        Collections.sort(ids, new Comparator<String>() {
            public int compare(String a, String b) {
                return score.get(b) - score.get(a);
            }
        });
        JsonArray list = new JsonArray();
        for (String id : ids) list.add(video(videoById.get(id), r.base));
        JsonObject rich = new JsonObject();
        rich.addProperty("status", ids.isEmpty() ? "0" : "1");
        rich.addProperty("error", ids.isEmpty() ? ("hi".equals(lang) ? "\"" + text + "\" के लिए कोई ख़बर नहीं मिली" : "No news found for \"" + text + "\"") : "");
        rich.addProperty("type", text);
        rich.add("newslist", list);

        JsonObject fulfillment = new JsonObject();
        // speech is always empty in this stub, whereas Dialogflow puts the matched intent's text
        // response there; here the found videos reach the app only through data.richResponse.
        fulfillment.addProperty("speech", "");
        fulfillment.add("messages", new JsonArray());
        fulfillment.add("data", wrap("richResponse", rich));
        JsonObject result = new JsonObject();
        result.addProperty("source", "agent");
        result.addProperty("resolvedQuery", text);
        // action is always empty, and parameters, contexts and metadata are always empty here,
        // unlike Dialogflow, which fills them from the intent the query matched.
        result.addProperty("action", "");
        // score is 1 when any video matched and 0 otherwise, unlike Dialogflow, where it is the
        // intent match confidence anywhere from 0 to 1.
        result.addProperty("score", ids.isEmpty() ? 0 : 1);
        result.add("parameters", new JsonObject());
        result.add("contexts", new JsonArray());
        result.add("metadata", new JsonObject());
        result.add("fulfillment", fulfillment);
        JsonObject status = new JsonObject();
        // The status is always code 200 with errorType success, even for an empty query;
        // Dialogflow answers a bad request, such as a missing query, with an error code instead.
        status.addProperty("code", 200);
        status.addProperty("errorType", "success");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("id", UUID.randomUUID().toString());
        o.addProperty("timestamp", f.format(new Date()));
        o.addProperty("lang", r.q("lang").isEmpty() ? lang : r.q("lang"));
        o.add("result", result);
        o.add("status", status);
        o.addProperty("sessionId", r.q("sessionId"));
        return o;
    }

    private static final Set<String> STOP = new LinkedHashSet<>(java.util.Arrays.asList(
            "the", "and", "for", "with", "about", "news", "show", "play", "latest", "today", "what", "tell",
            "खबर", "ख़बर", "समाचार", "दिखाओ", "बताओ", "आज", "में", "की", "के", "का", "है"));

    /** A short code for a long URL, the same code for the same URL. */
    private String shortCode(String url) {
        for (Map.Entry<String, String> e : links.entrySet()) if (e.getValue().equals(url)) return e.getKey();
        String code = Integer.toString(1000 + links.size(), 36);
        links.put(code, url);
        return code;
    }

    // ------------------------------------------------------------------ media

    private String save(String name, byte[] data) throws IOException {
        FileOutputStream o = new FileOutputStream(new File(mediaDir, name));
        o.write(data);
        o.close();
        return name;
    }

    /** GET media/<name>: an uploaded file, else a generated placeholder by extension. */
    private void media(Req r) throws IOException {
        String name = r.path.substring("media/".length()), lower = name.toLowerCase(Locale.ROOT);
        File f = new File(mediaDir, name);
        byte[] data;
        String type;
        if (!name.contains("/") && !name.contains("..") && f.isFile()) {
            data = new byte[(int) f.length()];
            RandomAccessFile in = new RandomAccessFile(f, "r");
            in.readFully(data);
            in.close();
            type = lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            data = image(name);
            type = "image/jpeg";
        } else if (lower.endsWith(".mp4") || lower.endsWith(".mp3")) {
            data = silence();
            type = "audio/wav";
        } else {
            r.ex.sendResponseHeaders(404, -1);
            return;
        }
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = data.length - 1, code = 200;
        String range = r.ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] ft = range.substring(6).split("-", -1);
            from = Integer.parseInt(ft[0]);
            if (!ft[1].isEmpty()) to = Math.min(to, Integer.parseInt(ft[1]));
            if (from > to) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                r.ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        boolean head = "HEAD".equals(r.ex.getRequestMethod());
        r.ex.sendResponseHeaders(code, head ? -1 : to - from + 1);
        if (!head) {
            OutputStream os = r.ex.getResponseBody();
            os.write(data, from, to - from + 1);
            os.close();
        }
    }

    /** Placeholder picture: a small solid-colour JPEG, the colour taken from the name. */
    private synchronized byte[] image(String name) throws IOException {
        byte[] b = images.get(name);
        if (b == null) {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x303030 + (name.hashCode() & 0x9f9f9f);
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", o);
            b = o.toByteArray();
            images.put(name, b);
        }
        return b;
    }

    /**
     * Placeholder for every .mp4/.mp3 name: one second of silent WAV audio (8 kHz, 8-bit mono), NOT a real
     * MP4 or MP3. The app only streams these bytes; the test host's media player does not decode them.
     */
    private synchronized byte[] silence() {
        if (silence == null) {
            int n = 8000;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(UTF8)).putInt(36 + n).put("WAVEfmt ".getBytes(UTF8)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(UTF8)).putInt(n);
            for (int i = 0; i < n; i++) b.put((byte) 0x80);
            silence = b.array();
        }
        return silence;
    }

    // ------------------------------------------------------------------ JSON helpers

    private JsonElement copy(JsonElement e) {
        return parser.parse(e.toString());
    }

    /** A copy of the list with key taken from key + "_hi" when lang is "hi"; the *_hi keys are left out. */
    private JsonArray named(JsonArray list, String key, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getKey().endsWith("_hi")) o.add(f.getKey(), copy(f.getValue()));
            }
            if ("hi".equals(lang) && e.getAsJsonObject().has(key + "_hi")) o.add(key, e.getAsJsonObject().get(key + "_hi"));
            out.add(o);
        }
        return out;
    }

    private static String str(JsonElement o, String k) {
        JsonElement v = o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("message", "success");
        o.add("data", data);
        return o;
    }

    private static JsonObject failed(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", "failed");
        o.add("data", msg(text));
        return o;
    }

    private static JsonObject msg(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
