/*
 * Uri-carrying exception; the one-argument constructor passes a null cause to the two-argument
 * one.
 */
package unnamed;

import android.net.Uri;

public class SecurityException extends UriCauseException {

	public SecurityException(Uri uri) {
		this(uri, null);
	}

	public SecurityException(Uri uri, Throwable cause) {
		super(uri, cause);
	}
}
