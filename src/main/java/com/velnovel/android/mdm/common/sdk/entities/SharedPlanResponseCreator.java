/*
 * Parcelable.Creator for SharedPlanResponse: createFromParcel hands the parcel to
 * SharedPlanResponse's Parcel constructor, which must read fields in the order writeToParcel wrote
 * them.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SharedPlanResponse from what its writeToParcel wrote.
 */
public class SharedPlanResponseCreator implements Parcelable.Creator<SharedPlanResponse> {
    @Override
    public SharedPlanResponse createFromParcel(Parcel in) {
        return new SharedPlanResponse(in);
    }

    @Override
    public SharedPlanResponse[] newArray(int size) {
        return new SharedPlanResponse[size];
    }
}
