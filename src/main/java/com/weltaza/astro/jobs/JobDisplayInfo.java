package com.weltaza.astro.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.util.ParcelUtils.ParcelCreator;

/**
 * Progress and text for showing one job. Parcel order is title, subtitle, progress, detail, note,
 * secondaryProgress, maximum.
 */
public final class JobDisplayInfo implements Parcelable, JobResult {

  public static final Creator<JobDisplayInfo> CREATOR = new ParcelCreator<JobDisplayInfo>(JobDisplayInfo.class) {
    @Override
    protected JobDisplayInfo createFromParcel(Parcel source, ClassLoader pathLoader) {
      // Reads must follow writeToParcel's order exactly. The local names status and summary
      // receive detail and note.
      String title = source.readString();
      String subtitle = source.readString();
      int progress = source.readInt();
      String status = source.readString();
      String summary = source.readString();
      int secondary = source.readInt();
      int maximum = source.readInt();

      return new JobDisplayInfo(title, subtitle, progress, status, summary, secondary, maximum);
    }
  };

  public final String title, subtitle, detail, note;
  public final int progress, maximum, secondaryProgress;

  public JobDisplayInfo(String title, String subtitle, int progress, String detail, String note,
                        int secondaryProgress, int maximum) {
    this.title = title;
    this.subtitle = subtitle;
    this.progress = progress;
    this.detail = detail;
    this.note = note;
    this.secondaryProgress = secondaryProgress;
    this.maximum = maximum;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeString(subtitle);
    dest.writeInt(progress);
    dest.writeString(detail);
    dest.writeString(note);
    dest.writeInt(secondaryProgress);
    dest.writeInt(maximum);
  }

}
