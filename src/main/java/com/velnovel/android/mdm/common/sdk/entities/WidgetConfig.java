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
 * Represents the config data for a widget instance
 *
 */
@DatabaseTable(tableName = "widget_config")
public class WidgetConfig implements Parcelable
{
    private static final String TAG = "WidgetConfig";

    // Widget types
    public static final int TYPE_PLAN = 1;

    /**
     * id = true without generatedId, so ORMLite never assigns this key. The caller must set it to
     * the App Widget id before creating the row.
     */
    @DatabaseField(columnName = "id", id = true)
    private int mId;

    @DatabaseField(columnName = "type")
    private int mType;

    @DatabaseField(columnName = "width")
    private int mWidth;

    @DatabaseField(columnName = "height")
    private int mHeight;

    @DatabaseField(columnName = "page")
    private int mPage;

    public WidgetConfig()
    {
        super();
    }

    /**
     * Used by the Parcelable creator. The fields are filled only from the parcel.
     */
    public WidgetConfig(Parcel src)
    {
        super();
        readFromParcel(src);
    }

    /**
     * Gets the App Widget id that corresponds to this config
     */
    public int getId()
    {
        return mId;
    }

    /**
     * Sets the App Widget id that corresponds to this config
     */
    public void setId(int id)
    {
        mId = id;
    }

    /**
     * Gets the widget type
     */
    public int getType()
    {
        return mType;
    }

    /**
     * Sets the widget type
     */
    public void setType(int type)
    {
        mType = type;
    }

    /**
     * Gets how wide the widget is displayed
     */
    public int getWidth()
    {
        return mWidth;
    }

    /**
     * Sets how wide the widget is displayed
     */
    public void setWidth(int width)
    {
        mWidth = width;
    }

    /**
     * Gets how tall the widget is displayed
     */
    public int getHeight()
    {
        return mHeight;
    }

    /**
     * Sets how tall the widget is displayed
     */
    public void setHeight(int height)
    {
        mHeight = height;
    }

    /**
     * The zero-based page of the home screen to display this widget on
     */
    public int getPage()
    {
        return mPage;
    }

    /**
     * The zero-based page of the home screen to display this widget on
     */
    public void setPage(int page)
    {
        mPage = page;
    }

    // Parcelable implementation

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<WidgetConfig> CREATOR = new WidgetConfigCreator();

    /**
     * Fields are written in a fixed order that readFromParcel reads back one by one. Adding a
     * field means adding it at the same position in both methods.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeInt(mType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mPage);
    }

    private void readFromParcel(Parcel src)
    {
        mId = src.readInt();
        mType = src.readInt();
        mWidth = src.readInt();
        mHeight = src.readInt();
        mPage = src.readInt();
    }

    /**
     * Gets the fields for this instance
     */
    private List<String> getFields()
    {
        List<String> values = new ArrayList<String>();
        values.add(TbirdLogger.format("mId [%d]", mId));
        values.add(TbirdLogger.format("mType [%d]", mType));
        values.add(TbirdLogger.format("mPage [%d]", mPage));
        values.add(TbirdLogger.format("mWidth [%d]", mWidth));
        values.add(TbirdLogger.format("mHeight [%d]", mHeight));
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof WidgetConfig) {
            WidgetConfig config = (WidgetConfig) o;
            // When both ids are non-zero, the id alone decides equality. If one id is 0 and the
            // other is not, the first check in the else branch already fails, so an unsaved config
            // only equals another unsaved config with the same type, size and page.
            if (mId != 0 && config.getId() != 0) {
                return mId == config.getId();
            } else {
                return (mId == config.getId() &&
                        mPage == config.getPage() &&
                        mWidth == config.getWidth() &&
                        mHeight == config.getHeight() &&
                        mType == config.getType());
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }
}
