/*
 * Classifies an app's installer package name as one of two known stores, as side-loaded or as
 * unknown.
 */
package unnamed;

public enum InstallSource {
    /**
     * UNKNOWN carries a null package name, so getPackageName can return null.
     */
    UNKNOWN(null),
    SIDE_LOADED(""),
    PLAY_STORE("com.android.vending"),
    AMAZON_PLAYSTORE("com.amazon.venezia");

    private String mPackageName;

    InstallSource(String packageName) {
        mPackageName = packageName;
    }

    public final String getPackageName() {
        return mPackageName;
    }

    public static InstallSource fromInstallerPackage(String installerPackage) {
        InstallSource toReturn = InstallSource.UNKNOWN;
        // Null or empty names mean SIDE_LOADED; a non-empty name matching neither store, compared
        // ignoring case, stays UNKNOWN.
        if (!StringUtil.isEmpty(installerPackage)) {
            if (installerPackage.equalsIgnoreCase(InstallSource.PLAY_STORE.getPackageName())) {
                toReturn = InstallSource.PLAY_STORE;
            } else if (installerPackage.equalsIgnoreCase(InstallSource.AMAZON_PLAYSTORE.getPackageName())) {
                toReturn = InstallSource.AMAZON_PLAYSTORE;
            }
        }else{
            toReturn = InstallSource.SIDE_LOADED;
        }
        return toReturn;
    }
}
