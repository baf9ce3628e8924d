/*
 * Small helpers: finding the current process's name through ActivityManager, and encoding strings
 * as UTF-8.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class FileUtils {

    /**
     * The name of the process this code runs in, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The process is matched by pid among the app's running processes.
        int pid = Process.myPid();
        java.util.List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which gives null here as well.
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * The UTF-8 bytes of a configuration value.
     */
    public static byte[] toBytes(String value) {
        // Null stays null instead of throwing.
        return value == null ? null : value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
