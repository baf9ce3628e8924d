/*
 * Stores one device row linked to a SharedPlanUser through ORMLite and carries it between
 * processes as a Parcelable. writeToParcel and readFromParcel must keep the same field order, and
 * a missing last-update time travels as 0 and is read back as null. getDeviceFullName joins the
 * user's display name with the device's, but skips the join when the user name already equals the
 * device name or its shortened iOS form. Equality and hashing rest only on the database id, so any
 * two unsaved instances with id 0 compare equal.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

/**
 * Entity which stores the mapping of devices to SharedPlan users and their SharedPlan Id.
 * 
 */
@DatabaseTable(tableName = "shared_plan_device")
public class SharedPlanDevice implements Parcelable, Serializable
{
	/********************/
	/** Data Members   **/
	/********************/

	@DatabaseField(columnName = "id", generatedId = true)
	private int						mId;

	/**
	 * With foreignAutoRefresh, loading a device also loads its user row. With foreignAutoCreate,
	 * saving a device whose user has no id yet inserts that user first.
	 */
	@DatabaseField(columnName = "shared_plan_user_id", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private SharedPlanUser			mSharedPlanUser;

	@DatabaseField(columnName = "display_name", canBeNull = false)
	private String					mDisplayName;

	@DatabaseField(columnName = "server_device_id", canBeNull = false)
	private String					mServerDeviceId;

	/**
	 * DATE_LONG stores the time as epoch milliseconds; this is the only nullable column in the
	 * table.
	 */
	@DatabaseField(columnName = "last_update", canBeNull = true, dataType = DataType.DATE_LONG)
	private Date					mLastUpdateTimestamp;

	@DatabaseField(columnName = "is_registered", canBeNull = false)
	private boolean					mIsRegistered;

	@DatabaseField(columnName = "is_admin", canBeNull = false)
	private boolean					mIsAdmin;

	@DatabaseField(columnName = "quota", canBeNull = false)
	private long					mQuota;
	
	/**
	 * Both lengths go to the StringUtils truncation helpers, and both getSimId and getDeviceId cut
	 * from the same mServerDeviceId string.
	 */
	private static final int SIM_ID_LENGTH   = 40;
	private static final int DEVICE_ID_LENGTH = 32;

	public SharedPlanDevice()
	{
	} // SharedPlanDevice

	public SharedPlanDevice(Parcel in)
	{
		readFromParcel(in);
	}

	// Getters/ Setters
	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		mId = id;
	}

	public SharedPlanUser getSharedPlanUser()
	{
		return mSharedPlanUser;
	}

