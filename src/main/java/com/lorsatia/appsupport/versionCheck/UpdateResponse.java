/*
 * Holds the server's answer, filled by Gson from the two JSON keys below. It has no setters, and a
 * field is null when its key is missing.
 */
package com.lorsatia.appsupport.versionCheck;

import com.google.gson.annotations.SerializedName;

public class UpdateResponse
{
public String getLatestVersionDisplayString()
{
    return latestVersionDisplayString;
}

public String getInstallUri()
{
    return installUri;
}

@Override
public String toString()
{
    return "UpdateResponse{" +
            "mLatestVersionDisplayString='" + latestVersionDisplayString + '\'' +
            ", mInstallUri='" + installUri + '\'' +
            '}';
}

@SerializedName("latest_version_display_string")
private String latestVersionDisplayString;

@SerializedName("install_uri")
private String installUri;
}
