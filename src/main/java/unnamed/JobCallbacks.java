/*
 * A file task run by JobQueue. execute receives the queue so it can add follow-up tasks, plus the
 * registry, a progress listener and a result callback, and getSize gives the byte count used for
 * progress totals.
 */
package unnamed;

import android.os.Parcelable;

import com.weltaza.astro.filesystem.FileSystemRegistry;

import java.io.IOException;
import java.io.Serializable;

public interface JobCallbacks extends Parcelable, Serializable {

    void execute(JobQueue operationQueue, FileSystemRegistry fileSystem, ProgressListener progressListener, ResultCallback callback) throws IOException, ParcelableException;

    long getSize();

    public static interface ResultCallback {
        void accept(Object results);
    }

}