	public void setSharedPlanUser(SharedPlanUser sharedPlanUser)
	{
		mSharedPlanUser = sharedPlanUser;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public String getDeviceFullName()
	{
        // A user must be set before this call; if mSharedPlanUser is null this line throws
        // NullPointerException.
        String userDisplayName    = getSharedPlanUser().getDisplayName();
        String deviceDisplayName  = getDisplayName();
        String iosDeviceName      = truncateIosDeviceNameIfRequired(deviceDisplayName);   

        // The device name should be a concatenation of the user and device display names
        // unless the user name matches the device display name or its truncated iOS name
        String deviceFullName;
        // For example, user "iPad" with device "iPad Air" shortens to "iPad", which matches, so
        // the result is "iPad Air". User "Kitchen" with device "Tablet" matches neither, so the
        // result is "Kitchen - Tablet".
        if ( StringUtils.equals(userDisplayName, deviceDisplayName) || 
        	 StringUtils.equals(userDisplayName, iosDeviceName) ) {
        	deviceFullName = deviceDisplayName;
        }
        else {
        	deviceFullName = userDisplayName + " - " + deviceDisplayName;
        }
        
        return deviceFullName;	
    }

	public void setDisplayName(String displayName)
	{
		mDisplayName = displayName;
	}

	public String getServerDeviceId()
	{
		return mServerDeviceId;
	}

	public void setServerDeviceId(String serverDeviceId)
	{
		mServerDeviceId = serverDeviceId;
	}
	
	public String getSimId()
    {
        return StringUtils.truncateSimId(mServerDeviceId, SIM_ID_LENGTH);
    }

    public String getDeviceId()
    {
        return StringUtils.truncateDeviceId(mServerDeviceId, DEVICE_ID_LENGTH);
    }

	public Date getLastUpdateTimestamp()
	{
		return mLastUpdateTimestamp;
	}

	public void setLastUpdateTimestamp(Date lastUpdateTimestamp)
	{
		mLastUpdateTimestamp = lastUpdateTimestamp;
	}

	public boolean getIsRegistered()
	{
		return mIsRegistered;
	}

	public void setIsRegistered(boolean isRegistered)
	{
		mIsRegistered = isRegistered;
	}

	public long getQuota()
	{
		return mQuota;
	}

	public void setQuota(long quota)
	{
		mQuota = quota;
	}

	public boolean getIsAdmin()
	{
		return mIsAdmin;
	}

	public void setIsAdmin(boolean isAdmin)
	{
		mIsAdmin = isAdmin;
	}

	/**************************/
	/** Parcelable Methods   **/
	/**************************/

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mId);
		dest.writeParcelable(mSharedPlanUser, flags);
		dest.writeString(mDisplayName);
		// A null timestamp is written as 0 because a Parcel long cannot hold null. readFromParcel
		// turns 0 back into null, so a real epoch-zero date also comes back as null.
		dest.writeLong(mLastUpdateTimestamp == null ? (long) 0 : mLastUpdateTimestamp.getTime());
		dest.writeString(mServerDeviceId);
		dest.writeByte((byte) (mIsRegistered ? 1 : 0));
		dest.writeByte((byte) (mIsAdmin ? 1 : 0));
		dest.writeLong(mQuota);
	}

	/**
	 * Must read the fields in exactly the order writeToParcel writes them; any mismatch shifts
	 * every later value. Booleans are bytes, and only the value 1 reads as true.
	 */
	private void readFromParcel(Parcel in)
	{
		mId 					= in.readInt();
		mSharedPlanUser     	= in.readParcelable(SharedPlanUser.class.getClassLoader());
		mDisplayName 			= in.readString();
		long time				= in.readLong();
		mLastUpdateTimestamp    = time == 0 ? null : new Date(time);
		mServerDeviceId 		= in.readString();
		mIsRegistered 			= (in.readByte() == 1);
		mIsAdmin 				= (in.readByte() == 1);
		mQuota 					= in.readLong();
	}

	/**
	 * CREATOR needed for Parcelable support
	 */
	public static final Parcelable.Creator<SharedPlanDevice> CREATOR = new SharedPlanDeviceCreator();

	/**************************/
	/** General Overrides    **/
	/**************************/

	private List<String> getFields()
	{
		List<String> fields = new ArrayList<String>();
		fields.add(TbirdLogger.format("mId [%d]", this.mId));
		// A missing user is logged as id 0 rather than throwing.
		fields.add(TbirdLogger.format("mSharedPlanUser [%d]", this.mSharedPlanUser == null ? 0 : this.mSharedPlanUser.getId()));
		fields.add(TbirdLogger.format("mDisplayName [%s]", this.mDisplayName));
		fields.add(TbirdLogger.format("mLastUpdateTimestamp [%d]", this.mLastUpdateTimestamp == null ? 0 : this.mLastUpdateTimestamp.getTime()));
		fields.add(TbirdLogger.format("mServerDeviceId [%s]", mServerDeviceId));
		fields.add(TbirdLogger.format("mIsRegistered [%s]", this.mIsRegistered ? "Yes" : "No"));
		fields.add(TbirdLogger.format("mIsAdmin [%s]", this.mIsAdmin ? "Yes" : "No"));
		fields.add(TbirdLogger.format("mQuota [%d]", this.mQuota));
		return fields;
	}
	
	/**
	 * Truncates a device name that starts with a known iOS device prefix
	 * ("iPhone", "iPad" or "iPod") to just that prefix.
	 * @param deviceName
	 * @return Truncated device name
	 */
	private String truncateIosDeviceNameIfRequired(String deviceName) {
		// Null or empty names, and names that match no prefix, come back unchanged. Matching uses
		// case-sensitive startsWith and the first matching prefix wins, so "iPhone 12" becomes
		// "iPhone" while "iphone 12" is left as is.
		String result = deviceName;
		if ( !StringUtils.isEmpty(deviceName) ) {
			// Prefixes of iOS device names we wish to truncate.
			String[] iosDevicesToTruncate = {"iPhone", "iPad", "iPod"};
			for (String iosDevToTruncate : iosDevicesToTruncate) {
				if ( deviceName.startsWith(iosDevToTruncate)) {
					result = iosDevToTruncate;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		// Return joined fields
		return StringUtils.join(this.getFields(), ",");
	} // toString

	/**
	 * Compares only the database id and ignores every other field, so two copies of the same saved
	 * row are equal even if their names or quotas differ.
	 */
	@Override
	public boolean equals(Object o)
	{
		// If the object is null or not of the correct type then return false
		if (o == null || !(o instanceof SharedPlanDevice))
			return false;
		SharedPlanDevice other = (SharedPlanDevice) o;

		// Check to see if ids are equal
		return mId == other.getId();
	}

	/**
	 * Returns the same id that equals compares, so equal objects always share a hash code.
	 */
	@Override
	public int hashCode()
	{
		return mId;
	}
}
