// Stand-in for the Google account sign-in (not available here); see the class comment.
package servers;

import android.accounts.AccountManager;
import android.content.Intent;

/**
 * Stands in for the device's Google account choice, which NewDriveLocationActivity opens through
 * GoogleAccountCredential.newChooseAccountIntent(): it answers with the account a test or try
 * signs in, as the account chooser does (KEY_ACCOUNT_NAME and KEY_ACCOUNT_TYPE "com.google").
 * The account's OAuth token (from {@link DriveServer}) then reaches the program where it keeps
 * Google tokens on a device without Play services: the password of the account's location
 * (DriveFile.setLabels), which GoogleCredentialStore reads.
 */
public final class GoogleSignIn {

	private GoogleSignIn() {
	}

	public static Intent answer(Intent chooser, DriveServer.Account account) {
		if (chooser == null) {
			throw new IllegalArgumentException("No account choice was asked for");
		}
		// The chooser intent is only checked for null, and the given account is returned; its
		// allowed account types are ignored.
		return new Intent()
				.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
				.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
	}
}
