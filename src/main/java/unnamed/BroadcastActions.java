/*
 * Keeps a fixed list of broadcast Intent action names. It maps any action to itself when that
 * action is in the list, and to an empty string otherwise.
 */
package unnamed;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Utility class for filtering broadcast Intent actions.
 */
public final class BroadcastActions
{
    public static ArrayList<String> getBroadcastActions()
    {
        // A new list is built on each call, so a caller can change the returned list without
        // affecting later calls or the filter.
        ArrayList<String> actions = new ArrayList<>();

        Collections.addAll(
            actions,
            "",
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_LOCALE_CHANGED,
            Intent.ACTION_SCREEN_ON,
            Intent.ACTION_SCREEN_OFF,
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REMOVED,
            Intent.ACTION_PACKAGE_REPLACED,
            ConnectivityManager.CONNECTIVITY_ACTION,
            "android.intent.action.SIM_STATE_CHANGED",
            "android.intent.action.ANY_DATA_STATE",
            "com.android.vending.INSTALL_REFERRER",
            "android.net.conn.TETHER_STATE_CHANGED",
            // Debugging and testing actions
            "com.lorsatia.tbird.DEBUG_COMMANDS",
            Intent.ACTION_MY_PACKAGE_REPLACED);

        return actions;
    }

    public static String filterBroadcastAction(String action)
    {
        // contains compares with equals, so the match is exact and case-sensitive. A null action
        // is not found and also yields the empty string.
        return getBroadcastActions().contains(action) ? action : "";
    }
}
