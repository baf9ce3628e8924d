/*
 * Exception with no fields of its own. It writes nothing to the Parcel, and its creator returns a
 * fresh instance without reading.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class FileExistsException extends ParcelableException {

	/**
	 * Empty because this class declares no state to write.
	 */
	@Override
	public void writeFields(Parcel dest, int flags) {
	}


	public static final Parcelable.Creator<FileExistsException> CREATOR = new ParcelableExceptionCreator<FileExistsException>(FileExistsException.class) {
		@Override
		protected FileExistsException readException(Parcel in, ClassLoader loader) {
			return readEmpty(in, loader);
		}

		protected FileExistsException readEmpty(Parcel in, ClassLoader loader) {
			return new FileExistsException();
		}
	};
}
