package com.velnovel.android.mdm.common.sdk.interfaces;

import com.velnovel.android.mdm.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.mdm.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.UsageCategoryEnum;

import java.util.Date;

import unnamed.BoundaryTypeEnum;

/**
 * Declares a data plan's settings: cost, start date and interval, usage, voice and text limits
 * with a dated usage adjustment, flags for roaming, rollover, recurrence and configuration, and
 * the subscriber, group and usage category. Date-taking methods test whether the plan is active,
 * read an adjustment or clamp a time to a period boundary. copy duplicates a config, and
 * isStateEqual and isBillingPeriodEquivalentTo compare two configs.
 */
public interface IPlanConfig
{
	public float getCost();
	public void setCost(float cost);

	public Date getStartDate();
	public void setStartDate(Date startDate);

	public int getIntervalCount();
	public void setIntervalCount(int intervalCount);

	public IntervalTypeEnum getIntervalType();
	public void setIntervalType(IntervalTypeEnum intervalType);

	public long getUsageLimit();
	public void setUsageLimit(long usageLimit);

	public long getUsageLimitAdjustment();
	public void setUsageLimitAdjustment(long usageLimitAdjustment);

    public boolean getIsRoaming();
    public void setIsRoaming(boolean isRoaming);
    
    public boolean getIsConfigured();
	public void setIsConfigured(boolean isConfigured);

	public int getId();
	public void setId(int id);

	public Date getUsageLimitAdjustmentDate();
	public void setUsageLimitAdjustmentDate(Date usageLimitAdjustmentDate);

	public boolean getIsRollover();
	public void setIsRollover(boolean isRollover);
	
	public boolean getIsRecurring();
    public void setIsRecurring(boolean isRecurring);

    /**
     * getIsShared and getGroup have no setters, so both are read-only through this interface.
     */
    public boolean getIsShared();

    public IGroup getGroup();
    public MobileSubscriber getSubscriber();
    public void setSubscriber(MobileSubscriber subscriber);
    
    public int getVoiceLimit();
    public void setVoiceLimit(int voiceLimit);

    public int getTextLimit();
    public void setTextLimit(int textLimit);
    
    public boolean isActive();
    public boolean isActiveAtTime(Date dateTime);
    
    /**
     * Returns the interface type, so a caller that needs a concrete class has to cast the copy.
     */
    public IPlanConfig copy();
    
    public long getPlanPeriodDuration();
    
    public Date getExpirationDate();
    
    public Date clampToPeriodBoundary(Date dateTime, BoundaryTypeEnum boundaryTypeEnum);
    /**
     * The two-argument overload does not take the boundary flag, so its choice is left to the
     * implementation.
     */
    public Date clampToPeriodBoundary(Date dateTime, BoundaryTypeEnum boundaryTypeEnum, boolean shouldIncludeBoundary);
    
    public UsageCategoryEnum getUsageCategory();
    public void setUsageCategory(UsageCategoryEnum usageCategory);
    
    public long getPlanAdjustmentValueAtTime(Date dateTime);
    
    /**
     * Both take another IPlanConfig and return a boolean, but neither is equals, so collections
     * that rely on equals and hashCode never call them.
     */
    public boolean isStateEqual(IPlanConfig planConfig);
    public boolean isBillingPeriodEquivalentTo(IPlanConfig planConfig);

    public PlanModeTypeEnum getPlanModeType();
    public void setPlanModeType(PlanModeTypeEnum planModeType);
    
}
