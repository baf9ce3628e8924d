/*
 * Static helpers that answer questions about the running app and device: install state and
 * installer, build flags, root and emulator checks, the default store app, version ordering, file
 * copying and a notification channel. Most methods read from the Context's PackageManager, from
 * Build or from file existence checks, and return a plain value or null instead of throwing.
 * getInstallSource hands the installer name to InstallSource.fromInstallerPackage, and copyFile is
 * the helper DatabaseFileUtil uses to move database files. The class holds no mutable state, only
 * one constant channel id.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lorsatia.appsupport.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {

    /**
     * createVersionNotificationChannel looks this id up first, so repeated calls create nothing
     * once the channel is registered.
     */
    private static final String VERSION_NOTIFICATION_CHANNEL_ID = "version.notification.channel.id";

    public static boolean matchesPattern(String text) {
        Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    public static String decodeBytes(byte[] bytes) {
        String key = "";
        return xorDecode(key, bytes);
    }

    /**
     * Each output char is the encoded byte XORed with the key char at index i modulo the key
     * length, so the key repeats: with key "ab" and three bytes the key chars used are a, b, a.
     */
    public static String xorDecode(String key, byte[] encoded) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < encoded.length; i++) {
            sb.append((char)(encoded[i] ^ key.charAt(i % key.length())));
        }

        return sb.toString();
    }

    public static boolean copyFile(File source, File destination) {
        Log.d("Util", String.format("--> copyFile([%s] -> [%s])", source, destination));
        boolean result = false;

        // Try-with-resources closes the source channel, and with it the stream, on every path; any
        // exception, including a missing source file, lands in the catch and leaves result false.
        try (FileChannel sourceChannel = new FileInputStream(source).getChannel()) {

            if (!destination.exists()) {
                destination.createNewFile();
            }

            // FileOutputStream truncates an existing destination first, so older and longer
            // content does not survive the copy.
            try (FileChannel destChannel = new FileOutputStream(destination).getChannel()) {
                destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
            }
            // Set only after the transfer returns without throwing; the finally block logs the
            // value either way.
            result = true;
        } catch (Exception ex) {
            // copy failed, result stays false
        } finally {
            Log.d("Util", String.format("<-- copyFile(%s)", String.valueOf(result)));
        }

        return result;
    }

    public static boolean isFirstInstall(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("Util", "PackageManager - NameNotFound Exception");
        }

        // Missing package info counts as a first install. Otherwise the app has never been updated
        // when the first install time is not older than the last update time: both equal to 1000
        // gives true, 1000 against 5000 after an update gives false.
        return packageInfo == null || packageInfo.firstInstallTime >= packageInfo.lastUpdateTime;

    }

    public static boolean isDebuggable(Context context) {
        // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute, which debug builds turn on.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static boolean isTestBuild(Context context, String packageName){
        boolean isTest = false;
        // A package name containing "integration" or "staging" in any letter case marks a test
        // build, e.g. "com.x.Staging" matches after lower-casing; otherwise a debuggable app does.
        if(packageName.toLowerCase().contains("integration") || packageName.toLowerCase().contains("staging"))
        {
            isTest = true;
        }
        else if(AppUtil.isDebuggable(context))
        {
            isTest = true;
        }
        return isTest;
    }

    public static InstallSource getInstallSource(Context context, String packageName) {
        InstallSource toReturn = InstallSource.UNKNOWN;
        PackageManager pm = context.getPackageManager();
        // An empty or null package name or a missing PackageManager leaves UNKNOWN, while an
        // installer reported as null or empty becomes SIDE_LOADED inside fromInstallerPackage.
        if(null != pm && !StringUtil.isEmpty(packageName)) {

            //Get the package installer package name with getInstallerPackageName api
            String currentInstallerPackage = pm.getInstallerPackageName(packageName);
            InstallSource iSource = InstallSource.fromInstallerPackage(currentInstallerPackage);
            toReturn = iSource;
        }
        return toReturn;
    }

    public static boolean isEmulator(Context ctx) {
        boolean result = false;
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Either an SDK product name or a missing ANDROID_ID is taken as a sign of an emulator.
        if ("sdk".equals( Build.PRODUCT ) || "google_sdk".equals(  Build.PRODUCT ) || (null == androidId))
        {
            result = true;
        }
        return result;
    }

    public static boolean isRooted(Context ctx) {
        boolean isEmulator = isEmulator(ctx);
        boolean isRooted = new File("/system/app/Superuser.apk").exists();
        if (isRooted) {
            return true;
        } else {
            File tmp = new File("/system/xbin/su");
            isRooted = tmp.exists();
            // Superuser.apk alone already returned true above; /system/xbin/su only counts when
            // the device is not taken for an emulator, so on an emulator only the apk check can
            // give true.
            if (isEmulator || !isRooted) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static String getInstallerPackage(Context context, String packageName) {
        String installerPackage = null;
        PackageManager packageManager = context.getPackageManager();
        if(packageManager != null && !StringUtil.isEmpty(packageName)) {
            // Unlike getInstallSource this returns the raw installer name, or null when the
            // package name is empty, no PackageManager exists or the system reports none.
            installerPackage = packageManager.getInstallerPackageName(packageName);

        }
        return installerPackage;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            // Only the thrown NameNotFoundException signals absence; the returned info itself is
            // not used.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static String getMarketPackage(Context context) {
        String marketPackage = null;

        // Create market intent and query package manager
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);

        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            // MATCH_DEFAULT_ONLY restricts the match to activities that also declare
            // CATEGORY_DEFAULT; with no match, or no activityInfo, the result stays null.
            ResolveInfo info = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (info != null && info.activityInfo != null) {
                marketPackage = info.activityInfo.packageName;
            }
        }

        return marketPackage;
    }

    public static boolean isVersion1Newer(String version1, String version2) {

        Log.d("Util", "isVersion1Newer");
        boolean bVersion1IsNewer = false;
        // A version1 that is empty or does not start with a digit is never newer, while a version2
        // that is empty or non-numeric at the start loses to any numeric version1.
        if(StringUtil.isEmpty(version1) || !Character.isDigit(version1.charAt(0)))
            return bVersion1IsNewer;

        if(StringUtil.isEmpty(version2) || !Character.isDigit(version2.charAt(0))) {
            bVersion1IsNewer = true;
        } else {
            // realV1 and s1 come from version2, realV2 and s2 from version1, so s2 is the
            // candidate and s1 the baseline; anything after the first "-" is dropped, so
            // "2.1-beta" compares as "2.1".
            String realV1 = StringUtil.split(version2, "-")[0];
            Log.d("Util", "realVersion0: " + realV1);
            String realV2 = StringUtil.split(version1, "-")[0];
            Log.d("Util", "realVersion1: " + realV2);

            String[] s1 = realV1.split("\\.");
            String[] s2 = realV2.split("\\.");
            int i = 0;
            int bottom = Math.min(s2.length, s1.length);
            // Skips leading components that are equal as strings: version1 "1.2.10" against
            // version2 "1.2.3" stops at i = 2.
            while (i < bottom && s1[i].equals(s2[i]))
                i ++;
            try {
                if (i < s1.length && i < s2.length) {
                    // The first differing component is compared as integers, so 10 beats 3 where a
                    // string comparison would not; components like "01" and "1" differ as strings
                    // but compare equal here and give false.
                    if (Integer.valueOf(s2[i]).compareTo(Integer.valueOf(s1[i])) > 0)
                        bVersion1IsNewer = true;
                    else bVersion1IsNewer = false;
                } else {
                    // When one component list is a prefix of the other, only a longer version1
                    // wins: "1.2.1" against "1.2" gives true, equal versions give false.
                    if (s2.length - s1.length > 0)
                        bVersion1IsNewer = true;
                }
            } catch (NumberFormatException ee) {
                Log.e("Util", "Caught a NumberFormatException when comparing versions. ex: " + ee.getMessage());
                // A differing component that is not an integer, such as "3a", makes the result
                // false.
                bVersion1IsNewer = false;
            }
        }
        return bVersion1IsNewer;
    }
    public static void createVersionNotificationChannel(Context mAppContext) {
        NotificationManager mVersionNotificationManager = (NotificationManager) mAppContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Proceeds only when a manager exists and no channel with this id is registered yet, so
        // the name and description strings are read just for the first creation.
        if (null != mVersionNotificationManager
                && (null == mVersionNotificationManager
                .getNotificationChannel
                        (VERSION_NOTIFICATION_CHANNEL_ID))) {
            String channelName = mAppContext
                    .getString(R
                            .string
                            .version_notification_channel_name);
            String channelDescription = mAppContext.getString(R
                    .string
                    .version_notification_channel_description);
            // The importance set here applies from creation on; the user can change it later in
            // system settings.
            NotificationChannel mVersionChannel = new
                    NotificationChannel
                    (VERSION_NOTIFICATION_CHANNEL_ID,
                            channelName,
                            NotificationManager.IMPORTANCE_DEFAULT);
            mVersionChannel.setDescription
                    (channelDescription);
            mVersionNotificationManager.createNotificationChannel
                    (mVersionChannel);
        }
    }
}
