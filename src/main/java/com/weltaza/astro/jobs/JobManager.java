/*
 * Keeps live jobs in a concurrent map keyed by JobId. It builds each JobControl by reflection from
 * its args, attaches reply messengers, and routes run, cancel and command calls to the job by id.
 * startJob only creates and registers a job, and runJob starts it. onJobDone removes it and stops
 * the service once the map is empty.
 */
package com.weltaza.astro.jobs;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentMap;

import com.weltaza.astro.filesystem.FileSystemRegistry;
import unnamed.AppLog;

public final class JobManager {

  final JobService service;
  final FileSystemRegistry fileSystem;
  final PowerManager.WakeLock wakeLock;
  final ConcurrentMap<JobId, JobControl> jobs = Maps.newConcurrentMap();

  JobNotifier notifier;

  public JobManager(JobService service, FileSystemRegistry fileSystem) {
    this.service = service;
    this.fileSystem = fileSystem;
    PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JOBS");
    // With reference counting, each acquire needs its own release before the lock is freed.
    wakeLock.setReferenceCounted(true);
  }

  JobNotifier getNotifier() {
    // Created lazily, and needed only once a job's args have skipChecks set.
    if (notifier == null) {
      notifier = new JobNotifier(service);
    }
    return notifier;
  }

  public JobId startJob(JobId jobId, JobArgs jobArgs, Messenger reply) {
    ArrayList<Messenger> messengers = Lists.newArrayListWithCapacity(1);
    // A null reply leaves the list empty, so the job is created with no listeners.
    if (reply != null) {
      messengers.add(reply);
    }
    return startJob(jobId, jobArgs, messengers);
  }

  public JobId startJob(JobId jobId, JobArgs args, Collection<Messenger> messengers) {
    if (jobId == null) {
      // A null id gets a fresh JobId, so the returned id is never null.
      jobId = new JobId();
    }

    try {
      JobControl controller = createJob(args);
      controller.setJobId(jobId);

      for (Messenger reply : messengers) {
        if (reply != null) {
          controller.addMessenger(reply);
        }
      }

      if (args.skipChecks) {
        // The notifier's messenger is added to the job, but not to messengers, so it does not
        // receive JOB_CREATED.
        controller.addMessenger(getNotifier().replyMessenger);
      }

      // The job is in the map before JOB_CREATED goes out, so a listener that reacts with runJob
      // can find it.
      jobs.put(jobId, controller);

      if (messengers.size() > 0) {
        Message message = JobEvent.JOB_CREATED.createMessage(jobId, args);
        // sendToAll recycles the message and may remove dead messengers from the collection passed
        // in.
        JobEvent.sendToAll(message, messengers);
      }

      return jobId;

    } catch (Exception e) {
      // A failed creation is reported as JOB_ERROR with the exception as data. The job never
      // enters the map, and the id is still returned.
      if (messengers.size() > 0) {
        Message message = JobEvent.JOB_ERROR.createMessage(jobId, e);
        JobEvent.sendToAll(message, messengers);
      }
    }
    return jobId;
  }

  public void addMessenger(JobId jobId, Messenger reply) {
    AppLog.debug(this, "Adding messenger to ", jobId);
    JobControl job = findJob(jobId);
    if (job == null) {
      // An unknown id, such as one for a job already done, answers the late listener with
      // JOB_CANCELED at once. A failed send is ignored.
      Message message = JobEvent.JOB_CANCELED.createMessage(jobId);
      try {
        reply.send(message);
      } catch (RemoteException e) {
        // do nothing
      }
    } else {
      job.addMessenger(reply);
    }
  }

  public void runJob(JobId jobId) {
    JobControl job = findJob(jobId);
    if (job != null) {
      job.start();
    }
  }

  public void cancelJob(JobId jobId) {
    JobControl job = findJob(jobId);
    if (job != null) {
      job.cancel();
    }
  }

  public void postEvent(JobId jobId, JobCommand command) {
    JobControl job = findJob(jobId);
    if (job != null) {
      job.handleCommand(command);
    }
  }

  JobControl findJob(JobId jobId) {
    // Callers that get null here do nothing, so commands for unknown ids are dropped.
    if (jobId == null) {
      AppLog.warn(this, "JobId is null");
      return null;
    } else {
      return jobs.get(jobId);
    }
  }

  public void onJobDone(JobId jobId) {
    AppLog.debug(this, "onJobDone");
    if (jobId == null) {
      return;
    }
    jobs.remove(jobId);
    stopIfIdle();
  }

  public void stopIfIdle() {
    // Locking on the service keeps the empty check and stopSelf together. stopSelf(int) stops the
    // service only when startId is its latest start request.
    synchronized (service) {
      if (jobs.isEmpty()) {
        AppLog.info(this, "No more jobs, stopping job service");
        service.stopSelf(service.startId);
      }
    }
  }

  JobControl createJob(JobArgs args) throws JobException {
    JobControl controller;
    try {
      // Needs an accessible no-arg constructor. Any reflective failure is rethrown unchecked, and
      // startJob catches it.
      controller = args.params.getJobClass().newInstance();
    } catch (Exception e) {
      throw Throwables.propagate(e);
    }

    controller.setBackground(args.background);
    controller.setContext(service);
    controller.setFileSystem(fileSystem);
    controller.setJobManager(this);
    controller.setArgs(args);
    return controller;
  }

}
