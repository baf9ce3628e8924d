/*
 * Checked exception that can cross a Parcel. writeToParcel writes the stack trace and then the
 * fields from writeFields, and ParcelableExceptionCreator reads them back in the same order,
 * rebuilding the exception reflectively through a (String, Throwable) constructor. A subclass that
 * adds fields must override writeFields and readException to match, and must declare that
 * constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Throwables;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

public class ParcelableException extends Exception implements Parcelable {

  public static class ParcelableExceptionCreator<T extends ParcelableException> implements Creator<T> {
    public final Class<T> clazz;

    public ParcelableExceptionCreator(Class<T> clazz) {
      this.clazz = clazz;
    }

    public final T readFromParcel(Parcel input) {
      // Read order must match writeToParcel: first the stack trace, then the message and the
      // cause.
      StackTraceElement[] stackTrace = (StackTraceElement[]) input.readSerializable();
      T result = readException(input, clazz.getClassLoader());
      result.setStackTrace(stackTrace);
      return result;
    }

    protected T readException(Parcel input, ClassLoader loader) {
      String msg = input.readString();
      // Read with the target class's loader, so cause types from that loader can be resolved.
      Throwable cause = (Throwable) input.readValue(loader);
      try {
        // setAccessible allows a non-public constructor. Any reflection failure is rethrown
        // unchecked through Throwables.propagate.
        Constructor<T> constructor = clazz.getDeclaredConstructor(String.class, Throwable.class);
        constructor.setAccessible(true);
        return constructor.newInstance(msg, cause);
      } catch (Exception e) {
        throw Throwables.propagate(e);
      }

    }

    @Override
    public T createFromParcel(Parcel in) {
      return readFromParcel(in);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
      // The array is built for the concrete class, so the cast to T[] holds at run time.
      return (T[]) Array.newInstance(clazz, size);
    }
  }

  public static final Parcelable.Creator<ParcelableException> CREATOR =
      new ParcelableExceptionCreator<>(ParcelableException.class);

  /**
   * Not written to the parcel, so an exception read back from one starts with false.
   */
  private boolean reported = false;

  public ParcelableException() {
  }

  public ParcelableException(String detailMessage) {
    super(detailMessage);
  }

  public ParcelableException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public ParcelableException(Throwable throwable) {
    super(throwable);
  }

  @Override
  public final void writeToParcel(Parcel output, int flags) {
    // The method is final, so the stack trace always comes first; subclasses extend writeFields
    // instead.
    output.writeSerializable(getStackTrace());
    writeFields(output, flags);
  }

  protected void writeFields(Parcel output, int flags) {
    output.writeString(getMessage());
    output.writeValue(getCause());
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
