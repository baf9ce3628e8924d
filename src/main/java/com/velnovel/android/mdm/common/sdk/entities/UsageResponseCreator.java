/*
 * Creator for UsageResponse: createFromParcel builds one through its Parcel constructor, and
 * newArray sizes a typed array.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a UsageResponse from what its writeToParcel wrote.
 */
public class UsageResponseCreator implements Parcelable.Creator<UsageResponse> {
    @Override
    public UsageResponse createFromParcel(Parcel in) {
        return new UsageResponse(in);
    }

    @Override
    public UsageResponse[] newArray(int size) {
        return new UsageResponse[size];
    }
}
