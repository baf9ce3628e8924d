/*
 * Extracts the user_id field from the payload part of a signed request. It returns absent on empty
 * input, a wrong part count, a non-object payload or any parse error.
 */
package unnamed;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import android.util.Base64;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class SignedRequestParser {

    public static Optional<String> parseUserId(String signedRequest) {
        if (Strings.isNullOrEmpty(signedRequest)) {
            return Optional.absent();
        }

        try {
            String[] split = signedRequest.split("\\.");
            // Exactly two dot-separated parts are required, and the second is the payload; its
            // URL-safe Base64 is mapped to the standard alphabet before decoding.
            if (split.length == 2) {
                byte[] payloadData = Base64.decode(split[1].replace('-', '+').replace('_', '/'), 0);
                Object obj = JSONValue.parse(new String(payloadData, Charsets.UTF_8));
                if (obj instanceof JSONObject) {
                    JSONObject json = (JSONObject) obj;
                    // A missing user_id gives absent, while a non-string value throws and is
                    // caught below.
                    return Optional.fromNullable((String)json.get("user_id"));
                }
            }
        } catch (Exception e) {
            AppLog.verbose("Facebook", e, "Exception raised trying to parse the signed request");
        }

        return Optional.absent();
    }
}
