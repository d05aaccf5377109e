/*
 * Encrypts and decrypts strings with AES, carrying ciphertext as uppercase hex text, and builds
 * random AES keys and IVs. encrypt and decrypt are a matching pair: encrypt hex-encodes through
 * bytesToHex and decrypt reverses it through hexToBytes, both using the same "AES" transformation
 * and the caller's raw key bytes. Neither of the two throws. On failure encrypt returns an empty
 * string and decrypt returns its input unchanged.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 암호화 / 복호화 유틸 클래스
 */
public class AesUtil {

    private static String bytesToHex(byte[] b) {
        if (b == null) return "";
        StringBuffer buf = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The shift's sign extension is masked off to keep one nibble: byte 0xAF (-81) gives
            // (-81 >> 4) & 15 = 10, "A", then -81 & 15 = 15, "F".
            buf.append("0123456789ABCDEF".charAt((b[i] >> 4) & 15));
            buf.append("0123456789ABCDEF".charAt(b[i] & 15));
        }
        return buf.toString();
    }

    /**
     * 지정된 바이트 배열의 암호키로 문자열을 암호화하여 16진수 문자열로 반환
     *
     * @param key 암호키 바이트 배열
     * @param src 암호화할 문자열
     * @return 암호화된 문자열, 실패 시 빈 문자열
     */
    public static String encrypt(byte[] key, String src) {
        byte[] encyptedBytes = null;
        try {
            // The key must be 16, 24 or 32 bytes for AES. Any other length, a null key or a null
            // src throws, is caught here and leaves encyptedBytes null, which bytesToHex turns
            // into "".
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // getBytes uses the platform default charset, and decrypt decodes the plaintext with
            // that same default.
            encyptedBytes = cipher.doFinal(src.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesToHex(encyptedBytes);
    }

    public static SecretKeySpec sha256Key() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A seed of digest length (32 bytes for SHA-256) is hashed into a 32-byte key, so keys
            // from here are AES-256 keys.
            byte[] seed = new byte[digest.getDigestLength()];
            new SecureRandom().nextBytes(seed);
            byte[] bytes = digest.digest(seed);
            return new SecretKeySpec(bytes, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IvParameterSpec randomIv() {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The cipher is created only to read the block size, 16 bytes for AES; it is never
            // initialized.
            byte[] initializationVector = new byte[cipher.getBlockSize()];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(initializationVector);
            return new IvParameterSpec(initializationVector);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SecretKeySpec toKeySpec(byte[] b) {
        return new SecretKeySpec(b, "AES");
    }

    public static IvParameterSpec toIvSpec(byte[] b) {
        return new IvParameterSpec(b);
    }

    /**
     * 지정된 바이트 배열의 암호키로 16진수 문자열을 복호화
     *
     * @param key 암호키 바이트 배열
     * @param src 복호화할 문자열
     * @return 복호화된 문자열, 실패 시 입력 문자열 그대로
     */
    public static String decrypt(byte[] key, String src) {
        byte[] textBytes = null;
        try {
            byte[] raw = hexToBytes(src);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            textBytes = cipher.doFinal(raw);
        } catch (Exception e) {
            // On any failure, such as non-hex characters, a wrong key or bad padding, the input
            // text itself is returned.
            textBytes = src.getBytes();
        }
        return textBytes == null ? "" : new String(textBytes);
    }

    private static byte[] hexToBytes(String s) {
        // An odd-length string drops its last character: "ABC" gives one byte, parsed from "AB".
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            // Parsing "FF" gives 255, which the cast stores as -1. Non-hex characters throw
            // NumberFormatException, which decrypt catches.
            int v = Integer.valueOf(s.substring(index, index + 2), 16).intValue();
            b[i] = (byte) v;
        }
        return b;
    }
}
