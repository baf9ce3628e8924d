package unnamed;

import android.content.Context;

/**
 * Returns a value for a Context, with a factory it may use to build one.
 */
public interface Provider<T> {
	T get(Context context, ContextFactory<T> factory);
}
