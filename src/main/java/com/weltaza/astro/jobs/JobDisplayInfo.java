/*
 * Holds an immutable, parcelable snapshot of one job's display text, two progress values and an
 * icon resource, and it can also serve as a job result. Its fields are written in a fixed order
 * and read back in that same order.
 */
package com.weltaza.astro.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.util.ParcelUtils.ParcelCreator;

/**
 * Progress and text for showing one job. Parcel order is title, subtitle, progress, detail, note,
 * secondaryProgress, iconResId.
 */
public final class JobDisplayInfo implements Parcelable, JobResult {

  public static final Creator<JobDisplayInfo> CREATOR = new ParcelCreator<JobDisplayInfo>(JobDisplayInfo.class) {
    @Override
    protected JobDisplayInfo createFromParcel(Parcel source, ClassLoader pathLoader) {
      // Reads must follow writeToParcel's order exactly.
      String title = source.readString();
      String subtitle = source.readString();
      int progress = source.readInt();
      String detail = source.readString();
      String note = source.readString();
      int secondary = source.readInt();
      int iconResId = source.readInt();

      // The constructor takes its arguments in parcel order, so the read values pass straight
      // through.
      return new JobDisplayInfo(title, subtitle, progress, detail, note, secondary, iconResId);
    }
  };

  /**
   * Any of the strings may be null, and writeString/readString keep a null as null.
   */
  public final String title, subtitle, detail, note;
  public final int progress, iconResId, secondaryProgress;

  public JobDisplayInfo(String title, String subtitle, int progress, String detail, String note,
                        int secondaryProgress, int iconResId) {
    this.title = title;
    this.subtitle = subtitle;
    this.progress = progress;
    this.detail = detail;
    this.note = note;
    this.secondaryProgress = secondaryProgress;
    this.iconResId = iconResId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A new field must go at the same position here and in createFromParcel, or every later field
    // is read into the wrong slot.
    dest.writeString(title);
    dest.writeString(subtitle);
    dest.writeInt(progress);
    dest.writeString(detail);
    dest.writeString(note);
    dest.writeInt(secondaryProgress);
    dest.writeInt(iconResId);
  }

}
