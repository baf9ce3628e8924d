/*
 * Error listener for FileExistsException that shows the unsupported-operation dialog and then
 * cancels the job.
 */
package unnamed;

import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class UnsupportedOperationHandler implements JobErrorListener<FileExistsException> {

  @Override
  public Class<FileExistsException> getExceptionType() {
    return FileExistsException.class;
  }

  @Override
  public void onError( JobId job, FileExistsException exception, AstroActivity context ) {
    UnsupportedOperationDialog.createUnsupportedOperationDialog().show(
        context.getSupportFragmentManager(), "UnsupportedOperationDialog" );
    // The cancel is sent right after the dialog is queued, without waiting for the user.
    JobDispatcher.sendCancel( context, job );
  }

}
