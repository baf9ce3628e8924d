package com.weltaza.astro.module.dropbox;

import android.net.Uri;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.util.ResourceUtil;

import unnamed.MimeType;
import unnamed.SearchShortcut;
import unnamed.LocationConstants.ShortcutType;

public class DropboxLocationFactory {

  public static SearchShortcut createLocation(long timestamp) {
    SearchShortcut shortcut = new SearchShortcut(ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD);
    shortcut.setComponentClass(NewDropboxLocationActivity.class);
    shortcut.setLabelName(ResourceUtil.getString(R.string.dropbox));
    shortcut.setIconType(LocationType.DROPBOX);
    shortcut.setHidden(false);
    shortcut.setTimeStamp(timestamp);
    shortcut.setType(MimeType.DIR_PLAIN.toString());
    shortcut.setUri(Uri.parse("dropbox:///"));
    // The show_file_panel key matches the extra that NewDropboxLocationActivity reads in onCreate.
    shortcut.getExtras().putBoolean("show_file_panel", true);
    shortcut.getExtras().putBoolean("signup", true);
    return shortcut;

  }
}
