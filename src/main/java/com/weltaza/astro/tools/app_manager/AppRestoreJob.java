/*
 * Restores backed-up APKs for apps that are also installed, as a job whose arguments travel
 * through a Parcel. setArgs must run before computeResult, because it creates the RestoreResult
 * and sets the installed and backup lists that restoreApps reads. For each package found in both
 * lists, copyToFolder prepares a "<label>-old" folder beside the backup, the backup APK is moved
 * into it, and the installed APK is then copied into the backup folder named in preferences. Each
 * file operation runs as a CopyTask and the job thread blocks on that task's latch, so the steps
 * run one at a time and in order.
 */
package com.weltaza.astro.tools.app_manager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.ParcelUtils;
import com.weltaza.astro.util.UriUtils;

import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import unnamed.AppLog;
import unnamed.DuplicateNameException;
import unnamed.FileJobWorker;
import unnamed.FileOperationJob;
import unnamed.ParcelableException;

public class AppRestoreJob extends BaseJob implements AppActionMarker {

	/**
	 * Filled by copyToFolder, which maps each created folder to its app; restoreApps returns it.
	 */
	private RestoreResult result;
	private ArrayList<AppInfo> installedApps;
	private ArrayList<AppInfo> backupApps;
	/**
	 * Parallel lists filled together in copyToFolder: the source URI of each backup and the file
	 * URI of the folder created for it.
	 */
	private ArrayList<Uri> sourceUris;
	private ArrayList<Uri> copiedUris;

	@Override
	protected JobResult computeResult() throws ParcelableException {
		return restoreApps();
	}

	public static JobArgs createParams(ArrayList<AppInfo> installedApps,
			ArrayList<AppInfo> backupApps) {

		RestoreParams params = new RestoreParams(installedApps, backupApps);
		return params;
	}

	public static class RestoreParams extends JobArgs {

		protected ArrayList<AppInfo> installedApps;
		protected ArrayList<AppInfo> backupApps;

		protected RestoreParams(ArrayList<AppInfo> installedApps,
				ArrayList<AppInfo> backupApps) {
			super(new JobType(AppRestoreJob.class), false);

			this.installedApps = installedApps;
			this.backupApps = backupApps;
		}

		public ArrayList<AppInfo> getInstalledApps() {
			return installedApps;
		}

		public ArrayList<AppInfo> getBackupApps() {
			return backupApps;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Both counts are written before any entry, because createFromParcel reads them first
			// to know how many bundles belong to each list.
			dest.writeInt(installedApps.size());
			dest.writeInt(backupApps.size());

			for (AppInfo anInstalledApp : installedApps) {
				Bundle bundle = new Bundle();
				byte[] bytes = anInstalledApp.toBytes();

				// Decodes the bytes only to log a decoding failure; the decoded app is discarded
				// and the same bytes are written either way.
				try {
					AppInfo.fromBytes(bytes);
				} catch (StreamCorruptedException e) {
					AppLog.error(RestoreParams.class, e);
				} catch (IOException e) {
					AppLog.error(RestoreParams.class, e);
				}

				// Each app travels as a Bundle holding its toBytes output under BYTE_ARRAY, the
				// key that createFromParcel reads.
				bundle.putByteArray("BYTE_ARRAY", bytes);
				dest.writeBundle(bundle);
			}

			for (AppInfo aBackupApp : backupApps) {
				Bundle bundle = new Bundle();
				byte[] bytes = aBackupApp.toBytes();
				bundle.putByteArray("BYTE_ARRAY", bytes);
				dest.writeBundle(bundle);
			}

		}

