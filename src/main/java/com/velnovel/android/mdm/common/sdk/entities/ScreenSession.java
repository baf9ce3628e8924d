/*
 * Represents one stored time interval with a start and an end Date, an int offset for each end and
 * a database-generated id. ORMLite maps it to the screen_session table. The class also implements
 * Parcelable with a fixed five-value layout that writeToParcel and readFromParcel must both
 * follow. toString is built from getFields, and containsEvent tests whether a timestamp falls
 * inside the interval. equals compares the two times and two offsets but ignores the id.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

@DatabaseTable(tableName="screen_session")
public class ScreenSession implements Parcelable
{
	/**
	 * ORMLite assigns this on insert; until then it keeps the Java default of 0, and the parcel
	 * carries whatever value is present.
	 */
	@DatabaseField(columnName = "id", 
                   generatedId = true)
	private int 	mId;
	
	/**
	 * DATE_LONG stores the Date as epoch milliseconds in a long column, and canBeNull = false
	 * makes the column NOT NULL, so a start time must be set before the row is saved.
	 */
	@DatabaseField(columnName = "start_time", 
                   canBeNull = false,
                   dataType = DataType.DATE_LONG)
	private Date 	mStartTime;

    @DatabaseField(columnName = "start_time_zone_offset",
                   canBeNull = false)
    private int     mStartTimeZoneOffset;

	/**
	 * Stored the same way as the start time and also NOT NULL.
	 */
	@DatabaseField(columnName = "end_time", 
                   canBeNull = false,
                   dataType = DataType.DATE_LONG)
	private Date 	mEndTime;

    @DatabaseField(columnName = "end_time_zone_offset",
                   canBeNull = false)
    private int     mEndTimeZoneOffset;

	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------
	
	public ScreenSession()
	{
		// Required by ORM Lite
	}

	public ScreenSession(Parcel in)
	{
		// Expects a parcel positioned at a record written by writeToParcel.
		readFromParcel(in);
	}
	
	//--------------------------------------------------------------------------
	// IParcelable
	//--------------------------------------------------------------------------

	public static final Parcelable.Creator<ScreenSession> CREATOR = new ScreenSessionCreator();
	
	@Override
	public int describeContents()
	{
		// Returns 0 because the fields are only ints, longs and Dates, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Layout is id, start millis, start offset, end millis, end offset. Both dates are
		// dereferenced, so writing a session whose start or end time is null throws.
		dest.writeInt		(mId			);
		dest.writeLong		(mStartTime.getTime	());
		dest.writeInt		(mStartTimeZoneOffset);
		dest.writeLong		(mEndTime.getTime	());
        dest.writeInt		(mEndTimeZoneOffset);
	}
	
	private void readFromParcel(Parcel in)
	{
		// Rebuilds each Date from its millis, so after a round trip the dates are new objects that
		// are equal in value to the originals.
		mId					= in.readInt	();
		mStartTime			= new Date	(in.readLong());
        mStartTimeZoneOffset= 				in.readInt	();
		mEndTime			= new Date	(in.readLong());
		mEndTimeZoneOffset	= 				in.readInt	();
	}
	
	//--------------------------------------------------------------------------
	// Utility Methods
	//--------------------------------------------------------------------------

	private List<String> getFields()
	{
		List<String> list = new ArrayList<String>();
			
		// Adds one entry per stored field, in parcel order, with dates given as epoch
		// milliseconds; a null date throws here.
		list.add(TbirdLogger.format("mId [%d]",						mId	));
		list.add(TbirdLogger.format("mStartTime [%d]",	mStartTime.	getTime()	));
        list.add(TbirdLogger.format("mStartTimeZoneOffset [%d]",		mStartTimeZoneOffset));
		list.add(TbirdLogger.format("mEndTime [%d]",		mEndTime.	getTime()	));
        list.add(TbirdLogger.format("mEndTimeZoneOffset [%d]",		mEndTimeZoneOffset));

        return list;
	}
	
	//--------------------------------------------------------------------------
	// Accessors
	//--------------------------------------------------------------------------
	
	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		mId = id;
	}
	
	public Date getStartTime()
	{ 
		return mStartTime; 
	}
	
	public void setStartTime(Date time)
	{ 
		mStartTime = time;
	}
	
	public Date getEndTime()
	{ 
		return mEndTime; 
	}
	
	public void setEndTime(Date time)
	{ 
		mEndTime = time;
	}

    public int getStartTimeZoneOffset()
    {
        return mStartTimeZoneOffset;
    }

    public void setStartTimeZoneOffset(int offset)
    {
        mStartTimeZoneOffset = offset;
    }

    public int getEndTimeZoneOffset()
    {
        return mEndTimeZoneOffset;
    }

    public void setEndTimeZoneOffset(int offset)
    {
        mEndTimeZoneOffset = offset;
    }

    public boolean containsEvent(long timestamp)
    {
        // Both bounds are inclusive. For a session from 1000 to 2000, timestamps 1000 and 2000
        // match and 2001 does not. If the end is before the start, no timestamp matches.
        return getStartTime().getTime() <= timestamp && getEndTime().getTime() >= timestamp;
    }
	
	//--------------------------------------------------------------------------
	// Method Overrides
	//--------------------------------------------------------------------------
	
    /*
     *	(non-Javadoc)
     * @see java.lang.Object#toString()
     */
	@Override
    public String toString() 
    {
    	// Joins the getFields entries with commas, so it needs both dates to be set.
    	return StringUtils.join(getFields(), ",");
    }

    /*
     *	(non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
	public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // Requires the exact same class, so a subclass instance is never equal to a ScreenSession.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        ScreenSession session = (ScreenSession) obj;

        // mId is left out, so a saved row and an unsaved copy with the same times and offsets
        // compare equal. This side's start and end must be non-null.
        return mStartTime.equals(session.mStartTime) &&
                mEndTime.equals(session.mEndTime) &&
                mStartTimeZoneOffset == session.mStartTimeZoneOffset &&
                mEndTimeZoneOffset == session.mEndTimeZoneOffset;
    }
}
