/*
 * Holds one storage volume as an immutable, parcelable value: its root file, primary, removable
 * and emulated flags, ids, label and state. The constructors fill the description from a string,
 * from a resource id, or from only a path with empty, false and zero defaults. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Equality and hash
 * code rest on the file alone, and getDescription picks a display name from the user label, the
 * primary flag or the folder name.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.base.MoreObjects;
import com.weltaza.astro.R;

import java.io.File;

public class StorageVolume implements Parcelable {
    private final String description;
    private final File file;
    private final boolean primary;
    private final boolean removable;
    private final boolean emulated;
    private final int storageId;
    private final String uuid;
    private final String userLabel;
    private final String state;
    /**
     * A resource id for the description; 0 whenever the description was given as text.
     */
    private final int descriptionId;

    public StorageVolume(File path, int descriptionId,
            boolean primary, boolean removable, boolean emulated,
            int storageId, String uuid, String mUserLabel, String mState) {
        this.file = path;
        this.descriptionId = descriptionId;
        this.primary = primary;
        this.removable = removable;
        this.emulated = emulated;
        this.storageId = storageId;
        this.uuid = uuid;
        this.userLabel = mUserLabel;
        this.state = mState;
        // The description text stays null here; writeToParcel writes that null string into the
        // parcel as well.
        this.description = null;
    }

    public StorageVolume(File path, String description, boolean primary, boolean removable,
            boolean emulated, int storageId, String uuid, String mUserLabel, String mState) {
        this.file = path;
        this.description = description;
        this.primary = primary;
        this.removable = removable;
        this.emulated = emulated;
        this.storageId = storageId;
        this.uuid = uuid;
        this.userLabel = mUserLabel;
        this.state = mState;
        this.descriptionId = 0;
    }

    public StorageVolume(File path) {
        file = path;
        // Empty strings rather than null, and primary is false, so getDescription falls back to
        // the folder name.
        description = "";
        primary = false;
        removable = false;
        emulated = false;
        storageId = 0;
        uuid = "";
        userLabel = "";
        state = "";
        descriptionId = 0;
    }


    private StorageVolume(Parcel in) {
        // Fields are read in the order writeToParcel writes them: id, path, description id, three
        // flags, uuid, label, state, description; changing the order on one side alone shifts
        // every value after it.
        this.storageId = in.readInt();
        this.file = new File(in.readString());
        this.descriptionId = in.readInt();
        // The flags travel as ints, and any non-zero value reads back as true.
        this.primary = in.readInt() != 0;
        this.removable = in.readInt() != 0;
        this.emulated = in.readInt() != 0;
        this.uuid = in.readString();
        this.userLabel = in.readString();
        this.state = in.readString();
        this.description = in.readString();
    }

    public String getDescription(Context context) {
        // A label "Card" gives "Card"; with a null or empty label, a primary volume gets the
        // resource string and any other gets the file name, so /mnt/sdcard gives "sdcard".
        String description = getUserLabel();
        if (Strings.isNullOrEmpty(description)) {
            if (isPrimary()) {
                description = context.getString(R.string.primary_storage_location_name);
            } else {
                description = getFile().getName();
            }
        }
        return description;
    }

    public String getPath() {
        return file.toString();
    }

    public File getFile() {
        return this.file;
    }

    public boolean isPrimary() {
        return this.primary;
    }

    public boolean isRemovable() {
        return this.removable;
    }

    public boolean isEmulated() {
        return this.emulated;
    }

    public String getUuid() {
        return this.uuid;
    }

    public int getStorageId() {
        return this.storageId;
    }

    public String getUserLabel() {
        return this.userLabel;
    }

    public String getState() {
        return this.state;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Only the file decides equality: two volumes at the same path with different labels are
        // equal, and a volume with a null file equals nothing.
        return (o instanceof StorageVolume) && (this.file != null) && this.file
                .equals(((StorageVolume) o).file);
    }

    @Override
    public int hashCode() {
        // Hashes the file alone, matching equals.
        return this.file.hashCode();
    }

    @Override
    public String toString() {
        // The description text is left out of this output.
        return MoreObjects.toStringHelper(this)
                .add("mStorageId", storageId)
                .add("mPath", file)
                .add("mDescriptionId", descriptionId)
                .add("mPrimary", primary)
                .add("mRemovable", removable)
                .add("mEmulated", emulated)
                .add("mUuid", uuid)
                .add("mUserLabel", userLabel)
                .add("mState", state)
                .toString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild volumes through the private parcel
     * constructor.
     */
    public static final Creator<StorageVolume> CREATOR = new Creator<StorageVolume>() {
        @Override
        public StorageVolume createFromParcel(Parcel in) {
            return new StorageVolume(in);
        }

        @Override
        public StorageVolume[] newArray(int size) {
            return new StorageVolume[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.storageId);
        // The path is written as a string and rebuilt with new File when read.
        dest.writeString(this.file.toString());
        dest.writeInt(this.descriptionId);
        dest.writeInt(this.primary ? 1 : 0);
        dest.writeInt(this.removable ? 1 : 0);
        dest.writeInt(this.emulated ? 1 : 0);
        dest.writeString(this.uuid);
        dest.writeString(this.userLabel);
        dest.writeString(this.state);
        // The description is written last, and the parcel constructor reads it last.
        dest.writeString(this.description);
    }
}
