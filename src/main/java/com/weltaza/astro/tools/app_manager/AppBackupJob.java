/*
 * Job that shows a progress dialog for its id. On any result it broadcasts a backup-finished
 * intent and wakes threads waiting on the job. For a FileJobError it also shows a toast whose
 * plural text depends on the error's item count.
 */
package com.weltaza.astro.tools.app_manager;

import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.widget.BackupJobFinishedIntents;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.util.StringUtils;

import unnamed.FileJobWorker;
import unnamed.JobErrorDialog;

final class AppBackupJob extends ContextJob<JobResult> {

  private final FragmentManager fragmentManager;

  public AppBackupJob(FragmentManager fm) {
    super(ASTRO.getInstance());
    this.fragmentManager = fm;
  }

  @Override
  protected void onJobCreated(JobId id) {
    JobErrorDialog.createForJob(id).show(fragmentManager, "JobProgress");
  }

  @Override
  protected void onResult(JobResult f) {
    // done runs before the error check, so the broadcast and wake-up happen on success and failure
    // alike.
    done();
    if (f instanceof FileJobWorker.FileJobError) {
      int count = ((FileJobWorker.FileJobError) f).itemCount;
      String msg = StringUtils.getQuantityString(ASTRO.getInstance().getApplicationContext(),
          R.plurals.app_backup_feedback_msg_quantity, count);
      Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
  }

  private synchronized void done() {
    BackupJobFinishedIntents.send(ASTRO.getInstance());
    // notifyAll needs this object's monitor, hence synchronized; it wakes every thread blocked in
    // wait() on this job.
    notifyAll();
  }
}
