/*
 * Holds the outcome of one shared plan request (the request's GUID and type, the server response
 * code, a success flag, usage, the related group, user and device, and any triggered alerts) and
 * carries it across Android Parcels. writeToParcel and readFromParcel must handle the fields in
 * exactly the same order, because a Parcel is read back sequentially. The Parcel constructor
 * delegates to readFromParcel, and CREATOR is what the framework uses to rebuild instances.
 * toString joins a summary from getFields that shows related objects only by id and the alert list
 * only by its size.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

/**
 * <p>
 * Properties that are required for a Shared Plan response
 * </p>
 */
public class SharedPlanResponse implements Parcelable {

    // ***********************
    // Constants
    // ***********************

    private static final String TAG = "SharedPlanResponse";

    // ***********************
    // Properties
    // ***********************

    /**
     * GUID of the request this response belongs to
     */
    private String mGuid;

    /**
     * The type of request that this response is for
     */
    private SharedPlanRequestTypeEnum mRequestType;

    /**
     * The server response code of this response
     */
    private ServerResponseCodeEnum mServerResponseCode;

    /**
     * The outcome of the request
     */
    private boolean mWasSuccessful;

    /**
     * The amount of usage associated with a request
     */
    private long mUsage;

    /**
     * The group associated with this request.
     */
    private SharedPlanGroup mSharedPlanGroup;

    /**
     * The {@link SharedPlanUser} associated with this {@link SharedPlanResponse}
     */
    private SharedPlanUser mSharedPlanUser;

    /**
     * The {@link SharedPlanDevice} associated with this {@link SharedPlanResponse}
     */
    private SharedPlanDevice mSharedPlanDevice;

    /**
     * Collection of {@link SharedPlanTriggeredAlert} that were triggered
     */
    private List<SharedPlanTriggeredAlert> mTriggeredAlerts;

    // ***********************
    // Constructors
    // ***********************

    public SharedPlanResponse() {

    }

    /**
     * Only the GUID and request type are set; the other fields keep their defaults: false, 0, or
     * null, including a null alert list.
     */
    public SharedPlanResponse(String guid, SharedPlanRequestTypeEnum requestType) {
        mGuid = guid;
        mRequestType = requestType;
    }

    /**
     * Expects the exact layout that writeToParcel produces; reading a parcel written any other way
     * misaligns every later field.
     */
    public SharedPlanResponse(Parcel in) {
        readFromParcel(in);
    }

