// A stand-in replacement for the messenger server, written from the client's code: the room and chat requests
// besides room creation, sending and reading (ChatService): invite, leave, room notifications, rename, room photo
// reset, room history pages, counting older chats and deleting a chat (field names as the
// client's MessengerSocketClient writes and reads them). Changes are pushed to the members who are online.
package messengerserver;

import static messengerserver.ServerData.getLong;
import static messengerserver.ServerData.getString;
import static messengerserver.ServerData.maxVersion;
import static messengerserver.ServerData.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import messengerserver.ServerData.Row;

final class ChatRequests {

    private ChatRequests() {
    }

    static boolean handle(ChatService svc, ChatService.Session s, int type, JsonObject q) throws IOException {
        ServerData data = svc.data;
        long m = s.memberKey, roomKey = getLong(q, "RoomKey", 0);
        switch (type) {
            case 3101:
                if (data.inRoom(roomKey, m)) invite(svc, m, roomKey, q);
                return true;
            case 3102:
                if (data.inRoom(roomKey, m)) leave(svc, m, roomKey);
                return true;
            case 3103: {
                Row rm = data.roomMember(roomKey, m);
                if (rm == null) return true;
                rm.data.addProperty("Noti", q.has("Noti") && q.get("Noti").getAsBoolean());
                touch(data, data.rooms.get(roomKey));
                svc.push(m, 3103, obj("RoomKey", roomKey, "Noti", rm.data.get("Noti"), "RoomListVersion", maxVersion(data.visibleRooms(m))));
                return true;
            }
            case 3104: {
                if (!data.inRoom(roomKey, m)) return true;
                Row room = data.rooms.get(roomKey);
                room.data.addProperty("RoomName", getString(q, "RoomName", ""));
                touch(data, room);
                for (long k : members(data, roomKey)) {
                    svc.push(k, 3104, obj("RoomKey", roomKey, "RoomName", room.data.get("RoomName"), "RoomListVersion", maxVersion(data.visibleRooms(k))));
                }
                return true;
            }
            case 3105: { // the room photo is reset
                if (!data.inRoom(roomKey, m)) return true;
                Row room = data.rooms.get(roomKey);
                room.data.addProperty("Profile", false);
                touch(data, room);
                Row p = new Row(roomKey, data.nextVersion(), new JsonObject());
                p.deleted = true;
                data.roomProfiles.put(roomKey, p);
                FileRequests.store(svc).roomPhotos.remove(roomKey);
                for (long k : members(data, roomKey)) svc.push(k, 3105, obj("RoomKey", roomKey, "RoomProfileImageVersion", p.version));
                return true;
            }
            case 3202:
                history(svc, s, roomKey, q);
                return true;
            case 3204: { // how many chats older than ChatKey the member may still load
                long chatKey = getLong(q, "ChatKey", 0);
                int n = 0;
                for (Row c : visibleChats(data, roomKey, m)) if (chatKey <= 0 || c.key < chatKey) n++;
                s.wire.send(3204, 0, obj("Count", n, "RoomKey", roomKey, "ChatKey", chatKey));
                return true;
            }
            case 3213:
                delete(svc, m, roomKey, getLong(q, "ChatKey", 0), q.has("AttachFile") && q.get("AttachFile").getAsBoolean());
                return true;
            default:
                return false;
        }
    }

