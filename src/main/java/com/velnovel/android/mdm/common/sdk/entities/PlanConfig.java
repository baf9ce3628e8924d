/*
 * Holds one subscriber's plan settings (plan mode, usage category, data, text and voice limits, a
 * one-period usage adjustment, roaming, rollover and cost) as an ORMLite row that can also be
 * parcelled and serialized. Period questions go through IntervalDateCalculator:
 * clampToPeriodBoundary finds the start or end of the period holding a date, and the expiration,
 * activity and adjustment checks build on it. Most period logic runs only when the configured flag
 * is set, and then needs a start date. Object identity rests only on the database id, while
 * isStateEqual compares the stored settings.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.sdk.interfaces.IGroup;
import com.velnovel.android.mdm.common.sdk.interfaces.IPlanConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BoundaryTypeEnum;
import unnamed.TbirdLogger;
import unnamed.StringUtils;
import unnamed.IntervalDateCalculator;

/***
 * Represents a mobile plan configuration for a subscriber on a particular plan mode
 */
@DatabaseTable(tableName = "plan_config")
public class PlanConfig implements Parcelable, IPlanConfig, Serializable
{
    /**
     * Returned by getIsShared; together with getGroup returning null, this marks the config as
     * belonging to one subscriber rather than a group.
     */
    private static final boolean IS_SHARED = false;

// Metadata
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    
// Structural references
    @DatabaseField(columnName = "mobile_subscriber_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private MobileSubscriber mSubscriber;
    
// Plan properties
    @DatabaseField(columnName = "plan_mode_type")
    private PlanModeTypeEnum mPlanModeType;
    
    /**
     * No dataType is given, so ORMLite stores this enum and the plan mode by constant name, while
     * interval_type is stored as an integer ordinal; reordering IntervalTypeEnum constants would
     * change what stored rows mean.
     */
    @DatabaseField(columnName = "usage_category")
    private UsageCategoryEnum mUsageCategory;
    
    @DatabaseField(columnName = "usage_limit")
    private long mUsageLimit;
    
    @DatabaseField(columnName = "text_limit")
    private int mTextLimit;
    
    @DatabaseField(columnName = "voice_limit")
    private int mVoiceLimit;

    /**
     * Extra amount added to the usage limit, but only for the single period that contains
     * mUsageLimitAdjustmentDate; getPlanAdjustmentValueAtTime returns 0 for any other period.
     */
    @DatabaseField(columnName = "usage_limit_adjustment")
    private long mUsageLimitAdjustment;

    @DatabaseField(columnName = "usage_limit_adjustment_date", dataType = DataType.DATE_LONG, canBeNull = true)
    private Date mUsageLimitAdjustmentDate;
    
    // Boolean properties
    @DatabaseField(columnName = "is_roaming")
    private boolean mIsRoaming;
    
    @DatabaseField(columnName = "is_rollover")
    private boolean mIsRollover;

    /**
     * Gate for the period logic: while false, isActive is false, getExpirationDate is null, no
     * adjustment applies and clamping falls back to a monthly period unless forced.
     */
    @DatabaseField(columnName = "is_configured")
    private boolean mIsConfigured;

// Plan period config
    @DatabaseField(columnName = "interval_type", dataType = DataType.ENUM_INTEGER)
    private IntervalTypeEnum mIntervalType;

    @DatabaseField(columnName = "interval_count")
    private int mIntervalCount;

    /**
     * True means the period repeats indefinitely from the start date; false means one period of
     * mIntervalCount intervals that ends at getExpirationDate.
     */
    @DatabaseField(columnName = "is_recurring")
    private boolean mIsRecurring;
    
    // The mStartDate has to be able to be null in this object.
    // NOTE: This field is the inclusive start of the plan config period.
    @DatabaseField(columnName = "start_date", dataType = DataType.DATE_LONG, canBeNull = true)
    private Date mStartDate;
    
    /**
     * Part of the persisted, parcelled and compared state; no calculation here reads it.
     */
    @DatabaseField(columnName = "cost")
    private float mCost;
    // Methods
    
public PlanConfig()
{
    
}

/**
 * Field-by-field copy via the static copy, so the two Date fields are fresh objects while the
 * subscriber reference is shared.
 */
public PlanConfig(PlanConfig that)
{
    copyFrom(that);
}

/**
 * Fields must be read in exactly the order writeToParcel writes them; Parcelable.Creator
 * implementations use this constructor.
 */
public PlanConfig(Parcel source)
{
    readFromParcel(source);
}

@Override
public boolean getIsShared()
{
    return IS_SHARED;
}

@Override
public int getId() {
    return this.mId;
}

@Override
public void setId(int id) {
    this.mId = id;
}

@Override
public IGroup getGroup() {
    // A plan config has no group; only the subscriber link ties it to an owner.
    return null;
}

@Override
public MobileSubscriber getSubscriber()
{
    return this.mSubscriber;
}

@Override
public void setSubscriber(MobileSubscriber subscriber) {
    this.mSubscriber = subscriber;
}

@Override
public PlanModeTypeEnum getPlanModeType()
{
    return this.mPlanModeType;
}

@Override
public void setPlanModeType(PlanModeTypeEnum planModeType) {
    this.mPlanModeType = planModeType;
}

@Override
public UsageCategoryEnum getUsageCategory()
{
    return this.mUsageCategory;
}

@Override
public void setUsageCategory(UsageCategoryEnum usageCategory) {
    this.mUsageCategory = usageCategory;
}

@Override
public long getUsageLimit()
{
    return this.mUsageLimit; 
}

@Override
public void setUsageLimit(long usageLimit) {
    this.mUsageLimit = usageLimit;
}

@Override
public long getUsageLimitAdjustment()
{
    return this.mUsageLimitAdjustment;
}

@Override
public void setUsageLimitAdjustment(long usageLimitAdjustment) {
    this.mUsageLimitAdjustment = usageLimitAdjustment;
}

@Override
public Date getUsageLimitAdjustmentDate()
{
    return this.mUsageLimitAdjustmentDate;
}

@Override
public void setUsageLimitAdjustmentDate(Date usageLimitAdjustmentDate) {
    this.mUsageLimitAdjustmentDate = usageLimitAdjustmentDate;
}

@Override
public IntervalTypeEnum getIntervalType()
{
    return this.mIntervalType;
}

@Override
public void setIntervalType(IntervalTypeEnum intervalType){
    this.mIntervalType = intervalType;
}

@Override
public int getIntervalCount()
{
    return this.mIntervalCount;
}

@Override
public void setIntervalCount(int intervalCount) {
    this.mIntervalCount = intervalCount;
}

@Override
public boolean getIsRecurring()
{
    return this.mIsRecurring;
}

@Override
public void setIsRecurring(boolean isRecurring) {
    this.mIsRecurring = isRecurring;
}

@Override
public Date getStartDate()
{
    return this.mStartDate;
}

@Override
public void setStartDate(Date startDate) {
    this.mStartDate = startDate;
}

@Override
public boolean getIsConfigured()
{
    return this.mIsConfigured;
}

@Override
public void setIsConfigured(boolean isConfigured) {
    this.mIsConfigured = isConfigured;
}

@Override
public boolean getIsRoaming()
{
    return this.mIsRoaming;
}

@Override
public void setIsRoaming(boolean isRoaming) {
    this.mIsRoaming = isRoaming;
}

@Override
public boolean getIsRollover()
{
    return this.mIsRollover;
}

@Override
public void setIsRollover(boolean isRollover) {
    this.mIsRollover = isRollover;
}

@Override
public int getVoiceLimit()
{
    return this.mVoiceLimit;
}

@Override
public void setVoiceLimit(int voiceLimit) {
    this.mVoiceLimit = voiceLimit;
}

@Override
public int getTextLimit()
{
    return this.mTextLimit;
}

@Override
public void setTextLimit(int textLimit) {
    this.mTextLimit = textLimit;
}

@Override
public float getCost()
{
    return this.mCost;
}

@Override
public void setCost(float cost) {
    this.mCost = cost;
}

/***
 * Copy this PlanConfig
 * @return a new PlanConfig with the same field values
 */
@Override
public IPlanConfig copy()
{
    // The returned object keeps the same id, so it is equals() to this one and can be compared
    // with isStateEqual after editing.
    return new PlanConfig(this);
}

/***
 * Copy all field values of that PlanConfig to this PlanConfig
 * NOTE: The copy of the date fields reside in different
 * memory space, so modifications to those dates in the copy
 * will _not_ be reflected in this object.
 * @param that The PlanConfig to copy from.
 */
public void copyFrom(PlanConfig that)
{
    copy(that, this);
}

/***
 * Copy all field values of that PlanConfig to the out PlanConfig
 * NOTE: The copy of the date fields reside in different
 * memory space, so modifications to those dates in the copy
 * will _not_ be reflected in the out object.
 * @param that The PlanConfig to copy from.
 * @param out The PlanConfig in which to copy to.
 */
public static void copy(IPlanConfig that, IPlanConfig out)
{
    // The id is copied as well, so the target takes the source's database identity; the subscriber
    // is the same object, not a copy.
    out.setId(that.getId());
    out.setSubscriber(that.getSubscriber());
    out.setPlanModeType(that.getPlanModeType());
    out.setUsageCategory(that.getUsageCategory());
    out.setUsageLimit(that.getUsageLimit());
    out.setUsageLimitAdjustment(that.getUsageLimitAdjustment());
    out.setTextLimit(that.getTextLimit());
    out.setVoiceLimit(that.getVoiceLimit());
    // Each date is rebuilt from its millisecond value so that later edits to one object's dates do
    // not reach the other; null is kept as null.
    if (that.getUsageLimitAdjustmentDate() == null) {
        out.setUsageLimitAdjustmentDate(null);
    }
    else {
        out.setUsageLimitAdjustmentDate(new Date(that.getUsageLimitAdjustmentDate().getTime()));
    }
    
    out.setIntervalType(that.getIntervalType());
    out.setIntervalCount(that.getIntervalCount());
    out.setIsRecurring(that.getIsRecurring());
    if (that.getStartDate() == null) {
        out.setStartDate(null);
    }
    else {
        out.setStartDate(new Date(that.getStartDate().getTime()));
    }
    out.setIsConfigured(that.getIsConfigured());
    out.setIsRoaming(that.getIsRoaming());
    out.setIsRollover(that.getIsRollover());
    out.setCost(that.getCost());
}

@Override
public boolean isBillingPeriodEquivalentTo(IPlanConfig other)
{
    // Initialize output parameter
    boolean isEquivalent = false;

// NOTE: We don't check for UsageCategoryTypeEnum or UsageCategoryEnum here
//       because these fields don't participate in any way in the calculation
//       of its period boundaries.
    if (null != other && 
        getIsConfigured() && 
        other.getIsConfigured() &&
        getIsRecurring() == other.getIsRecurring() &&
        getIntervalType() == other.getIntervalType() &&
        getIntervalCount() == other.getIntervalCount() &&
        getPlanModeType() != PlanModeTypeEnum.Wifi &&
        other.getPlanModeType() != PlanModeTypeEnum.Wifi)
    {
        /**
         * If they have the same interval config, they will have the same period boundaries for a given date
         */

        final Date now = new Date();

        Date thisBoundaryDate;
        Date otherBoundaryDate;

        // Both sides have the same recurring flag here, so one branch serves both: recurring plans
        // compare the start of the period that contains now, and one-off plans compare their
        // normalized start dates.
        if(this.getIsRecurring())
        {
            thisBoundaryDate = IntervalDateCalculator.calculateBoundaryDate(now, getIntervalType(), getIntervalCount(), getStartDate(), BoundaryTypeEnum.StartBoundary);
            otherBoundaryDate = IntervalDateCalculator.calculateBoundaryDate(now, other.getIntervalType(), other.getIntervalCount(), other.getStartDate(), BoundaryTypeEnum.StartBoundary);
        }
        else
        {
            thisBoundaryDate = IntervalDateCalculator.normalizeDate(getStartDate());
            otherBoundaryDate = IntervalDateCalculator.normalizeDate(other.getStartDate());
        }

        // Compared by milliseconds, so two different Date objects for the same instant count as
        // equivalent.
        isEquivalent = thisBoundaryDate.getTime() == otherBoundaryDate.getTime();
    }
    
    return isEquivalent;
}

@Override
public Date clampToPeriodBoundary(Date date, BoundaryTypeEnum boundaryType)
{
    return clampToPeriodBoundary(date, boundaryType, false);
}

@Override
public Date clampToPeriodBoundary(Date date, BoundaryTypeEnum boundaryType, boolean forceClamp)
{
    // Defaults used when the config is not configured and not forced: a one-month period with no
    // start date, anchored at the given date itself.
    Date outDate = date;
    IntervalTypeEnum intervalType = IntervalTypeEnum.Monthly;
    int intervalCount = 1;
    Date startDate = null;
    
    // A configured or forced clamp reads getStartDate, which must then be non-null.
    if (getIsConfigured() || forceClamp)
    {
        intervalType = getIntervalType();
        intervalCount = getIntervalCount();
        startDate = getStartDate();
// A date before the start date, or any date of a non-recurring plan,
// is clamped starting from the start date itself.
        if (startDate.after(date) || !getIsRecurring())
        {
            outDate = startDate;
        }
    }

    // For example, a recurring weekly plan starting Monday 00:00 and asked for the start boundary
    // of a date in its third week has that week's Monday passed as the anchor date; a date before
    // the start resolves to the first period.
    return IntervalDateCalculator.calculateBoundaryDate(outDate, intervalType, intervalCount, startDate, boundaryType);
}

@Override
public boolean isActive()
{
    return isActiveAtTime(null);
}

/**
 * A null atTime means now; an unconfigured plan is never active.
 */
@Override
public boolean isActiveAtTime(Date atTime)
{
// Initialize output parameter
    boolean isActive = true;

// If we're not configured, then we can't be active.
    if (!getIsConfigured())
    {
        isActive = false;
    }
    else
    {
// Use current system time if not provided
        if (null == atTime) 
        {
            atTime = new Date();
        }
        
        // Recurring plans stay active forever from their start date onward; one-off plans are
        // active only in the half-open range from start date up to, but not including, the
        // expiration date.
        if(getIsRecurring())
        {
            // If we're before the current plan config's start date, return false
            if (atTime.getTime() < getStartDate().getTime()) 
            {
                isActive = false;
            }
        }
        else
        {
            // If we're before the current plan config's start date or at/after its expiration date, return false
            if ((atTime.getTime() < getStartDate().getTime()) || (atTime.getTime() >= getExpirationDate().getTime()))
            {
                isActive = false;
            }
        }

    }
    
    return isActive;
}

@Override
public long getPlanAdjustmentValueAtTime(Date atTime)
{
    // Stays 0 when there is no adjustment date, the plan is not configured, or the two dates fall
    // in different periods.
    long outAdjustment = 0;
    
    Date planAdjustmentDate = getUsageLimitAdjustmentDate();
    if (planAdjustmentDate != null
            && this.getIsConfigured())
    {
        // Use current system time if not provided
        if (null == atTime) 
        {
            atTime = new Date();
        }
        
        // Get period start date boundaries for each date
        Date startTimeOfThisPeriodAtAtTime = clampToPeriodBoundary(atTime, BoundaryTypeEnum.StartBoundary);
        // Both dates are clamped to their period start; for a monthly plan starting on the 1st, an
        // adjustment dated the 10th applies to an atTime of the 25th of the same month (same start
        // boundary) but not to the 2nd of the next month.
        Date startTimeOfThisPeriodAtPlanAdjustmentDate = clampToPeriodBoundary(planAdjustmentDate, BoundaryTypeEnum.StartBoundary);
        
        // If they're equal, it means that atTime and planAdjustmentDate are in the same period, so we need to apply the plan adjustement
        if (startTimeOfThisPeriodAtAtTime.getTime() == startTimeOfThisPeriodAtPlanAdjustmentDate.getTime()) 
        {
            outAdjustment = getUsageLimitAdjustment();
        }
    }
    
    return outAdjustment;
}

@Override
public Date getExpirationDate()
{
    /*This calculates the end date for non-recurring plans.*/

    Date endDate = null;

    // Only one-off configured plans expire; the end boundary of the single period is taken from
    // the start date, so a 2-week plan starting on the 1st ends at the boundary that
    // IntervalDateCalculator computes for two weeks later.
    if(!getIsRecurring() && getIsConfigured())
    {
        endDate = IntervalDateCalculator.calculateBoundaryDate(getStartDate(), getIntervalType(), getIntervalCount(), getStartDate(), BoundaryTypeEnum.EndBoundary);
    }

    return endDate;
}

@Override
public long getPlanPeriodDuration()
{
    // Approximate length in milliseconds: the interval count times a fixed unit, e.g. Weekly with
    // count 2 gives 2 × 604,800,000 = 1,209,600,000 ms.
    long periodDuration = getIntervalCount();

    switch (getIntervalType())
    {
    case Hourly:
        periodDuration *= DateUtils.HOUR_IN_MILLIS;
        break;
    case Daily:
        periodDuration *= DateUtils.DAY_IN_MILLIS;
        break;
    case Weekly:
        periodDuration *= DateUtils.WEEK_IN_MILLIS;
        break;
    case Monthly:
        // Monthly uses a fixed 31 days, so a count of 1 gives 2,678,400,000 ms whatever the
        // calendar month; interval types not listed fall to default and return the bare count
        // unscaled.
        periodDuration *= DateUtils.DAY_IN_MILLIS * 31;
        break;
    default:
        break;
    }

    return periodDuration;
}

public boolean isEquivalentForDatabaseMigration(PlanConfig other)
{
    // Matches on subscriber hashed IMSI, plan mode and roaming only, ignoring the id and limits,
    // so a row can be paired with its counterpart in another database; both configs need a
    // non-null subscriber and plan mode.
    return this.mSubscriber.getHashedIMSI().equals(other.getSubscriber().getHashedIMSI())
            && this.mPlanModeType.equals(other.getPlanModeType())
            && this.mIsRoaming == other.getIsRoaming();
}
    
//***************************************
// Parcelable implementation
//***************************************
public static final Parcelable.Creator<PlanConfig> CREATOR = new PlanConfigCreator();

@Override
public int describeContents()
{
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags)
{
    // The write order here is the wire format; readFromParcel must read the same fields in the
    // same order and with the same types.
    dest.writeInt(mId);
    dest.writeParcelable(mSubscriber, flags);
    dest.writeParcelable(mPlanModeType, flags);
    dest.writeParcelable(mUsageCategory, flags);

    dest.writeLong(mUsageLimit);
    dest.writeInt(mTextLimit);
    dest.writeInt(mVoiceLimit);
    dest.writeLong(mUsageLimitAdjustment);

    // Zero stands for a null adjustment date, so a real date at epoch 0 would come back as null.
    // mStartDate is written with the same encoding.
    dest.writeLong(mUsageLimitAdjustmentDate == null ? 0 : mUsageLimitAdjustmentDate.getTime());
    dest.writeParcelable(mIntervalType, flags);
    dest.writeInt(mIntervalCount);
    dest.writeByte((byte)(mIsRecurring ? 1 : 0));
    dest.writeLong(mStartDate == null ? 0 : mStartDate.getTime());
    dest.writeByte((byte)(mIsConfigured ? 1 : 0));
    dest.writeByte((byte)(mIsRoaming ? 1 : 0));
    dest.writeByte((byte)(mIsRollover ? 1 : 0));
    dest.writeFloat(mCost);
}

private void readFromParcel(Parcel source)
{
    this.mId = source.readInt();
    // Each enum is read with its own class loader, matching writeParcelable for those types in
    // writeToParcel.
    this.mSubscriber = (MobileSubscriber)source.readParcelable(MobileSubscriber.class.getClassLoader());
    this.mPlanModeType = (PlanModeTypeEnum)source.readParcelable(PlanModeTypeEnum.class.getClassLoader());
    this.mUsageCategory = (UsageCategoryEnum)source.readParcelable(UsageCategoryEnum.class.getClassLoader());
    
    this.mUsageLimit = source.readLong();
    this.mTextLimit = source.readInt();
    this.mVoiceLimit = source.readInt();
    this.mUsageLimitAdjustment = source.readLong();
    
    final long usageLimitAdjustDate = source.readLong();
    this.mUsageLimitAdjustmentDate = usageLimitAdjustDate == 0 ? null : new Date(usageLimitAdjustDate);
    this.mIntervalType = (IntervalTypeEnum)source.readParcelable(IntervalTypeEnum.class.getClassLoader());
    this.mIntervalCount = source.readInt();
    this.mIsRecurring = source.readByte() == 1;
    // Zero is read back as an absent start date.
    final long startDate = source.readLong();
    this.mStartDate = startDate == 0 ? null : new Date(startDate);
    this.mIsConfigured = source.readByte() == 1;
    this.mIsRoaming = source.readByte() == 1;
    this.mIsRollover = source.readByte() == 1;
    this.mCost = source.readFloat();
}

/**
 * Builds one "name [value]" string per stored field for toString; the subscriber, plan mode, usage
 * category and interval type must be non-null, and null dates are shown as 0.
 */
private List<String> getFields()
{
    final List<String> fields = new ArrayList<String>();

    fields.add(TbirdLogger.format("mId [%d]", mId));
    fields.add(TbirdLogger.format("mSubscriber [%d]", mSubscriber.getId()));
    fields.add(TbirdLogger.format("mPlanModeType [%s]", mPlanModeType.name()));
    fields.add(TbirdLogger.format("mUsageCategory [%s]", mUsageCategory.name()));

    fields.add(TbirdLogger.format("mUsageLimit [%d]", mUsageLimit));
    fields.add(TbirdLogger.format("mTextLimit [%d]", mTextLimit));
    fields.add(TbirdLogger.format("mVoiceLimit [%d]", mVoiceLimit));

    fields.add(TbirdLogger.format("mUsageLimitAdjustment [%d]", mUsageLimitAdjustment));
    fields.add(TbirdLogger.format("mUsageLimitAdjustmentDate [%d]", mUsageLimitAdjustmentDate == null ? 0 : mUsageLimitAdjustmentDate.getTime()));
    fields.add(TbirdLogger.format("mIntervalType [%s]", mIntervalType.name()));
    fields.add(TbirdLogger.format("mIntervalCount [%d]", mIntervalCount));
    fields.add(TbirdLogger.format("mIsRecurring [%s]", String.valueOf(mIsRecurring)));
    fields.add(TbirdLogger.format("mStartDate [%d]", mStartDate != null ? mStartDate.getTime() : 0));
    fields.add(TbirdLogger.format("mIsConfigured [%s]", String.valueOf(mIsConfigured)));
    fields.add(TbirdLogger.format("mIsRoaming [%s]", String.valueOf(mIsRoaming)));
    fields.add(TbirdLogger.format("mIsRollover [%s]", String.valueOf(mIsRollover)));
    fields.add(TbirdLogger.format("mCost [%f]", mCost));

    return fields;
}

@Override
public String toString()
{
    // For example, "mId [3],mSubscriber [1],mPlanModeType [...]" with every field joined by
    // commas.
    return StringUtils.join(getFields(), ",");
}

@Override
public boolean equals(Object that) {
    boolean inEqual;
    if (this == that)
        inEqual = true;
    else
        if (that == null || this.getClass() != that.getClass())
            inEqual = false;
        else {
            // Only the database id decides equality, matching hashCode; two configs with different
            // settings but the same id are equal.
            inEqual = this.mId == ((PlanConfig)that).mId;
        }
    return inEqual;
}

@Override
public int hashCode() {
    // Uses the id directly so hash-based collections agree with equals.
    return mId;
}

@Override
public boolean isStateEqual(IPlanConfig other) {
    boolean inEqual;
    // State is compared only for configs with the same id and class; a differing id gives false
    // before any field is checked.
    if (equals(other)) {

        final PlanConfig that = (PlanConfig)other;

        TbirdLogger.logDebug("PlanConfig", String.format(Locale.ENGLISH,
                "This: %s \n That: %s", this.toString(), that.toString()));

        // True only when every stored setting matches, with the two dates compared null-safely;
        // the subscriber is not compared, and the enum fields of this object must be non-null.
        inEqual = !(!this.mPlanModeType.equals(that.mPlanModeType) || !this.mUsageCategory.equals(that.mUsageCategory)
                || this.mUsageLimit != that.mUsageLimit || this.mTextLimit != that.mTextLimit
                || this.mVoiceLimit != that.mVoiceLimit || this.mUsageLimitAdjustment != that.mUsageLimitAdjustment
                || (this.mUsageLimitAdjustmentDate == null ? that.mUsageLimitAdjustmentDate != null : !this.mUsageLimitAdjustmentDate.equals(that.mUsageLimitAdjustmentDate))
                || !this.mIntervalType.equals(that.mIntervalType) || this.mIntervalCount != that.mIntervalCount
                || this.mIsRecurring != that.mIsRecurring
                || (this.mStartDate == null ? that.mStartDate != null : !this.mStartDate.equals(that.mStartDate))
                || this.mIsConfigured != that.mIsConfigured || this.mIsRoaming != that.mIsRoaming
                || this.mIsRollover != that.mIsRollover || this.mCost != that.mCost);
    } else {
        inEqual = false;
    }
    return inEqual;
}

}
