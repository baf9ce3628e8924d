/*
 * Caching provider that keeps the value in one field. The context is ignored, and the value lasts
 * as long as this instance does.
 */
package unnamed;

import android.content.Context;

public class MemoryCachingProvider<T> 
	extends CachingProvider<T> {

	
	private T value;
	
	public MemoryCachingProvider() {
		this(null);
	}
	
	public MemoryCachingProvider(Provider<T> fallback) {
		super(fallback);
	}
	
	@Override
	protected T load(Context context) {
		return value;
	}
	
	@Override
	protected void store(Context context, T object) {
		value = object;
	}

}
