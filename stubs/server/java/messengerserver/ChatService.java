// A stand-in replacement for the messenger server, written from the client's code: the chat server's requests
// (handshake as MessengerSocketClient.onData / onLoginResponse expect it; field names as the client's MessengerSocketClient handlers read them). One thread per
// connection; all handling is serialised on the data. Area requests are added as further cases of dispatch().
package messengerserver;

import static messengerserver.ServerData.getLong;
import static messengerserver.ServerData.getString;
import static messengerserver.ServerData.maxVersion;
import static messengerserver.ServerData.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import messengerserver.ServerData.Page;
import messengerserver.ServerData.Row;

final class ChatService {

    /** One logged-in chat connection. */
    static final class Session {
        final Wire wire;
        long memberKey = -1;
        String uuid;
        JsonObject pushSettings;

        Session(Wire wire) {
            this.wire = wire;
        }
    }

    private final MessengerServer server;
    final ServerData data;
    private final KeyPair rsa;
    final Map<Long, List<Session>> online = new HashMap<>();

    ChatService(MessengerServer server, ServerData data, KeyPair rsa) {
        this.server = server;
        this.data = data;
        this.rsa = rsa;
    }

    void serve(Socket socket) {
        Session s = null;
        try {
            s = new Session(new Wire(socket));
            s.wire.handshake(rsa);
            Wire.Request r;
            while ((r = s.wire.read()) != null) {
                synchronized (data) {
                    if (r.type == 1002) {
                        if (!login(s, r.body)) break;
                    } else if (s.memberKey > 0 && r.type == 9000) { // keep-alive: no JSON body
                        server.record("9000:" + s.memberKey);
                    } else if (s.memberKey > 0 && r.body != null) {
                        server.record(r.type + ":" + s.memberKey);
                        dispatch(s, r.type, r.body);
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } catch (Exception e) {
            System.err.println("messengerserver: chat connection: " + e);
        } finally {
            if (s != null) {
                s.wire.close();
                synchronized (data) {
                    logout(s);
                }
            }
        }
    }

    /** The member a file-server UUID (chat 1003) belongs to, or -1. */
    long memberForToken(String uuid) {
        synchronized (data) {
            for (List<Session> list : online.values()) for (Session s : list) if (s.uuid.equals(uuid)) return s.memberKey;
            return -1;
        }
    }

    /** A request made for a member through the server's own API (no connection: only what is pushed goes out). */
    void actAs(long memberKey, int type, JsonObject q) throws IOException {
        Session s = new Session(null);
        s.memberKey = memberKey;
        synchronized (data) {
            server.record(type + ":" + memberKey);
            dispatch(s, type, q);
        }
    }

    void closeAll() {
        synchronized (data) {
            for (List<Session> list : online.values()) for (Session s : list) s.wire.close();
        }
    }

    // ---------------------------------------------------------------- handshake 1002 → 1003 + 1004

    private boolean login(Session s, JsonObject req) throws IOException {
        String memberId = getString(req, "MemberID", "");
        long memberKey = data.companyCode.equals(getString(req, "CompanyCode", "")) ? data.checkLogin(memberId, getString(req, "Password", "")) : -1;
        server.record("1002:" + memberId + (memberKey > 0 ? "" : ":refused"));
        if (memberKey <= 0) {
            s.wire.send(1003, 1, new JsonObject());
            return false;
        }
        s.memberKey = memberKey;
        s.uuid = UUID.randomUUID().toString();
        online.computeIfAbsent(memberKey, k -> new ArrayList<>()).add(s);
        setState(memberKey, "Android".equals(getString(req, "Device", "")) ? "Mobile" : "PC");

        s.wire.send(1003, 0, obj("CompanyKey", data.companyKey, "MemberKey", memberKey, "UUID", s.uuid, "Heartbeat", server.heartbeat()));
        s.wire.send(1004, 0, versions(memberKey));
        return true;
    }

    private void logout(Session s) {
        List<Session> list = online.get(s.memberKey);
        if (list == null || !list.remove(s)) return;
        if (list.isEmpty()) {
            online.remove(s.memberKey);
            setState(s.memberKey, "LogOut");
        }
    }

    void setState(long memberKey, String state) {
        data.states.put(memberKey, state);
        for (long other : online.keySet()) {
            if (other != memberKey) push(other, 2901, obj("MemberKey", memberKey, "State", state));
        }
    }

    /** 1004: the newest version of each data set this member can see. */
    private JsonObject versions(long m) {
        JsonObject popup = data.noticePopup;
        return obj("OrganizationGroupVersion", maxVersion(data.groups.values()),
                "OrganizationMemberVersion", maxVersion(data.members.values()),
                "OrganizationRankVersion", maxVersion(data.ranks.values()),
                "OrganizationRoleVersion", maxVersion(data.roles.values()),
                "OrganizationRelationVersion", maxVersion(data.relations.values()),
                "MyListVersion", OrgRequests.myListVersion(data, m),
                "MemberProfileImageVersion", maxVersion(data.memberProfiles.values()),
                "RoomListVersion", maxVersion(data.visibleRooms(m)),
                "RoomMemberVersion", maxVersion(data.visibleRoomMembers(m)),
                "RoomProfileImageVersion", maxVersion(data.visibleRoomProfiles(m)),
                "ChatDeleteVersion", maxVersion(data.visibleChatDeletes(m)),
                "ChatPreviewVersion", maxVersion(data.visiblePreviews(m)),
                // messages, notes, notices and the file box hold no data yet (their area issues add them)
                "MessageReadVersion", 0, "MessageDeleteVersion", 0, "MessageReceiveDeleteVersion", 0,
                "NoteVersion", 0, "NoticeVersion", 0, "NoticeReadVersion", 0, "FileDeleteVersion", FileRequests.deleteVersion(this),
                "NoticePopupVersion", popup == null ? 0 : getLong(popup, "NoticePopupVersion", 0),
                "MessageMinVersion", 0, "ChatMinVersion", 0,
                "ResetVersion", getLong(data.server, "ResetVersion", 0));
    }

    // ---------------------------------------------------------------- requests

    private void dispatch(Session s, int type, JsonObject q) throws IOException {
        if (FileRequests.handle(this, s, type, q)) return;
        if (ChatRequests.handle(this, s, type, q)) return;
        if (OrgRequests.handle(this, s, type, q)) return;
        if (MessageRequests.handle(this, s, type, q)) return;
        if (SettingRequests.handle(this, s, type, q)) return;
        if (NoteNoticeRequests.handle(this, s, type, q)) return;
        long m = s.memberKey;
        int count = (int) getLong(q, "Count", 100);
        switch (type) {
            case 9000: // keep-alive
            case 1006: // initial sync finished; the client ignores any reply
                break;
            case 8100: // push token and notification settings; reply ignored
                s.pushSettings = q;
                break;
            case 2000: {
                String t = getString(q, "Type", "");
                Map<Long, Row> table = "Group".equals(t) ? data.groups : "Member".equals(t) ? data.members : "Rank".equals(t) ? data.ranks
                        : "Role".equals(t) ? data.roles : "Relation".equals(t) ? data.relations : null;
                if (table == null) break;
                Page p = ServerData.byVersion(table.values(), getLong(q, "Organization" + t + "Version", 0), count);
                JsonArray delete = new JsonArray(), upsert = new JsonArray();
                for (Row r : p.rows) {
                    if (r.deleted) delete.add(r.key);
                    else upsert.add(r.data);
                }
                s.wire.send(2000, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "Type", t, "Tag", getLong(q, "Tag", 0),
                        t, obj("Delete", delete, "InsertOrUpdate", upsert)));
                break;
            }
            case 2100: { // my lists: members have none yet
                String t = getString(q, "Type", "");
                long tag = getLong(q, "Tag", 0);
                if ("MyList".equals(t)) {
                    s.wire.send(2100, 0, obj("Type", t, "Tag", tag, "LastVersion", 0, "MyList", obj("Delete", new JsonArray(), "Insert", new JsonArray())));
                } else {
                    s.wire.send(2100, 0, obj("Type", t, "Tag", tag, "CurrentKey", 0, "LastKey", 0, t, new JsonArray()));
                }
                break;
            }
            case 2900: {
                Page p = ServerData.byKey(ServerData.filter(data.members.values(), r -> !r.deleted), getLong(q, "CurrentKey", 0), count);
                JsonArray states = new JsonArray();
                for (Row r : p.rows) states.add(obj("MemberKey", r.key, "State", data.states.getOrDefault(r.key, "LogOut")));
                s.wire.send(2900, 0, obj("CurrentKey", p.current, "LastKey", p.last, "State", states));
                break;
            }
            case 2200:
                s.wire.send(2200, 0, imageChanges(ServerData.byVersion(data.memberProfiles.values(), getLong(q, "MemberProfileImageVersion", 0), count), q));
                break;
            case 2201: {
                JsonObject config = data.config.deepCopy();
                config.addProperty("Tag", getLong(q, "Tag", 0));
                s.wire.send(2201, 0, config);
                break;
            }
            case 3000: {
                Page p = ServerData.byVersion(data.visibleRooms(m), getLong(q, "RoomListVersion", 0), count);
                JsonArray delete = new JsonArray(), upsert = new JsonArray();
                for (Row r : p.rows) {
                    Row rm = data.roomMember(r.key, m);
                    if (r.deleted || !rm.data.get("InMember").getAsBoolean()) {
                        delete.add(r.key);
                    } else {
                        JsonObject room = r.data.deepCopy();
                        room.add("Noti", rm.data.get("Noti"));
                        upsert.add(room);
                    }
                }
                s.wire.send(3000, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "Delete", delete, "InsertOrUpdate", upsert));
                break;
            }
            case 3001: {
                Page p = ServerData.byVersion(data.visibleRoomMembers(m), getLong(q, "RoomMemberVersion", 0), count);
                JsonArray upsert = new JsonArray();
                for (Row r : p.rows) upsert.add(r.data);
                s.wire.send(3001, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "InsertOrUpdate", upsert));
                break;
            }
            case 3005: {
                Page p = ServerData.byKey(ServerData.filter(data.visibleRooms(m), r -> data.inRoom(r.key, m)), getLong(q, "CurrentKey", 0), count);
                JsonArray update = new JsonArray();
                for (Row r : p.rows) update.add(obj("RoomKey", r.key, "Unread", data.unread(r.key, m)));
                s.wire.send(3005, 0, obj("CurrentKey", p.current, "LastKey", p.last, "Update", update));
                break;
            }
            case 3004: {
                Page p = ServerData.byVersion(data.visiblePreviews(m), getLong(q, "ChatPreviewVersion", 0), count);
                JsonArray update = new JsonArray();
                for (Row r : p.rows) update.add(chatJson(r));
                s.wire.send(3004, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "Update", update));
                break;
            }
            case 3003:
                s.wire.send(3003, 0, imageChanges(ServerData.byVersion(data.visibleRoomProfiles(m), getLong(q, "RoomProfileImageVersion", 0), count), q));
                break;
            case 3200: {
                List<Row> mine = ServerData.filter(data.chats.values(), c -> data.roomMember(c.data.get("RoomKey").getAsLong(), m) != null);
                Page p = ServerData.byKey(mine, getLong(q, "LastChatKey", 0), count);
                JsonArray insert = new JsonArray();
                for (Row r : p.rows) insert.add(chatJson(r));
                s.wire.send(3200, 0, obj("CurrentChatKey", p.current, "LastChatKey", p.last, "Insert", insert));
                break;
            }
            case 3201: {
                Page p = ServerData.byVersion(data.visibleChatDeletes(m), getLong(q, "ChatDeleteVersion", 0), count);
                JsonArray delete = new JsonArray();
                for (Row r : p.rows) delete.add(r.key);
                s.wire.send(3201, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "Delete", delete));
                break;
            }
            case 3100:
            case 3110:
                createRoom(s, type, q);
                break;
            case 3210:
                sendChat(s, q);
                break;
            case 3212:
                readChat(m, getLong(q, "RoomKey", 0), getLong(q, "ChatKey", 0));
                break;
            case 6002:
                s.wire.send(6002, 0, obj("Unread", 0));
                break;
            case 6200: {
                JsonObject popup = data.noticePopup;
                if (popup == null) break;
                s.wire.send(6200, 0, obj("Title", getString(popup, "Title", ""), "Contents", getString(popup, "Contents", ""),
                        "NoticePopupVersion", getLong(popup, "NoticePopupVersion", 0), "Tag", getLong(q, "Tag", 0)));
                break;
            }
            default:
                System.err.println("messengerserver: no handler for request " + type + " " + q);
        }
    }

    private static JsonObject imageChanges(Page p, JsonObject q) {
        JsonArray update = new JsonArray(), delete = new JsonArray();
        for (Row r : p.rows) (r.deleted ? delete : update).add(r.key);
        return obj("CurrentVersion", p.current, "LastVersion", p.last, "Update", update, "Delete", delete, "Tag", getLong(q, "Tag", 0));
    }

    JsonObject chatJson(Row chat) {
        JsonObject c = chat.data.deepCopy();
        c.addProperty("RoomType", data.rooms.get(c.get("RoomKey").getAsLong()).data.get("RoomType").getAsInt());
        c.add("Files", FileRequests.chatFiles(this, chat));
        return c;
    }

    // ---------------------------------------------------------------- rooms and chats

    /** 3100 (room with its first chat) / 3110 (room only): every member gets the room as the same code. */
    private void createRoom(Session s, int type, JsonObject q) throws IOException {
        long m = s.memberKey;
        Set<Long> keys = new LinkedHashSet<>();
        keys.add(m);
        if (q.has("Members")) for (JsonElement e : q.getAsJsonArray("Members")) keys.add(e.getAsLong());
        long now = System.currentTimeMillis() / 1000;
        Row room = data.addRoom(ServerData.nextKey(data.rooms, 500), (int) getLong(q, "RoomType", 1), "", now, new ArrayList<>(keys));
        Row chat = null;
        if (type == 3100) {
            JsonObject c = q.getAsJsonObject("Chat");
            chat = data.addChat(room.key, m, getString(c, "Contents", ""), getLong(c, "EmoticonKey", 0), (int) getLong(c, "LogType", 1), now);
            FileRequests.attach(this, chat, c);
            for (Row rm : data.roomMembersOf(room.key)) {
                rm.data.addProperty("FirstChatKey", chat.key);
                if (rm.data.get("MemberKey").getAsLong() == m) rm.data.addProperty("LastChatKey", chat.key);
            }
        }
        JsonArray roomMembers = new JsonArray();
        for (Row rm : data.roomMembersOf(room.key)) {
            roomMembers.add(obj("RoomMemberKey", rm.key, "MemberKey", rm.data.get("MemberKey"), "FirstChatKey", rm.data.get("FirstChatKey"),
                    "LastChatKey", rm.data.get("LastChatKey"), "InMember", true));
        }
        for (long k : keys) {
            JsonObject info = obj("MemberKey", m, "RoomKey", room.key, "RoomType", room.data.get("RoomType"), "IsGroup", room.data.get("IsGroup"),
                    "Noti", true, "CreateDate", now, "Unread", data.unread(room.key, k), "RoomListVersion", maxVersion(data.visibleRooms(k)),
                    "Chat", chat == null ? new JsonArray() : list(chatJson(chat)), "RoomMember", roomMembers);
            if (k == m) info.add("Tag", q.get("Tag"));
            push(k, type, info);
        }
    }

    /** 3210: stored, echoed to the sender as 3210 and relayed to the other members as 3211. */
    private void sendChat(Session s, JsonObject q) throws IOException {
        long m = s.memberKey, roomKey = getLong(q, "RoomKey", 0);
        if (!data.inRoom(roomKey, m)) {
            s.wire.send(3210, 1, new JsonObject());
            return;
        }
        Row chat = data.addChat(roomKey, m, getString(q, "Contents", ""), getLong(q, "EmoticonKey", 0), (int) getLong(q, "LogType", 1),
                System.currentTimeMillis() / 1000);
        FileRequests.attach(this, chat, q);
        Row own = data.roomMember(roomKey, m);
        own.data.addProperty("LastChatKey", chat.key);
        own.version = data.nextVersion();
        for (Row rm : data.roomMembersOf(roomKey)) {
            if (!rm.data.get("InMember").getAsBoolean()) continue;
            long k = rm.data.get("MemberKey").getAsLong();
            JsonObject c = chatJson(chat);
            c.addProperty("Unread", data.unread(roomKey, k));
            push(k, k == m ? 3210 : 3211, c);
        }
    }

    /** 3212: the member has read the room up to a chat; all members get the new read pointer. */
    private void readChat(long m, long roomKey, long chatKey) {
        Row own = data.roomMember(roomKey, m);
        if (own == null) return;
        if (chatKey > own.data.get("LastChatKey").getAsLong()) {
            own.data.addProperty("LastChatKey", chatKey);
            own.version = data.nextVersion();
        }
        for (Row rm : data.roomMembersOf(roomKey)) {
            push(rm.data.get("MemberKey").getAsLong(), 3212, obj("ChatKey", chatKey, "RoomKey", roomKey, "MemberKey", m, "RoomMemberKey", own.key));
        }
    }

    static JsonArray list(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** Sends to every connection of a member; a broken one is closed (its reader thread logs it out). */
    void push(long memberKey, int type, JsonObject body) {
        for (Session s : new ArrayList<>(online.getOrDefault(memberKey, new ArrayList<>()))) {
            try {
                s.wire.send(type, 0, body);
            } catch (IOException e) {
                s.wire.close();
            }
        }
    }
}
