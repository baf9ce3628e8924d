/*
 * Runs schema upgrades one step at a time through a single shared instance. Databases of package
 * names that match either pattern and are older than CURRENT_VERSION_CODE first get the legacy
 * schema upgrade and are then treated as being at that code. Packages that do not match the second
 * pattern instead have the older mdm.db files removed. After that, each DbVersion whose code lies
 * in [oldVersion, newVersion) runs its own step, in the order DbVersion declares its constants.
 */
package unnamed;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpgradeHelper {

    /**
     * The patterns are matched with find, so they may occur anywhere in the package name, and
     * "(.*?)" allows any text between the fixed parts.
     */
    private static final String[] PACKAGE_PATTERNS = {
            "com\\.metago\\.(.*?)astro",
            "com\\.mobidia.android\\.(.*?)mdm"
    };

    private static final String TAG = "UpgradeHelper";


    private static volatile UpgradeHelper instance;
    /**
     * The version that a legacy database is treated as having after runLegacyUpgrade.
     */
    static final int CURRENT_VERSION_CODE = DbVersion.V6000.getVersionCode();

    private UpgradeHelper() {}

    /**
     * Synchronized lazy creation, so concurrent first callers all get the same instance.
     */
    public static synchronized UpgradeHelper getInstance() {
        if (null == instance) {
            instance = new UpgradeHelper();
        }
        return instance;
    }



    /**
     * A version's step runs when its code is greater than or equal to oldVersion and less than
     * newVersion. For example, if oldVersion is V590's code, newVersion is V6030's code and the
     * codes ascend in that order, the V590, V6000 and V6010 steps run, but the V6030 step does
     * not.
     */
    void performIncrementalUpdates(Context context, SqlDatabase database, int oldVersion, int newVersion) {
        TbirdLogger.logDebug(TAG, TbirdLogger.format("--> performIncrementalUpdates([%d], [%d])", oldVersion, newVersion));

        if (isLegacyPackage(context.getPackageName(), oldVersion))
        {
            runLegacyUpgrade(context, database);
            // The version is reset so that the loop resumes at V6000's step, which is the first
            // one after the legacy upgrade.
            oldVersion = CURRENT_VERSION_CODE;
        }
        else if (!isMdmPackage(context.getPackageName())) {
            PersistentStoreHelper.removeDeprecatedDatabase(context);
        }

        DbVersion[] versions = DbVersion.values();
        for (DbVersion dbVersion : versions ) {
            int versionCode = dbVersion.getVersionCode();
            if (versionCode >= oldVersion && versionCode < newVersion) {
                switch (dbVersion) {
                    case V78:
                        Upgrade78To580.performUpdate(context, database);
                        break;
                    case V580:
                        Upgrade580To590.performUpdate(context, database);
                        break;
                    case V590:
                        Upgrade590To6000.performUpdate(context, database);
                        break;
                    case V6000:
                        Upgrade6000To6010.performUpdate(context, database);
                        break;
                    case V6010:
                        Upgrade6010To6030.performUpdate(context, database);
                        break;
                    case V6030:
                        Upgrade6030To6031.performUpdate(context, database);
                        break;
                    default:
                        // Any DbVersion inside the range that has no case above is logged as an
                        // error and skipped, and the loop continues.
                        TbirdLogger.logError(TAG, TbirdLogger.format("Old [%d], New [%d]: Unexpected performIncrementalUpdates", oldVersion, newVersion));
                        break;
                }
            }
        }

        TbirdLogger.logDebug(TAG, "<-- performIncrementalUpdates()");
    }

    private static void runLegacyUpgrade(Context context, SqlDatabase database)
    {
        PhoenixSchemaUpgrade.performUpdate(context, database);
    }

    /**
     * Returns false for a null or empty name or when oldVersion has already reached
     * CURRENT_VERSION_CODE; otherwise returns true if either pattern is found. Each call compiles
     * the patterns again.
     */
    static boolean isLegacyPackage(final String packageName, int oldVersion)
    {
        if (packageName == null || packageName.isEmpty())
        {
            return false;
        }

        if (oldVersion >= CURRENT_VERSION_CODE) {
            return false;
        }

        for (final String pattern : PACKAGE_PATTERNS)
        {
            final Pattern p = Pattern.compile(pattern);
            final Matcher m = p.matcher(packageName);
            if (m.find())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses only the second pattern. packageName must be non-null here, because Pattern.matcher
     * does not accept null.
     */
    private static boolean isMdmPackage(final String packageName)
    {
        final Pattern p = Pattern.compile(PACKAGE_PATTERNS[1]);
        final Matcher m = p.matcher(packageName);
        return m.find();
    }

}
