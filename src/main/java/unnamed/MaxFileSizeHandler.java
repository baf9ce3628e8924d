/*
 * Error listener for FileTooLargeException that shows the max-file-size message as an error
 * dialog, then cancels the job.
 */
package unnamed;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class MaxFileSizeHandler implements JobErrorListener<FileTooLargeException> {

  @Override
  public Class<FileTooLargeException> getExceptionType() {
    return FileTooLargeException.class;
  }

  @Override
  public void onError( JobId job, FileTooLargeException exception, AstroActivity context ) {
    // The extra true marks the message as an error.
    MessageDialog2.createWithError( context.getString( R.string.max_file_size_exceeded ), true )
        .show( context.getSupportFragmentManager(), null );
    // The cancel is sent at once and does not wait for the dialog to be dismissed.
    JobDispatcher.sendCancel( context, job );
  }

}
