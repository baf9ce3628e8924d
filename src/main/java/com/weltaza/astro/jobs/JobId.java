/*
 * Job identifier that travels as a bare long in parcels and as a URI with the "job" scheme.
 */
package com.weltaza.astro.jobs;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.UniqueId;

/**
 * Represents a unique id for a job
 *
 */
public final class JobId extends UniqueId implements Parcelable {

	public static final Uri toUri(JobId id) {
		return new Uri.Builder().scheme("job")
				.authority(id.toIdString()).build();
	}

	public static final JobId fromUri(Uri uri) {
		return new JobId(uri.getAuthority());
	}

	public JobId(long id) {
		super(id);
	}

	public JobId() {
		super();
	}

	public JobId(String idString) {
		super(idString);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the long id is written, with no class name. UnhandledCommandException depends on
		// this layout when it reads a JobId back through CREATOR.
		dest.writeLong(id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static Parcelable.Creator<JobId> CREATOR =
			new Parcelable.Creator<JobId>() {

				public JobId createFromParcel(Parcel source) {
					final long i = source.readLong();
					return new JobId(i);
				}

				public JobId[] newArray(int size) {
					return new JobId[size];
				}
			};
}
