// A stand-in replacement for the messenger server, written from the client's code: the organisation area's
// requests beyond the login-time core (as the client's MessengerSocketClient sends them): each member's own lists (2100 MyList/Group/Relation
// pages), profile edits (2211) and photo resets (2210), both sent to every connected member, links (2301),
// custom buttons (2320) and custom message alarms (2310). Links, buttons, alarms and my lists come from the
// seed (read only); the public methods let a test set a member's presence (2901) and read a member's profile.
package messengerserver;

import static messengerserver.ServerData.getLong;
import static messengerserver.ServerData.getString;
import static messengerserver.ServerData.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import messengerserver.ServerData.Page;
import messengerserver.ServerData.Row;

public final class OrgRequests {

    private OrgRequests() {
    }

    static boolean handle(ChatService svc, ChatService.Session s, int type, JsonObject q) throws IOException {
        ServerData data = svc.data;
        switch (type) {
            case 2100:
                s.wire.send(2100, 0, myLists(data, s.memberKey, q));
                return true;
            case 2211:
                updateProfile(svc, s.memberKey, getString(q, "StateMessage", ""), getString(q, "TelePhone", ""), getString(q, "MobilePhone", ""));
                return true;
            case 2210: { // the member's photo reset: gone for everyone (2210), the org sync sees Profile false
                Row m = data.members.get(s.memberKey);
                Row p = new Row(s.memberKey, data.nextVersion(), new JsonObject());
                p.deleted = true;
                data.memberProfiles.put(s.memberKey, p);
                m.data.addProperty("Profile", false);
                m.version = data.nextVersion();
                JsonObject push = obj("MemberKey", s.memberKey, "MemberProfileImageVersion", ServerData.maxVersion(data.memberProfiles.values()));
                for (long k : new ArrayList<>(svc.online.keySet())) svc.push(k, 2210, push);
                return true;
            }
            case 2301: { // links: Title, Url and the address shown under it
                JsonArray insert = new JsonArray();
                for (JsonElement e : section(data, "Links")) insert.add(e);
                s.wire.send(2301, 0, obj("CurrentVersion", getLong(data.config, "LinkVersion", 0), "LastVersion", getLong(data.config, "LinkVersion", 0),
                        "Insert", insert));
                return true;
            }
            case 2320: { // custom buttons of the Etc tab
                JsonArray insert = new JsonArray();
                for (JsonElement e : section(data, "CustomButtons")) insert.add(e);
                s.wire.send(2320, 0, obj("CurrentVersion", getLong(data.config, "CustomButtonVersion", 0), "Insert", insert));
                return true;
            }
            case 2310: { // message types with their own alarm setting
                JsonArray insert = new JsonArray();
                for (JsonElement e : section(data, "CustomMessageAlarms")) insert.add(e);
                long v = getLong(data.config, "CustomMessageAlarmVersion", 0);
                s.wire.send(2310, 0, obj("CurrentVersion", v, "LastVersion", v, "Insert", insert));
                return true;
            }
            default:
                return false;
        }
    }

    /** 1004's MyListVersion for a member: the newest version among the member's own lists (0 = none). */
    static long myListVersion(ServerData data, long memberKey) {
        long v = 0;
        for (JsonObject list : listsOf(data, memberKey)) v = Math.max(v, getLong(list, "Version", 1));
        return v;
    }

    /** Sets a member's presence ("PC", "Mobile", "LeftSeat", "Push", "LogOut"); the others get 2901. */
    public static void setMemberState(MessengerServer server, long memberKey, String state) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            svc.setState(memberKey, state);
        }
    }

    /** A member's current profile fields (MemberName, StateMessage, TelePhone, MobilePhone, Email ...). */
    public static JsonObject member(MessengerServer server, long memberKey) {
        ServerData data = server.chat().data;
        synchronized (data) {
            return data.members.get(memberKey).data.deepCopy();
        }
    }

    /** 2211: the member's row changes (new version for the org sync) and every connected member is told. */
    private static void updateProfile(ChatService svc, long memberKey, String stateMessage, String telePhone, String mobilePhone) {
        ServerData data = svc.data;
        Row m = data.members.get(memberKey);
        if (m == null) return;
        m.data.addProperty("StateMessage", stateMessage);
        m.data.addProperty("TelePhone", telePhone);
        m.data.addProperty("MobilePhone", mobilePhone);
        m.version = data.nextVersion();
        JsonObject push = obj("MemberKey", memberKey, "Email", getString(m.data, "Email", ""), "MobilePhone", mobilePhone,
                "StateMessage", stateMessage, "TelePhone", telePhone, "OrganizationMemberVersion", ServerData.maxVersion(data.members.values()));
        for (long k : new ArrayList<>(svc.online.keySet())) svc.push(k, 2211, push);
    }

    /** 2100: Type MyList (the member's lists), then Group and Relation pages of the lists asked for (MyListKey[]). */
    private static JsonObject myLists(ServerData data, long memberKey, JsonObject q) {
        String t = getString(q, "Type", "");
        long tag = getLong(q, "Tag", 0);
        List<JsonObject> lists = listsOf(data, memberKey);
        if ("MyList".equals(t)) {
            JsonArray insert = new JsonArray();
            long since = getLong(q, "MyListVersion", 0);
            for (JsonObject l : lists) {
                if (getLong(l, "Version", 1) > since) {
                    insert.add(obj("MyListKey", l.get("MyListKey"), "MyListName", l.get("MyListName"), "Position", l.get("Position")));
                }
            }
            return obj("Type", t, "Tag", tag, "LastVersion", myListVersion(data, memberKey), "MyList", obj("Delete", new JsonArray(), "Insert", insert));
        }
        Set<Long> asked = new HashSet<>();
        if (q.has("MyListKey")) for (JsonElement e : q.getAsJsonArray("MyListKey")) asked.add(e.getAsLong());
        String keyField = "Group".equals(t) ? "GroupKey" : "RelationKey";
        List<Row> rows = new ArrayList<>();
        for (JsonObject l : lists) {
            long listKey = l.get("MyListKey").getAsLong();
            if (!asked.contains(listKey) || !l.has(t + "s")) continue;
            for (JsonElement e : l.getAsJsonArray(t + "s")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("MyListKey", listKey);
                rows.add(new Row(o.get(keyField).getAsLong(), 0, o));
            }
        }
        Page p = ServerData.byKey(rows, getLong(q, "CurrentKey", 0), (int) getLong(q, "Count", 100));
        JsonArray page = new JsonArray();
        for (Row r : p.rows) page.add(r.data);
        return obj("Type", t, "Tag", tag, "CurrentKey", p.current, "LastKey", p.last, t, page);
    }

    private static List<JsonObject> listsOf(ServerData data, long memberKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : section(data, "MyLists")) {
            if (getLong(e.getAsJsonObject(), "MemberKey", 0) == memberKey) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray section(ServerData data, String name) {
        return data.seed.has(name) ? data.seed.getAsJsonArray(name) : new JsonArray();
    }
}
