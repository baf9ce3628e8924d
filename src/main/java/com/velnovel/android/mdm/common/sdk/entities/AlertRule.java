/*
 * Stores one alert rule as an ORMLite row in alert_rule and as a Parcelable, tied to a PlanConfig
 * that supplies its key, its usage limit and its period anchor. getThresholdAsByteCount turns the
 * stored threshold into bytes, either directly or as a percentage of the plan limit, and
 * isActiveAtTime needs a positive byte threshold. clampToPeriodBoundary works from the rule's own
 * interval, or from the plan's when aligned, and getAssociatedPlanAdjustmentValueAtTime compares
 * those boundaries with the plan's. equals matches by database id when both rules have one and by
 * field values otherwise.
 */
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
import unnamed.IntervalDateCalculator;
import unnamed.TbirdLogger;
import unnamed.StringUtils;

@DatabaseTable(tableName = "alert_rule")
public class AlertRule implements Parcelable, IAlertRule
{
	public static final Parcelable.Creator<AlertRule>	CREATOR	= new AlertRuleCreator();
	
	/**
	 * The database assigns this on insert; 0 marks a rule that has not been stored, which equals
	 * relies on.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int											mId;
	@DatabaseField(columnName = "name")
	private String										mRuleName;
	/**
	 * ORMLite creates the plan row if it is missing when this rule is saved, and loads the plan's
	 * fields when this rule is read.
	 */
	@DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private PlanConfig									mPlanConfig;
	@DatabaseField(columnName = "enabled")
	private boolean										mEnabled;
	@DatabaseField(columnName = "interval_count")
	private int											mIntervalCount;
	@DatabaseField(columnName = "interval_type")
	private IntervalTypeEnum							mIntervalType;
	@DatabaseField(columnName = "threshold")
	private long										mThreshold;
	@DatabaseField(columnName = "disable_data")
	private boolean										mDisableData;
	@DatabaseField(columnName = "rule_type")
	private RuleTypeEnum								mRuleType;
	@DatabaseField(columnName = "is_aligned_to_plan")
	private boolean										mIsAlignedToPlan;
	
	public AlertRule()
	{
		/* Allow ORMLite to create this object */
	}
	
	/**
	 * Copies every field except mId, so the target keeps its own database identity; the PlanConfig
	 * reference is shared, not cloned.
	 */
	public void copyFrom(AlertRule aAlertRule)
	{
		mRuleName = aAlertRule.mRuleName;
		mPlanConfig = aAlertRule.mPlanConfig;
		mEnabled = aAlertRule.mEnabled;
		mIntervalCount = aAlertRule.mIntervalCount;
		mIntervalType = aAlertRule.mIntervalType;
		mThreshold = aAlertRule.mThreshold;
		mDisableData = aAlertRule.mDisableData;
		mRuleType = aAlertRule.mRuleType;
		mIsAlignedToPlan = aAlertRule.mIsAlignedToPlan;
	}
	
	public AlertRule(Parcel aParcel)
	{
		readFromParcel(aParcel);
	}
	
	@Override
	public int getId()
	{
		return mId;
	}

	@Override
	public String getKey() {
		// Builds the hashed IMSI, the plan mode name and the rule name joined by slashes; a null
		// plan config or subscriber makes this throw NullPointerException.
		IPlanConfig planConfig = getPlanConfig();
		return String.format("%s/%s/%s", 
				planConfig.getSubscriber().getHashedIMSI(),
				planConfig.getPlanModeType().name(),
				getRuleName());
 	}
	
	@Override
	public void setId(int aId)
	{
		mId = aId;
	}
	
	@Override
	public String getRuleName()
	{
		return mRuleName;
	}
	
	@Override
	public void setRuleName(String aRuleName)
	{
		mRuleName = aRuleName;
	}
	
	@Override
	public IPlanConfig getPlanConfig()
	{
		return mPlanConfig;
	}
	
	@Override
	public void setPlanConfig(IPlanConfig aPlanConfig)
	{
		// Only PlanConfig instances are accepted; any other IPlanConfig implementation causes a
		// ClassCastException here.
		mPlanConfig = (PlanConfig) aPlanConfig;
	}
	
	@Override
	public boolean getEnabled()
	{
		return mEnabled;
	}
	
	@Override
	public void setEnabled(boolean aEnabled)
	{
		mEnabled = aEnabled;
	}
	
