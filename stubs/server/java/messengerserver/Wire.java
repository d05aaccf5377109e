// A stand-in replacement for the messenger server, written from the client's code: one TCP connection of the
// chat or file server, framed and encrypted as the client's app.net.Connection / CryptoHelper / Packet expect
// (app.net.LengthFieldFrameDecoder): every frame is int32 length + AES-256-CBC/PKCS7 ciphertext; the plaintext is a 16-byte
// header (type, result, 0, 0) + NUL-terminated JSON. Before the session key exists the key and IV are the ones
// the app's FilePaths holds (read from that class at run time, as they stand); 1000/1001 exchange the session
// key with RSA, then both sides use it.
package messengerserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Wire {

    /** A decrypted client packet: type, its JSON body (null if none), the whole plaintext. */
    static final class Request {
        final int type;
        final JsonObject body;
        final byte[] plain;

        Request(int type, JsonObject body, byte[] plain) {
            this.type = type;
            this.body = body;
            this.plain = plain;
        }
    }

    private static SecretKeySpec staticKey;
    private static IvParameterSpec staticIv;

    final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private SecretKeySpec sessionKey;
    private IvParameterSpec sessionIv;

    Wire(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    /** The pre-session key and IV: the byte arrays of the app's FilePaths class, used as they stand. */
    static synchronized void loadStaticKey() throws ReflectiveOperationException {
        if (staticKey != null) return;
        Class<?> paths = Class.forName("com.pelvomex.officemessenger.projectlib.FilePaths");
        staticKey = new SecretKeySpec((byte[]) paths.getField("keyBytes").get(null), "AES");
        staticIv = new IvParameterSpec((byte[]) paths.getField("ivBytes").get(null));
    }

    /** 1000 (our RSA public key) → 1001 (client's session key + IV) → 1002. */
    void handshake(KeyPair rsa) throws Exception {
        String hex = hex(rsa.getPublic().getEncoded());
        ByteBuffer body = ByteBuffer.allocate(4 + hex.length());
        body.putInt(hex.length());
        body.put(hex.getBytes(StandardCharsets.US_ASCII));
        sendRaw(1000, 0, body.array(), staticKey, staticIv);

        byte[] plain = readPlain();
        if (ByteBuffer.wrap(plain).getInt(0) != 1001) throw new IOException("expected 1001");
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        int size = modulusBytes(rsa);
        byte[] keyIv = rsaCipher.doFinal(Arrays.copyOfRange(plain, 16, 16 + size));
        sessionKey = new SecretKeySpec(Arrays.copyOfRange(keyIv, 0, 32), "AES");
        sessionIv = new IvParameterSpec(Arrays.copyOfRange(keyIv, 32, 48));
        send(1002, 0, new JsonObject());
    }

    private static int modulusBytes(KeyPair rsa) {
        return (((java.security.interfaces.RSAPublicKey) rsa.getPublic()).getModulus().bitLength() + 7) / 8;
    }

    /** Next client packet, or null when the connection has ended. */
    Request read() throws Exception {
        byte[] plain;
        try {
            plain = readPlain();
        } catch (EOFException e) {
            return null;
        }
        int type = ByteBuffer.wrap(plain).getInt(0);
        int end = 16;
        while (end < plain.length && plain[end] != 0) end++;
        String text = new String(plain, 16, Math.max(0, end - 16), StandardCharsets.UTF_8).trim();
        JsonObject body = null;
        if (text.startsWith("{")) {
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON (file chunks): the caller reads plain
            }
        }
        return new Request(type, body, plain);
    }

    private byte[] readPlain() throws Exception {
        int length = in.readInt();
        byte[] frame = new byte[length];
        in.readFully(frame);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (sessionKey == null) c.init(Cipher.DECRYPT_MODE, staticKey, staticIv);
        else c.init(Cipher.DECRYPT_MODE, sessionKey, sessionIv);
        return c.doFinal(frame);
    }

    /** Sends type/result with a JSON body (JSON + one NUL, as the client drops the last byte). */
    void send(int type, int result, JsonObject body) throws IOException {
        byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
        sendRaw(type, result, Arrays.copyOf(json, json.length + 1), sessionKey, sessionIv);
    }

    /** Sends type/result with raw body bytes after the 16-byte header, with the session key. */
    void sendBytes(int type, int result, byte[] body) throws IOException {
        sendRaw(type, result, body, sessionKey, sessionIv);
    }

    private void sendRaw(int type, int result, byte[] body, SecretKeySpec key, IvParameterSpec iv) throws IOException {
        ByteBuffer plain = ByteBuffer.allocate(16 + body.length);
        plain.putInt(type).putInt(result).putInt(0).putInt(0).put(body);
        byte[] enc;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key, iv);
            enc = c.doFinal(plain.array());
        } catch (Exception e) {
            throw new IOException(e);
        }
        synchronized (out) {
            out.write(ByteBuffer.allocate(4).putInt(enc.length).array());
            out.write(enc);
            out.flush();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
