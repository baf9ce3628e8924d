/*
 * A double-ended list of tasks, run one at a time from the head. While executing, a task may add
 * more tasks at either end. runNext tracks a started-item count and the byte totals for progress,
 * and it puts a task that throws ParcelableException back at the head. In parcel form the queue
 * writes the count and then each task; activeCount and the byte totals are not written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.ParcelUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class JobQueue implements Parcelable, Serializable {

    private long activeCount = 0;
    private final LinkedList<JobCallbacks> queue = new LinkedList<>();

    public void addFirst(JobCallbacks task) {
        queue.addFirst(task);
    }

    public void addLast(JobCallbacks task) {
        queue.addLast(task);
    }

    /**
     * Returns null on an empty queue instead of throwing; peekFirst does the same.
     */
    public JobCallbacks takeFirst() {
        try {
            return queue.removeFirst();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public JobCallbacks peekFirst() {
        try {
            return queue.getFirst();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public long size() {
        return queue.size();
    }

    public long getActiveCount() {
        return activeCount;
    }

    long bytesCopied = 0, remainingBytes = 0;
    private int sizeBeforeRun = 0;

    public void runNext(FileSystemRegistry fileSystem, ProgressListener progressListener, JobCallbacks.ResultCallback callback) throws IOException, ParcelableException {
        final JobCallbacks task = takeFirst();
        // Size taken after removal, so any change after execute shows that the task queued new
        // work.
        sizeBeforeRun = queue.size();
        activeCount++;
        if (task != null) {
            try {
                remainingBytes = 0;
                // Sums the sizes of the waiting tasks. For a task with no cached size, getSize
                // does a file-system lookup.
                for (JobCallbacks job : queue) {
                    remainingBytes = remainingBytes + job.getSize();
                }
                long startMs = SystemClock.elapsedRealtime();
                task.execute(this, fileSystem, progressListener, callback);
                long elapsedMs = SystemClock.elapsedRealtime() - startMs;
                AppLog.debug(this, "PLOT ", task.getSize(), " ", elapsedMs);

                bytesCopied = bytesCopied + task.getSize();

                if (progressListener != null) {

                    // A task that added children is not counted as finished. For example, with one
                    // directory queued, sizeBeforeRun is 0; if it adds 3 children, 3 differs from
                    // 0 and activeCount drops back to 0.
                    if (queue.size() != sizeBeforeRun) {
                        activeCount--;
                    }

                    // The total uses remainingBytes measured before execute, so bytes of tasks
                    // added during this run are not in it yet.
                    progressListener.onProgress(bytesCopied, (bytesCopied + remainingBytes));
                }
            } catch (ParcelableException e) {
                // The failed task goes back to the head and its count is undone, so a skip, rename
                // or restart acts on it.
                addFirst(task);
                activeCount--;
                throw e;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first so readFromParcel knows how many tasks to read.
        dest.writeInt(queue.size());
        for (JobCallbacks task : queue) {
            dest.writeParcelable(task, flags);
        }
    }

    public static final Parcelable.Creator<JobQueue> CREATOR = new ParcelUtils.ParcelCreator<JobQueue>(JobQueue.class) {
        @Override
        protected JobQueue createFromParcel(Parcel in, ClassLoader classLoader) {
            JobQueue copyQueue = new JobQueue();
            copyQueue.readFromParcel(in, classLoader);
            return copyQueue;
        }
    };

    void readFromParcel(Parcel in, ClassLoader classLoader) {
        int count = in.readInt();
        for (int i = 0; i < count; ++i) {
            JobCallbacks task = in.readParcelable(classLoader);
            queue.add(task);
        }
    }
}
