package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups per-app usage lists by the start time of each grouping interval.
 */
public class BucketedAppUsage implements Parcelable, Serializable {

	/* Public Constants */
	public static final Parcelable.Creator<BucketedAppUsage> CREATOR = new BucketedAppUsageCreator();
	
	
	/* Member Variables */
	/** Defines the Epoch Time. */
	private long mBucketEpoch;
	/** Defines the UTC Grouping interval size. */
	private IntervalTypeEnum mGroupingIntervalType;
	/** Defines the number of grouping intervals included in each bucket. */
	private int mGroupingIntervalCount;
	
	/** Contains the bucket of app specific usage data. The key is defined as the epoch timestamp
	 *	containing the specified number of units marking the beginning of the grouping interval. */
	private HashMap<Long, List<Usage>> mUsage;

	
	/* Constructors */
	public BucketedAppUsage() {
		// Starts with an empty map, so add() and get() work without a setUsage() call.
		// mBucketEpoch and mGroupingIntervalCount default to 0.
		this.mGroupingIntervalType = IntervalTypeEnum.Unknown;
		this.mUsage = new HashMap<Long, List<Usage>>();
	}
	
	public BucketedAppUsage(Parcel in) {
		this.readFromParcel(in);
	}
	
	/**
	 * @return Defines the Epoch Time.
	 */
	public long getBucketEpoch() {
		return mBucketEpoch;
	}
	
	/**
	 * @param bucketEpoch the bucketEpoch to set.
	 */
	public void setBucketEpoch(long bucketEpoch) {
		this.mBucketEpoch = bucketEpoch;
	}
	
	/**
	 * @return the groupingIntervalType.
	 */
	public IntervalTypeEnum getGroupingIntervalType() {
		return mGroupingIntervalType;
	}
	
	/**
	 * @param groupingIntervalType the groupingIntervalType to set.
	 */
	public void setGroupingIntervalType(IntervalTypeEnum groupingIntervalType) {
		this.mGroupingIntervalType = groupingIntervalType;
	}
	
	/**
	 * @return the groupingIntervalCount.
	 */
	public int getGroupingIntervalCount() {
		return mGroupingIntervalCount;
	}
	
	/**
	 * @param groupingIntervalCount the groupingIntervalCount to set.
	 */
	public void setGroupingIntervalCount(int groupingIntervalCount) {
		this.mGroupingIntervalCount = groupingIntervalCount;
	}
	
	/**
	 * Contains the bucket of app specific usage data. The key is defined as the epoch timestamp
	 *	containing the specified number of units marking the beginning of the grouping interval. 
	 */
	public HashMap<Long, List<Usage>> getUsage() {
		return mUsage;
	}
	
	/**
	 * Contains the bucket of app specific usage data. The key is defined as the epoch timestamp
	 *	containing the specified number of units marking the beginning of the grouping interval. 
	 */
	public void setUsage(HashMap<Long, List<Usage>> usage) {
		this.mUsage = usage;
	}
	
	/**
	 * Adds a list of app usage to be displayed in a specific bucket.
	 * @param epochTime Epoch time marking the start of the grouping interval.
	 * @param bucket List of app usage to display.
	 */
	public void add(Long epochTime, List<Usage> bucket) {
		this.mUsage.put(epochTime, bucket);
	}

	/**
	 * Gets a list of app usage in a certain bucket.
	 * @param epochTime Epoch time marking the start of the grouping interval.
	 * @return List of app usage.
	 */
	public List<Usage> get(Long epochTime) {
		// Returns null both when the key is absent and when null was stored under that key.
		if (this.mUsage.containsKey(epochTime)) {
			return this.mUsage.get(epochTime);
		}
		else {
			return null;
		}
	}
	
	/**
	 * @return true if there is no usage.
	 */
	public boolean isEmpty() {
		return this.mUsage.isEmpty();
	}
	
	/**
	 * @return the number of non-empty buckets.
	 */
	public int count() {
		// Counts map keys, so a key whose list is empty still counts as a bucket.
		return this.mUsage.size();
	}
	
	/**
	 * @return the list of non-empty buckets.
	 */
	public List<Long> getBuckets() {
		if (this.count() == 0) {
			return new ArrayList<Long>();
		}
		else {
			return new ArrayList<Long>(this.mUsage.keySet());
		}
	}
	
	/**
	 * Gets the total usage of a given bucket.
	 * @param epochTime Epoch time of the bucket.
	 * @return Total bucket usage.
	 */
	public long getBucketTotalUsage(Long epochTime) {
		// An unknown bucket gives 0.
		long totalUsage = 0;
		List<Usage> dataUsage = this.get(epochTime);
		if (dataUsage != null) {
			for(Usage data : dataUsage) {
				totalUsage += data.getTotalUsage();
			}
		}
		return totalUsage;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel reads these fields in the same order. The map is written generically, so
		// its values must be types that Parcel can write.
		dest.writeLong(this.mBucketEpoch);
		dest.writeParcelable(this.mGroupingIntervalType, flags);
		dest.writeInt(this.mGroupingIntervalCount);
		dest.writeMap(this.mUsage);
	}
	
	private void readFromParcel(Parcel in) {
		this.mBucketEpoch = in.readLong();
		this.mGroupingIntervalType = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
		this.mGroupingIntervalCount = in.readInt();
		// Uses the Usage class loader so the Usage values in the lists can be rebuilt.
		this.mUsage = in.readHashMap(Usage.class.getClassLoader());
	}
}
