/*
 * Read-only view of a shared-plan group: its local id, server id, subscriber, admin password hash,
 * PIN and PIN expiry.
 */
package com.velnovel.android.mdm.common.sdk.interfaces;

import com.velnovel.android.mdm.common.sdk.entities.MobileSubscriber;

import java.util.Date;

/**
 * Shared-plan group that a plan belongs to.
 */
public interface IGroup 
{
    public abstract int getId();

    public abstract MobileSubscriber getMobileSubscriber();

    public abstract String getHashedAdminPassword();

    public abstract String getGroupPin();

    public abstract String getServerGroupId();

    public abstract Date getPinExpiryTimestamp();
}
