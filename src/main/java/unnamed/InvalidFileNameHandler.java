/*
 * Error listener for FileConflict that shows a ConflictDialog built from the job and the
 * exception; no cancel is sent here.
 */
package unnamed;

import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class InvalidFileNameHandler implements JobErrorListener<FileConflict> {

  @Override
  public Class<FileConflict> getExceptionType() {
    return FileConflict.class;
  }

  @Override
  public void onError( JobId job, FileConflict exception, AstroActivity context ) {
    ConflictDialog.newInstance( job, exception ).show( context.getSupportFragmentManager(),
        "InvalidFileNameHandler" );
  }

}
