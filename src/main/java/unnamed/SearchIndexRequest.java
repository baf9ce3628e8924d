/*
 * Parcelable arguments with no payload that start SearchIndexJob; writeToParcel writes nothing, so
 * CREATOR builds a fresh request with the same fixed flags.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils.ParcelCreator;

public class SearchIndexRequest extends JobArgs {

  private static final JobType jobType = new JobType(SearchIndexJob.class);

  public static final Parcelable.Creator<SearchIndexRequest> CREATOR =
      new ParcelCreator(SearchIndexRequest.class) {

        @Override
        protected Object createFromParcel(Parcel source, ClassLoader loader) {
          return readRequest(source, loader);
        }

        protected SearchIndexRequest readRequest(Parcel source, ClassLoader loader) {
          return new SearchIndexRequest();
        }
      };

  public SearchIndexRequest() {
    // Both JobArgs flags are fixed to true for every index request.
    super(jobType, true, true);
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }
}
