package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.mdm.common.sdk.interfaces.IPlanConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BoundaryTypeEnum;
import unnamed.TbirdLogger;
import unnamed.StringUtils;
import unnamed.IntervalDateCalculator;

/**
 * Entity storing the settings for an SharedPlanAlertRule
 * 
 */

@DatabaseTable(tableName = "shared_plan_alert_rule")
public class SharedPlanAlertRule implements Parcelable, IAlertRule
{

    /********************/
    /** Data Members   **/
    /********************/

    @DatabaseField(columnName = "id", generatedId = true)
    private int              mId;

    @DatabaseField(columnName = "name")
    private String           mRuleName;

    @DatabaseField(columnName = "shared_plan_plan_config_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedPlanPlanConfig mSharedPlanPlanConfig;

    @DatabaseField(columnName = "enabled")
    private boolean          mEnabled;

    @DatabaseField(columnName = "interval_count")
    private int              mIntervalCount;

    @DatabaseField(columnName = "interval_type")
    private IntervalTypeEnum mIntervalType;

    @DatabaseField(columnName = "threshold")
    private long             mThreshold;

    @DatabaseField(columnName = "disable_data")
    private boolean          mDisableData;

    @DatabaseField(columnName = "rule_type")
    private RuleTypeEnum     mRuleType;

    @DatabaseField(columnName = "is_aligned_to_plan")
    private boolean          mIsAlignedToPlan;

    /*****************/
    /** Constructor**/
    /*****************/

    public SharedPlanAlertRule()
    {
    } // SharedPlanAlertRule

    public SharedPlanAlertRule(Parcel in)
    {
        // Fields are read back in the exact order writeToParcel writes them; both methods must
        // change together.
        readFromParcel(in);
    }

    /**
     * Copies the rule's settings under the given shared plan config. mId is set to 0 so the copy
     * is treated as not yet persisted and equals falls back to comparing members.
     */
    public SharedPlanAlertRule(SharedPlanPlanConfig sharedPlanPlanConfig, IAlertRule alertRule)
    {
        // Set Config
        this.mId = 0;
        this.mSharedPlanPlanConfig = sharedPlanPlanConfig;

        // Persist the parameter to our local values
        this.mDisableData = alertRule.getDisableData();
        this.mEnabled = alertRule.getEnabled();
        this.mIntervalCount = alertRule.getInterval();
        this.mIntervalType = alertRule.getIntervalType();
        this.mRuleName = alertRule.getRuleName();
        this.mRuleType = alertRule.getRuleType();
        this.mThreshold = alertRule.getThreshold();
        this.mIsAlignedToPlan = alertRule.getIsAlignedToPlan();

    } // SharedPlanAlertRule

    /**************************/
    /** IAlertRule Interface **/
    /**************************/

    public int getId()
    {
        return this.mId;
    }

    public void setId(int id)
    {
        this.mId = id;
        return;
    } // setId

    /**
     * Key is "<hashed IMSI>/<plan mode>/<rule name>". It needs a plan config with a subscriber,
     * otherwise this throws a NullPointerException.
     */
    public String getKey()
    {
        // Pull the PlanConfig
        IPlanConfig planConfig = this.getPlanConfig();

        // Return the key
        return String.format("%s/%s/%s", planConfig.getSubscriber().getHashedIMSI(), planConfig.getPlanModeType().name(), this.getRuleName());
    } // getKey

    public String getRuleName()
    {
        return this.mRuleName;
    } // getRuleName

    public void setRuleName(String ruleName)
    {
        this.mRuleName = ruleName;
    } // setRuleName

    public IPlanConfig getPlanConfig()
    {
        return this.mSharedPlanPlanConfig;
    } // getPlanConfig

    /**
     * Only a SharedPlanPlanConfig is accepted. Any other IPlanConfig fails the cast with a
     * ClassCastException.
     */
    public void setPlanConfig(IPlanConfig planConfig)
    {
        this.mSharedPlanPlanConfig = (SharedPlanPlanConfig) planConfig;
    } // setPlanConfig

    public boolean getEnabled()
    {
        return this.mEnabled;
    } // getEnabled

    public void setEnabled(boolean enabled)
    {
        this.mEnabled = enabled;
        return;
    } // setEnabled

    public int getInterval()
    {
        return this.mIntervalCount;
    } // getInterval

    public void setInterval(int intervalCount)
    {
        this.mIntervalCount = intervalCount;
        return;
    } // setInterval

    public IntervalTypeEnum getIntervalType()
    {
        return this.mIntervalType;
    } // getIntervalType

    public void setIntervalType(IntervalTypeEnum intervalType)
    {
        this.mIntervalType = intervalType;
        return;
    } // setIntervalType

    public long getThreshold()
    {
        return this.mThreshold;
    } // getThreshold

    public void setThreshold(long threshold)
    {
        this.mThreshold = threshold;
        return;
    } // setThreshold

    public boolean getDisableData()
    {
        return this.mDisableData;
    } // getDisableData

    public void setDisableData(boolean disableData)
    {
        this.mDisableData = disableData;
        return;
    } // setDisableData

    public RuleTypeEnum getRuleType()
    {
        return this.mRuleType;
    } // getRuleType

    public void setRuleType(RuleTypeEnum ruleType)
    {
        this.mRuleType = ruleType;
        return;
    } // setRuleType

    public boolean getIsAlignedToPlan()
    {
        return this.mIsAlignedToPlan;
    } // getIsAlignedToPlan

    public void setIsAlignedToPlan(boolean isAlignedToPlan)
    {
        this.mIsAlignedToPlan = isAlignedToPlan;
        return;
    } // setIsAlignedToPlan

    /**
     * A rule is active only when it is enabled, its threshold resolves to more than zero bytes,
     * and its plan is active at that date. A percentage rule whose plan has no usage limit is
     * therefore never active.
     */
    public boolean isActiveAtTime(Date date)
    {
        boolean active = false;

        if (this.getEnabled())
        {
            if (this.getThresholdAsByteCount() > 0)
            {
                active = getPlanConfig().isActiveAtTime(date);
            }
        }

        return active;
    } // isActiveAtTime

    /**
     * Calculates and returns the Start or End boundary 'Date' object based on the passed in {@link BoundaryTypeEnum}, the {@link IntervalTypeEnum},
     * the interval count and the data point (date) passed in. When the rule is aligned to its plan, the plan's interval settings are used.
     * 
     * @param date
     *            The DataPoint date to clamp the interval boundary to; the current time is used when null
     * @param firstOrLastDay
     *            The {@link BoundaryTypeEnum} for whether the date should be clamped to the beginning or the end of the interval.
     */
    public Date clampToPeriodBoundary(Date date, BoundaryTypeEnum firstOrLastDay)
    {
        // Determine if a date was passed
        if (date == null)
        {
            // Default date to now
            date = new Date();
        }

        // Determine the Interval Type to use
        IntervalTypeEnum intervalType = (this.mIsAlignedToPlan && this.mSharedPlanPlanConfig != null) ? this.mSharedPlanPlanConfig.getIntervalType() : this.getIntervalType();

        // Determine the Interval Count to use
        int intervalCount = (this.mIsAlignedToPlan && this.mSharedPlanPlanConfig != null) ? this.mSharedPlanPlanConfig.getIntervalCount() : this.getInterval();

        // Determine the start date to use
        Date rootDate = (this.mSharedPlanPlanConfig != null) ? this.mSharedPlanPlanConfig.getStartDate() : date;

        // Calculate the interval
        return IntervalDateCalculator.calculateBoundaryDate(date, intervalType, intervalCount, rootDate, firstOrLastDay);
    } // clampToPeriodBoundary

    /**
     * Returns the plan's adjustment only when the rule's period has exactly the same start and end
     * as the plan's period for this date. Otherwise it returns 0, as it also does with no plan
     * config. Both boundaries are compared, so a rule period that only shares its start with the
     * plan's gets no adjustment.
     */
    public long getAssociatedPlanAdjustmentValueAtTime(Date date)
    {
        long adjustmentValue = 0;

        if (this.mSharedPlanPlanConfig != null)
        {
            // Check that the rule's period boundaries match the plan's period boundaries for this date
            if (
                 (this.clampToPeriodBoundary(date, BoundaryTypeEnum.StartBoundary).equals(this.mSharedPlanPlanConfig.clampToPeriodBoundary(date,
                            BoundaryTypeEnum.StartBoundary)))

              &&

                (this.clampToPeriodBoundary(date, BoundaryTypeEnum.EndBoundary).equals(this.mSharedPlanPlanConfig.clampToPeriodBoundary(date, BoundaryTypeEnum.EndBoundary)))

            )
            {
                adjustmentValue = this.mSharedPlanPlanConfig.getPlanAdjustmentValueAtTime(date);
            }
        }

        return adjustmentValue;
    } // getAssociatedPlanAdjustmentValueAtTime

    /**
     * Converts the stored threshold into bytes. Absolute rules use mThreshold as is. Percentage
     * rules treat it as a percent of the plan's usage limit, for example 80 with a limit of
     * 1000000 gives 800000. It gives 0 when there is no plan config or the limit is -1, which
     * means no limit. A null mRuleType throws a NullPointerException from the switch.
     */
    public long getThresholdAsByteCount()
    {
        long threshold = 0;

        switch (mRuleType)
        {
            // Absolute Threshold
            case AbsoluteThreshold:
            {
                threshold = this.mThreshold;
                break;
            } // AbsoluteThreshold

            // Percentage Threshold
            case PercentageThreshold:
            {
                // The division uses float, so large limits lose precision before the cast
                // truncates toward zero.
                if (mSharedPlanPlanConfig != null)
                {
                    // Check to make sure we have a Usage limit
                    if(mSharedPlanPlanConfig.getUsageLimit() != -1L)
                    {
                        // Calculate the Percentage Value of Usage Limit
                        threshold = (long) ((this.mThreshold / 100.0f) * mSharedPlanPlanConfig.getUsageLimit());
                    }
                }
                break;
            } // PercentageThreshold

        } // switch

        return threshold;
    } // getThresholdAsByteCount

    /*************************/
    /** Parcelable Methods  **/
    /*************************/

    public int describeContents()
    {
        return 0;
    } // describeContents

    /**
     * The write order is the wire format read by readFromParcel. Booleans are written as single
     * bytes, 1 or 0.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        // write all members to parcel
        out.writeInt(mId);
        out.writeString(mRuleName);
        out.writeParcelable(mSharedPlanPlanConfig, flags);
        out.writeByte((byte) (mEnabled ? 1 : 0));
        out.writeInt(mIntervalCount);
        out.writeParcelable(mIntervalType, flags);
        out.writeLong(mThreshold);
        out.writeByte((byte) (mDisableData ? 1 : 0));
        out.writeParcelable(mRuleType, flags);
        out.writeByte((byte) (mIsAlignedToPlan ? 1 : 0));

    } // writeToParcel

    private void readFromParcel(Parcel in)
    {
        this.mId = in.readInt();
        this.mRuleName = in.readString();
        this.mSharedPlanPlanConfig = in.readParcelable(SharedPlanPlanConfig.class.getClassLoader());
        // Only a byte of exactly 1 reads back as true.
        this.mEnabled = (in.readByte() == 1);
        this.mIntervalCount = in.readInt();
        this.mIntervalType = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
        this.mThreshold = in.readLong();
        this.mDisableData = (in.readByte() == 1);
        this.mRuleType = in.readParcelable(RuleTypeEnum.class.getClassLoader());
        this.mIsAlignedToPlan = (in.readByte() == 1);

    } // readFromParcel

    /**
     * CREATOR needed for Parcelable support
     */

    public static final Parcelable.Creator<SharedPlanAlertRule> CREATOR = new SharedPlanAlertRuleCreator();

    /**************************/
    /** General Overrides    **/
    /**************************/

    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();

        fields.add(TbirdLogger.format("mId [%d]", this.mId));
        fields.add(TbirdLogger.format("mRuleName [%s]", this.mRuleName));
        // -1 marks a rule without a plan config in the log output.
        fields.add(TbirdLogger.format("mSharedPlanPlanConfig[%d]", (mSharedPlanPlanConfig == null) ? -1 : mSharedPlanPlanConfig.getId()));
        fields.add(TbirdLogger.format("mEnabled [%s]", String.valueOf(this.mEnabled)));
        fields.add(TbirdLogger.format("mIntervalCount [%d]", this.mIntervalCount));
        // mIntervalType and mRuleType must be non-null here, or toString throws.
        fields.add(TbirdLogger.format("mIntervalType [%s]", this.mIntervalType.name()));
        fields.add(TbirdLogger.format("mThreshold [%d]", this.mThreshold));
        fields.add(TbirdLogger.format("mDisabledData [%s]", String.valueOf(this.mDisableData)));
        fields.add(TbirdLogger.format("mRuleType [%s]", this.mRuleType.name()));
        fields.add(TbirdLogger.format("mIsAlignedToPLan [%s]", String.valueOf(this.mIsAlignedToPlan)));

        return fields;
    } // getFields

