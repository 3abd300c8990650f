/*
 * Part of the stand-in for the app's REST backend, which cannot be had: the server's whole state,
 * held in memory. It is loaded from the seed file (stubs/server/seed.json), whose keys are the
 * snake_case forms of the field names below, and is then changed by the requests the server gets.
 */
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class Model {

    static class District { int id; String name; String te; List<Mandal> mandals; }

    static class Mandal { int id; String name; String te; List<Village> villages; transient District district; }

    static class Village { int id; String name; String te; transient Mandal mandal; }

    static class Category { int id; String en; String te; String image; List<GrievanceType> grievanceTypes; }

    static class GrievanceType { int id; String en; String te; boolean attachmentNeeded; transient Category category; }

    /** Assigned to every pair of one of its villages and one of its categories. */
    static class Officer {
        int id; String name; String designation; Integer rating; String avatar; String createdAt;
        List<Integer> villageIds = new ArrayList<>(); List<Integer> categoryIds = new ArrayList<>();
    }

    static class User { int id; String mobile; String name; Integer villageId; String deviceToken; String createdAt; }

    static class Grievance {
        int id; int userId; int categoryId; int villageId; List<Integer> grievanceTypeIds;
        String comment; String status; Integer feedback; String createdAt;
        List<Update> updates = new ArrayList<>();
        List<Escalation> escalations = new ArrayList<>();   // the last one is the current escalation
        List<Action> actions = new ArrayList<>();           // officers' actions, oldest first
        List<Attachment> attachments = new ArrayList<>();
    }

    static class Update { String heading; String body; String createdAt; }

    static class Escalation { int id; int officerId; String resolutionDeadline; String createdAt; }

    static class Action { int escalationId; String status; String comment; String attachment; String resized; String createdAt; }

    static class Attachment { String fileType; String fileName; String resized; }

    static class Notification { int id; int userId; String body; boolean isRead; String createdAt; }

    static class MessageThread { int id; int userId; int officerId; String createdAt; List<Message> messages = new ArrayList<>(); }

    /** {@code from} is "user" (the thread's citizen) or "officer" (the thread's officer). */
    static class Message { int id; String from; String content; String createdAt; }

    /** A pop-up in the shape the app reads; {@code userId} null means it is for everyone. */
    static class Popup { Integer userId; JsonObject popup; }

    List<District> districts = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Officer> officers = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Grievance> grievances = new ArrayList<>();
    List<Notification> notifications = new ArrayList<>();
    List<MessageThread> messageThreads = new ArrayList<>();
    List<Popup> popups = new ArrayList<>();

    static Model load(String path) throws IOException {
        Model m;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            m = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(in, Model.class);
        }
        for (District d : m.districts) {
            for (Mandal md : d.mandals) {
                md.district = d;
                for (Village v : md.villages) v.mandal = md;
            }
        }
        for (Category c : m.categories) {
            for (GrievanceType t : c.grievanceTypes) t.category = c;
        }
        return m;
    }

    // ---- look-ups (null when unknown)

    Village village(Integer id) {
        for (District d : districts) for (Mandal md : d.mandals) for (Village v : md.villages) {
            if (id != null && v.id == id) return v;
        }
        return null;
    }

    Category category(Integer id) {
        for (Category c : categories) if (id != null && c.id == id) return c;
        return null;
    }

    GrievanceType grievanceType(Integer id) {
        for (Category c : categories) for (GrievanceType t : c.grievanceTypes) if (id != null && t.id == id) return t;
        return null;
    }

    Officer officer(Integer id) {
        for (Officer o : officers) if (id != null && o.id == id) return o;
        return null;
    }

    /** The officer assigned to this village and category, else officer 2 (the collector). */
    Officer assignedOfficer(Village v, Category c) {
        for (Officer o : officers) if (o.villageIds.contains(v.id) && o.categoryIds.contains(c.id)) return o;
        return officer(2);
    }

    User user(Integer id) {
        for (User u : users) if (id != null && u.id == id) return u;
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    Grievance grievance(Integer id) {
        for (Grievance g : grievances) if (id != null && g.id == id) return g;
        return null;
    }

    MessageThread thread(Integer id) {
        for (MessageThread t : messageThreads) if (id != null && t.id == id) return t;
        return null;
    }

    // ---- next free ids

    int nextUserId() { int n = 0; for (User u : users) n = Math.max(n, u.id); return n + 1; }

    int nextGrievanceId() { int n = 0; for (Grievance g : grievances) n = Math.max(n, g.id); return n + 1; }

    int nextEscalationId() {
        int n = 0;
        for (Grievance g : grievances) for (Escalation e : g.escalations) n = Math.max(n, e.id);
        return n + 1;
    }

    int nextNotificationId() { int n = 0; for (Notification x : notifications) n = Math.max(n, x.id); return n + 1; }

    int nextThreadId() { int n = 0; for (MessageThread t : messageThreads) n = Math.max(n, t.id); return n + 1; }

    int nextMessageId() {
        int n = 0;
        for (MessageThread t : messageThreads) for (Message x : t.messages) n = Math.max(n, x.id);
        return n + 1;
    }
}
