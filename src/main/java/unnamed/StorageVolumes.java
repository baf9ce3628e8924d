/*
 * Reads the device's storage volumes from the platform StorageManager and turns each into this
 * package's StorageVolume. On Android N and later the list comes from the public getStorageVolumes
 * call; before that it comes from the hidden getVolumeList method through reflection. In both
 * cases each platform volume's properties are read by reflection through one VolumeReflector that
 * is pointed at each volume in turn. Every reflection failure surfaces as StorageException.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.os.storage.StorageManager;

import com.google.common.base.Preconditions;
import com.weltaza.astro.ASTRO;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class StorageVolumes {
  /**
   *  Gets a list of the device's storage volumes.
   */
  public static List<StorageVolume> getStorageVolumes() throws StorageException {
    android.os.storage.StorageManager sm =
        (StorageManager) ASTRO.getInstance().getSystemService(Context.STORAGE_SERVICE);
    List<StorageVolume> volumes = new ArrayList<>();

    Object[] volumeListNative;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Use a method that returns a list of StorageVolumes
        volumeListNative = sm.getStorageVolumes().toArray();
      } else {
        // Use reflection to obtain an array of android.os.storage.StorageVolume
        Method getVolumesMethod = StorageManager.class.getMethod("getVolumeList", (Class[]) null);
        volumeListNative = (Object[]) getVolumesMethod.invoke(sm, (Object[]) null);
      }
      if (volumeListNative != null) {
        // Use reflection to obtain properties of android.os.storage.StorageVolume
        VolumeReflector volReflect = new VolumeReflector();
        // The list index becomes the storage id, so ids follow the platform's volume order,
        // starting at 0.
        for (int i = 0; i < volumeListNative.length; ++i) {
          volReflect.setVolume(volumeListNative[i]);
          volumes.add(volReflect.createVolume(i));
        }
      }

    } catch (NoSuchMethodException e) {
      // Each reflection failure is logged and rethrown wrapped, so callers handle a single checked
      // exception.
      AppLog.debug(StorageVolumes.class, e);
      throw new StorageException(e);
    } catch (InvocationTargetException e) {
      AppLog.debug(StorageVolumes.class, e);
      throw new StorageException(e);
    } catch (IllegalAccessException e) {
      AppLog.debug(StorageVolumes.class, e);
      throw new StorageException(e);
    } catch (ClassNotFoundException e) {
      AppLog.debug(StorageVolumes.class, e);
      throw new StorageException(e);
    }
    AppLog.info(StorageVolumes.class, "Got storage volumes: ", volumes);
    return volumes;
  }


  /**
   * Holds reflected getters of the platform StorageVolume class and the volume they currently
   * apply to; setVolume must be called before any getter.
   */
  private static final class VolumeReflector {
    final Class<?> volumeClass;

    private Object volume;


    /**
     * Looks up every getter once, so a missing method fails construction with
     * NoSuchMethodException instead of failing per volume. On success, exactly one of
     * getDescriptionIdMethod and getDescriptionMethod is set.
     */
    public VolumeReflector() throws ClassNotFoundException, NoSuchMethodException {
      // Load the StorageVolume class for reflection
      volumeClass = VolumeReflector.class.getClassLoader().loadClass("android.os.storage.StorageVolume");

      // Log class methods and constructors
      for (Method method : volumeClass.getDeclaredMethods()) {
        AppLog.info(this, "method: " + method);
      }
      for (Constructor<?> constructor : volumeClass.getConstructors()) {
        AppLog.info(this, "constructor: " + constructor);
      }

      getPathFileMethod = getVolumeMethod("getPathFile");
      try {
        // Any failure here switches to the Context-taking getDescription lookup, which itself
        // throws NoSuchMethodException when absent.
        getDescriptionIdMethod = getVolumeMethod("getDescriptionId");
      } catch (Exception e) {
        // Description id replaced by description starting with M release
        getDescriptionMethod = volumeClass.getMethod("getDescription", Context.class);
      }
      isPrimaryMethod = getVolumeMethod("isPrimary");
      isRemovableMethod = getVolumeMethod("isRemovable");
      isEmulatedMethod = getVolumeMethod("isEmulated");
      getUuidMethod = getVolumeMethod("getUuid");
      getUserLabelMethod = getVolumeMethod("getUserLabel");
      getStateMethod = getVolumeMethod("getState");
    }

    private Method getPathFileMethod;
    private Method getDescriptionIdMethod;
    private Method getDescriptionMethod;
    private Method isPrimaryMethod;
    private Method isRemovableMethod;
    private Method isEmulatedMethod;
    private Method getUuidMethod;
    private Method getUserLabelMethod;
    private Method getStateMethod;


    /**
     * Null is accepted and clears the current volume; any other object must be a platform
     * StorageVolume, or IllegalArgumentException is thrown.
     */
    public void setVolume(Object volObj) {
      if (volObj != null) {
        Preconditions.checkArgument(volumeClass.isInstance(volObj),
            "Object is not a StorageVolume instance");
      }
      volume = volObj;
    }

    private Object getVolume() {
      // Throws IllegalStateException when no volume has been set.
      Preconditions.checkState(null != volume, "No StorageVolume reference set");
      return volume;
    }


    public File getPathFile() throws IllegalAccessException, InvocationTargetException {
      return invokeGetter(getPathFileMethod);
    }

    public int getDescriptionId() throws IllegalAccessException, InvocationTargetException {
      return invokeGetter(getDescriptionIdMethod);
    }

    public String getDescription() throws IllegalAccessException, InvocationTargetException {
      return (String) getDescriptionMethod.invoke(getVolume(), (Context) null);
    }

    public boolean isPrimary() throws IllegalAccessException, InvocationTargetException {
      return invokeGetter(isPrimaryMethod);
    }

    public boolean isRemovable() throws IllegalAccessException, InvocationTargetException {
      return invokeGetter(isRemovableMethod);
    }

    public boolean isEmulated() throws IllegalAccessException, InvocationTargetException {
      return invokeGetter(isEmulatedMethod);
    }

    public String getUuid() throws IllegalAccessException, InvocationTargetException {
      return invokeGetter(getUuidMethod);
    }

    public String getUserLabel() throws IllegalAccessException, InvocationTargetException {
      return invokeGetter(getUserLabelMethod);
    }

    public String getState() throws IllegalAccessException, InvocationTargetException {
      return invokeGetter(getStateMethod);
    }

    /**
     * Below Android M the constructor receives the description resource id, and from M on the
     * description string, matching the getter the constructor found.
     */
    public StorageVolume createVolume(int storageId) throws IllegalAccessException, InvocationTargetException {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return new StorageVolume(getPathFile(), getDescriptionId(), isPrimary(), isRemovable(),
            isEmulated(), storageId, getUuid(), getUserLabel(), getState());
      } else {
        return new StorageVolume(getPathFile(), getDescription(), isPrimary(), isRemovable(),
            isEmulated(), storageId, getUuid(), getUserLabel(), getState());
      }
    }


    Method getVolumeMethod(String name) throws NoSuchMethodException {
      return volumeClass.getMethod(name, (Class[]) null);
    }

    <T> T invokeGetter(Method method) throws IllegalAccessException, InvocationTargetException {
      // Unchecked cast: a getter whose return type differs from T fails with ClassCastException at
      // the caller's assignment, not here.
      return (T) method.invoke(getVolume(), (Object[]) null);
    }

  }

  public static class StorageException extends ParcelableException {
    /**
     * Lets the exception be recreated from a Parcel through the shared ParcelableException
     * creator.
     */
    public static final Parcelable.Creator<StorageException> CREATOR =
        new ParcelableException.ParcelableExceptionCreator<>(StorageException.class);

     public StorageException() {
       super();
     }

    public StorageException (String msg, Throwable cause) {
      super(msg, cause);
    }

    public StorageException (Throwable cause) {
      super(cause);
    }
  }


  /**
   * Static-only class; the constructor throws, so even reflective instantiation fails.
   */
  private StorageVolumes() {
    throw new UnsupportedOperationException();
  }
}
