/*
 * Builds the default Box entry for the cloud locations list; this entry belongs to no account.
 */
package com.weltaza.astro.module.box;

import android.net.Uri;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.util.ResourceUtil;

import unnamed.LocationConstants.ShortcutType;
import unnamed.MimeType;
import unnamed.SearchShortcut;

public class BoxUtil {

    /**
     * The Box entry of the default cloud locations, on the pattern of the Dropbox and OneDrive
     * ones: the scheme root with no account.
     */
    public static SearchShortcut createLocation( long timestamp ) {
        SearchShortcut shortcut = new SearchShortcut(
                ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD );
        // The shortcut names the sign-in activity as its component, because its uri carries no
        // account segment to list.
        shortcut.setComponentClass( NewBoxLocationActivity.class );
        shortcut.setLabelName( ResourceUtil.getString( R.string.box ) );
        shortcut.setIconType( LocationType.BOX );
        shortcut.setHidden( false );
        shortcut.setTimeStamp( timestamp );
        shortcut.setType( MimeType.DIR_PLAIN.toString() );
        shortcut.setUri( Uri.parse( "box:///" ) );
        // "show_file_panel" is the same key that NewBoxLocationActivity checks on its intent after
        // a sign-in, to decide whether to open the new location.
        shortcut.getExtras().putBoolean( "show_file_panel", true );
        shortcut.getExtras().putBoolean( "signup", true );
        return shortcut;
    }
}
