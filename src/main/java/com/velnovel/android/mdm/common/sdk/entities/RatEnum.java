/*
 * Maps Android TelephonyManager network types onto a fixed set of radio access technologies, each
 * carrying its own type code, display name and a speed rank. fromTelephonyManagerType turns a raw
 * platform code into a constant, and the speed rank lets getFasterRadioAccessTechnology pick the
 * quicker of two. The constants can be grouped by GSM or CDMA family and are parcelled by ordinal.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.TbirdLogger;

/***
 * Represents the radio access technologies on which network usage is incurred
 */
public enum RatEnum implements Parcelable
{
    // Enum declarations
    UNKNOWN (0, "unknown", 0),
    /**
     * The first number equals each constant's ordinal; the last is a speed rank, and across all
     * sixteen constants the ranks 0 to 15 each occur once, with UNKNOWN lowest and LTE highest.
     */
    GPRS    (1, "GPRS", 2),
    EDGE    (2, "EDGE", 3),
    UMTS    (3, "UMTS", 4),
    CDMA    (4, "CDMA", 5),
    EVDO_0  (5, "EVDO_0", 7),
    EVDO_A  (6, "EVDO_A", 8),
    ONE_X_RTT (7, "1xRTT", 6),
    HSDPA   (8, "HSDPA", 10),
    HSUPA   (9, "HSUPA", 11),
    HSPA    (10, "HSPA", 12),
    IDEN    (11, "IDEN", 1),
    EVDO_B  (12, "EVDO_B", 9),
    LTE     (13, "LTE", 15),
    EHRPD   (14, "EHRPD", 14),
    HSPAP   (15, "HSPA+", 13);

    private static final String TAG = "RatEnum";

    private RatEnum(int type, String name, int speedRank)
    {
        mType = type;
        mName = name;
        mSpeedRank = speedRank;
    }

    /**
     * Determine the maximum RatEnum types
     * @return maximum RatEnum types
     */
    public static final int getMaxNetworkTypes()
    {
    	// Always 16, the number of constants declared above.
    	return values().length;
    }
    
    // Instance members
    private int mType;
    private String mName;
    /**
     * Used only for ordering; a higher rank means a faster technology.
     */
    private int mSpeedRank;

    public final int getType()
    {
        return mType;
    }

    public final String getName()
    {
        return mName;
    }

    public final int getSpeedRank()
    {
        return mSpeedRank;
    }

    public static RatEnum fromTelephonyManagerType(int type)
    {
        // Initialize output parameter
        RatEnum outRatEnumType;

        // Each platform constant maps to the matching entry; the mapping does not use mType or
        // mSpeedRank.
        switch(type)
        {
            case android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN:
                outRatEnumType = RatEnum.UNKNOWN;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                outRatEnumType = RatEnum.GPRS;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                outRatEnumType = RatEnum.EDGE;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                outRatEnumType = RatEnum.UMTS;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                outRatEnumType = RatEnum.CDMA;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
                outRatEnumType = RatEnum.EVDO_0;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
                outRatEnumType = RatEnum.EVDO_A;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
                outRatEnumType = RatEnum.ONE_X_RTT;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
                outRatEnumType = RatEnum.HSDPA;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
                outRatEnumType = RatEnum.HSUPA;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
                outRatEnumType = RatEnum.HSPA;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                outRatEnumType = RatEnum.IDEN;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
                outRatEnumType = RatEnum.EVDO_B;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                outRatEnumType = RatEnum.LTE;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
                outRatEnumType = RatEnum.EHRPD;
                break;

            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
                outRatEnumType = RatEnum.HSPAP;
                break;

            // Platform values not listed above, such as newer network types, become UNKNOWN and
            // are logged as a warning rather than failing.
            default:
                outRatEnumType = RatEnum.UNKNOWN;
                TbirdLogger.logWarning(TAG, TbirdLogger.format("Unknown netType [%d] reported by TelephonyManager API", type));
                break;
        }

        return outRatEnumType;
    }
    
    public static RatEnum getFasterRadioAccessTechnology(final RatEnum first, final RatEnum second) {
        // Ties go to second; since ranks are unique, a tie only happens when both arguments are
        // the same constant. For example, EDGE (3) against HSPA (12) returns HSPA.
        if (first.getSpeedRank() > second.getSpeedRank()) {
            return first;
        } else {
            return second;
        }
    }
    
    /**
     * Covers the eight GSM-family constants from GPRS through LTE and HSPA+; UNKNOWN and IDEN are
     * in neither this group nor the CDMA one.
     */
    public boolean isGsm() {
        if (this == GPRS
                || this == EDGE
                || this == UMTS
                || this == HSDPA
                || this == HSUPA
                || this == HSPA
                || this == LTE
                || this == HSPAP) {
            return true;
        }
            
            return false;
    }
    
    /**
     * Tests the argument rat, not the constant the method is called on, against the six
     * CDMA-family technologies.
     */
    public boolean isCdma(RatEnum rat) {
        if (rat == CDMA 
                || rat == ONE_X_RTT
                || rat == EVDO_0
                || rat == EVDO_A
                || rat == EVDO_B
                || rat == EHRPD) {
            return true;
        }
        return false;
    }
    
    //***************************************
    // Parcelable implementation
    //***************************************
public static final Parcelable.Creator<RatEnum> CREATOR = new RatEnumCreator();

@Override
public int describeContents()
{
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags)
{
    // Only the ordinal is written, so adding or reordering constants changes the meaning of
    // parcels already written.
    dest.writeInt(this.ordinal());
}

}
