package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

/**
 * Represents a Wi-Fi network
 *
 */
@DatabaseTable(tableName = "wifi_network")
public class WifiNetwork implements Parcelable
{
    /**
     * generatedId lets the database assign the id on create. It stays 0 until the row is saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * bssid and ssid share one unique index name, so ORMLite makes a single composite unique
     * index. The pair must be unique, while the same BSSID with a different SSID is allowed.
     */
    @DatabaseField(columnName = "bssid", uniqueIndexName = "wifi_network_unique_index", canBeNull = false)
    private String mBssid;

    @DatabaseField(columnName = "ssid", uniqueIndexName = "wifi_network_unique_index", canBeNull = false)
    private String mSsid;

    @DatabaseField(columnName = "is_public")
    private boolean mIsPublic;

    public WifiNetwork()
    {
        super();
    }

    public WifiNetwork(Parcel src)
    {
        super();

        readFromParcel(src);
    }

    /**
     * Gets the locally assigned id of this network
     */
    public int getId()
    {
        return mId;
    }

    /**
     * Sets the locally assigned id of this network
     */
    public void setId(int id)
    {
        mId = id;
    }

    /**
     * Gets the BSSID for this network
     */
    public String getBssid()
    {
        return mBssid;
    }

    /**
     * Sets the BSSID for this network
     */
    public void setBssid(String bssid)
    {
        mBssid = bssid;
    }

    /**
     * Gets the user friendly name for this network
     */
    public String getSsid()
    {
        return mSsid;
    }

    /**
     * Sets the user friendly name for this network
     */
    public void setSsid(String ssid)
    {
        mSsid = ssid;
    }

    /**
     * Gets whether this network is public
     */
    public boolean getIsPublic()
    {
        return mIsPublic;
    }

    /**
     * Sets whether this network is public
     */
    public void setIsPublic(boolean isPublic)
    {
        mIsPublic = isPublic;
    }
    
    /**
     * Determines if this network is functionally equivalent to another network,
     * according to the rules required for database migration
     */
    public boolean isEquivalentForDatabaseMigration(WifiNetwork that)
    {
        // The id is ignored here, so matching rows from different databases count as equivalent
        // even when their ids differ.
        return StringUtils.equals(mBssid, that.getBssid()) &&
               StringUtils.equals(mSsid, that.getSsid()) &&
               mIsPublic == that.getIsPublic();
    }

    // Parcelable implementation

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<WifiNetwork> CREATOR = new WifiNetworkCreator();

    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match readFromParcel field for field.
        dest.writeInt(mId);
        dest.writeString(mBssid);
        dest.writeString(mSsid);
        dest.writeByte((byte)(mIsPublic ? 1 : 0));
    }

    private void readFromParcel(Parcel src)
    {
        mId = src.readInt();
        mBssid = src.readString();
        mSsid = src.readString();
        mIsPublic = src.readByte() == 1;
    }

    /**
     * Gets the fields for this instance
     */
    private List<String> getFields()
    {
        List<String> values = new ArrayList<String>();
        values.add(TbirdLogger.format("mId [%d]", mId));
        values.add(TbirdLogger.format("mBssid [%s]", mBssid));
        values.add(TbirdLogger.format("mSsid [%s]", mSsid));
        values.add(TbirdLogger.format("mIsPublic [%s]", String.valueOf(mIsPublic)));
        return values;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o != null && o instanceof WifiNetwork)
        {
            WifiNetwork that = (WifiNetwork)o;

            // When both sides are saved, only the id is compared. Otherwise the content is
            // compared, which calls equals on mBssid and mSsid, so both must be non-null on this
            // instance.
            if (mId != 0 && that.getId() != 0)
            {
                return mId == that.getId();
            }
            else
            {
                return mBssid.equals(that.getBssid()) && mSsid.equals(that.getSsid()) && mIsPublic == that.getIsPublic();
            }
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }
}
