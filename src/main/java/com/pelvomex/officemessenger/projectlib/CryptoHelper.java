/*
 * Wraps AES and RSA operations on strings and byte packets. Each instance starts with a fixed AES
 * key and IV built from FilePaths bytes. encryptSessionKey then creates a random session key and
 * IV and returns them RSA-encrypted under a public key supplied as hex text; from then on
 * decryptBytes and encryptBytes use that session pair. encryptFramed and encryptBytes put the
 * ciphertext's 4-byte length in front of it. The static helpers do Base64 string encryption and
 * derive keys and IVs from numeric seeds.
 */
package com.pelvomex.officemessenger.projectlib;

import android.util.Base64;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.AesUtil;

public class CryptoHelper
{
    /**
     * The fixed pair, used by encryptFramed and encryptString, and by decryptBytes until a session
     * key exists.
     */
    private final SecretKeySpec aesKey;
    private final IvParameterSpec aesIv;
    /**
     * Null until encryptSessionKey runs; once set, decryptBytes switches from the fixed pair to
     * these, and encryptBytes depends on them.
     */
    private SecretKeySpec sessionKey = null;
    private IvParameterSpec sessionIv = null;

    public CryptoHelper()
    {
        aesKey = AesUtil.toKeySpec(FilePaths.keyBytes);
        aesIv = AesUtil.toIvSpec(FilePaths.ivBytes);
    }

    public static String decryptAes(final SecretKeySpec secretKey, final IvParameterSpec initIv, final String encrypt)
    {
        byte[] bytes = null;

        try
        {
            // The input is Base64 without line breaks, the form encryptAes produces.
            byte[] data = Base64.decode(encrypt, Base64.NO_WRAP);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            cipher.init(Cipher.DECRYPT_MODE, secretKey, initIv);

            bytes = cipher.doFinal(data);
        }
        catch (Exception ignore)
        {
            // Any failure, such as text that is not Base64 or does not decrypt, returns the input
            // unchanged, so plain text passes straight through.
            bytes = encrypt.getBytes();
        }

        if (bytes == null) return "";
        return new String(bytes);
    }

    private byte[] hexToBytes(String hexString)
    {
        // Null or empty text gives null. Each pair of hex digits makes one byte, and an odd final
        // digit is dropped, so "0aff" gives 0x0A and 0xFF.
        if (hexString == null || hexString.length() == 0) return null;

        byte[] data = new byte[hexString.length() / 2];

        for (int nIndex = 0; nIndex < data.length; nIndex++)
        {
            final int nLocation = nIndex * 2;
            final String substring = hexString.substring(nLocation, nLocation + 2);
            final int intVal = Integer.parseInt(substring, 16);
            data[nIndex] = (byte) intVal;
        }

        return data;
    }

