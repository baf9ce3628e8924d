/*
 * Wraps a JobControl subclass so a job type can cross processes as its class name and be loaded
 * again on arrival. JobManager instantiates jobs from the wrapped class.
 */
package com.weltaza.astro.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppLog;
import unnamed.ClassTagged;
import unnamed.AppRuntimeException;

public final class JobType extends ClassTagged<JobControl> implements Parcelable {

  public static final Creator<JobType> CREATOR = new Creator<JobType>() {

    @SuppressWarnings("unchecked")
    @Override
    public JobType createFromParcel(Parcel parcel) {
      try {
        // The class is resolved by name and the cast is unchecked. A missing class is logged and
        // rethrown as AppRuntimeException.
        Class<? extends JobControl> jobType = (Class<? extends JobControl>) Class.forName(parcel.readString());
        return new JobType(jobType);
      } catch (ClassNotFoundException e) {
        AppLog.error(JobType.class, e);
        throw new AppRuntimeException(e);
      }
    }

    @Override
    public JobType[] newArray(int size) {
      return new JobType[size];
    }
  };

  public JobType(Class<? extends JobControl> jobType) {
    super(jobType);
  }

  public Class<? extends JobControl> getJobClass() {
    return identityType;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // getName() gives the form Class.forName accepts, including "$" for nested classes.
    dest.writeString(identityType.getName());
  }

}
