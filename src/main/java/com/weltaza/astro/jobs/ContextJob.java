/*
 * Wraps a job dispatcher so a caller sets the args once, calls start() to submit them, and then
 * gets typed callbacks as job events arrive. The JOB_CREATED event stores the job id, which
 * cancel() and addListener() then use. Listeners added once the id is known are called at once
 * instead of being queued.
 */
package com.weltaza.astro.jobs;

import android.content.Context;

import com.google.common.base.Preconditions;

import unnamed.AppLog;

/**
 * Convenience base class for implementing a client job activity.
 */
public abstract class ContextJob<Result extends JobResult> extends JobDispatcher {

  JobId jobId;
  boolean started = false;
  JobArgs args;

  public ContextJob(Context context) {
    super(context);
  }

  public ContextJob(Context context, JobArgs args) {
    this(context);
    this.args = args;
  }

  public void setArgs(JobArgs args) {
    // Args are fixed once start() succeeds; calling this afterwards throws IllegalStateException.
    Preconditions.checkState(!started, "Can't set the job args after the job has been started");
    this.args = args;
  }

  @Override
  public void addListener(JobListener listener) {
    // Once JOB_CREATED has set the id, a late listener is called straight away with the id and
    // args instead of being stored.
    if (jobId != null) {
      listener.onJobEvent(jobId, args);
    } else {
      super.addListener(listener);
    }
  }

  public JobId getJobId() {
    return jobId;
  }

  public boolean isStarted() {
    return started;
  }

  public void start() {
    if (started) {
      AppLog.warn(this, "Job already started");
      return;
    }

    // started is set only after submit returns, so if submit throws, start() can be called again.
    Preconditions.checkState(args != null, "No job args set");
    submit(args);
    started = true;
  }

  @Override
  protected void notifyListeners(JobId jobId, JobArgs args) {
    super.notifyListeners(jobId, args);
    // Clearing after each notify means a listener stored here gets one call; later notifications
    // reach only listeners added since then.
    if (listeners != null) {
      listeners.clear();
    }
  }

  public void cancel() {
    Preconditions.checkState(started, "start() has not been called!");
    cancelJob(jobId);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected boolean onJobMessage(JobEvent event, JobEvent.JobEventData eventData) {
    switch (event) {
      case JOB_CREATED:
        // The id is stored before the hook runs, so onJobCreated and any later cancel() see it.
        jobId = eventData.jobId;
        onJobCreated(jobId);
        return true;
      case JOB_CANCELED:
        onCanceled();
        return true;
      case JOB_STARTED:
        return true;
      case JOB_FINISHED:
        // The casts are unchecked, and absent data gives onResult(null) or onError(null).
        onResult((Result) eventData.data.orNull());
        return true;
      case JOB_ERROR:
        return onError((Exception) eventData.data.orNull());
    }
    // JOB_PROGRESS reaches this line and returns false.
    return false;
  }

  protected void onJobCreated(JobId jobId) {
    // do nothing
  }

  protected void onCanceled() {
    // do nothing
  }

  protected boolean onError(Exception error) {
    // do nothing
    return false;
  }

  protected abstract void onResult(Result result);

}
