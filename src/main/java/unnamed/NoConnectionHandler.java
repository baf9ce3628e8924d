/*
 * Error listener for UriCauseException that shows at most one ConnectionFailedDialog. When that
 * dialog is already up, it is pointed at the newest job instead of a second dialog being opened.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

public class NoConnectionHandler implements
    JobErrorListener<UriCauseException>
{

  @Override
  public Class<UriCauseException> getExceptionType()
  {
    return UriCauseException.class;
  }

  @Override
  public void onError( JobId job, UriCauseException exception,
      AstroActivity context )
  {
    FragmentManager fragmentManager = context.getSupportFragmentManager();
    // The tag names the shell; the dialog is its child under the same tag.
    Fragment shell = fragmentManager.findFragmentByTag( "NoConnection" );
    // Both lookups return null until the first dialog has been shown under this tag.
    ConnectionFailedDialog dialog = shell == null ? null : (ConnectionFailedDialog) shell
        .getChildFragmentManager().findFragmentByTag( "NoConnection" );

    // Only the first error builds a dialog from its exception; later ones pass only their job to
    // the existing dialog.
    if ( dialog == null )
    {
      ConnectionFailedDialog.newInstance( job, exception )
          .show( fragmentManager, "NoConnection" );
    }
    else
      dialog.setJob( job );
  }

}