    /**
     * Two rules that both have nonzero ids are equal exactly when the ids match. Otherwise the
     * members are compared, except mThreshold and mIsAlignedToPlan, which are ignored. hashCode is
     * not overridden, so hash-based collections do not follow this equality.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean equal = false;

        if ((obj != null) && (obj instanceof SharedPlanAlertRule))
        {
            // Cast the param
            SharedPlanAlertRule sharedPlanAlertRule = (SharedPlanAlertRule) obj;

            // Check if both have sane Ids to use
            if ((mId != 0) && (sharedPlanAlertRule.getId() != 0))
            {
                equal = (mId == sharedPlanAlertRule.getId());
            }
            else
            // Otherwise we need to do a compare on the members
            {
                // mRuleName, mIntervalType and mRuleType must be non-null on this side, or the
                // comparison throws.
                if ((mRuleName.equals(sharedPlanAlertRule.getRuleName()))
                        && 
                        ( mSharedPlanPlanConfig == null ? sharedPlanAlertRule.getPlanConfig() == null : mSharedPlanPlanConfig.equals(sharedPlanAlertRule.getPlanConfig()))
                        && (mEnabled == sharedPlanAlertRule.getEnabled())
                        && (mIntervalCount == sharedPlanAlertRule.getInterval())
                        && (mIntervalType.equals(sharedPlanAlertRule.getIntervalType()))
                        && (mDisableData == sharedPlanAlertRule.getDisableData()) 
                        && (mRuleType.equals(sharedPlanAlertRule.getRuleType())))
                {
                    equal = true;
                }
            }
        }

        return equal;
    } // equals

    @Override
    public String toString()
    {
        // Return joined fields
        return StringUtils.join(this.getFields(), ",");
    } // toString

} // SharedPlanAlertRule
