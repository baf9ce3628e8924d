/*
 * Formats Intents and Bundles recursively, so a Bundle nested in extras is expanded as well.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

/**
 * Turns log items into text; Intents and Bundles show their extras.
 */
public final class IntentFormatter {

    private IntentFormatter() {}

    public static String format(Object item) {
        if (item instanceof Intent) {
            Intent intent = (Intent) item;
            // Extras may be null, which formats as "null".
            return intent.toString() + " extras:" + format(intent.getExtras());
        }
        if (item instanceof Bundle) {
            Bundle bundle = (Bundle) item;
            StringBuilder sb = new StringBuilder("Bundle{");
            for (String key : bundle.keySet()) {
                sb.append(' ').append(key).append('=').append(format(bundle.get(key)));
            }
            // E.g. one key a with value 1 gives "Bundle{ a=1 }".
            return sb.append(" }").toString();
        }
        // Anything else uses String.valueOf, so null prints as "null".
        return String.valueOf(item);
    }
}
