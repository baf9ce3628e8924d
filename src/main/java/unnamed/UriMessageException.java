/*
 * Exception pairing a required Uri with an optional message. Both go into a Parcel Uri first and
 * message second, and CREATOR reads them back in that order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class UriMessageException extends ParcelableException {

	public final Uri uri;
	public final String message;

	public UriMessageException(Uri uri, String message) {
		this.uri = Preconditions.checkNotNull(uri);
		// The message may be null; Parcel.writeString and readString carry null through unchanged.
		this.message = message;
	}

	@Override
	public void writeFields(Parcel dest, int flags) {
		uri.writeToParcel(dest, flags);
		dest.writeString(message);
	}

	public static final Parcelable.Creator<UriMessageException> CREATOR = new ParcelableExceptionCreator<UriMessageException>(UriMessageException.class) {
		@Override
		protected UriMessageException readException(Parcel in, ClassLoader loader) {
			return readUriMessage(in, loader);
		}

		protected UriMessageException readUriMessage(Parcel in, ClassLoader loader) {
			// Reading order must match writeFields: Uri first, then the message string, or the
			// fields come back misaligned.
			Uri uri = Uri.CREATOR.createFromParcel(in);
			String message = in.readString();
			return new UriMessageException(uri, message);
		}
	};

}
