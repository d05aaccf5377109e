// A stand-in replacement for the messenger server, written from the client's code: the HTTPS answers to the actions
// of a push notification (as the client's fcm.NotificationSendTask / NotificationReadTask post them). The app posts JSON
// {CompanyKey, MemberKey, Type "Chat"|"Message", ...} and reads {Result, Message}.
//   /api/notification/send  Chat: RoomKey, Contents → a chat in the room (as 3210); Message: ResponseMessageKey,
//                           ResponseType "Reply"|"ReplyAll", Contents → a reply message (as 4100) to the sender / to all
//   /api/notification/read  Chat: RoomKey, ChatKey → the room read up to that chat (as 3212); Message: MessageKey (as 4102)
// The member's online apps get the usual pushes of those requests.
package messengerserver;

import static messengerserver.ServerData.getLong;
import static messengerserver.ServerData.getString;
import static messengerserver.ServerData.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

final class NotificationRoutes {

    private NotificationRoutes() {
    }

    static void routes(MessengerServer server, HttpsServer https) {
        https.createContext("/api/notification/send", ex -> answer(ex, send(server, body(ex))));
        https.createContext("/api/notification/read", ex -> answer(ex, read(server, body(ex))));
    }

    private static JsonObject send(MessengerServer server, JsonObject q) throws IOException {
        ChatService chat = server.chat();
        long m = getLong(q, "MemberKey", 0);
        String type = getString(q, "Type", "");
        String text = getString(q, "Contents", "");
        synchronized (chat.data) {
            if (!known(chat, q)) return failed("Unknown member.");
            server.record("notification/send:" + m);
            if (text.trim().isEmpty()) return failed("Enter a reply.");
            if ("Chat".equals(type)) {
                long roomKey = getLong(q, "RoomKey", 0);
                if (!chat.data.inRoom(roomKey, m)) return failed("You are not in this room.");
                chat.actAs(m, 3210, obj("RoomKey", roomKey, "Contents", text, "EmoticonKey", 0, "LogType", 1));
                return obj("Result", true, "Message", "");
            }
            if ("Message".equals(type)) {
                MessageRequests.Msg original = MessageRequests.store(chat).messages.get(getLong(q, "ResponseMessageKey", 0));
                if (original == null || !original.boxes.containsKey(m)) return failed("The message is gone.");
                Set<Long> to = new LinkedHashSet<>();
                to.add(original.sender);
                if ("ReplyAll".equals(getString(q, "ResponseType", ""))) {
                    to.addAll(original.receive);
                    to.addAll(original.refer);
                }
                to.remove(m);
                JsonArray receivers = new JsonArray();
                for (long k : to) receivers.add(k);
                String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                chat.actAs(m, 4100, obj("ReceiveMembers", receivers, "Contents", html, "Compress", false,
                        "ResponseMessageKey", original.key, "ResponseType", 1));
                return obj("Result", true, "Message", "");
            }
            return failed("Unknown type.");
        }
    }

    private static JsonObject read(MessengerServer server, JsonObject q) throws IOException {
        ChatService chat = server.chat();
        long m = getLong(q, "MemberKey", 0);
        String type = getString(q, "Type", "");
        synchronized (chat.data) {
            if (!known(chat, q)) return failed("Unknown member.");
            server.record("notification/read:" + m);
            if ("Chat".equals(type)) {
                chat.actAs(m, 3212, obj("RoomKey", getLong(q, "RoomKey", 0), "ChatKey", getLong(q, "ChatKey", 0)));
            } else if ("Message".equals(type)) {
                chat.actAs(m, 4102, obj("MessageKey", getLong(q, "MessageKey", 0)));
            } else {
                return failed("Unknown type.");
            }
            return obj("Result", true, "Message", "");
        }
    }

    private static boolean known(ChatService chat, JsonObject q) {
        return getLong(q, "CompanyKey", 0) == chat.data.companyKey && chat.data.members.get(getLong(q, "MemberKey", 0)) != null;
    }

    private static JsonObject failed(String message) {
        return obj("Result", false, "Message", message);
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try {
            return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void answer(HttpExchange ex, JsonObject answer) throws IOException {
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
