package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry's credential store: passwords and account tokens by key. Values put with persist
 * are kept in private preferences, the others only in memory for this run.
 */
public class TaskExecutor {

	private final SharedPreferences prefs;

	private final Map<String, String> session = new ConcurrentHashMap<String, String>();

	public TaskExecutor(Context context) {
		prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	/**
	 * Throws CredentialCorruptedException when the stored entry is not a string.
	 */
	public Optional<String> get(String key) throws CredentialCorruptedException {
		String value = session.get(key);
		if (value != null) {
			return Optional.of(value);
		}
		try {
			return Optional.fromNullable(prefs.getString(key, null));
		} catch (ClassCastException e) {
			throw new CredentialCorruptedException(e);
		}
	}

	public void put(String key, String value, boolean persist) {
		session.put(key, value);
		if (persist) {
			prefs.edit().putString(key, value).apply();
		} else {
			prefs.edit().remove(key).apply();
		}
	}

	public void remove(String key) {
		session.remove(key);
		prefs.edit().remove(key).apply();
	}

	public boolean contains(String key) {
		return session.containsKey(key) || prefs.contains(key);
	}
}
