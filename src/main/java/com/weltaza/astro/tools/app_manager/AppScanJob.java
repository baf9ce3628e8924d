/*
 * Scans installed user apps and a folder of backed-up APKs, and links the two lists. setArgs must
 * run first, since it creates the AppScanResult and sets the folder URI. buildResult lists
 * installed packages whose code is outside /system, then reads each APK in the folder, keeps one
 * entry per package, and flags backups whose version differs from the installed one, copying that
 * flag and the backup's date onto the installed entry. Both passes attach last-used times from
 * usage statistics, and the number of backups is reported as a Firebase user property.
 */
package com.weltaza.astro.tools.app_manager;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.apps.PackageUtils;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.ParcelUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppLog;
import unnamed.FileExistsException;
import unnamed.InvalidUriException;
import unnamed.LocalFile;
import unnamed.ContentUriFile;
import unnamed.MimeType;
import unnamed.MobilePlatformsManager;
import unnamed.ParcelableException;

public class AppScanJob extends BaseJob {

	private Uri sourceUri;
	private AppScanResult result;

	@Override
	protected JobResult computeResult() throws NameNotFoundException,
			ParcelableException {
		return buildResult();
	}

	public static JobArgs createParams(Uri uri) {

		AppScanParams params = new AppScanParams(uri.toString());
		return params;
	}

	public static class AppScanParams extends JobArgs {
		private Uri uri;

		private AppScanParams(String path) {
			super(new JobType(AppScanJob.class), false);
			this.uri = Uri.parse(path);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(uri.toString());
		}

		public static final Parcelable.Creator<AppScanParams> CREATOR = new ParcelUtils.ParcelCreator<AppScanParams>(
				AppScanParams.class) {

			@Override
			protected AppScanParams createFromParcel(Parcel source,
					ClassLoader loader) {
				String uri = source.readString();
				return new AppScanParams(uri);
			}
		};

		/**
		 * Private, but the enclosing class can still call it from setArgs.
		 */
		private Uri getUri() {
			return uri;
		}
	}

	protected AppScanResult buildResult() throws NameNotFoundException,
			ParcelableException {

		// Installed apps are listed first because buildAppList marks them as it matches backups
		// against them.
		result.installedApps = listInstalledApps();
		result.backedUpApps = buildAppList(result.getInstalledApps());
		MobilePlatformsManager
				.getInstance()
				.setUserProperty(
						MobilePlatformsManager.PlatformType.Firebase,
						"BackedUpAppsAmount",
						String.valueOf(result.backedUpApps
								.size()));

		return result;
	}

	@Override
	public void setArgs(JobArgs args) {
		result = new AppScanResult();
		AppScanParams params = (AppScanParams) args;
		sourceUri = params.getUri();

	}

	private ArrayList<AppInfo> buildAppList(List<AppInfo> installed)
			throws ParcelableException {

		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();

		// Usage times keyed by package name; the map is empty below Lollipop.
		Map<String, Long> lastUsedTimes = getLastUsedTimes();

		AppLog.debug(this, "Uri:", sourceUri);
		FileSource mFile = fileSystem.getFile(sourceUri);

		AppLog.debug(this, "MFile instanceof LocalFile:",
				mFile instanceof LocalFile);
		AppLog.debug(this, "MFile instanceof ContentFile:",
				(mFile instanceof ContentUriFile));

		AppLog.debug(this, "Getting children");
		List<FileInfo> children = mFile.listFiles();

		for (FileInfo child : children) {

			boolean shouldAdd = true;
			if (MimeType.isApk(child.mimetype)) {

				// A backup starts as not installed and selected; its version and package name come
				// from the archive itself.
				AppInfo backedUpApp = new AppInfo();
				backedUpApp.setInstalled(false);
				backedUpApp.setSelected(true);
				backedUpApp.setSourceUri(child.uri);
				backedUpApp.setPath(child.path);
				backedUpApp.setSize(child.size);
				backedUpApp.setSizeText(AstroUtils.formatSizeWithBase(
						child.size, true));
				backedUpApp.setLastModified(child.lastModified);

				readArchiveInfo(backedUpApp);

				// resolveLabel throws NullPointerException when the archive can't be parsed. The
				// APK is then still matched against installed apps below but is not added.
				try {
					String label = resolveLabel(backedUpApp.getPackageName(),
							child.uri().getPath());
					backedUpApp.setLabel(label);
				} catch (NullPointerException e) {
					shouldAdd = false;
				}

				// Long.MAX_VALUE marks a package with no usage record in the window.
				Long lastUsed = lastUsedTimes.get(backedUpApp.getPackageName());
				if (lastUsed != null) {
					backedUpApp.setLastUsed(lastUsed);
				} else {
					backedUpApp.setLastUsed(Long.MAX_VALUE);
				}

				// Keeps one entry per package. The new backup's errors flag is still false here,
				// because it is only set in the loop below, so any existing entry with errors is
				// replaced at the same index. For example, com.foo 1.0 against installed 2.0 gets
				// errors; a later com.foo 2.0 replaces it and then clears the flag. Otherwise
				// backedUpApp is pointed at the kept entry, so the loop below updates that entry.
				for (int i = 0; i < appList.size(); i++) {

					if (appList.get(i).getPackageName()
							.equals(backedUpApp.getPackageName())) {

						shouldAdd = false;

						if (appList.get(i).hasErrors()
								&& !backedUpApp.hasErrors()) {
							appList.remove(i);
							appList.add(i, backedUpApp);
						} else {
							backedUpApp = appList.get(i);
						}

						AppLog.debug(this,
								"NCC - SHOULD ADD SET TO FALSE FOR: "
										+ backedUpApp.getLabel());
					}
				}

				for (AppInfo installedApp : installed) {

					if (MimeType.isApk(child.mimetype)) {

						// A version mismatch sets errors on the backup and, through the lines
						// below, on the installed app.
						if (backedUpApp.getPackageName().equalsIgnoreCase(
								installedApp.getPackageName())) {
							if (isSameVersion(
									backedUpApp,
									installedApp)) {
								backedUpApp.setErrors(false);

							} else {
								backedUpApp.setErrors(true);
							}

							// When several backups match one installed app, it ends up with the
							// values of the last one processed.
							installedApp.setSelected(true);
							installedApp.setErrors(backedUpApp.hasErrors());
							installedApp.setLastModified(backedUpApp
									.getLastModified());
						}
					}

				}

				if (shouldAdd) {
					appList.add(backedUpApp);
				} else {
					AppLog.debug(this, "NCC - NOT ADDING APK: "
							+ backedUpApp.getPackageName());
				}

			} else {
				AppLog.debug(this,
						"NCC - FOUND NON APK MIMETYPE: " + child.name);
			}

		}

		return appList;
	}

