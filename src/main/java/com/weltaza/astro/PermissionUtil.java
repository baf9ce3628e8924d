package com.weltaza.astro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import unnamed.PermissionRationaleDialog;
import unnamed.AppLog;

public class PermissionUtil {
    /**
     * Shared by every request here. PermissionRequester rejects results carrying any other code.
     */
    public static final int STORAGE_REQUEST_CODE = 0x0000086;

    public static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] accountPermissions = new String[]{Manifest.permission.GET_ACCOUNTS};

    /**
     * Checks if a permission has been granted already
     *
     * @param context    the context to check in
     * @param permission the permission to check
     * @return true if the permission is set and false otherwise
     */
    @CheckResult
    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null) {
            return false;
        }
        try {
            // 0 is PackageManager.PERMISSION_GRANTED. A null context or a runtime exception from
            // the check counts as not granted.
            return ContextCompat.checkSelfPermission(context, permission) == 0;
        } catch (RuntimeException ex) {
            AppLog.error(context, ex);
            return false;
        }
    }

    /**
     * Checks permissions in one place and requests those not yet granted.
     *
     * @param storage  Storage permissions
     * @param accounts Account permissions
     * @return status flags
     */
    @CheckResult
    public static int checkPermissions(@NonNull FragmentActivity context,
                                       @Nullable String[] storage,
                                       @Nullable String[] accounts) {
        AppLog.debug(PermissionUtil.class, "checkPermissions");
        // Result bits: 1 means some storage permission is granted, 2 means some account permission
        // is granted, 4 means some storage permission is missing.
        List<String> permissionsToFetch = new ArrayList<>();
        int result;
        if (storage != null) {
            result = 0;
            for (int i = 0; i < storage.length; ++i) {
                if (!isPermissionGranted(context, storage[i])) {
                    permissionsToFetch.add(storage[i]);
                    result |= 4;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, storage[i])) {
                        AppLog.debug(PermissionUtil.class, "show PermissionRationalDialog 1");
                        // Returns as soon as any storage permission needs a rationale. Nothing is
                        // requested, and the caller shows the dialog.
                        result |= 32;
                        return result;
                    }
                } else {
                    result |= 1;
                }
            }
        } else {
            result = 0;
        }
        // Account permissions are only examined when some storage permission is missing, so they
        // ride along with that request.
        if (accounts != null && permissionsToFetch.size() > 0) {
            for (int i = 0; i < accounts.length; ++i) {
                if (!isPermissionGranted(context, accounts[i])) {
                    permissionsToFetch.add(accounts[i]);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, accounts[i])) {
                        AppLog.debug(PermissionUtil.class, "show PermissionRationalDialog 2");
                        // Assigned rather than ORed, which discards the storage flags gathered so
                        // far.
                        result = 8;
                        return result;
                    }
                } else {
                    result |= 2;
                    // Always true here because of the outer size check, so granted account
                    // permissions are requested again too.
                    if (permissionsToFetch.size() > 0) {
                        permissionsToFetch.add(accounts[i]);
                    }
                }
            }
        }
        if (permissionsToFetch.size() > 0) {
            // The request is asynchronous. Its answer arrives through onRequestPermissionsResult
            // with STORAGE_REQUEST_CODE.
            ActivityCompat.requestPermissions(context, permissionsToFetch.toArray(new String[permissionsToFetch.size()]), STORAGE_REQUEST_CODE);
            result |= 64;
        }
        return result;
    }

    public static void requestPermissions(FragmentActivity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, STORAGE_REQUEST_CODE);
    }

    public static void requestAllPermissions(FragmentActivity activity) {
        AppLog.debug(PermissionUtil.class, "requestAllPermisssions");
        // Requests all three permissions without first checking which are already granted.
        requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS});
    }

    /**
     * Navigates the user to the application details page of the Android settings.
     *
     * @param activity - Activity to use when launching new intent
     */
    public static void showPermissionSettings(Activity activity) {
        AppLog.debug(PermissionUtil.class, "showPermissionSettings");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public static PermissionRationaleDialog showRationaleDialog(FragmentActivity activity, boolean sticky, String[] permissions) {
        PermissionRationaleDialog rationaleDialog = PermissionRationaleDialog.newInstance(sticky, permissions);
        // The tag check keeps a second dialog from stacking. The new instance is returned even
        // when it was not shown.
        if (activity.getSupportFragmentManager().findFragmentByTag("PermissionRational") == null) {
            try {
                rationaleDialog.show(activity.getSupportFragmentManager(), "PermissionRational");
            } catch (IllegalStateException ise) {
                Crashlytics.log(Log.ERROR, "PermissionUtil", "Failed to show PermissionRationalDialog (IllegalStateException)");
            }
        }
        return rationaleDialog;
    }

    /**
     * Checks whether the granted flag (1) is set in flags
     * @param flags Flags to check
     * @return <b>true</b> if the granted flag is set, false otherwise
     */
    public static boolean hasGrantedFlag(int flags) {
        return hasFlag(flags, 1);
    }

    /**
     * Checks whether all bits of flag are set in flags
     * @param flags Flags to check
     * @param flag Flag to check
     * @return <b>true</b> if all bits of flag are set, false otherwise
     */
    public static boolean hasFlag(int flags, int flag) {
        // Example: hasFlag(5, 4) is true and hasFlag(5, 6) is false. hasFlag(x, 0) is always true.
        return (flags & flag) == flag;
    }
}
