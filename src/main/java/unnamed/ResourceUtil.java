/*
 * Looks up app resources by name and picks style, icon and caption resources by manufacturer and
 * OS level. Name lookups go through getResourceId, which tries the running package first and then
 * the package that owns R.style.Uap_Native8. Callers treat id 0 as not found and fall back to a
 * default string, color 0 or an empty caption.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.lorsatia.appsupport.R;

public class ResourceUtil {

    public static int getResourceId(Context context, String resourceName, String resourceType) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 for a missing name, which triggers the second lookup.
        int id = resources.getIdentifier(resourceName, resourceType, context.getPackageName());
        // the resources keep the manifest package when the application id renames it
        return id != 0 ? id : resources.getIdentifier(resourceName, resourceType, resources.getResourcePackageName(R.style.Uap_Native8));
    }

    public static String getStringByName(Context context, String resourceName) {
        return getStringOrDefault(context, resourceName, null);
    }

    public static String getStringOrDefault(Context context, String resourceName, String defaultValue) {
        int id = getResourceId(context, resourceName, "string" );
        // Found resources always have a positive id; a null defaultValue makes getStringByName
        // return null for a missing name.
        if (id > 0) {
            return context.getResources().getString(id);
        }
        return defaultValue;
    }

    public static int getColorByName(Context context, String resourceName) {
        int id = getResourceId(context, resourceName, "color" );
        // A missing color yields 0, which is also the value of transparent black, so callers
        // cannot tell the two apart.
        return id > 0 ? context.getResources().getColor(id) : 0;
    }

    public static int getUapStyle() {
        // On either branch API 26 (O) and above selects Uap_Samsung8 or Uap_Native8, older systems
        // Uap_Samsung6 or Uap_Native5.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.style.Uap_Samsung8 : R.style.Uap_Samsung6;
        } else {
            return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.style.Uap_Native8 : R.style.Uap_Native5;
        }
    }

    public static int getUapIcon() {
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            // Below O both branches use ic_back_white; only from O upward does the icon differ by
            // manufacturer.
            return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.drawable.ic_chevron_left : R.drawable.ic_back_white;
        } else {
            return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.drawable.ic_back : R.drawable.ic_back_white;
        }
    }

    public static String getPermissionCaption(TypedArray a) {
        int permissionCaptionId = -1;
        // With both attributes set, Samsung devices read the samsung caption and others the plain
        // one; with only one set it is used on any device, and with neither the result is an empty
        // string.
        if(a.hasValue(R.styleable.AAUapPermissionView_permission_caption_samsung) && a.hasValue(R.styleable.AAUapPermissionView_permission_caption)) {
            permissionCaptionId = Build.MANUFACTURER.equalsIgnoreCase("samsung") ? R.styleable.AAUapPermissionView_permission_caption_samsung : R.styleable.AAUapPermissionView_permission_caption;
        } else if(a.hasValue(R.styleable.AAUapPermissionView_permission_caption)) {
            permissionCaptionId = R.styleable.AAUapPermissionView_permission_caption;
        } else if(a.hasValue(R.styleable.AAUapPermissionView_permission_caption_samsung)) {
            permissionCaptionId = R.styleable.AAUapPermissionView_permission_caption_samsung;
        }

        return permissionCaptionId != -1 ? a.getString(permissionCaptionId) : "";
    }

    public static int dpToPx(Resources resources, float dp){
        // applyDimension multiplies dp by the display density and the cast truncates: 10.5 dp at
        // density 2.0 gives 21, and 10.3 dp at 1.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
    }
}
