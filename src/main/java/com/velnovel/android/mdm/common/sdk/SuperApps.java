/*
 * Identifies pseudo-app UIDs and describes each known one. The static getIsApp* predicates compare
 * a UID with the UID held by one SuperAppEnum constant, while isSuperApp only checks a numeric
 * floor. Each enum constant carries a UID, a resource name for its display name, a package string,
 * a version and a fallback name, and the display name is looked up in Android resources on each
 * call.
 */
package com.velnovel.android.mdm.common.sdk;

import android.content.Context;

import unnamed.ResourceUtil;
import unnamed.StringUtils;

public class SuperApps
{

	public static final String		TETHER_USB0_IFNAME	= "usb0";
	public static final String		TETHER_WL01_IFNAME	= "wl0.1";
	public static final String		TETHER_WL02_IFNAME	= "wl0.2";
	public static final String		TETHER_WL03_IFNAME	= "wl0.3";
	public static final String		TETHER_WL04_IFNAME	= "wl0.4";

	/**
	 * Plain public values; the predicates below compare against SuperAppEnum UIDs instead, and of
	 * these constants only 21004 and 21014 appear among the enum's UIDs.
	 */
	public static final int			OS_SERVICES_UID			= 21004;
	public static final int			PKT_COUNT_UID			= 21005;
	public static final int			GOOGLE_BROWSER_STREAMING_UID	= 21006;
	public static final int			ANDROID_BROWSER_STREAMING_UID	= 21007;
	public static final int			DOLPHIN_STREAMING_UID		= 21008;
	public static final int			DOLPHIN_MINI_STREAMING_UID	= 21009;
	public static final int			OPERA_MINI_STREAMING_UID	= 21010;
	public static final int			OPERA_MOBILE_STREAMING_UID	= 21011;
	public static final int			FIREFOX_STREAMING_UID		= 21012;
	public static final int			CHROME_STREAMING_UID		= 21013;
	public static final int			UNTRACKED_USAGES_UID		= 21014;

	private static final int		STREAMING_MEDIA_UID			= 1013;
	private static final int		PSEUDO_APP_UID_BASE			= 20999;
	private static final int		PSEUDO_BATTERY_APP_UID_BASE	= 22999;        //GetPseudoAppBaseUid()+2000

	public static boolean getIsAppOsServices(int aUid)
	{
		return false;
	}

	public static boolean getIsAppMediaServices(int aUid)
	{
		return (aUid == SuperAppEnum.STREAMING_MEDIA.getUid());
	}

	public static boolean getIsAppUsbTethering(int aUid)
	{
		return (aUid == SuperAppEnum.USB_TETHERING.getUid());
	}

	public static boolean getIsAppWifiTethering(int aUid)
	{
		return (aUid == SuperAppEnum.WIFI_TETHERING.getUid());
	}

	/**
	 * ANY_TETHERING has its own UID (21021), so the USB (21019) and Wi-Fi (21020) tethering UIDs
	 * return false here.
	 */
	public static boolean getIsAppAnyTethering(int aUid)
	{
		return (aUid == SuperAppEnum.ANY_TETHERING.getUid());
	}

	/**
	 * Checks if the provided UID (user id in the OS kernel) is at or above the pseudo app UID base.
	 * 
	 * @param aUid
	 * @return True if it is a SuperApp
	 */
	public static boolean isSuperApp(int aUid)
	{
		// For example 21019 and the base 20999 itself give true, but STREAMING_MEDIA's UID 1013
		// gives false even though it is an enum entry.
		return (aUid >= PSEUDO_APP_UID_BASE);
	}

	public static int getPseudoAppBaseUid()
	{
		return PSEUDO_APP_UID_BASE;
	}

	/**
	 * Returns SuperApp UIDs which should have their facetime hidden.
	 */
	public static int[] getSuperAppUidsWithHiddenFacetime()
	{
		// A new array is built on every call, so a caller may change it without affecting other
		// callers.
		return new int[] { SuperAppEnum.ENGINE_HEALTH_CHECK.getUid() };
	}

	public enum SuperAppEnum {
		
		OS_SERVICES(21004, "AppName_OSServices", "OS Services", "1.0.0.0", "OS Services"),
		USB_TETHERING(21019, "usb_tethering", "Usb Tethering", "1.0.0.0", "USB Tethering"),
		WIFI_TETHERING(21020, "wifi_tethering", "Wifi Tethering", "1.0.0.0", "Wi-Fi Tethering"),
		STREAMING_MEDIA(1013, "streaming_media", "system.media", "1.0.0.0", "Streaming Media"),
		UNTRACKED_USAGES(21014, "android_untracked_usages", "Android Untracked Usages", "1.0.0.0", "Android Untracked Usages"),
		ANY_TETHERING(21021, "any_tethering", "All Tethering", "1.0.0.0", "Tethering &amp; portable hotspot"),
		ENGINE_HEALTH_CHECK(21022, "engine_health_check", "com.velnovel.phoenix", "8.0.0", "Engine Health Check");
		
		private int mUid;
		private String mDisplayNameResName;
		/**
		 * Returned as-is by getPackageName and never resolved as a resource, so it holds the
		 * package string itself.
		 */
		private String mPackageNameResName;
		private String mVersionString;
		private String mDefaultDisplayName;
		
		SuperAppEnum(final int uid, final String displayNameResName, final String packageNameResName, final String versionString, final String defaultDisplayName)
		{
			this.mUid = uid;
			this.mDisplayNameResName = displayNameResName;
			this.mPackageNameResName = packageNameResName;
			this.mVersionString = versionString;
			this.mDefaultDisplayName = defaultDisplayName;
		}
		
		/**
		 * Counts the enum constants, seven as declared here.
		 */
		public static final int getSuperAppsCount() {
			return values().length;
		}
		
		public int getUid()
		{
			return this.mUid;
		}
		
		public String getDisplayName(final Context context)
		{
			// The resource named by mDisplayNameResName is looked up on each call; an empty result
			// falls back to mDefaultDisplayName, so an entry without a localized string still
			// shows a name.
			final String displayName = ResourceUtil.getStringByName(context, this.mDisplayNameResName);
			if (StringUtils.isEmpty(displayName)) {
				return this.mDefaultDisplayName;
			}
			return displayName;
		}
		
		public String getPackageName()
		{
			return this.mPackageNameResName;
		}
		
		public String getVersionString()
		{
			return this.mVersionString;
		}
		
		public String getDefaultDisplayName() {
			return this.mDefaultDisplayName;
		}
		 
	}

}
