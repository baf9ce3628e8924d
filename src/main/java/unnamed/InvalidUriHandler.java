/*
 * Error listener for InvalidUriException that logs a fixed marker line, then the exception itself,
 * and shows InvalidUriDialog. The job is not cancelled here.
 */
package unnamed;

import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class InvalidUriHandler implements JobErrorListener<InvalidUriException> {

  @Override
  public Class<InvalidUriException> getExceptionType() {
    return InvalidUriException.class;
  }

  @Override
  public void onError( JobId job, InvalidUriException exception, AstroActivity context ) {
    AppLog.error( this, "INVALID URI EXCEPTION" );
    AppLog.error( this, exception );
    InvalidUriDialog.create().show( context.getSupportFragmentManager(),
        "InvalidUriDialog" );
  }

}
