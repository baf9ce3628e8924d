/*
 * Error listener for DuplicateNameException that tells the user the file already exists, then
 * cancels the failed job.
 */
package unnamed;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class FileExistsHandler implements JobErrorListener<DuplicateNameException> {

  @Override
  public Class<DuplicateNameException> getExceptionType() {
    return DuplicateNameException.class;
  }

  @Override
  public void onError( JobId job, DuplicateNameException exception, AstroActivity context ) {
    MessageDialog2.createWithMessage( context.getString( R.string.file_already_exists ) )
        .show( context.getSupportFragmentManager(), null );
    // The cancel goes out right after the dialog is handed to the fragment manager, so it does not
    // wait for the user.
    JobDispatcher.sendCancel( context, job );

  }

}
