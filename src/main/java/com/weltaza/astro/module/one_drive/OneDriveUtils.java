/*
 * Maps OneDrive item responses onto FileInfo builders and keeps OneDrive shortcuts in the shortcut
 * database up to date. OneDriveFile uses populateFileInfo for lookups, listings and newly created
 * items. upgradeDatabase rewrites SkyDrive shortcuts in place, and createNavLocation builds the
 * root shortcut the provider saves on logout.
 */
package com.weltaza.astro.module.one_drive;

import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileInfo.Builder;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.json.UriSet;
import com.weltaza.astro.module.one_drive.api.FileInfoResponse;
import com.weltaza.astro.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import unnamed.AppLog;
import unnamed.MimeType;
import unnamed.SearchShortcut;
import unnamed.PanelShortcut;
import unnamed.LocationConstants;
import unnamed.LocationConstants.ShortcutType;
import unnamed.ShortcutManager;

public class OneDriveUtils {
    public static Builder populateFileInfo( Builder info, FileInfoResponse response ) {
        // A parent path of /drive/root:/Docs loses its /drive/root: prefix and then its leading
        // slash, leaving Docs, so a child named a.txt gets the path Docs/a.txt; a missing path
        // becomes the empty string.
        String fullPath = response.parentReference.getString( "path", "" ).replace( "/drive/root:", "" );
        fullPath = fullPath.startsWith( "/" ) ? fullPath.substring( 1, fullPath.length() ) : fullPath;

        AppLog.debug( OneDriveUtils.class, "Builder uri:", info.uri );
        info.name = response.name;
        // An item named root takes just its parent path, while an item directly under the root has
        // a parent path that reduces to the empty string, so it gets /a.txt.
        info.path = fullPath + ( TextUtils.equals( response.name, "root" ) ? "" : "/" + response.name );
        info.exists = true;
        info.hidden = false;
        info.isDir = response.folder != null;
        info.isFile = !info.isDir;
        info.size = response.size;

        // The formatter is local to the call, so no formatter is shared between threads; the
        // pattern requires milliseconds and a literal Z, read as UTC.
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
        format.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

        try {
            // Any failure, including a null timestamp, is caught and leaves lastModified as it was
            // in the builder.
            Date date = format.parse( response.lastModifiedDateTime );
            info.lastModified = date.getTime();
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        if ( info.isDir ) {
            info.mimetype = MimeType.DIR_PLAIN;
        } else {
            info.mimetype = MimeType.fromFileName( info.name );
        }
        return info;
    }

    // Migrates shortcuts that still point to the old SkyDrive activity,
    // scheme or category over to OneDrive.
    public static void upgradeDatabase( SQLiteDatabase db ) {
        for ( PanelShortcut shortcut : ShortcutManager.getShortcutsDescending( db, (LocationConstants.ShortcutType[]) null ) ) {
            if ( shortcut == null ) {
                continue;
            }

            boolean isDirty = false;

            // First check the component for old skydrive action
            ComponentName component = shortcut.getComponent();
            if ( component != null ) {
                String componentName = component.flattenToShortString();
                // Matching on the flattened component string lets only the old activity part be
                // swapped while the rest of the component stays as it was.
                if ( componentName.contains( "sky_drive.NewSkydriveLocationActivity" ) ) {
                    AppLog.info( OneDriveUtils.class, shortcut.toString() );
                    componentName =
                            componentName.replace( "sky_drive.NewSkydriveLocationActivity", "one_drive.NewOnedriveLocationActivity" );
                    component = ComponentName.unflattenFromString( componentName );

                    shortcut.setComponent( component );
                    isDirty = true;
                }
            }

            UriSet newUriSet = new UriSet();
            UriSet oldUriSet = shortcut.getTargetSet();

            // Loop through current uri set and replace the scheme if needed
            for ( Uri uri : oldUriSet ) {
                String scheme = uri.getScheme();
                if ( scheme.equals( "skydrive" ) ) {
                    uri = uri.buildUpon().scheme( "onedrive" ).build();
                }

                newUriSet.add( uri );
            }

            // If any uri was rewritten, store the new uri set
            if ( !oldUriSet.containsAll( newUriSet ) ) {
                shortcut.replaceTargets( newUriSet );
                isDirty = true;
            }

            // Also check to see if it has a category
            Optional<String> fileCategory = shortcut.getIconTypeName();
            if ( fileCategory.isPresent() ) {
                if ( fileCategory.get().equals( "SKYDRIVE" ) ) {
                    shortcut.setIconType( LocationType.ONEDRIVE );
                    isDirty = true;
                }
            }

            // The three checks only set isDirty, so each changed shortcut is written once and
            // unchanged ones are not written.
            if ( isDirty ) {
                ShortcutManager.updateShortcut( shortcut, db );
            }
        }
    }

    public static SearchShortcut createNavLocation( long timestamp ) {
        SearchShortcut shortcut = new SearchShortcut(
                ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD );
        shortcut.setComponentClass(
                com.weltaza.astro.module.one_drive.NewOnedriveLocationActivity.class );
        shortcut.setLabelName( ResourceUtil.getString( R.string.onedrive ) );
        shortcut.setIconType( LocationType.ONEDRIVE );
        shortcut.setHidden(false);
        shortcut.setTimeStamp( timestamp );
        shortcut.setType( MimeType.DIR_PLAIN.toString() );
        shortcut.setUri( Uri.parse( "onedrive:///" ) );
        shortcut.getExtras().putBoolean( "show_file_panel", true );
        shortcut.getExtras().putBoolean( "signup", true );

        return shortcut;
    }
}
