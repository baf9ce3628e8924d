/*
 * Wraps one non-null ParcelableException as a JobCommand so it can be written to and read from a
 * Parcel. The null check in the constructor applies both to direct construction and to CREATOR. A
 * parcel whose payload reads back as null therefore throws NullPointerException.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.weltaza.astro.jobs.JobCommand;
import com.weltaza.astro.util.ParcelUtils;

public class SingleItemParcel implements JobCommand {

    public final ParcelableException payload;

    public SingleItemParcel(ParcelableException payload) {
        this.payload = Preconditions.checkNotNull(payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(payload, flags);
    }

    public static final Parcelable.Creator<SingleItemParcel> CREATOR = new ParcelUtils.ParcelCreator(
            SingleItemParcel.class) {

        @Override
        protected SingleItemParcel createFromParcel(Parcel src, ClassLoader classLoader) {
            ParcelableException payload =
                    (ParcelableException) src.readParcelable(classLoader);

            return new SingleItemParcel(payload);
        }
    };

}
