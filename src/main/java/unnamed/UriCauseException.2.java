package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class UriCauseException extends ParcelableException {

	public final Uri uri;


	public UriCauseException(Uri uri) {
		// The cause may be null; only the uri is required.
		this(uri, null);
	}

	public UriCauseException(Uri uri, Throwable cause) {
		super(cause);
		this.uri = Preconditions.checkNotNull(uri);
	}

	@Override
	public void writeFields(Parcel dest, int flags) {
		uri.writeToParcel(dest, flags);
		// writeValue also accepts a null cause; readUriCause reads it back after the Uri, using
		// the supplied class loader.
		dest.writeValue(getCause());
	}


	public static final Parcelable.Creator<UriCauseException> CREATOR = new ParcelableExceptionCreator<UriCauseException>(UriCauseException.class) {
		@Override
		protected UriCauseException createException(Parcel in, ClassLoader loader) {
			return readUriCause(in, loader);
		}

		protected UriCauseException readUriCause(Parcel in, ClassLoader loader) {
			Uri uri = Uri.CREATOR.createFromParcel(in);
			Throwable cause = (Throwable) in.readValue(loader);
			return new UriCauseException(uri, cause);
		}
	};
}
