/*
 * Runs index work off the main thread. doInBackground hands its uris to indexUris, which passes
 * each one to IndexUtil.indexUri together with this task. With no uris, it indexes the account
 * shortcuts only on Wi-Fi, then all location shortcuts. Cancellation is checked before each uri,
 * so an indexUri call already running completes but no further ones start. onCancelled routes to
 * handleCancelled for logging.
 */
package com.weltaza.astro.filesystem.index;

import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.util.NetworkUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.PanelShortcut;
import unnamed.SearchShortcut;
import unnamed.ShortcutManager;

/**
 * An {@link AsyncTask} that indexes the given uris, or all saved locations, in the background.
 */
public class BackgroundIndexAsyncTask extends AsyncTask<Uri, Void, Void> {

    @Override
    protected Void doInBackground(Uri... indexUris) {
        return indexUris(indexUris);
    }

    @Override
    protected void onCancelled(Void aVoid) {
        handleCancelled(aVoid);
    }

    /**
     * Package-private, so tasks are created inside this package, for example by IndexJobService's
     * anonymous subclass.
     */
    BackgroundIndexAsyncTask() {
    }

    /**
     * Indexes the provided uris if there are any, otherwise indexes all saved shortcuts.
     * <p/>
     * Account shortcuts are only indexed on a Wi-Fi connection.
     */
    protected Void indexUris(Uri... indexUris) {

        // A null or empty array, as from execute() with no arguments, selects the all-shortcuts
        // branch.
        if (indexUris != null && indexUris.length > 0) {
            // Index the uri
            DebugLog.logDebug("--- BackgroundIndexAsyncTask running with supplied Uris");
            for (final Uri uri : indexUris) {
                if (isCancelled()) break;
                IndexUtil.indexUri(this, uri);
            }
        } else {
            // Index all shortcuts
            DebugLog.logDebug("--- BackgroundIndexAsyncTask running for all connected Locations");
            final List<PanelShortcut> networkShortcuts = ShortcutManager.getAccountShortcuts();
            // Location shortcuts are indexed whatever the network type; only the account shortcuts
            // depend on Wi-Fi.
            final List<SearchShortcut> localShortcuts = ShortcutManager.getLocationShortcuts(ASTRO.getInstance(), (SQLiteDatabase) null);

            if (NetworkUtils.isNetworkType(ASTRO.getInstance(), ConnectivityManager.TYPE_WIFI)) {
                for (final PanelShortcut shortcut : networkShortcuts) {
                    if (isCancelled()) break;
                    IndexUtil.indexUri(this, shortcut.getUri());
                }
            }

            for (final SearchShortcut shortcut : localShortcuts) {
                if (isCancelled()) break;
                IndexUtil.indexUri(this, shortcut.getUri());
            }
        }

        return null;
    }

    /**
     * Calls AsyncTask's onCancelled directly, so a subclass that overrides onCancelled and calls
     * super still reaches this logging and the base behaviour.
     */
    protected void handleCancelled(Void aVoid) {
        super.onCancelled(aVoid);

        AppLog.debug("BckgrdIndexTask", "<-> onCancelled()");

        DebugLog.logDebug(String.format(Locale.CANADA, "<--> AsyncTask cancelled at %s", Calendar.getInstance().getTime().toString()));
    }
}
