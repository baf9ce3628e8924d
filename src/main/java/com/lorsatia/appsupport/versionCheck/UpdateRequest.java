/*
 * Carries the device and app details sent in a version check. ClientVersionCheckService fills it
 * and passes each getter's value to VersionCheckApi as a query parameter. The SerializedName keys
 * match those query names; they only take effect if Gson serializes the object. The four SIM and
 * operator fields have getters but no setters, so they stay null.
 */
package com.lorsatia.appsupport.versionCheck;

import com.google.gson.annotations.SerializedName;

public class UpdateRequest
{
public String getDefaultInstallerPackage()
{
    return defaultInstallerPackage;
}

public void setDefaultInstallerPackage(String defaultInstallerPackage)
{
    this.defaultInstallerPackage = defaultInstallerPackage;
}

public String getMdmVersion()
{
    return mdmVersion;
}

public void setMdmVersion(String mdmVersion)
{
    this.mdmVersion = mdmVersion;
}

public String getInstallerPackage()
{
    return installerPackage;
}

public void setInstallerPackage(String installerPackage)
{
    this.installerPackage = installerPackage;
}

public String getSimMcc()
{
    return simMcc;
}

public String getSimMnc()
{
    return simMnc;
}

public String getOperatorMcc()
{
    return operatorMcc;
}

public String getOperatorMnc()
{
    return operatorMnc;
}

public String getGuid()
{
    return guid;
}

public void setGuid(String guid)
{
    this.guid = guid;
}

public String getOsVersion()
{
    return osVersion;
}

public void setOsVersion(String osVersion)
{
    this.osVersion = osVersion;
}

/**
 * Stays false unless the setter is called.
 */
public boolean isInstallerPackagePresent()
{
    return installerPackagePresent;
}

public void setInstallerPackagePresent(boolean installerPackagePresent)
{
    this.installerPackagePresent = installerPackagePresent;
}

public String getMdmPackage()
{
    return mdmPackage;
}

public void setMdmPackage(String mdmPackage)
{
    this.mdmPackage = mdmPackage;
}

@Override
public String toString()
{
    // The labels carry an m prefix that the field names lack.
    return "UpdateRequest{" +
            "mDefaultInstallerPackage='" + defaultInstallerPackage + '\'' +
            ", mOsVersion='" + osVersion + '\'' +
            ", mMdmVersion='" + mdmVersion + '\'' +
            ", mMdmPackage='" + mdmPackage + '\'' +
            ", mInstallerPackage='" + installerPackage + '\'' +
            ", mSimMcc='" + simMcc + '\'' +
            ", mSimMnc='" + simMnc + '\'' +
            ", mOperatorMcc='" + operatorMcc + '\'' +
            ", mOperatorMnc='" + operatorMnc + '\'' +
            ", mGuid='" + guid + '\'' +
            ", mIsInstallerPackagePresent=" + installerPackagePresent +
            '}';
}

@SerializedName("default_installer_package")
private String defaultInstallerPackage;

@SerializedName("mdm_version")
private String mdmVersion;

@SerializedName("os_version")
private String osVersion;

@SerializedName("mdm_package")
private String mdmPackage;

@SerializedName("installer_package")
private String installerPackage;

@SerializedName("sim_mcc")
private String simMcc;

@SerializedName("sim_mnc")
private String simMnc;

@SerializedName("operator_mcc")
private String operatorMcc;

@SerializedName("operator_mnc")
private String operatorMnc;

/**
 * A primitive, so when unset it is false rather than null, unlike the String fields.
 */
@SerializedName("is_installer_package_present")
private boolean installerPackagePresent;

@SerializedName("guid")
private String guid;
}
