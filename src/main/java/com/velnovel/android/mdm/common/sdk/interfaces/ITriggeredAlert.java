/*
 * Mutable record of a fired alert rule: every property has a getter and a setter, including the
 * rule, trigger time, timestamp offset, description and acknowledgement flag.
 */
package com.velnovel.android.mdm.common.sdk.interfaces;

import java.util.Date;

/**
 * Record of an alert rule that fired.
 */
public interface ITriggeredAlert 
{
    public abstract int getId();
    public abstract void setId(int id);

    public abstract IAlertRule getAlertRule();
    public abstract void setAlertRule(IAlertRule alertRule);

    public abstract Date getTriggerTimestamp();
    public abstract void setTriggerTimestamp(Date timestamp);

    public abstract int getTimestampOffset();
    public abstract void setTimestampOffset(int timestampOffset);

    public abstract String getDescription();
    public abstract void setDescription(String description);

    public abstract boolean getAcknowledged();
    public abstract void setAcknowledged(boolean acknowledged);
}
