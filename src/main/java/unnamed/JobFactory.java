/*
 * Creates a new folder with a given name inside a parent location. setArgs copies the name and
 * parent uri from a CreateFolderRequest. computeResult builds a directory FileInfo and asks the
 * parent's FileSource to make it. A registered RenameArgs handler lets a caller replace the name
 * and start the job again.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.CommandHandler;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.util.ParcelUtils;

public class JobFactory extends BaseJob {

	String folderName;
	Uri folderUri;

	public JobFactory() {
		super();
		// Registering in the constructor routes rename commands to the handler for the job's whole
		// lifetime.
		handlers.put(RenameArgs.class, folderCreatedHandler);
	}

	@Override
	protected JobResult computeResult() throws ParcelableException {
		return createFolder();
	}

	/**
	 * Parcel order is name then uri, and CREATOR reads them back in that same order.
	 */
	public static class CreateFolderRequest extends JobArgs {
		public static final Parcelable.Creator<CreateFolderRequest> CREATOR = new ParcelUtils.ParcelCreator<CreateFolderRequest>(
				CreateFolderRequest.class) {
			@Override
			protected CreateFolderRequest createFromParcel(Parcel in, ClassLoader loader) {
				String folderName = in.readString();
				Uri folderUri = in.readParcelable(loader);
				return new CreateFolderRequest(folderName, folderUri);
			}
		};

		private static final JobType jobType = new JobType(JobFactory.class);
		public final String folderName;
		public final Uri folderUri;

		protected CreateFolderRequest(String folderName, Uri folderUri) {
			super(jobType, true);
			this.folderName = folderName;
			this.folderUri = folderUri;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(folderName);
			out.writeParcelable(folderUri, flags);
		}
	}

	public static JobArgs newCreateFolderJob(String folderName, Uri folderUri) {
		return new CreateFolderRequest(folderName, folderUri);
	}

	@Override
	public void setArgs(JobArgs params) {
		// The cast is unchecked, so arguments of another type throw ClassCastException.
		CreateFolderRequest createFolderJob = (CreateFolderRequest) params;
		folderName = createFolderJob.folderName;
		folderUri = createFolderJob.folderUri;
	}

	protected JobResult.EmptyJobResult createFolder() throws ParcelableException {
		FileSource fs;
		fs = fileSystem.getFile(folderUri);

		MobilePlatformsManager.getInstance().logEvent(
				AnalyticsEvent.EVENT_FILE_MANAGER_FOLDER);

		FileInfo.Builder builder = FileInfo.builder();
		builder.isDir = true;
		builder.name = folderName;

		FileInfo fileInfo = builder.build();

		try {
			// A conflict from makeChild is rethrown as a new FileConflict that keeps the uri, name
			// and terms, with false as its last argument.
			fs.makeChild(fileInfo, false);
		} catch (FileConflict fe) {
			throw new FileConflict(fe.uri, fe.name, fe.terms, false);
		}

		// Success is signalled by returning null rather than a result object.
		return null;
	}

	protected final CommandHandler<RenameArgs> folderCreatedHandler = new CommandHandler<RenameArgs>() {
		@Override
		public void handleCommand(RenameArgs command) {
			// The new name replaces folderName before start() runs the job again against the same
			// folderUri.
			folderName = command.newName;
			start();
		}
	};

}
