package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.FileChooserActivity;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.gui.LocationTypes.IconSize;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The {@code LocationConstants} is a special object which contains the data
 * used to describe file system locations within the application. Categories
 * must be viewed as the essential types of data for the location.
 * <p>
 * NOTE: Specific subclasses may place restrictions on which elements are
 * included in the object.
 */
public class LocationConstants {

    /**
     * The various types of shortcuts
     *
     */
    public enum ShortcutType {
        LOCATION, SEARCH, DEFAULT, NAV_BOOKMARK, USER_SEARCH, RECENT, PRIMARY, NAV_LOCATIONS, NAV_SEARCHES, ACCOUNT, CLOUD, HOME_FILE_TYPE, NETWORK_LOCATION, USB_LOCATION
    }

    /**
     * The possible keys used within a shortcut
     */
    private enum ShortcutKey {
        timeStamp, isBookmark, r_name, r_icon_type, l_name, editable, databaseId, hidden, home_icon, persistent
    }

    /**
     * Every field lives in this bundle under string keys; toString serializes it and toIntent
     * copies all of it into the extras.
     */
    Bundle data = new Bundle();

    protected void normalize() {
    }

    /**
     * Constructs a new {@code LocationConstants} holding only the version.
     */
    public LocationConstants() {
        data.putInt("_ver", 1);
    }

    /**
     * Constructs a new {@code LocationConstants} from the given JSON string.
     *
     * @param shortcutString the JSON form of the shortcut
     */
    public LocationConstants(String shortcutString) {
        // Parse failures are logged and leave an empty bundle
        try {
            data = BundleUtils.jsonToBundle(shortcutString);
        } catch (final JSONException e) {
            AppLog.error(LocationConstants.class, e);
        }
        // Covers jsonToBundle returning null. Unlike the other constructors, no "_ver" is added
        // when the JSON lacks it.
        if (data == null) {
            data = new Bundle();
        }
    }

    /**
     * Constructs a new {@code LocationConstants} and places the bundle
     * data into the constants.
     *
     * @param urlData the values to copy
     */
    public LocationConstants(Bundle urlData) {
        // Bundle.putAll copies the mappings, not the values, so the category list and other lists
        // stay shared with urlData.
        if (urlData != null) {
            // Copy the values rather than keeping the caller's bundle
            data.putAll(urlData);
        }
        // An incoming version is kept; only a missing one becomes 1.
        if (!data.containsKey("_ver")) {
            data.putInt("_ver", 1);
        }
    }

    /**
     * Sets the action of the intent built from this shortcut.
     *
     * @param action the intent action
     */
    public void setAction(String action) {
        data.putString("action", action);
    }

    public String getAction() {
        return data.getString("action");
    }

    public void setType(String type) {
        data.putString("type", type);
    }

    public void setFileType(MimeType mimeType) {
        setFileType(mimeType, true);
    }

    /**
     * With getIconType false, any stored icon type is left as it was.
     */
    public void setFileType(MimeType mimeType, boolean getIconType) {
        data.putString("type", mimeType.toString());
        if (getIconType) {
            setIconType(LocationTypes.getIconType(mimeType));
        }
    }

    public String getType() {
        return data.getString("type");
    }

    public Bundle addCategory(ShortcutType type) {
        return addCategoryName(type.name());
    }

    /**
     * There is no duplicate check. Adding an existing name stores it twice, and removeCategory
     * then removes only the first copy.
     */
    public Bundle addCategoryName(String category) {
        ArrayList<String> categories = getCategories();
        categories.add(category);
        return data;
    }

    public Bundle addCategories(ShortcutType... types) {
        ArrayList<String> categories = getCategories();
        for (ShortcutType t : types) {
            categories.add(t.name());
        }
        return data;
    }

    public Bundle addCategoryNames(List<String> categoryNames) {
        ArrayList<String> categories = getCategories();
        for (String name : categoryNames) {
            categories.add(name);
        }
        return data;
    }

    /**
     * Returns the list of category names, creating and storing an empty one
     * if none is set. The returned list is the one held in the bundle.
     */
    public ArrayList<String> getCategories() {
        // Because the stored list is returned live, the add methods change the bundle without
        // putting the list back.
        ArrayList<String> categories = data
                .getStringArrayList("category");
        if (categories == null) {
            categories = new ArrayList<String>();
            data.putStringArrayList("category", categories);
        }
        return categories;
    }

