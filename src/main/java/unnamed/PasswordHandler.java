/*
 * Error listener for MetadataException that opens a PasswordDialog with the exception's uri, the
 * job and its resource ids.
 */
package unnamed;

import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class PasswordHandler implements JobErrorListener<MetadataException> {

  @Override
  public Class<MetadataException> getExceptionType() {
    return MetadataException.class;
  }

  @Override
  public void onError( JobId job, MetadataException exception, AstroActivity context ) {
    PasswordDialog.newInstance( exception.uri, job, exception.resourceIds ).show(
        context.getSupportFragmentManager(), "Password" );
  }

}
