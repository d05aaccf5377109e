// A stand-in replacement for the messenger server, written from the client's code: the file server's transfers
// (after the handshake in MessengerServer: uploads, downloads, folders, long chats, profile and room photos and
// forwards, one connection per transfer, as the client's ScriptRunnable runs them) and the chat
// server's file box requests 7000-7011 (as MessengerSocketClient sends them). Uploaded bytes are kept under a folder of the setting
// server.dataDir (one sub-folder per server run); a file that has no stored bytes (seed files) is served as
// text of its recorded size. Files with keys up to the FileDeleteVersion have expired: a download of one is
// answered with result 512 (folders: Expired). An upload larger than the policy's FileTransferLimit (MB) is
// answered DiskFull.
package messengerserver;

import static messengerserver.ServerData.getLong;
import static messengerserver.ServerData.getString;
import static messengerserver.ServerData.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import messengerserver.ServerData.Row;

public final class FileRequests {

    /** Download chunk size: the client's own upload chunk (ScriptRunnable.readNextChunk). */
    static final int CHUNK = 65500;
    private static final int THUMBNAIL = 240;

    /** The stored bytes of one server run: files by FileKey, profile photos by member / room. */
    static final class Store {
        Path dir;
        long deleteVersion;
        final Map<Long, Path> bytes = new HashMap<>();
        final Map<Long, Path> memberPhotos = new HashMap<>();
        final Map<Long, Path> roomPhotos = new HashMap<>();
    }

    private static final Map<ChatService, Store> STORES = new WeakHashMap<>();

    private FileRequests() {
    }

    static synchronized Store store(ChatService svc) {
        return STORES.computeIfAbsent(svc, k -> new Store());
    }

    /** Called once when the server starts: the run's folder under dataDir/files. */
    static void init(ChatService svc, Path dataDir) throws IOException {
        Files.createDirectories(dataDir.resolve("files"));
        store(svc).dir = Files.createTempDirectory(dataDir.resolve("files"), "run-");
        synchronized (svc.data) { // the seed's message and note files take the first keys
            MessageRequests.store(svc);
            NoteNoticeRequests.store(svc);
        }
    }

