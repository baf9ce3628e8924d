/*
 * Reports a Drive request refused for one uri, with an error type that names the message string to
 * show. Parceling writes the uri and then the enum constant's name, and the creator reads them
 * back in the same order.
 */
package com.weltaza.astro.module.google.drive;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.R;

import unnamed.ParcelableException;

/**
 * A Drive request on one uri that the server refused; errorType says why and which message to
 * show.
 */
public class DriveException extends ParcelableException {

    public enum DriveErrorType {
        /**
         * Each constant holds the string resource id of its message.
         */
        FileDoesntExist(R.string.drive_file_doesnt_exist);

        public final int message;

        DriveErrorType(int message) {
            this.message = message;
        }
    }

    public final Uri uri;
    public final DriveErrorType errorType;

    public DriveException(Uri uri, DriveErrorType errorType) {
        this.uri = uri;
        this.errorType = errorType;
    }

    @Override
    protected void writeFields(Parcel out, int flags) {
        out.writeParcelable(uri, flags);
        // Stored by name so the creator can map it back with valueOf; a renamed constant would no
        // longer match parcels written under the old name.
        out.writeString(errorType.name());
    }

    public static final Parcelable.Creator<DriveException> CREATOR =
            new ParcelableExceptionCreator<DriveException>(DriveException.class) {
                @Override
                protected DriveException readException(Parcel in, ClassLoader loader) {
                    Uri uri = in.readParcelable(loader);
                    return new DriveException(uri, DriveErrorType.valueOf(in.readString()));
                }
            };
}
