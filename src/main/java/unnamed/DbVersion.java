package unnamed;

/**
 * DbVersion enum lists the database schema versions.
 */
public enum DbVersion {
    /**
     * Order matters: getLatestVersionCode() returns the last declared constant, so new versions
     * must be appended in ascending order.
     */
    V78(78),
    V580(580),
    V590(590),
    V6000(6000),
    V6010(6010),
    V6030(6030),
    V6031(6031);

    private int versionCode;

    DbVersion(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Get the version code for this DbVersion enum value.
     * @return versionCode
     */
    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Retrieves the db version code that maps to the latest schema version.
     * @return versionCode associated with the latest schema version
     */
    public static int getLatestVersionCode() {
        DbVersion[] versions = values();
        return versions[versions.length - 1].getVersionCode();
    }
}
