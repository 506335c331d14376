// Stand-in for the app's REST backend and its media hosts (backend.example, portal.example, nutshell.live,
// media.example, ... every host in stubs/server/hosts), a service that can't be had. HTTPS on 127.0.0.1:443 with the
// JDK's own com.sun.net.httpserver; the app reaches it by settings only (-Djdk.net.hosts.file=stubs/server/hosts,
// -Djavax.net.ssl.trustStore=target/backend/truststore.p12, both made by stubs/server/make-cert.sh with the key).
// State: stubs/server/seed.json, then what the requests change (uploads under target/backend/files). Each reply is
// computed from that state and the request; OTPs and e-mails go to the console. No licence is ever issued, and no
// payment counts unless the test hook markPaid recorded it.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings({"unchecked", "serial"})
public final class BackendServer {
    static final Gson G = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String MEDIA = "https://media.example/", NAME = "backend:type=BackendServer", FILES = "file thumb sub";
    static final SecureRandom RND = new SecureRandom();
    static M S;
    static Path files;

    /** A JSON object: a record of the state or a reply. */
    static final class M extends LinkedHashMap<String, Object> { }

    /** Test hooks, registered with the platform MBean server so that a copy of this class in another class loader
     *  (a Robolectric sandbox) reaches the one running server. */
    public interface Hooks { String lastOtp(String phone); Map<String, String> user(String phone); void markPaid(String orderId); String state(String key); void release(String versionCode); Map<String, String> row(String query); void reset(String unused); List<Map<String, String>> rows(String table); String authorRequest(String phone); }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[backend] listening on https://127.0.0.1:" + Integer.getInteger("backend.port", 443));
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls do nothing. Key: -Dbackend.keystore (default target/backend/server.p12). */
    public static void start() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            try {
                ObjectName name = new ObjectName(NAME);
                if (mbs.isRegistered(name)) return;
                load();
                files = Paths.get(System.getProperty("backend.files", "target/backend/files")).toAbsolutePath();
                char[] pw = System.getProperty("backend.keystore.password", "changeit").toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("backend.keystore", "target/backend/server.p12")))) { ks.load(in, pw); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pw);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1")), Integer.getInteger("backend.port", 443)), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.createContext("/", BackendServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> { Thread th = new Thread(r, "backend"); th.setDaemon(true); return th; }));
                Thread daemon = new Thread(server::start); // the server's dispatcher thread takes its daemon flag from here
                daemon.setDaemon(true);
                daemon.start();
                daemon.join();
                mbs.registerMBean(new StandardMBean(new Hooks() {
                    public String lastOtp(String phone) { synchronized (S) { M o = otp(phone, null); return o == null ? null : s(o, "code"); } }
                    public Map<String, String> user(String phone) { synchronized (S) { M u = byPhone(phone); Map<String, String> c = new LinkedHashMap<>(); if (u != null) u.forEach((k, v) -> c.put(k, str(v))); return u == null ? null : c; } }
                    public void reset(String unused) { try { load(); } catch (Exception e) { throw new IllegalStateException(e); } }
                    public void markPaid(String orderId) { synchronized (S) { M o = find("orders", "id", orderId); if (o != null) o.put("status", "paid"); } }
                    public String state(String key) { synchronized (S) { return G.toJson(S.get(key)); } }
                    public void release(String versionCode) { synchronized (S) { obj("app_update").put("version_code", versionCode); } }
                    public Map<String, String> row(String query) { synchronized (S) { String[] q = query.split("\t"); M r = find(q[0], q[1], q[2]); Map<String, String> c = new LinkedHashMap<>(); if (r != null) r.forEach((k, v) -> c.put(k, str(v))); return r == null ? null : c; } }
                    public List<Map<String, String>> rows(String table) { synchronized (S) { List<Map<String, String>> l = new ArrayList<>();
                        for (M r : S.get(table) instanceof M one ? List.of(one) : t(table)) { Map<String, String> c = new LinkedHashMap<>(); r.forEach((k, v) -> c.put(k, str(v))); l.add(c); } return l; } }
                    public String authorRequest(String phone) { synchronized (S) { List<M> r = all("author_requests", "user_id", s(byPhone(phone), "id")); return r.isEmpty() ? null : s(r.get(r.size() - 1), "status"); } }
                }, Hooks.class), name);
            } catch (Exception e) { throw new IllegalStateException("backend replacement did not start: " + e, e); }
        }
    }

    /** (Re)loads the state from the seed file. */
    static void load() throws Exception {
        String seed = System.getProperty("backend.seed", "stubs/server/seed.json");
        M fresh = (M) conv(G.fromJson(new String(Files.exists(Paths.get(seed)) ? Files.readAllBytes(Paths.get(seed)) : BackendServer.class.getResourceAsStream("/seed.json").readAllBytes(), UTF_8), Object.class));
        if (S == null) S = new M();
        synchronized (S) {
            S.clear();
            S.putAll(fresh);
            for (M mt : t("meetings")) mt.put("start", now() / 60 * 60 + n(str(mt.remove("starts_in_minutes"))) * 60);
        }
    }

    /** Puts the state back to the seed, so that each test starts from the same server. */
    public static void reset() { hook("reset", null); }
    /** The last OTP sent to this phone (by SMS, which here is the console), or null. */
    public static String lastOtp(String phone) { return (String) hook("lastOtp", phone); }
    /** The user record with this phone (id, username, email, token, password, is_author, ...), or null. */
    public static Map<String, String> user(String phone) { return (Map<String, String>) hook("user", phone); }
    /** Records that the payment for this order (made by channel/subscription/) went through. */
    public static void markPaid(String orderId) { hook("markPaid", orderId); }
    /** A part of the state as JSON (a table such as "history", or a counter such as "bandwidth"). */
    public static String state(String key) { return (String) hook("state", key); }
    /** Publishes a new app version: account/get_update_details/ answers this version_code from now on. */
    public static void release(String versionCode) { hook("release", versionCode); }
    /** The first record of a table (courses, sections, lectures, materials, videos, ...) whose key has this value, as strings, or null. */
    public static Map<String, String> row(String table, String key, String value) { return (Map<String, String>) hook("row", table + "\t" + key + "\t" + value); }
    /** The records of a table of the state (videos, courses, banners, sub_requests, ...) as strings; "settings" gives one. */
    public static List<Map<String, String>> rows(String table) { return (List<Map<String, String>>) hook("rows", table); }
    /** The status of the latest request to become an author of the user with this phone, or null. */
    public static String authorRequest(String phone) { return (String) hook("authorRequest", phone); }

    static Object hook(String op, String arg) {
        start();
        try { return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(NAME), op, new Object[]{arg}, new String[]{"java.lang.String"}); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- requests

    static final class Fail extends RuntimeException { final int code; Fail(int code, String msg) { super(msg); this.code = code; } }

    record Raw(String type, byte[] body) { }

    record Part(String filename, byte[] data) { }

    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!type.startsWith("multipart/")) { form(new String(body, UTF_8)); return; }
            String all = new String(body, ISO_8859_1), delim = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (int at = all.indexOf(delim), next; at >= 0 && !all.startsWith("--", at + delim.length()) && (next = all.indexOf("\r\n" + delim, at)) > 0; at = next + 2) {
                String part = all.substring(at + delim.length() + 2, next);
                int h = part.indexOf("\r\n\r\n");
                String head = part.substring(0, h), name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                byte[] data = part.substring(h + 4).getBytes(ISO_8859_1);
                if (head.contains("filename=")) parts.put(name, new Part(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), data));
                else p.put(name, new String(data, UTF_8));
            }
        }

        void form(String s) {
            if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        String p(String k) { return p.getOrDefault(k, "").trim(); }

        String vid() { return p("video_id").replace("-", ""); }

        /** The user named by "Authorization: Token <t>" (or a token parameter); 401 if none. */
        M me() {
            String a = ex.getRequestHeaders().getFirst("Authorization"), tok = a != null && a.startsWith("Token ") ? a.substring(6).trim() : p("token");
            M u = find("users", "token", tok);
            if (u == null) throw new Fail(401, "Invalid token.");
            return u;
        }

        M admin() { M u = me(); if (!b(u, "is_admin")) throw new Fail(403, "Only the institute's admin can do this"); return u; }
    }

    static void handle(HttpExchange ex) {
        int code = 200;
        Object reply;
        try {
            Req q = new Req(ex);
            synchronized (S) { inc("api_requests", 1); reply = route(q); }
        } catch (Fail f) {
            code = f.code;
            reply = err(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = err("Server error: " + e);
        }
        try (ex) {
            Raw r = reply instanceof Raw raw ? raw : new Raw("application/json; charset=utf-8", G.toJson(reply).getBytes(UTF_8));
            ex.getResponseHeaders().set("Content-Type", r.type());
            boolean empty = r.body().length == 0 || ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(code, empty ? -1 : r.body().length);
            if (!empty) try (OutputStream o = ex.getResponseBody()) { o.write(r.body()); }
        } catch (Exception e) { System.out.println("[backend] " + e); }
    }

    // ---------------------------------------------------------------- state helpers

    static Object conv(Object o) {
        if (o instanceof Map<?, ?> x) { M r = new M(); x.forEach((k, v) -> r.put((String) k, conv(v))); return r; }
        if (o instanceof List<?> x) return x.stream().map(BackendServer::conv).collect(Collectors.toCollection(ArrayList::new));
        return o;
    }

    static M json(String s) { return s.isEmpty() ? new M() : (M) conv(G.fromJson(s, Object.class)); }

    static List<M> list(M r, String k) { return r.get(k) instanceof List<?> l ? (List<M>) l : new ArrayList<>(); }

    static M obj(String k) { return (M) S.computeIfAbsent(k, x -> new M()); }

    static List<M> t(String table) { return (List<M>) S.computeIfAbsent(table, k -> new ArrayList<M>()); }

    static List<M> all(String table, String k, Object v) { return t(table).stream().filter(r -> s(r, k).equals(str(v))).collect(Collectors.toCollection(ArrayList::new)); }

    static M find(String table, String k, Object v) { List<M> l = all(table, k, v); return l.isEmpty() || str(v).isEmpty() ? null : l.get(0); }

    static M need(String table, String id, String what) { M r = find(table, "id", id); if (r == null) throw new Fail(404, what + " not found"); return r; }

    static String nid(String table) { return String.valueOf(t(table).stream().mapToLong(r -> n(s(r, "id"))).max().orElse(0) + 1); }

    static String str(Object o) { return o == null ? "" : o instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : o.toString(); }

    static String s(M r, String k) { return str(r.get(k)); }

    static boolean b(M r, String k) { Object o = r.get(k); return o instanceof Boolean x ? x : "true".equalsIgnoreCase(str(o)); }

    static long n(String v) { try { return (long) Double.parseDouble(v); } catch (Exception e) { return 0; } }

    static long inc(String key, long by) { long v = n(str(S.get(key))) + by; S.put(key, v); return v; }

    static M m(Object... kv) { M r = new M(); for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]); return r; }

    /** Copies keys of a record as strings: "a b=c" gives a from a and b from c; then adds the given pairs. */
    static M pick(M r, String spec, Object... more) {
        M o = new M();
        for (String k : spec.split(" ")) o.put(k.replaceAll("=.*", ""), s(r, k.replaceAll(".*=", "")));
        o.putAll(m(more));
        return o;
    }

    static M reply(Object error, String message, Object... more) { M r = m("error", error, "message", message); r.putAll(m(more)); return r; }

    static M ok(String message, Object... more) { return reply(false, message, more); }

    static M err(String message, Object... more) { return reply(true, message, more); }

    /** The same with "error" as a string, for the replies the app compares as text. */
    static M done(String message, Object... more) { return reply("false", message, more); }

    static M no(String message, Object... more) { return reply("true", message, more); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String date(long sec, String pattern) { return new SimpleDateFormat(pattern).format(new Date(sec * 1000)); }

    static String today() { return date(now(), "yyyy-MM-dd"); }

    /** A stored day (yyyy-MM-dd) the way the app reads subscription and batch dates: MM/dd/yyyy HH:mm. */
    static String us(String day) { try { return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd").parse(day)); } catch (Exception e) { return day; } }

    static String hex(int bytes) { byte[] b = new byte[bytes]; RND.nextBytes(b); return HexFormat.of().formatHex(b); }

    static boolean sha1(String hex) { return hex.matches("[0-9a-fA-F]{40}"); }

    static boolean samePhone(String a, String b) {
        a = a.replaceAll("\\D", "");
        b = b.replaceAll("\\D", "");
        return a.length() >= 7 && b.length() >= 7 && (a.endsWith(b) || b.endsWith(a));
    }

    static M byPhone(String phone) {
        return t("users").stream().filter(u -> samePhone(s(u, "phone_no"), phone) && samePhone(s(u, "country_code") + s(u, "phone_no"), phone)).findFirst().orElse(null);
    }

    static String abs(String rel) { return rel.startsWith("http") ? rel : MEDIA + rel; }

    static String user(String id, String k) { M u = find("users", "id", id); return u == null ? "" : s(u, k); }

    static String avatar(String userId) { String a = user(userId, "avatar"); return a.isEmpty() ? "media/avatars/default.png" : a; }

    static String cap(boolean v) { return v ? "True" : "False"; }

    static String save(String dir, String name, byte[] data) throws Exception {
        String rel = "media/" + dir + "/" + hex(4) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.createDirectories(files.resolve(rel).getParent());
        Files.write(files.resolve(rel), data);
        return rel;
    }

    static String save(Req q, String part, String dir) throws Exception { Part f = q.parts.get(part); return f == null || f.data().length == 0 ? null : save(dir, f.filename(), f.data()); }

    static void drop(M r, String keys) { for (String k : keys.split(" ")) try { if (!s(r, k).isEmpty()) Files.deleteIfExists(files.resolve(s(r, k))); } catch (Exception e) { } }

    // ---------------------------------------------------------------- the domain

    static boolean owns(M u, M course) { return s(course, "author_id").equals(s(u, "id")) || b(u, "is_admin"); }

    static M crs(Req q) { return need("courses", q.p("course_id"), "Course"); }

    static M ownCourse(Req q, String courseId) { M c = need("courses", courseId, "Course"); if (!owns(q.me(), c)) throw new Fail(403, "Only the course's author can do this"); return c; }

    static M sub(M u, M c) { return all("subscriptions", "course_id", s(c, "id")).stream().filter(x -> s(x, "user_id").equals(s(u, "id"))).findFirst().orElse(null); }

    static void subscribe(M u, M c, String price) {
        if (sub(u, c) == null) t("subscriptions").add(m("id", nid("subscriptions"), "course_id", s(c, "id"), "user_id", s(u, "id"), "subscribed_on", today(), "price_paid", price, "batch_id", ""));
    }

    static void bump(M c) { c.put("update_version", String.valueOf(n(s(c, "update_version")) + 1)); }

    static String rating(List<M> rs) { return rs.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", rs.stream().mapToDouble(r -> Double.parseDouble(s(r, "rating"))).average().orElse(0)); }

    static Set<String> courseIds(String authorId) { return all("courses", "author_id", authorId).stream().map(c -> s(c, "id")).collect(Collectors.toSet()); }

    static M video(M v, boolean relative) {
        String logo = avatar(s(v, "owner_id")), thumb = s(v, "thumb").isEmpty() ? "media/videos/" + s(v, "id") + ".png" : s(v, "thumb");
        return pick(v, "video_id=id str_video_id=id title video_length views description video_size tags uploaded_on", "channel_name", user(s(v, "owner_id"), "username"),
                "channel_logo", relative ? logo : abs(logo), "thumbnail_url", relative ? thumb : abs(thumb), "is_downloadable", b(v, "is_downloadable"),
                "is_sharable", b(v, "is_sharable"), "is_active", String.valueOf(b(v, "is_active")));
    }

    static M course(M c, boolean relative) {
        String name = user(s(c, "author_id"), "username");
        return pick(c, "id str_course_id=id title pricing", "ratings", rating(all("ratings", "course_id", s(c, "id"))), "username", name, "channel_name", name,
                "thumbnail_url", relative ? s(c, "thumbnail") : abs(s(c, "thumbnail")), "is_active", String.valueOf(b(c, "is_active")));
    }

    static M author(M u, boolean relative) {
        String id = s(u, "id"), logo = avatar(id), rating = rating(t("ratings").stream().filter(r -> courseIds(id).contains(s(r, "course_id"))).toList());
        return pick(u, "id str_user_id=id username channel_name=username email bio=user_bio", "rating", rating, "like", rating, "url_avatar", abs(logo),
                "avatar", logo, "channel_logo", relative ? logo : abs(logo), "count_student", String.valueOf(students(courseIds(id))), "count_course", String.valueOf(courseIds(id).size()));
    }

    static long students(Set<String> courses) { return t("subscriptions").stream().filter(x -> courses.contains(s(x, "course_id"))).map(x -> s(x, "user_id")).distinct().count(); }

    static M login(M u, String message) {
        return ok(message, "user", pick(u, "id username email token created_at user_bio phone_no country_code channel_id=id firebase_token application_id",
                "avatar", abs(avatar(s(u, "id"))), "is_author", cap(b(u, "is_author")), "is_institute_owner", cap(b(u, "is_admin")), "is_email_verify", cap(b(u, "is_email_verify"))));
    }

    static M sync(List<M> courses) {
        List<M> cs = new ArrayList<>(), ss = new ArrayList<>(), vs = new ArrayList<>();
        for (M c : courses) {
            cs.add(pick(c, "str_course_id=id title description learn require tags pricing thumbnail level is_downloadable is_streaming_allowed is_emulators_allowed is_rooted_allowed is_screen_cast_allowed update_version"));
            all("sections", "course_id", s(c, "id")).forEach(x -> ss.add(pick(x, "sectionID=id title section_no courseId=course_id")));
            all("lectures", "course_id", s(c, "id")).forEach(l -> vs.add(pick(l, "str_video_id=id video_size_sd title video_length video_size video_enc_key video_no sectionID=section_id courseId=course_id is_free")));
        }
        return m("error", false, "course_data", cs, "section_data", ss, "videos_data", vs);
    }

    static M meeting(M mt) {
        M c = find("courses", "id", s(mt, "course_id")), bt = find("batches", "id", s(mt, "batch_id"));
        long start = n(s(mt, "start")), now = now();
        String status = !s(mt, "status").isEmpty() ? s(mt, "status") : now < start ? "scheduled" : now < start + n(s(mt, "duration")) ? "in_progress" : "completed";
        return pick(mt, "id title description batch_id", "schedule_on", date(start, "yyyy-MM-dd HH:mm"), "meeting_start_time", date(start, "MM/dd/yyyy HH:mm"),
                "status", status, "batch_title", bt == null ? "" : s(bt, "title"), "duration", n(s(mt, "duration")),
                "course_title", c == null ? "" : s(c, "title"), "course_image", c == null ? "" : abs(s(c, "thumbnail")));
    }

    /** The course's classes this user may see: all for its author or the admin, its own batch's for a subscriber. */
    static List<M> meetings(M u, M c) {
        M x = sub(u, c);
        return all("meetings", "course_id", s(c, "id")).stream().filter(mt -> owns(u, c) || x != null && (s(mt, "batch_id").isEmpty() || s(mt, "batch_id").equals(s(x, "batch_id"))))
                .map(BackendServer::meeting).collect(Collectors.toCollection(ArrayList::new));
    }

    static M subscriber(M x) {
        M bt = find("batches", "id", s(x, "batch_id")), c = find("courses", "id", s(x, "course_id"));
        return pick(x, "id price_paid batch_id", "subscribed_on", us(s(x, "subscribed_on")), "batch_title", bt == null ? null : s(bt, "title"), "user_name", user(s(x, "user_id"), "username"),
                "user_avatar", abs(avatar(s(x, "user_id"))), "course_name", c == null ? "" : s(c, "title"), "user_email", user(s(x, "user_id"), "email"));
    }

    static M batches(M u, M c) {
        return m("error", false, "course_subscriber", all("subscriptions", "course_id", s(c, "id")).stream().map(BackendServer::subscriber).toList(),
                "course_batches", all("batches", "course_id", s(c, "id")).stream().map(bt -> pick(bt, "title description id", "created_on", us(s(bt, "created_on")))).toList(), "course_meeting", meetings(u, c));
    }

    static List<M> requests(List<M> rs) {
        return rs.stream().filter(r -> s(r, "status").equals("pending")).map(r -> pick(r, "id created_on", "user_name", user(s(r, "user_id"), "username"),
                "user_email", user(s(r, "user_id"), "email"), "user_avatar", abs(avatar(s(r, "user_id"))), "course_name", s(need("courses", s(r, "course_id"), "Course"), "title"))).toList();
    }

    static M decide(M r, String command) {
        if (!s(r, "status").equals("pending")) return err("This request was already answered");
        if (!command.equals("accept") && !command.equals("reject")) return err("Unknown command");
        r.put("status", command + "ed");
        if (command.equals("accept")) subscribe(need("users", s(r, "user_id"), "User"), need("courses", s(r, "course_id"), "Course"), "0");
        return ok(command.equals("accept") ? "Request accepted" : "Request rejected");
    }

    static M otp(String phone, String purpose) {
        M last = null;
        for (M o : t("otps")) if (samePhone(s(o, "phone"), phone) && (purpose == null || s(o, "purpose").equals(purpose))) last = o;
        return last;
    }

    /** Checks an OTP (10 minutes valid); a used one is spent. */
    static boolean otpOk(String phone, String code, String purpose, boolean use) {
        M o = otp(phone, purpose);
        boolean ok = o != null && !code.isEmpty() && s(o, "code").equals(code) && now() - n(s(o, "time")) < 600;
        if (ok && use) o.put("time", 0);
        return ok;
    }

    static M sendOtp(String phone, String cc, String purpose) {
        if (t("otps").stream().filter(o -> samePhone(s(o, "phone"), phone) && now() - n(s(o, "time")) < 3600).count() >= 5) return err("Too many tries, try again in an hour");
        String code = String.format("%06d", RND.nextInt(1000000));
        t("otps").add(m("phone", phone.replaceAll("\\D", ""), "code", code, "purpose", purpose, "time", now()));
        inc("sms_count", 1);
        System.out.println("[backend] SMS to " + (cc.isEmpty() ? "" : "+" + cc.replaceAll("\\D", "") + " ") + phone + ": your OTP is " + code);
        return ok("OTP sent");
    }

    static M search(String query) {
        String k = query.toLowerCase(Locale.ROOT);
        List<M> vs = all("videos", "is_active", true).stream().filter(v -> (s(v, "title") + " " + s(v, "description") + " " + s(v, "tags")).toLowerCase(Locale.ROOT).contains(k)).toList();
        return m("error", false, "videos_data", vs.stream().map(v -> video(v, true)).toList(),
                "course_data", all("courses", "is_active", true).stream().filter(c -> (s(c, "title") + " " + s(c, "description") + " " + s(c, "tags")).toLowerCase(Locale.ROOT).contains(k)).map(c -> course(c, true)).toList(),
                "author_data", all("users", "is_author", true).stream().filter(u -> s(u, "username").toLowerCase(Locale.ROOT).contains(k)).map(u -> author(u, true)).toList(),
                "author_video_data", vs.stream().map(v -> s(v, "owner_id")).distinct().map(id -> author(need("users", id, "User"), true)).toList());
    }

    static M videosPage(long page) {
        List<M> vs = all("videos", "is_active", true);
        int from = (int) Math.min((page - 1) * 10, vs.size()), to = Math.min(from + 10, vs.size());
        String url = "https://portal.example/home/videos_for_you/?page=";
        return m("count", vs.size(), "next", to < vs.size() ? url + (page + 1) : null, "previous", page > 1 ? url + (page - 1) : null,
                "results", vs.subList(from, to).stream().map(v -> video(v, false)).toList());
    }

    static M announce(String courseId, String message) {
        if (message.isEmpty()) return err("Data is not valid");
        M a = m("id", nid("announcements"), "course_id", courseId, "message", message, "timestamp", String.valueOf(now()));
        t("announcements").add(a);
        return pick(a, "id message timestamp", "error", false);
    }

    static List<M> announcements(String courseId) { return all("announcements", "course_id", courseId).stream().map(a -> pick(a, "id message timestamp")).toList(); }

    /** "Y-M-D H:m:s", unpadded, in the server's time zone; 0 if it can't be read. */
    static long time(String v) {
        try {
            int[] p = Arrays.stream(v.trim().split("[-: ]+")).mapToInt(Integer::parseInt).toArray();
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(p[0], p[1] - 1, p[2], p[3], p[4], p.length > 5 ? p[5] : 0);
            return c.getTimeInMillis() / 1000;
        } catch (Exception e) { return 0; }
    }

    // ---------------------------------------------------------------- media (placeholder bytes unless a file was uploaded)

    static Raw file(String rel, Raw otherwise) throws Exception {
        Path f = rel.isEmpty() ? null : files.resolve(rel).normalize();
        if (f == null || !f.startsWith(files) || !Files.isRegularFile(f)) return otherwise;
        String type = switch (rel.replaceAll(".*\\.", "").toLowerCase(Locale.ROOT)) {
            case "png" -> "image/png"; case "jpg", "jpeg" -> "image/jpeg"; case "srt" -> "application/x-subrip";
            case "mp4", "nut" -> "video/mp4"; case "pdf" -> "application/pdf"; default -> "application/octet-stream";
        };
        return new Raw(type, Files.readAllBytes(f));
    }

    /** A 16x9 blue PNG. */
    static Raw png() throws Exception {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) { for (int i = 0; i < 9 * 49; i++) z.write(i % 49 == 0 ? 0 : new int[]{0x2e, 0x5d, 0x9c}[(i % 49 - 1) % 3]); }
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        for (Object[] c : new Object[][]{{"IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 9, 8, 2, 0, 0, 0}}, {"IDAT", pixels.toByteArray()}, {"IEND", new byte[0]}}) {
            byte[] type = ((String) c[0]).getBytes(ISO_8859_1), data = (byte[]) c[1];
            CRC32 crc = new CRC32();
            crc.update(type);
            crc.update(data);
            o.write(ByteBuffer.allocate(4).putInt(data.length).array());
            o.write(type);
            o.write(data);
            o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }
        return new Raw("image/png", o.toByteArray());
    }

    /** An MPEG-TS segment: the programme tables for one timed ID3 metadata stream (its format is known from the tables), no frames. */
    static Raw ts() {
        byte[] out = new byte[376];
        Arrays.fill(out, (byte) 0xff);
        int[][] tables = {{0x40, 0, 0, 0xb0, 0x0d, 0, 1, 0xc1, 0, 0, 0, 1, 0xf0, 0}, {0x50, 0, 2, 0xb0, 0x12, 0, 1, 0xc1, 0, 0, 0xe1, 0, 0xf0, 0, 0x15, 0xe1, 0, 0xf0, 0}};
        for (int i = 0, at = 0; i < 2; i++, at += 188) {
            int[] tb = tables[i];
            int crc = -1;
            out[at] = 0x47; out[at + 1] = (byte) tb[0]; out[at + 2] = (byte) tb[1]; out[at + 3] = 0x10; out[at + 4] = 0;
            for (int j = 2; j < tb.length; j++) {
                out[at + 3 + j] = (byte) tb[j];
                crc ^= tb[j] << 24;
                for (int k = 0; k < 8; k++) crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
            for (int k = 0; k < 4; k++) out[at + 3 + tb.length + k] = (byte) (crc >>> (24 - 8 * k));
        }
        return new Raw("video/mp2t", out);
    }

    static Raw mp4() { return new Raw("video/mp4", new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'}); }

    static Raw srt(M v) {
        long e = Math.max(1000, n(s(v, "video_length")));
        return new Raw("application/x-subrip", String.format("1\n00:00:00,000 --> %02d:%02d:%02d,%03d\n%s\n", e / 3600000, e / 60000 % 60, e / 1000 % 60, e % 1000, s(v, "title")).getBytes(UTF_8));
    }

    static Object stream(Req q, boolean lecture) throws Exception {
        M u = q.me(), v = need(lecture ? "lectures" : "videos", q.vid(), "Video");
        if (lecture) {
            M c = need("courses", s(v, "course_id"), "Course");
            if (!b(v, "is_free") && !owns(u, c) && sub(u, c) == null) throw new Fail(403, "Subscribe to the course to watch this lecture");
        } else if (!b(v, "is_active") && !s(v, "owner_id").equals(s(u, "id")) && !b(u, "is_admin")) throw new Fail(404, "Video not found");
        if (q.p("quality").equals("THUMB")) return file(s(v, "thumb"), png());
        if (q.p("quality").equals("SRT")) return file(s(v, "sub"), srt(v));
        if (!q.p("segment").isEmpty()) return ts();
        v.put("views", String.valueOf(n(s(v, "views")) + 1));
        long secs = Math.max(1, (n(s(v, "video_length")) + 999) / 1000);
        return new Raw("application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + secs + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:" + secs + ".0,\n?"
                + q.ex.getRequestURI().getRawQuery() + "&segment=0\n#EXT-X-ENDLIST\n").getBytes(UTF_8));
    }

    // ---------------------------------------------------------------- endpoints (catalog/endpoints.md; HELPERS.md for login, register, search)

    static Object route(Req q) throws Exception {
        String path = q.path;
        switch (path) {
            case "account/login/": {
                M u = byPhone(q.p("username"));
                if (u == null || !s(u, "password").equalsIgnoreCase(q.p("password"))) return err("Invalid phone number or password");
                if (s(u, "token").isEmpty()) u.put("token", hex(20));
                u.put("application_id", q.p("application_id"));
                return login(u, "Logged in");
            }
            case "account/device_info/": q.me().put("device", new HashMap<>(q.p)); return ok("Device information saved");
            case "account/verify_phone/": return byPhone(q.p("phone_no")) != null ? err("Phone number already exist with another user") : sendOtp(q.p("phone_no"), q.p("country_code"), "register");
            case "account/register/": {
                String phone = q.p("phone_num").isEmpty() ? q.p("username") : q.p("phone_num"), name = q.p("name"), id = nid("users");
                if (byPhone(phone) != null) return err("Phone number already exist with another user");
                if (!sha1(q.p("password")) || q.p("email").isEmpty()) return err("Data is not valid");
                if (!otpOk(phone, q.p("otp"), "register", true)) return err("Invalid OTP");
                M u = m("id", id, "username", !name.isEmpty() ? name : q.p("username").matches("[+\\d ]*") ? phone : q.p("username"), "email", q.p("email"),
                        "phone_no", phone.replaceAll("\\D", ""), "country_code", q.p("country_code").replaceAll("\\D", ""), "password", q.p("password").toLowerCase(Locale.ROOT),
                        "token", hex(20), "created_at", today(), "user_bio", "", "avatar", "", "is_author", false, "is_admin", false, "is_email_verify", false, "application_id", q.p("application_id"));
                if (!q.p("avatar").isEmpty()) u.put("avatar", save("avatars", id + ".png", Base64.getMimeDecoder().decode(q.p("avatar"))));
                t("users").add(u);
                return login(u, "Registered");
            }
            case "account/forgot_password/": {
                String phone = q.p("phone_no").isEmpty() ? q.p("username") : q.p("phone_no");
                return byPhone(phone) == null ? err("Mobile number is not valid!") : sendOtp(phone, "", "reset");
            }
            case "account/forgot_password_verify_otp/": return byPhone(q.p("username")) != null && otpOk(q.p("username"), q.p("otp"), "reset", false) ? ok("OTP verified") : err("Invalid OTP");
            case "account/forgot_password_reset_password/": {
                M u = byPhone(q.p("username"));
                if (!sha1(q.p("new_password"))) return err("Data is not valid");
                if (u == null || !otpOk(q.p("username"), q.p("otp"), "reset", true)) return err("Invalid OTP");
                u.put("password", q.p("new_password").toLowerCase(Locale.ROOT));
                return ok("Password changed");
            }
            case "account/update_token/": q.me().put("firebase_token", q.p("token")); return ok("Token saved");
            case "account/get_update_details/": {
                M up = obj("app_update");
                return up.isEmpty() ? no("No update") : m("error", "false", "version_code", n(s(up, "version_code")), "importance", s(up, "importance"),
                        "change_log", s(up, "change_log"), "flexibility_days", n(s(up, "flexibility_days")), "update_on", s(up, "update_on"));
            }
            case "account/send_verification_email/": {
                M u = q.me();
                if (b(u, "is_email_verify")) return err("Your e-mail address is already verified");
                u.put("email_code", hex(16));
                inc("email_count", 1);
                System.out.println("[backend] E-mail to " + s(u, "email") + ": verification code " + s(u, "email_code"));
                return ok("A verification link was sent to " + s(u, "email"));
            }
            case "profile/reset_password/": {
                M u = q.me();
                if (!samePhone(s(u, "phone_no"), q.p("phone"))) return err("Phone number does not match the account");
                if (!s(u, "password").equalsIgnoreCase(q.p("password"))) return err("Old password is incorrect");
                if (!sha1(q.p("new_password"))) return err("Data is not valid");
                u.put("password", q.p("new_password").toLowerCase(Locale.ROOT));
                return ok("Password changed");
            }
            case "profile/update_bio/": q.me().put("user_bio", q.p("bio")); return ok("Bio updated", "bio", q.p("bio"));
            case "profile/update_avatar/": {
                M u = q.me();
                byte[] img = Base64.getMimeDecoder().decode(q.p("avatar"));
                if (img.length == 0) return err("Data is not valid");
                drop(u, "avatar");
                u.put("avatar", save("avatars", s(u, "id") + ".png", img));
                return ok("Avatar updated", "avatar", abs(s(u, "avatar")) + "?v=" + now());
            }
            case "profile/get_avatar_url/": q.me(); return file(avatar(q.p("user_id")), png());
            case "requests/request_for_author/": {
                M u = q.me();
                if (b(u, "is_author")) return err("You are already an author");
                if (all("author_requests", "user_id", s(u, "id")).stream().anyMatch(r -> s(r, "status").equals("pending"))) return err("Your request is waiting for the admin");
                t("author_requests").add(m("id", nid("author_requests"), "user_id", s(u, "id"), "created_on", today(), "status", "pending"));
                return ok("Request sent to the admin");
            }
            case "home/content/": {
                M u = q.me();
                List<M> trending = all("courses", "is_active", true), fresh = all("courses", "is_active", true), subs = new ArrayList<>(), mine = new ArrayList<>(), recent = new ArrayList<>();
                trending.sort(Comparator.comparing((M c) -> all("subscriptions", "course_id", s(c, "id")).size()).reversed());
                fresh.sort(Comparator.comparing((M c) -> s(c, "created_on")).reversed());
                for (M c : fresh) {
                    boolean author = s(c, "author_id").equals(s(u, "id"));
                    if (author || sub(u, c) != null) for (M mt : meetings(u, c)) if (!mt.get("status").equals("completed")) (author ? mine : subs).add(mt);
                }
                List<M> hist = all("history", "user_id", s(u, "id"));
                Collections.reverse(hist);
                for (M h : hist) {
                    M l = s(h, "type").equals("course_video") ? find("lectures", "id", s(h, "video_id")) : null, c = l == null ? null : find("courses", "id", s(l, "course_id"));
                    if (c != null) recent.add(pick(l, "id title", "position", n(s(h, "position")), "course_title", s(c, "title"), "course_image", abs(s(c, "thumbnail"))));
                }
                return m("error", false, "banner", t("banners").stream().map(x -> pick(x, "id banner_title=title", "banner_url", abs(s(x, "image")))).toList(),
                        "trending", trending.stream().limit(10).map(c -> course(c, false)).toList(), "new_arrival", fresh.stream().limit(10).map(c -> course(c, false)).toList(),
                        "author", all("users", "is_author", true).stream().map(a -> author(a, false)).toList(), "videos_for_you", videosPage(1).get("results"),
                        "search_result", search(""), "meetings_subscriber", subs, "meetings_author", mine, "recent_course_videos", recent);
            }
            case "home/videos_for_you/": q.me(); return videosPage(Math.max(1, n(q.p("page"))));
            case "home/search/": { // SearchFragment prefixes the logos and course thumbnails but takes video thumbnails as they come
                q.me();
                M r = search(q.p("search_query"));
                for (M v : (List<M>) r.get("videos_data")) v.put("thumbnail_url", abs(s(v, "thumbnail_url")));
                return r;
            }
            case "notification/get_announcement_institute/": {
                q.me();
                List<M> r = new ArrayList<>(announcements(""));
                Collections.reverse(r);
                return r;
            }
            case "history/get_history/": {
                List<M> hist = all("history", "user_id", s(q.me(), "id"));
                Collections.reverse(hist);
                return m("error", false, "videos_data", hist.stream().filter(h -> s(h, "type").equals("video")).map(h -> find("videos", "id", s(h, "video_id"))).filter(Objects::nonNull)
                        .map(v -> pick(v, "str_video_id=id str_title=title str_video_length=video_length str_video_size=video_size str_description=description str_is_sharable=is_sharable str_tags=tags str_is_downloadable=is_downloadable")).toList());
            }
            case "history/delete_history/": {
                String id = s(q.me(), "id");
                t("history").removeIf(h -> s(h, "user_id").equals(id) && s(h, "type").equals("video"));
                return ok("History deleted", "videos_data", List.of());
            }
            case "history/update_history/": {
                String id = s(q.me(), "id");
                M data = json(q.p("historyData"));
                for (String type : List.of("video", "course_video"))
                    for (M h : list(data, type.equals("video") ? "videoHistory" : "courseVideoHistory")) {
                        String vid = s(h, "video_id").replace("-", "");
                        t("history").removeIf(x -> s(x, "user_id").equals(id) && s(x, "video_id").equals(vid));
                        t("history").add(m("user_id", id, "video_id", vid, "type", type, "position", s(h, "video_position"), "timestamp", s(h, "timestamp")));
                    }
                return ok("History saved");
            }
            case "channel/get_course_data_subs/": { M u = q.me(); return sync(t("courses").stream().filter(c -> sub(u, c) != null).toList()); }
            case "channel/get_course_data_all/": return sync(all("courses", "author_id", s(q.me(), "id")));
            case "channel/get_course_data/": return sync(List.of(ownCourse(q, q.p("course_id"))));
            case "channel/course_data/": {
                M u = q.me(), c = crs(q), a = need("users", s(c, "author_id"), "Author");
                if (!b(c, "is_active") && !owns(u, c)) throw new Fail(404, "Course not found");
                String id = s(c, "id");
                List<M> sections = all("sections", "course_id", id);
                M content = m("section_count", String.valueOf(sections.size())), material = m("section_count", String.valueOf(sections.size()));
                for (M x : sections) {
                    content.put(s(x, "title"), pick(x, "section_id=id section_no", "videos", all("lectures", "section_id", s(x, "id")).stream().map(l -> pick(l, "video_id=id title section_id video_length uploaded_on is_free",
                            "video_thumbnail_url", "https://nutshell.live/channel/course_stream/?video_id=" + s(l, "id") + "&quality=THUMB")).toList()));
                    material.put(s(x, "title"), pick(x, "section_id=id section_no", "materials", all("materials", "section_id", s(x, "id")).stream().map(f -> pick(f, "id title uploaded_on", "material_url", abs(s(f, "file")))).toList()));
                }
                String aid = s(a, "id"), mine = all("ratings", "course_id", id).stream().filter(r -> s(r, "user_id").equals(s(u, "id"))).map(r -> s(r, "rating")).findFirst().orElse("null");
                M au = author(a, false), r = m("error", false, "course_overview", pick(c, "title description level pricing learn require", "thumbnail_url", abs(s(c, "thumbnail")),
                                "section_count", String.valueOf(sections.size()), "video_lecture_count", String.valueOf(all("lectures", "course_id", id).size()), "ratings", rating(all("ratings", "course_id", id)),
                                "instructor_id", aid, "instructor_avatar", au.get("url_avatar"), "instructor_username", s(a, "username"), "instructor_rating", au.get("rating"),
                                "instructor_course_count", au.get("count_course"), "instructor_student_count", au.get("count_student"), "student_count", String.valueOf(all("subscriptions", "course_id", id).size())),
                        "course_content", content, "course_material", material, "course_announcements", announcements(id), "my_rating", mine);
                if (owns(u, c)) r.putAll(batches(u, c));
                else if (sub(u, c) != null) r.put("course_meeting", meetings(u, c));
                for (String k : List.of("subscriber_requests_accept_author", "announcement_author", "meeting_author")) r.put(k, b(obj("settings"), k));
                return r;
            }
            case "requests/request_for_course_subscription/": {
                M u = q.me(), c = crs(q);
                if (sub(u, c) != null) return err("You are already subscribed to this course");
                if (all("sub_requests", "course_id", s(c, "id")).stream().anyMatch(r -> s(r, "user_id").equals(s(u, "id")) && s(r, "status").equals("pending"))) return err("Your request is already waiting for the author");
                t("sub_requests").add(m("id", nid("sub_requests"), "course_id", s(c, "id"), "user_id", s(u, "id"), "created_on", today(), "status", "pending"));
                return ok("Request sent to the author");
            }
            case "channel/subscription/": {
                M u = q.me(), c = crs(q);
                if (sub(u, c) != null) return err("You are already subscribed to this course");
                if (n(s(c, "pricing")) <= 0) return err("This course is free");
                M o = m("id", "order_" + hex(7), "course_id", s(c, "id"), "user_id", s(u, "id"), "amount", s(c, "pricing"), "status", "created");
                t("orders").add(o);
                return m("error", false, "order_id", s(o, "id"), "amount", n(s(c, "pricing")) * 100, "currency", "INR");
            }
            case "channel/charge/": {
                M u = q.me(), c = crs(q), o = find("orders", "id", q.p("order_id"));
                if (sub(u, c) != null) return ok("Already subscribed");
                if (n(s(c, "pricing")) <= 0 && q.p("payment_id").equals("free")) { subscribe(u, c, "0"); return ok("Subscribed"); }
                if (q.p("payment_id").isEmpty() || q.p("payment_id").equals("free") || o == null || !s(o, "status").equals("paid") || !s(o, "course_id").equals(s(c, "id"))
                        || !s(o, "user_id").equals(s(u, "id"))) throw new Fail(402, "No payment was received for this order");
                o.put("status", "used");
                o.put("payment_id", q.p("payment_id"));
                subscribe(u, c, s(o, "amount"));
                return ok("Course purchased");
            }
            case "channel/update_rating/": {
                M u = q.me(), c = crs(q);
                double v = q.p("rating").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(q.p("rating")) : -1;
                if (v < 0 || v > 5) return no("Data is not valid");
                if (sub(u, c) == null) return no("Only subscribers can rate this course");
                t("ratings").removeIf(r -> s(r, "course_id").equals(s(c, "id")) && s(r, "user_id").equals(s(u, "id")));
                t("ratings").add(m("course_id", s(c, "id"), "user_id", s(u, "id"), "rating", String.valueOf(v)));
                return done("Thank you for rating", "ratings", rating(all("ratings", "course_id", s(c, "id"))));
            }
            case "channel/course_stream/": return stream(q, true);
            case "channel/stream/": return stream(q, false);
            case "download/": {
                M u = q.me(), v = need("videos", q.vid(), "Video");
                if (!b(v, "is_downloadable") && !s(v, "owner_id").equals(s(u, "id"))) throw new Fail(403, "This video can't be downloaded");
                return q.p("quality").equals("SRT") ? file(s(v, "sub"), srt(v)) : file(s(v, "file"), mp4());
            }
            case "channel/get_single_video_data/": {
                M v = find("videos", "id", q.vid());
                return v == null ? no("Video not found") : done("ok", "details", pick(v, "title description uploaded_on is_downloadable is_sharable"));
            }
            case "channel/report_video/": {
                M u = q.me(), v = find("videos", "id", q.vid());
                String vid = s(v == null ? need("lectures", q.vid(), "Video") : v, "id");
                if (all("reports", "video_id", vid).stream().anyMatch(r -> s(r, "user_id").equals(s(u, "id")))) return err("You have already reported this video");
                t("reports").add(m("video_id", vid, "user_id", s(u, "id"), "category", q.p("report_category"), "time", now()));
                return ok("Thank you, the video was reported");
            }
            case "channel/get_author_details/": {
                M u = q.me(), a = find("users", "id", q.p("author_id"));
                if (a == null || !b(a, "is_author")) return err("Author not found");
                boolean own = s(a, "id").equals(s(u, "id")) || b(u, "is_admin");
                M card = author(a, true);
                if (own) card.put("phone_no", s(a, "phone_no"));
                return m("error", false, "videos_data", all("videos", "owner_id", s(a, "id")).stream().filter(v -> own || b(v, "is_active")).map(v -> video(v, true)).toList(),
                        "course_data", all("courses", "author_id", s(a, "id")).stream().filter(c -> own || b(c, "is_active")).map(c -> course(c, true)).toList(), "author_data", List.of(card));
            }
            case "channel/delete_video_data/": {
                M u = q.me(), v = need("videos", q.vid(), "Video");
                if (!s(v, "owner_id").equals(s(u, "id")) && !b(u, "is_admin")) throw new Fail(403, "Only the video's owner can delete it");
                t("videos").remove(v);
                drop(v, FILES);
                return ok("Video deleted", "videos_data", all("videos", "owner_id", s(v, "owner_id")).stream().map(x -> video(x, true)).toList());
            }
            case "channel/upload/":
            case "channel/update/": {
                M u = q.me(), v = path.equals("channel/upload/") ? null : need("videos", q.vid(), "Video");
                if (v == null && !b(u, "is_author")) throw new Fail(403, "Upload failed: only authors can upload videos");
                if (v == null && !q.parts.containsKey("video_file")) return err("Upload failed: no video file");
                if (v != null && !s(v, "owner_id").equals(s(u, "id"))) throw new Fail(403, "Only the video's owner can change it");
                if (v == null) t("videos").add(v = m("id", hex(16), "owner_id", s(u, "id"), "views", "0", "uploaded_on", today(), "is_active", true, "file", save(q, "video_file", "videos")));
                for (String k : "title description tags video_length video_size video_size_sd".split(" ")) if (q.p.containsKey(k)) v.put(k, q.p(k));
                for (String k : List.of("is_downloadable", "is_sharable")) if (q.p.containsKey(k)) v.put(k, Boolean.parseBoolean(q.p(k)));
                for (String k : List.of("thumb", "sub")) if (q.parts.containsKey("video_" + k)) { drop(v, k); v.put(k, save(q, "video_" + k, "videos")); }
                return ok(path.equals("channel/upload/") ? "Video uploaded successfully" : "Video updated successfully", "video_id", s(v, "id"));
            }
            case "channel/create_course/":
            case "channel/update_course/": {
                M u = q.me(), data = json(q.p("data")), d = data.get("course") instanceof M x ? x : new M();
                boolean create = path.equals("channel/create_course/");
                if (!b(u, "is_author")) throw new Fail(403, "Only authors can make courses");
                M c = create ? m("id", nid("courses"), "author_id", s(u, "id"), "is_active", true, "update_version", "1", "created_on", today()) : ownCourse(q, q.p("course_id"));
                for (String k : ("title=course_title description=course_des learn=course_learn require=course_req tags=course_tags pricing=course_price level=course_level is_downloadable=course_is_download "
                        + "is_streaming_allowed=course_is_stream is_emulators_allowed=course_is_emulator is_rooted_allowed=course_is_rooted is_screen_cast_allowed=course_is_casting").split(" "))
                    if (d.containsKey(k.replaceAll(".*=", ""))) c.put(k.replaceAll("=.*", ""), s(d, k.replaceAll(".*=", "")));
                String cover = save(q, "video_thumb", "courses");
                if (cover == null && !s(d, "course_cover_image").isEmpty()) cover = save("courses", "cover.jpg", Base64.getMimeDecoder().decode(s(d, "course_cover_image")));
                if (cover != null) { drop(c, "thumbnail"); c.put("thumbnail", cover); }
                if (create && s(c, "title").isEmpty()) return err("Data is not valid");
                if (create) t("courses").add(c); else bump(c);
                for (M x : list(data, "sections")) {
                    M sec = find("sections", "id", s(x, "section_id"));
                    if (sec == null) t("sections").add(sec = m("id", s(x, "section_id").isEmpty() ? hex(9) : s(x, "section_id"), "course_id", s(c, "id")));
                    if (s(sec, "course_id").equals(s(c, "id"))) sec.putAll(pick(x, "title=section_name section_no"));
                }
                for (M x : list(data, "video")) {
                    M l = find("lectures", "id", s(x, "video_id"));
                    if (l != null && s(l, "course_id").equals(s(c, "id"))) for (String k : List.of("title", "video_no", "is_free")) if (x.containsKey(k)) l.put(k, s(x, k));
                }
                return ok(create ? "Course created" : "Course updated", "course_id", s(c, "id"));
            }
            case "channel/course_video_upload/": {
                // The app's service fills the parts in order, so section_id brings "<course>_<key>" (the new video's id)
                // and video_length the section id.
                M c = ownCourse(q, q.p("course_id"));
                M sec = need("sections", q.p("video_length"), "Section");
                if (!q.parts.containsKey("video_file")) return err("Upload failed: no video file");
                String id = q.p("section_id");
                M l = find("lectures", "id", id);
                if (l == null) t("lectures").add(l = m("id", id)); else drop(l, FILES);
                l.putAll(m("course_id", s(c, "id"), "section_id", s(sec, "id"), "title", q.p("title"), "video_no", q.p("video_no"),
                        "video_length", "0", "video_size", q.p("video_size"), "video_size_sd", q.p("video_size_sd"), "video_enc_key", q.p("video_enc_key"),
                        "is_free", String.valueOf(Boolean.parseBoolean(q.p("is_free"))), "uploaded_on", today(), "file", save(q, "video_file", "lectures"),
                        "thumb", save(q, "video_thumb", "lectures"), "sub", save(q, "video_sub", "lectures")));
                bump(c);
                return ok("Video uploaded successfully", "video_id", id);
            }
            case "channel/deactivate_course/": ownCourse(q, q.p("course_id")).put("is_active", false); return done("Course deactivated");
            case "channel/delete_course_video_data/": {
                M l = find("lectures", "id", q.p("video_id"));
                if (l == null) return err("Video not found");
                bump(ownCourse(q, s(l, "course_id")));
                t("lectures").remove(l);
                drop(l, FILES);
                return ok("Video deleted");
            }
            case "channel/delete_section_data/": {
                M x = need("sections", q.p("section_id"), "Section");
                bump(ownCourse(q, s(x, "course_id")));
                t("sections").remove(x);
                for (String table : List.of("lectures", "materials")) for (M r : all(table, "section_id", s(x, "id"))) { t(table).remove(r); drop(r, FILES); }
                return ok("Section deleted");
            }
            case "channel/course_material_upload/": {
                M c = ownCourse(q, q.p("course_id")), x = need("sections", q.p("section_id"), "Section");
                String file = save(q, "material_file", "materials"), id = nid("materials");
                if (!s(x, "course_id").equals(s(c, "id")) || file == null) return err("Upload failed: no file or no such section");
                t("materials").add(m("id", id, "course_id", s(c, "id"), "section_id", s(x, "id"), "title", q.p("material_title"), "file", file, "size", q.p("material_size"), "uploaded_on", today()));
                return ok("Material uploaded", "material_id", id);
            }
            case "channel/load_material/": {
                M u = q.me(), f = need("materials", q.p("material_id"), "Material"), c = need("courses", s(f, "course_id"), "Course");
                return owns(u, c) || sub(u, c) != null ? m("error", "false", "path ", abs(s(f, "file"))) : no("Subscribe to the course to open its materials");
            }
            case "channel/delete_material/": {
                M f = need("materials", q.p("material_id"), "Material");
                ownCourse(q, s(f, "course_id"));
                t("materials").remove(f);
                drop(f, "file");
                return done("Material deleted");
            }
            case "notification/make_announcement/": {
                M c = ownCourse(q, q.p("course_id"));
                if (!b(obj("settings"), "announcement_author") && !b(q.me(), "is_admin")) throw new Fail(403, "The institute does not let authors make announcements");
                return announce(s(c, "id"), q.p("message"));
            }
            case "requests/get_subscription_requests/": return m("error", false, "requests", requests(all("sub_requests", "course_id", s(ownCourse(q, q.p("course_id")), "id"))));
            case "requests/accept_reject_subscription_request/": {
                M r = need("sub_requests", q.p("request_id"), "Request");
                ownCourse(q, s(r, "course_id"));
                if (!b(obj("settings"), "subscriber_requests_accept_author") && !b(q.me(), "is_admin")) throw new Fail(403, "Only the admin can answer requests");
                return decide(r, q.p("command"));
            }
            case "requests/delete_subscriber/": {
                M x = need("subscriptions", q.p("subscriber_id"), "Subscriber");
                ownCourse(q, s(x, "course_id"));
                t("subscriptions").remove(x);
                return ok("Subscriber removed");
            }
            case "channel/create_batch/":
            case "channel/edit_batch/":
            case "channel/delete_batch/":
            case "channel/add_subscribers_to_batch/":
            case "channel/remove_subscribers_to_batch/": {
                boolean create = path.equals("channel/create_batch/");
                M bt = create ? m("id", nid("batches"), "course_id", q.p("course_id"), "created_on", today()) : need("batches", q.p("batch_id"), "Batch"), c = ownCourse(q, s(bt, "course_id"));
                String id = s(bt, "id");
                if (create && q.p("batch_title").isEmpty()) return err("Data is not valid");
                if (create) t("batches").add(bt);
                if (create || path.equals("channel/edit_batch/")) bt.putAll(m("title", q.p.getOrDefault("batch_title", s(bt, "title")), "description", q.p.getOrDefault("batch_description", s(bt, "description"))));
                if (path.equals("channel/delete_batch/")) {
                    t("batches").remove(bt);
                    t("meetings").removeIf(mt -> s(mt, "batch_id").equals(id));
                    all("subscriptions", "batch_id", id).forEach(x -> x.put("batch_id", ""));
                }
                boolean add = create || path.startsWith("channel/add");
                if (add || path.startsWith("channel/remove")) for (Object sid : (List<Object>) json(q.p("subscribers_id")).getOrDefault("subscribers", List.of())) {
                    M x = find("subscriptions", "id", str(sid));
                    if (x != null && s(x, "course_id").equals(s(c, "id")) && (add || s(x, "batch_id").equals(id))) x.put("batch_id", add ? id : "");
                }
                return batches(q.me(), c);
            }
            case "meeting/create_meeting/": {
                M bt = need("batches", q.p("batch_id"), "Batch"), c = ownCourse(q, s(bt, "course_id")), u = q.me();
                if (!b(obj("settings"), "meeting_author") && !b(u, "is_admin")) throw new Fail(403, "The institute does not let authors schedule classes");
                long start = time(q.p("select_date_start_time")), end = time(q.p("select_date_end_time"));
                Set<String> ids = courseIds(s(c, "author_id"));
                if (start <= 0 || end <= start || q.p("title").isEmpty()) return err("Data is not valid", "course_meeting", meetings(u, c));
                if (t("meetings").stream().anyMatch(mt -> ids.contains(s(mt, "course_id")) && start < n(s(mt, "start")) + n(s(mt, "duration")) && n(s(mt, "start")) < end))
                    return err("Another class is scheduled at this time", "course_meeting", meetings(u, c));
                t("meetings").add(m("id", nid("meetings"), "course_id", s(c, "id"), "batch_id", s(bt, "id"), "title", q.p("title"), "description", q.p("description"), "start", start, "duration", end - start, "status", ""));
                return ok("Class scheduled", "course_meeting", meetings(u, c));
            }
            case "meeting/start_meeting/":
            case "meeting/join_meeting/": {
                M mt = need("meetings", q.p("meeting_id"), "Class"), c = need("courses", s(mt, "course_id"), "Course"), u = q.me();
                if (path.equals("meeting/start_meeting/") ? !owns(u, c) : meetings(u, c).stream().noneMatch(x -> s(x, "id").equals(s(mt, "id")))) throw new Fail(403, "You are not part of this class");
                // The SDK token is sealed for a licensed device (licence secret + device id); no licence is issued here.
                boolean start = path.equals("meeting/start_meeting/");
                return reply("false", start ? "Class started" : "Joining the class", "course_meeting", meetings(u, c), "sdk_token", hex(48),
                        "meeting_token", G.toJson(m("token", hex(16))), "meeting_data", G.toJson(start ? m("id", s(mt, "id"), "host_email", s(u, "email")) : m("id", s(mt, "id"), "encrypted_password", hex(8))));
            }
            case "meeting/delete_meeting/": {
                M mt = need("meetings", q.p("meeting_id"), "Class"), c = ownCourse(q, s(mt, "course_id"));
                t("meetings").remove(mt);
                return ok("Class deleted", "course_meeting", meetings(q.me(), c));
            }
            case "meeting/get_meeting_history/": {
                M mt = need("meetings", q.p("meeting_id"), "Class"), c = need("courses", s(mt, "course_id"), "Course"), u = q.me();
                if (!owns(u, c) && sub(u, c) == null) throw new Fail(403, "You are not part of this class");
                M r = m("error", false, "meeting_attendance", all("attendance", "meeting_id", s(mt, "id")).stream().map(a -> pick(a, "id join_time leave_time leave_reason",
                        "user_name", user(s(a, "user_id"), "username"), "user_avatar", abs(avatar(s(a, "user_id"))))).toList());
                if (!s(mt, "recording_url").isEmpty()) r.put("recording_data", G.toJson(m("share_url", s(mt, "recording_url"))));
                return r;
            }
            case "home/admin_content/": {
                q.admin();
                M inst = obj("institute"), r = m("error", false, "videos_data", t("videos").stream().map(v -> video(v, false)).toList(),
                        "course_data", t("courses").stream().map(c -> course(c, false)).toList(),
                        "author_data", t("author_requests").stream().map(a -> { M x = author(need("users", s(a, "user_id"), "User"), false);
                            x.putAll(pick(a, "request_id=id subscribed_on=created_on", "is_active", String.valueOf(b(find("users", "id", s(a, "user_id")), "is_author")))); return x; }).toList(),
                        "banner_data", t("banners").stream().map(x -> pick(x, "id banner_title=title", "banner_url", abs(s(x, "image")))).toList(),
                        "subscriber_data", t("subscriptions").stream().map(BackendServer::subscriber).toList(), "meetings_data", t("meetings").stream().map(BackendServer::meeting).toList(),
                        "announcement_data", announcements(""), "users_data", t("users").stream().map(x -> pick(x, "id added_on=created_at email username", "url_avatar", abs(avatar(s(x, "id"))))).toList());
                long stored = 0;
                if (Files.isDirectory(files)) try (var w = Files.walk(files)) { stored = w.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum(); }
                r.putAll(pick(inst, "name description email created_on from_updated=created_on", "logo", abs(s(inst, "logo")), "sms_count", str(S.getOrDefault("sms_count", 0)),
                        "email_count", str(S.getOrDefault("email_count", 0)), "notification_count", String.valueOf(t("announcements").size()), "requests", str(S.get("api_requests")),
                        "storage_used", String.format(Locale.ROOT, "%.2f MB", stored / 1048576.0), "bandwidth", String.format(Locale.ROOT, "%.2f MB", n(str(S.get("bandwidth"))) / 1048576.0), "last_updated", today()));
                obj("settings").forEach((k, v) -> r.put(k, b(obj("settings"), k)));
                return r;
            }
            case "requests/accept_reject_author_request/": {
                q.admin();
                M r = need("author_requests", q.p("request_id"), "Request");
                if (!q.p("command").matches("accept|reject")) return no("Unknown command");
                r.put("status", q.p("command") + "ed");
                need("users", s(r, "user_id"), "User").put("is_author", q.p("command").equals("accept"));
                return done(q.p("command").equals("accept") ? "Author activated" : "Author deactivated");
            }
            case "requests/delete_author_request/": q.admin(); t("author_requests").remove(need("author_requests", q.p("request_id"), "Request")); return done("Request deleted");
            case "requests/activate_deactivate_video_request/":
            case "requests/activate_deactivate_course_request/": {
                q.admin();
                boolean video = path.contains("video"), on = q.p("command").equals("activate");
                need(video ? "videos" : "courses", q.p(video ? "video_id" : "course_id").replace("-", ""), video ? "Video" : "Course").put("is_active", on);
                return done((video ? "Video " : "Course ") + (on ? "activated" : "deactivated"));
            }
            case "requests/create_banner/": {
                q.admin();
                String image = save(q, "banner_file", "banners"), id = nid("banners");
                if (image == null || q.p("banner_title").isEmpty()) return err("Data is not valid");
                t("banners").add(m("id", id, "title", q.p("banner_title"), "image", image));
                return ok("Banner created", "banner_id", id);
            }
            case "requests/delete_banner/": {
                q.admin();
                M x = need("banners", q.p("banner_id"), "Banner");
                t("banners").remove(x);
                drop(x, "image");
                return done("Banner deleted");
            }
            case "notification/make_announcement_institute/": q.admin(); return announce("", q.p("message"));
            case "requests/get_subscription_requests_admins/": q.admin(); return m("error", false, "requests", requests(t("sub_requests")));
            case "requests/accept_reject_subscription_request_admins/": q.admin(); return decide(need("sub_requests", q.p("request_id"), "Request"), q.p("command"));
            case "requests/delete_subscriber_admins/": q.admin(); t("subscriptions").remove(need("subscriptions", q.p("subscriber_id"), "Subscriber")); return ok("Subscriber removed");
            case "requests/update_settings/": {
                q.admin();
                for (String k : ("subscriber_requests_accept_author=subscriberRequestAcceptAuthor announcement_author=announcementAuthorChecked meeting_author=meetingAuthorChecked "
                        + "notifications=notifictionsChecked email_enable=emailsChecked").split(" "))
                    if (q.p.containsKey(k.replaceAll(".*=", ""))) obj("settings").put(k.replaceAll("=.*", ""), Boolean.parseBoolean(q.p(k.replaceAll(".*=", ""))));
                return done("Settings saved");
            }
            case "channel/get_license/": q.me(); return no("No licence is issued for this device");
            case "institute/update_data_usage/": {
                M u = q.me();
                String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest((q.p("bytes") + s(u, "id") + str(S.get("data_usage_salt"))).getBytes(ISO_8859_1)));
                if (!hash.equalsIgnoreCase(q.p("Hash"))) throw new Fail(400, "Hash does not match");
                inc("bandwidth", n(q.p("bytes")));
                return ok("Data usage saved");
            }
            default: {
                if (!q.ex.getRequestMethod().matches("GET|HEAD")) throw new Fail(404, "Not found");
                Raw r = file(path, switch (path.replaceAll(".*\\.", "").toLowerCase(Locale.ROOT)) {
                    case "png", "jpg", "jpeg", "webp" -> png();
                    case "mp4", "nut" -> mp4();
                    case "srt" -> new Raw("application/x-subrip", "1\n00:00:00,000 --> 00:00:01,000\n-\n".getBytes(UTF_8));
                    case "pdf" -> new Raw("application/pdf", "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes(UTF_8));
                    default -> null;
                });
                if (r == null) throw new Fail(404, "Not found");
                return r;
            }
        }
    }
}