    /** 3101: the invited members join with a log chat (LogType 10); the room becomes a group room. */
    private static void invite(ChatService svc, long m, long roomKey, JsonObject q) {
        ServerData data = svc.data;
        long now = System.currentTimeMillis() / 1000;
        Row room = data.rooms.get(roomKey);
        Row log = data.addChat(roomKey, m, "", 0, (int) getLong(q, "LogType", 10), now);
        List<Long> invited = new ArrayList<>();
        JsonArray joined = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("Members")) {
            long k = e.getAsLong();
            if (data.inRoom(roomKey, k) || data.members.get(k) == null) continue;
            Row rm = data.roomMember(roomKey, k);
            if (rm == null) {
                long key = ServerData.nextKey(data.roomMembers, 0);
                rm = new Row(key, 0, obj("RoomMemberKey", key, "MemberKey", k, "RoomKey", roomKey, "OutChatKey", 0, "Noti", true));
                data.roomMembers.put(key, rm);
            }
            rm.data.addProperty("FirstChatKey", log.key);
            rm.data.addProperty("LastChatKey", 0);
            rm.data.addProperty("InMember", true);
            rm.version = data.nextVersion();
            invited.add(k);
            joined.add(obj("RoomMemberKey", rm.key, "MemberKey", k));
        }
        if (invited.isEmpty()) {
            data.chats.remove(log.key);
            return;
        }
        room.data.addProperty("IsGroup", true);
        touch(data, room);
        data.roomMember(roomKey, m).data.addProperty("LastChatKey", log.key);
        for (long k : members(data, roomKey)) {
            if (invited.contains(k)) continue;
            svc.push(k, 3101, obj("MemberKey", m, "RoomKey", roomKey, "ChatKey", log.key, "LogType", log.data.get("LogType"), "SendDate", now,
                    "RoomListVersion", maxVersion(data.visibleRooms(k)), "Members", joined));
        }
        // the new members get the whole room, as a room made for them (3110)
        JsonArray roomMembers = new JsonArray();
        for (Row rm : data.roomMembersOf(roomKey)) {
            roomMembers.add(obj("RoomMemberKey", rm.key, "MemberKey", rm.data.get("MemberKey"), "FirstChatKey", rm.data.get("FirstChatKey"),
                    "LastChatKey", rm.data.get("LastChatKey"), "InMember", rm.data.get("InMember")));
        }
        for (long k : invited) {
            svc.push(k, 3110, obj("Tag", 0, "MemberKey", m, "RoomKey", roomKey, "RoomType", room.data.get("RoomType"), "IsGroup", true, "Noti", true,
                    "CreateDate", room.data.get("CreateDate"), "Unread", data.unread(roomKey, k), "RoomListVersion", maxVersion(data.visibleRooms(k)),
                    "Chat", ChatService.list(obj("ChatKey", log.key, "LogType", log.data.get("LogType"), "SendDate", now)), "RoomMember", roomMembers));
        }
    }

    /** 3102: the member leaves with a log chat (LogType 11); the leaver's own client drops the room. */
    private static void leave(ChatService svc, long m, long roomKey) {
        ServerData data = svc.data;
        long now = System.currentTimeMillis() / 1000;
        List<Long> before = members(data, roomKey);
        Row log = data.addChat(roomKey, m, "", 0, 11, now);
        Row rm = data.roomMember(roomKey, m);
        rm.data.addProperty("InMember", false);
        rm.data.addProperty("OutChatKey", log.key);
        rm.data.addProperty("LastChatKey", log.key);
        rm.version = data.nextVersion();
        touch(data, data.rooms.get(roomKey));
        for (long k : before) {
            svc.push(k, 3102, obj("MemberKey", m, "RoomKey", roomKey, "RoomListVersion", maxVersion(data.visibleRooms(k)), "ChatKey", log.key,
                    "LogType", 11, "SendDate", now, "RoomMemberKey", rm.key));
        }
    }

    /** 3202: a page of the room's chats: Type Last = the newest; Direction High = newer than ChatKey (oldest first), Low = older (newest first). */
    private static void history(ChatService svc, ChatService.Session s, long roomKey, JsonObject q) throws IOException {
        ServerData data = svc.data;
        int count = (int) getLong(q, "Count", 20);
        long chatKey = getLong(q, "ChatKey", 0);
        String direction = "Direction".equals(getString(q, "Type", "")) ? getString(q, "Direction", "") : "";
        List<Row> chats = visibleChats(data, roomKey, s.memberKey);
        if ("High".equals(direction)) {
            chats = ServerData.filter(chats, c -> c.key > chatKey);
            chats.sort(Comparator.comparingLong(c -> c.key));
        } else {
            if ("Low".equals(direction)) chats = ServerData.filter(chats, c -> c.key < chatKey);
            chats.sort(Comparator.comparingLong((Row c) -> c.key).reversed());
        }
        JsonArray list = new JsonArray();
        for (Row c : chats) {
            if (list.size() == count) break;
            list.add(svc.chatJson(c));
        }
        s.wire.send(3202, 0, obj("Direction", direction, "RoomKey", roomKey, "List", list));
    }

    /** 3213: the sender deletes a chat; members get the room's new last chat (ChatData) when it was the last one. */
    private static void delete(ChatService svc, long m, long roomKey, long chatKey, boolean attachFile) {
        ServerData data = svc.data;
        Row chat = data.chats.get(chatKey);
        if (chat == null || chat.data.get("RoomKey").getAsLong() != roomKey || chat.data.get("MemberKey").getAsLong() != m) return;
        boolean wasLast = data.lastChat(roomKey) == chat;
        data.chats.remove(chatKey);
        Row d = new Row(chatKey, data.nextVersion(), obj("RoomKey", roomKey));
        data.chatDeletes.put(chatKey, d);
        Row last = data.lastChat(roomKey);
        JsonObject chatData = new JsonObject();
        if (wasLast && last != null) {
            for (String f : new String[]{"MemberKey", "Contents", "EmoticonKey", "LogType", "AttachFile", "SendDate"}) chatData.add(f, last.data.get(f));
        }
        for (long k : members(data, roomKey)) {
            svc.push(k, 3213, obj("RoomKey", roomKey, "ChatKey", chatKey, "Unread", data.unread(roomKey, k), "ChatDeleteVersion", d.version,
                    "AttachFile", attachFile, "ChatData", chatData));
        }
    }

    static List<JsonObject> chats(ServerData data, long roomKey) {
        synchronized (data) {
            List<JsonObject> list = new ArrayList<>();
            for (Row c : data.chats.values()) if (c.data.get("RoomKey").getAsLong() == roomKey) list.add(c.data.deepCopy());
            list.sort(Comparator.comparingLong(c -> c.get("ChatKey").getAsLong()));
            return list;
        }
    }

    static long readUpTo(ServerData data, long roomKey, long memberKey) {
        synchronized (data) {
            Row rm = data.roomMember(roomKey, memberKey);
            return rm == null ? -1 : rm.data.get("LastChatKey").getAsLong();
        }
    }

    /** The members now in the room. */
    private static List<Long> members(ServerData data, long roomKey) {
        List<Long> keys = new ArrayList<>();
        for (Row rm : data.roomMembersOf(roomKey)) if (rm.data.get("InMember").getAsBoolean()) keys.add(rm.data.get("MemberKey").getAsLong());
        return keys;
    }

    /** The room's chats from the member's first chat on (a member who left sees those up to leaving). */
    private static List<Row> visibleChats(ServerData data, long roomKey, long m) {
        Row rm = data.roomMember(roomKey, m);
        if (rm == null) return new ArrayList<>();
        long first = rm.data.get("FirstChatKey").getAsLong();
        long out = rm.data.get("InMember").getAsBoolean() ? Long.MAX_VALUE : rm.data.get("OutChatKey").getAsLong();
        return ServerData.filter(data.chats.values(), c -> c.data.get("RoomKey").getAsLong() == roomKey && c.key >= first && c.key <= out);
    }

    private static void touch(ServerData data, Row room) {
        room.version = data.nextVersion();
    }
}
