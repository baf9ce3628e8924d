/*
 * Restores an AutomationTaskEnum from a parcel by reading its ordinal and then resetting the two
 * debug arguments on that constant. The reads must stay in the same order as the writes: int, int,
 * then string.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the ordinal, int argument and string argument that writeToParcel wrote, in that order.
 */
public class AutomationTaskEnumCreator implements Parcelable.Creator<AutomationTaskEnum> {
    @Override
    public AutomationTaskEnum createFromParcel(Parcel in) {
        // Returns the single shared constant, not a new object, so the setters below act on the
        // instance that every other holder of this constant also sees.
        AutomationTaskEnum task = AutomationTaskEnum.values()[in.readInt()];
        task.setDebugIntArgument(in.readInt());
        // A string read here can be null if null was written.
        task.setDebugStringArgument(in.readString());
        return task;
    }

    @Override
    public AutomationTaskEnum[] newArray(int size) {
        return new AutomationTaskEnum[size];
    }
}
