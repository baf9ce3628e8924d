/*
 * Represents a SIM subscriber, identified by a hashed IMSI, with an optional hashed phone number,
 * an MD5-hashed IMSI and a link to its home MobileNetwork. It is stored in the mobile_subscriber
 * table via ORMLite and carried across processes as a Parcel. The no-argument constructor starts
 * with the "-1" placeholders, and the hashed IMSI and phone number setters put them back for empty
 * input. The home network is stored as a foreign key and nested in the Parcel as its own
 * Parcelable. As in MobileNetwork, equals compares ids once both sides are stored and hashed IMSIs
 * before that.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

@DatabaseTable(tableName = "mobile_subscriber")
public class MobileSubscriber implements Parcelable, Serializable {
    /**
     * DEFAULT_CTN and DEFAULT_IMSI are the placeholders that the no-argument constructor and the
     * two hashed-value setters store when no value is given.
     */
    public static final String DEFAULT_CTN = "-1";
    public static final String DEFAULT_IMSI = "-1";
    public static final String DEFAULT_MCC = "-1";
    public static final String DEFAULT_MNC = "-1";
    
    public static final Parcelable.Creator<MobileSubscriber> CREATOR = new MobileSubscriberCreator();
    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;
    /**
     * ORMLite stores only the network's id in mobile_network_id. With foreignAutoRefresh the full
     * network is loaded when a subscriber is queried, and with foreignAutoCreate a network whose
     * id is still 0 is inserted when the subscriber is created.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, columnName = "mobile_network_id")
    private MobileNetwork mHomeNetwork;
    /**
     * Belongs to the unique index mobile_subscriber_index, so at most one row may hold a given
     * hashed IMSI, including the placeholder.
     */
    @DatabaseField(uniqueIndexName = "mobile_subscriber_index", columnName = "hashed_imsi")
    private String mHashedIMSI;
    @DatabaseField(canBeNull = true, columnName = "hashed_phone_number")
    private String mHashedPhoneNumber;
    @DatabaseField(canBeNull = true, columnName = "md5_hashed_imsi")
    private String mMD5HashedIMSI;
    
    public MobileSubscriber() {
        mHashedIMSI = DEFAULT_IMSI;
        mHashedPhoneNumber = DEFAULT_CTN;
    }

    /**
     * Fields come only from the Parcel, so the placeholders set by the no-argument constructor are
     * not applied here.
     */
    public MobileSubscriber(final Parcel source) {
        readFromParcel(source);
    }

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    /**
     * Home Network is the Mobile Network that issued the subscriber card (the home of the subscriber)
     */
    public MobileNetwork getHomeNetwork() {
        return mHomeNetwork;
    }

    public void setHomeNetwork(MobileNetwork homeNetwork) {
        mHomeNetwork = homeNetwork;
    }

    /**
     * Hashed IMSI value, or DEFAULT_IMSI when none is set
     */
    public String getHashedIMSI() {
        return mHashedIMSI;
    }

    public void setHashedIMSI(final String hashedIMSI) {
        // Input that StringUtils.isEmpty reports as empty is replaced by DEFAULT_IMSI instead of
        // being stored as given.
        if (StringUtils.isEmpty(hashedIMSI)) {
            mHashedIMSI = DEFAULT_IMSI;
        } else {
            mHashedIMSI = hashedIMSI;
        }
    }

    public String getHashedPhoneNumber() {
        return mHashedPhoneNumber;
    }

    public void setHashedPhoneNumber(final String hashedPhoneNumber) {
        if (StringUtils.isEmpty(hashedPhoneNumber)) {
            mHashedPhoneNumber = DEFAULT_CTN;
        } else {
            mHashedPhoneNumber = hashedPhoneNumber;
        }
    }

    public String getMD5HashedIMSI() {
        return mMD5HashedIMSI;
    }

    public void setMD5HashedIMSI(final String mD5HashedIMSI) {
        mMD5HashedIMSI = mD5HashedIMSI;
    }

    /**
     * Subscribers match here on hashed IMSI alone, ignoring ids, phone number and home network.
     */
    public boolean isEquivalentForDatabaseMigration(final MobileSubscriber mobileSubscriber) {
        return mHashedIMSI.equals(mobileSubscriber.getHashedIMSI());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mId);
        // writeParcelable writes the network's class name and contents, or a null marker, and
        // readFromParcel must read it at the same position using a class loader that can find
        // MobileNetwork.
        dest.writeParcelable(mHomeNetwork, flags);
        dest.writeString(mHashedIMSI);
        dest.writeString(mHashedPhoneNumber);
        dest.writeString(mMD5HashedIMSI);
    }

    private void readFromParcel(final Parcel source) {
        mId = source.readInt();
        mHomeNetwork = source.readParcelable(MobileNetwork.class.getClassLoader());
        mHashedIMSI = source.readString();
        mHashedPhoneNumber = source.readString();
        mMD5HashedIMSI = source.readString();
    }

    private List<String> getFields() {
        final List<String> fieldsAsStringList = new ArrayList<String>();
        fieldsAsStringList.add(TbirdLogger.format("mId [%d]", mId));
        // Logs only the network's id, with 0 standing for no home network, instead of its full
        // contents.
        fieldsAsStringList.add(TbirdLogger.format("mHomeNetwork [%d]", mHomeNetwork == null ? 0 : mHomeNetwork.getId()));
        fieldsAsStringList.add(TbirdLogger.format("mHashedIMSI [%s]", mHashedIMSI));
        fieldsAsStringList.add(TbirdLogger.format("mHashedPhoneNumber [%s]", mHashedPhoneNumber));
        fieldsAsStringList.add(TbirdLogger.format("mMD5HashedIMSI [%s]", mMD5HashedIMSI));
        return fieldsAsStringList;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o != null && o instanceof MobileSubscriber) {
            final MobileSubscriber other = (MobileSubscriber) o;
            // Same two-mode rule as MobileNetwork.equals: if either id is 0 the hashed IMSIs
            // decide, and otherwise the ids do.
            if (mId == 0 || other.getId() == 0) {
                result = mHashedIMSI.equals(other.getHashedIMSI());
            } else {
                result = mId == other.getId();
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }
}
