/*
 * Decodes engine configuration bytes as UTF-8 text, passing null through as null.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the engine configuration values (api_app_id, api_package_name).
 */
public class CryptUtil {
    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
