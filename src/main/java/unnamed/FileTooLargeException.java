/*
 * Carries a size-limit failure across processes as a Parcelable exception, rebuilt through
 * CREATOR.
 */
package unnamed;

import android.os.Parcelable;

/**
 * The file is larger than the target location accepts; the message names the limit.
 */
public class FileTooLargeException extends ParcelableException {

	public FileTooLargeException(String detailMessage) {
		super(detailMessage);
	}

	// Used by the creator to read the exception back.
	private FileTooLargeException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	/**
	 * Android looks up a public static CREATOR field to read a Parcelable back, so it must keep
	 * this name.
	 */
	public static final Parcelable.Creator<FileTooLargeException> CREATOR = new ParcelableExceptionCreator<FileTooLargeException>(FileTooLargeException.class);
}
