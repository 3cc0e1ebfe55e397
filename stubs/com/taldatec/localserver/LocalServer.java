// A stand-in for the app's servers (its API, update check, pay protocol and the reader library's
// chapter protocol): a small local HTTP server on 127.0.0.1 that computes each answer from
// data.json next to this class and keeps what the user does (logins, purchases, comments,
// subscriptions, history) in memory for the run, and in the file -Dlocalserver.state names, if any,
// for its next start. Billing is not rebuilt: payments answer unpaid.
// Run from the project root: javac -d DIR stubs/com/taldatec/localserver/*.java &&
// java -cp DIR com.taldatec.localserver.LocalServer   (-Dlocalserver.port=N for another port)
package com.taldatec.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class LocalServer {

    /** the key the app encrypts passwords with (AccountLoginRequest.KEY) */
    static final String DES_KEY = "DES_KEY_PLACEHOLDER";
    /** answer codes: 10001 is also "no chapter before/after this one", 10011 "too few coins" */
    static final int OK = 10000, NOT_LOGGED_IN = 10001, NO_MORE = 10001, FAILED = 10002, NO_COINS = 10011;
    static final int CATALOG_PAGE = 20, LIST_PAGE = 10;
    /** the length of a radio's live stream (/audio/live/{radioId}.wav) */
    static final int LIVE_SECONDS = 60;
    /** the bytes a second at which audio is sent (a chapter of 2 s takes about 3 s) */
    static final int AUDIO_RATE = 5000;

    private static HttpServer server;
    private static Map<String, Object> data;

    /** a user and what the user did during the run */
    static class User implements Serializable {
        long id;
        String account, password, name, phone, openId, head, email = "", province = "", city = "", country = "", birthday = "";
        int coins, gift, sex, signDays;
        boolean guest;
        /** the membership's last day, "" for none: only a paid order (the pay stand-ins make none) or a test's credit() sets it */
        String goldUntil = "";
        String signDate = "";
        final List<String> subs = new ArrayList<>();
        final LinkedHashMap<String, String[]> history = new LinkedHashMap<>();
        final Set<String> bought = new HashSet<>();
        final List<Map<String, Object>> payRecords = new ArrayList<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
        final Set<Long> readNotices = new HashSet<>();
        final Set<Long> likes = new HashSet<>();
        final List<Map<String, Object>> chat = new ArrayList<>();
        long commentsSeen;

        boolean gold() {
            return goldUntil.compareTo(today()) >= 0;
        }

        /** takes coins from the user: gift coins first, then the paid ones; false when there are too few */
        boolean charge(int price) {
            if (coins + gift < price) {
                return false;
            }
            int fromGift = Math.min(gift, price);
            gift -= fromGift;
            coins -= price - fromGift;
            return true;
        }
    }

    static class Comment implements Serializable {
        long id, userId;
        String book, content, time;
        boolean top;
        final Set<Long> supporters = new HashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static class Reply implements Serializable {
        long id, userId, toUserId;
        String content, time;
    }

    private static final Map<String, User> sessions = new HashMap<>();
    private static final List<User> users = new ArrayList<>();
    private static final List<Comment> comments = new ArrayList<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    /** uploaded avatars by image name */
    private static final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private static long nextId = 1;
    /** the file that keeps what the users did between the server's starts; "" (the tests): the run's memory only */
    private static final String STATE = System.getProperty("localserver.state", "");

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            load();
            restore();
            if (!STATE.isEmpty()) {
                Runtime.getRuntime().addShutdownHook(new Thread(LocalServer::save));
            }
            int port = Integer.getInteger("localserver.port", 8765);
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", LocalServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "localserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("local server could not start", e);
        }
    }

    /**
     * For tests only (neither the app nor this server calls it): credits coins to the user of the account
     * and, when member, makes that user a gold member for data.json's gold "days" from today.
     */
    public static synchronized void credit(String account, int coins, boolean member) {
        for (User u : users) {
            if (u.account.equals(account)) {
                u.coins += coins;
                if (member) {
                    u.goldUntil = Api.daysAgo(-num(map(data, "gold"), "days"));
                }
                return;
            }
        }
        throw new IllegalArgumentException("no user " + account);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("local server on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    // ---- data ----

    /** keeps the users, their sessions and what they did in STATE when the server's process ends, for the next start */
    private static synchronized void save() {
        File file = new File(STATE);
        File temp = new File(STATE + ".tmp");
        file.getParentFile().mkdirs();
        synchronized (Services.class) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
                out.writeObject(new Object[]{users, comments, sessions, nextId, Api.guests, Services.delivered, Services.feedback,
                        new HashMap<>(uploads)});
            } catch (IOException e) {
                System.out.println("local server: state not kept: " + e);
                return;
            }
        }
        temp.renameTo(file);
    }

    /** what save() kept, if any */
    @SuppressWarnings("unchecked")
    private static synchronized void restore() {
        File file = new File(STATE);
        if (STATE.isEmpty() || !file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object[] saved = (Object[]) in.readObject();
            users.clear();
            users.addAll((List<User>) saved[0]);
            comments.clear();
            comments.addAll((List<Comment>) saved[1]);
            sessions.putAll((Map<String, User>) saved[2]);
            nextId = (Long) saved[3];
            Api.guests.putAll((Map<String, User>) saved[4]);
            Services.delivered.putAll((Map<String, Set<Long>>) saved[5]);
            Services.feedback.putAll((Map<String, List<Object>>) saved[6]);
            uploads.putAll((Map<String, byte[]>) saved[7]);
        } catch (IOException | ClassNotFoundException e) {
            System.out.println("local server: kept state not read: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void load() throws IOException {
        InputStream in = LocalServer.class.getResourceAsStream("data.json");
        if (in == null) {
            // not copied to the class path: read it from the source tree (or where localserver.data says)
            in = new FileInputStream(new File(System.getProperty("localserver.data", "stubs/com/taldatec/localserver/data.json")));
        }
        try {
            data = (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        synchronized (LocalServer.class) {
            users.clear();
            comments.clear();
            sessions.clear();
            for (Map<String, Object> m : maps("users")) {
                User u = new User();
                u.id = num(m, "id");
                u.account = str(m, "account");
                u.password = str(m, "password");
                u.name = str(m, "name");
                u.phone = str(m, "phone");
                u.sex = (int) num(m, "sex");
                users.add(u);
                nextId = Math.max(nextId, u.id + 1);
            }
            for (Map<String, Object> m : maps("comments")) {
                Comment c = new Comment();
                c.id = nextId++;
                c.book = str(m, "book");
                c.userId = num(m, "user");
                c.content = str(m, "content");
                c.time = str(m, "time");
                c.top = Boolean.TRUE.equals(m.get("top"));
                for (Object o : (List<Object>) m.get("replies")) {
                    Map<String, Object> rm = (Map<String, Object>) o;
                    Reply r = new Reply();
                    r.id = nextId++;
                    r.userId = num(rm, "user");
                    r.toUserId = c.userId;
                    r.content = str(rm, "content");
                    r.time = str(rm, "time");
                    c.replies.add(r);
                }
                comments.add(c);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object listOrKey) {
        Object o = listOrKey instanceof String ? data.get(listOrKey) : listOrKey;
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object e : (List<Object>) o) {
                out.add((Map<String, Object>) e);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    static String str(Map<String, Object> m, String key) {
        Object o = m.get(key);
        if (o instanceof Double && (Double) o == Math.floor((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o);
    }

    static long num(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    @SuppressWarnings("unchecked")
    static List<String> strs(Map<String, Object> m, String key) {
        List<String> out = new ArrayList<>();
        if (m.get(key) instanceof List) {
            for (Object o : (List<Object>) m.get(key)) {
                out.add(o instanceof Double ? String.valueOf(((Double) o).longValue()) : String.valueOf(o));
            }
        }
        return out;
    }

    static Map<String, Object> album(String id) {
        for (Map<String, Object> a : maps("albums")) {
            if (str(a, "id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    static Map<String, Object> ebook(String id) {
        for (Map<String, Object> b : maps("ebooks")) {
            if (str(b, "id").equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** the category with this id, top level or child, with "parent" set for a child */
    static Map<String, Object> category(String id) {
        for (Map<String, Object> c : maps("categories")) {
            if (str(c, "id").equals(id)) {
                return c;
            }
            for (Map<String, Object> child : maps(c.get("children"))) {
                if (str(child, "id").equals(id)) {
                    Map<String, Object> m = new LinkedHashMap<>(child);
                    m.put("parent", c);
                    return m;
                }
            }
        }
        return null;
    }

    static String categoryName(String id) {
        Map<String, Object> c = category(id);
        return c == null ? "" : str(c, "name");
    }

    /** true when the book's category is cat or a child of cat */
    static boolean inCategory(Map<String, Object> book, String cat) {
        String c = str(book, "cat");
        if (c.equals(cat)) {
            return true;
        }
        Map<String, Object> m = category(c);
        return m != null && m.get("parent") != null && str(map(m, "parent"), "id").equals(cat);
    }

    static int chapterCount(Map<String, Object> book) {
        Object c = book.get("chapters");
        return c instanceof List ? ((List<?>) c).size() : (int) num(book, "chapters");
    }

    static boolean isEbook(Map<String, Object> book) {
        return book.get("chapters") instanceof List;
    }

    static Map<String, Object> anyBook(String id) {
        Map<String, Object> a = album(id);
        return a != null ? a : ebook(id);
    }

    static List<Map<String, Object>> ranked(List<Map<String, Object>> books, String rankType) {
        String by = "plays";
        for (Map<String, Object> r : maps("ranks")) {
            if (str(r, "type").equals(rankType)) {
                by = str(r, "by");
            }
        }
        final String key = by;
        List<Map<String, Object>> out = new ArrayList<>(books);
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                if ("created".equals(key)) {
                    return str(b, key).compareTo(str(a, key));
                }
                if ("chapters".equals(key)) {
                    return chapterCount(b) - chapterCount(a);
                }
                return Long.compare(num(b, key), num(a, key));
            }
        });
        return out;
    }

    // ---- http ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host")
                    : "localhost:" + server.getAddress().getPort());
            if (path.startsWith("/audio/")) {
                sendAudio(ex, wav(path.contains("preview") ? 1 : path.startsWith("/audio/live/") ? LIVE_SECONDS : seconds(path)));
            } else if (path.startsWith("/img/")) {
                byte[] upload = uploads.get(path.substring(5).replace(".png", ""));
                send(ex, 200, "image/png", upload != null ? upload : png(path));
            } else if (path.endsWith("/checkupdate.ashx")) {
                sendJson(ex, update(params, base));
            } else if (path.equals("/apk/" + str(map(data, "update"), "versionName") + ".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.equals("/page")) {
                byte[] page = page(params.get("notice"));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
            } else if (path.endsWith("/ipay.ashx")) {
                sendJson(ex, Pay.answer(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/reader/file/")) {
                byte[] file = BookFiles.file(path);
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            } else if (path.startsWith("/reader/")) {
                byte[] zip;
                synchronized (LocalServer.class) {
                    zip = Reader.chapterFile(path);
                }
                if (zip == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/zip", zip);
                }
            } else if (path.endsWith("/api.aspx") && (params.containsKey("mactoken") || params.containsKey("sdkst"))) {
                // the reader library's requests (NetWriter) carry MacToken and sdkSt
                byte[] answer;
                synchronized (LocalServer.class) {
                    answer = new Reader(params, base).answer();
                }
                send(ex, 200, "application/octet-stream", answer);
            } else if (path.endsWith("/api.aspx") && params.containsKey("actionid")) {
                String answer;
                synchronized (LocalServer.class) {
                    answer = new Api(params, base).answer();
                }
                sendJson(ex, answer);
            } else if (path.equals("/push") || path.equals("/feedback")) {
                sendJson(ex, Services.answer(path, params, "POST".equals(ex.getRequestMethod()), base));
            } else {
                // analytics, ads, links and anything else: an empty success
                sendJson(ex, Json.write(Api.envelope(0, OK, "", "", new ArrayList<Object>())));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** checkupdate.ashx: data.json's "update" when the versionCode the app sends is older, else Code 0 and no Result */
    private static String update(Map<String, String> params, String base) throws IOException {
        Map<String, Object> u = map(data, "update");
        long sent;
        try {
            sent = Long.parseLong(params.get("versioncode"));
        } catch (Exception e) {
            sent = Long.MAX_VALUE;
        }
        if (sent >= num(u, "versionCode")) {
            return "{\"Code\":0,\"Result\":null}";
        }
        return Json.write(Api.obj("Code", 0, "Result", Api.obj("Identifier", params.getOrDefault("identifier", ""),
                "Name", str(u, "name"), "VersionCode", num(u, "versionCode"), "VersionName", str(u, "versionName"), "UpdateContent", str(u, "content"),
                "Size", apk().length, "FileUrl", base + "/apk/" + str(u, "versionName") + ".apk",
                "UpdateAtOnce", Boolean.TRUE.equals(u.get("forced")) ? 1 : 0, "UpdateTime", str(u, "time"))));
    }

    /** the update's package: an archive that holds its version name (no real build of the app is at hand) */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
        zip.putNextEntry(new java.util.zip.ZipEntry("assets/version.txt"));
        zip.write(str(map(data, "update"), "versionName").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    /** /page?notice=ID: the notice of data.json as a web page; null for an unknown one */
    private static byte[] page(String id) {
        for (Map<String, Object> n : maps("notices")) {
            if (str(n, "id").equals(id)) {
                String text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(str(n, "title")) + "</title></head><body><h3>"
                        + html(str(n, "title")) + "</h3><p>" + html(str(n, "content")) + "</p><p>" + html(str(n, "time")) + "</p></body></html>";
                return text.getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8").toLowerCase(), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k.toLowerCase(), v);
            }
        }
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Audio as a network brings it: from the byte a Range "bytes=N-" names (206 with the rest), at
     * AUDIO_RATE bytes a second; a client that stops reading (a paused download) ends the sending.
     */
    private static void sendAudio(HttpExchange ex, byte[] wav) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the open form bytes=N- is honoured; any other Range, such as bytes=0-99, bytes=-500
        // or several ranges, is ignored, and the whole WAV is sent with 200.
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from >= wav.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (wav.length - 1) + "/" + wav.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, wav.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = from; at < wav.length; at += AUDIO_RATE / 4) {
                out.write(wav, at, Math.min(AUDIO_RATE / 4, wav.length - at));
                out.flush();
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException gone) {
            // the client went away
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** the length of /audio/{bookId}/{index}.wav: the album's seconds */
    private static int seconds(String path) {
        String[] parts = path.split("/");
        Map<String, Object> a = parts.length > 2 ? album(parts[2]) : null;
        return a == null ? 1 : (int) Math.max(1, num(a, "seconds"));
    }

    /** a mono 8 kHz 8-bit WAV of a 440 Hz tone */
    static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, 36 + n, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (40 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }

    /** a small solid-colour PNG, its colour taken from the name */
    static byte[] png(String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Every image is an 8x8 block of one colour rather than the named picture; because
        // String.hashCode is fixed, the same path always gives the same colour.
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String decryptPassword(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static User userById(long id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    static String newSession(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        return sid;
    }

    static User session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    static User newUser(String account) {
        User u = new User();
        u.id = nextId++;
        u.account = account == null ? "guest" + u.id : account;
        u.name = u.account;
        u.phone = "";
        u.password = "";
        users.add(u);
        return u;
    }

    static List<User> allUsers() {
        return users;
    }

    static List<Comment> allComments() {
        return comments;
    }

    static Map<String, String> smsCodes() {
        return smsCodes;
    }

    static Map<String, byte[]> uploads() {
        return uploads;
    }

    static long nextId() {
        return nextId++;
    }

    static Map<String, Object> data() {
        return data;
    }
}
