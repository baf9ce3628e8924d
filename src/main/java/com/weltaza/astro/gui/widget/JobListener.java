/*
 * Receives a job's results: a reset, changed results, and sorted results.
 */
package com.weltaza.astro.gui.widget;

import com.weltaza.astro.jobs.JobResult;

public interface JobListener<T extends JobResult> {

  void onReset();

  void onResultsChanged(T result);

  void onResultsSorted(T result);
}
