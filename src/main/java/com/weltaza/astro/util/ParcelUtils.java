package com.weltaza.astro.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;

import unnamed.AppLog;

/**
 * Helpers for writing and reading Parcels.
 */
public final class ParcelUtils {

  private ParcelUtils() {
  }

  /**
   * @return the app's class loader, for unmarshalling the app's own Parcelables
   */
  public static ClassLoader getClassLoader() {
    return ParcelUtils.class.getClassLoader();
  }

  public static void writeBoolean(Parcel dest, boolean value) {
    dest.writeByte((byte) (value ? 1 : 0));
  }

  public static boolean readBoolean(Parcel in) {
    return in.readByte() != 0;
  }

  /**
   * @return the Java serialization of the object, or null if it can't be serialized
   */
  public static byte[] toByteArray(Object object) {
    if (object == null) {
      return null;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(object);
      out.close();
      return bytes.toByteArray();
    } catch (IOException e) {
      AppLog.error("ParcelUtils", e, "Can't serialize ", object.getClass());
      return null;
    }
  }

  /**
   * @return the object serialized in bytes, or null if they can't be read back
   */
  public static Object fromByteArray(byte[] bytes) {
    try {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
      try {
        return in.readObject();
      } finally {
        in.close();
      }
    } catch (IOException | ClassNotFoundException e) {
      AppLog.error("ParcelUtils", e, "Can't deserialize");
      return null;
    }
  }

  /**
   * A Creator whose subclasses read with the app's class loader in createFromParcel(Parcel,
   * ClassLoader).
   */
  public abstract static class ParcelCreator<T> implements Parcelable.Creator<T> {
    private final Class<T> clazz;

    public ParcelCreator(Class<T> clazz) {
      this.clazz = clazz;
    }

    @Override
    public T createFromParcel(Parcel source) {
      return createFromParcel(source, getClassLoader());
    }

    protected abstract T createFromParcel(Parcel source, ClassLoader loader);

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
      return (T[]) Array.newInstance(clazz, size);
    }
  }

  /**
   * A Parcelable with no fields.
   */
  public static class ParcelableBase implements Parcelable {

    /**
     * Makes a new instance through the class's no-argument constructor.
     */
    public static class BaseCreator<T extends ParcelableBase> extends ParcelCreator<T> {
      private final Class<T> clazz;

      public BaseCreator(Class<T> clazz) {
        super(clazz);
        this.clazz = clazz;
      }

      @Override
      protected T createFromParcel(Parcel source, ClassLoader loader) {
        try {
          return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
          throw new RuntimeException(e);
        }
      }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
      return 0;
    }
  }
}
