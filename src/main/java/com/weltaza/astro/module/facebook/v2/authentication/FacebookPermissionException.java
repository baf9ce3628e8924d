/*
 * Reports one missing Facebook permission and whether to ask for it again, and travels between
 * components as a Parcel. writeFields writes the permission, then the rerequest flag, and CREATOR
 * reads them back in that order to rebuild the exception.
 */
package com.weltaza.astro.module.facebook.v2.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.util.ParcelUtils;

/**
 * The user has not granted a Facebook permission that an operation needs. Rerequest is true when
 * the permission was declined before, so the login asks for it again.
 */
public class FacebookPermissionException extends FacebookAuthException {

    public final String permission;
    public final boolean rerequest;

    public FacebookPermissionException(String permission, boolean rerequest) {
        // The permission name doubles as the exception message.
        super(permission);
        this.permission = permission;
        this.rerequest = rerequest;
    }

    @Override
    protected void writeFields(Parcel dest, int flags) {
        // Read back in this order by the creator.
        dest.writeString(permission);
        ParcelUtils.writeBoolean(dest, rerequest);
    }

    public static final Parcelable.Creator<FacebookPermissionException> CREATOR =
            new ParcelableExceptionCreator<FacebookPermissionException>(FacebookPermissionException.class) {
                @Override
                protected FacebookPermissionException readException(Parcel in, ClassLoader loader) {
                    String permission = in.readString();
                    boolean rerequest = ParcelUtils.readBoolean(in);
                    // Only the two fields are parceled, so the message is restored through this
                    // constructor from the permission.
                    return new FacebookPermissionException(permission, rerequest);
                }
            };
}