    public byte[] encryptSessionKey(byte[] message)
    {
        byte[] encrypted = null;
        // The message bytes are UTF-8 hex text of an X.509-encoded RSA public key.
        final String str = new String(message, Charset.forName("UTF-8"));
        RSAPublicKey keySpec = null;

        try
        {
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(hexToBytes(str));

            keySpec = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
        }
        catch (InvalidKeySpecException | NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        // The session pair is replaced before the RSA step, so decryptBytes uses the new pair even
        // if the encryption below fails and null is returned.
        sessionKey = AesUtil.sha256Key();
        sessionIv = AesUtil.randomIv();

        try
        {
            // The RSA plaintext is the session key bytes followed immediately by the IV bytes.
            ByteBuffer bb = ByteBuffer.allocate(sessionKey.getEncoded().length + sessionIv.getIV().length);
            bb.put(sessionKey.getEncoded());
            bb.put(sessionIv.getIV());

            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            encrypted = cipher.doFinal(bb.array());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return encrypted;
    }

    public ByteBuf encryptFramed(byte[] data)
    {
        byte[] encrypted = null;

        try
        {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, aesIv);
            encrypted = cipher.doFinal(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The frame is a 4-byte big-endian length followed by the ciphertext; 20 input bytes pad
        // to 32, giving a 36-byte buffer whose first int is 32.
        final ByteBuf buf = Unpooled.buffer(encrypted.length + 4);
        buf.writeInt(encrypted.length);
        buf.writeBytes(encrypted);

        return buf;
    }

    // Derives a 32-byte AES key from the three seed values.
    public static SecretKeySpec deriveKey(final long p1, final long p2, final int p3)
    {
        // Mixing follows Java precedence, where '+' binds before '|', so q2 is (p3*p3 + q1) |
        // 0x1234. p3*p3 is an int product that wraps at 32 bits before it is widened. Changing any
        // of these steps changes every derived key.
        long q1 = p2 * p2 + (p3 + p1);
        long q2 = p3 * p3 + q1 | 0x1234L;
        long q3 = p1 * p1 + q2;

        final byte[] key = new byte[32];

        int nIndex;

        // Each of the eight groups fills four bytes from one source. Here q1 is OR-ed and shifted
        // left before each byte: with p1 = -1, p2 = 1 and p3 = 0, q1 is 0 and the bytes come out
        // 0x22, 0x66, 0xEE, 0xFE.
        for (nIndex = 0; nIndex < 4; nIndex++)
        {
            q1 = (q1 | 0x1111L) << 1;
            key[nIndex] = (byte) (0xFFL & q1);
        }

        // The later groups shift their source right by one unsigned bit before taking each low
        // byte; in the same example q2 is 0x1234 and gives 0x1A, 0x8D, 0x46, 0x23.
        for (; nIndex < 8; nIndex++)
        {
            key[nIndex] = (byte) (0xFFL & (q2 >>>= 1));
        }

        for (; nIndex < 12; nIndex++)
        {
            key[nIndex] = (byte) (0xFFL & (q3 >>>= 1));
        }

        // Uses q1 and q3 as the loops above left them, so reordering the groups would change the
        // key.
        long result1 = (q1 & q3) * p2;

        for (; nIndex < 16; nIndex++)
        {
            key[nIndex] = (byte) ((0xFFL & (result1 >>>= 1)) & 1010);
        }

        long result2 = (q2 & q3) * p2;

        for (; nIndex < 20; nIndex++)
        {
            key[nIndex] = (byte) (0xFFL & (result2 >>>= 1));
        }

        final long combined = q2 | q3;
        long result3 = (combined & q1) * p2;

        for (; nIndex < 24; nIndex++)
        {
            key[nIndex] = (byte) (0xFFL & (result3 >>>= 1));
        }

        long result4 = combined * p2;

        for (; nIndex < 28; nIndex++)
        {
            key[nIndex] = (byte) (0xFFL & (result4 >>>= 1));
        }

        long result5 = (q1 & q2) * p2;

        for (; nIndex < 32; nIndex++)
        {
            key[nIndex] = (byte) (0xFFL & (result5 >>>= 1));
        }

        return new SecretKeySpec(key, "AES");
    }

    public ByteBuf decryptBytes(byte[] packet)
    {
        byte[] encrypted = null;

        try
        {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            // The fixed pair decrypts until encryptSessionKey has set a session pair.
            if (sessionKey == null)
            {
                cipher.init(Cipher.DECRYPT_MODE, aesKey, aesIv);
            }
            else
            {
                cipher.init(Cipher.DECRYPT_MODE, sessionKey, sessionIv);
            }

            // The whole array is decrypted, so any length prefix must already be stripped;
            // failures surface as IllegalArgumentException instead of being logged.
            encrypted = cipher.doFinal(packet);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Packet could not be decrypted", e);
        }

        return Unpooled.wrappedBuffer(encrypted);
    }

    // Derives a 16-byte AES IV from the three seed values.
    public static IvParameterSpec deriveIv(final long p1, final long p2, final int p3)
    {
        // Follows the same scheme as deriveKey, but fills 16 bytes in four groups. By precedence
        // q3 is (q1 + q2) | 0x1234, and result uses q4 and q2 as their loops left them.
        final long q1 = p3 * p2;
        long q2 = p2 + p1 + q1;
        long q3 = q1 + q2 | 0x1234L;
        long q4 = p1 * p2 + q3;

        final byte[] iv = new byte[16];

        int nIndex;

        for (nIndex = 0; nIndex < 4; nIndex++)
        {
            q2 = (q2 | 0x1111L) << 1;
            iv[nIndex] = (byte) (0xFFL & q2);
        }

        for (; nIndex < 8; nIndex++)
        {
            iv[nIndex] = (byte) (0xFFL & (q3 >>>= 1));
        }

        for (; nIndex < 12; nIndex++)
        {
            iv[nIndex] = (byte) (0xFFL & (q4 >>>= 1));
        }

        long result = (q4 & q2) * p2;

        for (; nIndex < 16; nIndex++)
        {
            iv[nIndex] = (byte) ((0xFFL & (result >>>= 1)) & 1010);
        }

        return new IvParameterSpec(iv);
    }

    public static String encryptAes(SecretKeySpec key, IvParameterSpec iv, String text)
    {
        byte[] bytes = null;

        try
        {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            bytes = cipher.doFinal(text.getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The output is Base64 without line breaks, which decryptAes accepts.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public String encryptString(final String message)
    {
        byte[] encrypted = null;

        try
        {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Uses the fixed pair even after a session key exists, unlike decryptBytes.
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, aesIv);
            encrypted = cipher.doFinal(message.getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public ByteBuf encryptBytes(byte[] message)
    {
        ByteBuf buf = null;

        try
        {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            // Needs encryptSessionKey to have run first; any failure is logged and null is
            // returned.
            cipher.init(Cipher.ENCRYPT_MODE, sessionKey, sessionIv);

            final byte[] encrypted = cipher.doFinal(message);

            // Same 4-byte length framing as encryptFramed.
            buf = Unpooled.buffer(encrypted.length + 4);
            buf.writeInt(encrypted.length);
            buf.writeBytes(encrypted);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return buf;
    }
}