	private Map<String, Long> getLastUsedTimes() {

		Map<String, Long> usagesPerPackage = new HashMap<String, Long>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// Queries yearly buckets over the last three years. The 1000l literal keeps the
			// product in long: 1000*60*60*24*365*3 = 94,608,000,000 ms, which is beyond int range.
			UsageStatsManager statsmanager = (UsageStatsManager) context
					.getSystemService(Context.USAGE_STATS_SERVICE);

			long timeEnds = System.currentTimeMillis();
			long timeStarts = timeEnds - 1000l * 60 * 60 * 24 * 365 * 3;

			List<UsageStats> usages = statsmanager.queryUsageStats(
					UsageStatsManager.INTERVAL_YEARLY, timeStarts, timeEnds);

			for (UsageStats u : usages) {
				String packageName = u.getPackageName();

				long lastTimeUsed = u.getLastTimeUsed();
				// Times before the window count as "no record" and are skipped, so such a bucket
				// never outweighs a real time for that package.
				if (lastTimeUsed < timeStarts) {
					continue;
				}

				// Keeps the latest time per package, since several buckets can report the same
				// package.
				Long per = usagesPerPackage.get(packageName);
				if (per == null || per < lastTimeUsed) {
					usagesPerPackage.put(packageName, lastTimeUsed);
				}

			}
		}

