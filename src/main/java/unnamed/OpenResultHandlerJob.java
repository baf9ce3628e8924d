package unnamed;

import android.content.Intent;

import com.weltaza.astro.FileChooserActivity;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;

/**
 * Consumes an OpenResult on the activity side. In chooser mode it returns the Uri to the caller;
 * otherwise it sends an intent with the given action, which defaults to ACTION_VIEW.
 */
public class OpenResultHandlerJob extends ContextJob<OpenFileJob.OpenResult>
    implements JobDispatcher.JobListener {

  final String action;
  AstroActivity activity;
  final MimeType mimeType;

  public OpenResultHandlerJob(AstroActivity context, MimeType mimeType) {
    this(context, Intent.ACTION_VIEW, mimeType);
  }

  public OpenResultHandlerJob(AstroActivity context, String action, MimeType mimeType) {
    super(context);
    addListener(this);
    this.action = action;
    this.activity = context;
    this.mimeType = mimeType;
  }

  @Override
  protected void onResult(OpenFileJob.OpenResult res) {
    AppLog.debug(this, "handleFinishedEvent result:", res);

    AppLog.debug(this, "handleFinishedEvent uri:", res.uri);

    // A mime type given to the constructor wins over the one of the downloaded copy, which wins
    // over the one in the result's file info.
    MimeType mime = mimeType != null ? mimeType
        : res.mimeType != null && !res.isDirectOpen ? res.mimeType : res.info.mimetype;

    if (FileChooserActivity.isChooserMode(activity)) {
      // launched for result, send the result back to our caller
      FileOpenHelper.handleFileChooserResult(activity, res.uri, mime, Boolean.valueOf(res
          .info.isDir));
    } else {
      FileOpenHelper.sendIntent(activity, action, res, mime);
    }
  }

  @Override
  public void onJobEvent(JobId id, JobArgs args) {
    // This job registers itself as its own listener, so any job event shows an error dialog for
    // that job id.
    JobErrorDialog.createForJob(id).show(activity.getSupportFragmentManager(), null);
  }
}
