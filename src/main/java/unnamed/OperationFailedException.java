/*
 * Carries the app's generic operation-failed text as its message, with no detail.
 */
package unnamed;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;

/**
 * Thrown when a remote file operation fails.
 */
public class OperationFailedException extends BaseSmbException {
	public OperationFailedException() {
		super(ASTRO.getInstance().getString(R.string.operation_failed), null);
	}
}
