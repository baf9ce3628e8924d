/*
 * Represents one user within a shared plan group, stored in shared_plan_user through ORMLite and
 * passed between components as a Parcelable. Each user must belong to a SharedPlanGroup, while the
 * display name and server user id may be null. writeToParcel and readFromParcel move id, group,
 * display name and server user id in that order, and the two must stay in step.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;
import unnamed.TbirdLogger;

/**
 * Describes User for a SharedPlan.
 */
@DatabaseTable(tableName = "shared_plan_user")
public class SharedPlanUser implements Parcelable, Serializable {

    //==========================================================
    // Static Members
    //==========================================================
    public static final Parcelable.Creator<SharedPlanUser> CREATOR = new Parcelable.Creator<SharedPlanUser>() {
        @Override
        public SharedPlanUser createFromParcel(Parcel in) {
            // Builds the user from the parcel through readFromParcel.
            return new SharedPlanUser(in);
        }

        @Override
        public SharedPlanUser[] newArray(int size) {
            return new SharedPlanUser[size];
        }
    };

    //==========================================================
    // Fields
    //==========================================================
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * A group is required on insert; foreignAutoCreate inserts a group that has no id yet, and
     * foreignAutoRefresh loads the group's columns when the user is read.
     */
    @DatabaseField(canBeNull = false, columnName = "shared_plan_group_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedPlanGroup mSharedPlanGroup;
    @DatabaseField(canBeNull = true, columnName = "display_name")
    private String mDisplayName;
    /**
     * Kept as a string and may be null, so code reading it must handle a missing server id.
     */
    @DatabaseField(canBeNull = true, columnName = "server_user_id")
    private String mServerUserId;

    //==========================================================
    // Constructors
    //==========================================================
    /**
     * Initializes an instance of the SharedPlanUser class.
     */
    public SharedPlanUser() {
    }

    /**
     * Initializes an instance of the SharedPlanUser class.
     *
     * @param in A {@link Parcel}.
     */
    public SharedPlanUser(Parcel in) {
        readFromParcel(in);
    }


    //==========================================================
    // Methods
    //==========================================================
    /**
     * Get the id.
     */
    public int getId() {
        return mId;
    }

    /**
     * Set the id.
     */
    public void setId(int id) {
        // Callers may set the id directly; otherwise ORMLite assigns it on insert because the
        // column is generatedId.
        mId = id;
    }

    /**
     * Get the group.
     */
    public SharedPlanGroup getSharedPlanGroup() {
        return mSharedPlanGroup;
    }

    /**
     * Set the group.
     */
    public void setSharedPlanGroup(SharedPlanGroup in) {
        mSharedPlanGroup = in;
    }

    /**
     * Get the display name.
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Set the display name.
     */
    public void setDisplayName(String in) {
        mDisplayName = in;
    }

    /**
     * Get the server User id.
     */
    public String getServerUserId() {
        return mServerUserId;
    }

    /**
     * Set the server User id.
     */
    public void setServerUserId(String in) {
        mServerUserId = in;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        // The group is written as a nested Parcelable and must be read back at the same position.
        out.writeParcelable(mSharedPlanGroup, flags);
        out.writeString(mDisplayName);
        out.writeString(mServerUserId);
    }

    /**
     * Initialize the object with the Parcel's data.
     *
     * @param in A {@link Parcel} to read from.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        // Reads fields in exactly the order writeToParcel wrote them, and the group uses its own
        // class loader so its Parcelable creator can be found.
        mSharedPlanGroup = in.readParcelable(SharedPlanGroup.class.getClassLoader());
        mDisplayName = in.readString();
        mServerUserId = in.readString();
    }

    private List<String> getFields() {
        List<String> fieldValues = new ArrayList<>();
        fieldValues.add(TbirdLogger.format("mId [%d]", mId));
        // A missing group is logged as 0 instead of dereferencing null.
        fieldValues.add(TbirdLogger.format("mSharedPlanGroup [%d]", mSharedPlanGroup == null ? 0 : mSharedPlanGroup.getId()));
        fieldValues.add(TbirdLogger.format("mAdminPassword [%s]", mDisplayName));
        fieldValues.add(TbirdLogger.format("mGroupPin [%s]", mServerUserId));
        return fieldValues;
    }

    @Override
    public String toString() {
        List<String> fieldValues = getFields();
        // Produces a comma-separated line such as mId [5],mSharedPlanGroup [2],... for logging.
        return StringUtils.join(fieldValues, ",");
    }
}
