/*
 * Lazily created singleton that reads and writes a shortcut's directory view options through
 * FileOptionsStore, keyed by the shortcut's token. It keeps no copies itself, so every get goes to
 * the store.
 */
package unnamed;

import com.weltaza.astro.gui.filepanel.DirOptions;

final public class DirOptionsCache {

	private static DirOptionsCache instance;

	public static DirOptionsCache getInstance() {
		if (instance == null) {
			instance = new DirOptionsCache();
		}
		return instance;
	}

	private DirOptionsCache() {
	}


	public DirOptions getOptions(PanelShortcut shortcut) {
		String key = shortcut.getToken();
		// Null when the store has no row for the token or fails to read it. The cast assumes the
		// stored Packable is a DirOptions.
		DirOptions options = (DirOptions) FileOptionsStore.getOptions(key);

		return options;
	}

	public void setOptions(PanelShortcut shortcut) {
		// Missing view options only log a warning; the store write still runs with whatever
		// getViewOptions returns.
		if (!shortcut.hasViewOptions()) {
			AppLog.warn(DirOptionsCache.class, "setOptions.  No dir options set for shortcut.  Uri:", shortcut.getUri());
		}
		FileOptionsStore.putOptions(shortcut.getToken(), shortcut.getViewOptions());
	}

	public static final void saveOptions(PanelShortcut shortcut) {
		if (!shortcut.hasViewOptions()) {
			AppLog.warn(DirOptionsCache.class, "save.  No dir options set for shortcut.  Uri:", shortcut.getUri());
		}
		getInstance().setOptions(shortcut);
	}
}
