package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.sdk.interfaces.IInstalledPackage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.FormatUtil;
import unnamed.StringUtils;

/**
 * Each row is one version of one app; equals() below treats a row without a generated id as
 * matching any other row with the same getKey() string.
 */
@DatabaseTable(tableName = "app_version")
public class AppVersion implements Parcelable, IInstalledPackage, Serializable, Comparable<AppVersion>{

    /* Public constants */
    public static final Parcelable.Creator<AppVersion> CREATOR = new AppVersionCreator();
    public static final String DEFAULT_VERSION = "-1";
    
	/* Private constants */
	private static final String TAG = "AppVersion";
	/**
	 * String form of the ordinal stored for mMarketType, because ORMLite column defaults are given
	 * as strings.
	 */
	private static final String DEFAULT_MARKET_TYPE = "0";

	/* Member Variables */
    @DatabaseField (columnName = "id", generatedId = true)
    private int mId;

    /**
     * Auto-create and auto-refresh mean saving this row also inserts an App that has no id yet,
     * and loading it fills in the App's fields.
     */
    @DatabaseField(columnName = "app_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true) 
    private App mApp;
    
    /**	The language code that supports the Unicode Standard Annex #35 specification for locale
     *	identifiers. */
    @DatabaseField (columnName = "locale")
    private String mLocale;
    
    /**	The display name of the application use to determine what language to use. */
    @DatabaseField (columnName = "localized_display_name")
    private String mLocalizedDisplayName;
    
    /**	The version string provided by the application author. Versions may be updates, patches, or
     *	any other episodic changes to an app. */
    @DatabaseField (columnName = "version_string")
    private String mVersionString;
    
    /** The type of DRM associated with this AppId.*/
	@DatabaseField (columnName = "market_type", dataType = DataType.ENUM_INTEGER, defaultValue = DEFAULT_MARKET_TYPE)
	private AppMarketTypeEnum mMarketType;

	/* Implements IInstalledPackage */
	/** The DRM store used to distribute this AppId.*/
	@DatabaseField (canBeNull = true, columnName = "installer_package")
	private String mInstallerPackage;
	
	/** The localized display name of the DRM store used to distribute this AppId.*/
	@DatabaseField (canBeNull = true, columnName = "installer_localized_display_name")
	private String mInstallerLocalizedDisplayName;
	
    /* Constructors */
    public AppVersion () {
    }
        
    /**
     * Rebuilds an instance from the field order written by writeToParcel.
     */
    public AppVersion (Parcel in) {
    	this.readFromParcel(in);
    }
    
    /** @return The ID of the AppVersion. */
    public int getId(){
    	return this.mId;
    }

    /** @return The associated App for this AppVersion. */
    public App getApp () {
        return this.mApp;
    }
    
    /** Sets the associated App for this AppVersion. */
    public void setApp (App app) {
        this.mApp = app;
    }

    /** @return Always 0; the language code is no longer stored. */
    @Deprecated
    public int getLanguageCode () {
        return 0;
    }

    /** Has no effect; the language code is no longer stored. */
    @Deprecated
    public void setLanguageCode (int languageCode) {
    }

    /** @return The language code that supports the Unicode Standard Annex #35 specification for locale
     *	identifiers. EXAMPLE: en-US. */
    public String getLocale () {
        return this.mLocale;
    }
    
    /** Sets the language code that supports the Unicode Standard Annex #35 specification for locale
     *  identifiers. EXAMPLE: en-US.*/
    public void setLocale (String locale) {
        this.mLocale = locale;
    }

    /** @return The display name of the application use to determine what language to use. */
    public String getLocalizedDisplayName () {
        return this.mLocalizedDisplayName;
    }

    /** Sets the display name of the application use to determine what language to use. */
    public void setLocalizedDisplayName (String localizedDisplayName) {
        this.mLocalizedDisplayName = localizedDisplayName;
    }

    /** @return The version string provided by the application author. Versions may be updates,
     *	patches, or any other episodic changes to an app. */
    public String getVersionString () {
        return this.mVersionString;
    }

    /** Sets the version string provided by the application author. Versions may be updates,
     *	patches, or any other episodic changes to an app. */
    public void setVersionString (String versionString) {
        this.mVersionString = versionString;
    }
       
	/** @return The type of DRM associated with this AppId. */
	public AppMarketTypeEnum getMarketType() {
		return this.mMarketType;
	}
    
	/* Implements IInstalledPackage */    
	/** @param marketType The type of DRM associated with this AppId. */
	@Override
	public void setMarketType(AppMarketTypeEnum marketType) {
		this.mMarketType = marketType;
	}
	
	/**
     * Returns the package name of the initiating store, if available.
     * An undefined string indicates that the package was installed off-device using adb.
     * An empty string indicates the install was initiated by a sideloader and the user
     * retains ultimate responsibility for the installation.
     *
     * @return installerPackage name of the installing package.
     */
	public String getInstallerPackage() {
		return this.mInstallerPackage;
	}
	
	/**
     * Sets the package name of the initiating store.
     *
     * @param installerPackage name of the installing package.
     */
	@Override
	public void setInstallerPackage(String installerPackage) {
		this.mInstallerPackage = installerPackage;
	}
	
	/**
     * Returns the localized DRM store display name of the installer.
     * An undefined string indicates that the package was installed off-device using adb.
     * An empty string ("") indicates the install was initiated by a sideloader and the user
     * retains ultimate responsibility for the installation.
     *
     * @return The localized DRM store display name of the installer.
     */
	public String getInstallerLocalizedDisplayName() {
		return this.mInstallerLocalizedDisplayName;
	}
	
	/**
     * Sets the localized DRM store display name of the installer.
     *
     * @param installerLocalizedDisplayName The localized DRM store display name of the installer.
     */
	@Override
	public void setInstallerLocalizedDisplayName(String installerLocalizedDisplayName) {
		this.mInstallerLocalizedDisplayName = installerLocalizedDisplayName;
	}
    
	/**
	 * Checks to see two AppVersion entries are deemed equivalent for the purposes of database
	 * migration.
	 *
	 * @param entity Another AppVersion entity to compare to.
	 * @return True if the entities are deemed equivalent, otherwise, false.
	 */
	public boolean isEquivalentForDatabaseMigration(AppVersion entity) {
		// Two versions match when both the package name and the version string match, even if
		// locale, display name or installer differ. Both entries need a non-null App.
		if (StringUtils.equals(this.mApp.getPackageName(), entity.getApp().getPackageName()) &&
			StringUtils.equals(this.mVersionString, entity.getVersionString())) {
			return true;
		}
		return false;
	}

    /**
     * Copies every persisted field except mId, so the target keeps its own database identity. The
     * App reference is shared, not duplicated.
     */
    public void copyFrom(AppVersion appVersion) {
    	this.mApp = appVersion.mApp;
        this.mLocale = appVersion.mLocale;
        this.mLocalizedDisplayName = appVersion.mLocalizedDisplayName;
        this.mVersionString = appVersion.mVersionString;
        this.mMarketType = appVersion.mMarketType;
        this.mInstallerPackage = appVersion.mInstallerPackage;
        this.mInstallerLocalizedDisplayName = appVersion.mInstallerLocalizedDisplayName;
    }
    
	/**
	 * Joins the identifying fields with "|". For example, package "a.b", version "2.1", locale
	 * "en-US", name "B", market ordinal 1 and installer "x" give "a.b|2.1|en-US|B|1|x". A null App
	 * becomes the text "null", but mMarketType must be set.
	 */
	public String getKey()
	{
		return FormatUtil.format("%s|%s|%s|%s|%d|%s", this.mApp == null ? "null" : this.mApp.getPackageName(), this.mVersionString,
			this.mLocale, this.mLocalizedDisplayName, this.mMarketType.ordinal(), this.mInstallerPackage);
	}
    
	/**
	 * Orders versions by display name, ignoring case. A null argument sorts after this one, and
	 * this version's display name must not be null.
	 */
	@Override
	public int compareTo(AppVersion another) {
		if (another != null) {
			return this.getLocalizedDisplayName().compareToIgnoreCase(another.getLocalizedDisplayName());
		} else {
			return -1;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel reads the fields in exactly this order, so any field added here must be
		// added there at the same position.
		dest.writeInt(this.mId);
		dest.writeParcelable(this.mApp, flags);
		dest.writeString(this.mLocale);
		dest.writeString(this.mLocalizedDisplayName);
		dest.writeString(this.mVersionString);
        dest.writeParcelable(this.mMarketType, flags);
        dest.writeString(this.mInstallerPackage);
		dest.writeString(this.mInstallerLocalizedDisplayName);
	}
	
	/**
	 * Must mirror writeToParcel field for field. The class loaders let the nested Parcelable types
	 * be found when unparcelling in another process.
	 */
	private void readFromParcel(Parcel in) {
		this.mId = in.readInt();
		this.mApp = in.readParcelable(App.class.getClassLoader());
        this.mLocale = in.readString();
        this.mLocalizedDisplayName = in.readString();
        this.mVersionString = in.readString();
        this.mMarketType = in.readParcelable(AppMarketTypeEnum.class.getClassLoader());
        this.mInstallerPackage = in.readString();
		this.mInstallerLocalizedDisplayName = in.readString();
	}
	
	@Override
	public boolean equals(Object object) {
		if (object != null && object instanceof AppVersion) {
			
			AppVersion entity = (AppVersion)object;
			// An id of 0 means the row has not been saved yet. In that case ids cannot be
			// compared, so the content keys are compared instead.
			if (this.mId == 0 || entity.getId() == 0) {
				// Compare string keys, if either ID is not set
				return this.getKey().equals(entity.getKey());
			} else {
				// Compare IDs
				return (this.mId == entity.getId());
			}
			
		} else {
			return false;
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

	private List<String> getFields() {
		List<String> fields = new ArrayList<String>();
		fields.add(TbirdLogger.format("mId [%d]", this.mId));
		// Logs only the App's id, not the whole App, and logs 0 when there is no App.
		fields.add(TbirdLogger.format("mApp [%d]", this.mApp == null ? 0 : this.mApp.getId()));
		fields.add(TbirdLogger.format("mLocale [%s]", this.mLocale));
		fields.add(TbirdLogger.format("mLocalizedDisplayName [%s]", this.mLocalizedDisplayName));
		fields.add(TbirdLogger.format("mVersionString [%s]", this.mVersionString));
		fields.add(TbirdLogger.format("mMarketType [%s]", this.mMarketType == null ? null : this.mMarketType.name()));
		fields.add(TbirdLogger.format("mInstallerPackage [%s]", this.mInstallerPackage));
		fields.add(TbirdLogger.format("mInstallerLocalizedDisplayName [%s]", this.mInstallerLocalizedDisplayName));
		return fields;
	}
	
	@Override
	public String toString() {
		return StringUtils.join(this.getFields(), ",");
	}
}
