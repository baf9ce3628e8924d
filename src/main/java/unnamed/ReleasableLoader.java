package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that gives subclasses a hook to free results once nothing holds them any longer.
 */
public abstract class ReleasableLoader<T> extends AsyncTaskLoader<T> {
	
	T result;

	public ReleasableLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(T result) {
		// A result that arrives after reset is released at once instead of cached, since no one
		// will read it.
		if (isReset() && result != null) {
			// An async query came in while the loader is stopped
			releaseResult(result);
			return;
		}
		
		T oldResult = this.result;
		this.result = result;
		
		if ( isStarted() )
		{
			super.deliverResult( result );
		}
		
		// A replaced result is released only after the new one is delivered. The same object is
		// never released while it is still cached.
		if (oldResult != null && oldResult != result) {
			releaseResult(oldResult);
		}
	}
	
	/**
     * Delivers a cached result right away and starts a load when the content
     * has changed or no result is cached.
     */
    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // A cached result is shown first, then a reload is started if the content changed or
        // nothing is cached.
        if (takeContentChanged() || result == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        // A result from a cancelled load is never cached, so it is released here.
        releaseResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        
        // The cached result is released and cleared, so a later start loads again.
        if (result != null) {
            releaseResult(result);
            result = null;
        }
    }
    
    protected void releaseResult(T loaderResult) {
    	//Do nothing by default
    }
}
