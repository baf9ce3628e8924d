/*
 * Carries the outcome of an import or export, namely a content type, a success flag and a path, as
 * a Parcelable. Fields are written and read in a fixed order: type, flag byte, path.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ImportExportResponse implements Parcelable {

    private ImportExportResponseTypeEnum mContentType;
    
    private boolean mResult;
    
    private String mPath;
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable writes the class name ahead of the value, which is why readParcelable
        // needs a class loader that can find ImportExportResponseTypeEnum.
        out.writeParcelable(mContentType, flags);
        // The boolean travels as one byte, 1 or 0, and the read side treats only 1 as true.
        out.writeByte((byte) (mResult ? 1 : 0));
        out.writeString(mPath);      
    }

    public static final Parcelable.Creator<ImportExportResponse> CREATOR = new ImportExportResponseCreator();

    public ImportExportResponse() {

    }
    
    public ImportExportResponse(Parcel in) {
    	readFromParcel(in);
    }

    public ImportExportResponseTypeEnum getType() {
        return mContentType;
    }

    public void setType(ImportExportResponseTypeEnum contentType) {
        mContentType = contentType;
    }

    public boolean getResult() {
        return mResult;
    }

    public void setResult(boolean result) {
        mResult = result;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    private void readFromParcel(Parcel in) {

        mContentType = in.readParcelable(ImportExportResponseTypeEnum.class.getClassLoader());
        mResult = in.readByte() == 1;
        mPath = in.readString();
    }
}
