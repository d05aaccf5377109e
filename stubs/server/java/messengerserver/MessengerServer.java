// A stand-in replacement for the messenger server, written from the client's code (the real server can't be had).
// It serves, on loopback: the HTTPS login the app's LoginTask posts (POST /api/app/auth/login), the chat server
// (TCP, MessengerSocketClient's protocol: ChatService) and the file server (ScriptRunnable: handshake here, transfers in FileRequests).
// Its data comes from stubs/server/seed.json and is kept in memory while it runs.
//
// Settings (system properties, or key=value arguments to main):
//   server.host       loopback address to bind and to hand out (default 127.0.0.1)
//   server.httpsPort  HTTPS login port  (0 = a free port; main defaults to 8443)
//   server.chatPort   chat server port  (0 = a free port; main defaults to 8500)
//   server.filePort   file server port  (0 = a free port; main defaults to 8501)
//   server.dataDir    where the TLS key store and trust store and (under files/) uploaded files are kept (default target/messenger-server)
//   server.seed       seed data (default stubs/server/seed.json)
//   server.heartbeat  keep-alive interval in seconds sent in 1003 (default: seed Server.Heartbeat)
//   server.currentVersion / server.minVersion  app versions for the login's LowVersion / Update answers (default: seed)
// The server's certificate (for localhost / 127.0.0.1) is made once with keytool; the JVM that runs the app
// trusts it through javax.net.ssl.trustStore = trustStore() (password STORE_PASSWORD, type PKCS12), e.g.
// by calling trustInThisJvm() before the first HTTPS call. The app's own TLS checks stay as they are.
package messengerserver;

