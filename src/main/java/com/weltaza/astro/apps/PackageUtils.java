/*
 * Shared package helpers: a process-wide PackageManager taken from the app instance, an installer
 * launch for an APK Uri, and the first install time of one fixed package.
 */
package com.weltaza.astro.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.weltaza.astro.ASTRO;

import unnamed.MimeType;

public final class PackageUtils {

  static final Class<PackageUtils> logClass = PackageUtils.class;
  
  public static final PackageManager packageManager = ASTRO.getInstance().getPackageManager();
  
  private static PackageInfo packageInfo = null;

  public static void installApk(Context context, Uri uri) {

    Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
    // Starting an activity from a non-Activity context needs NEW_TASK, because there is no current
    // task to join.
    if (!(context instanceof Activity)) {
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    
	// From Android N the Uri is sent with the APK MIME type plus read and write grants; earlier
	// releases send the Uri alone.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		i.setType( "application/vnd.android.package-archive" );
		i.setDataAndType( uri, MimeType.APK.toString() );
		i.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
	} else {
		i.setData( uri );
	}

    context.startActivity(i);
  }

  
  /**
   * Returns the fixed package's firstInstallTime in milliseconds since the epoch, or 0 when that
   * package is not installed.
   */
  public static long getInstallTime(PackageManager pm) {
    try {
       PackageInfo pInfo = pm.getPackageInfo("com.weltaza.beta_astro", 0);
       return pInfo.firstInstallTime;
    }catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return 0;
    }
  }
  
  
  private PackageUtils() {
    throw new UnsupportedOperationException();
  }
}