		public static final Parcelable.Creator<RestoreParams> CREATOR = new ParcelUtils.ParcelCreator<RestoreParams>(
				RestoreParams.class) {

			@Override
			protected RestoreParams createFromParcel(Parcel source,
					ClassLoader loader) {
				ArrayList<AppInfo> installed = new ArrayList<AppInfo>();
				ArrayList<AppInfo> backedUpApps = new ArrayList<AppInfo>();

				int parcelableAppsLength = source.readInt();
				int parcelableBackedUpAppsLength = source.readInt();

				// An entry that fails to decode is logged and skipped. The list can then come back
				// shorter than its written count, while the parcel stays aligned because the
				// bundle has already been read.
				for (int i = 0; i < parcelableAppsLength; i++) {

					Bundle bundle = source.readBundle();
					byte[] bytes = bundle.getByteArray("BYTE_ARRAY");

					try {
						installed.add(AppInfo.fromBytes(bytes));
					} catch (StreamCorruptedException e) {
						AppLog.error(AppRestoreJob.class, e);
					} catch (IOException e) {
						AppLog.error(AppRestoreJob.class, e);
					}
				}

				for (int i = 0; i < parcelableBackedUpAppsLength; i++) {

					Bundle bundle = source.readBundle();

					byte[] bytes = bundle.getByteArray("BYTE_ARRAY");
					try {
						backedUpApps.add(AppInfo.fromBytes(bytes));
					} catch (StreamCorruptedException e) {
						AppLog.error(AppRestoreJob.class, e);
					} catch (IOException e) {
						AppLog.error(AppRestoreJob.class, e);
					}
				}

				return new RestoreParams(installed, backedUpApps);
			}
		};
	}

	protected RestoreResult restoreApps() throws ParcelableException {

		copiedUris = new ArrayList<Uri>();
		sourceUris = new ArrayList<Uri>();

		// Compares every installed app with every backup by package name, ignoring case; several
		// backups of one package are each handled in turn.
		for (AppInfo installedApp : installedApps) {
			for (AppInfo restoreApp : backupApps) {

				if (restoreApp.getPackageName().equalsIgnoreCase(
						installedApp.getPackageName())) {

					// The target is a "<label>-old" folder in the backup's parent folder. A null
					// result, from an empty label or an interrupted rename, skips this pair.
					Uri destinationUri = copyToFolder(
							UriUtils.getParentUri(Uri.parse(restoreApp
									.getSourceUri())), restoreApp.getLabel()
									.concat("-old"), restoreApp);

					if (destinationUri != null) {
						AppLog.debug(this, "NCC - MOVING: "
								+ restoreApp.getSourceUri() + " TO "
								+ destinationUri);

						Uri src = Uri.parse(restoreApp.getSourceUri());
						CopyTask task = new CopyTask(ASTRO.getInstance(), src,
								destinationUri);
						task.start();

						try {
							// Blocks until onResult or onCanceled releases the latch, so the move
							// finishes before the copy starts. An interrupt cancels the task, and
							// the whole job returns null.
							task.doneLatch.await();
						} catch (InterruptedException e) {
							task.cancel();
							return null;
						}

						Uri srcUri = Uri.parse(installedApp.getSourceUri());
						// The backup folder comes from the app_manager_backup_key preference and
						// falls back to ViewPrefs.appBackupUri.
						Uri prefUri = Uri
								.parse(ViewPrefs
										.getPrefs()
										.getString(
												"app_manager_backup_key",
												ViewPrefs.appBackupUri));

						// The copy is named by getApkFileName, so the installed APK arrives as
						// <package>.apk.
						CopyTask copyTask = new CopyTask(ASTRO.getInstance(), srcUri,
								prefUri, installedApp.getApkFileName());
						copyTask.start();
						try {
							copyTask.doneLatch.await();
						} catch (InterruptedException e) {
							copyTask.cancel();
							return null;
						}
					}
				}
			}
		}
		return result;
	}

	public static class RestoreResult implements JobResult {

		/**
		 * Keys are the URI strings of the created folders.
		 */
		HashMap<String, AppInfo> appsByUri;

		public RestoreResult() {
			appsByUri = new HashMap<String, AppInfo>();
		}

		public HashMap<String, AppInfo> getAppsByUri() {
			return appsByUri;
		}
	}

	@Override
	public void setArgs(JobArgs args) {
		result = new RestoreResult();
		RestoreParams params = (RestoreParams) args;
		installedApps = params.getInstalledApps();
		backupApps = params.getBackupApps();
	}

	public class CopyTask extends BaseJob<RestoreResult>.ErrorTask<FileJobWorker.FileJobError> {

		/**
		 * Starts at one. Both onResult and onCanceled count it down, so a waiting thread is
		 * released whether the operation finishes or is canceled.
		 */
		final CountDownLatch doneLatch = new CountDownLatch(1);
		Collection<Uri> resultUris;

