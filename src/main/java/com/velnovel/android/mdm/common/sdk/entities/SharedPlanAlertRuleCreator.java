/*
 * Unparcels SharedPlanAlertRule values through the SharedPlanAlertRule constructor, which holds
 * the read order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SharedPlanAlertRule from what its writeToParcel wrote.
 */
public class SharedPlanAlertRuleCreator implements Parcelable.Creator<SharedPlanAlertRule> {
    @Override
    public SharedPlanAlertRule createFromParcel(Parcel in) {
        return new SharedPlanAlertRule(in);
    }

    @Override
    public SharedPlanAlertRule[] newArray(int size) {
        // Returns an array of nulls for the framework to fill when it reads a typed array.
        return new SharedPlanAlertRule[size];
    }
}
