/*
 * Kinds of app installation event; isInstalledType groups Present, Install, Upgrade and Reinstall
 * as installed.
 */
package com.velnovel.android.mdm.service.engine.persistentStore.entities;

/**
 * Enumeration defining persistent app installation event types
 *
 */

public enum AppInstallationEventTypeEnum
{
    Unknown,
    Present,
    Install,
    Upgrade,
    Uninstall,
    UninstallPending,
    Reinstall;

    public boolean isInstalledType()
    {
        return (this == Install || this == Reinstall || this == Present || this == Upgrade);
    }
    
    @Override
    public String toString() 
    { 
        // This returns the ordinal as text, for example Upgrade gives "3", so reordering constants
        // changes these strings.
        return String.valueOf(this.ordinal());
    }
};
