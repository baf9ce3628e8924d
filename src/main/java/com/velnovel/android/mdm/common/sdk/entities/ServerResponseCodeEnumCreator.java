/*
 * Turns a parcelled int back into a ServerResponseCodeEnum by indexing the constants in
 * declaration order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the ordinal that writeToParcel wrote.
 */
public class ServerResponseCodeEnumCreator implements Parcelable.Creator<ServerResponseCodeEnum> {
    @Override
    public ServerResponseCodeEnum createFromParcel(Parcel in) {
        // The int is a position, not a response code value. An index outside values() throws, and
        // reordering the constants changes the mapping.
        return ServerResponseCodeEnum.values()[in.readInt()];
    }

    @Override
    public ServerResponseCodeEnum[] newArray(int size) {
        return new ServerResponseCodeEnum[size];
    }
}
