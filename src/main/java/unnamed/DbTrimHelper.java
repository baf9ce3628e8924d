/*
 * Runs a database trim on an Android AsyncTask worker thread and tells a listener when it is done.
 * Callers get the one shared helper from getInstance() and call performAsyncTrim(). That call
 * starts a task only when UsageTableTrimmer.setTrimInProgress(true) returns false. The task hands
 * the database and cancellable to UsageTableTrimmer.trimTables() in the background, then calls the
 * listener's refresh() once the task finishes.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * DbTrimHelper runs database trimming in the background.
 */
public class DbTrimHelper {

    private static final String TAG = "DbTrimHelper";

    /**
     * Created lazily by getInstance(); it is never reset here, so every caller shares one helper.
     */
    private static volatile DbTrimHelper instance;

    /**
     * Private constructor use getInstance().
     */
    private DbTrimHelper() {
        // nothing
    }

    /**
     * Gets DbTrimHelper instance or creates if not existing.
     * @return DbTrimHelper
     */
    public static synchronized DbTrimHelper getInstance() {
        if (instance == null) {
            instance = new DbTrimHelper();
        }
        return instance;
    }

    /**
     * Performs trimming asynchronously if not already in progress.
     */
    public void performAsyncTrim(
            final Transactional database,
            final Cancellable cancellable,
            final ComponentRegistry listener) {
        TbirdLogger.logDebug(TAG, TbirdLogger.format("--> performAsyncTrim"));

        // When setTrimInProgress(true) returns true, no task is created and the method only logs.
        if (!UsageTableTrimmer.setTrimInProgress(true)) {
            AsyncTrimTask task = new AsyncTrimTask(listener);
            // The argument order is a contract: trimInBackground casts params[0] to Transactional
            // and params[1] to Cancellable, so swapping them throws ClassCastException on the
            // worker thread.
            task.execute(database, cancellable);
        }
        TbirdLogger.logDebug(TAG, "<-- performAsyncTrim()");
    }

    /**
     * Background task to do database trimming.
     */
    private static class AsyncTrimTask extends AsyncTask<Object, Void, Boolean> {
        // listener is notified when DB trim finishes
        private ComponentRegistry listener;

        AsyncTrimTask(
                final ComponentRegistry inListener) {
            listener = inListener;
        }

        /**
         * Called from doInBackground on the worker thread; it returns trimTables' result
         * unchanged.
         */
        protected Boolean trimInBackground(
                Object... params) {
            TbirdLogger.logDebug(TAG, "--> AsyncTrimTask::doInBackground ()");
            boolean result = UsageTableTrimmer.trimTables(
                    (Transactional) params[0],
                    (Cancellable) params[1]);
            TbirdLogger.logDebug(TAG,
                    TbirdLogger.format("<-- AsyncTrimTask::doInBackground (%s)",
                            String.valueOf(result)));
            return result;
        }

        protected void onTrimFinished(Boolean result) {
            // This calls AsyncTask's own onPostExecute; calling this.onPostExecute instead would
            // re-enter onTrimFinished without end. A null listener is skipped, so the task can run
            // without notification.
            super.onPostExecute(result);

            if (null != listener) {
                listener.refresh();
            }
        }

        @Override
        protected Boolean doInBackground(Object[] objects) {
            return trimInBackground(objects);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onTrimFinished(aBoolean);
        }
    }
}
