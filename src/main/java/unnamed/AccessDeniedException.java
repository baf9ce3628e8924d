package unnamed;

import android.net.Uri;

public class AccessDeniedException extends UriCauseException {

	public AccessDeniedException(Uri uri) {
		// Delegates with no cause, so UriCauseException receives null.
		this(uri, null);
	}

	public AccessDeniedException(Uri uri, Throwable cause) {
		super(uri, cause);
	}
}
