/*
 * Adapts an asynchronous job to the support Loader lifecycle. Starting creates a JobListener that
 * runs the job and publishes its result, wrapped in Optional, through setResult. A cached result
 * is redelivered on restart, and only the listener currently held in the field may publish, so
 * late callbacks from replaced jobs are dropped. Watched uris share one ForceLoadContentObserver
 * registered on start; reset cancels the job, clears the result and unregisters the observer. Job
 * args must be set through the constructor or setJobArgs before loading, or no job starts.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.util.UriUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Creates and monitors a job on the Loader's behalf and watches the provided
 * uris for changes.
 * 
 * When the operation knows that the result has changed it should call
 * {@link Loader#onContentChanged()} as we are listening for that.
 * 
 * @param <D> the type of the job result
 */
public class JobLoader<D extends JobResult> extends Loader<Optional<D>>
{

  /**
   * Only fixes the callback result type to Optional<D>; it declares no methods of its own.
   */
  public interface JobLoaderCallbacks<D> extends LoaderManager.LoaderCallbacks<Optional<D>>
  {
  }

  public class JobListener extends ContextJob<D>
  {

    public JobListener( final Context context, final JobArgs jobArgs )
    {
      super( context, jobArgs );
    }

    @Override
    protected void onResult( final D result )
    {
      // Identity check: once cancelJob or a restart replaces the field, results from this older
      // listener are ignored.
      if ( JobLoader.this.listener == this )
      {
        AppLog.debug( this, "onFinished" );
        // A null result also becomes absent through fromNullable, so callbacks see the same value
        // for null, cancel and error.
        JobLoader.this.setResult( Optional.fromNullable( result ) );
      }
      else
      {
        AppLog.info( this, "Discard old listener results" );
      }
    }

    @Override
    protected void onCanceled()
    {
      if ( JobLoader.this.listener == this )
      {
        AppLog.debug( this, "Job canceled" );
        final Optional<D> empty = Optional.absent();
        JobLoader.this.setResult( empty );
      }
    }

    @Override
    protected boolean onError( final Exception e )
    {
      if ( JobLoader.this.listener == this )
      {
        AppLog.debug( this, "Job error. Setting empty result" );
        final Optional<D> empty = Optional.absent();
        JobLoader.this.setResult( empty );
      }
      return false;
    }
  }

  protected JobArgs jobArgs;
  protected JobListener listener;
  /**
   * Null means no result is cached yet; absent means the job ended without a value.
   */
  protected Optional<D> result;
  protected Set<Uri> uris;
  /**
   * Non-null while registered; one instance is shared by every watched uri.
   */
  Loader<Optional<D>>.ForceLoadContentObserver observer;

  /**
   * Held weakly and only read in startJob, where it is attached to each new listener.
   */
  WeakReference<JobDispatcher.JobListener> callback;

  public JobLoader( final Context context )
  {
    super( context );
  }

  public JobLoader( final Context context, final JobArgs jobArgs )
  {
    this( context );
    this.jobArgs = jobArgs;
  }

  public JobLoader<D> setJobArgs( final JobArgs jobArgs )
  {
    this.jobArgs = jobArgs;
    return this;
  }

  public JobLoader<D> addUris( final Uri... uris )
  {
    if ( this.uris == null )
    {
      // A set, so duplicate uris collapse. Uris added after the observer is registered are only
      // watched once a reset clears the observer and a later start registers it again.
      this.uris = Sets.newHashSet( uris );
    }
    else
    {
      Collections.addAll( this.uris, uris );
    }
    return this;
  }

  public JobLoader<D> addUris( final Collection<Uri> uris )
  {
    if ( this.uris == null )
    {
      this.uris = Sets.newHashSet( uris );
    }
    else
    {
      this.uris.addAll( uris );
    }
    return this;
  }

  protected JobListener createListener()
  {
    return new JobListener( getContext(), jobArgs );
  }

  // Loader methods

  @Override
  protected void onAbandon()
  {
    AppLog.debug( this, "onAbandon" );
    // Abandon only stops the job; the cached result and the observer stay until reset.
    cancelJob();
  }

