package com.velnovel.android.mdm.common.sdk.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.sdk.implementation.PingCarrierUrlType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.FormatUtil;
import unnamed.StringUtils;

/**
 * Stores the carrier specific payload and the url characteristics.
 */
@DatabaseTable (tableName = "carrier")
public class Carrier implements Parcelable {

    /* Public constants */
    public static final Parcelable.Creator<Carrier> CREATOR = new CarrierCreator();
    
    /* Member Variables */
    @DatabaseField (columnName = "id", generatedId = true)
    private int mId;

    // Saving this row inserts a MobileNetwork that has no id yet, and loading it fills in the
    // MobileNetwork's fields.
    @DatabaseField(columnName = "mobile_network_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true) 
    private MobileNetwork mMobileNetwork;
    
    /** The carrier name. */
    @DatabaseField(columnName = "name")
    private String mName;

    /**	The language code that supports the Unicode Standard Annex #35 specification for locale
     *	identifiers. */
    @DatabaseField (columnName = "iso_lang")
    private String mIsoLang;
    
    /**	The telephone number for the Carrier. */
    @DatabaseField (columnName = "tel")
    private String mTel;
    
    /**	The telephone code for the Carrier. */
    @DatabaseField (columnName = "tel_code")
    private String mTelCode;
    
    /**	The SMS number for the Carrier. */
    @DatabaseField (columnName = "sms")
    private String mSms;

    /**	The SMS payload for the Carrier. */
    @DatabaseField (columnName = "sms_payload")
    private String mSmsPayload;
    
    /**	The ISO 3166-1 two-letter country code. */
    @DatabaseField (columnName = "iso_country")
    private String mIsoCountry;

    /**	Determines if there are financial ramifications of data transfer to or from this Carrier. */
    @DatabaseField (columnName = "is_toll")
    private boolean mIsToll;
    
    /**	Determines if this Carrier is a recurring Carrier. */
    @DatabaseField (columnName = "is_recurring")
    private boolean mIsRecurring;
    
    /** The timestamp of when the Carrier was created. */
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG)
    private Date mTimestamp;
    
    /* Constructors */
    public Carrier () {
        super();
    }
    
    public Carrier (Parcel in) {
        this.readFromParcel(in);
    }
    
    /** @return ID of the Carrier. */
    public int getId() {
        return this.mId;
    }

    /** @return Associated mMobileNetwork for this Carrier. */
    public MobileNetwork getMobileNetwork () {
        return this.mMobileNetwork;
    }
    
    /** Sets the associated mMobileNetwork for this Carrier. */
    public void setMobileNetwork (MobileNetwork mobileNetwork) {
        this.mMobileNetwork = mobileNetwork;
    }

    /** @return The carrier name. */
    public String getName () {
        return mName;
    }

    /** @param name The carrier name. */
    public void setName (String name) {
        this.mName = name;
    }
    
    /** @return The language code that supports the Unicode Standard Annex #35 specification for
     *	locale identifiers. EXAMPLE: en-US. */
    public String getIsoLang () {
        return this.mIsoLang;
    }
    
    /** Sets  the language code that supports the Unicode Standard Annex #35 specification for
     *	locale identifiers. EXAMPLE: en-US. */
    public void setIsoLang (String isoLang) {
        this.mIsoLang = isoLang;
    }
    
    /** @return The telephone number for the Carrier. */
    public String getTel () {
        return this.mTel;
    }
    
    /** Sets the telephone number for the Carrier. */
    public void setTel (String tel) {
        this.mTel = tel;
    }
    
    /** @return The telephone code for the Carrier. */
    public String getTelCode () {
        return this.mTelCode;
    }
    
    /** Sets the telephone code for the Carrier. */
    public void setTelCode (String telCode) {
        this.mTelCode = telCode;
    }
    
    /** @return The SMS number for the Carrier. */
    public String getSms () {
        return this.mSms;
    }
    
    /** Sets the SMS number for the Carrier. */
    public void setSms (String sms) {
        this.mSms = sms;
    }

    /** @return The SMS payload for the Carrier. */
    public String getSmsPayload () {
        return this.mSmsPayload;
    }
    
    /** Sets the SMS payload for the Carrier. */
    public void setSmsPayload (String smsPayload) {
        this.mSmsPayload = smsPayload;
    }
    
    /** @return The ISO 3166-1 two-letter country code. */
    public String getIsoCountry () {
        return this.mIsoCountry;
    }
    
    /** Sets the ISO 3166-1 two-letter country code. */
    public void setIsoCountry (String isoCountry) {
        this.mIsoCountry = isoCountry;
    }
    
    /** @return Determines if there are financial ramifications of data transfer to or from this
     *	Carrier. */
    public boolean getIsToll () {
        return this.mIsToll;
    }
    
    /** Sets if there are financial ramifications of data transfer to or from this Carrier. */
    public void setIsToll (boolean isToll) {
        this.mIsToll = isToll;
    }
    
    /** @return Determines if this Carrier is a recurring Carrier. */
    public boolean getIsRecurring () {
        return this.mIsRecurring;
    }
    
    /** Sets if this Carrier is a recurring Carrier. */
    public void setIsRecurring (boolean isRecurring) {
        this.mIsRecurring = isRecurring;
    }
    
    /** @return The timestamp of when the Carrier was created. */
    public Date getTimestamp() {
        return this.mTimestamp;
    }

    /** Sets the timestamp of when the Carrier was created. */
    public void setTimestamp (Date timestamp) {
        this.mTimestamp = timestamp;
    }
    
