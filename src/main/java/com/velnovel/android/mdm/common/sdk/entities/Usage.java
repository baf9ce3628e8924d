/*
 * Persists one data-usage sample as an ORMLite row in the usage table and carries it between
 * processes as a Parcelable or through Java serialization. Each row holds counters for received
 * and sent traffic, a timestamp, a category, a flag bitmask and optional references to related
 * entity rows that ORMLite inserts and reloads along with the record. The ingress and egress
 * setters and adders remember the previous counter values so getTotalDeltaUsage can report the
 * most recent change. Those previous values are neither stored in a column nor written to a
 * Parcel. writeToParcel and readFromParcel must keep the same field order, and equals and hashCode
 * compare content while ignoring the id, the flags and the backfill period.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

@DatabaseTable(tableName = "usage")
public class Usage implements Parcelable, Serializable
{
    private static final String TAG                           = "Usage";
    /**
     * Printed by getFields in place of the id or name of any related object or value that is
     * unset.
     */
    private static final String NULL                          = "null";

    /**
     * Bit values for mFlags, combined with bitwise OR; DEFAULT means no bit is set, and STREAMING
     * | FOREGROUND, for example, gives 0x05.
     */
    public static final byte    DEFAULT                       = 0x00;
    public static final byte    STREAMING                     = 0x01;
    public static final byte    UDP                           = 0x02;
    public static final byte    FOREGROUND                    = 0x04;
    public static final byte    ZERO_RATED_APP                = 0x08;
    public static final byte    APP_USAGE_PERMISSION_DENIED   = 0x10;
    public static final byte    ZERO_RATED_TIME               = 0x20;
    public static final byte    APP_USAGE_SETTING_UNREACHABLE = 0x40;
    /**
     * Built as a long from a shift, giving 128 (0x80), the next bit after
     * APP_USAGE_SETTING_UNREACHABLE; it fits in the long flags column like the byte constants.
     */
    public static final long    BACK_FILLED                   = (1 << 7);

    /**
     * Assigned by the database on insert, so it stays 0 for a record that was never saved; equals
     * and hashCode ignore it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int                mId;

    /**
     * plan_config_id, timestamp and usage_category share the indexName usage_index, so ORMLite
     * builds one index over those three columns. With foreignAutoCreate, creating this Usage also
     * inserts a PlanConfig that has no id yet, and foreignAutoRefresh loads its fields whenever
     * the Usage is queried.
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, indexName = "usage_index")
    private PlanConfig         mPlanConfig;

    /**
     * This and the related rows below may be null; each one is inserted on create if not yet
     * stored and is refreshed on query, like mPlanConfig.
     */
    @DatabaseField(canBeNull = true, columnName = "location_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Location           mLocation;

    @DatabaseField(canBeNull = true, columnName = "app_version_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private AppVersion         mAppVersion;

    @DatabaseField(canBeNull = true, columnName = "mobile_network_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private MobileNetwork      mMobileNetwork;

    @DatabaseField(canBeNull = true, columnName = "wifi_network_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private WifiNetwork        mWifiNetwork;

    @DatabaseField(canBeNull = true, columnName = "screen_session_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ScreenSession      mScreenSession;

    /**
     * ENUM_INTEGER stores the enum's ordinal, so reordering or inserting RatEnum constants changes
     * the meaning of rows already saved.
     */
    @DatabaseField(columnName = "radio_access_technology", dataType = DataType.ENUM_INTEGER)
    private RatEnum            mRadioAccessTechnology;
    
    /**
     * DATE_LONG stores milliseconds since the epoch, the same value that getKey and the Parcel
     * use.
     */
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG, indexName = "usage_index")
    private Date               mUsageTimestamp;

    @DatabaseField(columnName = "time_zone_offset")
    private int                mTimeZoneOffset;

    /**
     * Also stored by ordinal, and getKey embeds that ordinal too, so the constant order of
     * UsageCategoryEnum must stay fixed.
     */
    @DatabaseField(columnName = "usage_category", dataType = DataType.ENUM_INTEGER, indexName = "usage_index")
    private UsageCategoryEnum  mUsageCategory;

    @DatabaseField(columnName = "ingress_usage")
    private long               mIngressUsage;

    @DatabaseField(columnName = "egress_usage")
    private long               mEgressUsage;

    /**
     * Value of mIngressUsage before the last setIngressUsage or addIngressUsage call. It has no
     * column and is not parceled, so after a query or an unparcel it is 0 and getTotalDeltaUsage
     * returns the whole total.
     */
    private long               mLastIngressUsage;

    private long               mLastEgressUsage;

    /**
     * Unlike the other related rows, this one has no foreignAutoCreate, so ORMLite does not insert
     * an unsaved PhoneNumber when this Usage is created; it is still refreshed on query.
     */
    @DatabaseField(canBeNull = true, columnName = "phone_number_id", foreign = true, foreignAutoRefresh = true)
    private PhoneNumber        mPhoneNumber;
    
    /**
     * Bitmask of the flag constants above; getIsZeroRated tests it.
     */
    @DatabaseField(columnName = "flags")
    private long               mFlags;

    @DatabaseField(columnName = "backfill_period")
    private int                mBackfillPeriod;

    public Usage ()
    {
    }

    /**
     * Rebuilds a record from a Parcel produced by writeToParcel; the two previous-counter fields
     * start at 0.
     */
    public Usage ( Parcel pIn )
    {
        readFromParcel(pIn);
    }

    /**
     * @return the id
     */
    public int getId()
    {
        return mId;
    }

    /**
     * @return the PlanConfig that was being used during the recorded Usage
     */
    public PlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    /**
     * @param planConfig
     *            the planConfig to set
     */
    public void setPlanConfig( PlanConfig planConfig )
    {
        this.mPlanConfig = planConfig;
    }

    /**
     * @return the location
     */
    public Location getLocation()
    {
        return mLocation;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation( Location location )
    {
        this.mLocation = location;
    }

    /**
     * @return the appVersion
     */
    public AppVersion getAppVersion()
    {
        return mAppVersion;
    }

    /**
     * @param appVersion
     *            the appVersion to set
     */
    public void setAppVersion( AppVersion appVersion )
    {
        this.mAppVersion = appVersion;
    }

    /**
     * @return the mobileNetwork
     */
    public MobileNetwork getMobileNetwork()
    {
        return mMobileNetwork;
    }

    /**
     * @param mobileNetwork
     *            the mobileNetwork to set
     */
    public void setMobileNetwork( MobileNetwork mobileNetwork )
    {
        this.mMobileNetwork = mobileNetwork;
    }

    public WifiNetwork getWifiNetwork()
    {
        return mWifiNetwork;
    }

    public void setWifiNetwork( WifiNetwork wifiNetwork )
    {
        this.mWifiNetwork = wifiNetwork;
    }

    /**
     * @return the radioAccessTechnology
     */
    public RatEnum getRadioAccessTechnology()
    {
        return mRadioAccessTechnology;
    }

    /**
     * @param radioAccessTechnology
     *            the radioAccessTechnology to set
     */
    public void setRadioAccessTechnology( RatEnum radioAccessTechnology )
    {
        this.mRadioAccessTechnology = radioAccessTechnology;
    }

    /**
     * @return the usageTimestamp
     */
    public Date getUsageTimestamp()
    {
        return mUsageTimestamp;
    }

    /**
     * @param usageTimestamp
     *            the usageTimestamp to set
     */
    public void setUsageTimestamp( Date usageTimestamp )
    {
        this.mUsageTimestamp = usageTimestamp;
    }

    /**
     * @return the timeZoneOffset
     */
    public int getTimeZoneOffset()
    {
        return mTimeZoneOffset;
    }

    /**
     * @param timeZoneOffset
     *            the timeZoneOffset to set.
     */
    public void setTimeZoneOffset( int timeZoneOffset )
    {
        this.mTimeZoneOffset = timeZoneOffset;
    }

    /**
     * @return the usageCategory
     */
    public UsageCategoryEnum getUsageCategory()
    {
        return mUsageCategory;
    }

    /**
     * @param usageCategory
     *            the usageCategory to set
     */
    public void setUsageCategory( UsageCategoryEnum usageCategory )
    {
        this.mUsageCategory = usageCategory;
    }

    /**
     * @return the ingressUsage
     */
    public long getIngressUsage()
    {
        return mIngressUsage;
    }

    /**
     * @param ingressUsage
     *            the ingressUsage to set
     */
    public void setIngressUsage( long ingressUsage )
    {
        // The old value is kept before overwriting, so only the most recent change is visible to
        // getTotalDeltaUsage: starting from 0, setting 100 and then 150 leaves a delta of 50, not
        // 150.
        this.mLastIngressUsage = this.mIngressUsage;
        this.mIngressUsage = ingressUsage;
    }
    
    /**
     * @param ingressUsage
     *            the ingressUsage to add
     */
    public void addIngressUsage( long ingressUsage )
    {
        // Example: with ingress at 100, addIngressUsage(40) makes mLastIngressUsage 100 and
        // mIngressUsage 140, so the ingress part of the delta is 40.
        this.mLastIngressUsage = this.mIngressUsage;
        this.mIngressUsage += ingressUsage;
    }

    /**
     * @return the egressUsage
     */
    public long getEgressUsage()
    {
        return mEgressUsage;
    }

    /**
     * @param egressUsage
     *            the egressUsage to set
     */
    public void setEgressUsage( long egressUsage )
    {
        // Mirrors setIngressUsage for the sent counter. The two previous values are tracked
        // separately, so a delta can combine an older ingress change with a newer egress change.
        this.mLastEgressUsage = this.mEgressUsage;
        this.mEgressUsage = egressUsage;
    }
    
    /**
     * @param egressUsage
     *            the egressUsage to add
     */
    public void addEgressUsage( long egressUsage )
    {
        // Same bookkeeping as addIngressUsage, applied to the egress counter only.
        this.mLastEgressUsage = this.mEgressUsage;
        this.mEgressUsage += egressUsage;
    }

    /**
     * @return the amount of total usage associated with this Usage
     *         record
     */
    public long getTotalUsage()
    {
        // Sum of both stored counters, whatever bits are set in mFlags, including the zero-rated
        // ones.
        return (mIngressUsage + mEgressUsage);
    }
    
    public long getFlags()
    {
        return mFlags;
    }
    
    /**
     * Replaces the whole bitmask rather than adding bits, so existing bits must be ORed in from
     * getFlags() by the caller to keep them; returns the stored value.
     */
    public long setFlags( long flags )
    {
        this.mFlags = flags;
        return this.mFlags;
    }

    /**
     * @return the backfillPeriod
     */
    public int getBackfillPeriod()
    {
        return mBackfillPeriod;
    }

    /**
     * @param backfillPeriod the backfillPeriod to set
     */
    public void setBackfillPeriod( int backfillPeriod )
    {
        this.mBackfillPeriod = backfillPeriod;
    }

    /**
     * @return the ScreenSession
     */
    public ScreenSession getScreenSession()
    {
        return mScreenSession;
    }

    /**
     * @param screenSession the screenSession to set
     */
    public void setScreenSession( ScreenSession screenSession )
    {
        this.mScreenSession = screenSession;
    }
    
    /**
     * Get the change in total usage since the last time the ingress and egress
     * usage were set or added to.
     * @return the total amount of delta usage
     */
    public long getTotalDeltaUsage()
    {
        // Example: ingress moved from 100 to 140 and egress from 20 to 30, giving 40 + 10 = 50.
        // With no earlier change, the previous values are 0 and the delta equals getTotalUsage.
        return (mIngressUsage - mLastIngressUsage) + (mEgressUsage - mLastEgressUsage);
    }
    
    /**
     * ZERO_RATED_APP | ZERO_RATED_TIME is 0x28, so flags of 0x0C mask to 0x08, which is above 0,
     * and the method returns true.
     */
    public boolean getIsZeroRated()
    {
        // Is either of the zero-rated flags in the usage flags set?
        return (getFlags() & (ZERO_RATED_APP | ZERO_RATED_TIME)) > 0;
    }

    /**
     * @return the phoneNumber
     */
    public PhoneNumber getPhoneNumber()
    {
        return mPhoneNumber;
    }

    /**
     * @param phoneNumber the phoneNumber to set
     */
    public void setPhoneNumber( PhoneNumber phoneNumber )
    {
        this.mPhoneNumber = phoneNumber;
    }

    public String getKey()
    {
        // Joins the category ordinal and the timestamp in milliseconds, so ordinal 2 at 1000 ms
        // gives "2:1000". Both fields must be non-null or this throws NullPointerException, and
        // two records with the same category and time share a key.
        return mUsageCategory.ordinal() + ":" + String.valueOf(mUsageTimestamp.getTime());
    }

    /*
     * Description of the kinds of special objects contained in this Parcelable
     * instance's marshaled representation.
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    public int describeContents()
    {
        // No file descriptors are written, so no special-content bits are reported.
        return 0;
    }

    /*
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May
     * be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    public void writeToParcel( Parcel dest, int flags )
    {
        // The write order here must match the read order in readFromParcel; adding, removing or
        // moving a field in one without the other misaligns every later value. The
        // previous-counter fields are not written.
        dest.writeInt(mId);

        dest.writeParcelable(mPlanConfig, flags);
        dest.writeParcelable(mLocation, flags);
        dest.writeParcelable(mAppVersion, flags);
        dest.writeParcelable(mMobileNetwork, flags);
        dest.writeParcelable(mWifiNetwork, flags);
        dest.writeParcelable(mScreenSession, flags);
        // The enums are written as Parcelables, so RatEnum and UsageCategoryEnum must implement
        // Parcelable. A null related object or enum is written as null and read back as null.
        dest.writeParcelable(mRadioAccessTechnology, flags);

        // The timestamp has no null marker like the nested objects have, so it must be set before
        // parceling or getTime throws NullPointerException.
        dest.writeLong(mUsageTimestamp.getTime());
        dest.writeInt(mTimeZoneOffset);

        dest.writeParcelable(mUsageCategory, flags);
        dest.writeLong(mIngressUsage);
        dest.writeLong(mEgressUsage);

        dest.writeParcelable(mPhoneNumber, flags);
        
        dest.writeLong(mFlags);
        
        dest.writeInt(mBackfillPeriod);
    }
    
    /**
     * Creator object for the Usage Parcelable interface.
     */
    public static final Parcelable.Creator<Usage> CREATOR = new UsageCreator();

    private void readFromParcel( Parcel pIn )
    {
        mId = pIn.readInt();

        // Each nested object is read with its own class's loader so the Parcel can find that class
        // and its CREATOR.
        mPlanConfig = (PlanConfig) pIn.readParcelable(PlanConfig.class.getClassLoader());
        mLocation = (Location) pIn.readParcelable(Location.class.getClassLoader());
        mAppVersion = (AppVersion) pIn.readParcelable(AppVersion.class.getClassLoader());
        mMobileNetwork = (MobileNetwork) pIn.readParcelable(MobileNetwork.class.getClassLoader());
        mWifiNetwork = (WifiNetwork) pIn.readParcelable(WifiNetwork.class.getClassLoader());
        mScreenSession = (ScreenSession) pIn.readParcelable(ScreenSession.class.getClassLoader());
        mRadioAccessTechnology = (RatEnum) pIn.readParcelable(RatEnum.class.getClassLoader());

        // A Date is always rebuilt here, so a Usage read from a Parcel never has a null timestamp.
        mUsageTimestamp = new Date(pIn.readLong());
        mTimeZoneOffset = pIn.readInt();

        mUsageCategory = (UsageCategoryEnum) pIn.readParcelable(UsageCategoryEnum.class.getClassLoader());
        mIngressUsage = pIn.readLong();
        mEgressUsage = pIn.readLong();

        mPhoneNumber = (PhoneNumber) pIn.readParcelable(PhoneNumber.class.getClassLoader());

        mFlags = pIn.readLong();
        
        mBackfillPeriod = pIn.readInt();
    }

    /**
     * Related rows are shown by id only, or by the NULL text when unset, so toString does not
     * print nested objects; enums are shown by name.
     */
    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();

        fields.add(TbirdLogger.format("mId [%d]", mId));
        fields.add(TbirdLogger.format("mPlanConfig [%s]", mPlanConfig == null ? NULL : String.valueOf(mPlanConfig.getId())));
        fields.add(TbirdLogger.format("mLocation [%s]", mLocation == null ? NULL : String.valueOf(mLocation.getId())));
        fields.add(TbirdLogger.format("mAppVersion [%s]", mAppVersion == null ? NULL : String.valueOf(mAppVersion.getId())));
        fields.add(TbirdLogger.format("mMobileNetwork [%s]", mMobileNetwork == null ? NULL : String.valueOf(mMobileNetwork.getId())));
        fields.add(TbirdLogger.format("mWifiNetwork [%s]", mWifiNetwork == null ? NULL : String.valueOf(mWifiNetwork.getId())));
        fields.add(TbirdLogger.format("mScreenSession [%s]", mScreenSession == null ? NULL : String.valueOf(mScreenSession.getId())));
        fields.add(TbirdLogger.format("mRadioAccessTechnology [%s]", mRadioAccessTechnology == null ? NULL : mRadioAccessTechnology.name()));

        fields.add(TbirdLogger.format("mUsageTimestamp [%s]", mUsageTimestamp == null ? NULL : String.valueOf(mUsageTimestamp.getTime())));
        fields.add(TbirdLogger.format("mTimeZoneOffset [%d]", mTimeZoneOffset));

        fields.add(TbirdLogger.format("mUsageCategory [%s]", mUsageCategory == null ? NULL : mUsageCategory.name()));
        fields.add(TbirdLogger.format("mIngressUsage [%d]", mIngressUsage));
        fields.add(TbirdLogger.format("mEgressUsage [%d]", mEgressUsage));

        fields.add(TbirdLogger.format("mPhoneNumber [%s]", mPhoneNumber == null ? NULL : mPhoneNumber.getId() ));

        fields.add(TbirdLogger.format("mFlags [%d]", mFlags));
        
        fields.add(TbirdLogger.format("mBackfillPeriod [%d]", mBackfillPeriod));

        return fields;
    }

    /**
     * @return String representation of the Usage object.
     */
    @Override
    public String toString()
    {
        // Fields are joined with commas and no spaces, in the order getFields adds them.
        return StringUtils.join(getFields(), ",");
    }

    /**
     * Compares the counters, time zone offset, timestamp, category, access technology and every
     * related object, but not mId, mFlags, mBackfillPeriod or the previous counters, so a saved
     * copy and an unsaved copy of the same sample compare equal. Enums are compared by identity,
     * and related objects through their own equals.
     */
    @Override
    public boolean equals( Object o )
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Usage other = (Usage) o;

        if (mEgressUsage != other.mEgressUsage)
            return false;
        if (mIngressUsage != other.mIngressUsage)
            return false;
        if (mTimeZoneOffset != other.mTimeZoneOffset)
            return false;
        if (mAppVersion != null ? !mAppVersion.equals(other.mAppVersion) : other.mAppVersion != null)
            return false;
        if (mLocation != null ? !mLocation.equals(other.mLocation) : other.mLocation != null)
            return false;
        if (mMobileNetwork != null ? !mMobileNetwork.equals(other.mMobileNetwork) : other.mMobileNetwork != null)
            return false;
        if (mPlanConfig != null ? !mPlanConfig.equals(other.mPlanConfig) : other.mPlanConfig != null)
            return false;
        if (mRadioAccessTechnology != other.mRadioAccessTechnology)
            return false;
        if (mUsageCategory != other.mUsageCategory)
            return false;
        if (mUsageTimestamp != null ? !mUsageTimestamp.equals(other.mUsageTimestamp) : other.mUsageTimestamp != null)
            return false;
        if (mWifiNetwork != null ? !mWifiNetwork.equals(other.mWifiNetwork) : other.mWifiNetwork != null)
            return false;
        if (mScreenSession != null ? !mScreenSession.equals(other.mScreenSession) : other.mScreenSession != null)
            return false;
        if (mPhoneNumber != null ? !mPhoneNumber.equals(other.mPhoneNumber) : other.mPhoneNumber != null)
            return false;

        return true;
    }

    /**
     * Uses the same fields as equals, so equal records give equal hashes. Each long is folded with
     * the XOR of its high and low 32 bits: 0x100000001 gives 1 ^ 1 = 0.
     */
    @Override
    public int hashCode()
    {
        int result = mPlanConfig != null ? mPlanConfig.hashCode() : 0;
        result = 31 * result + (mLocation != null ? mLocation.hashCode() : 0);
        result = 31 * result + (mAppVersion != null ? mAppVersion.hashCode() : 0);
        result = 31 * result + (mMobileNetwork != null ? mMobileNetwork.hashCode() : 0);
        result = 31 * result + (mWifiNetwork != null ? mWifiNetwork.hashCode() : 0);
        result = 31 * result + (mScreenSession != null ? mScreenSession.hashCode() : 0);
        result = 31 * result + (mPhoneNumber != null ? mPhoneNumber.hashCode() : 0);
        result = 31 * result + (mRadioAccessTechnology != null ? mRadioAccessTechnology.hashCode() : 0);
        result = 31 * result + (mUsageTimestamp != null ? mUsageTimestamp.hashCode() : 0);
        result = 31 * result + mTimeZoneOffset;
        result = 31 * result + (mUsageCategory != null ? mUsageCategory.hashCode() : 0);
        result = 31 * result + (int) (mIngressUsage ^ (mIngressUsage >>> 32));
        result = 31 * result + (int) (mEgressUsage ^ (mEgressUsage >>> 32));
        return result;
    }

}
