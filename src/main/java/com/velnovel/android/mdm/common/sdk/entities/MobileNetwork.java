/*
 * Represents a mobile network identified by its MCC and MNC codes. It is stored as one row of the
 * mobile_network table through ORMLite and passed between Android components as a Parcel. ORMLite
 * fills the annotated fields through the no-argument constructor. The Parcel constructor and
 * CREATOR rebuild an instance from the exact field order that writeToParcel writes. Identity has
 * two modes: before the database assigns an id, instances match by their codes, and afterwards by
 * id.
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

@DatabaseTable(tableName = "mobile_network")
public class MobileNetwork implements Parcelable, Serializable {
    public static final Parcelable.Creator<MobileNetwork> CREATOR = new MobileNetworkCreator();
    /**
     * Stays 0 until ORMLite generates an id on insert, and equals treats 0 as not yet stored.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;
    @DatabaseField(canBeNull = true, columnName = "country")
    private String mCountry;
    @DatabaseField(canBeNull = true, columnName = "iso_country_code")
    private String mIsoCountryCode;
    /**
     * mcc and mnc are required columns, and equals and isEquivalentForDatabaseMigration call
     * equals on them without a null check, so both must be set before either method is used.
     */
    @DatabaseField(canBeNull = false, columnName = "mcc")
    private String mMcc;
    @DatabaseField(canBeNull = false, columnName = "mnc")
    private String mMnc;
    @DatabaseField(canBeNull = false, columnName = "is_cdma")
    private boolean mIsCdma;

    public MobileNetwork() {
    }

    public MobileNetwork(final Parcel source) {
        readFromParcel(source);
    }

    /**
     * Id is the ID value in our database
     */
    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(final String country) {
        mCountry = country;
    }

    public String getIsoCountryCode() {
        return mIsoCountryCode;
    }

    public void setIsoCountryCode(final String isoCountryCode) {
        mIsoCountryCode = isoCountryCode;
    }

    public String getMcc() {
        return mMcc;
    }

    public void setMcc(final String mcc) {
        mMcc = mcc;
    }

    public String getMnc() {
        return mMnc;
    }

    public void setMnc(final String mnc) {
        mMnc = mnc;
    }

    public boolean getIsCdma() {
        return mIsCdma;
    }

    public void setIsCdma(final boolean isCdma) {
        mIsCdma = isCdma;
    }

    /**
     * Matches on MCC and MNC only, so two records of the same network pair up regardless of their
     * ids or CDMA flag.
     */
    public boolean isEquivalentForDatabaseMigration(final MobileNetwork mobileNetwork) {
        return mMcc.equals(mobileNetwork.getMcc()) && mMnc.equals(mobileNetwork.getMnc());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mId);
        dest.writeString(mCountry);
        dest.writeString(mIsoCountryCode);
        dest.writeString(mMcc);
        dest.writeString(mMnc);
        dest.writeByte((byte) (mIsCdma ? 1 : 0));
    }

    private void readFromParcel(final Parcel source) {
        mId = source.readInt();
        mCountry = source.readString();
        mIsoCountryCode = source.readString();
        mMcc = source.readString();
        mMnc = source.readString();
        mIsCdma = source.readByte() == 1;
    }

    /**
     * Builds the name [value] entries that toString joins with commas for logging.
     */
    private List<String> getFields() {
        final List<String> fieldsAsStringList = new ArrayList<String>();
        fieldsAsStringList.add(TbirdLogger.format("mId [%d]", mId));
        fieldsAsStringList.add(TbirdLogger.format("mCountry [%s]", mCountry));
        fieldsAsStringList.add(TbirdLogger.format("mIsoCountryCode [%s]", mIsoCountryCode));
        fieldsAsStringList.add(TbirdLogger.format("mMcc [%s]", mMcc));
        fieldsAsStringList.add(TbirdLogger.format("mMnc [%s]", mMnc));
        fieldsAsStringList.add(TbirdLogger.format("mIsCdma [%s]", String.valueOf(mIsCdma)));
        return fieldsAsStringList;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o != null && o instanceof MobileNetwork) {
            final MobileNetwork other = (MobileNetwork) o;

            // An id of 0 on either side means that object is not stored yet, so the codes and CDMA
            // flag decide. An unsaved non-CDMA 310/260 network equals a stored one with id 7 and
            // the same codes, while two stored networks match only when their ids are equal.
            if (mId == 0 || other.getId() == 0) {
                result = mMcc.equals(other.getMcc()) && mMnc.equals(other.getMnc()) && (mIsCdma == other.getIsCdma());
            } else {
                result = (mId == other.getId());
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }
}
