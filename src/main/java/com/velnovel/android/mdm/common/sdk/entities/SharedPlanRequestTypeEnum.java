/*
 * Lists the shared-plan request kinds and sends each across IPC as one int. The writing and
 * reading sides must therefore declare the constants in the same order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shared-plan request that a SharedPlanResponse answers. Parcelled by ordinal.
 */
public enum SharedPlanRequestTypeEnum implements Parcelable {
    /**
     * writeToParcel sends ordinal(), so SendGroupSyncRequest travels as 0 and
     * FetchAllSharedPlanTriggeredAlerts as 18. Inserting or reordering constants changes what an
     * existing parcel decodes to.
     */
    SendGroupSyncRequest,
    SendGroupFetchRequestWithPin,
    SendGroupFetchServerIdOnlyRequestWithPin,
    SendGroupUpdateRequest,
    SendGroupDeleteRequest,
    SendGroupCreateRequest,
    SendGroupPinUpdateRequest,
    SendGroupJoinRequest,
    SendDeviceRegisterRequest,
    SendDeviceDeletionRequest,
    SendCombinedJoinAndRegisterRequest,
    SendGroupLeaveRequest,
    SendStatsFetchRequest,
    SendStatsReportRequest,
    SendStatsDetailFetchRequest,
    FetchUsageForSharedPlanUser,
    FetchUsageForSharedPlanDevice,
    FetchUsageForSharedPlanGroup,
    FetchAllSharedPlanTriggeredAlerts;

    public static final Parcelable.Creator<SharedPlanRequestTypeEnum> CREATOR = new Parcelable.Creator<SharedPlanRequestTypeEnum>() {
        @Override
        public SharedPlanRequestTypeEnum createFromParcel(Parcel in) {
            // Uses the int written by writeToParcel as an index into values(); any value outside
            // 0..18 throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public SharedPlanRequestTypeEnum[] newArray(int size) {
            return new SharedPlanRequestTypeEnum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
