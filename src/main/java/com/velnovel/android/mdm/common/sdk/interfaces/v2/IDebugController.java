/*
 * Declares debug operations: generate data over a date range for listed apps and a plan index,
 * create installation events for packages, and receive completion with a task enum.
 */
package com.velnovel.android.mdm.common.sdk.interfaces.v2;

import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;

public interface IDebugController {

	void asyncStartDebugDataGeneration(long startDate, long endDate, int sessionsPerDay, int minSessionTime, String[] appList, int configuredPlanIndex, boolean addToHistory);

    void asyncCreateAppInstallationEvents(String[] pkgs, int opts);

	void onDebugGenerateDataComplete(AutomationTaskEnum taskEnum);

}
