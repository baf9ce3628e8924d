/*
 * Static Android helpers for activities. One checks whether the app is exempt from battery
 * optimisation. One opens the app's store page using the app's own package name. One shows a toast
 * saying the support service must be set up first. No state is kept between calls.
 */
package com.weltaza.astro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import com.weltaza.astro.R;

public class PermissionUtils {

    /**
     * Whether the app may start services from the background: below Android O always; from O on
     * only when the user exempted it from battery optimisation.
     */
    public static boolean hasBackgroundPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        // From O on, the answer comes from PowerManager's exemption list for this package, so a
        // change in the system settings shows up on the next call.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Opens this app's page in the store.
     */
    public static void openPlayStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        // startActivity throws ActivityNotFoundException when no installed app handles the view
        // intent.
        activity.startActivity(intent);
    }

    /**
     * Tells the user that the feature needs the support service, which is not set up yet.
     */
    public static void showInitRequired(Activity activity) {
        Toast.makeText(activity, R.string.support_init_required, Toast.LENGTH_LONG).show();
    }
}
