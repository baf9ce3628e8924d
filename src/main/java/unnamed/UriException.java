/*
 * Exception holding a non-null Uri, parcelled with Uri.writeToParcel and rebuilt through
 * Uri.CREATOR.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class UriException extends ParcelableException {

	public final Uri uri;

	public UriException(Uri uri) {
		// A null Uri throws NullPointerException, so writeFields never sees a null uri.
		this.uri = Preconditions.checkNotNull(uri);
	}


	@Override
	public void writeFields(Parcel dest, int flags) {
		uri.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<UriException> CREATOR = new ParcelableExceptionCreator<UriException>(UriException.class) {
		@Override
		protected UriException readException(Parcel in, ClassLoader loader) {
			return readUriException(in, loader);
		}

		protected UriException readUriException(Parcel in, ClassLoader loader) {
			// Reads exactly what writeFields wrote, a single Uri.
			Uri uri = Uri.CREATOR.createFromParcel(in);
			return new UriException(uri);
		}
	};

}
