/*
 * Names the job lifecycle events and turns them into Messages. In each Message, what is the
 * ordinal and obj is a JobEventData holding the id and an optional payload. fromOrdinal and
 * fromMessage reverse the ordinal. sendToAll sends one message to many messengers, removes dead
 * ones and recycles every copy it made. JobEventData is parcelable so it can cross processes.
 */
package com.weltaza.astro.jobs;

import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.weltaza.astro.util.ParcelUtils.ParcelCreator;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

import unnamed.AppLog;

/**
 * Enumerated events for job activity status
 */
public enum JobEvent {

  /**
   * A job has been created
   */
  JOB_CREATED,

  /**
   * The job has started
   */
  JOB_STARTED,

  /**
   * The job has been canceled
   */
  JOB_CANCELED,

  /**
   * The job has finished
   */
  JOB_FINISHED,

  /**
   * The job has information to relay on its progress
   */
  JOB_PROGRESS,

  /**
   * The job encountered an error
   */
  JOB_ERROR;

  /**
   * One shared instance holding all six constants; registerFilter uses it when given a null set.
   */
  public static final EnumSet<JobEvent> ALL_EVENTS = EnumSet.allOf(JobEvent.class);

  public final Message createMessage(JobId jobId) {
    return createMessage(jobId, null);
  }

  public Message createMessage(JobId jobId, Object data) {
    return toMessage(new JobEventData(jobId, data));
  }

  public Message toMessage(JobEventData data) {
    Message message = Message.obtain();
    // The ordinal is the wire value, so reordering the constants changes what every sent message
    // decodes to.
    message.what = ordinal();
    message.obj = data;
    return message;
  }

  public static JobEvent fromOrdinal(int what) {
    JobEvent[] values = values();
    // An out-of-range what, such as 6 with six constants, throws IndexOutOfBoundsException.
    Preconditions.checkElementIndex(what, values.length);
    return values[what];
  }

  public static JobEvent fromMessage(Message message) {
    return fromOrdinal(message.what);
  }

  /**
   * Consumes the message: it is recycled at the end and must not be used afterwards. The
   * collection's iterator must support remove, because dead messengers are removed from the
   * caller's own collection.
   */
  public static void sendToAll(Message message, Collection<Messenger> messengers) {
    Message messageCopy = null;
    for (Iterator<Messenger> it = messengers.iterator(); it.hasNext(); ) {
      try {
        // A copy is reset to null only after a successful send. So with three messengers, if the
        // second send fails, that copy is reused for the third.
        if (messageCopy == null) {
          messageCopy = Message.obtain(message);
        }
        Messenger messenger = it.next();
        messenger.send(messageCopy);
        messageCopy = null;
      } catch (RemoteException e) {
        if (e instanceof DeadObjectException) {
          AppLog.verbose(JobEvent.class, e, "Messenger no longer alive, removing from messenger list");
          // DeadObjectException means the receiving side is gone, so it is dropped for good. Other
          // RemoteExceptions leave the messenger in place.
          it.remove();
        } else {
          // TODO: what else to do here?
          AppLog.error(JobEvent.class, e, "Error sending message");
        }
      }
    }
    // A copy that was never delivered still needs to be recycled
    if (messageCopy != null) {
      AppLog.info(JobEvent.class, "Recycling unsent message");
      messageCopy.recycle();
    }
    // Recycle the original as well
    message.recycle();
  }

  public static class JobEventData implements Parcelable {

    public static final Creator<JobEventData> CREATOR = new ParcelCreator<JobEventData>(JobEventData.class) {
      @Override
      protected JobEventData createFromParcel(Parcel source, ClassLoader pathLoader) {
        JobId jobId = source.readParcelable(pathLoader);
        // The payload is read with pathLoader so app classes resolve. writeValue on the sending
        // side accepts only types Parcel can marshal.
        Object data = source.readValue(pathLoader);
        return new JobEventData(jobId, data);
      }
    };

    public final JobId jobId;
    public final Optional<Object> data;

    JobEventData(JobId jobId, Object data) {
      // A null jobId throws NullPointerException, so createMessage(null) fails. Null data becomes
      // Optional.absent().
      this.jobId = Preconditions.checkNotNull(jobId);
      this.data = Optional.fromNullable(data);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(jobId, flags);
      dest.writeValue(data.orNull());
    }
  }

}
