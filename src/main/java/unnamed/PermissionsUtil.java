/*
 * Builds a long bit mask of the app's permission state, two bits per permission: an even requested
 * bit and the granted bit just above it. checkPermission rates each permission 0 (not requested or
 * unknown), 1 (granted) or 2 (denied), using the manifest's requested list once it has been read
 * successfully and caching statuses only for the three permissions isCacheablePermission allows.
 * getPermissionBits turns a status into bits, and getPermissionMask ORs seven of them together.
 * checkRequiredPermissions tests that mask and throws when a required requested bit is missing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorsatia.tbird.core.engine.persistentStore.entities.Permission2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class keeps track of runtime permissions
 */

public class PermissionsUtil {
    /**
     * Maps a permission name to status 0, 1 or 2; it is created on first use, shared by all
     * callers and never cleared here, so a cacheable permission keeps its first cached status even
     * if it is granted later.
     */
    private static Map<String, Integer> cachedPermissionStatus;
    /**
     * Requested permissions from the manifest; it stays null until a package lookup returns a
     * non-null list, so a failed lookup is retried on the next call.
     */
    private static List<String> cachedPermissions;

    /**
     * Sanity check to ensure the engine is configured properly
     *
     * @param context the context whose permissions are checked
     * @return true if permissions are correct, otherwise throws a SecurityException
     */
    public static boolean checkRequiredPermissions(Context context) {
        // Only the requested bits are tested, so a permission that is declared but denied at
        // runtime still passes; for example, a mask of 4096 alone satisfies the network-state
        // check.
        List<Long> permsRequired = new ArrayList<>();
        permsRequired.add(PermissionsUtil.ACCESS_WIFI_STATE_REQUESTED);
        permsRequired.add(PermissionsUtil.ACCESS_NETWORK_STATE_REQUESTED);
        permsRequired.add(PermissionsUtil.ACCESS_WIFI_STATE_REQUESTED);

        for (long perm : permsRequired) {
            // The mask is rebuilt on each pass; with ACCESS_WIFI_STATE requested and granted it
            // holds 1|2 = 3, and 3 & 1 == 1 passes.
            if ((getPermissionMask(context) & perm) != perm) {
                throw new java.lang.SecurityException("TweetyBird is missing a required permission. Please make sure to include all the required permissions in the Android Manifest.");
            }
        }
        // Reached only when every listed bit is present, so the method never returns false.
        return true;
    }


    /**
     * @param context the context whose permissions are checked
     * @return A bit mask of all the requested and granted permissions
     */
	public static long getPermissionMask(Context context) {
        long bitmask = 0;

        // Each of the seven permissions adds at most its two bits; for example, a granted
        // WAKE_LOCK adds 16|32 = 48 and a denied READ_PHONE_STATE adds 1024 alone.
        bitmask |= getPermissionBits(context, android.Manifest.permission.ACCESS_WIFI_STATE,
                ACCESS_WIFI_STATE_REQUESTED,
                ACCESS_WIFI_STATE_GRANTED);

        bitmask |= getPermissionBits(context,
                android.Manifest.permission.PACKAGE_USAGE_STATS,
                PACKAGE_USAGE_STATS_REQUESTED,
                PACKAGE_USAGE_STATS_GRANTED);

        bitmask |= getPermissionBits(context,
                android.Manifest.permission.WAKE_LOCK,
                WAKE_LOCK_REQUESTED,
                WAKE_LOCK_GRANTED);

        bitmask |= getPermissionBits(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE_REQUESTED,
                WRITE_EXTERNAL_STORAGE_GRANTED);

        bitmask |= getPermissionBits(context,
                android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                RECEIVE_BOOT_COMPLETED_REQUESTED,
                RECEIVE_BOOT_COMPLETED_GRANTED);

        bitmask |= getPermissionBits(context,
                android.Manifest.permission.READ_PHONE_STATE,
                READ_PHONE_STATE_REQUESTED,
                READ_PHONE_STATE_GRANTED);

        bitmask |= getPermissionBits(context,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                ACCESS_NETWORK_STATE_REQUESTED,
                ACCESS_NETWORK_STATE_GRANTED);

        return bitmask;
    }

    /*
     * The following flags are used to determine which permissions have been
     * requested
     */
    public static final long ACCESS_WIFI_STATE_REQUESTED = 1L;
    /**
     * Requested flags sit on even bit positions so that each leaves the next odd bit free for its
     * granted flag.
     */
    public static final long PACKAGE_USAGE_STATS_REQUESTED = ACCESS_WIFI_STATE_REQUESTED << 2; // 4
    public static final long WAKE_LOCK_REQUESTED 	= ACCESS_WIFI_STATE_REQUESTED << 4; // 16
    public static final long WRITE_EXTERNAL_STORAGE_REQUESTED 	= ACCESS_WIFI_STATE_REQUESTED << 6; // 64
    public static final long RECEIVE_BOOT_COMPLETED_REQUESTED 	= ACCESS_WIFI_STATE_REQUESTED << 8; // 256
    public static final long READ_PHONE_STATE_REQUESTED = ACCESS_WIFI_STATE_REQUESTED << 10; // 1024
    public static final long ACCESS_NETWORK_STATE_REQUESTED = ACCESS_WIFI_STATE_REQUESTED << 12; // 4096

