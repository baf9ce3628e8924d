/*
 * Loads search results through a job, allowing for a search that delivers partial results before
 * it finishes. A force load raises a pending flag, and only a finished result or stopping lowers
 * it. While the flag is up, repeated force loads cannot start a second search. Stopping an
 * unfinished search marks the content as changed instead of keeping the partial results as final.
 */
package com.weltaza.astro.gui.filepanel;

import android.content.Context;

import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;

import unnamed.AppLog;
import unnamed.JobLoader;
import unnamed.SearchJob;

public class SearchJobLoader extends JobLoader<SearchJob.SearchResult> {

    public static String TAG = SearchJobLoader.class.getSimpleName();
    /**
     * True from the start of a force load until a result with finished set arrives or the loader
     * stops. While it is true, further force loads are skipped.
     */
    private boolean forceLoadPending;

    public SearchJobLoader(Context context, JobArgs jobArgs) {
        super(context, jobArgs);
    }

    @Override
    protected void onStopLoading() {

        AppLog.debug(this, "onStopLoading");
        cancelJob();
        forceLoadPending = false;
        // Unfinished partial results are flagged through onContentChanged so loading can rerun. A
        // finished result is kept as it is.
        if (result != null && result.isPresent() && !result.get().finished) {
            AppLog.debug(this, "Job didn't finish so rerun if possible");
            onContentChanged();
        } else {
            AppLog.debug(this, "Search job is finished so just keep the old results");
        }
    }

    @Override
    protected void onForceLoad() {
        if (forceLoadPending) {
            AppLog.debug(TAG, "Force loading skipped");
        } else {
            forceLoadPending = true;
            super.onForceLoad();
        }
    }

    @Override
    protected JobListener createListener() {
        return new JobListener(getContext(), jobArgs) {

            @Override
            protected void onResult(SearchJob.SearchResult jobResult) {
                onSearchResult(jobResult);
            }

            protected void onSearchResult(SearchJob.SearchResult searchResult) {
                // A partial result keeps the flag raised, so force loads stay blocked until the
                // finished result arrives.
                forceLoadPending = !searchResult.finished;
                super.onResult(searchResult);
            }
        };
    }
}
