// A stand-in replacement for the messenger server, written from the client's code: the office messages
// (requests 4000-4301; field names as the client's MessengerSocketClient handlers read them)
// and the HTTPS approval endpoint (ui.approval.ApprovalRequestTask / ContentRequestTask). Messages keep their receivers, cc, hidden cc, files and flags;
// each member has its own read state, bookmark, reply state and delete mark; reserved messages are held until
// their time and then sent as the sender wrote them. Seed messages and approval requests come from seed.json.
package messengerserver;

import static messengerserver.ServerData.getLong;
import static messengerserver.ServerData.getString;
import static messengerserver.ServerData.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import messengerserver.ServerData.Row;

public final class MessageRequests {

    /** What one receiver (receiver, cc or hidden cc) has done with a message. */
    static final class Box {
        boolean read;
        long readDate;
        boolean bookmark;
        boolean deleted;
        int response; // 1 replied, 2 forwarded (the ResponseType of the member's own answer)
    }

    /** A sent or reserved message. */
    static final class Msg {
        long key;
        long sender;
        String contents; // as sent: deflate + Base64 of the HTML when compress
        boolean compress;
        int type; // 0 message, 1..3 approval request / approved / rejected
        boolean important;
        boolean confirm;
        int responseType;
        long responseKey;
        long sendDate; // seconds
        final List<Long> receive = new ArrayList<>();
        final List<Long> refer = new ArrayList<>();
        final List<Long> hidden = new ArrayList<>();
        final List<Long> files = new ArrayList<>();
        boolean senderBookmark;
        boolean senderDeleted;
        final Map<Long, Box> boxes = new LinkedHashMap<>();

        List<Long> everyone() {
            List<Long> all = new ArrayList<>(receive);
            all.addAll(refer);
            all.addAll(hidden);
            return all;
        }
    }

    /** Per server: the messages, the reserved ones, the approval requests and the versions of read / delete changes. */
    static final class Store {
        final Map<Long, Msg> messages = new LinkedHashMap<>();
        final Map<Long, Msg> reserved = new LinkedHashMap<>();
        final Map<Long, JsonObject> approvals = new LinkedHashMap<>();
        /** Read-state changes (4001): data {MessageKey, MemberKey, Read, ReadDate}; sent-message deletes (4002) and received-message deletes (4003): data {MessageKey, MemberKey}. */
        final Map<Long, Row> reads = new LinkedHashMap<>();
        final Map<Long, Row> sentDeletes = new LinkedHashMap<>();
        final Map<Long, Row> receiveDeletes = new LinkedHashMap<>();
        long nextMessageKey = 1000;
        long nextReserveKey = 5000;
        ScheduledExecutorService timer;
    }

    private static final Map<ChatService, Store> STORES = new WeakHashMap<>();

    private MessageRequests() {
    }

