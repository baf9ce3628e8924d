/*
 * Unparcels AlertRule values by handing the parcel to the AlertRule constructor, which must read
 * fields in the order they were written.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a AlertRule from what its writeToParcel wrote.
 */
public class AlertRuleCreator implements Parcelable.Creator<AlertRule> {
    @Override
    public AlertRule createFromParcel(Parcel in) {
        return new AlertRule(in);
    }

    @Override
    public AlertRule[] newArray(int size) {
        // Returns an array of nulls for the framework to fill when it reads a typed array.
        return new AlertRule[size];
    }
}
