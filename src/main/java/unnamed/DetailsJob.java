/*
 * Builds a table of label/value rows describing one file or folder, and publishes snapshots of it
 * while slow values are still being worked out. computeDetails fills fixed-position rows with
 * placeholder text and posts an early snapshot. It then replaces rows in place as the size, the
 * MD5 digest, or the recursive folder size and file count become known, posting again after each
 * stage. Each snapshot is an immutable copy with a finished flag, which is set only when the
 * computation ends. setArgs must run first so that uri is set.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Closeables;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobEvent;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.ParcelUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Job that generates a list of details for the file at the given {@link Uri}.
 */
public class DetailsJob extends BaseJob {
	/**
	 * Arguments for this job: the target uri, written to and read back from a Parcel as a single
	 * parcelable field.
	 */
	public static class DetailsRequest extends JobArgs {

		public static final Parcelable.Creator<DetailsRequest> CREATOR = new ParcelUtils.ParcelCreator<DetailsRequest>(DetailsRequest.class) {
			@Override
			protected DetailsRequest createFromParcel(Parcel in, ClassLoader loader) {
				Uri uri = in.readParcelable(loader);
				return new DetailsRequest(uri);
			}
		};

		public final Uri uri;

		public DetailsRequest(Uri uri) {
			super(new JobType(DetailsJob.class), true);
			this.uri = uri;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeParcelable(uri, flags);
		}
	}

	/**
	 * One snapshot of the details table. details is copied into an ImmutableList, so later row
	 * edits in the builder do not change results already posted; finished is false for progress
	 * snapshots.
	 */
	public static final class DetailsResult implements JobResult {

		public final FileInfo info;
		public final int iconId;
		public final ImmutableList<Pair<String, String>> details;
		public final boolean finished;

		DetailsResult(FileInfo f, int icon, List<Pair<String, String>> d, boolean finished) {
			info = f;
			iconId = icon;
			details = ImmutableList.copyOf(d);
			this.finished = finished;
		}

		/**
		 * Mutable state shared across the whole computation; build() is called many times, each
		 * call producing an independent snapshot.
		 */
		static final class DetailsResultBuilder {
			FileInfo info;
			int iconId;

			List<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();

			boolean finished = false;

			DetailsResult build() {
				return new DetailsResult(info, iconId, rows, finished);
			}
		}
	}

	/**
	 * Counts regular files seen: one for a single file, or every file found recursively under a
	 * folder; reset at the start of computeDetails.
	 */
	int fileCount = 0;
	DetailsResult.DetailsResultBuilder builder = new DetailsResult.DetailsResultBuilder();

	private boolean computeMd5;
	Uri uri;
	/**
	 * Running byte total accumulated across all recursion levels of computeFolderSize.
	 */
	long totalSize = 0;

	@Override
	protected JobResult computeResult() throws NoSuchAlgorithmException,
			ParcelableException {
		return computeDetails();
	}

	@Override
	public void setArgs(JobArgs params) throws JobException {
		// Any argument type other than DetailsRequest is rejected with JobException.
		if (!(params instanceof DetailsRequest)) {
			throw new JobException();
		}
		uri = ((DetailsRequest) params).uri;
	}

	/**
	 * Source of the subfolder most recently opened during recursion.
	 */
	FileSource currentFs;

