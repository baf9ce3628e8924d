/*
 * Holds a fixed table of seven AppEntry records, each pairing a numeric uid with a name, a package
 * name and a version. It also offers checks that match a uid against the three tethering entries.
 * The checks read the uid from the public static AppEntry fields at call time, so they follow
 * whatever those fields hold.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class AppRegistry {


    /* Returns true if appUID is the application that routes Tethering traffic through usb
     */
    public static boolean isUsbTethering(int appUID) {
        // Example: isUsbTethering(21019) is true, while 21020 and 21021 are false, since those
        // belong to the Wi-Fi and any-tethering entries.
        return appUID == AppEntry.usbTethering.getUid();
    }

    /* Returns true if appUID is the application that routes Tethering traffic through wifi
*/
    public static boolean isWifiTethering(int appUID) {
        return appUID == AppEntry.wifiTethering.getUid();
    }

    /* Returns true if appUID is the application that routes Tethering traffic through any means
    */
    public static boolean isAnyTethering(int appUID) {
        return appUID == AppEntry.anyTethering.getUid();
    }



    public static class AppEntry {

        /**
         * These static fields are public and not final, so reassigning one changes what the
         * tethering checks in AppRegistry and getAll see.
         */
        public static AppEntry osServices = new AppEntry(21004, "AppName_OSServices", "OS Services", "1.0.0.0");
        public static AppEntry usbTethering = new AppEntry(21019, "usb_tethering", "Usb Tethering", "1.0.0.0");
        public static AppEntry wifiTethering = new AppEntry(21020, "wifi_tethering", "Wifi Tethering", "1.0.0.0");
        public static AppEntry streamingMedia = new AppEntry(1013, "streaming_media", "system.media", "1.0.0.0");
        public static AppEntry untrackedUsages = new AppEntry(21014, "android_untracked_usages", "Android Untracked Usages", "1.0.0.0");
        public static AppEntry anyTethering = new AppEntry(21021, "any_tethering", "All Tethering", "1.0.0.0");
        public static AppEntry healthCheck = new AppEntry(21022, "engine_health_check", "com.velnovel.tweetybird", "6.5.4");


        private int uid;
        private String name;
        private String packageName;
        private String version;

        AppEntry(int id, String name, String packageName, String version) {
            this.uid = id;
            this.name = name;
            this.packageName = packageName;
            this.version = version;
        }
        
        /**
         * Builds a new list on every call, holding the seven entries in declaration order. A
         * caller may change the returned list without touching the static fields, though the
         * entries inside are shared.
         */
        public static ArrayList<AppEntry> getAll() {
            ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
            Collections.addAll(appList, osServices,
                                           usbTethering,
                                            wifiTethering,
                                            streamingMedia,
                                            untrackedUsages,
                                            anyTethering,
                                            healthCheck);
            return appList;
        }

        public int getUid() {
            return uid;
        }

        /**
         * The context argument is not read; the stored name is returned as is, e.g.
         * "usb_tethering" for the USB entry.
         */
        public String getDisplayName(Context context) {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersion() {
            return version;
        }
    }
}
