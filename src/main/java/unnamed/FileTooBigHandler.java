/*
 * Turns a FileOperationException into a could-not-write message and then cancels the job. When the
 * exception message mentions EFBIG, it also adds a file-too-big line and the file path.
 */
package unnamed;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class FileTooBigHandler implements JobErrorListener<FileOperationException> {

  /**
   * Matched as a substring of the exception message, not as an exact value; the field is a
   * non-final static shared by all instances.
   */
  static String errorCodeFileTooBig = "EFBIG";

  @Override
  public Class<FileOperationException> getExceptionType() {
    return FileOperationException.class;
  }

  @Override
  public void onError( JobId job, FileOperationException exception, AstroActivity context ) {
    StringBuilder builder = new StringBuilder( context.getString( R.string.could_not_write_file ) );
    // Example: a message containing "EFBIG (File too large)" adds the second line. A null
    // exception, a null message or any other text leaves only the generic sentence.
    if ( exception != null && exception.getMessage() != null &&
        exception.getMessage().contains( errorCodeFileTooBig ) ) {
      builder.append( "\n" ).append( context.getString( R.string.file_too_big_for_filesystem ) );
      // The path line is only possible inside the EFBIG branch, and only when the exception
      // carries a uri.
      if ( exception.uri != null ) {
        builder.append( "\n" ).append( exception.uri.getPath() );
      }
    }
    MessageDialog2.createWithMessage( builder.toString() ).show( context.getSupportFragmentManager(), null );
    JobDispatcher.sendCancel( context, job );
  }
}
