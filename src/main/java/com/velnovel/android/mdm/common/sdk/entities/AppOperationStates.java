/*
 * Keeps a Granted or NotGranted state per AppOpEnum constant in an array indexed by ordinal and
 * carries it across a Parcel. A slot never set reads as Granted, and setOpState accepts either a
 * Mode or a raw AppOpsManager mode. Five ops are parceled, in a fixed order that readFromParcel
 * mirrors, so FineLocation and UsageAccessPermission come back unset and therefore Granted.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.app.AppOpsManager;
import android.os.Parcel;
import android.os.Parcelable;

public class AppOperationStates implements Parcelable
{

private static final String TAG = "AppOperationStates";

private Mode [] mOpStates;

	public AppOperationStates()
	{
		mOpStates = new Mode[AppOpEnum.values().length];
	}

	public AppOperationStates(Parcel aParcel)
	{
		mOpStates = new Mode[AppOpEnum.values().length];
		readFromParcel(aParcel);
	}

	public Mode getOpState(AppOpEnum aAppOpEnum) {
		return mOpStates[aAppOpEnum.ordinal()] == null ? Mode.Granted : mOpStates[aAppOpEnum.ordinal()];
   	}

	public void setOpState(AppOpEnum aAppOpEnum, Mode aMode)
	{
		// Unknown is rejected with IllegalArgumentException, and a null aMode makes the switch
		// throw NullPointerException.
		switch (aMode)
		{
		case Granted:
		case NotGranted:
			mOpStates[aAppOpEnum.ordinal()] = aMode;
			break;
		case Unknown:
		default:
			throw new IllegalArgumentException();
		}
   	}

	public void setOpState(AppOpEnum aAppOpEnum, int aOpMode)
	{
		// Only MODE_ALLOWED maps to Granted; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all
		// become NotGranted.
		switch (aOpMode)
		{
			case AppOpsManager.MODE_ALLOWED:
				setOpState(aAppOpEnum, Mode.Granted);
			break;
			default:
				setOpState(aAppOpEnum, Mode.NotGranted);
			break;
		}
   	}

	public static final Parcelable.Creator<AppOperationStates> CREATOR = new AppOperationStatesCreator();

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Mode ordinals 0, 1 and 2 equal their codes, which lets readFromParcel decode these
		// ordinals with Mode.fromCode.
		dest.writeInt(getOpState(AppOpEnum.GetUsageStats).ordinal());
		dest.writeInt(getOpState(AppOpEnum.ReadPhoneState).ordinal());
		dest.writeInt(getOpState(AppOpEnum.CoarseLocation).ordinal());
		dest.writeInt(getOpState(AppOpEnum.ReadCallLog).ordinal());
		dest.writeInt(getOpState(AppOpEnum.ReadSms).ordinal());
	}

	private void readFromParcel(Parcel aParcel)
	{
		// Unrecognized ints decode as Unknown, which getOpState then returns as stored rather than
		// defaulting to Granted.
		mOpStates[AppOpEnum.GetUsageStats.ordinal()] = Mode.fromCode(aParcel.readInt());
		mOpStates[AppOpEnum.ReadPhoneState.ordinal()] = Mode.fromCode(aParcel.readInt());
		mOpStates[AppOpEnum.CoarseLocation.ordinal()] = Mode.fromCode(aParcel.readInt());
		mOpStates[AppOpEnum.ReadCallLog.ordinal()] = Mode.fromCode(aParcel.readInt());
		mOpStates[AppOpEnum.ReadSms.ordinal()] = Mode.fromCode(aParcel.readInt());
	}

	public enum Mode
	{
		Granted(AppOpsManager.MODE_ALLOWED),
		NotGranted(AppOpsManager.MODE_IGNORED),
		Unknown(2);
		
		private final int mCode;
		private Mode(final int aCode) 
		{ 
			mCode = aCode; 
		}
		
		public int getCode() 
		{ 
			return mCode; 
		}
		
		public static Mode fromCode(final int aCode) 
		{
			final Mode ret;
			switch (aCode)
			{
			case AppOpsManager.MODE_ALLOWED:
				ret = Granted;
				break;
			case AppOpsManager.MODE_IGNORED:
				ret = NotGranted;
				break;
			default:
				ret = Unknown;
				break;
			}
			
			return ret; 
		}
	}
}
