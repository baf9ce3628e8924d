/*
 * Tracks one activity's storage-permission request cycle and is Parcelable so the state can be
 * saved and restored. requestPermissions asks PermissionUtil to check and request, counting
 * consecutive checks that find something missing; once too many pile up, it shows a sticky
 * rationale dialog instead. onRequestPermissionsResult decodes the system's answer into the same
 * style of bit flags and reports when a pending grant has completed. The activity is held weakly
 * and is not parceled, so setActivity must be called after restoring from a parcel before either
 * method runs.
 */
package com.weltaza.astro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.weltaza.astro.util.ParcelUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

import unnamed.AppLog;

public class PermissionRequester implements Parcelable {

    public static final Creator<PermissionRequester> CREATOR = new Creator<PermissionRequester>() {
        @Override
        public PermissionRequester createFromParcel(Parcel parcel) {
            return new PermissionRequester(parcel);
        }

        @Override
        public PermissionRequester[] newArray(int i) {
            return new PermissionRequester[i];
        }
    };

    /**
     * Weak so a kept requester does not hold a destroyed activity; get() returns null once the
     * activity is collected.
     */
    WeakReference<FragmentActivity> activityRef;
    private boolean storageAllowed;
    private boolean pendingGrant;
    /**
     * Consecutive checks that found a permission missing; reset when a check finds none missing or
     * a denial still allows a rationale.
     */
    private int numberOfChecks = 0;
    boolean rationaleShown = false;
    private boolean dismissed = false;
    private String[] permissions;

    public PermissionRequester(FragmentActivity activity) {
        setActivity(activity);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; activityRef stays null here.
     */
    private PermissionRequester(Parcel parcel) {
        storageAllowed = ParcelUtils.readBoolean(parcel);
        pendingGrant = ParcelUtils.readBoolean(parcel);
        rationaleShown = ParcelUtils.readBoolean(parcel);
        dismissed = ParcelUtils.readBoolean(parcel);
        numberOfChecks = parcel.readInt();
        permissions = parcel.createStringArray();
    }

    public void setActivity(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setStorageAllowed(boolean granted) {
        storageAllowed = granted;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public boolean isRationaleShown() {
        return rationaleShown;
    }

    /**
     * Returns PermissionUtil flag bits (1 granted, 4 missing, 32 rationale due, 64 request sent),
     * or the fixed value 22 when the sticky dialog replaces the check.
     */
    public int requestPermissions(String[] permissions) {
        int status;
        this.permissions = permissions;
        // The count reaches 6 after six calls in a row that each saw flag 4, so the seventh call
        // lands here, resets the count and shows the dialog without checking.
        if (numberOfChecks > 5) {
            // too many checks in a row: show the sticky rationale dialog instead of asking again
            numberOfChecks = 0;
            rationaleShown = true;
            AppLog.debug(this, "showRatinalDialog 1 numberOfChecks: " + numberOfChecks);
            PermissionUtil.showRationaleDialog(activityRef.get(), true, this.permissions);
            status = 22;
        } else {
            status = PermissionUtil.checkPermissions(activityRef.get(), permissions, null);
            // pendingGrant marks an outstanding request, so the later result can report completion
            // with flag 256.
            if (PermissionUtil.hasFlag(status, 4)) {
                rationaleShown = true;
                if (PermissionUtil.hasFlag(status, 32)) {
                    AppLog.debug(this, "showRatinalDialog 2");
                    PermissionUtil.showRationaleDialog(activityRef.get(), false, this.permissions);
                }
                numberOfChecks++;
                pendingGrant = true;
            } else {
                numberOfChecks = 0;
            }
        }
        return status;
    }

    /**
     * Returns 255 for a foreign request code. Otherwise it sets 1 for any grant, 4 for a denial
     * without rationale and 32 for a denial with rationale. It adds 128 when the sticky dialog was
     * just shown and 256 when a pending request ended with storage usable.
     */
    public int onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.debug(this, "onRequestPermissionResult");
        int status = 0;
        if (requestCode != PermissionUtil.STORAGE_REQUEST_CODE) {
            AppLog.error(this, "Expected request code " + PermissionUtil.STORAGE_REQUEST_CODE + " but got " + requestCode);
            rationaleShown = false;
            return 255;
        }
        boolean canExternalWritePermission = false;
        boolean canExternalReadPermission = false;
        // Assumes grantResults has an entry for every permission, index for index.
        int n = permissions.length;
        for (int i = 0; i < n; i++) {
            final String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // Denied with no rationale left to show means the system will not ask again. The
                // sticky dialog then appears at most once per result, and only for permissions
                // this requester asked for.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission)) {
                    status |= 4;
                    if (Arrays.asList(this.permissions).contains(permission)) {
                        if (!rationaleShown) {
                            AppLog.debug(this, "showRaginalDialog 3");
                            PermissionUtil.showRationaleDialog(activityRef.get(), true, permissions);
                            rationaleShown = true;
                            status |= 128;
                        }
                    }
                } else {
                    AppLog.debug(this, "Reset numberOfChecks");
                    numberOfChecks = 0;
                    status |= 32;
                }
            } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                status |= 1;
            }
            // Storage access is judged by whether the external storage directory is actually
            // readable or writable, not by the grant result alone.
            if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AppLog.debug("PermissionHelper", String.format(Locale.US, "Can read external storage: %s", Environment.getExternalStorageDirectory().canRead()));
                canExternalReadPermission = Environment.getExternalStorageDirectory().canRead();
            }

            if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppLog.debug("PermissionHelper", String.format(Locale.US, "Can write external storage: %s", Environment.getExternalStorageDirectory().canWrite()));
                canExternalWritePermission = Environment.getExternalStorageDirectory().canWrite();
            }
        }

        // Only ever turns storageAllowed on; it stays true until setStorageAllowed clears it.
        if (canExternalWritePermission || canExternalReadPermission)
            storageAllowed = true;

        // Cleared so the next result can show the sticky dialog again.
        rationaleShown = false;
        // Example: both permissions granted, storage writable and pendingGrant set gives 1 | 256 =
        // 257. pendingGrant is consumed, so completion is reported only once.
        if (PermissionUtil.hasFlag(status, 1)
                && storageAllowed && pendingGrant) {
            pendingGrant = false;
            status |= 256;
        }

        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor, since fields are read back positionally.
        ParcelUtils.writeBoolean(parcel, storageAllowed);
        ParcelUtils.writeBoolean(parcel, pendingGrant);
        ParcelUtils.writeBoolean(parcel, rationaleShown);
        ParcelUtils.writeBoolean(parcel, dismissed);
        parcel.writeInt(numberOfChecks);
        parcel.writeStringArray(permissions);
    }
}
