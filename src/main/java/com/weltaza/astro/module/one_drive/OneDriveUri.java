/*
 * An exception holding the Uri it concerns, which can be sent through a Parcel: writeFields writes
 * only the Uri, and CREATOR reads it back and rebuilds the exception around it.
 */
package com.weltaza.astro.module.one_drive;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

import unnamed.ParcelableException;

public class OneDriveUri extends ParcelableException {

    public final Uri uri;

    public OneDriveUri(final Uri uri) {
        // checkNotNull throws on a null uri, so writeFields always has a Uri to write.
        this.uri = Preconditions.checkNotNull(uri);
    }

    @Override
    public void writeFields(final Parcel dest, final int flags) {
        uri.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<OneDriveUri> CREATOR = new ParcelableException.ParcelableExceptionCreator(OneDriveUri.class) {

        @Override
        protected ParcelableException readException(final Parcel source, final ClassLoader loader) {
            return readFromParcel(source, loader);
        }

        protected OneDriveUri readFromParcel(final Parcel source, final ClassLoader loader) {
            final Uri uri = Uri.CREATOR.createFromParcel(source);
            return new OneDriveUri(uri);
        }
    };

}
