/*
 * Started service that takes job intents, each with an action and a job id, and routes them to a
 * JobManager built over its own FileSystemRegistry. Before routing, it can move itself to the
 * foreground using that job's notification from the JobNotifier. After every intent, including a
 * null one, it asks the manager to stop if idle.
 */
package com.weltaza.astro.jobs;

import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.weltaza.astro.filesystem.FileSystemRegistry;

import unnamed.AppLog;
import unnamed.PreferenceService;

public class JobService extends PreferenceService {

	private FileSystemRegistry fileSystem;
	private JobManager jobManager;

	int startId;

	@Override
	public void onCreate() {
		AppLog.debug(this, "onCreate");
		fileSystem = new FileSystemRegistry();
		jobManager = new JobManager(this, fileSystem);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		AppLog.debug(this, "onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppLog.debug(this, "onBind");
		// Returning null means clients cannot bind; they reach the service only through started
		// intents.
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.debug(this, "onStartCommand");

		this.startId = startId;
		if (intent != null) {
			// Decide what to do

			intent.setExtrasClassLoader(JobService.class.getClassLoader());
			// An exception from any step is logged and swallowed, so stopIfIdle still runs.
			try {
				final String action = intent.getAction();
				final JobId jobId = intent
						.getParcelableExtra(JobDispatcher.EXTRA_JOB_ID);

				// Put the service in the foreground unless the sender asked otherwise.
				final boolean setForeground =
					intent.getBooleanExtra(JobDispatcher.EXTRA_SET_FOREGROUND,
						true);
				// Defaults to true when the extra is absent.
				if (setForeground) {
					final JobNotifier.NotificationState state = jobManager.getNotifier()
						.getOrCreateState(jobId);
					startForeground(state.notificationId,
						state.builder.build());
				}

				AppLog.debug(this, "action: ", action);
				if (JobDispatcher.ACTION_SUBMIT_JOB.equals(action)) {
					final JobArgs args = intent
							.getParcelableExtra(JobDispatcher.EXTRA_JOB_ARGS);
					AppLog.debug(this, String.format("JobArgs: %s", args.getClass()));

					final Messenger messenger = intent
							.getParcelableExtra(JobDispatcher.EXTRA_MESSENGER);
					final JobId id = jobManager.startJob(jobId, args, messenger);

					// startJob returns the id to run, and runJob starts that job.
					jobManager.runJob(id);

				} else if (JobDispatcher.ACTION_CANCEL.equals(action)) {
					jobManager.cancelJob(jobId);

				} else if (JobDispatcher.ACTION_COMMAND.equals(action)) {
					final JobCommand command = intent
							.getParcelableExtra(JobDispatcher.EXTRA_COMMAND);

					jobManager.postEvent(jobId, command);

				} else if (JobDispatcher.ACTION_START.equals(action)) {
					jobManager.runJob(jobId);

				} else if (JobDispatcher.ACTION_LISTEN.equals(action)) {
					final Messenger messenger = intent
							.getParcelableExtra(JobDispatcher.EXTRA_MESSENGER);
					jobManager.addMessenger(jobId, messenger);
				}

			} catch (Exception e) {
				AppLog.debug(this, e);
			}

		}

		jobManager.stopIfIdle();
		// START_NOT_STICKY keeps the system from recreating the service after killing it when no
		// intents are pending.
		return START_NOT_STICKY;
	}
}