    /** Called when the server stops: the run's stored bytes are removed. */
    static void stop(ChatService svc) {
        Store st = store(svc);
        if (st.dir == null) return;
        try (var walk = Files.walk(st.dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // left behind under dataDir
        }
    }

    static long deleteVersion(ChatService svc) {
        return store(svc).deleteVersion;
    }

    // ---------------------------------------------------------------- the server's own API (tests, tools)

    /** Stores a file as a member's upload would (not yet sent anywhere); returns its FileKey. */
    public static long addFile(MessengerServer server, long memberKey, String name, byte[] content) throws IOException {
        ChatService svc = server.chat();
        Path p = Files.createTempFile(store(svc).dir, "up-", "");
        Files.write(p, content);
        synchronized (svc.data) {
            return register(svc, memberKey, name, content.length, p);
        }
    }

    /** A folder of a member's holding the given files (their PFileKey becomes the folder's key); returns its key. */
    public static long addFolder(MessengerServer server, long memberKey, String name, long... fileKeys) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            long key = register(svc, memberKey, name, 0, null);
            svc.data.files.get(key).data.addProperty("IsFile", false);
            svc.data.files.get(key).data.addProperty("Extension", "");
            for (long k : fileKeys) svc.data.files.get(k).data.addProperty("PFileKey", key);
            return key;
        }
    }

    /** The bytes the server holds for a file (as a download serves them), or null. */
    public static byte[] bytes(MessengerServer server, long fileKey) throws IOException {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            Row f = svc.data.files.get(fileKey);
            return f == null ? null : content(svc, f);
        }
    }

    /** The file object (FileKey, FileName, FileSize, ...) the server holds, or null. */
    public static JsonObject file(MessengerServer server, long fileKey) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            Row f = svc.data.files.get(fileKey);
            return f == null ? null : f.data.deepCopy();
        }
    }

    /** Files with keys up to fileKey expire; members online are told (1005 FileDeleteVersion). */
    public static void expireUpTo(MessengerServer server, long fileKey) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            store(svc).deleteVersion = Math.max(store(svc).deleteVersion, fileKey);
            for (long k : new ArrayList<>(svc.online.keySet())) {
                svc.push(k, 1005, obj("Type", "FileDeleteVersion", "FileDeleteVersion", store(svc).deleteVersion));
            }
        }
    }

    // ---------------------------------------------------------------- files in chats (hooks of ChatService)

    /** A chat sent with FileKey / LongChatFileKey (3210, 3100 Chat) names the file; AttachFile marks it. */
    static void attach(ChatService svc, Row chat, JsonObject q) {
        long fileKey = getLong(q, "FileKey", 0), longChat = getLong(q, "LongChatFileKey", 0);
        if (fileKey > 0 && svc.data.files.containsKey(fileKey)) {
            chat.data.addProperty("FileKey", fileKey);
            chat.data.addProperty("AttachFile", true);
        }
        if (longChat > 0 && svc.data.files.containsKey(longChat)) chat.data.addProperty("LongChatFileKey", longChat);
    }

    /** The Files of a chat as the client reads them (Files[0]). */
    static JsonArray chatFiles(ChatService svc, Row chat) {
        JsonArray a = new JsonArray();
        Row f = svc.data.files.get(getLong(chat.data, "FileKey", 0));
        if (f != null) a.add(f.data.deepCopy());
        return a;
    }

    // ---------------------------------------------------------------- chat server: 7000-7011

    /** Where a file was sent: by whom, to whom, and in what (Chat, Message or Note). */
    static final class Use {
        final long fileKey;
        final String type;
        final long sender;
        final Set<Long> receivers = new LinkedHashSet<>();
        long chatKey, roomKey, messageKey, noteKey;

        Use(long fileKey, String type, long sender) {
            this.fileKey = fileKey;
            this.type = type;
            this.sender = sender;
        }
    }

    static List<Use> uses(ChatService svc) {
        ServerData data = svc.data;
        List<Use> uses = new ArrayList<>();
        for (Row c : data.chats.values()) {
            long k = getLong(c.data, "FileKey", 0);
            if (k <= 0) continue;
            Use u = new Use(k, "Chat", c.data.get("MemberKey").getAsLong());
            u.chatKey = c.key;
            u.roomKey = c.data.get("RoomKey").getAsLong();
            for (Row rm : data.roomMembersOf(u.roomKey)) {
                long m = rm.data.get("MemberKey").getAsLong();
                if (m != u.sender && rm.data.get("InMember").getAsBoolean()) u.receivers.add(m);
            }
            uses.add(u);
        }
        for (MessageRequests.Msg x : MessageRequests.store(svc).messages.values()) {
            for (long k : x.files) {
                Use u = new Use(k, "Message", x.sender);
                u.messageKey = x.key;
                u.receivers.addAll(x.boxes.keySet());
                uses.add(u);
            }
        }
        for (Row n : NoteNoticeRequests.store(svc).notes.values()) {
            if (n.deleted || !n.data.has("FileKeys")) continue;
            for (JsonElement k : n.data.getAsJsonArray("FileKeys")) {
                Use u = new Use(k.getAsLong(), "Note", n.data.get("MemberKey").getAsLong());
                u.noteKey = n.key;
                uses.add(u);
            }
        }
        return uses;
    }

    public static boolean handle(ChatService svc, ChatService.Session s, int type, JsonObject q) throws IOException {
        long m = s.memberKey;
        int count = (int) getLong(q, "Count", 20);
        switch (type) {
            case 7000: { // file index sync: every file the member sent or received, by key
                Map<Long, Use> mine = new LinkedHashMap<>();
                for (Use u : uses(svc)) if (u.sender == m || u.receivers.contains(m)) mine.putIfAbsent(u.fileKey, u);
                List<Row> rows = ServerData.filter(svc.data.files.values(), f -> mine.containsKey(f.key));
                ServerData.Page p = ServerData.byKey(rows, getLong(q, "FileKey", 0), (int) getLong(q, "Count", 100));
                JsonArray insert = new JsonArray();
                for (Row f : p.rows) {
                    Use u = mine.get(f.key);
                    JsonObject o = f.data.deepCopy();
                    o.addProperty("Type", u.type);
                    o.addProperty("ChatKey", u.chatKey);
                    o.addProperty("RoomKey", u.roomKey);
                    o.addProperty("MessageKey", u.messageKey);
                    o.addProperty("NoteKey", u.noteKey);
                    insert.add(o);
                }
                s.wire.send(7000, 0, obj("CurrentKey", p.current, "LastKey", p.last, "Insert", insert));
                return true;
            }
            case 7001: // a folder's files
            case 7002: { // a reserved message's folder's files
                long folder = getLong(q, "FileKey", 0);
                ServerData.Page p = ServerData.byKey(children(svc, folder), getLong(q, "CurrentKey", 0), (int) getLong(q, "Count", 100));
                JsonArray insert = new JsonArray();
                for (Row f : p.rows) insert.add(f.data.deepCopy());
                s.wire.send(type, 0, obj("FileKey", folder, "CurrentKey", p.current, "LastKey", p.last, "Insert", insert));
                return true;
            }
            case 7003: // sent files (with their receivers), newest first
                s.wire.send(7003, 0, obj("Direction", getString(q, "Direction", ""), "List", page(box(svc, m, true), q, count)));
                return true;
            case 7005: // received files (with their sender), newest first
                s.wire.send(7005, 0, obj("Direction", getString(q, "Direction", ""), "List", page(box(svc, m, false), q, count)));
                return true;
            case 7009: // search in the sent files: name, type, receivers
            case 7011: { // search in the received files: name, type, senders
                boolean sent = type == 7009;
                Set<Long> who = new LinkedHashSet<>();
                JsonElement a = q.get(sent ? "ReceiveMembers" : "SendMembers");
                if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) who.add(e.getAsLong());
                String text = getString(q, "SearchText", "").toLowerCase(Locale.ROOT);
                String filter = getString(q, "Filter", "All");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject f : box(svc, m, sent)) {
                    if (!f.get("FileName").getAsString().toLowerCase(Locale.ROOT).contains(text)) continue;
                    if (!ofType(filter, f.get("Extension").getAsString())) continue;
                    if (!who.isEmpty() && !(sent ? anyOf(f.getAsJsonArray("ReceiveMembers"), who) : who.contains(f.get("MemberKey").getAsLong()))) continue;
                    found.add(f);
                }
                long from = getLong(q, "FileKey", 0);
                JsonArray list = new JsonArray();
                for (JsonObject f : found) {
                    if (list.size() == count) break;
                    if (from <= 0 || f.get("FileKey").getAsLong() < from) list.add(f);
                }
                s.wire.send(type, 0, obj("Type", getString(q, "Type", "Last"), "List", list));
                return true;
            }
            default:
                return false;
        }
    }

    /** The member's sent (with ReceiveMembers) or received (MemberKey = sender) top-level files, newest first. */
    static List<JsonObject> box(ChatService svc, long m, boolean sent) {
        Map<Long, JsonObject> list = new HashMap<>();
        for (Use u : uses(svc)) {
            if ("Note".equals(u.type)) continue;
            Row f = svc.data.files.get(u.fileKey);
            if (f == null || getLong(f.data, "PFileKey", 0) != 0) continue;
            if (sent && u.sender == m) {
                JsonObject o = list.computeIfAbsent(u.fileKey, k -> with(f.data.deepCopy(), "ReceiveMembers", new JsonArray()));
                for (long r : u.receivers) if (!o.getAsJsonArray("ReceiveMembers").contains(ServerData.json(r))) o.getAsJsonArray("ReceiveMembers").add(r);
            } else if (!sent && u.sender != m && u.receivers.contains(m)) {
                list.computeIfAbsent(u.fileKey, k -> with(f.data.deepCopy(), "MemberKey", u.sender));
            }
        }
        List<JsonObject> sorted = new ArrayList<>(list.values());
        sorted.sort(Comparator.comparingLong((JsonObject o) -> o.get("FileKey").getAsLong()).reversed());
        return sorted;
    }

    /** Type Last: the newest page; Type Direction: Low = the page older than FileKey, High = the page newer. */
    private static JsonArray page(List<JsonObject> newestFirst, JsonObject q, int count) {
        long from = getLong(q, "FileKey", 0);
        String dir = "Direction".equals(getString(q, "Type", "")) ? getString(q, "Direction", "") : "";
        List<JsonObject> rows = new ArrayList<>();
        if ("High".equals(dir)) {
            for (int i = newestFirst.size() - 1; i >= 0 && rows.size() < count; i--) {
                if (newestFirst.get(i).get("FileKey").getAsLong() > from) rows.add(0, newestFirst.get(i));
            }
        } else {
            for (JsonObject f : newestFirst) {
                if (rows.size() == count) break;
                if (!"Low".equals(dir) || f.get("FileKey").getAsLong() < from) rows.add(f);
            }
        }
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** The filter names of the client's FileType: All, PPT, DOC, XLS, HWP, PDF, TXT, IMG, ETC. */
    static boolean ofType(String filter, String extension) {
        String e = extension.toLowerCase(Locale.ROOT);
        List<String> known = Arrays.asList("ppt", "pptx", "doc", "docx", "xls", "xlsx", "hwp", "pdf", "txt", "jpg", "jpeg", "png", "gif", "bmp");
        switch (filter) {
            case "PPT": return e.startsWith("ppt");
            case "DOC": return e.startsWith("doc");
            case "XLS": return e.startsWith("xls");
            case "HWP": return e.equals("hwp");
            case "PDF": return e.equals("pdf");
            case "TXT": return e.equals("txt");
            case "IMG": return known.subList(9, known.size()).contains(e);
            case "ETC": return !known.contains(e);
            default: return true;
        }
    }

    private static boolean anyOf(JsonArray a, Set<Long> keys) {
        for (JsonElement e : a) if (keys.contains(e.getAsLong())) return true;
        return false;
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        o.add(key, ServerData.json(value));
        return o;
    }

    private static List<Row> children(ChatService svc, long folder) {
        return ServerData.filter(svc.data.files.values(), f -> getLong(f.data, "PFileKey", 0) == folder && folder > 0);
    }

    // ---------------------------------------------------------------- file server: one transfer per connection

    /** An upload or download under way on one connection. */
    private static final class Transfer {
        int kind; // the open / request code
        long key; // FileSessionKey / MemberKey / RoomKey
        String name;
        long size;
        Path part;
        OutputStream out;
        byte[] data;
        int sent;
    }

    /** After 1002/1003: runs the member's transfer requests until the client closes the connection. */
    static void serve(MessengerServer server, Wire w, long member) throws Exception {
        ChatService svc = server.chat();
        Transfer t = null;
        try {
            for (Wire.Request r; (r = w.read()) != null; ) {
                if (r.type == 9000) continue;
                server.record("file:" + r.type);
                JsonObject q = r.body == null ? new JsonObject() : r.body;
                Transfer next = step(svc, w, member, r, q, t);
                if (next != t && t != null && t.out != null) t.out.close();
                t = next;
            }
        } finally {
            if (t != null && t.out != null) { // an upload the client stopped (cancel): nothing is kept
                t.out.close();
                Files.deleteIfExists(t.part);
                synchronized (svc.data) {
                    Row placeholder = svc.data.files.get(t.key);
                    if (placeholder != null && placeholder.data.has("Uploading")) svc.data.files.remove(t.key);
                }
            }
        }
    }

    private static Transfer step(ChatService svc, Wire w, long member, Wire.Request r, JsonObject q, Transfer t) throws IOException {
        ServerData data = svc.data;
        switch (r.type) {
            // uploads: open → start → chunks → end (message/note/chat files, reserved-message files, long chats)
            case 2000:
            case 2100:
            case 4000: {
                Transfer u = upload(svc, r.type, q);
                long limit = getLong(data.config, "FileTransferLimit", 0) * 1024 * 1024;
                if (r.type != 4000 && limit > 0 && u.size > limit) {
                    w.send(r.type, 0, obj("DiskFull", true));
                    return null;
                }
                synchronized (data) {
                    u.key = ServerData.nextKey(data.files, 70000);
                    data.files.put(u.key, new Row(u.key, 0, obj("FileKey", u.key, "Uploading", true))); // reserved until the end
                }
                w.send(r.type, 0, obj("FileSessionKey", u.key, "DiskFull", false));
                return u;
            }
            case 3000: // member photo
                w.send(3000, 0, new JsonObject());
                return upload(svc, 3000, q);
            case 6000: { // room photo
                long room = getLong(q, "RoomKey", 0);
                synchronized (data) {
                    if (!data.inRoom(room, member)) {
                        w.send(6000, 1, new JsonObject());
                        return null;
                    }
                }
                Transfer u = upload(svc, 6000, q);
                u.key = room;
                w.send(6000, 0, obj("RoomProfileKey", room));
                return u;
            }
            case 2002:
            case 2102:
            case 4002:
            case 3001:
            case 6001:
                if (t == null) return refuse(w, r.type);
                w.send(r.type, 0, sessionJson(t));
                return t;
            case 2003:
            case 2103:
            case 4003:
            case 3002:
            case 6002: {
                if (t == null) return refuse(w, r.type);
                ByteBuffer b = ByteBuffer.wrap(r.plain);
                int length = (int) b.getLong(24);
                t.out.write(r.plain, 32, length);
                t.sent += length;
                JsonObject ack = sessionJson(t);
                ack.addProperty("Received", t.sent);
                w.send(r.type, 0, ack);
                return t;
            }
            case 2004:
            case 2104:
            case 4004:
            case 3003:
            case 6003:
                if (t == null) return refuse(w, r.type);
                t.out.close();
                t.out = null;
                finish(svc, member, t);
                w.send(r.type, 0, sessionJson(t));
                return null;

            // downloads: request → info → (client asks, server sends a chunk) ... → end
            case 2010:
            case 2110:
            case 5011:
            case 5111: {
                Transfer d = new Transfer();
                d.kind = r.type;
                synchronized (data) {
                    Row f = data.files.get(getLong(q, "FileSessionKey", 0));
                    if (f == null || !isFile().test(f)) return refuse(w, r.type);
                    if (f.key <= store(svc).deleteVersion) {
                        w.send(r.type, 512, new JsonObject());
                        return null;
                    }
                    d.key = f.key;
                    d.name = f.data.get("FileName").getAsString();
                    d.data = content(svc, f);
                }
                if (getLong(q, "isThumbnail", 0) == 1) d.data = thumbnail(d.data);
                JsonObject info = obj("FileSessionKey", d.key, "FileSize", d.data.length, "OrgFileName", d.name);
                if (r.type == 5011 || r.type == 5111) info.addProperty("FolderPath", "/");
                w.send(r.type, 0, info);
                return d;
            }
            case 4010: { // a long chat's text, by its ChatKey
                Transfer d = new Transfer();
                d.kind = 4010;
                synchronized (data) {
                    Row c = data.chats.get(getLong(q, "ChatKey", 0));
                    Row f = c == null ? null : data.files.get(getLong(c.data, "LongChatFileKey", 0));
                    if (f == null || !data.inRoom(c.data.get("RoomKey").getAsLong(), member)) return refuse(w, 4010);
                    d.key = f.key;
                    d.data = content(svc, f);
                }
                w.send(4010, 0, obj("FileSessionKey", d.key, "FileSize", d.data.length));
                return d;
            }
            case 3010: { // a member's photo (or its thumbnail), named by the member's id
                Transfer d = new Transfer();
                d.kind = 3010;
                d.key = getLong(q, "MemberKey", 0);
                synchronized (data) {
                    Path p = store(svc).memberPhotos.get(d.key);
                    Row m = data.members.get(d.key);
                    if (p == null || m == null) return refuse(w, 3010);
                    d.name = m.data.get("MemberID").getAsString();
                    d.data = Files.readAllBytes(p);
                }
                if (getLong(q, "isThumbnail", 0) == 1) d.data = thumbnail(d.data);
                w.send(3010, 0, obj("MemberKey", d.key, "FileSize", d.data.length, "FileName", d.name));
                return d;
            }
            case 6010: { // a room's photo, named by the room key
                Transfer d = new Transfer();
                d.kind = 6010;
                d.key = getLong(q, "RoomKey", 0);
                synchronized (data) {
                    Path p = store(svc).roomPhotos.get(d.key);
                    if (p == null || data.roomMember(d.key, member) == null) return refuse(w, 6010);
                    d.data = Files.readAllBytes(p);
                }
                if (getLong(q, "isThumbnail", 0) == 1) d.data = thumbnail(d.data);
                w.send(6010, 0, obj("RoomProfileKey", d.key, "FileSize", d.data.length, "FileName", String.valueOf(d.key)));
                return d;
            }
            case 2011:
            case 2111:
            case 5012:
            case 5112:
            case 4011:
            case 3011:
            case 6011: {
                if (t == null || t.data == null) return refuse(w, r.type);
                if (t.sent < t.data.length) {
                    int n = Math.min(CHUNK, t.data.length - t.sent);
                    ByteBuffer chunk = ByteBuffer.allocate(16 + n);
                    chunk.putLong(t.key).putLong(n).put(t.data, t.sent, n);
                    t.sent += n;
                    w.sendBytes(r.type, 0, chunk.array());
                } else {
                    w.send(r.type + 1, 0, obj("FileSessionKey", t.key));
                }
                return t;
            }
            case 5010:
            case 5110: { // a folder: its name and its files' keys (each then fetched on its own connection)
                long folder = getLong(q, "FolderSessionKey", 0);
                synchronized (data) {
                    Row f = data.files.get(folder);
                    if (f == null || !f.data.has("IsFile") || isFile().test(f)) return refuse(w, r.type);
                    if (folder <= store(svc).deleteVersion) {
                        w.send(r.type, 0, obj("FolderSessionKey", folder, "Expired", true));
                        return null;
                    }
                    JsonArray keys = new JsonArray();
                    for (Row c : children(svc, folder)) if (isFile().test(c)) keys.add(c.key);
                    w.send(r.type, 0, obj("FolderSessionKey", folder, "FolderName", f.data.get("FileName"), "FileKeyList", keys, "Expired", false));
                }
                return null;
            }
            case 7000:
            case 7001: { // forward: the file again under a new key, for a new message
                synchronized (data) {
                    Row f = data.files.get(getLong(q, "FileSessionKey", 0));
                    if (f == null || !f.data.has("FileName")) return refuse(w, r.type);
                    if (f.key <= store(svc).deleteVersion) {
                        w.send(r.type, 512, new JsonObject());
                        return null;
                    }
                    long key = register(svc, member, f.data.get("FileName").getAsString(), f.data.get("FileSize").getAsLong(), store(svc).bytes.get(f.key));
                    w.send(r.type, 0, obj("FileSessionKey", key, "DiskFull", false));
                }
                return null;
            }
            default:
                return refuse(w, r.type);
        }
    }

    private static Transfer refuse(Wire w, int type) throws IOException {
        w.send(type, 1, new JsonObject());
        return null;
    }

    private static Transfer upload(ChatService svc, int kind, JsonObject q) throws IOException {
        Transfer u = new Transfer();
        u.kind = kind;
        u.name = getString(q, "FileName", "file");
        u.size = getLong(q, "FileSize", 0);
        u.part = Files.createTempFile(store(svc).dir, "up-", "");
        u.out = Files.newOutputStream(u.part, StandardOpenOption.APPEND);
        return u;
    }

    private static JsonObject sessionJson(Transfer t) {
        return t.kind == 6000 ? obj("RoomProfileKey", t.key) : obj("FileSessionKey", t.key);
    }

    /** The end of an upload: the file (or photo) is kept and, for photos, the members are told. */
    private static void finish(ChatService svc, long member, Transfer t) {
        ServerData data = svc.data;
        synchronized (data) {
            if (t.kind == 3000 || t.kind == 6000) {
                boolean room = t.kind == 6000;
                long key = room ? t.key : member;
                (room ? store(svc).roomPhotos : store(svc).memberPhotos).put(key, t.part);
                Row p = new Row(key, data.nextVersion(), new JsonObject());
                (room ? data.roomProfiles : data.memberProfiles).put(key, p);
                Row owner = room ? data.rooms.get(key) : data.members.get(key);
                owner.data.addProperty("Profile", true);
                owner.version = data.nextVersion();
                JsonObject changed = obj("Type", room ? "RoomProfileImage" : "MemberProfileImage");
                for (long k : new ArrayList<>(svc.online.keySet())) {
                    if (!room || data.roomMember(key, k) != null) svc.push(k, 1005, changed);
                }
                return;
            }
            data.files.remove(t.key);
            store(svc).bytes.put(t.key, t.part);
            data.files.put(t.key, new Row(t.key, data.nextVersion(), fileJson(t.key, member, t.name, t.sent)));
        }
    }

    private static long register(ChatService svc, long member, String name, long size, Path bytes) {
        long key = ServerData.nextKey(svc.data.files, 70000);
        if (bytes != null) store(svc).bytes.put(key, bytes);
        svc.data.files.put(key, new Row(key, svc.data.nextVersion(), fileJson(key, member, name, size)));
        return key;
    }

    private static JsonObject fileJson(long key, long member, String name, long size) {
        int dot = name.lastIndexOf('.');
        return obj("FileKey", key, "PFileKey", 0, "MemberKey", member, "FileName", name, "FilePath", "/" + key, "FileSize", size,
                "Extension", dot < 0 ? "" : name.substring(dot + 1), "SendDate", System.currentTimeMillis() / 1000, "IsFile", true);
    }

    /** The stored bytes; a file without any (seed data) is its name repeated as text up to its size. */
    private static byte[] content(ChatService svc, Row f) throws IOException {
        Path p = store(svc).bytes.get(f.key);
        if (p != null) return Files.readAllBytes(p);
        byte[] line = (f.data.get("FileName").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[(int) Math.max(0, getLong(f.data, "FileSize", 0))];
        for (int i = 0; i < b.length; i++) b[i] = line[i % line.length];
        return b;
    }

    /** An image scaled to fit THUMBNAIL pixels (PNG); anything else as it is. */
    static byte[] thumbnail(byte[] image) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(image));
        if (in == null) return image;
        double scale = Math.min(1.0, (double) THUMBNAIL / Math.max(in.getWidth(), in.getHeight()));
        int w = Math.max(1, (int) (in.getWidth() * scale)), h = Math.max(1, (int) (in.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(out, "png", b);
        return b.toByteArray();
    }

    static Predicate<Row> isFile() {
        return f -> f.data.has("IsFile") && f.data.get("IsFile").getAsBoolean();
    }
}