	@Override
	public int getInterval()
	{
		return mIntervalCount;
	}
	
	@Override
	public void setInterval(int aInterval)
	{
		mIntervalCount = aInterval;
	}
	
	@Override
	public IntervalTypeEnum getIntervalType()
	{
		return mIntervalType;
	}
	
	@Override
	public void setIntervalType(IntervalTypeEnum aIntervalType)
	{
		mIntervalType = aIntervalType;
	}
	
	@Override
	public long getThreshold()
	{
		return mThreshold;
	}
	
	@Override
	public void setThreshold(long aThreshold)
	{
		mThreshold = aThreshold;
	}
	
	@Override
	public boolean getDisableData()
	{
		return mDisableData;
	}
	
	@Override
	public void setDisableData(boolean aDisableData)
	{
		mDisableData = aDisableData;
	}
	
	@Override
	public RuleTypeEnum getRuleType()
	{
		return mRuleType;
	}
	
	@Override
	public void setRuleType(RuleTypeEnum aRuleType)
	{
		mRuleType = aRuleType;
	}
	
	@Override
	public boolean getIsAlignedToPlan()
	{
		return mIsAlignedToPlan;
	}
	
	@Override
	public void setIsAlignedToPlan(boolean aIsAlignedToPlan)
	{
		mIsAlignedToPlan = aIsAlignedToPlan;
	}
	
	@Override
	public boolean isActiveAtTime(Date aTime)
	{
		// For example a percentage rule whose plan limit is -1 has a byte threshold of 0, so it is
		// inactive whatever the plan says about the time.
		return (getEnabled() && (getThresholdAsByteCount() > 0)) ? getPlanConfig().isActiveAtTime(aTime) : false;
	}
	
	@Override
	public Date clampToPeriodBoundary(final Date aDate, BoundaryTypeEnum aBoundaryType)
	{
		// A null date means now; when aligned, the plan's interval type and count replace the
		// rule's, and the plan start date anchors the periods in both cases.
		return IntervalDateCalculator.calculateBoundaryDate((aDate == null) ? new Date() : aDate,
															(mIsAlignedToPlan ? mPlanConfig.getIntervalType() : getIntervalType()),
															(mIsAlignedToPlan ? mPlanConfig.getIntervalCount() : getInterval()),
															mPlanConfig.getStartDate(),
															aBoundaryType);
	}
	
	@Override
	public long getAssociatedPlanAdjustmentValueAtTime(Date aDate)
	{
		/*
		 * If the rule period containing the given date has the same start
		 * and end boundaries as the plan period containing it, return the
		 * plan adjustment value at that date; otherwise zero is returned.
		 */
		long ret = 0;
		// Boundaries are compared with Date.equals, so they must match to the millisecond.
		if (clampToPeriodBoundary(aDate, BoundaryTypeEnum.StartBoundary).equals(mPlanConfig.clampToPeriodBoundary(aDate, BoundaryTypeEnum.StartBoundary)) &&
			clampToPeriodBoundary(aDate, BoundaryTypeEnum.EndBoundary).equals(mPlanConfig.clampToPeriodBoundary(aDate, BoundaryTypeEnum.EndBoundary))) {
			ret = mPlanConfig.getPlanAdjustmentValueAtTime(aDate);
		}
		return ret;
	}
	
	@Override
	public long getThresholdAsByteCount()
	{
		long thresholdAsByteCount = 0;
		// A null mRuleType makes this switch throw NullPointerException; a type with no case here
		// yields 0.
		switch (mRuleType)
		{
			case AbsoluteThreshold:
				thresholdAsByteCount = mThreshold;
				break;
			case PercentageThreshold:
				if (mPlanConfig.getUsageLimit() != -1) {
					// For example a threshold of 80 with a limit of 1,000,000,000 gives about
					// 800,000,000 bytes; float arithmetic can round large limits, and a limit of
					// -1 leaves the result at 0.
					thresholdAsByteCount = (long) ((mThreshold / 100f) * mPlanConfig.getUsageLimit());
				}
				break;
		}
		
		return thresholdAsByteCount;
	}
	
