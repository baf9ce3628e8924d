/*
 * Parcelable exception thrown when a stored credential can't be read back; it wraps the underlying
 * cause.
 */
package unnamed;

import android.os.Parcelable;

/**
 * A stored credential can't be read back (unparsable or undecryptable).
 */
public class CredentialCorruptedException extends ParcelableException {

	public CredentialCorruptedException(Throwable cause) {
		super(cause);
	}

	// Used by the creator to read the exception back.
	private CredentialCorruptedException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	/**
	 * Parcelable lookup needs a public static field named CREATOR; here it is a
	 * ParcelableExceptionCreator bound to this class.
	 */
	public static final Parcelable.Creator<CredentialCorruptedException> CREATOR = new ParcelableExceptionCreator<CredentialCorruptedException>(CredentialCorruptedException.class);
}