  @Override
  protected void onReset()
  {
    AppLog.debug( this, "onReset uris: ", uris );
    // cancel also drops the cached result, so the next start runs a fresh job.
    cancel();
    unregisterObserver();
  }

  @Override
  protected void onStartLoading()
  {
    AppLog.debug( this, "onStartLoading" );
    // A pending change drops both the job and the result. For example, if the content changed
    // while the loader was stopped, result and listener are both null afterwards, so startJob runs
    // below.
    if ( takeContentChanged() )
    {
      AppLog.debug( this, "Content changed, resetting" );
      cancel();
    }
    if ( result != null )
    {
      // We already have a result, deliver it.
      AppLog.debug( this, "Already have a result, delivering..." );
      deliverResult( result );
    }
    else if ( listener == null )
    {
      AppLog.debug( this, "No listener found, starting job" );
      startJob();
    }
    else
    {
      AppLog.info( this, "Job already running" );
    }
    // Called on every start but registers only once while the observer field is set.
    registerObserver();
  }

  @Override
  protected void onForceLoad()
  {
    super.onForceLoad();
    AppLog.debug( this, "onForceLoad" );
    // A forced load always restarts, even when a job is running or a result is cached.
    cancel();
    startJob();
  }

  protected void startJob()
  {
    if ( jobArgs != null )
    {
      AppLog.debug( this, "Starting job" );
      // The field is set before start so that callbacks from the new job pass the identity check
      // in JobListener.
      listener = createListener();

      // Pass our job result callback to the job listener if we have one
      if ( !isAbandoned() && callback != null )
      {
        JobDispatcher.JobListener l = callback.get();
        if ( l != null )
        {
          listener.addListener( l );
        }
      }
      listener.start();
    }
    else
    {
      AppLog.warn( this, "Can't start a job without job args!" );
    }
  }

  protected void setResult( final Optional<D> result )
  {
    // Once abandoned, results are neither cached nor delivered.
    if ( !isAbandoned() )
    {
      this.result = result;
      // While stopped, the result is only cached; the next onStartLoading delivers it.
      if ( isStarted() )
      {
        deliverResult( result );
      }
    }
  }

  protected void cancelJob()
  {
    AppLog.debug( this, "cancelJob" );
    if ( listener != null )
    {
      // A listener that never started is just dropped, without a cancel call.
      if ( listener.isStarted() )
      {
        AppLog.debug( this, "Canceling listener" );
        listener.cancel();
      }
      // Clearing the field makes every later callback from this listener fail the identity check.
      listener = null;
    }
    else
    {
      AppLog.debug( this, "No listener, nothing to cancel" );
    }
  }

  protected void cancel()
  {
    cancelJob();
    result = null;
  }

  void registerObserver()
  {
    try
    {
      // Nothing is observed when no uris were added.
      if ( uris != null && observer == null )
      {
        AppLog.debug( this, "Registering ForceLoadContentObserver for uris ", uris );
        observer = new ForceLoadContentObserver();
        for ( Uri uri : uris )
        {
          UriUtils.registerObserver( getContext(), uri, false, observer );
        }
      }
    }
    catch ( Exception e )
    {
      // Registration errors are logged and swallowed, so loading goes on without change
      // notifications.
      AppLog.error( this, e, "Couldn't register a content observer for uris ",
          uris );
    }
  }

  void unregisterObserver()
  {
    if ( observer != null )
    {
      AppLog.debug( this, "Unregistering observer for uris ", uris );
      getContext().getContentResolver().unregisterContentObserver( observer );
      // Resetting to null lets a later onStartLoading register again.
      observer = null;
    }
  }

  /**
   * <p>Informs the loader that something has affected its results. The loader
   * will either reload its data as soon as it transitions to the started state,
   * or immediately if currently started.</p>
   */
  @Override
  public void onContentChanged()
  {
    AppLog.info( this, "Content changed for uris ", uris );
    super.onContentChanged();
  }
}