	/**
	 * 
	 * Required for database migration equivalence comparison, and has no other purpose.
	 * 
	 * 1. Compares the current AlertRule Plan Configuration ID against another AlertRule Plan Configuration ID.
	 * 2. Compares the current AlertRule Rule Name against another AlertRule Rule Name.
	 * 
	 * @param aRule
	 *            The AlertRule to compare against
	 * @return True if the AlertRules are considered "equivalent" for the purpose of data migration; false otherwise
	 */
	public boolean isEquivalentForDatabaseMigration(AlertRule aRule)
	{
		// The database id and all other fields are ignored, and mRuleName must not be null.
		return ((mPlanConfig.getId() == aRule.getPlanConfig().getId()) && (mRuleName.equals(aRule.getRuleName())));
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Field order here must match readFromParcel exactly; booleans travel as bytes 1 or 0.
		dest.writeInt(mId);
		dest.writeString(mRuleName);
		dest.writeParcelable(mPlanConfig, flags);
		dest.writeByte((byte) (mEnabled ? 1 : 0));
		dest.writeInt(mIntervalCount);
		dest.writeParcelable(mIntervalType, flags);
		dest.writeLong(mThreshold);
		dest.writeByte((byte) (mDisableData ? 1 : 0));
		dest.writeParcelable(mRuleType, flags);
		dest.writeByte((byte) (mIsAlignedToPlan ? 1 : 0));
	}
	
	private void readFromParcel(Parcel aParcel)
	{
		mId = aParcel.readInt();
		mRuleName = aParcel.readString();
		mPlanConfig = aParcel.readParcelable(PlanConfig.class.getClassLoader());
		// Any byte other than 1 reads as false.
		mEnabled = (aParcel.readByte() == 1);
		mIntervalCount = aParcel.readInt();
		mIntervalType = aParcel.readParcelable(IntervalTypeEnum.class.getClassLoader());
		mThreshold = aParcel.readLong();
		mDisableData = (aParcel.readByte() == 1);
		mRuleType = aParcel.readParcelable(RuleTypeEnum.class.getClassLoader());
		mIsAlignedToPlan = (aParcel.readByte() == 1);
	}
	
	/**
	 * Feeds toString; dereferences mPlanConfig, mIntervalType and mRuleType, so each must be
	 * non-null.
	 */
	private List<String> getFields()
	{
		final List<String> fields = new ArrayList<String>();
		fields.add(TbirdLogger.format("mId [%d]", mId));
		fields.add(TbirdLogger.format("mRuleName [%s]", mRuleName));
		fields.add(TbirdLogger.format("mPlanConfig[%d]", mPlanConfig.getId()));
		fields.add(TbirdLogger.format("mEnabled [%s]", String.valueOf(mEnabled)));
		fields.add(TbirdLogger.format("mIntervalCount [%d]", mIntervalCount));
		fields.add(TbirdLogger.format("mIntervalType [%s]", mIntervalType.name()));
		fields.add(TbirdLogger.format("mThreshold [%d]", mThreshold));
		fields.add(TbirdLogger.format("mDisabledData [%s]", String.valueOf(mDisableData)));
		fields.add(TbirdLogger.format("mRuleType [%s]", mRuleType.name()));
		fields.add(TbirdLogger.format("mIsAlignedToPLan [%s]", String.valueOf(mIsAlignedToPlan)));
		return fields;
	}
	
	@Override
	public boolean equals(final Object o)
	{
		boolean result = false;
		if ((o != null) && (o instanceof AlertRule))
		{
			final AlertRule other = (AlertRule) o;
			/*
			 * Any object that does not have a database ID is only equals by
			 * value
			 */
			if ((mId != 0) && (other.getId() != 0))
			{
				// When both rules are stored only their ids decide, so two rows with identical
				// values but different ids are not equal.
				result = (mId == other.getId());
			}
			else if (mRuleName.equals(other.getRuleName()) &&
				mPlanConfig.equals(other.getPlanConfig()) &&
				(mEnabled == other.getEnabled()) &&
				(mIntervalCount == other.getInterval()) &&
				mIntervalType.equals(other.getIntervalType()) &&
				(mDisableData == other.getDisableData()) &&
				mRuleType.equals(other.getRuleType()))
			{
				// Reached when either id is 0; mThreshold and mIsAlignedToPlan are not compared,
				// so rules differing only in those count as equal.
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public String toString()
	{
		// Joins the field descriptions with commas into one line.
		return StringUtils.join(getFields(), ",");
	}
	
}
