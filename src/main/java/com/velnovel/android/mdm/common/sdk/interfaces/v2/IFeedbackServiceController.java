/*
 * Requests a debug package for a date range; completion reports its path.
 */
package com.velnovel.android.mdm.common.sdk.interfaces.v2;

public interface IFeedbackServiceController {

	void asyncFetchDebugPackage(long startDate, long endDate);

	void onFetchedDebugPackage(String path);

}
