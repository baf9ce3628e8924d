/*
 * Unparcels AppOperationStates values by passing the parcel to the AppOperationStates constructor,
 * which holds the read order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a AppOperationStates from what its writeToParcel wrote.
 */
public class AppOperationStatesCreator implements Parcelable.Creator<AppOperationStates> {
    @Override
    public AppOperationStates createFromParcel(Parcel in) {
        return new AppOperationStates(in);
    }

    @Override
    public AppOperationStates[] newArray(int size) {
        // Gives the framework an array of nulls to fill when it unparcels a typed array.
        return new AppOperationStates[size];
    }
}
