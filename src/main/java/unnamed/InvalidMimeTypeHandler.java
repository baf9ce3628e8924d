/*
 * Error listener for FileNameException that shows an invalid-MIME-type message naming the file,
 * then cancels the job.
 */
package unnamed;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class InvalidMimeTypeHandler implements JobErrorListener<FileNameException> {

  @Override
  public Class<FileNameException> getExceptionType() {
    return FileNameException.class;
  }

  @Override
  public void onError( JobId job, FileNameException exception, AstroActivity context ) {
    // The file name is joined directly to the resource text, so any space or punctuation between
    // them must come from the string resource.
    MessageDialog2.createWithMessage( context.getString( R.string.invalid_mime_type_1 ) +
        exception.fileName ).show( context.getSupportFragmentManager(), null );
    JobDispatcher.sendCancel( context, job );
  }

}
