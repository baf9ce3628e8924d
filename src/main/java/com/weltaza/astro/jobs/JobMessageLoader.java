/*
 * A Loader that delivers the newest raw Message for one job id and keeps only the latest one.
 * onStartLoading creates a LoaderHandler, which sends a listen request for the id. onReset drops
 * the handler, so messages that reach an old handler are ignored.
 */
package com.weltaza.astro.jobs;

import android.content.Context;
import android.os.Message;
import android.support.v4.content.Loader;

import unnamed.AppLog;

public class JobMessageLoader extends Loader<Message> {

  final JobId jobId;
  Message lastMessage;
  LoaderHandler loaderHandler;

  public JobMessageLoader(Context context, JobId jobId) {
    super(context);
    this.jobId = jobId;
  }

  void deliverMessage(Message message) {
    // After abandonment, messages are not stored. Each new message recycles the one before it, so
    // a consumer must not keep a delivered Message past the next delivery.
    if (!isAbandoned()) {
      if (lastMessage != null) {
        lastMessage.recycle();
      }
      lastMessage = message;
      deliverResult(lastMessage);
    }
  }

  @Override
  protected void onReset() {
    AppLog.debug(this, "onReset");
    loaderHandler = null;
    if (lastMessage != null) {
      lastMessage.recycle();
      lastMessage = null;
    }
  }

  @Override
  protected void onStartLoading() {

    if (lastMessage != null) {
      // A restart redelivers the cached message at once.
      deliverResult(lastMessage);
    }

    // The handler is made only once per reset cycle, so repeated starts do not send another listen
    // request.
    if (loaderHandler == null) {
      loaderHandler = new LoaderHandler();
    }
  }

  final class LoaderHandler extends JobDispatcher {

    public LoaderHandler() {
      super(JobMessageLoader.this.getContext());
      sendListen(JobMessageLoader.this.getContext(), jobId, replyMessenger);
    }

    @Override
    public boolean handleMessage(Message msg) {
      // A handler left over from before a reset fails this check. Copying with Message.obtain is
      // needed because the Looper recycles msg after handleMessage returns.
      if (loaderHandler == this) {
        deliverMessage(Message.obtain(msg));
      }
      return true;
    }

    @Override
    protected boolean onJobMessage(JobEvent event, JobEvent.JobEventData eventData) {
      // Messages are handled raw in handleMessage, so this typed hook has nothing to do.
      return false;
    }
  }

}
