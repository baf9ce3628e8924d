/*
 * Carries job events over local broadcasts. The sender puts the event in the action name, the job
 * id in the data URI and an optional payload in one extra. The receiver builds a filter for the
 * same actions and decodes each intent back before handing it to the subclass.
 */
package com.weltaza.astro.jobs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.weltaza.astro.util.ParcelUtils;

import java.io.Serializable;
import java.util.EnumSet;

import unnamed.AppLog;
import unnamed.LocalBroadcastReceiver;
import unnamed.ReceiverContext;

public abstract class JobBroadcastReceiver extends LocalBroadcastReceiver {

  /**
   * Parcelable is tested first, so data that is both Parcelable and Serializable is sent as
   * Parcelable. Data that is neither is logged and dropped, and the broadcast still goes out with
   * no payload.
   */
  static final void sendJobMessage(Context context, JobEvent event, JobId jobId, Object data, boolean unhandled) {
    String action = actionFor(event, unhandled);
    Intent intent = new Intent(action);
    intent.addCategory("com.weltaza.astro.category.JOB_MESSAGE");
    intent.setData(JobId.toUri(jobId));
    if (data != null) {
      if (data instanceof Parcelable) {
        intent.putExtra("com.weltaza.astro.jobs.data", (Parcelable) data);
      } else if (data instanceof Serializable) {
        intent.putExtra("com.weltaza.astro.jobs.data", (Serializable) data);
      } else {
        AppLog.info(JobBroadcastReceiver.class, "Can't add data since not parcelable or serializable: ", data);
      }
    }
    sendLocalBroadcast(context, intent);
  }

  /**
   * For example JOB_ERROR with unhandled gives "com.weltaza.astro.jobs.action.unhandled.JOB_ERROR".
   */
  static final String actionFor(JobEvent event, boolean unhandled) {
    return (unhandled ? "com.weltaza.astro.jobs.action.unhandled." : "com.weltaza.astro.jobs.action.")
        + event.name();
  }

  static final JobEvent eventFromAction(String action) {
    // Takes the text after the last dot, so "com.weltaza.astro.jobs.action.unhandled.JOB_ERROR"
    // gives JOB_ERROR and the unhandled flag is lost. An unknown name makes valueOf throw
    // IllegalArgumentException, which onReceiveIntent catches.
    return JobEvent.valueOf(action.substring(action.lastIndexOf('.') + 1));
  }

  public void registerFilter(Context context, JobId jobId, EnumSet<JobEvent> events, boolean unhandled) {
    IntentFilter filter = new IntentFilter();
    if (events == null) {
      // A null event set subscribes to all six events.
      events = JobEvent.ALL_EVENTS;
    }

    filter.addCategory("com.weltaza.astro.category.JOB_MESSAGE");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    // Only data URIs of scheme "job" match. A non-null jobId narrows the match to that id's
    // authority; with no id, messages for any job match.
    filter.addDataScheme("job");
    if (jobId != null) {
      filter.addDataAuthority(jobId.toIdString(), null);
    }
    for (JobEvent event : Preconditions.checkNotNull(events)) {
      // Each action carries the unhandled prefix or lacks it, so a receiver hears only one of the
      // two action families.
      filter.addAction(actionFor(event, unhandled));
    }

    registerLocalReceiver(context, this, filter);
  }

  public void unregister(Context context) {
    unregisterLocalReceiver(context, this);
  }

  @Override
  protected final void onReceiveIntent(ReceiverContext context, Intent intent) {
    AppLog.debug(this, "Received job message intent ", intent);
    try {
      // The class loader is set before extras are read, so a payload of an app class can be
      // unmarshalled.
      intent.setExtrasClassLoader(ParcelUtils.getClassLoader());
      JobEvent event = eventFromAction(intent.getAction());
      JobId jobId = JobId.fromUri(intent.getData());
      Object data = intent.hasExtra("com.weltaza.astro.jobs.data") ? intent.getExtras().get("com.weltaza.astro.jobs.data") : null;
      onJobMessage(context, event, jobId, data);
    } catch (Exception e) {
      AppLog.debug(this, e, "Bad intent received - intent: ", intent);
    }
  }

  protected abstract void onJobMessage(ReceiverContext context, JobEvent event, JobId jobId, Object data);

}
