/*
 * Pairs each shared plan interface constant with a PlanModeTypeEnum value given at construction.
 * toPlanModeType returns that stored value, and fromPlanModeType maps a plan mode back to a
 * constant.
 */
package com.velnovel.android.mdm.common.sdk.entities;

public enum SharedPlanInterfaceTypeEnum {
    mobile(PlanModeTypeEnum.Mobile),
    roaming(PlanModeTypeEnum.Roaming),
    wifi(PlanModeTypeEnum.Wifi);

    // -------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------
    private SharedPlanInterfaceTypeEnum(PlanModeTypeEnum pPlanModeType) {
        mPlanModeType = pPlanModeType;
    }

    // -------------------------------------------------------------------------------------------
    // Private Member Variables
    // -------------------------------------------------------------------------------------------
    private PlanModeTypeEnum mPlanModeType;

    // -------------------------------------------------------------------------------------------
    // Member Mutators / Accessors
    // -------------------------------------------------------------------------------------------
    public PlanModeTypeEnum toPlanModeType() {
        // Returns the value fixed in the constant's declaration, for example roaming gives
        // PlanModeTypeEnum.Roaming.
        return mPlanModeType;
    }

    // -------------------------------------------------------------------------------------------
    // Convenience Methods
    // -------------------------------------------------------------------------------------------
    public static SharedPlanInterfaceTypeEnum fromPlanModeType(PlanModeTypeEnum pPlanModeType) {
        // Roaming and Wifi map to their own constants. Any other plan mode, Mobile included, falls
        // through to mobile. A null argument throws NullPointerException at the switch.
        switch (pPlanModeType) {
            case Roaming:
                return roaming;
            case Wifi:
                return wifi;
            default:
                return mobile;
        }
    }
}
