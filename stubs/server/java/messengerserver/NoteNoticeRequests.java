// A stand-in replacement for the messenger server, written from the client's code: each member's own notes
// (requests 5000-5104) and the company's notices (6000-6103; field names as the client's
// MessengerSocketClient writes and reads them), and a notice's body over HTTPS (POST /api/app/notice/get,
// as ui.main.notice.ActivityNoticeView asks for it). Notes and notices of the seed come from seed.json ("Notes", "Notices"); their files are put on
// the file server's list (ServerData.files). New, changed and deleted notices are pushed to the connected members
// (6100 / 6103 / 6102); the public methods let a test act as the company's administrator.
package messengerserver;

import static messengerserver.ServerData.getLong;
import static messengerserver.ServerData.getString;
import static messengerserver.ServerData.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import messengerserver.ServerData.Page;
import messengerserver.ServerData.Row;

public final class NoteNoticeRequests {

    /** The notes (data: NoteKey, MemberKey, Title, Contents, Compress, UpdateDate, FileKeys) and notices
     *  (NoticeKey, MemberKey, Title, Contents = HTML body, CreateDate, FileKeys) of one server; reads: key = own,
     *  data {NoticeKey, MemberKey}. Deleted rows stay, marked, for the version syncs. */
    static final class Store {
        final Map<Long, Row> notes = new LinkedHashMap<>();
        final Map<Long, Row> notices = new LinkedHashMap<>();
        final Map<Long, Row> reads = new LinkedHashMap<>();
    }

    private static final Map<ChatService, Store> STORES = new WeakHashMap<>();

    private NoteNoticeRequests() {
    }

    static Store store(ChatService svc) {
        Store st = STORES.get(svc);
        if (st == null) {
            st = new Store();
            STORES.put(svc, st);
            load(svc, st);
        }
        return st;
    }

    private static void load(ChatService svc, Store st) {
        JsonObject seed = svc.data.seed;
        if (seed.has("Notes")) {
            for (JsonElement e : seed.getAsJsonArray("Notes")) {
                JsonObject n = e.getAsJsonObject();
                long m = n.get("MemberKey").getAsLong();
                addNote(svc, st, n.get("NoteKey").getAsLong(), m, getString(n, "Title", ""), getString(n, "Contents", ""), false,
                        getLong(n, "UpdateDate", 0), seedFiles(svc, n, m, getLong(n, "UpdateDate", 0)));
            }
        }
        if (seed.has("Notices")) {
            for (JsonElement e : seed.getAsJsonArray("Notices")) {
                JsonObject n = e.getAsJsonObject();
                Row r = addNotice(svc, st, n.get("NoticeKey").getAsLong(), getLong(n, "MemberKey", 0), getString(n, "Title", ""),
                        getString(n, "Contents", ""), getLong(n, "CreateDate", 0));
                r.data.add("FileKeys", seedFiles(svc, n, getLong(n, "MemberKey", 0), getLong(n, "CreateDate", 0)));
                if (n.has("ReadBy")) for (JsonElement k : n.getAsJsonArray("ReadBy")) markRead(svc, st, r.key, k.getAsLong());
            }
        }
    }

    private static JsonArray seedFiles(ChatService svc, JsonObject o, long memberKey, long date) {
        JsonArray keys = new JsonArray();
        if (o.has("Files")) for (JsonElement f : o.getAsJsonArray("Files")) keys.add(MessageRequests.addFile(svc, memberKey, f.getAsJsonObject(), date));
        return keys;
    }

