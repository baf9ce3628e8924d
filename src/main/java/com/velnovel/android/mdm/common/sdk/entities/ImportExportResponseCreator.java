/*
 * Unparcels ImportExportResponse values by handing the parcel to the ImportExportResponse
 * constructor, which holds the read order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ImportExportResponse from what its writeToParcel wrote.
 */
public class ImportExportResponseCreator implements Parcelable.Creator<ImportExportResponse> {
    @Override
    public ImportExportResponse createFromParcel(Parcel in) {
        return new ImportExportResponse(in);
    }

    @Override
    public ImportExportResponse[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new ImportExportResponse[size];
    }
}
