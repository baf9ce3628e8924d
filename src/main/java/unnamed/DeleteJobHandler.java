/*
 * Reports the end of a delete job to listeners, then purges the deleted URIs from the recents and
 * favorites shortcut stores. onResult broadcasts a completed flag through DeleteIntents, shows any
 * failure toast, and hands the result's URI collection to a background task. That task's
 * post-execute step refreshes the shortcut caches on the main thread. onCanceled only broadcasts
 * the flag as false.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.weltaza.astro.gui.widget.DeleteIntents;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;

import java.util.Collection;

public class DeleteJobHandler extends ContextJob<JobResult> {

	public DeleteJobHandler(Context context, JobArgs args) {
		super(context, args);
	}

	@Override
	protected void onResult(JobResult result) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("delete.completed", true);
		DeleteIntents.send(context, bundle);
		FileOperationJob.showFailureToast(context, result);

		// clear out recent and favorites cache.
		FileJobWorker.FileJobError error = (FileJobWorker.FileJobError) result;
		// The result is cast to FileJobError to reach its uris, and the cleanup task starts only
		// when that collection is non-empty.
		if (error.uris != null && error.uris.size() > 0) {
			new DeleteUrisTask().execute(error.uris);
		}
	}

	@Override
	protected void onCanceled() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("delete.completed", false);
		DeleteIntents.send(context, bundle);
	}

	private class DeleteUrisTask extends
			AsyncTask<Collection<Uri>, Void, Void> {
		@Override
		protected Void doInBackground(Collection<Uri>... sets) {
			return deleteUris(sets);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishDeletion(result);
		}

		protected Void deleteUris(Collection<Uri>... sets) {
			// Only a single collection argument is processed; any other argument count, a null or
			// empty collection, and null entries are skipped.
			if (sets != null && sets.length == 1) {
				Collection<Uri> uris = sets[0];

				if (uris != null && uris.size() > 0) {
					for (Uri uri : uris) {
						if (uri == null) {
							continue;
						}
						ShortcutManager.removeRecentsByUri(uri);
						ShortcutManager.removeFavorite(uri);
					}
				}
			}

			return null;
		}

		/**
		 * Called from onPostExecute, so the cache refresh runs only after every removal in
		 * doInBackground has finished.
		 */
		protected void finishDeletion(Void result) {
			super.onPostExecute(result);

			ShortcutManager.refreshCaches();
		}

	}
}
