/*
 * Error listener for WrappedException. An SSL cause whose message mentions i/o gets a retry dialog
 * for the job. Any other case is logged to Crashlytics, shown as an uncaught-error dialog, and the
 * job is cancelled.
 */
package unnamed;

import com.crashlytics.android.Crashlytics;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

import javax.net.ssl.SSLException;

public class UncaughtExceptionHandler implements
    JobErrorListener<WrappedException> {

  @Override
  public Class<WrappedException> getExceptionType() {
    return WrappedException.class;
  }

  @Override
  public void onError( JobId job, WrappedException exception, AstroActivity context ) {
    AppLog.info( this, "UEHandler JOB ID ", job );

    int retry = retryCode( exception );

    // On the retry path the job is not cancelled; the dialog receives it.
    if ( retry == 1 ) {
      RetryDialog.createWithJob( job ).show( context.getSupportFragmentManager(), "Retry" );
    } else {
      Crashlytics.logException( exception );
      new UncaughtExceptionDialog().show( context.getSupportFragmentManager(), "UncaughtException" );
      JobDispatcher.sendCancel( context, job );
    }
  }

  private int retryCode( WrappedException check ) {
    if ( check.getCause() instanceof SSLException ) {
      // Example: an SSLException cause with the message "I/O error during read" matches after
      // lowercasing and returns 1; every other case returns 0.
      if ( check.getMessage().toLowerCase().contains( "i/o" ) ) {
        return 1;
      }
    }

    return 0;
  }

}