    /**
     * The containsKey check lets a stored false or 0 differ from an absent key.
     */
    public boolean getBooleanExtra(String key, boolean defaultValue) {
        if (!data.containsKey(key)) {
            return defaultValue;
        }
        return data.getBoolean(key);
    }

    public int getIntExtra(String key, int defaultValue) {
        if (!data.containsKey(key)) {
            return defaultValue;
        }
        return data.getInt(key);
    }

    public long[] getLongArrayExtra(String key) {
        return data.getLongArray(key);
    }

    public String getStringExtra(String key) {
        return data.getString(key);
    }

    public boolean hasCategory(ShortcutType type) {
        return getCategories().contains(type.name());
    }

    /**
     * With no types given, this returns true.
     */
    public boolean hasCategories(ShortcutType... types) {
        List<String> categories = getCategories();
        for (ShortcutType t : types) {
            if (!categories.contains(t.name())) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no types given, this returns false.
     */
    public boolean hasAnyCategory(ShortcutType... types) {
        List<String> categories = getCategories();
        for (ShortcutType t : types) {
            if (categories.contains(t.name())) {
                return true;
            }
        }
        return false;
    }

    public Bundle putBooleanExtra(String key, boolean value) {
        data.putBoolean(key, value);
        return data;
    }

    public Bundle putIntExtra(String key, int value) {
        data.putInt(key, value);
        return data;
    }

    public Bundle putStringExtra(String key, String string) {
        data.putString(key, string);
        return data;
    }

    public Bundle putStringArrayListExtra(String key, ArrayList<String> list) {
        data.putStringArrayList(key, list);
        return data;
    }

    public void removeCategory(ShortcutType type) {
        getCategories().remove(type.name());
    }

    public void removeExtra(String key) {
        data.remove(key);
    }

    public Bundle setComponent(ComponentName componentClass) {
        data.putString("component",
                componentClass.flattenToString());
        return data;
    }

    public ComponentName getComponent() {
        final String objectName = data.getString("component");
        if (objectName == null) {
            return null;
        }
        // Returns null when the stored string has no '/' separator.
        return ComponentName.unflattenFromString(objectName);
    }

    /**
     * Sets the component class using the application's package name.
     *
     * @param componentClass the activity class to launch
     */
    public void setComponentClass(Class<?> componentClass) {
        // The package is always the app's own, whatever package the class is in.
        final String className = componentClass.getName();
        ComponentName cn = new ComponentName(ASTRO.getAppContext().getPackageName(),
                className);
        setComponent(cn);
    }

    public Bundle setFlags(int flags) {
        data.putInt("flags", flags);
        return data;
    }

    /**
     * Returns 0 when unset. The init methods treat 0 as unset, so an explicitly stored 0 is
     * replaced by their defaults.
     */
    public int getFlags() {
        return data.getInt("flags");
    }

    public Bundle putLongArrayExtra(String key, long[] values) {
        data.putLongArray(key, values);
        return data;
    }

    public Bundle putParcelableArrayListExtra(String key, ArrayList<? extends Parcelable> parcelables) {
        data.putParcelableArrayList(key, parcelables);
        return data;
    }

    /**
     * Clearing the bookmark leaves the editable flag as it is.
     */
    public Bundle setNavBookmark(boolean isNav) {
        if (isNav) {
            if (!hasCategory(ShortcutType.NAV_BOOKMARK)) {
                addCategory(ShortcutType.NAV_BOOKMARK);
            }
            // Bookmarks are always editable
            setEditable(true);
        } else if (hasCategory(ShortcutType.NAV_BOOKMARK)) {
            removeCategory(ShortcutType.NAV_BOOKMARK);
        }
        return data;
    }

    public boolean isNavBookmark() {
        return hasCategory(ShortcutType.NAV_BOOKMARK);
    }

    public Bundle setLabelName(String name) {
        data.putString(ShortcutKey.l_name.name(), name);
        return data;
    }

    public Bundle setNameResId(int resId) {
        data.putInt(ShortcutKey.r_name.name(), resId);
        return data;
    }

    public int getNameResId() {
        return data.getInt(ShortcutKey.r_name.name());
    }

    /**
     * A stale resource id throws inside getString; the error is logged and the generic shortcut
     * string is used.
     */
    public String getDefaultName() {

        final int nameResId = getNameResId();

        // If we have a resource id, then use it
        if (nameResId != 0) {

            try {

                return ASTRO.getAppContext().getString(nameResId);
            } catch (final Exception e) {

                AppLog.error(this, e);
            }
        }
        return ASTRO.getAppContext().getString(R.string.shortcut);
    }

    /**
     * A stored empty label is returned as is rather than falling back.
     */
    public String getName() {
        // First, check for a label name
        final String labelName = data.getString(ShortcutKey.l_name.name());
        if (labelName != null) {
            return labelName;
        }
        return getDefaultName();
    }

    public Bundle setIconType(LocationType type) {
        data.putString(ShortcutKey.r_icon_type.name(), type.name());
        return data;
    }

    /**
     * Attempts to return the icon type. If the icon type is invalid or not set,
     * then the passed-in default is returned.
     *
     * @param defaultIconType the icon type to use if none is found
     */
    public LocationType getIconTypeOr(LocationType defaultIconType) {
        // valueOf throws for a name not in LocationType, such as one removed since it was stored;
        // the default is returned then.
        Optional<String> iconType = getIconTypeName();
        try {
            return iconType.isPresent() ? LocationType.valueOf(iconType.get())
                    : defaultIconType;
        } catch (final Exception ignored) {
            AppLog.error(this, ignored);
        }
        return defaultIconType;
    }

    public Optional<String> getIconTypeName() {
        return Optional.fromNullable(data.getString(ShortcutKey.r_icon_type.name()));
    }

    public void setHomeIcon(LocationType type) {
        data.putString(ShortcutKey.home_icon.name(), type.name());
    }

    public int getDefaultHomeIconSize() {
        return getHomeIconSize(IconSize.MEDIUM);
    }

    /**
     * When no name is stored or it is unknown, the result is the MEDIUM FILE icon whatever size
     * was asked for.
     */
    public int getHomeIconSize(IconSize size) {
        try {
            return LocationType.valueOf(data.getString(ShortcutKey.home_icon.name())).getResource(size);
        } catch (final Exception ignored) {

        }
        return LocationType.FILE.getResource(IconSize.MEDIUM);
    }


    public MimeType getFileType() {
        return MimeType.parse(getType());
    }

    @Override
    public String toString() {
        // Normalizes first so subclass adjustments are serialized. Returns "" when conversion
        // fails.
        normalize();
        try {
            return BundleUtils.bundleToJson(data);
        } catch (final JSONException e) {
            AppLog.error(LocationConstants.class, e);
        }
        return "";
    }

    public Bundle setTimeStamp(long value) {
        data.putLong(ShortcutKey.timeStamp.name(), value);
        return data;
    }

    public Bundle updateTimeStamp() {
        data.putLong(ShortcutKey.timeStamp.name(), System.currentTimeMillis());
        return data;
    }

    public long getTimeStamp() {
        return data.getLong(ShortcutKey.timeStamp.name(), 0);
    }

    /**
     * Defaults when unset: editable true, hidden false, databaseId -1, timeStamp 0.
     */
    public boolean isEditable() {
        return data.getBoolean(ShortcutKey.editable.name(), true);
    }

    /**
     * A null Boolean throws NullPointerException when unboxed for putBoolean.
     */
    public Bundle setEditable(Boolean value) {
        data.putBoolean(ShortcutKey.editable.name(), value);
        return data;
    }

    public boolean isHidden() {
        return data.getBoolean(ShortcutKey.hidden.name(), false);
    }

    public Bundle setHidden(Boolean value) {
        data.putBoolean(ShortcutKey.hidden.name(), value);
        return data;
    }

    /**
     * Whether the shortcut is a stored row of the shortcut table.
     */
    public Bundle setPersistent(boolean persistent) {
        data.putBoolean(ShortcutKey.persistent.name(), persistent);
        return data;
    }

    public long getDatabaseId() {
        return data.getLong(ShortcutKey.databaseId.name(), -1);
    }

    public Bundle setDatabaseId(long value) {
        data.putLong(ShortcutKey.databaseId.name(), value);
        return data;
    }

    /**
     * getName returns an empty string only for a stored empty label, since getDefaultName always
     * yields a string. Only then is the r_name branch reached.
     */
    public String getDisplayName(Context ctx) {
        // A name is used first if there is one
        if (!Strings.isNullOrEmpty(getName())) {
            return getName();
        }
        // else fall back to the name resource id
        try {
            int resId = data.getInt(ShortcutKey.r_name.name(), 0);
            if (resId == 0) {
                // Throws so that a zero id shares the catch path that returns "Shortcut".
                AppLog.warn(this, "Resource not found shortcut:", this);
                throw new Resources.NotFoundException();
            } else {
                return ctx.getString(resId);
            }
        } catch (Resources.NotFoundException e) {
            AppLog.error(this, e);
            return "Shortcut";
        }
    }

    /**
     * The new empty list is not stored anywhere.
     */
    public static final <T> ArrayList<T> orEmpty(ArrayList<T> value) {
        return value == null ? new ArrayList<T>() : value;
    }

    /**
     * Return the list of values for the given key, never null.
     */
    public ArrayList<String> getStringArrayListExtra(String EXTRA_GROUP_ITEMS) {
        ArrayList<String> items = data
                .getStringArrayList(EXTRA_GROUP_ITEMS);
        if (items == null) {
            // The new empty list is stored in the bundle
             items = new ArrayList<String>();
            data.putStringArrayList(EXTRA_GROUP_ITEMS, items);
        }
        return items;
    }

    /**
     * The return is non-null so you can process and add values back
     *
     * @param key the extra's key
     */
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String key) {
        // A key that is present but holds null returns null here, not a new list.
        if (!data.containsKey(key)) {
            ArrayList<T> list = new ArrayList<T>();
            data.putParcelableArrayList(key, list);
            return list;
        }
        return data.getParcelableArrayList(key);
    }


    /**
     * Normalizes the shortcut and returns its backing bundle.
     */
    public Bundle getExtras() {
        normalize();
        return data;
    }

    /**
     * Transforms the shortcut into an Intent.
     * Multiple calls to this method will not return the same Intent.
     * <p>
     * Do not change the Intent's categories or adjust its Bundle. It's a copy.
     */
    public Intent toIntent() {
        // Normalizes before reading the fields, so the intent reflects subclass adjustments.
        normalize();
        String action = getAction();
        String type = getType();
        ArrayList<String> categories = getCategories();

        ComponentName componentName = getComponent();
        // Shortcuts may still name MainActivity; they are mapped to MainActivity2.
        componentName = fixComponent(componentName);
        int flags = getFlags();

        Intent intent = new Intent(action);
        intent.setType(type);
        for (String category : categories) {
            intent.addCategory(category);
        }
        intent.setComponent(componentName);
        intent.setFlags(flags);
        // The whole bundle, including action, flags and the category list, is also copied as
        // extras; fromIntent rebuilds shortcuts from these extras.
        intent.putExtras(data);
        return intent;
    }

    /**
     * Makes sure the component name is correct.
     *
     * @param componentName the stored component
     */
    private ComponentName fixComponent(ComponentName componentName) {
        // Keeps the package and replaces only the class name.
        if (componentName != null && "com.weltaza.astro.MainActivity".equals(componentName.getClassName())) {
            return new ComponentName(componentName.getPackageName(), "com.weltaza.astro.MainActivity2");
        } else {
            return componentName;
        }
    }

    /**
     * Launches the Intent version of the constants for this object.
     *
     * @param activity the context to start the activity from
     * @param additionalData an intent whose values are filled into the launched intent, may be null
     */
    public void launch(Context activity, Intent additionalData) {
        Preconditions.checkNotNull(activity);

        Intent extraData = toIntent();

        AppLog.debug(this, "follow  additionalData:", additionalData);

        // Inside the chooser the stored component is replaced, so the shortcut reopens the chooser
        // on top of the existing one.
        if (activity instanceof FileChooserActivity) {
            extraData.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            extraData.setClass(activity, FileChooserActivity.class);
        }

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(activity instanceof Activity)) {
            AppLog.debug(this, "Launching the shortcut from a non-Activity context.");
            extraData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // If passed in intent is not null, then add it as extra data
        if (additionalData != null) {
            // With flags 0, fillIn sets action, type and categories only where the shortcut left
            // them unset. The component is kept, and extras are merged with additionalData's
            // values winning.
            extraData.fillIn(additionalData, 0);
        }

        AppLog.debug(this, "follow this:", IntentFormatter.format(extraData));

        activity.startActivity(extraData);
    }

}