    // ***********************
    // Getters/Setters
    // ***********************

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String value) {
        mGuid = value;
    }

    public SharedPlanRequestTypeEnum getRequestType() {
        return mRequestType;
    }

    public void setRequestType(SharedPlanRequestTypeEnum value) {
        mRequestType = value;
    }

    public ServerResponseCodeEnum getServerResponseCode() {
        return mServerResponseCode;
    }

    public void setServerResponseCode(ServerResponseCodeEnum value) {
        mServerResponseCode = value;
    }

    public boolean getWasSuccessful() {
        return mWasSuccessful;
    }

    public void setWasSuccessful(boolean value) {
        mWasSuccessful = value;
    }

    public long getUsage() {
        return mUsage;
    }

    public void setUsage(long value) {
        mUsage = value;
    }

    public SharedPlanGroup getSharedPlanGroup() {
        return mSharedPlanGroup;
    }

    public void setSharedPlanGroup(SharedPlanGroup value) {
        mSharedPlanGroup = value;
    }

    public SharedPlanUser getSharedPlanUser() {
        return mSharedPlanUser;
    }

    public void setSharedPlanUser(SharedPlanUser value) {
        mSharedPlanUser = value;
    }

    public SharedPlanDevice getSharedPlanDevice() {
        return mSharedPlanDevice;
    }

    public void setSharedPlanDevice(SharedPlanDevice value) {
        mSharedPlanDevice = value;
    }

    /**
     * Returns the held list itself, so a caller's changes to it show up in this response; it is
     * null unless set or read from a parcel.
     */
    public List<SharedPlanTriggeredAlert> getTriggeredAlerts() {
        return mTriggeredAlerts;
    }

    public void setTriggeredAlerts(List<SharedPlanTriggeredAlert> value) {
        mTriggeredAlerts = value;
    }

    // ***********************
    // Parcelable Implementation
    // ***********************

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are reported, so the flag stays 0.
        return 0;
    }

    /**
     * The sequence of writes below is the wire format, and any added, removed or reordered field
     * must be mirrored in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGuid);
        dest.writeParcelable(mRequestType, 0);
        dest.writeParcelable(mServerResponseCode, 0);
        // The boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mWasSuccessful ? 1 : 0));
        dest.writeLong(mUsage);
        dest.writeParcelable(mSharedPlanGroup, 0);
        dest.writeParcelable(mSharedPlanUser, 0);
        dest.writeParcelable(mSharedPlanDevice, 0);
        dest.writeList(mTriggeredAlerts);
    }

    private void readFromParcel(Parcel in) {
        // The list is created before reading because readList fills an existing list; a null list
        // written by writeToParcel therefore comes back empty rather than null.
        mTriggeredAlerts = new ArrayList<SharedPlanTriggeredAlert>();
        mGuid = in.readString();
        // Each nested read passes that type's class loader so the Parcelable can be resolved when
        // the parcel arrives in another process.
        mRequestType = in.readParcelable(SharedPlanRequestTypeEnum.class.getClassLoader());
        mServerResponseCode = in.readParcelable(ServerResponseCodeEnum.class.getClassLoader());
        // Only a byte of exactly 1 reads as true; any other value reads as false.
        mWasSuccessful = (in.readByte() == 1);
        mUsage = in.readLong();
        mSharedPlanGroup = in.readParcelable(SharedPlanGroup.class.getClassLoader());
        mSharedPlanUser = in.readParcelable(SharedPlanUser.class.getClassLoader());
        mSharedPlanDevice = in.readParcelable(SharedPlanDevice.class.getClassLoader());
        in.readList(mTriggeredAlerts, SharedPlanTriggeredAlert.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name when unmarshalling, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<SharedPlanResponse> CREATOR = new SharedPlanResponseCreator();

    /**
     * The long and int values passed to the format calls below are autoboxed into its varargs,
     * which is what the suppression covers.
     */
    @SuppressWarnings("boxing")
    private List<String> getFields() {

        final List<String> fields = new ArrayList<String>();

        fields.add(TbirdLogger.format("mGuid [%s]", mGuid));
        fields.add(TbirdLogger.format("mRequestType [%s]", mRequestType == null ? null : mRequestType.name()));
        fields.add(TbirdLogger.format("mServerResponseCOde [%s]", mServerResponseCode != null ? mServerResponseCode.name() : null));
        fields.add(TbirdLogger.format("mWasSuccessful [%s]", String.valueOf(mWasSuccessful)));
        fields.add(TbirdLogger.format("Usage [%d]", mUsage));
        // An absent group, user or device is logged as id 0, so it cannot be told apart from one
        // whose id is really 0.
        fields.add(TbirdLogger.format("mSharedPlanGroup [%d]", mSharedPlanGroup == null ? 0 : mSharedPlanGroup.getId()));
        fields.add(TbirdLogger.format("mSharedPlanUser [%d]", mSharedPlanUser == null ? 0 : mSharedPlanUser.getId()));
        fields.add(TbirdLogger.format("mSharedPlanDevice [%d]", mSharedPlanDevice == null ? 0 : mSharedPlanDevice.getId()));
        // Only the number of alerts is logged, not their contents; a null list and an empty list
        // both show 0.
        fields.add(TbirdLogger.format("mTriggeredAlerts [%d]", mTriggeredAlerts == null ? 0 : mTriggeredAlerts.size()));

        return fields;
    }

    @Override
    public String toString() {
        // The entries are joined with commas in the order getFields adds them, starting with the
        // GUID.
        return StringUtils.join(getFields(), ",");
    }
}
