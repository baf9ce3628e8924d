/*
 * Provider that first asks a subclass-defined store for the value. Only on a miss does it get one
 * from the fallback provider or, lacking one, from the factory, and then it stores that value.
 */
package unnamed;

import android.content.Context;

public abstract class CachingProvider<T> 
	implements Provider<T> {
	
	private final Provider<T> fallback;
	
	public CachingProvider(Provider<T> fallback) {
		this.fallback = fallback;
	}

	/**
	 * Synchronized, so two callers on one instance cannot both miss and create a value. A null
	 * result from the fallback or factory makes cache throw NullPointerException.
	 */
	@Override
	public final synchronized  T get(Context context, ContextFactory<T> factory) {
		
		T object = load(context);
		if(object == null) {
			if(fallback != null) {
				object = fallback.get(context, factory);
			}
			else {
				object = factory.create(context);
			}
			cache(context, object);
		}
		
		return object;
	}
	
	private void cache(Context context, T object) {
		if(object == null) {
			throw new NullPointerException();
		}
		store(context, object);
	}

	protected abstract void store(Context context, T object) ;

	protected abstract T load(Context context);

}
