/*
 * A background job that runs a JobQueue of file tasks until the queue is empty or the job is
 * cancelled. While it runs, it posts progress, gathers the URIs of the results into a set, and
 * returns a FileJobError summary. setArgs must run first, because it supplies the queue, the title
 * and the resource ids. The command handlers act on the queue's head task, which a failed runNext
 * has put back. Finished drops that task, skip marks it resumed, rename gives it a new name, and
 * add pushes a new task in front; each then calls start() to run the loop again.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.CommandHandler;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.StringUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

public class FileJobWorker extends BaseJob {

    static final JobType jobType = new JobType(FileJobWorker.class);

    /**
     * Combines the byte progress of the current step with the item counts. With 3 items started
     * and 2 queued, itemsTotal is 5. The overall figure is then the current percent divided by 5,
     * plus percentOf(2, 5) for the finished items.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long progress, long total) {
            if (isCancelled())
                return;

            int percentComplete = AstroUtils.percentOf(progress, total);
            String pastName = AstroUtils.formatSize(progress) + " / " + AstroUtils.formatSize(total);

            long itemsCompleted = operationQueue.getActiveCount(),
                    itemsTotal = itemsCompleted + operationQueue.size();

            if (itemsTotal > 1) {
                int fileProgressActiveItem = (int) itemsTotal;

                int fileProgressComplete = AstroUtils.percentOf(itemsCompleted - 1, itemsTotal);
                int totalProgressComplete = (percentComplete / fileProgressActiveItem) + fileProgressComplete;

                String optionalText = String.format(Locale.US, "%d %%   -- %d / %d %s ", totalProgressComplete, itemsCompleted, itemsTotal, ASTRO.getInstance().getString(R.string.files));

                postProgress(title, optionalText, totalProgressComplete, pastName, "", percentComplete, iconResId);
            } else {
                // With a single item, only the byte progress is shown, with no secondary bar.
                postProgress(title, pastName, percentComplete, "", "", -1, iconResId);
            }
        }
    };

    int iconResId;
    JobQueue operationQueue;
    int feedbackResId;
    String title;

    public final static class FileJobError implements JobResult {

        public final Collection<Uri> uris;

        public final int itemCount;
        public final String summary;

        FileJobError(ImmutableCollection<Uri> uris, int itemCount, String summary) {
            super();
            this.uris = uris;
            this.itemCount = itemCount;
            this.summary = summary;
        }
    }

    protected final CommandHandler<EmptyJobResult> finishedHandler = new CommandHandler<EmptyJobResult>() {
        @Override
        public void handleCommand(EmptyJobResult refresh) {
            // Drops the head task without running it, then restarts the loop.
            operationQueue.takeFirst();
            start();
        }
    };

    protected final CommandHandler<DefaultJobOptions> skipHandler = new CommandHandler<DefaultJobOptions>() {
        @Override
        public void handleCommand(DefaultJobOptions command) {
            // Marking the head resumed makes its next run reuse an existing target instead of
            // throwing a name clash.
            JobCallbacks task = operationQueue.peekFirst();

            if (task instanceof CopyFileNamedTask) {
                ((CopyFileNamedTask) task).resumed = true;
            } else if (task instanceof MoveFileJob) {
                ((MoveFileJob) task).resumed = true;
            } else if (task instanceof RenameFileJob) {
                ((RenameFileJob) task).resumed = true;
            }

            start();
        }
    };

    protected final CommandHandler<RenameArgs> renameHandler = new CommandHandler<RenameArgs>() {
        @Override
        public void handleCommand(RenameArgs command) {
            // The head task retries under the name the user supplied.
            JobCallbacks task = operationQueue.peekFirst();

            if (task instanceof CopyFileNamedTask) {
                ((CopyFileNamedTask) task).newName = command.newName;
            } else if (task instanceof MoveFileJob) {
                ((MoveFileJob) task).newName = command.newName;
            } else if (task instanceof RenameFileJob) {
                ((RenameFileJob) task).newName = command.newName;
            }

            start();
        }
    };

    protected final CommandHandler<SingleRefParcel> addHandler = new CommandHandler<SingleRefParcel>() {
        @Override
        public void handleCommand(SingleRefParcel command) {
            // The supplied task runs next because it is placed at the head.
            operationQueue.addFirst(command.handle);
            start();
        }
    };

    @Override
    protected JobResult computeResult() throws IOException, ParcelableException {
        return runCopy();
    }

    /**
     * Each handler is keyed by the class of the command it accepts.
     */
    public FileJobWorker() {
        handlers.put(EmptyJobResult.class, finishedHandler);
        handlers.put(DefaultJobOptions.class, skipHandler);
        handlers.put(RenameArgs.class, renameHandler);
        handlers.put(SingleRefParcel.class, addHandler);
    }

    @Override
    public void setArgs(JobArgs args) throws JobException {
        // Any argument type other than FileOperationJob is rejected.
        if (!(args instanceof FileOperationJob))
            throw new JobException();

        FileOperationJob operation = (FileOperationJob) args;
        operationQueue = operation.operations;
        title = operation.title;
        feedbackResId = operation.feedbackResId;
        iconResId = operation.iconResId;
    }

    /**
     * Accepts either a FileInfo, whose URI is added, or a Uri; other result types are ignored. The
     * builder is a set builder, so repeated URIs are kept once.
     */
    static final class UriCollector implements JobCallbacks.ResultCallback {
        final ImmutableCollection.Builder<Uri> builder;

        public UriCollector(ImmutableCollection.Builder<Uri> builder) {
            this.builder = builder;
        }

        @Override
        public void accept(Object results) {
            if (results instanceof FileInfo) {
                FileInfo info = (FileInfo) results;
                builder.add(info.uri());
            } else if (results instanceof Uri) {
                Uri uri = (Uri) results;
                builder.add(uri);
            }
        }
    };

    protected FileJobError runCopy() throws IOException, ParcelableException {

        AppLog.debug(this, "COPY JOB STARTING");

        FileJobError results = null;

        // Get a collection ready to hold the new uris
        ImmutableCollection.Builder<Uri> builder = ImmutableSet.<Uri>builder();

        // The starting percent and pastName come from the counts before the loop. The final post
        // reuses the same pastName text while the bar shows 100.
        long itemsCompleted = operationQueue.getActiveCount(),
                itemsQueued = operationQueue.size(),
                sizeTotal = itemsCompleted + itemsQueued;

        int percentComplete = (int) AstroUtils.percentOf(itemsCompleted, sizeTotal);
        String pastName = String.format(Locale.getDefault(), "%d %%", percentComplete);

        try {
            // An interruption during this short pause is ignored, and the run continues.
            Thread.sleep(250);
        } catch (InterruptedException e) {
        }

        postProgress(title, pastName, percentComplete, "", "", -1, iconResId);

        // An exception from runNext leaves runCopy. By then the queue has put the failed task back
        // at the head, so a later start() retries it.
        while (operationQueue.size() > 0 && !isCancelled()) {
            AppLog.warn(this, "COPY JOB RUNNING ", System.currentTimeMillis());
            operationQueue.runNext(fileSystem, progressListener, new UriCollector(builder));
        }

        // A cancelled run returns null instead of a result.
        if (!isCancelled()) {
            AppLog.warn(this, "COPY JOB FINISHED size: ", itemsQueued);

            Context appContext = ASTRO.getInstance().getApplicationContext();

            // itemsQueued is the count taken before the loop, so tasks added by directory
            // expansion are not counted in the summary.
            String fileResultsSummary = StringUtils.getQuantityString(appContext, feedbackResId, (int) itemsQueued);
            results = new FileJobError(builder.build(), (int) itemsQueued, fileResultsSummary);
            AppLog.warn(this, "COPY JOB FINISHED results size: ", results.uris.size());

            postProgress(title, pastName, 100, "", "", -1, iconResId);
        }

        return results;
    }
}
