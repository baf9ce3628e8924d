/*
 * Holds one app version row: the owning App, locale, version string, market type and installer
 * package, which together form a string key. The key is cached, and every setter or callback that
 * changes a key field clears the cache so that getKey rebuilds it on next use. The key drives
 * ordering through compareTo and compareKey, and drives equality for unsaved rows. Market type and
 * installer package arrive through the StatusListener callbacks onCode and onMessage.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import android.support.annotation.Keep;

import unnamed.FormatUtil;
import unnamed.StatusListener;
import unnamed.Column;
import unnamed.Table;

@Table(tableName = "app_version")
public class AppVersion implements StatusListener, Comparable {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "app_id", unique = true)
    private App app;

    @Column(columnName = "locale")
    private String locale;

    @Column(columnName = "version_string")
    private String versionString;

    @Column(columnName = "localized_display_name")
    @Keep
    private String mLocalizedDisplayName;

    @Column(columnName = "market_type")
    private int marketType = 0;

    @Column(columnName = "installer_package", nullable = true)
    private String installerPackage;

    @Column(columnName = "installer_localized_display_name", nullable = true)
    @Keep
    private String mInstallerLocalizedDisplayName;

    /**
     * Holds the last result of getKey; null means it must be rebuilt.
     */
    private String cachedKey;

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so comparing with anything that is not an AppVersion throws
        // ClassCastException.
        return compareKey((AppVersion) o);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
        cachedKey = null;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
        cachedKey = null;
    }

    public String getVersionString() {
        return versionString;
    }

    public void setVersionString(String versionString) {
        this.versionString = versionString;
        cachedKey = null;
    }

    public int getMarketType() {
        return marketType;
    }

    @Override
    public void onCode(int marketType) {
        this.marketType = marketType;
        cachedKey = null;
    }

    public String getInstallerPackage() {
        return installerPackage;
    }

    @Override
    public void onMessage(String installerPackage) {
        this.installerPackage = installerPackage;
        cachedKey = null;
    }

    /**
     * Copies the five key fields and clears the cache; mId and the two localized display names
     * stay unchanged.
     */
    public void copyFrom(AppVersion appVersion) {
        app = appVersion.app;
        locale = appVersion.locale;
        versionString = appVersion.versionString;
        marketType = appVersion.marketType;
        installerPackage = appVersion.installerPackage;

        cachedKey = null;
    }

    public String getKey() {
        if (cachedKey == null) {
            // Joins package name, version string, locale, market type and installer package with |
            // in that order; app must be non-null here.
            cachedKey = FormatUtil.format("%s|%s|%s|%d|%s", app.getPackageName(), versionString,
                    locale, marketType, installerPackage);
        }
        return cachedKey;
    }

    public int compareKey(AppVersion other) {
        // Compares the keys as strings, so numbers order by their text: with the other fields
        // equal, market type 10 sorts before 2.
        return getKey().compareTo(other.getKey());
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof AppVersion)) {
            return false;
        }

        AppVersion other = (AppVersion) object;

        // If either side is unsaved, the full keys are compared, so two unsaved versions with
        // identical key fields are equal.
        if (mId == 0 || other.getId() == 0) {
            return getKey().equals(other.getKey());
        } else {
            return mId == other.getId();
        }
    }

    /**
     * equals() may match by id or by key depending on whether an id is set, so no field can be
     * hashed consistently with it; a constant keeps equal objects in the same bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
