/*
 * Reports whether the running app may read usage statistics by asking AppOpsManager for the mode
 * of the usage-stats operation under the app's own uid and package name. lacksUsageStatsAccess
 * wraps checkOpNoThrow and treats any mode other than 0, AppOpsManager.MODE_ALLOWED, as missing
 * access.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class AppOpsUtil {

    private static Boolean cachedUsageAccess;
    private static Boolean cachedOtherAccess;

    private static ActivityManager activityManager;

    /**
     * Checks the usage-stats app operation of the current application.
     *
     * @param context
     *            The activity context.
     * @return true when the operation mode is not 0, that is when usage access is not granted;
     *         false before LOLLIPOP
     */
    public static boolean lacksUsageStatsAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A -1 from checkOpNoThrow, returned when no AppOpsManager is available, also counts
            // as lacking access.
            return 0 != checkOpNoThrow("android:get_usage_stats", context);
        } else {
            Log.d("AppOpsUtil", "pre-LOLLIPOP");
            return false;
        }
    }

    public static int checkOpNoThrow(String strOperation, Context context) {
        // -1 stays the result before LOLLIPOP and when getSystemService gives no AppOpsManager.
        int mode = -1;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return mode;
        }
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (aom != null) {
            try {
                mode = aom.checkOpNoThrow(strOperation, android.os.Process.myUid(), context.getPackageName());
            } catch (IllegalArgumentException iae) {
                Log.e("AppOpsUtil", "Caught an IllegalArgumentException when getting application operation states. e: " + iae.getMessage());
                // Errors are reported as mode 0, the allowed mode, so callers of
                // lacksUsageStatsAccess then see access as granted.
                mode = 0;
            } catch (Exception ex) {
                Log.e("AppOpsUtil", "Caught an exception when getting application operation states. e: " + ex.getMessage());
                mode = 0;
            }
        }
        return mode;
    }
}
