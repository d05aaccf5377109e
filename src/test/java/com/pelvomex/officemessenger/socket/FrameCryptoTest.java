/*
 * Checks CryptoHelper's frame encryption in two states. Before the handshake, a framed payload
 * decrypts with a separate CryptoHelper. After encryptSessionKey wraps a new session key under the
 * server's RSA public key, the same helper encrypts and decrypts with that key. The test plays the
 * server side with JCA ciphers, and encryptSessionKey has to run before encryptBytes for the
 * session key to apply.
 */
package com.pelvomex.officemessenger.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelvomex.officemessenger.projectlib.CryptoHelper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameCryptoTest {

    /**
     * Reads the 4-byte length prefix, asserts it counts exactly the bytes left, and returns those
     * bytes, which are the ciphertext.
     */
    private static byte[] payload(ByteBuf frame) {
        int length = frame.readInt();
        assertEquals(length, frame.readableBytes());
        byte[] bytes = new byte[length];
        frame.readBytes(bytes);
        return bytes;
    }

    @Test
    public void framesRoundTripWithStaticAndSessionKeys() throws Exception {
        Packet packet = new Packet();
        packet.setHeader(1002, 0, 0, 0);
        packet.appendBody("{\"MemberID\":\"kim\"}".getBytes(StandardCharsets.UTF_8));
        byte[] plain = packet.toBytes();

        // Before the handshake both sides use the static key.
        CryptoHelper client = new CryptoHelper();
        byte[] wire = payload(client.encryptFramed(plain));
        assertArrayEquals(plain, ByteBufUtil.getBytes(new CryptoHelper().decryptBytes(wire)));

        // 1000/1001: the server's RSA key wraps the session key and IV the client picks.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair server = generator.generateKeyPair();
        // The X.509-encoded public key is passed as ASCII hex text, the form encryptSessionKey
        // takes here.
        String hexKey = ByteBufUtil.hexDump(server.getPublic().getEncoded());
        byte[] wrapped = client.encryptSessionKey(hexKey.getBytes(StandardCharsets.US_ASCII));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        byte[] keyIv = rsa.doFinal(wrapped);
        // This is 32 bytes of AES-256 key followed by a 16-byte IV, split that way below.
        assertEquals(48, keyIv.length);

        // From then on frames use the session key, and decryptBytes follows it.
        byte[] sessionWire = payload(client.encryptBytes(plain));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS7Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(keyIv, 32), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(keyIv, 32, 48)));
        // Decrypting independently with the unwrapped key and IV proves the session key is really
        // in use.
        assertArrayEquals(plain, aes.doFinal(sessionWire));
        assertArrayEquals(plain, ByteBufUtil.getBytes(client.decryptBytes(sessionWire)));
    }
}
