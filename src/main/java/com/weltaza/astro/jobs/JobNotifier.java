/*
 * Turns job events into system notifications, one per job id. Progress events give an ongoing,
 * low-priority notification. Errors give a dismissible, high-priority one that carries the
 * exception to the main activity. Finish and cancel remove the notification. Each job's builder
 * and notification id live in notificationStates, and JobService reads the same state through
 * getOrCreateState for its foreground notification, so later progress updates that notification.
 */
package com.weltaza.astro.jobs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.weltaza.astro.R;
import com.weltaza.astro.module.google.GoogleAuthRecoveryException;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.RandomUtils;

import java.util.Map;

public final class JobNotifier extends JobDispatcher {

	/**
	 * A tap on a job notification opens the main activity, named here by class name.
	 */
	static final String MAIN_ACTIVITY = "com.weltaza.astro.MainActivity2";

	final class NotificationState {

		public final int notificationId;
		public final NotificationCompat.Builder builder;

		public NotificationState() {
			this.builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(R.drawable.astro_logo_notification)
					.setContentText(context.getString(R.string.finishing_background_tasks));

			// Drawn at random for each state. A job keeps this id until cancelNotification drops
			// its state; after that a new one is drawn.
			this.notificationId = RandomUtils.random.nextInt();
		}
	}

	private final Map<JobId, NotificationState> notificationStates = Maps.newHashMap();
	private final NotificationManager notificationManager;

	JobNotifier(Context ctx) {
		super(ctx);

		this.notificationManager =
			(NotificationManager) ctx
				.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create the notification channel for O+ devices
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AstroUtils.createNotificationChannel(ctx);
		}
	}

	/**
	 * State is created on first use, so the first progress, error or foreground request for a job
	 * fixes its notification id.
	 */
	NotificationState getOrCreateState(JobId jobId) {
		NotificationState state;

		if (notificationStates.containsKey(jobId)) {
			state = notificationStates.get(jobId);
		} else {
			state = new NotificationState();
			notificationStates.put(jobId, state);
		}

		return state;
	}

	@Override
	protected boolean onJobMessage(JobEvent message, JobEvent.JobEventData payload) {
		switch (message) {
			case JOB_PROGRESS:
				showProgress(payload.jobId, (JobDisplayInfo) payload.data.get());
				break;
			case JOB_CANCELED:
			case JOB_FINISHED:
				cancelNotification(payload.jobId);
				break;
			case JOB_ERROR:
				// orNull lets an error event without a payload reach showError with null.
				showError(payload.jobId, (Exception) payload.data.orNull());
				break;
			default:
				break;
		}
		return true;
	}

	private void showProgress(JobId jobId, JobDisplayInfo progress) {
		NotificationState state = getOrCreateState(jobId);
		NotificationCompat.Builder builder = state.builder;

		builder.setPriority(-1);
		builder.setOngoing(true);
		builder.setContentTitle(progress.title);
		// Example: subtitle "copying" with progress 40 sets that text and a 40/100 bar. A negative
		// progress leaves the bar as it was. An empty subtitle gives an indeterminate bar and
		// keeps the previous text.
		if (!Strings.isNullOrEmpty(progress.subtitle)) {
			builder.setContentText(progress.subtitle);
			if (progress.progress >= 0) builder.setProgress(100, progress.progress, false);
		} else {
			builder.setProgress(100, 0, true);
		}

		Intent intent = new Intent().setClassName(context, MAIN_ACTIVITY);
		intent.setData(JobId.toUri(jobId));
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is required to start an activity from a non-activity context. The job URI in
		// the data keeps each job's PendingIntent distinct even with request code 0, while
		// FLAG_UPDATE_CURRENT refreshes its extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
			Intent.FLAG_ACTIVITY_NEW_TASK);

		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
			PendingIntent.FLAG_UPDATE_CURRENT));

		notificationManager.notify(state.notificationId, builder.build());
	}

	private void cancelNotification(JobId jobId) {
		if (notificationStates.containsKey(jobId)) {
			// Dropping the state means a later event for this job gets a new notification id.
			NotificationState state = notificationStates.remove(jobId);
			notificationManager.cancel(state.notificationId);
		}
	}

	private void showError(JobId jobId, Exception e) {
		final String message = context.getString(R.string.error_occurred);

		NotificationState state = getOrCreateState(jobId);
		NotificationCompat.Builder builder = state.builder;

		builder.setPriority(1);
		// Not ongoing, so the user can swipe the error away; the swipe fires the delete intent
		// built below with ACTION_CANCELED.
		builder.setOngoing(false);
		builder.setContentTitle(message);

		Intent intent = new Intent().setClassName(context, MAIN_ACTIVITY);
		intent.setData(JobId.toUri(jobId));
		intent.setAction(ACTION_ERROR);

		// Swaps in a GoogleAuthRecoveryException that holds the recovery intent, keeping the first
		// exception's stack trace.
		if (e instanceof UserRecoverableAuthIOException) {
			Intent intent2 = ((UserRecoverableAuthIOException) e).getIntent();
			GoogleAuthRecoveryException e2 =
					new GoogleAuthRecoveryException(intent2);
			e2.setStackTrace(e.getStackTrace());
			e = e2;
		}

		// The cast selects putExtra's Parcelable overload. Other exceptions, and a null one, go
		// through the Serializable overload, since every Throwable is Serializable.
		if (e instanceof Parcelable) {
			intent.putExtra(EXTRA_ERROR, (Parcelable) e);
		} else {
			intent.putExtra(EXTRA_ERROR, e);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
			Intent.FLAG_ACTIVITY_NEW_TASK);

		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
			PendingIntent.FLAG_UPDATE_CURRENT));

		Intent intent2 = new Intent().setClassName(context, MAIN_ACTIVITY);
		intent2.setData(JobId.toUri(jobId));
		intent2.setAction(ACTION_CANCELED);

		builder.setDeleteIntent(PendingIntent
				.getActivity(context, 0, intent2,
						PendingIntent.FLAG_UPDATE_CURRENT));

		notificationManager.notify(state.notificationId, builder.build());
	}
}
