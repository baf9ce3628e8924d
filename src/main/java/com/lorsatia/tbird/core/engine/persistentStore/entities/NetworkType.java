/*
 * Defines a fixed set of network type constants, each pairing a type code with a name and a second
 * code named telephonyType. fromType looks up a constant by the type code; for codes outside 0 to
 * 15 it logs a warning and returns UNKNOWN. The two codes are not in the same order, so a caller
 * must use the getter that matches the code it holds.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.TbirdLogger;

public class NetworkType {
    public static NetworkType UNKNOWN = new NetworkType(0, "unknown", 0);
    public static NetworkType GPRS = new NetworkType(1, "GPRS", 2);
    public static NetworkType EDGE = new NetworkType(2, "EDGE", 3);
    public static NetworkType UMTS = new NetworkType(3, "UMTS", 4);
    public static NetworkType CDMA = new NetworkType(4, "CDMA", 5);
    public static NetworkType EVDO_0 = new NetworkType(5, "EVDO_0", 7);
    public static NetworkType EVDO_A = new NetworkType(6, "EVDO_A", 8);
    public static NetworkType RTT_1X = new NetworkType(7, "1xRTT", 6);
    public static NetworkType HSDPA = new NetworkType(8, "HSDPA", 10);
    public static NetworkType HSUPA = new NetworkType(9, "HSUPA", 11);
    public static NetworkType HSPA = new NetworkType(10, "HSPA", 12);
    public static NetworkType IDEN = new NetworkType(11, "IDEN", 1);
    public static NetworkType EVDO_B = new NetworkType(12, "EVDO_B", 9);
    public static NetworkType LTE = new NetworkType(13, "LTE", 15);
    public static NetworkType EHRPD = new NetworkType(14, "EHRPD", 14);
    public static NetworkType HSPA_PLUS = new NetworkType(15, "HSPA+", 13);

    private int mType;
    private String mName;
    /**
     * Follows a different order from mType: IDEN has type 11 but telephonyType 1, and LTE has type
     * 13 but telephonyType 15.
     */
    private int telephonyType;

    /**
     * Package-private, so only code in this package can create further instances.
     */
    NetworkType(int type, String name, int telephonyType) {
        mType = type;
        mName = name;
        this.telephonyType = telephonyType;
    }

    public static NetworkType fromType(int type) {
        // Keys on the first constructor argument, not telephonyType: fromType(15) returns
        // HSPA_PLUS, whose getTelephonyType is 13.
        switch (type) {
            case 0:
                return UNKNOWN;
            case 1:
                return GPRS;
            case 2:
                return EDGE;
            case 3:
                return UMTS;
            case 4:
                return CDMA;
            case 5:
                return EVDO_0;
            case 6:
                return EVDO_A;
            case 7:
                return RTT_1X;
            case 8:
                return HSDPA;
            case 9:
                return HSUPA;
            case 10:
                return HSPA;
            case 11:
                return IDEN;
            case 12:
                return EVDO_B;
            case 13:
                return LTE;
            case 14:
                return EHRPD;
            case 15:
                return HSPA_PLUS;
            default:
                // Negative or larger codes, such as 16, are logged with the tag Rat and mapped to
                // UNKNOWN instead of failing.
                TbirdLogger.logWarning("Rat", TbirdLogger.format("Unknown netType [%d] reported by " +
                        "TelephonyManager API", type));
                return UNKNOWN;
        }
    }

    public final int getType() {
        return mType;
    }

    public final int getTelephonyType() {
        return telephonyType;
    }
}
