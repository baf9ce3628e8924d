package unnamed;

import com.weltaza.astro.jobs.JobEvent;

/**
 * Notifies its listener, a {@link Refreshable} object, that it should refresh the content it displays.
 * <p>
 * Performs this action when a {@link JobEvent#JOB_FINISHED} status
 * is passed to {@link #onJobStatusChanged(JobEvent)}.
 */
public abstract class BaseDialogFragment extends BaseDialogFragment2 {
    /**
     * Optional listener. While it is null, job events are ignored.
     */
    protected Refreshable jobListener;

    public void setJobListener(Refreshable jobListener) {
        this.jobListener = jobListener;
    }

    /**
     * Only JOB_FINISHED triggers a refresh. All other events are ignored.
     */
    protected void onJobStatusChanged(JobEvent jobEvent) {
        if (jobListener != null) {
            switch (jobEvent) {
                case JOB_FINISHED:
                    jobListener.refresh();
                    break;
            }
        }
    }
}