    /*
     * The following flags are used to determine which permissions are currently
     * granted (offset by +1 the request permisssion flag. for example,
     * PACKAGE_USAGE_STATS is 2^2, PACKAGE_USAGE_STATS_GRANTED is 2^2+1=2^3).
     */
    public static final long ACCESS_WIFI_STATE_GRANTED = ACCESS_WIFI_STATE_REQUESTED << 1;
    public static final long PACKAGE_USAGE_STATS_GRANTED = PACKAGE_USAGE_STATS_REQUESTED << 1;
    public static final long WAKE_LOCK_GRANTED 		= WAKE_LOCK_REQUESTED << 1;
    public static final long WRITE_EXTERNAL_STORAGE_GRANTED = WRITE_EXTERNAL_STORAGE_REQUESTED << 1;
    public static final long RECEIVE_BOOT_COMPLETED_GRANTED = RECEIVE_BOOT_COMPLETED_REQUESTED << 1;
    public static final long READ_PHONE_STATE_GRANTED = READ_PHONE_STATE_REQUESTED << 1;
    public static final long ACCESS_NETWORK_STATE_GRANTED = ACCESS_NETWORK_STATE_REQUESTED << 1;


	private static long getPermissionBits(Context context,
			String permission, long requested, long granted) {

		long bitSet = 0;

		// Status 0, or any other value, matches no case and leaves both bits clear.
		switch (checkPermission(context, permission)) {
		case 1:
			bitSet |= granted;
			// falls through: a granted permission is also a requested one
		case 2:
			// granted or denied, the permission was requested
			bitSet |= requested;
		default:
		}

		return bitSet;
	}

	/**
	 * Returns the status of a permission: 0 if it was not requested, 1 if it is
	 * granted, 2 if it is denied.
	 */
	public static int checkPermission(Context context, String permission) {
        // first check if it is in permission cache
        if (isCacheablePermission(permission)) {
            // Only cacheable permissions are looked up in the cache; all others are worked out
            // again on each call.
            if (getPermissionCache().containsKey(permission)) {
                return getPermissionCache().get(permission);
            }
        }
        // Usage-stats access is judged by an app-op check rather than
        // checkCallingOrSelfPermission, and isCacheablePermission excludes it, so its status is
        // never cached.
        if (android.Manifest.permission.PACKAGE_USAGE_STATS.equals(permission)) {
            return checkUsageStatsPermission(context);
        }

        // next, check if it is a requested permission
        int status = 0;
        // The status stays 0 when the requested list is unavailable or does not contain the
        // permission.
        List<String> requestedPermissions = getRequestedPermissions(context);
        if (requestedPermissions != null && requestedPermissions.contains(permission)) {
            try {
                status = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? 1 : 2;
            } catch (Exception e) {
                // On failure the status stays 0, and for a cacheable permission that 0 is what
                // gets cached.
                TbirdLogger.logError("PermissionsUtil", "Error getting permission status for [" + permission + "]");
            }
        }
        if (isCacheablePermission(permission)) {
            getPermissionCache().put(permission, status);
        }
        return status;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static int checkUsageStatsPermission(Context context) {
        List<String> requestedPermissions = getRequestedPermissions(context);
        if (requestedPermissions == null
                || !requestedPermissions.contains(android.Manifest.permission.PACKAGE_USAGE_STATS)) {
            return 0;
        }
        // A result of 0 counts as granted (1); any other result counts as denied (2).
        return AppOpsUtil.checkOpNoThrow(Permission2.GetUsageStats.getPermissionName(), context) == 0 ?
                1 : 2;
    }

    private static List<String> getRequestedPermissions(Context context) {
        if (cachedPermissions == null) {
            try {
                // GET_PERMISSIONS is needed for requestedPermissions to be filled in; a package
                // that declares no permissions leaves the cache null.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (packageInfo.requestedPermissions != null) {
                    cachedPermissions = Arrays.asList(packageInfo.requestedPermissions);
                }
            } catch (Exception e) {
                TbirdLogger.logError("PermissionsUtil", "Error getting list of requested permissions");
            }
        }
        return cachedPermissions;
    }

    private static Map<String, Integer> getPermissionCache() {
        if (cachedPermissionStatus == null) {
            cachedPermissionStatus = new HashMap<>();
        }
        return cachedPermissionStatus;
    }

    private static boolean isCacheablePermission(String permission) {
        // The permission must not be null, because switching on a null string throws
        // NullPointerException.
        switch (permission) {
            case android.Manifest.permission.PACKAGE_USAGE_STATS:
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case android.Manifest.permission.READ_PHONE_STATE:
                return false;
            // only the status of these permissions is cached
            case android.Manifest.permission.ACCESS_WIFI_STATE:
            case android.Manifest.permission.WAKE_LOCK:
            case android.Manifest.permission.RECEIVE_BOOT_COMPLETED:
                return true;
            // ACCESS_NETWORK_STATE and any unlisted permission land here and are checked again on
            // every call.
            default:
                return false;
        }
    }
}
