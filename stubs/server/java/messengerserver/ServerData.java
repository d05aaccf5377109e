// A stand-in replacement for the messenger server, written from the client's code: the data it serves.
// Loaded from stubs/server/seed.json; what clients change is kept in memory while the server runs.
// Every stored row carries a version from one server-wide counter, so each sync reply can say up to which
// version it reached (CurrentVersion) and the client's chain stops once it has caught up (MessengerSocketClient.compareVersions / requestNextSync).
package messengerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class ServerData {

    /** One stored record: its key, the version of its last change, a delete mark and the fields the client reads. */
    static final class Row {
        final long key;
        long version;
        boolean deleted;
        final JsonObject data;

        Row(long key, long version, JsonObject data) {
            this.key = key;
            this.version = version;
            this.data = data;
        }
    }

    /** A page of rows changed after a version (or with keys above a key): current = reached, last = newest there is. */
    static final class Page {
        final List<Row> rows = new ArrayList<>();
        long current;
        long last;
    }

    final String companyCode;
    final long companyKey;
    final JsonObject server;
    final JsonObject config;
    /** The seed as loaded, for the area requests that serve parts of it as they stand. */
    final JsonObject seed;
    JsonObject noticePopup;

    private long version = 0;

    final Map<Long, Row> groups = new LinkedHashMap<>();
    final Map<Long, Row> members = new LinkedHashMap<>();
    final Map<Long, Row> ranks = new LinkedHashMap<>();
    final Map<Long, Row> roles = new LinkedHashMap<>();
    final Map<Long, Row> relations = new LinkedHashMap<>();
    final Map<Long, Row> rooms = new LinkedHashMap<>();
    final Map<Long, Row> roomMembers = new LinkedHashMap<>();
    final Map<Long, Row> chats = new LinkedHashMap<>();
    /** Deleted chats (key = ChatKey, data {RoomKey}), for ChatDeleteVersion / 3201. */
    final Map<Long, Row> chatDeletes = new LinkedHashMap<>();
    /** Profile image changes (key = MemberKey / RoomKey); deleted = image removed. Filled by profile uploads. */
    final Map<Long, Row> memberProfiles = new LinkedHashMap<>();
    final Map<Long, Row> roomProfiles = new LinkedHashMap<>();
    /** Files on the file server (key = FileKey, data = the file object MessengerSocketClient reads + MemberKey), as messages and chats name them. */
    final Map<Long, Row> files = new LinkedHashMap<>();

    /** SHA-256 hex of each member's password, by MemberKey. */
    final Map<Long, String> passwordHashes = new HashMap<>();
    /** Presence (2900/2901): "Mobile", "PC", "LeftSeat", "Push" or "LogOut". */
    final Map<Long, String> states = new HashMap<>();
    /** Each member's push settings as last sent (8100), and its switch per custom alarm MessageType (8101): SettingRequests. */
    final Map<Long, JsonObject> pushSettings = new HashMap<>();
    final Map<Long, Map<Long, Boolean>> customAlarms = new HashMap<>();

    ServerData(Path seedFile) throws Exception {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject company = seed.getAsJsonObject("Company");
        companyCode = company.get("CompanyCode").getAsString();
        companyKey = company.get("CompanyKey").getAsLong();
        server = seed.getAsJsonObject("Server");
        config = seed.getAsJsonObject("Config");
        noticePopup = seed.has("NoticePopup") ? seed.getAsJsonObject("NoticePopup") : null;

        load(seed, "Groups", "GroupKey", groups);
        for (JsonElement e : seed.getAsJsonArray("Members")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            long key = m.get("MemberKey").getAsLong();
            passwordHashes.put(key, sha256(m.remove("Password").getAsString()));
            members.put(key, new Row(key, ++version, m));
            states.put(key, "LogOut");
        }
        load(seed, "Ranks", "RankKey", ranks);
        load(seed, "Roles", "RoleKey", roles);
        load(seed, "Relations", "RelationKey", relations);

        if (seed.has("Rooms")) {
            for (JsonElement e : seed.getAsJsonArray("Rooms")) {
                JsonObject r = e.getAsJsonObject();
                List<Long> memberKeys = new ArrayList<>();
                for (JsonElement k : r.getAsJsonArray("Members")) memberKeys.add(k.getAsLong());
                Row room = addRoom(r.get("RoomKey").getAsLong(), r.get("RoomType").getAsInt(), r.get("RoomName").getAsString(),
                        r.get("CreateDate").getAsLong(), memberKeys);
                List<Long> chatKeys = new ArrayList<>();
                for (JsonElement c : r.getAsJsonArray("Chats")) {
                    JsonObject chat = c.getAsJsonObject();
                    chatKeys.add(addChat(room.key, chat.get("MemberKey").getAsLong(), chat.get("Contents").getAsString(), 0,
                            chat.get("LogType").getAsInt(), chat.get("SendDate").getAsLong()).key);
                }
                JsonObject readUpTo = r.has("ReadUpTo") ? r.getAsJsonObject("ReadUpTo") : new JsonObject();
                for (Row rm : roomMembersOf(room.key)) {
                    String m = rm.data.get("MemberKey").getAsString();
                    long read = readUpTo.has(m) && readUpTo.get(m).getAsInt() > 0 ? chatKeys.get(readUpTo.get(m).getAsInt() - 1) : 0;
                    rm.data.addProperty("FirstChatKey", chatKeys.isEmpty() ? 0 : chatKeys.get(0));
                    rm.data.addProperty("LastChatKey", read);
                }
            }
        }
    }

    private void load(JsonObject seed, String name, String keyField, Map<Long, Row> table) {
        for (JsonElement e : seed.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            long key = o.get(keyField).getAsLong();
            table.put(key, new Row(key, ++version, o));
        }
    }

    long nextVersion() {
        return ++version;
    }

    static long nextKey(Map<Long, Row> table, long base) {
        long max = base;
        for (long k : table.keySet()) max = Math.max(max, k);
        return max + 1;
    }

    // ---------------------------------------------------------------- members

    /** The MemberKey of the member with this id and password hash (SHA-256 hex, as the client sends it), or -1. */
    long checkLogin(String memberId, String password) {
        for (Row m : members.values()) {
            if (m.deleted || !m.data.get("MemberID").getAsString().equalsIgnoreCase(memberId)) continue;
            String hash = passwordHashes.get(m.key);
            if (hash.equalsIgnoreCase(password)) return m.key;
            return -1;
        }
        return -1;
    }

    boolean hasMemberId(String memberId) {
        for (Row m : members.values()) if (!m.deleted && m.data.get("MemberID").getAsString().equalsIgnoreCase(memberId)) return true;
        return false;
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- rooms and chats

    Row addRoom(long roomKey, int roomType, String name, long createDate, List<Long> memberKeys) {
        JsonObject room = new JsonObject();
        room.addProperty("RoomKey", roomKey);
        room.addProperty("RoomType", roomType);
        room.addProperty("IsGroup", memberKeys.size() > 2);
        room.addProperty("RoomName", name);
        room.addProperty("Profile", false);
        room.addProperty("CreateDate", createDate);
        Row row = new Row(roomKey, ++version, room);
        rooms.put(roomKey, row);
        for (long m : memberKeys) {
            long key = nextKey(roomMembers, 0);
            JsonObject rm = new JsonObject();
            rm.addProperty("RoomMemberKey", key);
            rm.addProperty("MemberKey", m);
            rm.addProperty("RoomKey", roomKey);
            rm.addProperty("FirstChatKey", 0);
            rm.addProperty("LastChatKey", 0);
            rm.addProperty("OutChatKey", 0);
            rm.addProperty("InMember", true);
            rm.addProperty("Noti", true);
            roomMembers.put(key, new Row(key, ++version, rm));
        }
        return row;
    }

    Row addChat(long roomKey, long memberKey, String contents, long emoticonKey, int logType, long sendDate) {
        long key = Math.max(nextKey(chats, 9000), nextKey(chatDeletes, 9000));
        JsonObject chat = new JsonObject();
        chat.addProperty("ChatKey", key);
        chat.addProperty("RoomKey", roomKey);
        chat.addProperty("MemberKey", memberKey);
        chat.addProperty("Contents", contents);
        chat.addProperty("EmoticonKey", emoticonKey);
        chat.addProperty("LogType", logType);
        chat.addProperty("AttachFile", false);
        chat.addProperty("SendDate", sendDate);
        Row row = new Row(key, ++version, chat);
        chats.put(key, row);
        return row;
    }

    List<Row> roomMembersOf(long roomKey) {
        List<Row> list = new ArrayList<>();
        for (Row rm : roomMembers.values()) if (rm.data.get("RoomKey").getAsLong() == roomKey) list.add(rm);
        return list;
    }

    Row roomMember(long roomKey, long memberKey) {
        for (Row rm : roomMembersOf(roomKey)) if (rm.data.get("MemberKey").getAsLong() == memberKey) return rm;
        return null;
    }

    /** Rooms the member is (or was) in. */
    List<Row> roomsOf(long memberKey) {
        List<Row> list = new ArrayList<>();
        for (Row rm : roomMembers.values()) {
            if (rm.data.get("MemberKey").getAsLong() != memberKey) continue;
            Row room = rooms.get(rm.data.get("RoomKey").getAsLong());
            if (room != null) list.add(room);
        }
        return list;
    }

    boolean inRoom(long roomKey, long memberKey) {
        Row rm = roomMember(roomKey, memberKey);
        return rm != null && rm.data.get("InMember").getAsBoolean();
    }

    Row lastChat(long roomKey) {
        Row last = null;
        for (Row c : chats.values()) if (c.data.get("RoomKey").getAsLong() == roomKey && (last == null || c.key > last.key)) last = c;
        return last;
    }

    /** Chats in the room after the member's read pointer (LastChatKey), not sent by the member. */
    int unread(long roomKey, long memberKey) {
        Row rm = roomMember(roomKey, memberKey);
        if (rm == null) return 0;
        long read = rm.data.get("LastChatKey").getAsLong();
        int n = 0;
        for (Row c : chats.values()) {
            if (c.data.get("RoomKey").getAsLong() == roomKey && c.key > read && c.data.get("MemberKey").getAsLong() != memberKey) n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- per-member views for the sync chain

    List<Row> visibleRooms(long memberKey) {
        return roomsOf(memberKey);
    }

    List<Row> visibleRoomMembers(long memberKey) {
        List<Row> list = new ArrayList<>();
        for (Row room : roomsOf(memberKey)) list.addAll(roomMembersOf(room.key));
        return list;
    }

    /** The last chat of each of the member's rooms (its version is that chat's version). */
    List<Row> visiblePreviews(long memberKey) {
        List<Row> list = new ArrayList<>();
        for (Row room : roomsOf(memberKey)) {
            Row last = lastChat(room.key);
            if (last != null) list.add(last);
        }
        return list;
    }

    List<Row> visibleChatDeletes(long memberKey) {
        return filter(chatDeletes.values(), d -> roomMember(d.data.get("RoomKey").getAsLong(), memberKey) != null);
    }

    List<Row> visibleRoomProfiles(long memberKey) {
        return filter(roomProfiles.values(), p -> roomMember(p.key, memberKey) != null);
    }

    static List<Row> filter(Collection<Row> rows, Predicate<Row> p) {
        List<Row> list = new ArrayList<>();
        for (Row r : rows) if (p.test(r)) list.add(r);
        return list;
    }

    static long maxVersion(Collection<Row> rows) {
        long v = 0;
        for (Row r : rows) v = Math.max(v, r.version);
        return v;
    }

    /** Rows changed after `since`, oldest change first, at most `count` of them. */
    static Page byVersion(Collection<Row> rows, long since, int count) {
        Page page = new Page();
        page.last = maxVersion(rows);
        List<Row> changed = filter(rows, r -> r.version > since);
        changed.sort(Comparator.comparingLong(r -> r.version));
        for (Row r : changed) {
            if (count > 0 && page.rows.size() == count) break;
            page.rows.add(r);
        }
        page.current = page.rows.size() < changed.size() ? page.rows.get(page.rows.size() - 1).version : page.last;
        return page;
    }

    /** Rows with keys above `after`, in key order, at most `count`; current = last key given (= last when done). */
    static Page byKey(Collection<Row> rows, long after, int count) {
        Page page = new Page();
        for (Row r : rows) page.last = Math.max(page.last, r.key);
        List<Row> rest = filter(rows, r -> r.key > after);
        rest.sort(Comparator.comparingLong(r -> r.key));
        for (Row r : rest) {
            if (count > 0 && page.rows.size() == count) break;
            page.rows.add(r);
        }
        page.current = page.rows.size() < rest.size() ? page.rows.get(page.rows.size() - 1).key : page.last;
        return page;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(json(o));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static long getLong(JsonObject o, String key, long def) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String getString(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }
}
