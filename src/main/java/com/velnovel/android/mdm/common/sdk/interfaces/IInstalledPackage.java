/*
 * Write-only interface for filling in where an installed app came from: market type, installer
 * package and its display name.
 */
package com.velnovel.android.mdm.common.sdk.interfaces;

import com.velnovel.android.mdm.common.sdk.entities.AppMarketTypeEnum;

/**
 * Installed app whose install source gets filled in.
 */
public interface IInstalledPackage 
{
    public abstract void setMarketType(AppMarketTypeEnum marketType);

    public abstract void setInstallerPackage(String installerPackage);

    public abstract void setInstallerLocalizedDisplayName(String installerLocalizedDisplayName);
}