	@SneakyThrows
	protected DetailsResult computeDetails() throws NoSuchAlgorithmException,
			ParcelableException {
		fileCount = 0;
		FileSource fs = fileSystem.getFile(uri);
		FileInfo fileInfo = fs.getInfo();

		builder.info = fileInfo;
		builder.iconId = LocationTypes.getIconResource(fileInfo.mimetype,
				LocationTypes.IconSize.MEDIUM);

		// File rows are 0 name, 1 path, 2 modified, 3 mime type, 4 size, 5 MD5. Later steps
		// replace a row by removing it and re-inserting at the same index, so the order holds.
		if (fileInfo.isFile) {
			fileCount++;
			addFileRows(fileInfo);

			final String scheme = fileInfo.uri().getScheme();
			final boolean is_facebook = "facebook".equals(fileInfo.uri().getScheme());

			// A stored md5sum extra is used directly and skips hashing. For googledrive, dropbox
			// and box schemes without it, the MD5 row is dropped entirely, leaving five rows, so
			// the size row at index 4 is still the one replaced below.
			if (fileInfo.hasExtra("md5sum")) {
				Optional<String> crap = fileInfo.getStringExtra("md5sum");
				if (crap.isPresent()) {
					computeMd5 = false;
					builder.rows.remove(5);
					builder.rows
							.add(5, new Pair<String, String>(context
									.getString(R.string.details_md5),
									crap.get()));
				}
			} else if (scheme.equalsIgnoreCase("googledrive") ||
					scheme.equalsIgnoreCase("dropbox") ||
					scheme.equalsIgnoreCase("box")) {
				
				builder.rows.remove(5);
				computeMd5 = false;
			}

			else
				computeMd5 = true;

			builder.rows.remove(4);
			if (is_facebook) {
				builder.rows.add(4, new Pair<String, String>(context
						.getString(R.string.details_size), context
						.getString(R.string.unknown)));
			} else {
				// The size shows the formatted size followed by the raw count; for example, 2048
				// becomes the formatSize text then " (2048 bytes)".
				builder.rows.add(
						4,
						new Pair<String, String>(context
								.getString(R.string.details_size),
								AstroUtils.formatSize(fileInfo.size)
										.concat(" (")
										.concat(String.valueOf(fileInfo.size))
										.concat(" bytes)")));
			}

			// Posts name, path, date, type and size before the possibly long hash read.
			publishDetails();

			if (computeMd5) {
				InputStream in = null;
				try {
					in = fs.getInputStream();

					MessageDigest digest = MessageDigest.getInstance("MD5");
					byte[] bytes = new byte[8192];
					int n = -1;

					try {
						// Reads in 8192-byte chunks until read returns zero or less, or the job is
						// cancelled; cancellation is checked before each read.
						while (!isCancelled()) {
							n = in.read(bytes);
							if (n > 0)
								digest.update(bytes, 0, n);
							else
								break;
						}

						if (!isCancelled()) {
							byte[] md5bytes = digest.digest();
							// Signum 1 makes the digest a non-negative number, and %032x pads it
							// to 32 hex digits, so a digest whose first byte is zero keeps its
							// leading zeros.
							BigInteger bi = new BigInteger(1, md5bytes);

							String md5Str = String.format("%032x", bi);
							builder.rows.remove(5);
							builder.rows.add(5, new Pair<String, String>(
									context
											.getString(R.string.details_md5),
									md5Str));
						} else {
							// cancelled: finish without publishing again
							builder.finished = true;
							return builder.build();
						}
					} catch (IOException e) {
						// On a read error the error is only logged, and the MD5 row keeps its
						// placeholder text in the snapshots published afterwards.
						AppLog.error(this, e);
					}
				} catch (CopyStreamException e) {
					// A CopyStreamException replaces the MD5 value with an error message,
					// publishes it and ends the job at once.
					AppLog.error(this, e);
					builder.rows.remove(5);
					builder.rows.add(
							5,
							new Pair<>(context.getString(R.string.details_md5),
									context.getString(R.string.error_reading_data_for_file)));
					publishDetails();
					builder.finished = true;
					return builder.build();
				} finally {
					// Runs on every exit from the try, including both early returns above.
					Closeables.closeQuietly(in);
				}
			}
			publishDetails();
			publishDetails();
		} else {
			// Folder rows are 0 name, 1 path, 2 modified, 3 size, 4 file count; a path that is
			// neither file nor folder gets no rows before the publish below.
			if (fileInfo.isDir) {
				addDirRows(fileInfo);

				// Posts a placeholder snapshot before the recursive walk, which can take long.
				publishDetails();

				List<FileInfo> files = fs.listFiles();
				long computedSize = computeFolderSize(files, true);

				builder.rows.remove(3);
				builder.rows.add(3, new Pair<String, String>(context
						.getString(R.string.details_size), AstroUtils
						.formatSize(computedSize)));
				builder.rows.remove(4);
				builder.rows.add(4, new Pair<String, String>(context
						.getString(R.string.details_num_files), Integer
						.toString(fileCount)));
			}

			publishDetails();
		}

		builder.finished = true;
		return builder.build();
	}

