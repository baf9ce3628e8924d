/*
 * Job arguments carrying a Uri and a read-only flag. writeToParcel stores the Uri as a string and
 * then the flag, and CREATOR reads them back in that order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

public class UriJob extends JobArgs {

	protected Uri uri;
	protected boolean readOnly;

	public static final Parcelable.Creator<UriJob> CREATOR = new ParcelUtils.ParcelCreator<UriJob>(UriJob.class) {
		@Override
		protected UriJob createFromParcel(final Parcel in, final ClassLoader classLoader) {
			// These reads must match the write order in writeToParcel: the string first, then the
			// boolean.
			final String uri = in.readString();
			final boolean readOnly = ParcelUtils.readBoolean(in);
			return new UriJob(uri, readOnly);
		}
	};

	protected UriJob(final String uri, final boolean readOnly) {
		// Both constructors pass StorageUsageJob's job type and false to the base class.
		super(StorageUsageJob.jobType, false);
		this.uri = Uri.parse(uri);
		this.readOnly = readOnly;
	}

	protected UriJob(final Uri uri, final boolean readOnly) {
		super(StorageUsageJob.jobType, false);
		this.uri = uri;
		this.readOnly = readOnly;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel out, final int idx) {
		
		// A null parcel leaves nothing written.
		if (out != null) {
			
			if (uri != null)
				out.writeString(uri.toString());
			
			ParcelUtils.writeBoolean(out, readOnly);
			
		}
		
	}

	public Uri getUri() {
		return uri;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
}
