/*
 * Two-layer credential lookup: an in-memory map of session-only values is checked before the
 * preferences file. Saving moves a key from one layer to the other, so a key lives in at most one
 * layer.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store of saved passwords and account credentials that file systems and modules reach
 * through FileSystemRegistry.taskExecutor. Values saved with persist=false live only as long as
 * the process.
 */
public class TaskExecutor {

    private final SharedPreferences prefs;
    /**
     * Emptied only by process death, removePassword, or a persisting save of the same key.
     */
    private final Map<String, String> session = new ConcurrentHashMap<>();

    TaskExecutor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean contains(String key) {
        return session.containsKey(key) || prefs.contains(key);
    }

    public Optional<String> getPassword(String key) throws CredentialCorruptedException {
        // A session value wins over a stored one.
        String value = session.get(key);
        if (value == null) {
            value = prefs.getString(key, null);
        }
        return Optional.fromNullable(value);
    }

    public void savePassword(String key, String value, boolean persist) {
        if (persist) {
            // Drops any session copy; otherwise getPassword would keep returning the old session
            // value.
            session.remove(key);
            prefs.edit().putString(key, value).apply();
        } else {
            // Removes any saved copy so that a session-only password doesn't survive a restart.
            prefs.edit().remove(key).apply();
            session.put(key, value);
        }
    }

    public void removePassword(String key) {
        session.remove(key);
        prefs.edit().remove(key).apply();
    }
}
