package com.weltaza.astro.filesystem;

import android.net.Uri;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.util.HttpConstants;

import unnamed.AccessDeniedException;

/**
 * A {@link FileSystem} whose uris carry an {@code account} query parameter and that denies
 * access when there is no connection.
 */
public abstract class AccountFileSystem extends AbstractFileSystemProvider {

    /**
     * Denies every uri while the device is offline.
     */
    @Override
    public void checkAccess(Uri uri) throws AccessDeniedException {
        if (!HttpConstants.isNetworkConnected(ASTRO.getInstance())) {
            throw new AccessDeniedException(uri);
        }
    }

    /**
     * Returns null when the uri has no account parameter.
     */
    public static String getAccount(Uri uri) {
        return uri.getQueryParameter("account");
    }

    public static void appendAccount(Uri.Builder builder, String account) {
        builder.appendQueryParameter("account", account);
    }

    public boolean requiresAccount() {
        return false;
    }

    public abstract boolean logOutAccount(Uri uri);
}
