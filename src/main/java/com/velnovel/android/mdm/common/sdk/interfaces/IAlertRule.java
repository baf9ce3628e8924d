/*
 * Declares an alert rule tied to an IPlanConfig. It holds a long threshold with an id, a type, a
 * name and on/off flags, and an interval count with its IntervalTypeEnum. Its Date-taking methods
 * test whether the rule is active, read a plan adjustment or clamp a time to a period boundary.
 */
package com.velnovel.android.mdm.common.sdk.interfaces;

import com.velnovel.android.mdm.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.RuleTypeEnum;

import java.util.Date;

import unnamed.BoundaryTypeEnum;

public interface IAlertRule 
{
    public abstract long getThreshold();
    public abstract void setThreshold(long threshold);

    public abstract int getId();
    public abstract void setId(int id);
    
    /**
     * getKey has no setter, so the key cannot be changed through this interface.
     */
    public abstract String getKey();
    
    public abstract RuleTypeEnum getRuleType();
    public abstract void setRuleType(RuleTypeEnum ruleType); 

    public abstract String getRuleName();
    public abstract void setRuleName(String ruleName);
   
    public abstract boolean getEnabled();
    public abstract void setEnabled(boolean enabled);
    
    public abstract boolean getIsAlignedToPlan();
    public abstract void setIsAlignedToPlan(boolean isAlignedToPlan);
    
    public abstract boolean getDisableData();
    public abstract void setDisableData(boolean disableData);

    public abstract int getInterval();
    public abstract void setInterval(int interval);
    
    public abstract IntervalTypeEnum getIntervalType();
    public abstract void setIntervalType(IntervalTypeEnum intervalType);
    
    public abstract IPlanConfig getPlanConfig();
    public abstract void setPlanConfig(IPlanConfig planConfig);
    
    public abstract long getThresholdAsByteCount();
    public abstract long getAssociatedPlanAdjustmentValueAtTime(Date dateTime);
    
    public abstract boolean isActiveAtTime(Date dateTime);

    /**
     * Takes the same parameters as the two-argument clampToPeriodBoundary of IPlanConfig, which
     * also has an overload with a shouldIncludeBoundary flag.
     */
    public Date clampToPeriodBoundary(Date dateTime, BoundaryTypeEnum boundaryTypeEnum);

}