    /**
     * @return the recurring prepaid url type or None if there is no recurring prepaid.
     */
    public PingCarrierUrlType getRecurringUrlType() {
    	final PingCarrierUrlType defaultType = PingCarrierUrlType.None;
    	// A carrier is either recurring or prepaid, never both, so exactly one of this method and
    	// getPrepaidUrlType can return something other than None.
    	return this.mIsRecurring ? this.getUrlType() : defaultType; 
    }
    
    /**
     * @return the non-recurring prepaid url type or None if there is no non-recurring prepaid.
     */
    public PingCarrierUrlType getPrepaidUrlType() {
    	final PingCarrierUrlType defaultType = PingCarrierUrlType.None;
    	return !this.mIsRecurring ? this.getUrlType() : defaultType; 
    }
    
    // Returns null when the carrier is not recurring or has no usable contact field, because
    // getUrl gives null for None.
    public String getRecurringUrl() {
    	return this.getUrl(this.getRecurringUrlType());
    }
    
    // Returns null when the carrier is recurring or has no usable contact field.
    public String getPrepaidUrl() {
    	return this.getUrl(this.getPrepaidUrlType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeParcelable(this.mMobileNetwork, flags);
        dest.writeString(this.mName);
        dest.writeString(this.mIsoLang);
        dest.writeString(this.mTel );
        dest.writeString(this.mTelCode);
        dest.writeString(this.mSms);
        dest.writeString(this.mSmsPayload);
        dest.writeString(this.mIsoCountry);
        // Booleans are written as single bytes, and readFromParcel treats only the value 1 as
        // true.
        dest.writeByte((byte) (this.mIsToll ? 1 : 0));
        dest.writeByte((byte) (this.mIsRecurring ? 1 : 0));
        // A null timestamp is written as 0. On reading, 0 leaves the timestamp null, so an actual
        // epoch-zero date cannot be told apart from a missing one.
        dest.writeLong(this.mTimestamp != null ? this.mTimestamp.getTime() : 0);
    }

    // Reads in the same order that writeToParcel writes.
    private void readFromParcel(Parcel source) {
        this.mId = source.readInt();
        this.mMobileNetwork = source.readParcelable(MobileNetwork.class.getClassLoader());
        this.mName = source.readString();
        this.mIsoLang = source.readString();
        this.mTel = source.readString();
        this.mTelCode = source.readString();
        this.mSms = source.readString();
        this.mSmsPayload = source.readString();
        this.mIsoCountry = source.readString();
        this.mIsToll = source.readByte() == 1;
        this.mIsRecurring = source.readByte() == 1;
        
        final long timestamp = source.readLong();
        // When the value is 0, the existing mTimestamp is left unchanged. After the Parcel
        // constructor that means it stays null.
        if (timestamp != 0) {
            this.mTimestamp = new Date(timestamp);
        }
    }

    private List<String> getFields() {
        final List<String> fields = new ArrayList<String>();
        fields.add(TbirdLogger.format("mId [%d]", this.mId));
        fields.add(TbirdLogger.format("mMobileNetwork[%d]", this.mMobileNetwork == null ? 0 : this.mMobileNetwork.getId()));
        fields.add(TbirdLogger.format("mName [%s]", this.mName));
        fields.add(TbirdLogger.format("mIsoLang [%s]", this.mIsoLang));
        fields.add(TbirdLogger.format("mTel [%s]", this.mTel));
        fields.add(TbirdLogger.format("mTelCode [%s]", this.mTelCode));
        fields.add(TbirdLogger.format("mSms [%s]", this.mSms));
        fields.add(TbirdLogger.format("mSmsPayload [%s]", this.mSmsPayload));
        fields.add(TbirdLogger.format("mIsoCountry [%s]", this.mIsoCountry));
        fields.add(TbirdLogger.format("mIsToll [%s]", String.valueOf(this.mIsToll)));
        fields.add(TbirdLogger.format("mIsRecurring [%s]", String.valueOf(this.mIsRecurring)));
        fields.add(TbirdLogger.format("mTimestamp [%d]", this.mTimestamp == null ? 0 : this.mTimestamp.getTime()));
        return fields;
    }

    // Priority is USSD first, then SMS, then TEL. A telephone code beats everything else, and SMS
    // needs both a number and a payload.
    private PingCarrierUrlType getUrlType() {
    	PingCarrierUrlType urlType = PingCarrierUrlType.None;
		if (!StringUtils.isEmpty(this.mTelCode)) {
			urlType = PingCarrierUrlType.USSD;
		} else if (!StringUtils.isEmpty(this.mSms) && !StringUtils.isEmpty(this.mSmsPayload)) {
			urlType = PingCarrierUrlType.SMS;
		} else if (!StringUtils.isEmpty(this.mTel)) {
			urlType = PingCarrierUrlType.TEL;	
		}
		return urlType;
    }
    
    /**
     * Generates the properly formatted url based on the carrier values present.
     * @param type type of url being requested
     * @return formatted url
     */
    public String getUrl(PingCarrierUrlType type) {
    	// Returns null for None or any other type not handled below.
    	String url = null;
    	switch(type) {
		case USSD:
			// The code is encoded as a URI component, so characters such as '*' and '#' are
			// percent-escaped.
			url = FormatUtil.format("tel:%s", Uri.encode(this.mTelCode));
			break;
			
		case SMS:
			// Only the body is encoded. The SMS number goes into the URL exactly as stored.
			url = FormatUtil.format("sms:%s?body=%s", this.mSms, Uri.encode(this.mSmsPayload));
			break;
			
		case TEL:
			url = FormatUtil.format("tel:%s", Uri.encode(this.mTel));
			break;
    	}
    	
    	return url;
    }
    
    @Override
    public String toString() {
        return StringUtils.join(this.getFields(), ",");
    }
}