import static messengerserver.ServerData.obj;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MessengerServer {

    public static final String STORE_PASSWORD = "messenger";

    private final String host;
    private final int heartbeat;
    private final Path trustStore;
    private final ServerData data;
    private final ChatService chat;
    private final HttpsServer https;
    private final ServerSocket chatSocket;
    private final ServerSocket fileSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "messengerserver");
        t.setDaemon(true);
        return t;
    });
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean stopped;

    /** Starts with the settings in the system properties (free ports where none are given). */
    public static MessengerServer start() throws Exception {
        return start(System.getProperties());
    }

    public static MessengerServer start(Properties settings) throws Exception {
        return new MessengerServer(settings);
    }

    private MessengerServer(Properties p) throws Exception {
        host = p.getProperty("server.host", "127.0.0.1");
        InetAddress bind = InetAddress.getByName(host);
        data = new ServerData(Paths.get(p.getProperty("server.seed", "stubs/server/seed.json")));
        heartbeat = Integer.parseInt(p.getProperty("server.heartbeat", data.server.get("Heartbeat").getAsString()));
        data.server.addProperty("CurrentVersion", p.getProperty("server.currentVersion", data.server.get("CurrentVersion").getAsString()));
        data.server.addProperty("MinVersion", p.getProperty("server.minVersion", data.server.get("MinVersion").getAsString()));
        Wire.loadStaticKey();

        Path dataDir = Paths.get(p.getProperty("server.dataDir", "target/messenger-server"));
        Path tls = tlsDir(dataDir);
        trustStore = tls.resolve("truststore.p12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(tls.resolve("server.p12"))) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        // the first TLS provider: SunJSSE on a plain JVM, Conscrypt where Robolectric has put it first (SunJSSE's
        // engine then fails to initialise with Conscrypt's EC parameters)
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair rsa = gen.generateKeyPair();
        chat = new ChatService(this, data, rsa);
        FileRequests.init(chat, dataDir);

        chatSocket = new ServerSocket(Integer.parseInt(p.getProperty("server.chatPort", "0")), 50, bind);
        fileSocket = new ServerSocket(Integer.parseInt(p.getProperty("server.filePort", "0")), 50, bind);
        https = HttpsServer.create(new InetSocketAddress(bind, Integer.parseInt(p.getProperty("server.httpsPort", "0"))), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/api/app/auth/login", this::login);
        https.createContext("/api/app/approval/request", ex -> MessageRequests.approval(chat, ex));
        https.createContext("/api/app/notice/get", ex -> NoteNoticeRequests.noticeBody(chat, ex));
        SettingRequests.routes(this, https);
        NotificationRoutes.routes(this, https);
        https.setExecutor(pool);
        https.start();
        accept(chatSocket, chat::serve);
        accept(fileSocket, s -> serveFile(s, rsa));
    }

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq > 0) System.setProperty(a.startsWith("server.") ? a.substring(0, eq) : "server." + a.substring(0, eq), a.substring(eq + 1));
        }
        System.setProperty("server.httpsPort", System.getProperty("server.httpsPort", "8443"));
        System.setProperty("server.chatPort", System.getProperty("server.chatPort", "8500"));
        System.setProperty("server.filePort", System.getProperty("server.filePort", "8501"));
        MessengerServer s = start();
        System.out.println("messenger server: enter server address " + s.address() + "; chat port " + s.chatPort() + ", file port "
                + s.filePort() + "; trust store " + s.trustStore().toAbsolutePath() + " (password " + STORE_PASSWORD + ")");
        Thread.currentThread().join();
    }

    /** What a user types as the server address in the login form: host:httpsPort. */
    public String address() {
        return host + ":" + httpsPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public int chatPort() {
        return chatSocket.getLocalPort();
    }

    public int filePort() {
        return fileSocket.getLocalPort();
    }

    public Path trustStore() {
        return trustStore;
    }

    /** Points this JVM's default TLS trust at the server's certificate (before the first HTTPS connection is made). */
    public void trustInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** What the server was asked, in order: "login:<id>" (HTTPS), "1002:<id>", "<code>:<memberKey>" (chat requests, 9000 included), "file:<code>". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    void record(String request) {
        requests.add(request);
    }

    int heartbeat() {
        return heartbeat;
    }

    ChatService chat() {
        return chat;
    }

    /** Makes a chat request as a member who need not be connected (the server's own API, e.g. a second member in tests). */
    public void actAs(long memberKey, int type, String json) throws IOException {
        chat.actAs(memberKey, type, com.google.gson.JsonParser.parseString(json).getAsJsonObject());
    }

    /** The room's chats the server holds, oldest first ({ChatKey, MemberKey, Contents, LogType, ...}). */
    public List<JsonObject> chats(long roomKey) {
        return ChatRequests.chats(chat.data, roomKey);
    }

    /** The room's newest chat the server holds. */
    public JsonObject lastChat(long roomKey) {
        List<JsonObject> chats = chats(roomKey);
        return chats.get(chats.size() - 1);
    }

    /** The chat a member has read the room up to (its read pointer), or -1 when not in the room. */
    public long readUpTo(long roomKey, long memberKey) {
        return ChatRequests.readUpTo(chat.data, roomKey, memberKey);
    }

    /** Closes every chat connection (as a network drop would); the server keeps running. */
    public void dropConnections() {
        chat.closeAll();
    }

    public void stop() {
        stopped = true;
        https.stop(0);
        try {
            chatSocket.close();
            fileSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        chat.closeAll();
        pool.shutdownNow();
        FileRequests.stop(chat);
        MessageRequests.stop(chat);
    }

    private void accept(ServerSocket socket, Consumer<Socket> handler) {
        pool.execute(() -> {
            while (!stopped) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> handler.accept(s));
                } catch (IOException e) {
                    if (!stopped) System.err.println("messengerserver: accept: " + e);
                }
            }
        });
    }

    // ---------------------------------------------------------------- HTTPS login (LoginTask)

    private void login(HttpExchange ex) throws IOException {
        JsonObject answer;
        if (!"POST".equals(ex.getRequestMethod())) {
            answer = obj("Result", false, "ErrorMessage", "POST only");
        } else {
            // the client sends the form without URL-encoding: values are taken as they come
            Map<String, String> form = new HashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            answer = loginAnswer(form);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject loginAnswer(Map<String, String> form) {
        String memberId = form.getOrDefault("MemberID", "");
        String clientVersion = form.getOrDefault("ClientVersion", "");
        JsonObject server = data.server;
        String downloadUrl = server.get("DownloadURL").getAsString();
        record("login:" + memberId);
        if (compareVersions(clientVersion, server.get("MinVersion").getAsString()) < 0) {
            return obj("Result", false, "Update", true, "ErrorMessage", "This version is no longer supported. Please update the app.", "DownloadURL", downloadUrl);
        }
        long memberKey;
        synchronized (data) {
            if (!data.companyCode.equals(form.get("CompanyCode"))) return obj("Result", false, "ErrorMessage", "Unknown company.");
            if (!data.hasMemberId(memberId)) return obj("Result", false, "ErrorMessage", "The ID is not registered.");
            memberKey = data.checkLogin(memberId, form.get("Password"));
        }
        if (memberKey <= 0) return obj("Result", false, "ErrorMessage", "The password is incorrect.");
        String current = server.get("CurrentVersion").getAsString();
        return obj("Result", true, "ChatServerHost", host, "ChatServerPort", chatPort(), "FileServerHost", host, "FileServerPort", filePort(),
                "LowVersion", compareVersions(clientVersion, current) < 0, "CurrentVersion", current, "DownloadURL", downloadUrl);
    }

    /** Compares dotted versions part by part (missing or non-numeric parts count as 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(num(x, i), num(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long num(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].replaceAll("[^0-9].*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- file server (ScriptRunnable)

    /** Handshake as the chat server, then 1002 {UUID} → 1003 {Heartbeat}; then the transfer (the client's ScriptRunnable): FileRequests. */
    private void serveFile(Socket socket, KeyPair rsa) {
        Wire w = null;
        try {
            w = new Wire(socket);
            w.handshake(rsa);
            Wire.Request r = w.read();
            if (r == null || r.type != 1002 || r.body == null || chat.memberForToken(ServerData.getString(r.body, "UUID", "")) <= 0) {
                w.send(1003, 1, new JsonObject());
                return;
            }
            w.send(1003, 0, obj("Heartbeat", heartbeat));
            FileRequests.serve(this, w, chat.memberForToken(ServerData.getString(r.body, "UUID", "")));
        } catch (IOException e) {
            // the client went away
        } catch (Exception e) {
            System.err.println("messengerserver: file connection: " + e);
        } finally {
            if (w != null) w.close();
        }
    }

    // ---------------------------------------------------------------- TLS material

    /** dataDir/tls with server.p12 (key + self-signed certificate for localhost/127.0.0.1) and truststore.p12; made once. */
    private static Path tlsDir(Path dataDir) throws Exception {
        Path tls = dataDir.resolve("tls");
        if (Files.exists(tls.resolve("truststore.p12"))) return tls;
        Files.createDirectories(dataDir);
        Path tmp = Files.createTempDirectory(dataDir, "tls-");
        Path keyStore = tmp.resolve("server.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        Certificate cert = keys.getCertificate("server");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", cert);
        try (OutputStream out = Files.newOutputStream(tmp.resolve("truststore.p12"))) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        try {
            Files.move(tmp, tls); // another JVM may have made its own meanwhile: then that one is used
        } catch (IOException e) {
            Files.deleteIfExists(tmp.resolve("truststore.p12"));
            Files.deleteIfExists(keyStore);
            Files.deleteIfExists(tmp);
        }
        return tls;
    }
}
