/*
 * Exception that carries a non-null Uri across a Parcel. writeFields writes the Uri with its own
 * writeToParcel, and CREATOR reads it back with Uri.CREATOR.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class InvalidUriException extends ParcelableException {

	public final Uri uri;
	
	public InvalidUriException(Uri uri) {
		// A null Uri throws NullPointerException here, so writeFields can call uri.writeToParcel
		// without a check.
		this.uri = Preconditions.checkNotNull(uri);
	}
	
	@Override
	public void writeFields(Parcel dest, int flags) {
		uri.writeToParcel(dest, flags);
	}
	
	public static final Parcelable.Creator<InvalidUriException> CREATOR = new ParcelableExceptionCreator<InvalidUriException>(InvalidUriException.class) {
	
		@Override
		protected InvalidUriException readException(Parcel in, ClassLoader loader) {
			return readUriWrapper(in, loader);
		}

		protected InvalidUriException readUriWrapper(Parcel in, ClassLoader loader) {
			// Mirrors writeFields: the Uri is the only value written, so it is the only one read.
			Uri uri = Uri.CREATOR.createFromParcel(in);
			return new InvalidUriException(uri);
		}
	};
}
