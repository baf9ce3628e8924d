/*
 * Bundles a queue of copy, move, rename and delete items with the title, plural feedback message
 * and icon shown for them, and carries that bundle between processes. A Builder appends items and
 * logs analytics events as it goes, and build wraps the queue in job arguments tagged with a
 * JobType for FileJobWorker. Writing to a parcel serializes the queue to bytes and exposes them
 * through a binder stub. CREATOR then pulls those bytes back in chunks and deserializes the queue,
 * so the field order in writeToParcel and CREATOR must stay identical.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.Toast;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class FileOperationJob extends JobArgs {
    /**
     * Reads fields in the order writeToParcel writes them: title, feedback plural id, icon id,
     * flag and byte count, then the binder only when the count is above zero.
     */
    public static final Parcelable.Creator<FileOperationJob> CREATOR = new ParcelUtils.ParcelCreator<FileOperationJob>(FileOperationJob.class) {
        @Override
        protected FileOperationJob createFromParcel(Parcel parcel, ClassLoader classLoader) {
            String title = parcel.readString();
            int feedback = parcel.readInt();
            int iconResId = parcel.readInt();
            boolean autoFixDuplicates = ParcelUtils.readBoolean(parcel);
            int opsSize = parcel.readInt();
            JobQueue paOperations = new JobQueue();
            // A zero count means writeToParcel wrote no binder, so reading one here would misalign
            // the parcel; the queue then stays empty.
            if (opsSize > 0) {
                byte[] buffer = new byte[65536];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                RemoteByteSource byteSource = RemoteByteSource.Stub.asInterface(parcel.readStrongBinder());
                try {
                    // Pulls up to 65536 bytes per remote call until the source returns -1; a
                    // 150000-byte queue, for example, arrives as 65536, 65536 and 18928 bytes.
                    for (int bytesRead = byteSource.read(buffer); bytesRead != -1; bytesRead = byteSource.read(buffer)) {
                        baos.write(buffer, 0, bytesRead);
                    }
                } catch (RemoteException e) {
                    // A remote failure is only logged, so the deserialization below proceeds with
                    // whatever bytes arrived before it.
                    AppLog.error("CopyJobArgs", e.getMessage());
                }
                paOperations = (JobQueue) ParcelUtils.fromByteArray(baos.toByteArray());
            }

            return new FileOperationJob(paOperations, title, feedback, autoFixDuplicates, iconResId);
        }
    };

    /**
     * Plurals resource id for the feedback message, set by whichever Builder add call ran last.
     */
    public final int feedbackResId;

    /**
     * Drawable resource id; it is 0 when the Builder ran no add call.
     */
    public final int iconResId;

    /**
     * Items in run order; Builder methods append them at the tail.
     */
    public final JobQueue operations;

    /**
     * Localized title that the Builder reads from resources; it is null when no add call ran.
     */
    public final String title;


    /**
     * Collects items into one queue. Every add method overwrites the title, feedback id and icon,
     * so the last call decides what the whole job shows; for example, addCopy followed by addMove
     * gives both items the move title.
     */
    public static class Builder {
        private final JobQueue operations = new JobQueue();
        private String title;
        private int feedbackResId;
        private int iconResId = 0;
        public boolean showErrors = true;


        /**
         * Hands over the Builder's own queue rather than a copy, so add calls made after build
         * also change the built job.
         */
        public FileOperationJob build() {
            return new FileOperationJob(operations, title, feedbackResId, showErrors, iconResId);
        }

        /**
         * Queues a CopyFileTask, whereas the other copy methods queue CopyFileNamedTask items;
         * addCopy, addCopyMap and addCopyNamed log no event.
         */
        public Builder addCopy(Uri src, Uri dst, boolean autoFixDuplicates) {
            this.operations.addLast(new CopyFileTask(src, dst, null, autoFixDuplicates));
            this.title = ASTRO.getInstance().getApplicationContext().getString(R.string.copyjob_title);
            this.feedbackResId = R.plurals.copy_feedback_msg_quantity;
            this.iconResId = R.drawable.ic_copy;
            return this;
        }

        /**
         * Queues one named copy per map key, named by that key's value, in whatever order the
         * map's keySet iterates.
         */
        public Builder addCopyMap(Map<Uri, String> copyMap, Uri dst, boolean autoFixDuplicates) {
            for (Uri src : copyMap.keySet()) {
                this.operations.addLast(new CopyFileNamedTask(src, dst, copyMap.get(src), autoFixDuplicates));
            }
            this.title = ASTRO.getInstance().getApplicationContext().getString(R.string.copyjob_title);
            this.feedbackResId = R.plurals.copy_feedback_msg_quantity;
            this.iconResId = R.drawable.ic_copy;
            return this;
        }

        public Builder addCopyNamed(Uri src, Uri dst, String name, boolean autoFixDuplicates) {
            this.operations.addLast(new CopyFileNamedTask(src, dst, name, autoFixDuplicates));
            this.title = ASTRO.getInstance().getApplicationContext().getString(R.string.copyjob_title);
            this.feedbackResId = R.plurals.copy_feedback_msg_quantity;
            this.iconResId = R.drawable.ic_copy;
            return this;
        }

        public Builder addCopyList(List<Uri> src, Uri dst, boolean autoFixDuplicates) {
            // logEvent reads the first element, so an empty list skips logging but still sets the
            // title, feedback id and icon.
            if (src.size() > 0) {
                logEvent(AnalyticsEvent.EVENT_FILE_MANAGER_COPY, src);
            }

            for (Uri uriNow : src) {
                this.operations.addLast(new CopyFileNamedTask(uriNow, dst, null, autoFixDuplicates));
            }
            this.title = ASTRO.getInstance().getApplicationContext().getString(R.string.copyjob_title);
            this.feedbackResId = R.plurals.copy_feedback_msg_quantity;
            this.iconResId = R.drawable.ic_copy;
            return this;
        }

        /**
         * Logs without the empty check that the list methods need, building a FileInfo for the
         * source first.
         */
        public Builder addMove(Uri src, Uri dst, boolean autoFixDuplicates) {
            FileInfo fileInfo = FileInfo.from(src);
            MobilePlatformsManager.getInstance().
                    logFileEvent(AnalyticsEvent.EVENT_FILE_MANAGER_MOVE, fileInfo.mimetype.toString(), src.getScheme());
            this.operations.addLast(new MoveFileJob(src, dst, null, autoFixDuplicates));
            this.title = ASTRO.getInstance().getApplicationContext().getString(R.string.movejob_title);
            this.feedbackResId = R.plurals.move_feedback_msg_quantity;
            this.iconResId = R.drawable.ic_move;
            return this;
        }

        public Builder addMoveList(List<Uri> src, Uri dst, boolean autoFixDuplicates) {
            if (src.size() > 0) {
                logEvent(AnalyticsEvent.EVENT_FILE_MANAGER_MOVE, src);
            }

            for (Uri uriNow : src) {
                this.operations.addLast(new MoveFileJob(uriNow, dst, null, autoFixDuplicates));
            }
            this.title = ASTRO.getInstance().getApplicationContext().getString(R.string.movejob_title);
            this.feedbackResId = R.plurals.move_feedback_msg_quantity;
            this.iconResId = R.drawable.ic_move;
            return this;
        }

        /**
         * Reuses the move title and feedback plural; only the icon differs from addMove.
         */
        public Builder addRename(Uri src, String name, boolean autoFixDuplicates) {
            this.operations.addLast(new RenameFileJob(src, name, autoFixDuplicates));
            this.title = ASTRO.getInstance().getApplicationContext().getString(R.string.movejob_title);
            this.feedbackResId = R.plurals.move_feedback_msg_quantity;
            this.iconResId = R.drawable.ic_rename;
            return this;
        }

        /**
         * The type of the first element alone selects the branch, so the list must be non-empty
         * and unmixed, or a cast fails. Elements of any other type queue nothing, but a delete
         * event is still logged.
         */
        public Builder addDelete(List<?> src) {
            String location = "";
            long size = 0;
            FileInfo fileInfo = null;

            // FileInfo elements carry a known size, which is cached on each delete item and summed
            // for the event; location stays empty in this branch.
            if (src.get(0) instanceof FileInfo) {
                List<FileInfo> fileInfoList = (List<FileInfo>) src;
                for (FileInfo fileInfoNow : fileInfoList) {
                    DeleteFileJob deleteJob = new DeleteFileJob(fileInfoNow.uri());
                    deleteJob.setCachedSize(fileInfoNow.size);
                    operations.addLast(deleteJob);
                    size += fileInfoNow.size;
                }
                this.title = ASTRO.getInstance().getApplicationContext().getString(R.string.deletejob_title);
                this.feedbackResId = R.plurals.delete_feedback_msg_quantity;
                this.iconResId = R.drawable.delete;
                fileInfo = fileInfoList.get(0);
            } else if (src.get(0) instanceof Uri) {
                for (Object uriNow : src) {
                    this.operations.addLast(new DeleteFileJob((Uri) uriNow));
                }
                this.title = ASTRO.getInstance().getApplicationContext().getString(R.string.deletejob_title);
                this.feedbackResId = R.plurals.delete_feedback_msg_quantity;
                this.iconResId = R.drawable.delete;
                Uri mUri = (Uri) src.get(0);
                location = mUri.getScheme();
                fileInfo = FileInfo.from(mUri);
                size = -1;
            }

            Bundle bundle = new Bundle();
            // For a single item, the reported size and file type come from that item's FileInfo.
            // For example, three Uris log amount 3 and size -1, while three FileInfos of 10, 20
            // and 30 bytes log amount 3 and size 60.
            if (src.size() == 1 && fileInfo != null) {
                size = fileInfo.size;
                bundle.putString("file_type", fileInfo.mimetype.toString());
                bundle.putString("amount", String.valueOf(1));
            } else {
                bundle.putString("amount", String.valueOf(src.size()));
            }
            // Free storage is a cached string preference, not a value measured here.
            bundle.putString("storage_space_free", getTotalFreeStorage());
            bundle.putString("location", location);
            bundle.putString("size_deleted", String.valueOf(size));
            MobilePlatformsManager.getInstance().
                    logEventWithBundle(AnalyticsEvent.EVENT_FILE_MANAGER_DELETE, bundle);

            return this;
        }

        /**
         * Precondition: src is non-empty. A single item logs its mimetype; several log only the
         * count, with the first Uri's scheme as the location for all of them.
         */
        private void logEvent(AnalyticsEvent event, List<Uri> src) {
            String location = src.get(0).getScheme();
            if (src.size() == 1) {
                FileInfo fileInfo = FileInfo.from(src.get(0));
                MobilePlatformsManager.getInstance().
                        logFileEvent(event, fileInfo.mimetype.toString(), location);
            } else {
                MobilePlatformsManager.getInstance().
                        logAmountEvent(event, src.size(), location);
            }
        }

        /**
         * Returns "N/A" when the preference has never been written.
         */
        private String getTotalFreeStorage() {
            return ASTRO.getInstance().getBaseContext()
                    .getSharedPreferences("FirebaseMobilePlatform", Context.MODE_PRIVATE)
                    .getString("TotalFreeStorage", "N/A");
        }
    }

    /**
     * The field order here must match the reads in CREATOR exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.feedbackResId);
        dest.writeInt(this.iconResId);
        ParcelUtils.writeBoolean(dest, this.skipChecks);

        final byte[] bytes = ParcelUtils.toByteArray(this.operations);
        // A null serialization is treated like an empty queue: a count of 0 and no binder.
        int opsSize = (bytes == null) ? 0 : bytes.length;
        dest.writeInt(opsSize);
        if (opsSize > 0) {
            // The serialized operations are handed over through a binder and read back by CREATOR
            final RemoteByteSource.Stub byteSource = new RemoteByteSource.Stub() {
                // The stream position persists across remote reads, so each call continues where
                // the last one stopped and returns -1 once every byte has been consumed.
                private final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

                @Override
                public int read(final byte[] buffer) throws RemoteException {
                    try {
                        return bais.read(buffer);
                    } catch (IOException ioe) {
                        // Turns a local stream error into a RemoteException, which makes CREATOR
                        // log the error and stop reading.
                        throw new RemoteException();
                    }
                }
            };
            dest.writeStrongBinder(byteSource);
        }
    }

    /**
     * Stores the queue by reference and forwards the boolean to JobArgs, along with a JobType for
     * FileJobWorker and a fixed false.
     */
    protected FileOperationJob(JobQueue operations, String title, int feedbackResId, boolean autoFixDuplicates, int iconResId) {
        super(new JobType(FileJobWorker.class), false, autoFixDuplicates);
        this.operations = operations;
        this.title = title;
        this.feedbackResId = feedbackResId;
        this.iconResId = iconResId;
    }

    /**
     * Does nothing unless the result is a FileJobError with a non-null summary, which is shown as
     * a long toast.
     */
    public static void showFailureToast(Context context, JobResult result) {
        //toast out the result if it is an error
        if (result instanceof FileJobWorker.FileJobError) {
            final FileJobWorker.FileJobError error = (FileJobWorker.FileJobError) result;
            if (error.summary != null) {
                Toast.makeText(context, error.summary, Toast.LENGTH_LONG).show();
            }
        }
    }
}
