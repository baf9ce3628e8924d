/*
 * Holds one mobile network row: ISO country code, mcc, mnc and a CDMA flag. isSameNetwork compares
 * those content fields, and equals uses it whenever either side is unsaved and compares ids
 * otherwise.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "mobile_network")
public class MobileNetwork {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "iso_country_code", nullable = true)
    private String isoCountryCode;

    @Column(columnName = "mcc", nullable = false)
    private String mcc;

    @Column(columnName = "mnc", nullable = false)
    private String mnc;

    @Column(columnName = "is_cdma", nullable = false)
    private boolean cdma;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public boolean isCdma() {
        return cdma;
    }

    /**
     * mcc and mnc must be non-null here, while the country code may be null on either side: two
     * nulls match, but "us" against null does not. The id is ignored, so rows with different ids
     * can still count as the same network.
     */
    public boolean isSameNetwork(MobileNetwork other) {
        return mcc.equals(other.getMcc())
                && mnc.equals(other.getMnc())
                && cdma == other.isCdma()
                && ((isoCountryCode == null && other.getIsoCountryCode() == null)
                    || (isoCountryCode != null && isoCountryCode.equals(other.getIsoCountryCode())));
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof MobileNetwork)) {
            return false;
        }

        MobileNetwork other = (MobileNetwork) object;

        // An id of 0 on either side means content decides through isSameNetwork.
        if (mId == 0 || other.getId() == 0) {
            return isSameNetwork(other);
        }
        else {
            return mId == other.getId();
        }
    }
}
