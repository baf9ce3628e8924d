package unnamed;

import android.support.v4.app.FragmentManager;

import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

/**
 * Shows one no-connection dialog. Later failures only point it at the newest job.
 */
public class NoConnectionHandler implements
    JobErrorListener<NoConnectionException>
{

  @Override
  public Class<NoConnectionException> getExceptionType()
  {
    return NoConnectionException.class;
  }

  @Override
  public void onError( JobId job, NoConnectionException exception,
      AstroActivity context )
  {
    FragmentManager fragmentManager = context.getSupportFragmentManager();
    NoConnectionDialog dialog = (NoConnectionDialog) fragmentManager
        .findFragmentByTag( "NoConnection" );

    // Reusing the tagged dialog avoids a stack of duplicate dialogs when several jobs lose the
    // connection.
    if ( dialog == null )
    {
      NoConnectionDialog.newInstance( job, exception )
          .show( fragmentManager, "NoConnection" );
    }
    else
      dialog.setJob( job );
  }

}
