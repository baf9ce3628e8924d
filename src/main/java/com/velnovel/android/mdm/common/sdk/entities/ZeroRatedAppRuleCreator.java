/*
 * Creator for ZeroRatedAppRule: each parcel becomes a new rule through its Parcel constructor, and
 * newArray sizes a typed array.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ZeroRatedAppRule from what its writeToParcel wrote.
 */
public class ZeroRatedAppRuleCreator implements Parcelable.Creator<ZeroRatedAppRule> {
    @Override
    public ZeroRatedAppRule createFromParcel(Parcel in) {
        return new ZeroRatedAppRule(in);
    }

    @Override
    public ZeroRatedAppRule[] newArray(int size) {
        return new ZeroRatedAppRule[size];
    }
}
