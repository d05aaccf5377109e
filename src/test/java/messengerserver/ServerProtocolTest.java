/*
 * Talks to MessengerServer the way the app does, without Android. It logs in over HTTPS, trusting
 * only the server's own store, then opens chat connections with the app's Connection and
 * CryptoHelper. Packets are built with the app's package-private Packet class through reflection.
 * connect answers the two handshake packets itself and queues every other packet as JSON tagged
 * with its type under "_type". next takes packets off that queue until the wanted type appears,
 * discarding the others. The test checks a failed and a good login, alice's hello and member sync,
 * and that her message in room 501 is echoed to her and relayed to bob.
 */
package messengerserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.crypto.HashUtil;
import app.net.Connection;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The replacement server spoken to as the app speaks: HTTPS login, then the chat handshake with the app's own classes. */
public class ServerProtocolTest {

    private MessengerServer server;

    @Before
    public void start() throws Exception {
        Security.addProvider(new BouncyCastleProvider()); // AES/CBC/PKCS7Padding, as Android has it
        server = MessengerServer.start(new Properties());
    }

    @After
    public void stop() {
        // Stopping after each test frees the server before the next test starts a new one.
        server.stop();
    }

    @Test
    public void loginHandshakeSyncAndRelay() throws Exception {
        // A wrong password still returns JSON, with Result false and a non-empty error message.
        JsonObject wrong = login("alice", "nope");
        assertFalse(wrong.get("Result").getAsBoolean());
        assertFalse(wrong.get("ErrorMessage").getAsString().isEmpty());
        JsonObject ok = login("alice", "alice123");
        assertTrue(ok.get("Result").getAsBoolean());
        // The login answer names the chat port, and it must equal the port the server reports.
        assertEquals(server.chatPort(), ok.get("ChatServerPort").getAsInt());

        Link alice = connect(ok.get("ChatServerPort").getAsInt(), "alice", "alice123");
        JsonObject hello = next(alice, 1003);
        assertEquals(101, hello.get("MemberKey").getAsLong());
        // Only a lower bound of 2 is checked for the heartbeat value.
        assertTrue(hello.get("Heartbeat").getAsInt() >= 2);
        // The version sent in packet 1004 is kept so it can be compared with the sync answer.
        long memberVersion = next(alice, 1004).get("OrganizationMemberVersion").getAsLong();

        // The sync starts from version 0 with a count of 100, so all five members come back in one
        // InsertOrUpdate array.
        send(alice, 2000, "{\"Type\":\"Member\",\"OrganizationMemberVersion\":0,\"Count\":100,\"Tag\":0}");
        JsonObject members = next(alice, 2000);
        assertEquals(memberVersion, members.get("CurrentVersion").getAsLong());
        assertEquals(5, members.getAsJsonObject("Member").getAsJsonArray("InsertOrUpdate").size());

        Link bob = connect(server.chatPort(), "bob", "bob123");
        // Reading bob's 1004 confirms his login finished before alice's queue is read for his
        // presence.
        next(bob, 1004);
        assertEquals("Mobile", next(alice, 2901).get("State").getAsString()); // bob's presence, pushed
        // The sender gets her message back as type 3210, and the other member gets it as 3211 with
        // one unread.
        send(alice, 3210, "{\"TempChatKey\":0,\"RoomKey\":501,\"Contents\":\"hi bob\",\"LogType\":1}");
        assertEquals("hi bob", next(alice, 3210).get("Contents").getAsString());
        JsonObject relayed = next(bob, 3211);
        assertEquals(101, relayed.get("MemberKey").getAsLong());
        assertEquals(1, relayed.get("Unread").getAsInt());
    }

