/*
 * Job arguments for opening a file: a uri plus shared and trashed flags, tagged with OpenFileJob's
 * job type. The constructor passes true as the third JobArgs argument when the uri is not a local
 * file uri. The parcel form writes and reads uri, shared and trashed in that order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.util.ParcelUtils;

public class UriRequest extends JobArgs {
	public static final Parcelable.Creator<UriRequest> CREATOR = new ParcelUtils.ParcelCreator<UriRequest>(
			UriRequest.class) {
		@Override
		protected UriRequest createFromParcel(Parcel in, ClassLoader loader) {
			Uri uri = in.readParcelable(loader);
			boolean shared = ParcelUtils.readBoolean(in);
			boolean trashed = ParcelUtils.readBoolean(in);
			return new UriRequest(uri, shared, trashed);
		}
	};

	/**
	 * True for any uri that LocalFileSystem.isFileUri rejects.
	 */
	private static boolean isRestricted(Uri uri) {
		return !LocalFileSystem.isFileUri(uri);
	}

	public final Uri uri;
	public final boolean shared;
	public final boolean trashed;

	public UriRequest(Uri uri, boolean shared, boolean trashed) {
		super(OpenFileJob.jobType, true, isRestricted(uri));
		this.uri = uri;
		this.shared = shared;
		this.trashed = trashed;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(uri, flags);
		ParcelUtils.writeBoolean(out, shared);
		ParcelUtils.writeBoolean(out, trashed);
	}
}
