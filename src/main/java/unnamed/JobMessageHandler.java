package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

/**
 * Shows one shared message dialog for jobs that fail with the given exception type.
 */
public class JobMessageHandler<T extends JobException> implements
    JobErrorListener<T>
{

  private String message;
  private int titleRes;
  private Class<T> jobClass;

  public JobMessageHandler( Class<T> jobClass )
  {
    this.jobClass = jobClass;
  }

  /**
   * @param titleRes
   *          the title resource to set
   */
  public void setTitle( int titleRes )
  {
    this.titleRes = titleRes;
  }

  /**
   * @param message
   *          the message to set
   */
  public void setMessage( String message )
  {
    this.message = message;
  }

  @Override
  public Class<T> getExceptionType()
  {
    return jobClass;
  }

  @Override
  public void onError( JobId job, T exception, AstroActivity context )
  {
    FragmentManager fragmentManager = context.getSupportFragmentManager();
    // The tag is reused, so a second error updates the dialog already showing instead of stacking
    // a new one.
    // The tag names the shell; the dialog is its child under the same tag.
    Fragment shell = fragmentManager.findFragmentByTag( "JobMessage" );
    JobMessageDialog dialog = shell == null ? null : (JobMessageDialog) shell
        .getChildFragmentManager().findFragmentByTag( "JobMessage" );

    // The job is not cancelled here. The dialog holds the job id to act on it later.
    if ( dialog == null )
    {
      JobMessageDialog
          .newInstance( job, titleRes, message ).show(
              fragmentManager, "JobMessage" );
    }
    else
      dialog.setJobId( job );
  }

}
