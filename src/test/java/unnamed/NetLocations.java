package unnamed;

import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.weltaza.astro.AppConfig;
import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import static org.junit.Assert.assertNotNull;

/**
 * Shared steps of the network location tests: add a location through its dialog, as the home
 * screen's "add location" list opens it, and find the saved location.
 */
final class NetLocations {

	private NetLocations() {
	}

	/** Runs the add-location entry titled title, fills the dialog shown under tag and saves it. */
	static void add(MainActivity2 main, int title, String tag, String user, String server, String port)
			throws InterruptedException {
		for (ProviderAction action : AppConfig.sharedItems) {
			if (action.title == title) {
				action.run(main);
			}
		}
		AppTests.idle();
		DialogFragment shell = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, shell);
		android.app.Dialog dialog = shell.getDialog();
		((EditText) dialog.findViewById(R.id.et_user)).setText(user);
		((EditText) dialog.findViewById(R.id.et_server)).setText(server);
		((EditText) dialog.findViewById(R.id.et_port)).setText(port);
		dialog.findViewById(R.id.btn_positive).performClick();
		AppTests.idle();
	}

	/** The saved network location with the given scheme. */
	static Uri saved(String scheme) {
		for (SearchShortcut shortcut : ShortcutManager.getNetworkLocations(null)) {
			if (scheme.equals(shortcut.getUri().getScheme())) {
				return shortcut.getUri();
			}
		}
		throw new AssertionError("no " + scheme + " location saved");
	}
}
