/*
 * Carries one JobCallbacks reference as a parcelable JobCommand. Unlike SingleItemParcel it
 * accepts null: Parcel.writeParcelable writes a null marker, and readParcelable turns it back into
 * null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.jobs.JobCommand;
import com.weltaza.astro.util.ParcelUtils;

public class SingleRefParcel implements JobCommand {

    public final JobCallbacks handle;

    public SingleRefParcel(JobCallbacks handle) {
        this.handle = handle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This value is the only content written, so CREATOR reads back exactly one parcelable.
        dest.writeParcelable(handle, flags);
    }

    public static final Parcelable.Creator<SingleRefParcel> CREATOR = new ParcelUtils.ParcelCreator(
            SingleRefParcel.class) {

        @Override
        protected SingleRefParcel createFromParcel(Parcel src, ClassLoader loader) {
            JobCallbacks handle = src.readParcelable(loader);

            return new SingleRefParcel(handle);
        }
    };

}
