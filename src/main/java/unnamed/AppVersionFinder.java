/*
 * Maps a traffic uid to an AppVersion row. It looks first through the AppRegistry entries, then
 * through the PackageManager. When the package has no row yet, it creates the App and AppVersion
 * in the EntityStore. As engine monitor 2 it takes its context and store from BaseMonitor. It
 * returns null when the uid has no package, the package lookup fails or the insert fails.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

import java.util.Locale;

/**
 * Engine monitor 2: finds the app version that a traffic uid belongs to, and stores an app and
 * version row the first time a package is seen. The reserved uids of AppRegistry stand for
 * tethering and OS traffic.
 */
public class AppVersionFinder extends BaseMonitor {
    private static final String TAG = "AppVersionFinder";

    /**
     * Synchronized so that two calls on this instance for the same new package can't both reach
     * the insert.
     */
    public synchronized AppVersion findById(int uid) {
        String packageName = null;
        String versionString = null;
        String displayName = null;

        // The loop never breaks, so when several entries share the uid, the last one wins.
        for (AppRegistry.AppEntry entry : AppRegistry.AppEntry.getAll()) {
            if (entry.getUid() == uid) {
                packageName = entry.getPackageName();
                versionString = entry.getVersion();
                displayName = entry.getDisplayName(getContext());
            }
        }

        if (packageName == null) {
            PackageManager pm = getContext().getPackageManager();
            // A shared uid can list several packages; only the first one is used.
            String[] packages = pm.getPackagesForUid(uid);
            if (packages == null || packages.length == 0) {
                return null;
            }
            packageName = packages[0];
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                versionString = info.versionName;
                displayName = String.valueOf(info.applicationInfo.loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                TbirdLogger.logWarning(TAG, "Package not found: " + packageName);
                return null;
            }
        }

        EntityStore store = getEntityStore();
        // The lookup uses the package name alone. An existing row is returned as stored, and the
        // version and label found above are then not used.
        AppVersion version = store.findAppVersion(packageName);
        if (version == null) {
            App app = new App();
            app.setPackageName(packageName);
            app.setUid(uid);
            app.setDisplayName(displayName);

            version = new AppVersion();
            version.setApp(app);
            // A package with no versionName is stored with an empty version string.
            version.setVersionString(versionString == null ? "" : versionString);
            version.setLocale(Locale.getDefault().toString());
            // stores the app (when new) and the version row
            if (!store.insertAppVersion(version)) {
                return null;
            }
        }
        return version;
    }
}
