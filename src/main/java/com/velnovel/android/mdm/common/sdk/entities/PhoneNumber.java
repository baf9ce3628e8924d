/*
 * Represents a phone number normalized with libphonenumber, stored in the phone_number table
 * through ORMLite and passed between components as a Parcel. The two-argument constructor parses
 * raw input against a default region. From that it derives the region, the area code, the
 * short-code and toll-free flags, and the stored number. The Parcel constructor and the setters
 * take values that were already derived. equals compares every persisted field except the id,
 * while hashCode mixes only the three strings.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.ShortNumberInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

@DatabaseTable(tableName = "phone_number")
public class PhoneNumber implements Parcelable, Serializable {
    private static final String TAG = "PhoneNumber";

    public static final Parcelable.Creator<PhoneNumber> CREATOR = new PhoneNumberCreator();
    /**
     * Text shown in toString in place of a null string field.
     */
    private static final String NULL = "null";

    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;
    @DatabaseField(canBeNull = true, columnName = "area_code")
    private String mAreaCode;
    @DatabaseField(canBeNull = true, columnName = "country_iso")
    private String mCountryIso;
    @DatabaseField(canBeNull = true, columnName = "number")
    private String mNumber;
    @DatabaseField(columnName = "is_short_code")
    private boolean mIsShortCode;
    @DatabaseField(columnName = "is_toll_free")
    private boolean mIsTollFree;

    private final transient PhoneNumberUtil mNumberParser = PhoneNumberUtil.getInstance();
    private final transient ShortNumberInfo mShortInfo = ShortNumberInfo.getInstance();

    public PhoneNumber() {
    }

    public PhoneNumber(final Parcel source) {
        readFromParcel(source);
    }

    public PhoneNumber(final String number, final String defaultCountry) {
        TbirdLogger.logDebug(TAG, String.format("Creating phone object for number %s with default country %s",
        		number, (defaultCountry == null ? "" : defaultCountry)));

        // Remains null when parse throws, which later sends mNumber down the raw-input path.
        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber = null;

        // Parse the number so we have the country.
        try {
            // For "+1 650-253-0000" with region "US", the national significant number is
            // "6502530000" and the geographical area code length is 3, so mAreaCode becomes "650".
            // A number with no geographical area code has length 0, which gives an empty area
            // code.
            parsedNumber = mNumberParser.parse(number, defaultCountry);
            // The region derived from the number itself, which may differ from defaultCountry, is
            // the one used for the short-number check below.
            mCountryIso = mNumberParser.getRegionCodeForNumber(parsedNumber);

            // We want to store a flag indicating if this is a short code.
            mIsShortCode = mShortInfo.isPossibleShortNumberForRegion(parsedNumber, mCountryIso);

            // Get the area code so we can compare it to others.
            mAreaCode = mNumberParser.getNationalSignificantNumber(parsedNumber).substring(0, mNumberParser.getLengthOfGeographicalAreaCode(parsedNumber));
            
            // Determine if this is a toll free number
            final PhoneNumberType phoneNumberType = mNumberParser.getNumberType(parsedNumber);
            // Only the TOLL_FREE type sets the flag; any other type, including UNKNOWN, leaves it
            // false.
            mIsTollFree = phoneNumberType.equals(PhoneNumberType.TOLL_FREE);

        } catch (final NumberParseException e) {
            // Only parse throws NumberParseException here, so every derived field keeps its
            // default: country and area code stay null and both flags stay false.
            TbirdLogger.logError(TAG, String.format("Error while parsing number %s", number));
        }

        // Based on whether this is a short code or not, try to convert it to E164 format. Otherwise, just strip it and ignore the country.
        if (parsedNumber == null || mIsShortCode) {
            // Short codes and unparsable input keep the characters as entered, reduced to
            // diallable ones, with no country prefix added.
            mNumber = PhoneNumberUtil.normalizeDiallableCharsOnly(number);
        } else {
            // Parsed, non-short numbers are stored in E.164 form, so the example above becomes
            // "+16502530000".
            mNumber = PhoneNumberUtil.normalizeDiallableCharsOnly(mNumberParser.format(parsedNumber, PhoneNumberFormat.E164));
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public String getAreaCode() {
        return mAreaCode;
    }

    public void setAreaCode(final String areaCode) {
        mAreaCode = areaCode;
    }

    public String getCountryIso() {
        return mCountryIso;
    }

    public void setCountryIso(final String countryIso) {
        mCountryIso = countryIso;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(final String number) {
        mNumber = number;
    }

    public boolean isShortCode() {
        return mIsShortCode;
    }

    public void setIsShortCode(final boolean isShortCode) {
        mIsShortCode = isShortCode;
    }

    public boolean isTollFree() {
        return mIsTollFree;
    }

    public void setIsTollFree(final boolean isTollFree) {
        mIsTollFree = isTollFree;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Country is written before area code, the reverse of the field declarations, and
        // readFromParcel follows the same order, so the two methods must change together.
        dest.writeInt(mId);
        dest.writeString(mCountryIso);
        dest.writeString(mAreaCode);
        dest.writeString(mNumber);
        dest.writeByte(mIsShortCode ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsTollFree ? (byte) 1 : (byte) 0);
    }

    private void readFromParcel(final Parcel source) {
        mId = source.readInt();
        mCountryIso = source.readString();
        mAreaCode = source.readString();
        mNumber = source.readString();
        mIsShortCode = source.readByte() == 1;
        mIsTollFree = source.readByte() == 1;
    }

    private List<String> getFields() {
        final List<String> fieldsAsStringList = new ArrayList<String>();
        fieldsAsStringList.add(TbirdLogger.format("mId [%d]", mId));
        fieldsAsStringList.add(TbirdLogger.format("mCountryIso [%s]", mCountryIso == null ? NULL : mCountryIso));
        fieldsAsStringList.add(TbirdLogger.format("mAreaCode [%s]", mAreaCode == null ? NULL : mAreaCode));
        fieldsAsStringList.add(TbirdLogger.format("mNumber [%s]", mNumber == null ? NULL : mNumber));
        fieldsAsStringList.add(TbirdLogger.format("mIsShortCode [%s]", String.valueOf(mIsShortCode)));
        fieldsAsStringList.add(TbirdLogger.format("mIsTollFree [%s]", String.valueOf(mIsTollFree)));
        return fieldsAsStringList;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Uses getClass instead of instanceof, so an instance of a subclass never equals a plain
        // PhoneNumber.
        if (o == null || getClass() != o.getClass()) return false;

        PhoneNumber that = (PhoneNumber) o;

        // Each string field is compared null-safely: two nulls are equal, and a null never equals
        // a non-null value.
        if (mCountryIso != null ? !mCountryIso.equals(that.mCountryIso) : that.mCountryIso != null)
            return false;
        if (mAreaCode != null ? !mAreaCode.equals(that.mAreaCode) : that.mAreaCode != null)
            return false;
        if (mNumber != null ? !mNumber.equals(that.mNumber) : that.mNumber != null) return false;
        if (mIsShortCode != that.mIsShortCode)
        	return false;
        if (mIsTollFree != that.mIsTollFree)
        	return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines country, area code and number with the multiply-by-31 pattern. Equal objects
        // still hash alike because equals also compares these three strings.
        int result = mCountryIso != null ? mCountryIso.hashCode() : 0;
        result = 31 * result + (mAreaCode != null ? mAreaCode.hashCode() : 0);
        result = 31 * result + (mNumber != null ? mNumber.hashCode() : 0);
        return result;
    }
}
