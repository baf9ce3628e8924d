package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one device-wide Usage for each grouping-interval start time.
 */
public class BucketedUsage implements Parcelable, Serializable {

	/* Public Constants */
	public static final Parcelable.Creator<BucketedUsage> CREATOR = new BucketedUsageCreator();
	
	
	/* Member Variables */
	/** Defines the Epoch Time. */
	private long mBucketEpoch;
	/** Defines the UTC Grouping interval size. */
	private IntervalTypeEnum mGroupingIntervalType;
	/** Defines the number of grouping intervals included in each bucket. */
	private int mGroupingIntervalCount;
	
	/** Contains the bucket of device usage data. The key is defined as the epoch timestamp
	 *	containing the specified number of units marking the beginning of the grouping interval. */
	private HashMap<Long, Usage> mUsage;

	
	/* Constructors */
	public BucketedUsage() {
		// The default constructor leaves the map empty, so the map getters and add() can be called
		// on a fresh instance.
		this.mBucketEpoch = 0;
		this.mGroupingIntervalType = IntervalTypeEnum.Unknown;
		this.mUsage = new HashMap<Long, Usage>();
	}
	
	public BucketedUsage(Parcel in) {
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
	 * @return the usage.
	 */
	public HashMap<Long, Usage> getUsage() {
		return mUsage;
	}
	
	/**
	 * @param usage the usage to set.
	 */
	public void setUsage(HashMap<Long, Usage> usage) {
		this.mUsage = usage;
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
	 * Adds device usage to be displayed in a specific bucket.
	 * @param epochTime Epoch time marking the start of the grouping interval.
	 * @param bucket Device usage to display.
	 */
	public void add(Long epochTime, Usage bucket) {
		// Adding with an existing key replaces the Usage stored there.
		this.mUsage.put(epochTime, bucket);
	}
	
	/**
	 * Gets device usage in a certain bucket.
	 * @param epochTime Epoch time marking the start of the grouping interval.
	 * @return Device usage.
	 */
	public Usage getBucketUsage(Long epochTime) {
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
	 * Gets the largest total usage among all buckets.
	 * @return maximum bucket usage.
	 */
	public long getMaxBucketSize() {
		// Starts at 0, so an empty map gives 0. Each stored value must be non-null, or
		// getTotalUsage() fails.
		long maxUsage = 0;
		for (Long epochTime : this.getBuckets()) {
			// Max the total usage.
			maxUsage = Math.max(maxUsage, this.getBucketUsage(epochTime).getTotalUsage());
		}
		return maxUsage;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel exactly.
		dest.writeLong(this.mBucketEpoch);
		dest.writeParcelable(this.mGroupingIntervalType, flags);
		dest.writeInt(this.mGroupingIntervalCount);
		dest.writeMap(this.mUsage);
	}
	
	private void readFromParcel(Parcel in) {
		this.mBucketEpoch = in.readLong();
		this.mGroupingIntervalType = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
		this.mGroupingIntervalCount = in.readInt();
		// The Usage class loader is needed so the map values can be unparcelled.
		this.mUsage = in.readHashMap(Usage.class.getClassLoader());
	}
}
