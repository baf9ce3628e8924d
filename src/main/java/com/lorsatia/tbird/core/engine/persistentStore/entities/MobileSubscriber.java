/*
 * Holds one mobile subscriber row: a hashed IMSI, an MD5 hashed IMSI, an optional mobile network
 * and a hashed phone number. The two hashed fields that have guarded setters start at "-1", and
 * those setters swap empty input for "-1" as well.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.StringUtils;
import unnamed.Column;
import unnamed.Table;

@Table(tableName = "mobile_subscriber")
public class MobileSubscriber {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    /**
     * Starts at "-1"; equals compares only this field for unsaved subscribers.
     */
    @Column(columnName = "hashed_imsi")
    private String hashedImsi = "-1";

    @Column(columnName = "md5_hashed_imsi", nullable = true)
    private String md5HashedImsi;

    @Column(columnName = "mobile_network_id", nullable = true, unique = true)
    private MobileNetwork mobileNetwork;

    @Column(columnName = "hashed_phone_number", nullable = true)
    private String hashedPhoneNumber = "-1";

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public MobileNetwork getMobileNetwork() {
        return mobileNetwork;
    }

    public void setMobileNetwork(MobileNetwork mobileNetwork) {
        this.mobileNetwork = mobileNetwork;
    }

    public String getHashedImsi() {
        return hashedImsi;
    }

    public void setHashedImsi(String hashedImsi) {
        // Input that StringUtils.isEmpty reports as empty is stored as "-1", so this setter never
        // writes an empty value.
        if(StringUtils.isEmpty(hashedImsi)){
            this.hashedImsi = "-1";
        }else{
            this.hashedImsi = hashedImsi;
        }
    }

    public void setHashedPhoneNumber(String hashedPhoneNumber) {
        if(StringUtils.isEmpty(hashedPhoneNumber)){
            this.hashedPhoneNumber = "-1";
        }else{
            this.hashedPhoneNumber = hashedPhoneNumber;
        }
    }

    public String getMd5HashedImsi() {
        return md5HashedImsi;
    }

    /**
     * Stored as given, without the "-1" substitution used for the other hashed fields.
     */
    public void setMd5HashedImsi(String md5HashedImsi) {
        this.md5HashedImsi = md5HashedImsi;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof MobileSubscriber)) {
            return false;
        }

        MobileSubscriber other = (MobileSubscriber) object;

        // For unsaved rows only the hashed IMSI counts, so two unsaved subscribers that both still
        // hold "-1" are equal.
        if (mId == 0 || other.getId() == 0) {
            return hashedImsi.equals(other.getHashedImsi());
        }
        else {
            return mId == other.getId();
        }
    }
}
