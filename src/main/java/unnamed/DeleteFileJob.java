/*
 * Queued job item that deletes one entry through the file system registry and reports the outcome
 * to an optional callback. It travels between processes as a parcel that starts with a DELETE type
 * tag.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.UriUtils;

public class DeleteFileJob extends FileJobItem {


    public DeleteFileJob (Uri deleteUri) {
        super(deleteUri, UriUtils.getParentUri(deleteUri), "", false );
    }

    public DeleteFileJob(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void execute(JobQueue operations, FileSystemRegistry fileSystemRegistry, ProgressListener progressListener, JobCallbacks.ResultCallback callback) throws ParcelableException {
        final Uri src = this.getSourceUri();
        final boolean deleted = fileSystemRegistry.getFile(src).delete();
        if (callback != null) {
            // A failed delete is not thrown; the callback gets the source Uri on success and null
            // otherwise.
            callback.accept(deleted ? src : null);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(OperationType.DELETE);
        super.writeToParcel(dest, flags);
    }
}
