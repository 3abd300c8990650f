/*
 * A stand-in for the app's REST backend, which cannot be had: a small working server on the JDK's
 * com.sun.net.httpserver with Gson. Its state lives in memory (Model), loaded at start from the
 * seed file; it answers every endpoint the app calls (ApiService) with the JSON
 * shapes the app reads, computed from that state, and serves the media files (uploads and seeded
 * images) the app loads. The SMS gateway is stood in for by an outbox that prints each code.
 *
 * Tests in the same JVM: StubServer.start(), reset(), lastOtp(mobile). Manual run: main().
 * System properties: stubserver.port (default 8080), stubserver.seed (default
 * stubs/server/seed.json, relative to the working directory).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import stubserver.Model.Action;
import stubserver.Model.Attachment;
import stubserver.Model.Category;
import stubserver.Model.District;
import stubserver.Model.Escalation;
import stubserver.Model.Grievance;
import stubserver.Model.GrievanceType;
import stubserver.Model.Mandal;
import stubserver.Model.Message;
import stubserver.Model.MessageThread;
import stubserver.Model.Notification;
import stubserver.Model.Officer;
import stubserver.Model.Popup;
import stubserver.Model.Update;
import stubserver.Model.User;
import stubserver.Model.Village;

public class StubServer {

    static final int PAGE_SIZE = 10;
    private static final List<String> MEDIA_FOLDERS = Arrays.asList("photos", "audios", "videos", "popups");

    private static StubServer running;

    private final String seedPath;
    private final int port;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer server;
    private volatile boolean logRequests;

    private Model db;
    private final Map<String, String> pendingOtps = new HashMap<>();   // mobile -> code still valid
    private final Map<String, String> outbox = new HashMap<>();        // mobile -> last code "sent"
    private final Map<String, Map<String, Media>> media = new HashMap<>();   // folder -> name -> file

    /** An answer with a non-2xx status and a JSON body {"error": message}. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ------------------------------------------------------------------ public API

    /**
     * Starts the server once per JVM (class loader) with state fresh from the seed and returns it;
     * later calls return the running instance unchanged (call reset() for fresh state).
     */
    public static synchronized StubServer start() {
        if (running == null) {
            int port = Integer.getInteger("stubserver.port", 8080);
            StubServer s = new StubServer(System.getProperty("stubserver.seed", "stubs/server/seed.json"), port);
            // Started from a daemon thread, the server's dispatcher thread is a daemon too, so a
            // test JVM can end while it runs; main() keeps its own JVM alive.
            IOException[] failure = new IOException[1];
            Thread starter = new Thread(() -> {
                try {
                    s.listen();
                } catch (IOException e) {
                    failure[0] = e;
                }
            }, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) {
                throw new IllegalStateException("The stand-in server could not listen on localhost:" + port
                        + " (is another copy running, e.g. one loaded by another class loader?)", failure[0]);
            }
            running = s;
        }
        return running;
    }

    /** Reloads the seed: every user, grievance, message, notification, upload and OTP made since is gone. */
    public synchronized void reset() {
        try {
            db = Model.load(seedPath);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the seed file " + seedPath, e);
        }
        pendingOtps.clear();
        outbox.clear();
        media.clear();
        for (String folder : MEDIA_FOLDERS) media.put(folder, new HashMap<>());
        for (Category c : db.categories) media.get("photos").put(c.image, Media.png(c.image));
        for (Officer o : db.officers) if (o.avatar != null) media.get("photos").put(o.avatar, Media.png(o.avatar));
        for (Grievance g : db.grievances) {
            for (Action a : g.actions) if (a.attachment != null) media.get("photos").put(a.attachment, Media.png(a.attachment));
            for (Attachment a : g.attachments) {
                Media file = a.fileType.equals("audio") ? Media.wav()
                        : a.fileType.equals("video") ? Media.mp4Header() : Media.png(a.fileName);
                media.get(a.fileType + "s").put(a.fileName, file);
            }
        }
        for (Popup p : db.popups) {
            if (p.popup.has("image")) {
                String image = p.popup.get("image").getAsString();
                media.get("popups").put(image, Media.png(image));
            }
        }
    }

    /** The stand-in SMS outbox: the last code "sent" to this mobile number, or null. */
    public synchronized String lastOtp(String mobile) {
        return outbox.get(mobile);
    }

    /** The push token last posted for this user (setDeviceToken), or null. */
    public synchronized String deviceToken(int userId) {
        User u = db.user(userId);
        return u == null ? null : u.deviceToken;
    }

    /** The base URL, e.g. "http://localhost:8080/". */
    public String url() {
        return "http://localhost:" + port + "/";
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        s.logRequests = true;
        System.out.println("Stand-in server listening on " + s.url() + " (seed: " + s.seedPath + ")");
        Thread.currentThread().join();   // serve until the process is stopped
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private StubServer(String seedPath, int port) {
        this.seedPath = seedPath;
        this.port = port;
        reset();
    }

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void handle(HttpExchange ex) {
        try {
            int status = 200;
            Object answer;
            byte[] body;
            try {
                body = readAll(ex.getRequestBody());
            } catch (IOException e) {
                return;   // the client gave up (e.g. a cancelled upload)
            }
            try {
                String[] path = ex.getRequestURI().getRawPath().replaceFirst("^/", "").split("/", -1);
                for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], "UTF-8");
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                synchronized (this) {
                    answer = route(ex.getRequestMethod(), path, query, body,
                            ex.getRequestHeaders().getFirst("Content-Type"));
                }
            } catch (ApiError e) {
                status = e.status;
                answer = obj("error", e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                answer = obj("error", e.toString());
            }
            byte[] bytes;
            String type;
            if (answer instanceof Media) {
                bytes = ((Media) answer).bytes;
                type = ((Media) answer).contentType;
            } else {
                bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            if (logRequests) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            // the client went away while being answered
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws java.io.UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** True when the path has the pattern's length and matches it segment by segment ("*" matches any). */
    private static boolean match(String[] path, String... pattern) {
        if (path.length != pattern.length) return false;
        for (int i = 0; i < path.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) return false;
        }
        return true;
    }

    private static ApiError notAllowed(String method) {
        return new ApiError(405, "Method " + method + " not allowed here");
    }

    private Object route(String method, String[] p, Map<String, String> query, byte[] body, String contentType) {
        boolean get = method.equals("GET"), post = method.equals("POST");
        int page = Math.max(1, orElse(toInt(query.get("page")), 1));

        if (match(p, "districtVillages")) {
            if (get) return districtVillages();
            throw notAllowed(method);
        }
        if (match(p, "users", "sendOTP") || match(p, "users", "resendOTP")) {
            if (post) return sendOtp(json(body));
            throw notAllowed(method);
        }
        if (match(p, "users", "findOrCreate")) {
            if (post) return findOrCreate(json(body));
            throw notAllowed(method);
        }
        if (match(p, "uploads", "*", "*") || match(p, "imgcache", "*", "*")) {
            if (get) return media(p[0], p[1], p[2]);
            throw notAllowed(method);
        }
        if (p.length < 2 || !p[0].equals("users")) throw new ApiError(404, "No such endpoint");

        User u = db.user(toInt(p[1]));
        if (u == null) {
            if (isUserEndpoint(p)) throw new ApiError(404, "Unknown user " + p[1]);
            throw new ApiError(404, "No such endpoint");
        }
        if (match(p, "users", "*")) {
            if (get) return landing(u);
            if (method.equals("PUT")) return updateUser(u, json(body));
        } else if (match(p, "users", "*", "popup")) {
            if (get) return popup(u);
        } else if (match(p, "users", "*", "setDeviceToken")) {
            if (post) return setDeviceToken(u, json(body));
        } else if (match(p, "users", "*", "villages", "*", "categories", "*")) {
            if (get) return officerFor(p[3], p[5]);
        } else if (match(p, "users", "*", "grievances")) {
            if (get) return page(grievancesOf(u), page);
            if (post) return createGrievance(u, json(body));
        } else if (match(p, "users", "*", "grievances", "*")) {
            if (get) return grievanceJson(ownGrievance(u, p[3]));
        } else if (match(p, "users", "*", "grievances", "*", "attachFiles")) {
            if (post) return attachFiles(ownGrievance(u, p[3]), body, contentType);
        } else if (match(p, "users", "*", "grievances", "*", "feedback")) {
            if (post) return feedback(ownGrievance(u, p[3]), json(body));
        } else if (match(p, "users", "*", "messageThreads")) {
            if (get) return threads(u);
            if (post) return createThread(u, json(body));
        } else if (match(p, "users", "*", "messageThreads", "*", "messages")) {
            if (get) return messages(ownThread(u, p[3]));
            if (post) return addMessage(ownThread(u, p[3]), json(body));
        } else if (match(p, "users", "*", "notifications")) {
            if (get) return page(notificationsOf(u), page);
        } else if (match(p, "users", "*", "notifications", "*", "markAsRead")) {
            if (post) return markAsRead(u, p[3]);
        } else if (match(p, "users", "*", "feed")) {
            if (get) return page(feed(), page);
        } else if (match(p, "users", "*", "search")) {
            if (post) return search(json(body));
        } else {
            throw new ApiError(404, "No such endpoint");
        }
        throw notAllowed(method);
    }

    private static boolean isUserEndpoint(String[] p) {
        return match(p, "users", "*") || (p.length > 2 && Arrays.asList("popup", "setDeviceToken", "villages",
                "grievances", "messageThreads", "notifications", "feed", "search").contains(p[2]));
    }

    // ------------------------------------------------------------------ sign-in by OTP

    private Object sendOtp(JsonObject b) {
        String mobile = required(b, "mobile");
        String code;
        do {
            code = String.format("%04d", random.nextInt(10000));
        } while (code.equals(outbox.get(mobile)));
        pendingOtps.put(mobile, code);
        outbox.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return obj("success", "OTP sent", "mobile", mobile);
    }

    private Object findOrCreate(JsonObject b) {
        String mobile = required(b, "mobile");
        String otp = required(b, "otp");
        if (!otp.equals(pendingOtps.get(mobile))) throw new ApiError(401, "Wrong OTP");
        pendingOtps.remove(mobile);
        User u = db.userByMobile(mobile);
        if (u == null) {
            u = new User();
            u.id = db.nextUserId();
            u.mobile = mobile;
            u.createdAt = now();
            db.users.add(u);
        }
        return userJson(u);
    }

    // ------------------------------------------------------------------ users, places, pop-up, officers

    private Object districtVillages() {
        List<Object> districts = new ArrayList<>();
        for (District d : db.districts) {
            List<Object> mandals = new ArrayList<>();
            for (Mandal m : d.mandals) {
                List<Object> villages = new ArrayList<>();
                for (Village v : m.villages) {
                    villages.add(obj("id", v.id, "name", v.name, "mandal_id", m.id, "translation", tr(v.name, v.te)));
                }
                mandals.add(obj("id", m.id, "name", m.name, "district_id", d.id, "translation", tr(m.name, m.te),
                        "villages", villages));
            }
            districts.add(obj("id", d.id, "name", d.name, "translation", tr(d.name, d.te), "mandals", mandals));
        }
        return districts;
    }

    private Object landing(User u) {
        Map<String, Object> user = userJson(u);
        user.put("grievances", page(grievancesOf(u), 1));
        List<Integer> attachmentNeeded = new ArrayList<>();
        List<Object> categories = new ArrayList<>();
        for (Category c : db.categories) {
            categories.add(categoryJson(c, true));
            for (GrievanceType t : c.grievanceTypes) if (t.attachmentNeeded) attachmentNeeded.add(t.id);
        }
        return obj("user", user, "attachment_needed_grievance_types", attachmentNeeded, "categories", categories);
    }

    private Object updateUser(User u, JsonObject b) {
        String name = str(b, "name");
        String villageId = str(b, "village_id");
        if (name == null && villageId == null) throw new ApiError(422, "name or village_id is required");
        if (name != null && name.trim().isEmpty()) throw new ApiError(422, "The name is empty");
        Village v = null;
        if (villageId != null) {
            v = db.village(toInt(villageId));
            if (v == null) throw new ApiError(422, "Unknown village " + villageId);
        }
        if (name != null) u.name = name.trim();
        if (v != null) u.villageId = v.id;
        return obj("success", userJson(u));
    }

    private Object popup(User u) {
        Popup chosen = null;
        for (Popup p : db.popups) {
            if (p.userId != null && p.userId == u.id) {
                chosen = p;
                break;
            }
            if (p.userId == null && chosen == null) chosen = p;
        }
        return chosen == null ? obj() : obj("popup", chosen.popup);
    }

    private Object setDeviceToken(User u, JsonObject b) {
        String token = str(b, "token");
        u.deviceToken = token == null ? "" : token;
        return obj("success", "Device token saved");
    }

    private Object officerFor(String villageId, String categoryId) {
        Village v = db.village(toInt(villageId));
        if (v == null) throw new ApiError(404, "Unknown village " + villageId);
        Category c = db.category(toInt(categoryId));
        if (c == null) throw new ApiError(404, "Unknown category " + categoryId);
        Officer o = db.assignedOfficer(v, c);
        return o == null ? obj() : obj("officer", officerJson(o));
    }

    // ------------------------------------------------------------------ grievances

    private Object createGrievance(User u, JsonObject b) {
        Category category;
        List<Integer> typeIds = new ArrayList<>();
        if (b.has("category_id") || b.has("grievance_types")) {           // PostGrievanceNoAttachments
            category = db.category(toInt(str(b, "category_id")));
            if (category == null) throw new ApiError(422, "Unknown category " + str(b, "category_id"));
            JsonElement types = b.get("grievance_types");
            if (types == null || !types.isJsonArray() || types.getAsJsonArray().size() == 0) {
                throw new ApiError(422, "grievance_types must list at least one grievance type");
            }
            for (JsonElement e : types.getAsJsonArray()) {
                GrievanceType t = e.isJsonPrimitive() ? db.grievanceType(toInt(e.getAsString())) : null;
                if (t == null || t.category != category) {
                    throw new ApiError(422, "Unknown grievance type " + e + " for category " + category.id);
                }
                if (!typeIds.contains(t.id)) typeIds.add(t.id);
            }
        } else {                                                          // PostGrievanceIssue
            if (!b.has("grievance_type_id")) {
                throw new ApiError(422, "category_id and grievance_types, or grievance_type_id, are required");
            }
            GrievanceType t = db.grievanceType(toInt(str(b, "grievance_type_id")));
            if (t == null) throw new ApiError(422, "Unknown grievance type " + str(b, "grievance_type_id"));
            category = t.category;
            typeIds.add(t.id);
        }
        Village village = db.village(toInt(str(b, "village_id")));
        if (village == null) throw new ApiError(422, "Unknown village " + str(b, "village_id"));
        String comment = str(b, "comment");

        Grievance g = new Grievance();
        g.id = db.nextGrievanceId();
        g.userId = u.id;
        g.categoryId = category.id;
        g.villageId = village.id;
        g.grievanceTypeIds = typeIds;
        g.comment = comment == null || comment.trim().isEmpty() ? null : comment.trim();
        g.status = "open";
        g.createdAt = now();
        Officer officer = db.assignedOfficer(village, category);
        Escalation e = new Escalation();
        e.id = db.nextEscalationId();
        e.officerId = officer.id;
        e.createdAt = g.createdAt;
        e.resolutionDeadline = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(new Date().getTime() + 15L * 24 * 3600 * 1000));
        g.escalations.add(e);
        Update first = new Update();
        first.heading = "Grievance registered";
        first.body = "Your grievance has been registered and assigned to " + officer.name + ", " + officer.designation + ".";
        first.createdAt = g.createdAt;
        g.updates.add(first);
        db.grievances.add(g);
        notify(u, "Your grievance #" + g.id + " (" + category.en + ") has been registered and sent to " + officer.name + ".");
        return obj("success", obj("grievance_id", g.id));
    }

    private Object attachFiles(Grievance g, byte[] body, String contentType) {
        List<Multipart.Part> parts;
        try {
            parts = Multipart.parse(body, contentType);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, e.getMessage());
        }
        List<Object> added = new ArrayList<>();
        for (Multipart.Part part : parts) {
            String type = part.name == null ? "" : part.name.startsWith("photo") ? "photo"
                    : part.name.startsWith("audio") ? "audio" : part.name.startsWith("video") ? "video" : "";
            if (type.isEmpty() || part.filename == null) continue;
            String clean = part.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            String name = g.id + "_" + (g.attachments.size() + 1) + "_" + (clean.isEmpty() ? "file" : clean);
            String mime = Media.typeOf(name);
            if (mime.equals("application/octet-stream") && part.contentType != null && !part.contentType.contains("*")) {
                mime = part.contentType;
            }
            media.get(type + "s").put(name, new Media(mime, part.data));
            Attachment a = new Attachment();
            a.fileType = type;
            a.fileName = name;
            a.resized = "0";
            g.attachments.add(a);
            added.add(attachmentJson(a));
        }
        if (added.isEmpty()) throw new ApiError(422, "No files in audios[], photos[] or videos[]");
        return obj("success", obj("grievance_id", g.id, "attachments", added));
    }

    private Object feedback(Grievance g, JsonObject b) {
        Integer value = toInt(str(b, "feedback"));
        if (value == null || (value != 1 && value != 2)) throw new ApiError(422, "feedback must be 1 or 2");
        if (!g.status.equalsIgnoreCase("closed")) throw new ApiError(422, "Grievance #" + g.id + " is not closed");
        if (g.feedback != null) throw new ApiError(409, "Feedback was already given on grievance #" + g.id);
        g.feedback = value;
        return obj("success", obj("grievance_id", g.id, "feedback", value));
    }

    private Grievance ownGrievance(User u, String id) {
        Grievance g = db.grievance(toInt(id));
        if (g == null || g.userId != u.id) throw new ApiError(404, "User " + u.id + " has no grievance " + id);
        return g;
    }

    private List<Object> grievancesOf(User u) {
        List<Object> out = new ArrayList<>();
        for (Grievance g : newestFirst(db.grievances)) if (g.userId == u.id) out.add(grievanceJson(g));
        return out;
    }

    private List<Object> feed() {
        List<Object> out = new ArrayList<>();
        for (Grievance g : newestFirst(db.grievances)) out.add(grievanceJson(g));
        return out;
    }

    private Object search(JsonObject b) {
        String q = str(b, "query");
        List<Object> out = new ArrayList<>();
        if (q == null || q.trim().isEmpty()) return out;
        q = q.trim().toLowerCase(Locale.ROOT);
        for (Grievance g : newestFirst(db.grievances)) {
            Category c = db.category(g.categoryId);
            StringBuilder text = new StringBuilder();
            text.append(g.comment == null ? "" : g.comment).append('\n').append(c.en).append('\n').append(c.te);
            for (int id : g.grievanceTypeIds) {
                GrievanceType t = db.grievanceType(id);
                text.append('\n').append(t.en).append('\n').append(t.te);
            }
            if (text.toString().toLowerCase(Locale.ROOT).contains(q)) out.add(grievanceJson(g));
        }
        return out;
    }

    private static List<Grievance> newestFirst(List<Grievance> list) {
        List<Grievance> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((Grievance g) -> g.createdAt).thenComparingInt(g -> g.id).reversed());
        return sorted;
    }

    // ------------------------------------------------------------------ messages

    private Object threads(User u) {
        List<MessageThread> mine = new ArrayList<>();
        for (MessageThread t : db.messageThreads) if (t.userId == u.id) mine.add(t);
        mine.sort(Comparator.comparing((MessageThread t) -> t.createdAt).thenComparingInt(t -> t.id).reversed());
        List<Object> data = new ArrayList<>();
        for (MessageThread t : mine) {
            data.add(obj("id", t.id, "user_id", t.userId, "officer_id", t.officerId, "created_at", t.createdAt,
                    "officer", officerJson(db.officer(t.officerId))));
        }
        return obj("data", data);
    }

    private Object createThread(User u, JsonObject b) {
        String content = required(b, "content");
        Officer o = db.officer(toInt(required(b, "officer_id")));
        if (o == null) throw new ApiError(422, "Unknown officer " + str(b, "officer_id"));
        MessageThread t = new MessageThread();
        t.id = db.nextThreadId();
        t.userId = u.id;
        t.officerId = o.id;
        t.createdAt = now();
        db.messageThreads.add(t);
        Message m = addMessageTo(t, content);
        return obj("success", obj("message_thread", obj("id", t.id, "user_id", u.id, "officer_id", o.id,
                "created_at", t.createdAt), "message", messageJson(t, m)));
    }

    private Object messages(MessageThread t) {
        List<Message> sorted = new ArrayList<>(t.messages);
        sorted.sort(Comparator.comparing((Message m) -> m.createdAt).thenComparingInt(m -> m.id).reversed());
        List<Object> data = new ArrayList<>();
        for (Message m : sorted) data.add(messageJson(t, m));
        return obj("data", data);
    }

    private Object addMessage(MessageThread t, JsonObject b) {
        Message m = addMessageTo(t, required(b, "content"));
        return obj("success", obj("message", messageJson(t, m)));
    }

    private Message addMessageTo(MessageThread t, String content) {
        Message m = new Message();
        m.id = db.nextMessageId();
        m.from = "user";
        m.content = content;
        m.createdAt = now();
        t.messages.add(m);
        return m;
    }

    private MessageThread ownThread(User u, String id) {
        MessageThread t = db.thread(toInt(id));
        if (t == null || t.userId != u.id) throw new ApiError(404, "User " + u.id + " has no message thread " + id);
        return t;
    }

    // ------------------------------------------------------------------ notifications

    private void notify(User u, String body) {
        Notification n = new Notification();
        n.id = db.nextNotificationId();
        n.userId = u.id;
        n.body = body;
        n.createdAt = now();
        db.notifications.add(n);
    }

    private List<Notification> sortedNotificationsOf(User u) {
        List<Notification> mine = new ArrayList<>();
        for (Notification n : db.notifications) if (n.userId == u.id) mine.add(n);
        mine.sort(Comparator.comparing((Notification n) -> n.createdAt).thenComparingInt(n -> n.id).reversed());
        return mine;
    }

    private List<Object> notificationsOf(User u) {
        List<Object> out = new ArrayList<>();
        for (Notification n : sortedNotificationsOf(u)) {
            out.add(obj("id", n.id, "body", n.body, "is_read", n.isRead, "created_at", n.createdAt));
        }
        return out;
    }

    /** Marks the notification and every older one of the user as read. */
    private Object markAsRead(User u, String id) {
        List<Notification> mine = sortedNotificationsOf(u);   // newest first
        Integer target = toInt(id);
        int from = -1;
        for (int i = 0; i < mine.size(); i++) if (target != null && mine.get(i).id == target) from = i;
        if (from < 0) throw new ApiError(404, "User " + u.id + " has no notification " + id);
        int marked = 0;
        for (Notification n : mine.subList(from, mine.size())) {
            if (!n.isRead) marked++;
            n.isRead = true;
        }
        int unread = 0;
        for (Notification n : mine) if (!n.isRead) unread++;
        return obj("success", obj("marked", marked, "unread", unread));
    }

    // ------------------------------------------------------------------ media

    private Object media(String root, String folder, String name) {
        Media file = null;
        if (root.equals("uploads") && media.containsKey(folder)) {
            file = media.get(folder).get(name);
        } else if (root.equals("imgcache")) {
            file = media.get("photos").get(name);
            if (file == null) file = media.get("popups").get(name);
        }
        if (file == null) throw new ApiError(404, "No such file " + root + "/" + folder + "/" + name);
        return file;
    }

    // ------------------------------------------------------------------ JSON shapes

    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "mobile", u.mobile, "name", u.name, "created_at", u.createdAt,
                "village", u.villageId == null ? null : villageJson(db.village(u.villageId)));
    }

    private static Map<String, Object> villageJson(Village v) {
        if (v == null) return null;
        Mandal m = v.mandal;
        District d = m.district;
        return obj("id", v.id, "name", v.name, "mandal_id", m.id, "translation", tr(v.name, v.te),
                "mandal", obj("id", m.id, "name", m.name, "district_id", d.id, "translation", tr(m.name, m.te),
                        "district", obj("id", d.id, "name", d.name, "translation", tr(d.name, d.te))));
    }

    private static Map<String, Object> categoryJson(Category c, boolean withTypes) {
        List<Object> types = null;
        if (withTypes) {
            types = new ArrayList<>();
            for (GrievanceType t : c.grievanceTypes) types.add(typeJson(t));
        }
        return obj("id", c.id, "image", c.image, "translation", tr(c.en, c.te), "grievance_types", types);
    }

    private static Map<String, Object> typeJson(GrievanceType t) {
        return obj("id", t.id, "category_id", t.category.id, "translation", tr(t.en, t.te),
                "attachment_needed", t.attachmentNeeded);
    }

    private static Map<String, Object> officerJson(Officer o) {
        if (o == null) return null;
        return obj("id", o.id, "name", o.name, "designation", o.designation, "rating", o.rating, "avatar", o.avatar);
    }

    private static Map<String, Object> attachmentJson(Attachment a) {
        return obj("file_type", a.fileType, "file_name", a.fileName, "resized", a.resized == null ? "0" : a.resized);
    }

    /** One shape for the detail screen, the landing and past-grievance lists, and the feed and search. */
    private Map<String, Object> grievanceJson(Grievance g) {
        List<Object> types = new ArrayList<>();
        for (int id : g.grievanceTypeIds) types.add(typeJson(db.grievanceType(id)));

        List<Update> updates = new ArrayList<>(g.updates);
        updates.sort(Comparator.comparing((Update x) -> x.createdAt).reversed());   // newest first
        List<Object> updatesJson = new ArrayList<>();
        for (Update x : updates) {
            updatesJson.add(obj("heading", x.heading, "body", x.body, "created_at", x.createdAt, "updated_at", x.createdAt));
        }
        Object latest = updates.isEmpty() ? null : obj("heading", updates.get(0).heading, "body", updates.get(0).body,
                "created_at", updates.get(0).createdAt);

        Object current = null;
        if (!g.escalations.isEmpty()) {
            Escalation e = g.escalations.get(g.escalations.size() - 1);
            Officer o = db.officer(e.officerId);
            current = obj("id", e.id, "officer_id", o.id, "officer_name", o.name, "officer_designation", o.designation,
                    "officer_rating", o.rating, "avatar", o.avatar, "resolution_deadline", e.resolutionDeadline,
                    "created_at", e.createdAt);
        }

        List<Action> actions = new ArrayList<>(g.actions);
        actions.sort(Comparator.comparing((Action a) -> a.createdAt));   // oldest first: the last is the latest
        List<Object> actionsJson = new ArrayList<>();
        for (Action a : actions) {
            Escalation e = null;
            for (Escalation x : g.escalations) if (x.id == a.escalationId) e = x;
            Officer o = db.officer(e == null ? null : e.officerId);
            actionsJson.add(obj("status", a.status, "comment", a.comment, "created_at", a.createdAt,
                    "attachment", a.attachment, "resized", a.resized == null ? "0" : a.resized,
                    "grievance_escalation", obj("id", e == null ? null : e.id, "officer_id", o == null ? null : o.id,
                            "officer", officerJson(o))));
        }

        List<Object> attachments = new ArrayList<>();
        for (Attachment a : g.attachments) attachments.add(attachmentJson(a));

        String updatedAt = g.createdAt;
        for (Update x : g.updates) if (x.createdAt.compareTo(updatedAt) > 0) updatedAt = x.createdAt;
        for (Action a : g.actions) if (a.createdAt.compareTo(updatedAt) > 0) updatedAt = a.createdAt;

        User owner = db.user(g.userId);
        return obj("id", g.id, "user_id", g.userId, "status", g.status, "comment", g.comment, "feedback", g.feedback,
                "created_at", g.createdAt, "updated_at", updatedAt,
                "category", categoryJson(db.category(g.categoryId), false),
                "grievance_types", types,
                "village", villageJson(db.village(g.villageId)),
                "user", obj("id", owner.id, "name", owner.name),
                "latest_update", latest, "updates", updatesJson,
                "current_escalation", current, "escalation_actions", actionsJson,
                "attachments", attachments);
    }

    private Map<String, Object> messageJson(MessageThread t, Message m) {
        boolean fromUser = "user".equals(m.from);
        Map<String, Object> author;
        if (fromUser) {
            User u = db.user(t.userId);
            author = obj("id", u.id, "name", u.name == null ? "Citizen" : u.name, "created_at", u.createdAt,
                    "village", u.villageId == null ? null : villageJson(db.village(u.villageId)));
        } else {
            author = officerJson(db.officer(t.officerId));
            author.put("created_at", db.officer(t.officerId).createdAt);
        }
        return obj("id", m.id, "message_thread_id", t.id, "messageable_type", fromUser ? "User" : "Officer",
                "messageable_id", author.get("id"), "content", m.content, "created_at", m.createdAt,
                "messageable", author);
    }

    /** A page of a list: data plus the paging keys; past the end the data is empty. */
    private static Map<String, Object> page(List<Object> items, int page) {
        int last = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        return obj("current_page", page, "per_page", PAGE_SIZE, "total", items.size(), "last_page", last,
                "data", new ArrayList<>(items.subList(from, to)));
    }

    // ------------------------------------------------------------------ small helpers

    /** A JSON object from key/value pairs; null values are left out (the app cannot tell them from absent). */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> tr(String en, String te) {
        return obj("en", en, "te", te);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = new JsonParser().parse(text);
            if (!e.isJsonObject()) throw new ApiError(400, "A JSON object was expected");
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new ApiError(400, "Malformed JSON: " + e.getMessage());
        }
    }

    /** A scalar value as text (numbers keep their written form), or null. */
    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String required(JsonObject b, String key) {
        String s = str(b, key);
        if (s == null || s.trim().isEmpty()) throw new ApiError(422, key + " is required");
        return s.trim();
    }

    /** An int from "12", "12.0" or 12; null otherwise. */
    private static Integer toInt(String s) {
        if (s == null) return null;
        try {
            double d = Double.parseDouble(s.trim());
            if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) return (int) d;
        } catch (NumberFormatException e) {
            // not a number
        }
        return null;
    }

    private static int orElse(Integer value, int fallback) {
        return value == null ? fallback : value;
    }
}
