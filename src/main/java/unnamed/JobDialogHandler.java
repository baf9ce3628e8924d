package unnamed;

import android.content.Context;

import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

/**
 * Shows a message dialog for an alert event of type E posted by a job,
 * then cancels that job.
 */
public abstract class JobDialogHandler<E extends AlertException> implements JobErrorListener<E> {

	@Override
	public void handleEvent(JobId jobId, AlertException e, AstroActivity activity) {
		AppLog.d(this, "handleEvent SHOW A DIALOG event:", e);
		showDialog(activity, e, jobId);
	}

	private static void showDialog(AstroActivity activity, AlertException error, JobId id) {
		MessageDialog dialog = MessageDialogs.create(error.getMessage(), error.getDetails());
		dialog.setAutoDismiss(true);
		dialog.show(activity.getSupportFragmentManager(), null);
		cancelJob(activity, id);
	}

	private static void cancelJob(Context context, JobId jobId) {
		AppLog.i(JobDialogHandler.class, "Canceling job");
		JobDispatcher.sendCancel(context, jobId);
	}

	/**
	 * Handler class to handle any ConnectionExceptions.
	 */
	public static class GenericErrorHandler extends JobDialogHandler<ConnectionException> {
		@Override
		public Class<ConnectionException> getExceptionType() {
			return ConnectionException.class;
		}
	}

	/**
	 * Handler class to handle an OperationFailedException.
	 */
	public static class OperationFailedHandler extends JobDialogHandler<OperationFailedException> {
		@Override
		public Class<OperationFailedException> getExceptionType() {
			return OperationFailedException.class;
		}
	}

}