		return usagesPerPackage;
	}

	private ArrayList<AppInfo> listInstalledApps()
			throws NameNotFoundException, ParcelableException {

		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

		PackageManager manager = ASTRO.getInstance().getPackageManager();

		List<PackageInfo> pkgs = manager
				.getInstalledPackages(PackageManager.GET_META_DATA);

		Map<String, Long> lastUsedTimes = getLastUsedTimes();

		for (PackageInfo info : pkgs) {

			ApplicationInfo appInfo = manager.getApplicationInfo(
					info.packageName, PackageManager.GET_META_DATA);

			// Apps whose code lives under /system are left out.
			if (!appInfo.sourceDir.startsWith("/system")) {

				AppInfo installedApp = new AppInfo();
				installedApp.setInstalled(true);
				installedApp.setPackageName(info.packageName);

				// A missing versionName becomes "0", as in readArchiveInfo, so isSameVersion
				// compares like with like.
				if (info.versionName == null) {
					installedApp.setVersion("0");
				} else {
					installedApp.setVersion(info.versionName);
				}

				String appLabel = appInfo.loadLabel(manager).toString();
				String versionCode = Integer.toString(info.versionCode);
				String sourceDir = appInfo.sourceDir;
				String appDataDir = appInfo.dataDir;

				// The app is marked private when its APK file is named pkg.apk or its path
				// contains app-private.
				if (sourceDir.substring(sourceDir.lastIndexOf("/") + 1)
						.equalsIgnoreCase("pkg.apk")
						|| sourceDir.contains("app-private")) {
					installedApp.setPrivateApp(true);
				}

				String extension = AstroUtils.getFileExtension(sourceDir);

				// For example, label Maps, versionCode 42 and extension apk give Maps-42.apk.
				String fileName = appLabel + "-" + versionCode + "." + extension;

				File file = new File(sourceDir);
				// The data folder's size is the recursive sum of its files and is shown as
				// dataSizeText; the app's size is the APK file length.
				File appDataDirFile = new File(Uri.parse(appDataDir).getPath());
				FileSource dataMFile = fileSystem.getFile(Uri
						.fromFile(appDataDirFile));
				List<FileInfo> children = dataMFile.listFiles();
				long totalSize = computeFolderSize(children);

				installedApp.setSize(file.length());
				installedApp.setSizeText(AstroUtils.formatSizeWithBase(
						file.length(), true));
				installedApp.setDataSizeText(AstroUtils.formatSizeWithBase(
						totalSize, true));

				installedApp.setFileName(fileName);
				installedApp.setLabel(appInfo.loadLabel(manager).toString());
				installedApp.setSourceUri(Uri.fromFile(new File(sourceDir))
						.toString());

				Long lastUsed = lastUsedTimes.get(info.packageName);
				if (lastUsed != null) {
					installedApp.setLastUsed(lastUsed);
				} else {
					installedApp.setLastUsed(Long.MAX_VALUE);
				}

				apps.add(installedApp);
			}
		}

		return apps;
	}

	/**
	 * Adds up file sizes and recurses into folders. A folder that can't be opened is logged and
	 * counts as 0.
	 */
	private long computeFolderSize(List<FileInfo> children) {
		long totalSize = 0;
		for (FileInfo child : children) {

			if (child.isFile) {
				totalSize += child.size;
			}

			if (child.isDir) {

				FileSource store;
				try {
					store = fileSystem.getFile(child.uri());
					List<FileInfo> grandChildren = store.listFiles();
					totalSize += computeFolderSize(grandChildren);
				} catch (InvalidUriException e) {
					AppLog.error(this, e);
				} catch (FileExistsException e) {
					AppLog.error(this, e);
				} catch (ParcelableException e) {
					AppLog.error(this, e);
				}
			}
		}

		return totalSize;
	}

	/**
	 * Compares versionName strings ignoring case, not version codes.
	 */
	private static boolean isSameVersion(AppInfo backedUpApp,
			AppInfo installedApp) {

		if (backedUpApp.getVersion().equalsIgnoreCase(installedApp.getVersion())) {
			return true;
		}

		return false;
	}

	/**
	 * Sets the version and package name from the APK at the source URI's path. When the APK can't
	 * be parsed, both keep their current values and only a debug line is logged.
	 */
	private static void readArchiveInfo(final AppInfo backedUpApp) {

		String path = Uri.parse(backedUpApp.getSourceUri()).getPath();
		PackageInfo pkgInfo = PackageUtils.packageManager.getPackageArchiveInfo(
				path, PackageManager.GET_META_DATA);

		if (pkgInfo != null) {

			if (pkgInfo.versionName == null) {
				backedUpApp.setVersion("0");
			} else {
				backedUpApp.setVersion(pkgInfo.versionName);
			}

			backedUpApp.setPackageName(pkgInfo.packageName);
		} else {
			AppLog.debug(AppScanJob.class, "Package Info Null for:",
					backedUpApp.getSourceUri());
		}
	}

	/**
	 * Tries the installed package's label first. If the package is not installed, it reads the
	 * archive at apkPath and points its source dirs at that path so loadLabel can load resources
	 * from the file, falling back to the package name. Returns an empty string when apkPath is
	 * null.
	 */
	private static String resolveLabel(String packageName, String apkPath) {
		PackageManager pm = ASTRO.getInstance().getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			return appInfo.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			AppLog.debug(AppScanJob.class,
					"NCC - CAUGHT NAME NOT FOUND EXCEPTION FOR APK: "
							+ packageName);
			if (apkPath != null) {
				// A null result here throws NullPointerException, which buildAppList catches to
				// drop the APK.
				PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
						PackageManager.GET_META_DATA);
				if (packageInfo.applicationInfo != null) {
					packageInfo.applicationInfo.sourceDir = apkPath;
					packageInfo.applicationInfo.publicSourceDir = apkPath;
					return packageInfo.applicationInfo.loadLabel(pm).toString();
				}
				return packageInfo.packageName;
			}
		}

		return "";

	}

	/**
	 * buildResult replaces both lists, and the getters return the lists themselves.
	 */
	public static class AppScanResult implements JobResult {

		private ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>();
		private ArrayList<AppInfo> backedUpApps = new ArrayList<AppInfo>();

		public ArrayList<AppInfo> getInstalledApps() {
			return installedApps;
		}

		public ArrayList<AppInfo> getBackedUpApps() {
			return backedUpApps;
		}
	}

}
