/*
 * Error listener for CopyStreamException that shows a file-does-not-exist message and then cancels
 * the failed job.
 */
package unnamed;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class FileNotFoundHandler implements JobErrorListener<CopyStreamException> {

  @Override
  public Class<CopyStreamException> getExceptionType() {
    return CopyStreamException.class;
  }

  @Override
  public void onError( JobId job, CopyStreamException exception, AstroActivity context ) {
    MessageDialog2.createWithMessage( context.getString( R.string.file_does_not_exist ) )
        .show( context.getSupportFragmentManager(), null );
    // The cancel is sent straight away, before the user has seen or dismissed the dialog.
    JobDispatcher.sendCancel( context, job );
  }

}
