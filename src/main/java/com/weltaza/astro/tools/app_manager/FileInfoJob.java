/*
 * Background job that fetches FileInfo for a set of uris and returns them as an immutable map
 * keyed by uri. create builds the request, setArgs must hand the job that request before
 * computeResult runs, and loadFileInfo looks up each uri through the inherited fileSystem. The
 * request crosses process or component boundaries as a Parcel of uris.
 */
package com.weltaza.astro.tools.app_manager;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

import unnamed.AppLog;
import unnamed.ParcelableException;

public class FileInfoJob extends BaseJob {

	public static final JobType JOB_TYPE = new JobType( FileInfoJob.class );

	/**
	 * Set by setArgs; loadFileInfo dereferences it, so it must be set before the job computes.
	 */
	FileInfoRequest request;

	@Override
	protected JobResult computeResult() throws ParcelableException {
		return loadFileInfo();
	}

	public static JobArgs create(Uri... uris) {
		return new FileInfoRequest( uris );
	}

	@Override
	public void setArgs( JobArgs given ) throws JobException {
		if ( !( given instanceof FileInfoRequest ) ) {
			throw new JobException();
		}

		this.request = (FileInfoRequest) given;
	}

	protected FileInfoResult loadFileInfo() throws ParcelableException {

		AppLog.debug(this, "Getting file info for uris ");
		ImmutableMap.Builder<Uri, FileInfo> fileInfoBuilder = ImmutableMap.builder();

		// Lookups run in request order with no catch, so an exception from any uri ends the job
		// without a partial map.
		for (Uri uri : request.uris ) {

			FileInfo fileInfo = fileSystem.getFile(uri).getInfo();
			fileInfoBuilder.put(uri, fileInfo);
		}
		AppLog.debug(this, "Finished getting file info");
		return new FileInfoResult(fileInfoBuilder.build());
	}



	public static class FileInfoRequest extends JobArgs {

		/**
		 * Because this is a set, the map builder never sees a duplicate key, which would make
		 * build() throw.
		 */
		final ImmutableSet<Uri> uris;


		public FileInfoRequest(Uri... uris) {
			super(JOB_TYPE, true);

			// copyOf drops repeated uris, keeping first-seen order, and rejects null elements with
			// NullPointerException.
			this.uris = ImmutableSet.copyOf(uris);
		}

		public static final Parcelable.Creator<FileInfoRequest> CREATOR =
				new ParcelUtils.ParcelCreator<FileInfoRequest>( FileInfoRequest.class ) {
					@Override
					protected FileInfoRequest createFromParcel( Parcel in, ClassLoader classLoader ) {
						// Reads back the typed array that writeToParcel wrote, rebuilding the same
						// ordered set.
						Uri[] uris = in.createTypedArray( Uri.CREATOR );
						return new FileInfoRequest(uris);
					}
				};

		@Override
		public void writeToParcel( Parcel out, int flags ) {
			// toArray fills this presized array in set order, and writeTypedArray passes the flags
			// on to each Uri.
			Uri[] uriParcelables = new Uri[uris.size()];
			out.writeTypedArray( uris.toArray( uriParcelables ), flags );
		}
	}


	public static class FileInfoResult implements JobResult {

		public final ImmutableMap<Uri, FileInfo> fileInfoByUri;

		FileInfoResult(ImmutableMap<Uri, FileInfo> fileInfoByUri) {
			this.fileInfoByUri = fileInfoByUri;
		}
	}
}
