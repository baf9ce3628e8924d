/*
 * Makes a value from a Context; CachingProvider calls it on a miss when it has no fallback.
 */
package unnamed;

import android.content.Context;

public interface ContextFactory<T> {
	T create(Context context);
}