    private JsonObject login(String id, String password) throws Exception {
        // The SSL context trusts only the certificates in the server's trust store, opened with
        // the server's store password.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(server.trustStore())) {
            trust.load(in, MessengerServer.STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        // as LoginTask: https:// + entered address + /api, then /app/auth/login
        HttpsURLConnection http = (HttpsURLConnection) new URL("https://" + server.address() + "/api/app/auth/login").openConnection();
        http.setSSLSocketFactory(ssl.getSocketFactory());
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The password goes in the form hashed by HashUtil, as it does in the chat login
            // below.
            out.write(("CompanyCode=1&MemberID=" + id + "&Password=" + HashUtil.hash(password)
                    + "&Device=Android&ClientVersion=1.0&AESPassword=x+y/z=").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A chat connection: the app's Connection and CryptoHelper; received packets (JSON + "_type") are queued. */
    private static final class Link {
        /**
         * Filled from the Connection's data callback and drained by next on the test thread.
         */
        final BlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
        /**
         * One codec per link, used to decrypt and encrypt every packet on that connection.
         */
        final CryptoHelper codec = new CryptoHelper();
        Connection conn;
    }

    /** Connects as MessengerSocketClient.onData does: 1000 → 1001 (RSA), 1002 → login JSON. */
    private Link connect(int port, String id, String password) throws Exception {
        Link link = new Link();
        BlockingQueue<JsonObject> queue = link.queue;
        CryptoHelper codec = link.codec;
        // A one-element array lets the listener, created before the Connection exists, reach that
        // Connection to send replies.
        Connection[] conn = new Connection[1];
        conn[0] = new Connection(new Connection.Listener() {
            @Override
            public void onData(ChannelHandlerContext ctx, ByteBuf buf) {
                try {
                    byte[] data = new byte[buf.readableBytes()];
                    buf.readBytes(data);
                    // Every incoming buffer is decrypted first; the packet type is the int at
                    // offset 0.
                    ByteBuf p = codec.decryptBytes(data);
                    int type = p.getInt(0);
                    if (type == 1000) {
                        // In packet 1000, the int at offset 16 is the length of the key bytes that
                        // start at offset 20. They go back in packet 1001 through
                        // encryptSessionKey, framed by encryptFramed.
                        byte[] sym = new byte[p.getInt(16)];
                        p.getBytes(20, sym);
                        conn[0].send(codec.encryptFramed(packet(1001, codec.encryptSessionKey(sym))));
                    } else if (type == 1002) {
                        // Packet 1002 is answered with the login JSON, using the same password
                        // hash as the HTTPS login.
                        String login = "{\"CompanyCode\":\"1\",\"MemberID\":\"" + id + "\",\"Password\":\"" + HashUtil.hash(password) + "\",\"Device\":\"Android\"}";
                        conn[0].send(codec.encryptBytes(packet(1002, login.getBytes(StandardCharsets.UTF_8))));
                    } else {
                        // Other packets hold a 16-byte header, the JSON body and a trailing NUL,
                        // so the body is the capacity minus 17 bytes, read from offset 16. For
                        // example, a capacity of 60 gives 43 body bytes.
                        byte[] body = new byte[p.capacity() - 17];
                        p.getBytes(16, body);
                        JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                        json.addProperty("_type", type);
                        queue.add(json);
                    }
                } catch (Exception e) {
                    // Failures are rethrown unchecked because onData cannot throw checked
                    // exceptions.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String s) {
            }

            @Override
            public void onClosed() {
            }
        });
        // connect must succeed. The handshake then runs inside the callbacks, and its outcome
        // shows only through the packets next receives.
        assertTrue(conn[0].connect("127.0.0.1", port));
        link.conn = conn[0];
        return link;
    }

    private static void send(Link link, int type, String json) throws Exception {
        link.conn.send(link.codec.encryptBytes(packet(type, json.getBytes(StandardCharsets.UTF_8))));
    }

    private static JsonObject next(Link link, int type) throws InterruptedException {
        // Each poll waits up to 10 s, and the loop ends when a poll times out. Packets of other
        // types are discarded, so a later call cannot receive them.
        for (JsonObject j; (j = link.queue.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (j.get("_type").getAsInt() == type) return j;
        }
        throw new AssertionError("no " + type);
    }

    /** The app's own Packet (package-private): header + body + NUL. */
    private static byte[] packet(int type, byte[] body) throws Exception {
        // Packet is package-private in another package, so its constructor and methods are opened
        // through reflection.
        Class<?> c = Class.forName("com.pelvomex.officemessenger.socket.Packet");
        Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        Object p = k.newInstance();
        Method header = c.getDeclaredMethod("setHeader", int.class, int.class, int.class, int.class);
        Method append = c.getDeclaredMethod("appendBody", byte[].class);
        Method bytes = c.getDeclaredMethod("toBytes");
        header.setAccessible(true);
        append.setAccessible(true);
        bytes.setAccessible(true);
        // Only the type is set in the header; the other three header ints are 0.
        header.invoke(p, type, 0, 0, 0);
        append.invoke(p, body);
        return (byte[]) bytes.invoke(p);
    }
}
