/*
 * Pairs each shared plan interval constant with an IntervalTypeEnum value given at construction.
 * toIntervalType returns that stored value, and fromIntervalType maps an interval type back to a
 * constant.
 */
package com.velnovel.android.mdm.common.sdk.entities;

public enum SharedPlanIntervalTypeEnum {
    hour(IntervalTypeEnum.Hourly),
    day(IntervalTypeEnum.Daily),
    week(IntervalTypeEnum.Weekly),
    month(IntervalTypeEnum.Monthly);

    // -------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------
    private SharedPlanIntervalTypeEnum(IntervalTypeEnum pIntervalType) {
        mIntervalType = pIntervalType;
    }

    // -------------------------------------------------------------------------------------------
    // Private Member Variables
    // -------------------------------------------------------------------------------------------
    private IntervalTypeEnum mIntervalType;

    // -------------------------------------------------------------------------------------------
    // Member Mutators / Accessors
    // -------------------------------------------------------------------------------------------
    public IntervalTypeEnum toIntervalType() {
        // Returns the value fixed in the constant's declaration, for example week gives
        // IntervalTypeEnum.Weekly.
        return mIntervalType;
    }

    // -------------------------------------------------------------------------------------------
    // Convenience Methods
    // -------------------------------------------------------------------------------------------
    public static SharedPlanIntervalTypeEnum fromIntervalType(IntervalTypeEnum pIntervalType) {
        // Hourly, Daily and Weekly each map to their own constant. Every other interval type,
        // Monthly included, falls through to month. A null argument throws NullPointerException at
        // the switch.
        switch (pIntervalType) {
            case Hourly:
                return hour;
            case Daily:
                return day;
            case Weekly:
                return week;
            default:
                return month;
        }
    }
}
