/*
 * Error listener for UriMessageException that shows MkDirFailedDialog for the job and the
 * exception, without cancelling the job.
 */
package unnamed;

import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class MkDirFailedHandler implements JobErrorListener<UriMessageException> {

  @Override
  public Class<UriMessageException> getExceptionType() {
    return UriMessageException.class;
  }

  @Override
  public void onError( JobId job, UriMessageException exception, AstroActivity context ) {
    MkDirFailedDialog.newInstance( job, exception ).show(
        context.getSupportFragmentManager(), "MkDirFailed" );
  }

}
