/*
 * Wraps any non-null Exception so it can cross a Parcel. writeFields stores the cause with
 * Parcel.writeValue, and CREATOR reads it back with readValue to rebuild the wrapper.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class CauseException extends ParcelableException {

	public final Exception cause;

	public CauseException(Exception cause) {
		super(cause);
		// A null cause throws NullPointerException here, after super(cause) has already run.
		this.cause = Preconditions.checkNotNull(cause);
	}

	@Override
	public void writeFields(Parcel dest, int flags) {
		dest.writeValue(cause);
	}

	public static final Parcelable.Creator<CauseException> CREATOR = new ParcelableExceptionCreator<CauseException>(CauseException.class) {
		@Override
		protected CauseException readException(Parcel in, ClassLoader loader) {
			return readCause(in, loader);
		}

		protected CauseException readCause(Parcel in, ClassLoader loader) {
			// The cast expects the parcelled value to be an Exception, as written by writeFields.
			Exception cause = (Exception) in.readValue(loader);
			return new CauseException(cause);
		}
	};
}
