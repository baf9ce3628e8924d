/*
 * Declares the single GET call used by the version check. Retrofit appends the relative path to
 * ApiFactory's base URL, which ends with "/". Query parameters that are null, including the boxed
 * Boolean, are left out of the request.
 */
package com.lorsatia.appsupport.versionCheck;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VersionCheckApi
{
    @GET("api/v1/mdmapp/latest_version/")
    Call<UpdateResponse> checkLatestVersion(
            @Query("default_installer_package") String defaultInstallerPackage,
        @Query("mdm_version") String mdmVersion,
        @Query("os_version") String osVersion,
        @Query("mdm_package") String mdmPackage,
        @Query("installer_package") String installerPackage,
        @Query("sim_mcc") String simMcc,
        @Query("sim_mnc") String simMnc,
        @Query("operator_mcc") String operatorMcc,
        @Query("operator_mnc") String operatorMnc,
        @Query("guid") String guid,
        @Query("is_installer_package_present") Boolean isInstallerPackagePresent);
}
