/*
 * Carries the arguments of a zip creation job: the archive name, the folder to create it in and
 * the items to add. It names CreateZipJob as the job that runs them, and it is written to and read
 * from a parcel in the same field order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableList;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

import java.util.List;

public class ZipJob extends JobArgs {

  public final String name;
  public final Uri sourceUri;
  public final List<Uri> uris;

  public ZipJob(String name, Uri sourceUri, List<Uri> uris) {
    super(new JobType(CreateZipJob.class), false, true);
    this.name = name;
    this.sourceUri = sourceUri;
    // ImmutableList.copyOf stores a fixed copy and throws on a null list or null elements.
    this.uris = ImmutableList.copyOf(uris);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here must match createFromParcel, which reads name, source uri and then the uri
    // list.
    dest.writeString(name);
    dest.writeParcelable(sourceUri, flags);
    dest.writeTypedList(uris);
  }

  public static final Parcelable.Creator<ZipJob> CREATOR = new ParcelUtils.ParcelCreator(ZipJob.class) {
    @Override
    protected ZipJob createFromParcel(Parcel source, ClassLoader loader) {
      String name = source.readString();
      Uri sourceUri = source.readParcelable(loader);
      List<Uri> uris = source.createTypedArrayList(Uri.CREATOR);
      return new ZipJob(name, sourceUri, uris);
    }
  };

}
