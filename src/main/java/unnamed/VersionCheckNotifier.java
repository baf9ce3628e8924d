/*
 * Hands a client version-check service its settings: four named strings, the query key, a host
 * with scheme https and port 443, and one day in milliseconds.
 */
package unnamed;

import android.content.Context;

import com.lorsatia.appsupport.versionCheck.ClientVersionCheckService;

public class VersionCheckNotifier {

    public static void show(Context context, String queryKey) {
        // The last argument is 24 * 60 * 60 * 1000 = 86,400,000 ms.
        ClientVersionCheckService.scheduleJob(
                context,
                "new_version_title",
                "new_version_body",
                "accent_color",
                "astro_logo_notification",
                queryKey,
                "versioncheck.example",
                "https",
                443,
                24 * 60 * 60 * 1000);
    }
}
