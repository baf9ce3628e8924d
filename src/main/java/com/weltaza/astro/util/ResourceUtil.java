/*
 * Gives static access to the app's strings and raw resources through the ASTRO application
 * instance, so callers need no Context of their own.
 */
package com.weltaza.astro.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.weltaza.astro.ASTRO;

/**
 * Resources of the app, read through the application context.
 */
public class ResourceUtil {

    public static String getString(int resId) {
        return ASTRO.getInstance().getString(resId);
    }

    /**
     * An android.resource:// uri for a raw resource, for players that take a uri.
     */
    public static Uri getRawResourceUri(int rawId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(ASTRO.getInstance().getPackageName())
                .appendPath(String.valueOf(rawId))
                .build();
    }
}
