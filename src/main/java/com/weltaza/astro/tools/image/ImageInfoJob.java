/*
 * Background job that resolves a URI through the job's file system into an image URI and the URI
 * of its containing directory. setArgs must receive an ImageInfoParams before computeResult runs,
 * because loadInfo reads params.uri. A file yields its own URI plus its parent, when that parent
 * exists as a directory. A directory yields only a parent, and a missing entry yields neither.
 */
package com.weltaza.astro.tools.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

import unnamed.AppLog;

public class ImageInfoJob extends BaseJob {
	static final JobType LOG = new JobType(ImageInfoJob.class);
	ImageInfoParams params;
	/**
	 * Either part may be absent; a null URI becomes an absent Optional.
	 */
	static final class LoadResult implements JobResult {
		final Optional<Uri> image;
		final Optional<Uri> parent;

		LoadResult(Uri image, Uri parent) {
			this.image = Optional.fromNullable(image);
			this.parent = Optional.fromNullable(parent);
		}
	}

	static final class ImageInfoParams extends JobArgs {
		public static final Parcelable.Creator<ImageInfoParams> CREATOR = new ParcelUtils.ParcelCreator(ImageInfoParams.class) {
			@Override protected Object createFromParcel(Parcel in, ClassLoader loader) {
				return fromParcel(in, loader);
			}

			protected ImageInfoParams fromParcel(Parcel in, ClassLoader loader) {
				// Reads the single URI back in the same order writeToParcel writes it.
				final Uri uri = in.readParcelable(loader);
				return new ImageInfoParams(uri);
			}
		};

		final Uri uri;

		ImageInfoParams(Uri uri) {
			super(LOG, false);
			this.uri = uri;
		}

		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(uri, flags);
		}
	}

	@Override public void setArgs(JobArgs args) throws JobException {
		// Any other argument type, and null, is rejected before params is touched.
		if (!(args instanceof ImageInfoParams)) {
			throw new JobException();
		}

		params = (ImageInfoParams) args;
	}

	protected LoadResult loadInfo() {
		try {
			FileInfo info = fileSystem.getFile(params.uri).getInfo();

			Uri image = null;
			Uri parent = null;

			if (info.exists) {
				if (info.isFile) {
					image = info.uri();

					try {
						info = fileSystem.getFile(info.getParent()).getInfo();

						if (info.exists && info.isDir) {
							parent = info.uri();
						}
					}

					catch (Exception e) {
						// log error and continue without a parent
						AppLog.verbose(this, e, "Error loading parent");
					}
				}

				else if (info.isDir) {
					parent = info.uri();
				}
			}

			AppLog.debug(this, "Finished. image: ", image, " parent: ", parent);

			return new LoadResult(image, parent);

		} catch (Exception e) {
			// A failure in the main lookup cancels the job and returns null rather than an empty
			// result.
			AppLog.verbose(this, e);
			cancel();
		}

		return null;

	}

	@Override protected JobResult computeResult() {
		return loadInfo();
	}
}
