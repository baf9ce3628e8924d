/*
 * Lazily builds the one executor on the first call. The method is synchronized, so concurrent
 * first calls share a single instance. The application instance must already exist.
 */
package unnamed;

import android.content.Context;

import com.weltaza.astro.ASTRO;

/**
 * Holds the app's one {@link TaskExecutor}, kept in the private preferences file "credentials".
 */
public final class TaskExecutors {

    private static TaskExecutor defaultExecutor;

    private TaskExecutors() {
    }

    public static synchronized TaskExecutor getDefault() {
        if (defaultExecutor == null) {
            defaultExecutor = new TaskExecutor(ASTRO.getInstance().getApplicationContext()
                    .getSharedPreferences("credentials", Context.MODE_PRIVATE));
        }
        return defaultExecutor;
    }
}
