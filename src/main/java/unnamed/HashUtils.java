/*
 * Digests strings through Guava's hashing of their UTF-8 bytes.
 */
package unnamed;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

/**
 * Hashes of UTF-8 text as lowercase hex.
 */
public class HashUtils {

    public static String md5(String text) {
        // Always 32 hex characters.
        return Hashing.md5().hashString(text, Charsets.UTF_8).toString();
    }

    public static String sha256(String text) {
        // Always 64 hex characters.
        return Hashing.sha256().hashString(text, Charsets.UTF_8).toString();
    }
}
