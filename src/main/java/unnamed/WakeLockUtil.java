/*
 * Helpers for partial wake locks, plus a main-process check. Each wake-lock helper does nothing
 * when EngineConfig.isUseWakelock() is false and logs instead of throwing, so callers get null or
 * a no-op. A lock from createWakeLock is passed back as an Object to acquire and release, which
 * cast it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

/**
 * Utility class for managing wakelocks
 */
public class WakeLockUtil {

    /**
     * Returns null when wake locks are disabled, the WAKE_LOCK permission is missing, no
     * PowerManager is available or creation throws.
     */
    public static PowerManager.WakeLock createWakeLock(Context context, EngineConfig engineConfig, String wakeLockName) {
        PowerManager.WakeLock wakeLock = null;
        if (engineConfig.isUseWakelock()) {
            try {
                if (context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    TbirdLogger.logInfo("Util","createNewWakeLock(): getSystemService() -> POWER_SERVICE");
                    if (powerManager != null) {
                        // A partial wake lock keeps the CPU running while the screen may turn off.
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockName);
                    }
                    TbirdLogger.logDebug("Util", String.format("Created a new wakelock (%s) for context %s", wakeLock, context.toString()));
                }
            } catch (Exception e) {
                TbirdLogger.logError("Util", "Caught an exception when creating a wakelock. ex: " + e.getMessage());
            }
        }
        return wakeLock;
    }

    public static void acquireWakeLock(EngineConfig engineConfig, Object wakeLockInstance, long timeout) {
        if (engineConfig.isUseWakelock()) {
            TbirdLogger.logDebug("Util","Trying to acquire wakelock...");
            try {
                // An object that is not a WakeLock throws ClassCastException here, and the catch
                // below logs it.
                PowerManager.WakeLock wakelock = (PowerManager.WakeLock) wakeLockInstance;
                if (wakelock == null) {
                    TbirdLogger.logWarning("Util","Could not acquire null wakelock");
                } else if (wakelock.isHeld()) {
                    TbirdLogger.logWarning("Util",String.format("Attempted to acquire a wakelock (%s) that was already held", wakelock.toString()));
                } else {
                    // The timeout bounds the hold: the system releases the lock after timeout
                    // milliseconds even if releaseWakeLock is never called.
                    wakelock.acquire(timeout);
                    TbirdLogger.logDebug("Util",String.format("Wakelock acquired: %s", wakelock.toString()));
                }
            } catch (Exception e) {
                TbirdLogger.logError("Util", "Caught an exception when acquiring wakelock. ex: " + e.getMessage());
            }
        }
    }

    public static void releaseWakeLock(EngineConfig engineConfig, Object wakeLockInstance) {
        if (engineConfig.isUseWakelock()) {
            TbirdLogger.logDebug("Util", "Trying to release wakelock...");
            try {
                PowerManager.WakeLock wakelock = (PowerManager.WakeLock) wakeLockInstance;
                if (wakelock == null) {
                    TbirdLogger.logWarning("Util","Could not release null wakelock");
                } else if (wakelock.isHeld()) {
                    wakelock.release();
                    TbirdLogger.logDebug("Util",String.format("Wakelock released: %s", wakelock.toString()));
                } else {
                    TbirdLogger.logWarning("Util",String.format("Attempted to release a wakelock (%s) that was not held", wakelock.toString()));
                }
            } catch (Exception e) {
                TbirdLogger.logError("Util", "Caught an exception when releasing wakelock. ex: " + e.getMessage());
            }
        }
    }

    public static boolean isMainProcess(Context context) {
        String currentProcess = FileUtils.getProcessName(context);

        // When the process name cannot be determined, the caller is treated as the main process.
        if (currentProcess == null) {
            return true;
        }

        // The main process is the one named after the package, so a process such as 'pkg:remote'
        // does not match.
        return currentProcess.equals(context.getPackageName());
    }
}
