/*
 * Parcelable holder for a single new name used as a job command; CREATOR reads back the one string
 * that writeToParcel writes, null included.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.jobs.JobCommand;
import com.weltaza.astro.util.ParcelUtils;

public class RenameArgs implements JobCommand {

    public final String newName;

    public static final Parcelable.Creator<RenameArgs> CREATOR = new ParcelUtils.ParcelCreator<RenameArgs>(RenameArgs.class) {
        @Override
        protected RenameArgs createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new RenameArgs(parcel.readString());
        }
    };

    public RenameArgs(final String newName) {
        this.newName = newName;
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.newName);
    }
}
