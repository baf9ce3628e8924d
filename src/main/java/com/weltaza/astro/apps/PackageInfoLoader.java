/*
 * Loads a PackageInfo on a background thread, choosing the source by the Uri's scheme, or using
 * the local Uri alone when no Uri is given. It then points the source paths at the local file when
 * one is known. Finally it stores that file's length under the APK_SIZE metadata key, which the
 * details adapter reads.
 */
package com.weltaza.astro.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import unnamed.AppLog;
import unnamed.ReleasableLoader;

public class PackageInfoLoader extends ReleasableLoader< PackageInfo > {
	private final Uri uri;
	private final String localUri;

	public PackageInfoLoader( Context context, Uri uri, String localUri ) {
		super( context );

		this.uri = uri;
		this.localUri = localUri;
	}

	@Override
	public PackageInfo loadInBackground() {
		return loadPackageInfo();
	}

	public PackageInfo loadPackageInfo() {
		PackageInfo info = null;
		try {
			if ( uri != null ) {
				// A file Uri reads the archive at its path, a package Uri looks up an installed
				// package by name, and a content Uri reads the archive at the local Uri's path.
				// Other schemes only log, leaving info null. A Uri with no scheme makes the switch
				// throw, and the catch below returns null.
				switch ( uri.getScheme() ) {
					case "file":
						info = PackageUtils.packageManager.getPackageArchiveInfo(uri.getPath(), PackageManager.GET_ACTIVITIES |
								PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS |
								PackageManager.GET_INTENT_FILTERS | PackageManager.GET_PERMISSIONS);
						break;
					case "package":
						info = PackageUtils.packageManager.getPackageInfo(uri.getSchemeSpecificPart(),
								PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES |
										PackageManager.GET_PROVIDERS | PackageManager.GET_INTENT_FILTERS |
										PackageManager.GET_PERMISSIONS);
						break;
					case "content":
						info = PackageUtils.packageManager.getPackageArchiveInfo( Uri.parse(localUri).getPath(),
								PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES |
										PackageManager.GET_PROVIDERS | PackageManager.GET_INTENT_FILTERS |
										PackageManager.GET_PERMISSIONS);
						break;
					default:
						AppLog.error( this, "Invalid uri: ", uri );
						break;
				}
			}

			if ( uri == null && localUri != null ) {
				info = PackageUtils.packageManager
						.getPackageArchiveInfo( Uri.parse(localUri).getPath(),
								PackageManager.GET_ACTIVITIES |
										PackageManager.GET_SERVICES |
										PackageManager.GET_PROVIDERS |
										PackageManager.GET_INTENT_FILTERS |
										PackageManager.GET_PERMISSIONS
);
			}

			if ( info != null && info.applicationInfo != null ) {
				if ( info.applicationInfo.metaData == null ) {
					info.applicationInfo.metaData = new Bundle();
				}

				// The short-circuit means uri.getScheme is not called when only the local Uri was
				// given.
				if (localUri != null || "content".equals(uri.getScheme())) {
					info.applicationInfo.sourceDir = Uri.parse(localUri).getPath();
					info.applicationInfo.publicSourceDir = Uri.parse(localUri).getPath();
				}

				// File.length is 0 for a missing file, so the size then shows as zero.
				File file = new File( info.applicationInfo.sourceDir );
				info.applicationInfo.metaData.putLong( "com.weltaza.astro.APK_SIZE",
						file.length() );
			}
		} catch ( Exception e ) {
			// Every exception, whether from the package manager or from parsing a Uri, gives a
			// null result, which the fragment treats as a load failure.
			AppLog.debug( this, e, "Failed to load package info" );
			return null;
		}

		return info;
	}
}
