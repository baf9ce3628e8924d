/*
 * Passes the uri and null to UriCauseException; it is used for a uri whose storage volume is not
 * mounted.
 */
package unnamed;

import android.net.Uri;

/**
 * The storage volume holding the uri is not mounted.
 */
public class VolumeUnavailableException extends UriCauseException {

	public VolumeUnavailableException(Uri uri) {
		super(uri, null);
	}
}