		/**
		 * Queues a single move of src into dest.
		 */
		public CopyTask(Context context, Uri src, Uri dest) {
			super(context);
			FileOperationJob.Builder builder = new FileOperationJob.Builder();
			builder.addMove(src, dest, true);
			setArgs(builder.build());
		}

		/**
		 * Queues a copy of src into dest under the name apkName.
		 */
		public CopyTask(Context context, Uri src, Uri dest, String apkName) {
			super(context);
			FileOperationJob.Builder builder = new FileOperationJob.Builder();
			builder.addCopyNamed(src, dest, apkName, true);
			setArgs(builder.build());
		}

		/**
		 * Queues a rename of src to newName.
		 */
		public CopyTask(Context context, Uri src, String newName) {
			super(context);
			FileOperationJob.Builder builder = new FileOperationJob.Builder();
			builder.addRename(src, newName, false);
			setArgs(builder.build());
		}

		@Override
		protected void onResult(FileJobWorker.FileJobError result) {
			AppLog.info(this, "Copy job finished");
			// Keeps the URIs reported by the file job before releasing the waiting thread.
			resultUris = result.uris;
			done();
		}

		@Override
		protected void onCanceled() {
			AppLog.warn(this, "Copy job was canceled");
			done();
		}

		private void done() {
			doneLatch.countDown();
		}
	}

	/**
	 * Returns the folder the backup should move into, or null when dirName is empty or the waiting
	 * thread is interrupted.
	 */
	private Uri copyToFolder(Uri newFolderUri, String dirName, AppInfo app)
			throws ParcelableException {

		if ((dirName == null) || (dirName.length() <= 0)) {
			return null;
		}

		FileSource fileSource = fileSystem.getFile(newFolderUri);
		// When the parent folder does not exist, its own URI is returned, and no subfolder is made
		// or recorded.
		if (!fileSource.getInfo().exists) {
			return fileSource.getInfo().uri();
		}

		FileInfo.Builder builder = FileInfo.builder();
		builder.isDir = true;
		builder.name = dirName;
		FileInfo fileInfo = builder.build();

		try {

			// Creates the folder and records it in copiedUris, sourceUris and the result map
			// before returning its URI.
			FileInfo info = fileSource.makeChild(fileInfo, false);
			File file = new File(info.path);
			copiedUris.add(Uri.fromFile(file));
			sourceUris.add(Uri.parse(app.getSourceUri()));
			result.getAppsByUri().put(info.uri.toString(), app);

			return info.uri();

		} catch (DuplicateNameException e) {

			// The folder already exists, so the backup file is renamed in place with a counter
			// suffix, and the existing folder's URI is returned.
			AppLog.debug(this, "File already exists.");
			Uri destinationUri = fileSource.getInfo().uri().buildUpon()
					.appendPath(dirName).build();

			String newName = null;

			FileSource dir = fileSystem.getFile(destinationUri);
			// The counter is the number of entries already in the folder, plus one.
			int duplicates = dir.listFiles().size();

			String appSourceUri = app.getSourceUri();

			appSourceUri.substring(0, appSourceUri.lastIndexOf(".apk"));

			String lastUri = Uri.parse(appSourceUri).getLastPathSegment();
			// The last path segment must contain .apk, or lastIndexOf gives -1 and substring
			// throws. For example, a backup com.foo.apk with two entries in the folder becomes
			// com.foo-3.apk.
			lastUri = lastUri.substring(0, lastUri.lastIndexOf(".apk"));

			newName = lastUri + "-" + Integer.toString(duplicates + 1) + ".apk";

			UriUtils.getParentUri(Uri.parse(app.getSourceUri())).buildUpon()
					.appendPath(newName).build();

			// The new name is stored on the app before the rename runs.
			app.setFileName(newName);

			CopyTask task = new CopyTask(ASTRO.getInstance().getApplicationContext(),
					Uri.parse(app.getSourceUri()), newName);
			task.start();
			try {
				task.doneLatch.await();
			} catch (InterruptedException e1) {
				task.cancel();
				return null;
			}

			return destinationUri;
		}

	}
}
