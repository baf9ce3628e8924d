package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Returns color state lists the same way on every API level. Below 23, results are cached per
 * context.
 */
public final class ColorStateLists {

    /**
     * One TypedValue per thread, reused by isColorIntResource, so threads never share it.
     */
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
    /**
     * Weak keys let an entry go once its context is collected. WeakHashMap is not thread-safe, so
     * every access holds cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<CachedColorStateList>> colorStateListCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    /**
     * Version-safe method for retrieving a {@link ColorStateList} for a resource ID.
     *
     * <p>On API 23+ the framework's method is used. Below that, the color state list is taken
     * from a per-context cache or inflated and cached, falling back to the compat method.
     *
     * @param context The context whose resources and theme are used.
     * @param resId The resource ID of the color state list.
     * @return The color state list for the resource ID.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }

        // The cache is checked before inflating. Inflated lists are cached only when inflation
        // succeeds.
        final ColorStateList csl = getCachedColorStateList(context, resId);

        if (csl != null) {
            // If we found a cached color stage list, return it
            return csl;
        }

        // A null result here means the resource is a plain color or failed to parse; both fall
        // through to the compat method.
        final ColorStateList inflatedCsl = inflateColorStateList(context, resId);
        if (inflatedCsl != null) {
            // If we inflated a color state list, cache it and return
            cacheColorStateList(context, resId, inflatedCsl);
            return inflatedCsl;
        }

        // If we reached here then we either didn't have an entry in the cache,
        // or there was an error inflating it. In those cases we'll just use the framework's
        // resource method.
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
            return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A color int has no XML behind it, so getXml would fail on it.
        if (isColorIntResource(context, resId)) {
            // If the resource is a color int, we can't inflate it as a color state list
            return null;
        }

        final Resources resources = context.getResources();
        final XmlResourceParser parser = resources.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<CachedColorStateList> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                final CachedColorStateList cached = entries.get(resId);
                if (cached != null) {
                    final Configuration conf = context.getResources().getConfiguration();
                    // A cached list is valid only for the configuration it was inflated under. A
                    // stale entry is dropped so the next call inflates again.
                    if (cached.configuration.equals(conf)) {
                        return cached.colorStateList;
                    } else {
                        // If the cached item has a different configuration, remove it from the cache
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    private static void cacheColorStateList(Context context, int resId, ColorStateList csl) {
        synchronized (cacheLock) {
            SparseArray<CachedColorStateList> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }
            // append replaces any existing entry for the same id.
            entries.append(resId, new CachedColorStateList(csl, context.getResources().getConfiguration()));
        }
    }

    private static boolean isColorIntResource(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue value = getTypedValue();
        // Passing true follows references, so an alias to a color int is also detected.
        resources.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueHolder.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueHolder.set(tv);
        }
        return tv;
    }

    private static class CachedColorStateList {

        final ColorStateList colorStateList;
        final Configuration configuration;

        CachedColorStateList(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }

    }
}
