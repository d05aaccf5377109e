/*
 * Hashes a string's UTF-8 bytes with SHA-256 through Guava and returns 64 lowercase hex
 * characters.
 */
package app.crypto;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

public class HashUtil {
    public static String hash(String input) {
        return Hashing.sha256().hashString(input, Charsets.UTF_8).toString();
    }
}
