/*
 * Error listener for CopyFailedException that opens a conflict dialog for the failed job.
 */
package unnamed;

import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class CopyConflictHandler implements JobErrorListener<CopyFailedException> {

  @Override
  public Class<CopyFailedException> getExceptionType() {
    return CopyFailedException.class;
  }

  @Override
  public void onError( JobId job, CopyFailedException exception, AstroActivity context ) {
    // Both the job id and the exception go to the dialog, and no cancel is sent from here.
    CopyConflictDialog.newInstance( job, exception ).show( context.getSupportFragmentManager(),
        "COPY CONFLICT" );
  }

}