	private void addFileRows(FileInfo fileInfo) {
		builder.rows.add(0, new Pair<String, String>(context
				.getString(R.string.name), fileInfo.name));
		builder.rows.add(1, new Pair<String, String>(context
				.getString(R.string.details_path), fileInfo.path));
		builder.rows.add(2, new Pair<String, String>(context
				.getString(R.string.details_last_modified), AstroUtils
				.formatDate(fileInfo.lastModified)));
		builder.rows.add(3, new Pair<String, String>(context
				.getString(R.string.details_mimetype),
				fileInfo.mimetype.toString()));
		builder.rows.add(4, new Pair<String, String>(context
				.getString(R.string.details_size),
				context.getString(R.string.calculating)));
		builder.rows.add(5, new Pair<String, String>(context
				.getString(R.string.details_md5),
				context.getString(R.string.calculating)));
	}

	private void addDirRows(FileInfo fileInfo) {
		builder.rows.add(0, new Pair<String, String>(context
				.getString(R.string.name), fileInfo.name));
		builder.rows.add(1, new Pair<String, String>(context
				.getString(R.string.details_path), fileInfo.path));
		builder.rows.add(2, new Pair<String, String>(context
				.getString(R.string.details_last_modified), AstroUtils
				.formatDate(fileInfo.lastModified)));
		builder.rows.add(3, new Pair<String, String>(context
				.getString(R.string.details_size),
				context.getString(R.string.calculating)));
		builder.rows.add(4, new Pair<String, String>(context
				.getString(R.string.details_num_files),
				context.getString(R.string.calculating)));
	}

	/**
	 * Walks the listing depth-first, adding each regular file's size to totalSize and counting it;
	 * first is true only at the top call, which resets the totals. Subfolders that throw on
	 * opening are logged and add nothing. The return value is the shared running totalSize, so
	 * only the top call returns the full sum.
	 */
	private long computeFolderSize(List<FileInfo> files, boolean first) {
		long return_size = 0;
		// Set once per call level, so update_diff is the time since this level began. A difference
		// of 0 ms also passes the modulo check, so each file handled within the first millisecond
		// posts a snapshot.
		long last_update = System.nanoTime() / 1000000;
		if (first) {
			totalSize = 0;
			currentFs = null;
		}
		for (FileInfo file : files) {
			long update_diff = System.nanoTime() / 1000000 - last_update;

			if (file.isFile) {
				totalSize += file.size;
				fileCount++;
				// refresh the rows when the elapsed milliseconds land on a whole second
				if (update_diff % 1000 == 0) {
					builder.rows.remove(4);
					builder.rows.add(
							4,
							new Pair<String, String>(context
									.getString(R.string.details_num_files),
									Integer.toString(fileCount)));
					builder.rows.remove(3);
					builder.rows.add(3, new Pair<String, String>(context
							.getString(R.string.details_size), AstroUtils
							.formatSize(totalSize)));
					publishDetails();
				}
			}

			if (file.isDir) {

				try {
					currentFs = fileSystem.getFile(file.uri());
					computeFolderSize(currentFs.listFiles(), false);
				} catch (InvalidUriException e) {
					AppLog.error(this, e);
				} catch (FileExistsException e) {
					AppLog.error(this, e);
				} catch (ParcelableException e) {
					AppLog.error(this, e);
				}
			}
		}
		return_size = totalSize;
		return return_size;
	}

	/**
	 * Posts the current rows as a fresh snapshot carrying the builder's current finished flag.
	 */
	private void publishDetails() {
		postMessageData(JobEvent.JOB_FINISHED, builder.build());
	}

	public static JobArgs newDetailsJob(Uri uri) {
		return new DetailsRequest(uri);
	}
}
