// A stand-in replacement for the messenger server, written from the client's code: the settings area's requests.
// 8100 (push token and notification settings, MessengerSocketClient.registerPushToken) and 8101 (one custom message
// alarm on/off, setCustomAlarmEnabled) are kept per member; the client reads no reply to either. Over HTTPS it serves
// the privacy policy page the settings screen shows (ActivityPrivacyProtectPolicy: httpsBaseUrl = https://<address>/api, + /web/privacy_protect_policy.html).
// The public methods let a test read what a member's app has sent.
package messengerserver;

import static messengerserver.ServerData.getLong;
import static messengerserver.ServerData.getString;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class SettingRequests {

    static final String PRIVACY_POLICY_PATH = "/api/web/privacy_protect_policy.html";

    private SettingRequests() {
    }

    static boolean handle(ChatService svc, ChatService.Session s, int type, JsonObject q) {
        ServerData data = svc.data;
        switch (type) {
            case 8100:
                s.pushSettings = q;
                data.pushSettings.put(s.memberKey, q.deepCopy());
                return true;
            case 8101:
                data.customAlarms.computeIfAbsent(s.memberKey, k -> new HashMap<>()).put(getLong(q, "MessageType", 0), q.get("Mode").getAsBoolean());
                return true;
            default:
                return false;
        }
    }

    /** The HTTPS pages of the settings screens. */
    static void routes(MessengerServer server, HttpsServer https) {
        https.createContext(PRIVACY_POLICY_PATH, ex -> privacyPolicy(server, ex));
    }

    private static void privacyPolicy(MessengerServer server, HttpExchange ex) throws IOException {
        String company;
        synchronized (server.chat().data) {
            company = getString(server.chat().data.seed.getAsJsonObject("Company"), "CompanyName", server.chat().data.companyCode);
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
                + "<h1>Privacy policy</h1><p>" + company + " keeps the messages, files and profile details you exchange in this"
                + " messenger on its own server, only for running the service, and shares them with no one else.</p></body></html>";
        byte[] out = page.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The notification settings a member's app last sent (8100: Noti, Chat, Message, Notice, MessageRead, Sound, Vibrate, NotiPopup, NotiType ...), or null. */
    public static JsonObject pushSettings(MessengerServer server, long memberKey) {
        ServerData data = server.chat().data;
        synchronized (data) {
            JsonObject o = data.pushSettings.get(memberKey);
            return o == null ? null : o.deepCopy();
        }
    }

    /** Whether a member has a chat connection open (logging out closes it). */
    public static boolean isOnline(MessengerServer server, long memberKey) {
        ChatService svc = server.chat();
        synchronized (svc.data) {
            return svc.online.containsKey(memberKey);
        }
    }

    /** A member's switch for one custom message alarm as last sent (8101), or null when never sent. */
    public static Boolean customAlarm(MessengerServer server, long memberKey, long messageType) {
        ServerData data = server.chat().data;
        synchronized (data) {
            return data.customAlarms.getOrDefault(memberKey, new HashMap<>()).get(messageType);
        }
    }
}
