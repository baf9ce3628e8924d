package unnamed;

import android.content.Context;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Class for ensuring GUID is present in database and updating MDM version.
 */
public final class InstallInfo {
    /**
     * Generates a "pseudo" globally unique identifier: 16 characters of a random UUID
     * followed by the current time in millis padded to 16 digits.
     *
     * @return GUID value
     */
    private static String generateGuid() {
        final int guidLength = 16;
        // A UUID without dashes is 32 hex characters, and only the first 16 are kept.
        String uid = UUID.randomUUID().toString()
                .replaceAll("-", "")
                .substring(0, guidLength);

        NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setGroupingUsed(false);
        // Pads the millis to at least 16 digits, e.g. 1700000000000 (13 digits) becomes
        // "0001700000000000". Longer values are not truncated.
        formatter.setMinimumIntegerDigits(guidLength);

        StringBuilder uid2 = new StringBuilder(formatter.format(System.currentTimeMillis()));
        // Extra left-padding in case the formatter output is still shorter than 16 characters.
        while (uid2.length() < guidLength) {
            uid2.insert(0, "0");
        }

        return String.format("%s%s", uid, uid2);
    }

    /**
     * Stores the given or a newly generated GUID if no GUID is set yet.
     * @param legacyGuid String - a legacy GUID; used if it is non-empty and GUID is not set
     * yet.
     */
    public static void ensureGuid(String legacyGuid) {
        PersistentStoreManager pstore = PersistentStoreManager.getInstance();
        String guid = legacyGuid;
        // A GUID is written only when none is stored, so an existing GUID is never replaced, not
        // even by legacyGuid.
        if (pstore.getSetting("guid", "").isEmpty()) {
            if (guid == null || guid.isEmpty()) {
                guid = generateGuid();
            }
            // Last resort, so the stored setting is never empty.
            if (guid == null || guid.isEmpty()) {
                guid = "U/A";
            }
            pstore.setSetting("guid", guid);
        }
    }

    /**
     * Tags the install as new or updated and stores the current MDM version.
     *
     * @param installId mobileSubscriber object
     * @param context Context
     */
    public static void updateMdmVersion(MobileSubscriber installId, Context context) {
        PersistentStoreManager pstore = PersistentStoreManager.getInstance();
        String settingMdmVersion = pstore.getSetting("mdmversion", "");
        String settingEngineVersion = pstore.getSetting("engine_build_tag", "");

        // When neither version setting exists, this is treated as a first run. It is tagged only
        // if the files also indicate a new install.
        if (settingMdmVersion.isEmpty() && settingEngineVersion.isEmpty()) {
            if (AppUtil.isFirstInstall(context)) {
                pstore.saveInstallTag(installId, "NewInstall");
            }
        } else if (!settingMdmVersion.equals("6.5.4")) {
            pstore.saveInstallTag(installId, "MdmUpdate");
            //store the previous version
            String lastVersion = (settingMdmVersion.isEmpty()) ? settingEngineVersion
                    : settingMdmVersion;
            pstore.setSetting("last_mdmversion", lastVersion);

        }

        // Always written, so the next start compares against this version.
        pstore.setSetting("mdmversion", "6.5.4");
    }
}