    static Store store(ChatService svc) {
        synchronized (STORES) {
            Store st = STORES.get(svc);
            if (st == null) {
                st = new Store();
                STORES.put(svc, st);
                seed(svc, st);
                // reserved messages go out at their time even when nobody asks anything
                st.timer = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "messengerserver-reserve");
                    t.setDaemon(true);
                    return t;
                });
                final Store s = st;
                st.timer.scheduleWithFixedDelay(() -> {
                    synchronized (svc.data) {
                        sendDueReserved(svc, s);
                    }
                }, 1, 1, TimeUnit.SECONDS);
            }
            return st;
        }
    }

    /** When the server stops: reserved messages are no longer sent. */
    static void stop(ChatService svc) {
        synchronized (STORES) {
            Store st = STORES.get(svc);
            if (st != null) st.timer.shutdownNow();
        }
    }

    /** Hooked into ChatService.dispatch (which runs under the data lock): true when the request was a message request. */
    static boolean handle(ChatService svc, ChatService.Session s, int type, JsonObject q) throws IOException {
        if (type < 4000 || type > 4301) return false;
        Store st = store(svc);
        sendDueReserved(svc, st);
        long m = s.memberKey;
        int count = (int) getLong(q, "Count", 20);
        long key = getLong(q, "MessageKey", 0);
        Msg msg = st.messages.get(key);
        switch (type) {
            case 4000: { // message sync: the member's messages (sent or received) above a key
                List<Msg> mine = filter(st.messages.values(), x -> x.sender == m || x.boxes.containsKey(m));
                mine.sort(Comparator.comparingLong(x -> x.key));
                long after = getLong(q, "LastMessageKey", 0), last = mine.isEmpty() ? 0 : mine.get(mine.size() - 1).key, current = last;
                JsonArray insert = new JsonArray();
                for (Msg x : mine) {
                    if (x.key <= after) continue;
                    if (insert.size() == Math.max(count, 1)) break;
                    JsonObject o = obj("MessageKey", x.key, "MemberKey", x.sender, "Contents", x.contents, "AttachFile", !x.files.isEmpty(),
                            "SendDate", x.sendDate, "Compress", x.compress, "Type", x.sender == m ? 1 : 0);
                    members(o, x, m, false);
                    insert.add(o);
                    current = x.key;
                }
                if (insert.size() == 0) current = last;
                s.wire.send(4000, 0, obj("CurrentKey", current, "LastKey", last, "Insert", insert));
                return true;
            }
            case 4001: {
                ServerData.Page p = ServerData.byVersion(filter(st.reads.values(), r -> visible(st, r, m)), getLong(q, "MessageReadVersion", 0), count);
                JsonArray update = new JsonArray();
                for (Row r : p.rows) update.add(r.data);
                s.wire.send(4001, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "Update", update));
                return true;
            }
            case 4002:
            case 4003: {
                Map<Long, Row> table = type == 4002 ? st.sentDeletes : st.receiveDeletes;
                ServerData.Page p = ServerData.byVersion(filter(table.values(), r -> r.data.get("MemberKey").getAsLong() == m),
                        getLong(q, type == 4002 ? "MessageDeleteVersion" : "MessageReceiveDeleteVersion", 0), count);
                JsonArray delete = new JsonArray();
                for (Row r : p.rows) delete.add(r.data.get("MessageKey"));
                s.wire.send(type, 0, obj("CurrentVersion", p.current, "LastVersion", p.last, "Delete", delete));
                return true;
            }
            case 4009: // received box
            case 4022: { // received box searched / filtered
                String filterName = type == 4022 ? getString(q, "Filter", "All") : "All";
                String text = getString(q, "SearchText", "");
                Set<Long> senders = longs(q, "SendMembers");
                List<Msg> box = filter(st.messages.values(), x -> inBox(x, m) && matches(x, x.boxes.get(m), filterName, text)
                        && (senders.isEmpty() || senders.contains(x.sender)));
                Paged pg = page(box, q, count);
                JsonArray list = new JsonArray();
                for (Msg x : pg.rows) {
                    Box b = x.boxes.get(m);
                    list.add(obj("MessageKey", x.key, "Contents", preview(x), "AttachFile", !x.files.isEmpty(), "Bookmark", b.bookmark,
                            "SendDate", x.sendDate, "SendMemberKey", x.sender, "Read", b.read, "Type", x.type, "Important", x.important,
                            "ResponseType", b.response));
                }
                if (type == 4009) {
                    s.wire.send(4009, 0, obj("Direction", pg.direction, "Unread", unread(st, m), "List", list));
                } else {
                    s.wire.send(4022, 0, obj("MessageReserveCount", reserveCount(st, m), "Filter", filterName, "Type", getString(q, "Type", "Last"),
                            "LastKey", pg.lastKey, "Unread", unread(st, m), "List", list));
                }
                return true;
            }
            case 4004: // sent box
            case 4020: { // sent box searched / filtered
                String filterName = type == 4020 ? getString(q, "Filter", "All") : "All";
                String text = getString(q, "SearchText", "");
                Set<Long> receivers = longs(q, "ReceiveMembers");
                List<Msg> box = filter(st.messages.values(), x -> x.sender == m && !x.senderDeleted && matches(x, null, filterName, text)
                        && (receivers.isEmpty() || x.everyone().stream().anyMatch(receivers::contains)));
                Paged pg = page(box, q, count);
                JsonArray list = new JsonArray();
                for (Msg x : pg.rows) {
                    list.add(obj("MessageKey", x.key, "Contents", preview(x), "AttachFile", !x.files.isEmpty(), "Bookmark", x.senderBookmark,
                            "Important", x.important, "SendDate", x.sendDate, "ReceiveMembers", x.receive));
                }
                if (type == 4004) {
                    s.wire.send(4004, 0, obj("Direction", pg.direction, "MessageReserveCount", reserveCount(st, m), "List", list));
                } else {
                    s.wire.send(4020, 0, obj("MessageReserveCount", reserveCount(st, m), "Filter", filterName, "Type", getString(q, "Type", "Last"),
                            "LastKey", pg.lastKey, "List", list));
                }
                return true;
            }
            case 4008: { // reserved messages, soonest first; Low pages on after a key
                List<Msg> mine = filter(st.reserved.values(), x -> x.sender == m);
                mine.sort(Comparator.comparingLong((Msg x) -> x.key));
                boolean paging = "Direction".equals(getString(q, "Type", "")) && key > 0;
                JsonArray list = new JsonArray();
                for (Msg x : mine) {
                    if (paging && x.key <= key) continue;
                    if (list.size() == count) break;
                    list.add(obj("MessageKey", x.key, "Contents", preview(x), "AttachFile", !x.files.isEmpty(), "Bookmark", false,
                            "SendDate", x.sendDate, "ReceiveMembers", x.receive, "Type", x.type, "Important", x.important));
                }
                s.wire.send(4008, 0, obj("Direction", paging ? getString(q, "Direction", "Low") : "",
                        "LastKey", mine.isEmpty() ? 0 : mine.get(mine.size() - 1).key, "List", list));
                return true;
            }
            case 4100:
                send(svc, st, m, q, 0);
                return true;
            case 4102: // the member opened a received message
                if (msg != null && msg.boxes.containsKey(m)) read(svc, st, msg, m);
                return true;
            case 4103: // delete a sent message
                if (msg == null || msg.sender != m) return true;
                msg.senderDeleted = true;
                long v3 = addDelete(svc, st.sentDeletes, msg.key, m);
                svc.push(m, 4103, obj("MessageKey", msg.key, "MessageDeleteVersion", v3, "AttachFile", !msg.files.isEmpty(), "Unread", unread(st, m)));
                return true;
            case 4108: // delete received messages
            case 4109: { // delete sent messages
                JsonArray done = new JsonArray();
                for (JsonElement e : array(q, "Delete")) {
                    Msg x = st.messages.get(getLong(e.getAsJsonObject(), "MessageKey", 0));
                    if (x == null) continue;
                    if (type == 4108 && x.boxes.containsKey(m)) {
                        x.boxes.get(m).deleted = true;
                        addDelete(svc, st.receiveDeletes, x.key, m);
                    } else if (type == 4109 && x.sender == m) {
                        x.senderDeleted = true;
                        addDelete(svc, st.sentDeletes, x.key, m);
                    } else {
                        continue;
                    }
                    done.add(obj("MessageKey", x.key));
                }
                svc.push(m, type, obj("Delete", done, "Unread", unread(st, m)));
                return true;
            }
            case 4105: { // detail
                boolean mine = msg != null && msg.sender == m;
                if (msg == null || !mine && !msg.boxes.containsKey(m)) {
                    s.wire.send(4105, 0, obj("MessageKey", key, "Delete", true));
                    return true;
                }
                boolean deleted = mine ? msg.senderDeleted : msg.boxes.get(m).deleted;
                JsonObject o = obj("MessageKey", msg.key, "MemberKey", msg.sender, "Contents", msg.contents, "SendDate", msg.sendDate,
                        "AttachFile", !msg.files.isEmpty(), "Tag", getLong(q, "Tag", 0), "Compress", msg.compress, "Delete", deleted,
                        "Type", msg.type, "Important", msg.important);
                memberObjects(o, msg, m, false);
                o.add("Files", files(svc, msg));
                s.wire.send(4105, 0, o);
                return true;
            }
            case 4106: { // who has read a message
                if (msg == null || msg.sender != m && !msg.boxes.containsKey(m)) return true;
                JsonObject o = obj("MessageKey", msg.key, "Tag", getLong(q, "Tag", 0));
                memberObjects(o, msg, m, true);
                s.wire.send(4106, 0, o);
                return true;
            }
            case 4200: { // is this reservation time accepted?
                long now = now(), at = getLong(q, "SendDate", 0);
                boolean ok = at > now;
                s.wire.send(4200, 0, obj("Result", ok, "CompanyKey", svc.data.companyKey, "MemberKey", m, "SendDate", at, "Tag", getLong(q, "Tag", 0),
                        "ReserveDate", now));
                return true;
            }
            case 4201: {
                long at = getLong(q, "SendDate", 0);
                Msg r = newMsg(st, m, q, at, st.nextReserveKey++);
                st.reserved.put(r.key, r);
                JsonObject o = obj("MessageKey", r.key, "MemberKey", m, "Contents", r.contents, "SendDate", r.sendDate, "Tag", getLong(q, "Tag", 0),
                        "Compress", r.compress, "MessageReserveCount", reserveCount(st, m), "Important", r.important);
                members(o, r, m, true);
                if (!r.files.isEmpty()) o.add("Files", files(svc, r));
                svc.push(m, 4201, o);
                return true;
            }
            case 4202: { // send a reserved message now: it goes out as at its time, then 4202 closes the sender's view
                Msg r = st.reserved.get(key);
                if (r == null || r.sender != m) return true;
                st.reserved.remove(key);
                r.key = st.nextMessageKey++;
                r.sendDate = now();
                deliver(svc, st, r, 0, key);
                svc.push(m, 4202, obj("MessageKey", key));
                return true;
            }
            case 4203: { // delete a reserved message
                Msg r = st.reserved.get(key);
                if (r == null || r.sender != m) return true;
                st.reserved.remove(key);
                svc.push(m, 4203, obj("MessageKey", key, "MessageDeleteVersion", svc.data.nextVersion()));
                return true;
            }
            case 4204: { // reserved message detail
                Msg r = st.reserved.get(key);
                if (r == null || r.sender != m) return true;
                JsonObject o = obj("MessageKey", r.key, "MemberKey", r.sender, "Contents", r.contents, "SendDate", r.sendDate,
                        "AttachFile", !r.files.isEmpty(), "Tag", getLong(q, "Tag", 0), "Compress", r.compress);
                memberObjects(o, r, m, false);
                o.add("Files", files(svc, r));
                s.wire.send(4204, 0, o);
                return true;
            }
            case 4300: // bookmark a sent message
            case 4301: { // bookmark a received message
                boolean check = q.has("Check") && q.get("Check").getAsBoolean();
                if (msg == null) return true;
                if (type == 4300 && msg.sender == m) msg.senderBookmark = check;
                else if (type == 4301 && msg.boxes.containsKey(m)) msg.boxes.get(m).bookmark = check;
                else return true;
                svc.push(m, type, obj("MessageKey", msg.key, "Check", check));
                return true;
            }
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- the server's own API (tests, tools)

    /** A member's received box, newest first: {MessageKey, SendMemberKey, Text, Read, Bookmark, Files[names]} each. */
    public static List<JsonObject> received(MessengerServer server, long memberKey) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            Store st = store(svc);
            List<JsonObject> box = new ArrayList<>();
            for (Msg x : filter(st.messages.values(), x -> inBox(x, memberKey))) {
                JsonArray names = new JsonArray();
                for (JsonElement f : files(svc, x)) names.add(f.getAsJsonObject().get("FileName"));
                Box b = x.boxes.get(memberKey);
                box.add(0, obj("MessageKey", x.key, "SendMemberKey", x.sender, "Text", plainText(x), "Read", b.read, "Bookmark", b.bookmark,
                        "Files", names));
            }
            return box;
        }
    }

    /** A member sends a message (HTML) as his app would (4100): delivered now to those connected. Returns its key. */
    public static long send(MessengerServer server, long from, String html, List<Long> receivers, List<Long> fileKeys) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            JsonObject q = obj("Contents", deflate(html), "Compress", true, "ReceiveMembers", receivers, "FileKeys", fileKeys);
            return send(svc, store(svc), from, q, 0).key;
        }
    }

    // ---------------------------------------------------------------- sending

    private static Msg newMsg(Store st, long m, JsonObject q, long sendDate, long key) {
        Msg x = new Msg();
        x.key = key;
        x.sender = m;
        x.contents = getString(q, "Contents", "");
        x.compress = q.has("Compress") && q.get("Compress").getAsBoolean();
        x.important = q.has("Important") && q.get("Important").getAsBoolean();
        x.confirm = q.has("Confirm") && q.get("Confirm").getAsBoolean();
        x.responseType = (int) getLong(q, "ResponseType", 0);
        x.responseKey = getLong(q, "ResponseMessageKey", 0);
        x.sendDate = sendDate;
        x.receive.addAll(longs(q, "ReceiveMembers"));
        x.refer.addAll(longs(q, "ReferMembers"));
        x.hidden.addAll(longs(q, "HiddenReferMembers"));
        x.files.addAll(longs(q, "FileKeys"));
        return x;
    }

    /** 4100: stored, echoed to the sender (4100) and delivered to every receiver, cc and hidden cc (4101). */
    private static Msg send(ChatService svc, Store st, long m, JsonObject q, long reserveKey) {
        Msg x = newMsg(st, m, q, now(), st.nextMessageKey++);
        deliver(svc, st, x, getLong(q, "Tag", 0), reserveKey);
        return x;
    }

    static void deliver(ChatService svc, Store st, Msg x, long tag, long reserveKey) {
        for (long k : x.everyone()) if (k != x.sender) x.boxes.putIfAbsent(k, new Box());
        st.messages.put(x.key, x);
        if (x.responseKey > 0 && st.messages.containsKey(x.responseKey)) {
            Box answered = st.messages.get(x.responseKey).boxes.get(x.sender);
            if (answered != null) answered.response = x.responseType;
        }
        JsonArray files = files(svc, x);

        JsonObject own = obj("MessageKey", x.key, "MemberKey", x.sender, "Contents", x.contents, "SendDate", x.sendDate, "Tag", tag,
                "Compress", x.compress, "MessageReserveKey", reserveKey, "MessageReserveCount", reserveCount(st, x.sender), "Type", x.type,
                "Important", x.important, "ResponseMessageKey", x.responseKey, "ResponseType", x.responseType);
        members(own, x, x.sender, true);
        if (files.size() > 0) own.add("Files", files);
        svc.push(x.sender, 4100, own);

        for (long k : x.boxes.keySet()) {
            JsonObject in = obj("MessageKey", x.key, "MemberKey", x.sender, "Contents", x.contents, "SendDate", x.sendDate,
                    "Compress", x.compress, "Unread", unread(st, k), "Type", x.type, "Important", x.important);
            members(in, x, k, true);
            if (files.size() > 0) in.add("Files", files);
            svc.push(k, 4101, in);
        }
    }

    /** Reserved messages whose time has come are sent as their sender wrote them (4100 names the reserve key). */
    static void sendDueReserved(ChatService svc, Store st) {
        long now = now();
        for (Msg r : new ArrayList<>(st.reserved.values())) {
            if (r.sendDate > now) continue;
            st.reserved.remove(r.key);
            long reserveKey = r.key;
            r.key = st.nextMessageKey++;
            r.sendDate = now;
            deliver(svc, st, r, 0, reserveKey);
        }
    }

    /** 4102 to the reader and to the sender. */
    private static void read(ChatService svc, Store st, Msg x, long m) {
        Box b = x.boxes.get(m);
        if (b.read) return;
        b.read = true;
        b.readDate = now();
        long v = svc.data.nextVersion();
        st.reads.put(v, new Row(v, v, obj("MessageKey", x.key, "MemberKey", m, "Read", true, "ReadDate", b.readDate)));
        for (long k : new long[] {m, x.sender}) {
            svc.push(k, 4102, obj("MessageKey", x.key, "MemberKey", m, "ReadDate", b.readDate, "MessageReadVersion", v, "Unread", unread(st, k)));
        }
    }

    private static long addDelete(ChatService svc, Map<Long, Row> table, long messageKey, long m) {
        long v = svc.data.nextVersion();
        table.put(v, new Row(v, v, obj("MessageKey", messageKey, "MemberKey", m)));
        return v;
    }

    // ---------------------------------------------------------------- views

    private static boolean inBox(Msg x, long m) {
        Box b = x.boxes.get(m);
        return b != null && !b.deleted;
    }

    private static boolean visible(Store st, Row r, long m) {
        Msg x = st.messages.get(r.data.get("MessageKey").getAsLong());
        return x != null && (x.sender == m || x.boxes.containsKey(m));
    }

    /** The filter (All, Unread, Bookmark, File, Important) and the search text (in the text of the message, any case). */
    private static boolean matches(Msg x, Box b, String filterName, String text) {
        boolean ok;
        switch (filterName) {
            case "Unread":
                ok = b != null && !b.read;
                break;
            case "Bookmark":
                ok = b != null ? b.bookmark : x.senderBookmark;
                break;
            case "File":
                ok = !x.files.isEmpty();
                break;
            case "Important":
                ok = x.important;
                break;
            default:
                ok = true;
        }
        return ok && (text.isEmpty() || plainText(x).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)));
    }

    static final class Paged {
        final List<Msg> rows = new ArrayList<>();
        String direction = "";
        long lastKey;
    }

    /** Newest first. Type Last (or no anchor key): the newest page; Direction (or search Type) Low: older than the key; High: newer than it. */
    private static Paged page(List<Msg> box, JsonObject q, int count) {
        box.sort(Comparator.comparingLong((Msg x) -> x.key).reversed());
        Paged p = new Paged();
        long key = getLong(q, "MessageKey", 0);
        String dir = getString(q, "Direction", getString(q, "Type", "")); // searches page with Type Low
        boolean anchored = key > 0 && ("Low".equals(dir) || "High".equals(dir));
        if (anchored) p.direction = dir;
        List<Msg> rest = filter(box, x -> !anchored || ("Low".equals(dir) ? x.key < key : x.key > key));
        if ("High".equals(p.direction)) {
            // the count nearest the anchor
            p.rows.addAll(rest.subList(Math.max(0, rest.size() - count), rest.size()));
        } else {
            p.rows.addAll(rest.subList(0, Math.min(count, rest.size())));
        }
        p.lastKey = box.isEmpty() ? 0 : box.get(box.size() - 1).key;
        return p;
    }

    /** ReceiveMembers / ReferMembers as key lists; HiddenReferMembers only for the sender and, of himself, a hidden receiver. */
    private static void members(JsonObject o, Msg x, long viewer, boolean withHidden) {
        o.add("ReceiveMembers", ServerData.json(x.receive));
        o.add("ReferMembers", ServerData.json(x.refer));
        List<Long> hidden = new ArrayList<>();
        if (withHidden || x.sender == viewer) {
            for (long k : x.hidden) if (x.sender == viewer || k == viewer) hidden.add(k);
        }
        o.add("HiddenReferMembers", ServerData.json(hidden));
    }

    /** The same three lists as {MemberKey[, Read, ReadDate]} objects (4105, 4106, 4204). */
    private static void memberObjects(JsonObject o, Msg x, long viewer, boolean withRead) {
        String[] names = {"ReceiveMembers", "ReferMembers", "HiddenReferMembers"};
        List<List<Long>> lists = List.of(x.receive, x.refer, x.hidden);
        for (int i = 0; i < 3; i++) {
            JsonArray a = new JsonArray();
            for (long k : lists.get(i)) {
                if (i == 2 && x.sender != viewer && k != viewer) continue;
                JsonObject e = obj("MemberKey", k);
                Box b = x.boxes.get(k);
                if (withRead) {
                    e.addProperty("Read", b != null && b.read);
                    e.addProperty("ReadDate", b != null ? b.readDate : 0);
                }
                a.add(e);
            }
            o.add(names[i], a);
        }
    }

    private static JsonArray files(ChatService svc, Msg x) {
        JsonArray a = new JsonArray();
        for (long k : x.files) {
            Row f = svc.data.files.get(k);
            if (f != null) a.add(f.data.deepCopy());
        }
        return a;
    }

    /** A list row shows plain text; an approval message its request (the client builds the line from it). */
    private static JsonElement preview(Msg x) {
        if (x.type >= 1 && x.type <= 3) {
            try {
                return JsonParser.parseString(x.compress ? inflate(x.contents) : x.contents);
            } catch (RuntimeException e) {
                // not a request: shown as text
            }
        }
        return ServerData.json(plainText(x));
    }

    static String plainText(Msg x) {
        String html = x.compress ? inflate(x.contents) : x.contents;
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    private static int unread(Store st, long m) {
        int n = 0;
        for (Msg x : st.messages.values()) {
            Box b = x.boxes.get(m);
            if (b != null && !b.deleted && !b.read) n++;
        }
        return n;
    }

    private static int reserveCount(Store st, long m) {
        return filter(st.reserved.values(), x -> x.sender == m).size();
    }

    // ---------------------------------------------------------------- approval (HTTPS POST /api/app/approval/request)

    /**
     * Type = the page of a request (Contents: deflate + Base64 HTML); Value 1 approves, 2 rejects. The approver is the
     * member the request was sent to (Man_ID) with his password hash (Man_PW). A decision is told to the requester as
     * a message of type 2 (approved) or 3 (rejected).
     */
    static void approval(ChatService svc, HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        JsonObject answer;
        synchronized (svc.data) {
            answer = approvalAnswer(svc, store(svc), form);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject approvalAnswer(ChatService svc, Store st, Map<String, String> form) {
        JsonObject a = st.approvals.get(parseLong(form.get("ApprovalKey")));
        long approver = -1;
        for (Row r : svc.data.members.values()) {
            if (!r.deleted && r.data.get("MemberID").getAsString().equalsIgnoreCase(form.getOrDefault("Man_ID", ""))) approver = r.key;
        }
        if (a == null || approver != a.get("Approver").getAsLong()) {
            return obj("Result", false, "Error", deflate("<html><body><p>This approval request does not exist.</p></body></html>"));
        }
        String state = a.get("State").getAsString();
        if (form.containsKey("Value")) {
            if (!svc.data.passwordHashes.get(approver).equalsIgnoreCase(form.getOrDefault("Man_PW", ""))) {
                return obj("Result", false, "Error", "The password is incorrect.");
            }
            if (!"Waiting".equals(state)) return obj("Result", false, "Error", "The request has already been decided.");
            boolean approve = "1".equals(form.get("Value"));
            a.addProperty("State", approve ? "Approved" : "Rejected");
            Msg x = new Msg();
            x.key = st.nextMessageKey++;
            x.sender = approver;
            x.type = approve ? 2 : 3;
            x.compress = true;
            x.contents = deflate(request(a).toString());
            x.sendDate = now();
            x.receive.add(a.get("MemberKey").getAsLong());
            deliver(svc, st, x, 0, 0);
            return obj("Result", true);
        }
        String html = "<html><body><h3>" + a.get("Title").getAsString() + "</h3><p>" + a.get("Contents").getAsString() + "</p><p>State: " + state
                + "</p></body></html>";
        return obj("Result", true, "ApprovalKey", a.get("ApprovalKey"), "ApprovalType", a.get("ApprovalType"), "IsApproval", !"Waiting".equals(state),
                "AdminPageUrl", "", "RequestUrl", a.get("Url"), "UseAuth", a.get("UseAuth"), "Contents", deflate(html));
    }

    /** What an approval message carries (the client reads ApprovalKey, ApprovalType, MemberKey and Url). */
    private static JsonObject request(JsonObject a) {
        return obj("ApprovalKey", a.get("ApprovalKey"), "ApprovalType", a.get("ApprovalType"), "MemberKey", a.get("MemberKey"), "Url", a.get("Url"));
    }

    // ---------------------------------------------------------------- seed

    /** seed.json "Messages" [{SendMemberKey, Contents (HTML), SendDate, Important, ReceiveMembers, ReferMembers, HiddenReferMembers, Read[], Files[]}] and "Approvals". */
    private static void seed(ChatService svc, Store st) {
        JsonObject seed = svc.data.seed;
        if (seed.has("Messages")) {
            for (JsonElement e : seed.getAsJsonArray("Messages")) {
                JsonObject o = e.getAsJsonObject();
                Msg x = new Msg();
                x.key = st.nextMessageKey++;
                x.sender = o.get("SendMemberKey").getAsLong();
                x.contents = deflate(o.get("Contents").getAsString());
                x.compress = true;
                x.important = o.has("Important") && o.get("Important").getAsBoolean();
                x.sendDate = o.get("SendDate").getAsLong();
                x.receive.addAll(longs(o, "ReceiveMembers"));
                x.refer.addAll(longs(o, "ReferMembers"));
                x.hidden.addAll(longs(o, "HiddenReferMembers"));
                for (JsonElement f : array(o, "Files")) {
                    x.files.add(addFile(svc, x.sender, f.getAsJsonObject(), x.sendDate));
                }
                for (long k : x.everyone()) x.boxes.put(k, new Box());
                for (long k : longs(o, "Read")) {
                    x.boxes.get(k).read = true;
                    x.boxes.get(k).readDate = x.sendDate + 60;
                }
                st.messages.put(x.key, x);
            }
        }
        if (seed.has("Approvals")) {
            for (JsonElement e : seed.getAsJsonArray("Approvals")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.addProperty("State", "Waiting");
                st.approvals.put(a.get("ApprovalKey").getAsLong(), a);
                Msg x = new Msg();
                x.key = st.nextMessageKey++;
                x.sender = a.get("MemberKey").getAsLong();
                x.type = 1;
                x.compress = true;
                x.contents = deflate(request(a).toString());
                x.sendDate = a.get("SendDate").getAsLong();
                x.receive.add(a.get("Approver").getAsLong());
                x.boxes.put(a.get("Approver").getAsLong(), new Box());
                st.messages.put(x.key, x);
            }
        }
    }

    /** A file as the file server would have stored it (the file object MessengerSocketClient reads), under a new key. */
    static long addFile(ChatService svc, long memberKey, JsonObject f, long sendDate) {
        long key = ServerData.nextKey(svc.data.files, 70000);
        String name = f.get("FileName").getAsString();
        int dot = name.lastIndexOf('.');
        JsonObject file = obj("FileKey", key, "PFileKey", 0, "MemberKey", memberKey, "FileName", name, "FilePath", getString(f, "FilePath", "/" + key),
                "FileSize", getLong(f, "FileSize", 0), "Extension", dot < 0 ? "" : name.substring(dot + 1), "SendDate", sendDate, "IsFile", true);
        svc.data.files.put(key, new Row(key, svc.data.nextVersion(), file));
        return key;
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static <T> List<T> filter(Iterable<T> items, Predicate<T> p) {
        List<T> list = new ArrayList<>();
        for (T t : items) if (p.test(t)) list.add(t);
        return list;
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static Set<Long> longs(JsonObject o, String name) {
        Set<Long> keys = new LinkedHashSet<>();
        for (JsonElement e : array(o, name)) keys.add(e.getAsLong());
        return keys;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The client's TextUtil.compressBase64: zlib deflate, then Base64. */
    static String deflate(String text) {
        Deflater d = new Deflater();
        d.setInput(text.getBytes(StandardCharsets.UTF_8));
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) out.write(buf, 0, d.deflate(buf));
        d.end();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static String inflate(String b64) {
        try {
            Inflater i = new Inflater();
            i.setInput(Base64.getMimeDecoder().decode(b64));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!i.finished()) {
                int n = i.inflate(buf);
                if (n == 0 && (i.needsInput() || i.needsDictionary())) break;
                out.write(buf, 0, n);
            }
            i.end();
            return out.toString(StandardCharsets.UTF_8);
        } catch (DataFormatException | RuntimeException e) {
            return b64;
        }
    }
}
