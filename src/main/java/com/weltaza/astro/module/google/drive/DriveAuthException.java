/*
 * Signals that a Drive account has no usable credential. Only the message is written to the
 * parcel, so the rebuilt exception has no cause.
 */
package com.weltaza.astro.module.google.drive;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelableException;

/**
 * No usable Google credential for a Drive account: the account has to sign in again.
 */
public class DriveAuthException extends ParcelableException {

    public DriveAuthException() {
    }

    public DriveAuthException(String message) {
        super(message);
    }

    public DriveAuthException(Exception cause) {
        super(cause);
    }

    @Override
    protected void writeFields(Parcel out, int flags) {
        // A null message is written as null and reads back as null.
        out.writeString(getMessage());
    }

    public static final Parcelable.Creator<DriveAuthException> CREATOR =
            new ParcelableExceptionCreator<DriveAuthException>(DriveAuthException.class) {
                @Override
                protected DriveAuthException readException(Parcel in, ClassLoader loader) {
                    return new DriveAuthException(in.readString());
                }
            };
}
