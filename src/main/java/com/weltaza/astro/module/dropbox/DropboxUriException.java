/*
 * Parcelable exception carrying the Dropbox uri whose token could not be found, so the failure and
 * its uri survive being written to a Parcel.
 */
package com.weltaza.astro.module.dropbox;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

import unnamed.ParcelableException;

public class DropboxUriException extends ParcelableException {

	public final Uri uri;

	public DropboxUriException(Uri uri) {
		// A null uri is rejected at construction, so writeFields always has a uri to write.
		this.uri = Preconditions.checkNotNull(uri);
	}

	@Override
	public void writeFields(Parcel out, int flags) {
		uri.writeToParcel(out, flags);
	}

	public static final Parcelable.Creator<DropboxUriException> CREATOR =
			new ParcelableExceptionCreator(DropboxUriException.class) {
				@Override
				protected DropboxUriException readException(final Parcel in, final ClassLoader loader) {
					// Must consume exactly what writeFields wrote: one Uri read through
					// Uri.CREATOR.
					Uri uri = Uri.CREATOR.createFromParcel(in);
					return new DropboxUriException(uri);
				}
			};
}
