/*
 * Holds one named string setting as a row of the persistent_context table, with a unique, non-null
 * key and a non-null value. It can be passed between components as a Parcel. Values are always
 * stored as text and converted on read by getValueAsLong or getValueAsInt.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

@DatabaseTable(tableName = "persistent_context")
public class PersistentContext implements Parcelable {
    public static final Parcelable.Creator<PersistentContext> CREATOR = new PersistentContextCreator();
    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;
    /**
     * The unique constraint allows one row per key, so inserting a second context with an existing
     * key fails in the database instead of adding a duplicate.
     */
    @DatabaseField(canBeNull = false, unique = true, columnName = "key")
    private String mKey;
    @DatabaseField(canBeNull = false, columnName = "value")
    private String mValue;

    public PersistentContext() {
    }

    public PersistentContext(final String key, final String value) {
        mKey = key;
        mValue = value;
    }

    public PersistentContext(final Parcel source) {
        readFromParcel(source);
    }

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(final String key) {
        mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(final String value) {
        mValue = value;
    }

    /**
     * Records are paired by key alone, ignoring id and value, and this throws if this object's key
     * is null.
     */
    public boolean isEquivalentForDatabaseMigration(final PersistentContext persistentContext) {
        return mKey.equals(persistentContext.getKey());
    }

    /**
     * Throws NumberFormatException when the value is not a decimal long. For example, "42" gives
     * 42, but "4.2" or a null value throws.
     */
    public long getValueAsLong() {
        return Long.parseLong(mValue);
    }

    /**
     * Same parsing limited to int range: "3000000000" exceeds Integer.MAX_VALUE and throws here,
     * although getValueAsLong accepts it.
     */
    public int getValueAsInt() {
        return Integer.parseInt(mValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mId);
        dest.writeString(mKey);
        dest.writeString(mValue);
    }

    private void readFromParcel(final Parcel source) {
        mId = source.readInt();
        mKey = source.readString();
        mValue = source.readString();
    }

    private List<String> getFields() {
        final List<String> fieldsAsStringList = new ArrayList<String>();
        fieldsAsStringList.add(TbirdLogger.format("mId [%d]", mId));
        fieldsAsStringList.add(TbirdLogger.format("mKey [%s]", mKey));
        fieldsAsStringList.add(TbirdLogger.format("mValue [%s]", mValue));
        return fieldsAsStringList;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }
}
