/*
 * Lists the Android app-op strings the code tracks, each with the check-in reasons for when the
 * permission is granted and when it is not, null where none is given. Constants travel in a Parcel
 * as their ordinal, and fromOpString maps an op string back to a constant.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum AppOpEnum implements Parcelable
{
	GetUsageStats("android:get_usage_stats",
					CheckInReasonEnum.UsageStatsPermissionGranted,
					CheckInReasonEnum.UsageStatsPermissionNotGranted),
	ReadPhoneState("android:read_phone_state",
						CheckInReasonEnum.PhoneStatePermissionGranted,
						CheckInReasonEnum.PhoneStatePermissionNotGranted),
	CoarseLocation("android:coarse_location",
					null,
					CheckInReasonEnum.LocationOff),
	FineLocation("android:fine_location",
					null,
					CheckInReasonEnum.LocationOff),
	ReadCallLog("android:read_call_log",
				null,
				null),
	ReadSms("android:read_sms",
			null,
			null),
	/**
	 * Reuses GetUsageStats's op string, readable here because GetUsageStats is built first;
	 * fromOpString on that string therefore returns GetUsageStats, which comes first in values().
	 */
	UsageAccessPermission(AppOpEnum.GetUsageStats.mOpStr,
			null,
			null);


	private String mOpStr;
	private CheckInReasonEnum mPermissionGrantedCheckin;
	private CheckInReasonEnum mPermissionRevokedCheckin;

	private AppOpEnum(String opStr, CheckInReasonEnum aPermissionGrantedCheckin, CheckInReasonEnum aPermissionRevokedCheckin)
	{
		mOpStr = opStr;
		mPermissionGrantedCheckin = aPermissionGrantedCheckin;
		mPermissionRevokedCheckin = aPermissionRevokedCheckin;
	}

	public String getOpStr()
	{
		return mOpStr;
	}

	public CheckInReasonEnum getPermissionGrantedCheckin()
	{
		return mPermissionGrantedCheckin;
	}

	public CheckInReasonEnum getPermissionRevokedCheckin()
	{
		return mPermissionRevokedCheckin;
	}

	public static final Parcelable.Creator<AppOpEnum> CREATOR = new AppOpEnumCreator();

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(ordinal());
	}

	public static AppOpEnum fromOpString(String aOpString)
	{
		AppOpEnum appOpEnum = null;
		for (AppOpEnum op : AppOpEnum.values()) {
			// A null aOpString throws NullPointerException; a string matching no constant returns
			// null.
			if (aOpString.equals(op.getOpStr())) {
				appOpEnum = op;
				break;
			}
		}
		return appOpEnum;
	}
}