    static boolean handle(ChatService svc, ChatService.Session s, int type, JsonObject q) throws IOException {
        if (type < 5000 || type > 6103) return false;
        Store st = store(svc);
        long m = s.memberKey;
        int count = (int) getLong(q, "Count", 20);
        switch (type) {
            case 5000: { // note sync: changes after NoteVersion
                Page p = ServerData.byVersion(ownNotes(st, m), getLong(q, "NoteVersion", 0), count);
                JsonArray delete = new JsonArray(), upsert = new JsonArray();
                for (Row r : p.rows) {
                    if (r.deleted) delete.add(r.key);
                    else upsert.add(noteJson(svc, r, false));
                }
                s.wire.send(5000, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "Delete", delete, "InsertOrUpdate", upsert));
                return true;
            }
            case 5001:
            case 5002: { // note list / search, newest first
                String text = getString(q, "SearchText", "").toLowerCase(Locale.ROOT);
                List<Row> rows = ServerData.filter(ownNotes(st, m), r -> !r.deleted && (type == 5001 || noteText(r).contains(text)));
                JsonArray list = new JsonArray();
                for (Row r : page(rows, q, "NoteKey", count)) list.add(noteJson(svc, r, false));
                s.wire.send(type, 0, obj("Direction", direction(q), "List", list));
                return true;
            }
            case 5100:
            case 5102: { // new note / a modified note saved as a new one (the client then deletes DeleteNoteKey itself)
                JsonArray keys = new JsonArray();
                if (q.has("FileKeys")) for (JsonElement k : q.getAsJsonArray("FileKeys")) if (svc.data.files.containsKey(k.getAsLong())) keys.add(k);
                Row r = addNote(svc, st, ServerData.nextKey(st.notes, 0), m, getString(q, "Title", ""), getString(q, "Contents", ""),
                        q.has("Compress") && q.get("Compress").getAsBoolean(), MessageRequests.now(), keys);
                JsonObject o = noteJson(svc, r, true);
                o.remove("AttachFile");
                if (keys.size() == 0) o.add("Files", JsonNull.INSTANCE);
                o.addProperty("NoteVersion", r.version);
                o.addProperty("Tag", getLong(q, "Tag", 0));
                if (type == 5102) o.addProperty("DeleteNoteKey", getLong(q, "DeleteNoteKey", 0));
                s.wire.send(type, 0, o);
                return true;
            }
            case 5103: { // one note with its files; for a note that is gone, an error result (the client drops it)
                Row r = st.notes.get(getLong(q, "NoteKey", 0));
                if (r == null || r.deleted || r.data.get("MemberKey").getAsLong() != m) {
                    s.wire.send(5103, 1, new JsonObject());
                } else {
                    s.wire.send(5103, 0, noteJson(svc, r, true));
                }
                return true;
            }
            case 5104: { // delete notes; every connection of the member is told
                JsonArray done = new JsonArray();
                if (q.has("Delete")) {
                    for (JsonElement e : q.getAsJsonArray("Delete")) {
                        Row r = st.notes.get(getLong(e.getAsJsonObject(), "NoteKey", 0));
                        if (r == null || r.deleted || r.data.get("MemberKey").getAsLong() != m) continue;
                        r.deleted = true;
                        r.version = svc.data.nextVersion();
                        done.add(obj("NoteKey", r.key, "AttachFile", r.data.getAsJsonArray("FileKeys").size() > 0));
                    }
                }
                svc.push(m, 5104, obj("Delete", done));
                return true;
            }
            case 6000: { // notice sync: changes after NoticeVersion
                Page p = ServerData.byVersion(st.notices.values(), getLong(q, "NoticeVersion", 0), count);
                JsonArray delete = new JsonArray(), insert = new JsonArray();
                for (Row r : p.rows) {
                    if (r.deleted) delete.add(r.key);
                    else insert.add(noticeJson(svc, st, r, m, false));
                }
                s.wire.send(6000, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "Delete", delete, "Insert", insert));
                return true;
            }
            case 6001: { // notice read sync: the member's reads after NoticeReadVersion
                Page p = ServerData.byVersion(ServerData.filter(st.reads.values(), r -> r.data.get("MemberKey").getAsLong() == m),
                        getLong(q, "NoticeReadVersion", 0), count);
                JsonArray update = new JsonArray();
                for (Row r : p.rows) update.add(r.data.get("NoticeKey"));
                s.wire.send(6001, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "Update", update));
                return true;
            }
            case 6002:
                s.wire.send(6002, 0, obj("Unread", unread(st, m)));
                return true;
            case 6003:
            case 6004: { // notice list / search, newest first
                String text = getString(q, "SearchText", "").toLowerCase(Locale.ROOT);
                List<Row> rows = ServerData.filter(st.notices.values(), r -> !r.deleted && (type == 6003 || noticeText(r).contains(text)));
                JsonArray list = new JsonArray();
                for (Row r : page(rows, q, "NoticeKey", count)) list.add(noticeJson(svc, st, r, m, false));
                s.wire.send(type, 0, obj("Direction", direction(q), "List", list));
                return true;
            }
            case 6101: { // read: the member's connections get the read version, and the count as it now stands
                Row r = st.notices.get(getLong(q, "NoticeKey", 0));
                if (r == null || r.deleted) return true;
                Row read = markRead(svc, st, r.key, m);
                svc.push(m, 6101, obj("NoticeKey", r.key, "NoticeReadVersion", read.version));
                svc.push(m, 6002, obj("Unread", unread(st, m)));
                return true;
            }
            case 6103: { // one notice; one that is gone is answered with Delete
                Row r = st.notices.get(getLong(q, "NoticeKey", 0));
                if (r == null || r.deleted) {
                    s.wire.send(6103, 0, obj("NoticeKey", getLong(q, "NoticeKey", 0), "Delete", true));
                } else {
                    s.wire.send(6103, 0, noticeJson(svc, st, r, m, true));
                }
                return true;
            }
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- notes

    private static Row addNote(ChatService svc, Store st, long key, long memberKey, String title, String contents, boolean compress, long date,
            JsonArray fileKeys) {
        Row r = new Row(key, svc.data.nextVersion(), obj("NoteKey", key, "MemberKey", memberKey, "Title", title, "Contents", contents,
                "Compress", compress, "UpdateDate", date, "FileKeys", fileKeys));
        st.notes.put(key, r);
        return r;
    }

    private static List<Row> ownNotes(Store st, long m) {
        return ServerData.filter(st.notes.values(), r -> r.data.get("MemberKey").getAsLong() == m);
    }

    private static String html(Row r) {
        String c = r.data.get("Contents").getAsString();
        return r.data.has("Compress") && r.data.get("Compress").getAsBoolean() ? MessageRequests.inflate(c) : c;
    }

    private static String plain(String html) {
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    private static String noteText(Row r) {
        return (r.data.get("Title").getAsString() + "\n" + plain(html(r))).toLowerCase(Locale.ROOT);
    }

    /** A list row shows the plain text; a note in full (detail, sync, save) keeps its contents as stored, with its files. */
    private static JsonObject noteJson(ChatService svc, Row r, boolean full) {
        JsonArray keys = r.data.getAsJsonArray("FileKeys");
        JsonObject o = obj("NoteKey", r.key, "MemberKey", r.data.get("MemberKey"), "Title", r.data.get("Title"),
                "Contents", full ? r.data.get("Contents") : ServerData.json(plain(html(r))), "AttachFile", keys.size() > 0,
                "UpdateDate", r.data.get("UpdateDate"), "Compress", full && r.data.get("Compress").getAsBoolean());
        if (full) o.add("Files", files(svc, keys, false));
        return o;
    }

    // ---------------------------------------------------------------- notices

    private static Row addNotice(ChatService svc, Store st, long key, long writer, String title, String html, long date) {
        Row r = new Row(key, svc.data.nextVersion(), obj("NoticeKey", key, "MemberKey", writer, "Title", title, "Contents", html,
                "CreateDate", date, "FileKeys", new JsonArray()));
        st.notices.put(key, r);
        return r;
    }

    private static Row markRead(ChatService svc, Store st, long noticeKey, long m) {
        for (Row r : st.reads.values()) {
            if (r.data.get("NoticeKey").getAsLong() == noticeKey && r.data.get("MemberKey").getAsLong() == m) return r;
        }
        long key = ServerData.nextKey(st.reads, 0);
        Row r = new Row(key, svc.data.nextVersion(), obj("NoticeKey", noticeKey, "MemberKey", m));
        st.reads.put(key, r);
        return r;
    }

    private static boolean isRead(Store st, long noticeKey, long m) {
        for (Row r : st.reads.values()) {
            if (r.data.get("NoticeKey").getAsLong() == noticeKey && r.data.get("MemberKey").getAsLong() == m) return true;
        }
        return false;
    }

    private static int unread(Store st, long m) {
        return ServerData.filter(st.notices.values(), r -> !r.deleted && !isRead(st, r.key, m)).size();
    }

    private static String noticeText(Row r) {
        return (r.data.get("Title").getAsString() + "\n" + plain(r.data.get("Contents").getAsString())).toLowerCase(Locale.ROOT);
    }

    /** Contents is the plain text (the body itself is fetched over HTTPS); the detail adds the writer, Delete and the files. */
    private static JsonObject noticeJson(ChatService svc, Store st, Row r, long m, boolean detail) {
        JsonArray keys = r.data.getAsJsonArray("FileKeys");
        JsonObject o = obj("NoticeKey", r.key, "Title", r.data.get("Title"), "Contents", plain(r.data.get("Contents").getAsString()),
                "AttachFile", keys.size() > 0, "Read", isRead(st, r.key, m), "CreateDate", r.data.get("CreateDate"));
        if (detail) {
            o.add("MemberKey", r.data.get("MemberKey"));
            o.addProperty("Delete", false);
            o.add("Files", files(svc, keys, true));
        }
        return o;
    }

    private static void pushAll(ChatService svc, int type, JsonObject body) {
        for (long k : new ArrayList<>(svc.online.keySet())) svc.push(k, type, body);
    }

    // ---------------------------------------------------------------- shared

    private static JsonArray files(ChatService svc, JsonArray keys, boolean notice) {
        JsonArray a = new JsonArray();
        for (JsonElement k : keys) {
            Row f = svc.data.files.get(k.getAsLong());
            if (f == null) continue;
            JsonObject o = f.data.deepCopy();
            if (notice) o.addProperty("ExpireDate", getLong(o, "SendDate", 0) + 365L * 24 * 3600);
            a.add(o);
        }
        return a;
    }

    private static String direction(JsonObject q) {
        return "Direction".equals(getString(q, "Type", "")) ? getString(q, "Direction", "") : "";
    }

    /** Rows newest (highest key) first: the first page (Type Last), or the page older ("Low") / newer ("High") than the key. */
    private static List<Row> page(List<Row> rows, JsonObject q, String keyField, int count) {
        String dir = direction(q);
        long from = getLong(q, keyField, 0);
        List<Row> sel = new ArrayList<>(ServerData.filter(rows, r -> dir.isEmpty() || ("Low".equals(dir) ? r.key < from : r.key > from)));
        sel.sort(Comparator.comparingLong((Row r) -> r.key).reversed());
        if ("High".equals(dir)) {
            int n = sel.size();
            return new ArrayList<>(sel.subList(Math.max(0, n - count), n));
        }
        return new ArrayList<>(sel.subList(0, Math.min(count, sel.size())));
    }

    // ---------------------------------------------------------------- HTTPS: a notice's body

    /** POST /api/app/notice/get {CompanyKey, NoticeKey, MemberKey, Password (SHA-256 hex)}: the notice's HTML. */
    static void noticeBody(ChatService svc, HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String html;
        synchronized (svc.data) {
            long m = parse(form.get("MemberKey"));
            String hash = svc.data.passwordHashes.get(m);
            Row r = store(svc).notices.get(parse(form.get("NoticeKey")));
            if (!String.valueOf(svc.data.companyKey).equals(form.get("CompanyKey")) || hash == null || !hash.equalsIgnoreCase(form.get("Password"))) {
                html = "<html><body><p>Not authorized.</p></body></html>";
            } else if (r == null || r.deleted) {
                html = "<html><body><p>This notice has been deleted.</p></body></html>";
            } else {
                html = r.data.get("Contents").getAsString();
            }
        }
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- the server's own API (the administrator)

    /** Posts a notice (HTML body, files given by name and size) and pushes it (6100) to everyone connected; returns its key. */
    public static long postNotice(MessengerServer server, long writer, String title, String html, String... fileNames) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            Store st = store(svc);
            long now = MessageRequests.now();
            Row r = addNotice(svc, st, ServerData.nextKey(st.notices, 0), writer, title, html, now);
            for (String name : fileNames) {
                r.data.getAsJsonArray("FileKeys").add(MessageRequests.addFile(svc, writer, obj("FileName", name, "FileSize", 1000 + name.length()), now));
            }
            pushAll(svc, 6100, obj("NoticeKey", r.key, "Title", title, "Contents", plain(html), "AttachFile", r.data.getAsJsonArray("FileKeys").size() > 0,
                    "CreateDate", now, "NoticeVersion", r.version));
            if (r.data.getAsJsonArray("FileKeys").size() > 0) {
                for (long k : new ArrayList<>(svc.online.keySet())) svc.push(k, 6103, noticeJson(svc, st, r, k, true));
            }
            return r.key;
        }
    }

    /** Changes a notice's title and body; the connected members get it again (6103). */
    public static void changeNotice(MessengerServer server, long noticeKey, String title, String html) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            Store st = store(svc);
            Row r = st.notices.get(noticeKey);
            r.data.addProperty("Title", title);
            r.data.addProperty("Contents", html);
            r.version = svc.data.nextVersion();
            for (long k : new ArrayList<>(svc.online.keySet())) svc.push(k, 6103, noticeJson(svc, st, r, k, true));
        }
    }

    /** Deletes a notice; the connected members are told (6102). */
    public static void deleteNotice(MessengerServer server, long noticeKey) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            Row r = store(svc).notices.get(noticeKey);
            r.deleted = true;
            r.version = svc.data.nextVersion();
            pushAll(svc, 6102, obj("NoticeKey", noticeKey, "NoticeVersion", r.version));
        }
    }

    /** Adds a note for a member as another of its devices would (not pushed); returns its key. */
    public static long addNote(MessengerServer server, long memberKey, String title, String html) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            Store st = store(svc);
            return addNote(svc, st, ServerData.nextKey(st.notes, 0), memberKey, title, html, false, MessageRequests.now(), new JsonArray()).key;
        }
    }

    /** A member's notes as the server holds them (not deleted), newest first: {NoteKey, Title, Contents (HTML), FileKeys}. */
    public static List<JsonObject> notes(MessengerServer server, long memberKey) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            List<JsonObject> list = new ArrayList<>();
            List<Row> rows = ServerData.filter(ownNotes(store(svc), memberKey), r -> !r.deleted);
            rows.sort(Comparator.comparingLong((Row r) -> r.key).reversed());
            for (Row r : rows) list.add(obj("NoteKey", r.key, "Title", r.data.get("Title"), "Contents", html(r), "FileKeys", r.data.get("FileKeys").deepCopy()));
            return list;
        }
    }

    /** Whether the member has read the notice (on the server). */
    public static boolean isNoticeRead(MessengerServer server, long noticeKey, long memberKey) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            return isRead(store(svc), noticeKey, memberKey);
        }
    }
}
