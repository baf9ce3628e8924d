/*
 * Runs a file search as a background job that first asks the file index and then walks each target
 * location, posting partial SearchResult events along the way and returning a final one. setArgs
 * must run before computeResult: it fills pendingUris from the query, falling back to preferred
 * default targets and then storage roots, and copies the deleted and useExisting flags. The index
 * callback onResults, the file listener and the final step share results, matchedResults, targets
 * and the uri comparator. Entries in oldResults are subtracted out so earlier hits are not posted
 * again. handleCommand can set didDelete while the job runs, which makes the next posted batch
 * carry the deleted flag and be taken without de-duplication.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileListListener;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.index.FileIndexer;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobCommand;
import com.weltaza.astro.jobs.JobEvent;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.CollectionUtils;
import com.weltaza.astro.util.ParcelUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Performs a search operation in the background.
 */
final public class SearchJob extends BaseJob implements FileIndexer.IndexListener {

    private final ArrayList<FileInfo> targets = new ArrayList<FileInfo>();
    private final ArrayList<FileInfo> matchedResults = new ArrayList<FileInfo>();

    private List<FileInfo> results;
    private List<FileInfo> oldResults = new ArrayList<FileInfo>();

    private final ArrayList<Uri> pendingUris = new ArrayList<Uri>();

    /**
     * Starts a search with no old results and both flags false.
     */
    public static SearchJobArgs newSearch(PanelShortcut search) {
        return new SearchJobArgs(search);
    }

    public static SearchJobArgs newSearchWithFlags(PanelShortcut search, boolean deleted, boolean useExisting) {
        return new SearchJobArgs(search, null, deleted, useExisting);
    }

    private SearchJobArgs args;
    private boolean didDelete;

    /**
     * Job arguments that also travel through a Parcel; writeToParcel and readFromParcel must keep
     * the same order: query, deleted byte, useExisting byte, payload length, then a binder only
     * when the length is positive.
     */
    public static class SearchJobArgs extends JobArgs {

        private static final JobType jobType = new JobType(SearchJob.class);

        PanelShortcut query;
        boolean useExisting;

        protected SearchJobArgs(PanelShortcut query) {
            this(query, null);
        }

        protected SearchJobArgs(PanelShortcut query, List<FileInfo> oldResults) {
            this(query, oldResults, false, false);
        }

        protected SearchJobArgs(PanelShortcut query, List<FileInfo> oldResults, boolean deleted, boolean useExisting) {
            super(jobType, true);
            this.query = query;
            this.oldResults = oldResults;
            this.deleted = deleted;
            this.useExisting = useExisting;
            AppLog.debug("SearchJob", String.format(Locale.CANADA, "New SearchJob args: %s and old results size %d", this.query,
                                                                                oldResults != null ? oldResults.size() : 0));
        }

        protected SearchJobArgs(Parcel in, ClassLoader classLoader) {
            super(jobType, true);
            readFromParcel(in, classLoader);
        }

        private boolean deleted;
        private List<FileInfo> oldResults;

        public void setOldResults(List<FileInfo> oldResults) {
            this.oldResults = oldResults;
        }

        private void readFromParcel(Parcel in, ClassLoader classLoader) {
            query = (PanelShortcut) in.readParcelable(classLoader);
            deleted = in.readByte() == 1;
            useExisting = in.readByte() == 1;

            // Only the sign of this value matters here: a positive count means a binder follows,
            // and the bytes are read until the stream ends rather than up to this count. With
            // zero, oldResults keeps its null default, which setArgs turns into an empty list.
            final int futurePayload = in.readInt();

            if (futurePayload > 0) {
                final int bufferSize = 64 * 1024;
                final byte b[] = new byte[bufferSize];
                int bytesIn;
                RemoteByteSource remote;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Pulls the serialized list through the binder in chunks of up to 64 KiB until
                // read returns -1; if a remote call fails, the bytes received so far are still
                // deserialized below.
                remote = RemoteByteSource.Stub.asInterface(in.readStrongBinder());
                try {
                    while ((bytesIn = remote.read(b)) != -1) baos.write(b, 0, bytesIn);

                } catch (RemoteException e) {
                    AppLog.error("SearchJob", e.getMessage());
                }
                oldResults = (ArrayList<FileInfo>) ParcelUtils.fromByteArray(baos.toByteArray());
            }
            AppLog.debug("SearchJob", "SearchJob createFromParcel search:", query);
        }

        public static final Parcelable.Creator<SearchJobArgs> CREATOR = new ParcelUtils.ParcelCreator<SearchJobArgs>(SearchJobArgs.class) {
            @Override
            protected SearchJobArgs createFromParcel(Parcel in, ClassLoader loader) {
                return createArgs(in, loader);
            }

            protected SearchJobArgs createArgs(Parcel in, ClassLoader loader) {
                return new SearchJobArgs(in, loader);
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            AppLog.debug("SearchJob", "writeToParcel search:", query);

            out.writeParcelable(query, 0);
            out.writeByte((byte) (deleted ? 1 : 0));
            out.writeByte((byte) (useExisting ? 1 : 0));

            final byte bytes[] = ParcelUtils.toByteArray(oldResults);
            int futurePayload = (bytes != null) ? bytes.length : 0;
            out.writeInt(futurePayload);

            // the old results are streamed through a binder instead of being written into the parcel
            if (futurePayload > 0) {
                // The stub keeps its own stream over the serialized bytes, so each read call from
                // the receiving side advances through them and gets -1 at the end, as
                // ByteArrayInputStream does.
                out.writeStrongBinder(new RemoteByteSource.Stub() {
                    private final ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                    @Override
                    public int read(final byte[] b) throws RemoteException {
                        try {
                            return stream.read(b);
                        } catch (IOException e) {
                            throw new RemoteException();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setArgs(JobArgs args) {
        this.args = (SearchJobArgs) args;

        AppLog.debug("SearchJob", String.format(Locale.CANADA, "<--> setArguments(Search: %s)", this.args.query));
        AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- Did delete items: %s", this.args.deleted));

        pendingUris.addAll(this.args.query.getTargetSet());

        AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- %d old search results",
                this.args.oldResults == null ? -1 : this.args.oldResults.size()));
        // A null list becomes an empty one, so the later subtractions and onResults never receive
        // null.
        this.oldResults = this.args.oldResults == null ? new ArrayList<FileInfo>() : this.args.oldResults;

        AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- %d search targets from arguments ", pendingUris.size()));

        // Fallback order is the query's targets, else the preferred default search targets, else
        // every storage uri; an empty query target set with no defaults searches all storage
        // roots.
        if (pendingUris.size() == 0) {
            pendingUris.addAll(ViewPrefs.getInstance().defaultSearchTargets);
        }

        if (pendingUris.size() == 0) {
            pendingUris.addAll(AstroUtils.getStorageUris());
        }

        AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- %d search targets after adding defaults ", pendingUris.size()));
        // Writes the final list, defaults included, back into the query, so the query holds the
        // same targets that the walk will visit.
        this.args.query.setTargets(pendingUris);
        this.didDelete = this.args.deleted;
        this.useExisting = this.args.useExisting;
    }

    public static class SearchResult implements JobResult {

        public final boolean finished;
        public final List<FileInfo> targets;
        public final List<FileInfo> results;
        public final String source;
        public final boolean deleted;

        public SearchResult(boolean finished, List<FileInfo> targets, List<FileInfo> results, String source) {
            this(finished, targets, results, source, false);
        }

        public SearchResult(boolean finished, List<FileInfo> targets, List<FileInfo> results, String source, boolean deleted) {
            this.finished = finished;
            this.targets = targets;
            // Results are copied into a new list; targets is kept as passed, so callers here hand
            // in fresh copies.
            this.results = new ArrayList<FileInfo>(results);
            this.source = source;
            this.deleted = deleted;
        }
    }

    @Override
    protected JobResult computeResult() throws ParcelableException {
        return searchInBackground();
    }

    protected SearchResult searchInBackground() throws ParcelableException {

        AppLog.debug("SearchJob", "--> doInBackground(): loading directory in background");

        long start = SystemClock.elapsedRealtime();

        // Assigned before the index search because onResults, called during it, subtracts with
        // this comparator; entries are ordered by uri alone.
        comparator = new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo lhs, FileInfo rhs) {
                return compareUris(lhs, rhs);
            }

            public int compareUris(FileInfo lhs, FileInfo rhs) {
                return lhs.uri.compareTo(rhs.uri);
            }
        };

        // After a delete the index is skipped and results starts empty, so the walk's matches fill
        // it from scratch.
        if (!didDelete) {
            long iStart = System.currentTimeMillis();
            AppLog.debug("SearchJob", "--- Searching index...");
            targets.addAll(FileIndexer.getInstance().queryByUris(args.query.getTargetSet()));
            results = FileIndexer.getInstance().search(args.query, args.query.getViewOptions(), args.query, this);
            AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- Found %d results from index", results.size()));
            // Drops hits already present in oldResults before the first partial result is posted.
            results = CollectionUtils.subtract(results, oldResults, comparator);
            AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- %d results from index after removing old results", results.size()));

            // post the results found in the index
            postMessageData(JobEvent.JOB_FINISHED, new SearchResult(false, new ArrayList<FileInfo>(targets), new ArrayList<FileInfo>(results), "SearchJob#doInBackground.index"));
            // Adds the incremental hits the indexer reported through onResults; they were posted
            // there already and only now join results for de-duplicating later file matches.
            results.addAll(incrementalResults);

            long iEnd = System.currentTimeMillis();
            double iTime = (iEnd - iStart) / 1e3;
            AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- Searching index done in %f seconds...", iTime));
        } else {
            results = new ArrayList<>();
        }

        final List<FileInfo> batch = new ArrayList<FileInfo>();

        // Called once or more per target during the walk; it records every raw match in
        // matchedResults, keeps results free of repeats and holds new matches in batch until a
        // post.
        FileListListener listener = new FileListListener() {
            long lastPost = SystemClock.elapsedRealtime();

            @Override
            public void onFilesLoaded(List<FileInfo> raw) {

                AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- onMatches(%d raw results)", raw.size()));

                matchedResults.addAll(raw);

                List<FileInfo> uncommon;

                // While didDelete is set, results is emptied and the raw list is taken whole; once
                // a batch is posted the flag is cleared, so later calls subtract index and old
                // results again.
                if (didDelete) {
                    results.clear();
                    uncommon = raw;
                } else {
                    uncommon = CollectionUtils.subtract(raw, results, comparator);

                    AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- %d results after removing index results", uncommon.size()));

                    uncommon = CollectionUtils.subtract(uncommon, oldResults, comparator);

                    AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- %d results after removing old results", uncommon.size()));
                }

                results.addAll(uncommon);
                batch.addAll(uncommon);

                // Posts at most once per three seconds and never an empty batch: matches at 1 s, 2
                // s and 4 s after the listener was created are posted together at the 4 s call,
                // and what is left in batch can go into the final result.
                if (SystemClock.elapsedRealtime() - lastPost > 3000 && batch.size() > 0) {

                    AppLog.debug("SearchJob", "--- posting search update");

                    postMessageData(JobEvent.JOB_FINISHED, new SearchResult(false, new ArrayList<FileInfo>(targets), new ArrayList<FileInfo>(batch),
                            "SearchJob#doInBackground.onMatches", didDelete));
                    didDelete = false;
                    lastPost = SystemClock.elapsedRealtime();
                    batch.clear();
                }
            }
        };

        // when existing results are to be used, skip the search process and present the results found so far.
        if (useExisting) {
            // Setting searchFinished makes the loop below skip every pending uri.
            searchFinished = true;
            // add results to matchedResults for the final subtraction
            matchedResults.addAll(results);
        } else {
            // clear targets as they were added by indexer earlier
            targets.clear();
        }

        // Takes uris from the head and removes each only after its search returns, so the list
        // shrinks by one per pass.
        while (!searchFinished && pendingUris.size() > 0) {

            long uriStart = System.currentTimeMillis();
            Uri u = pendingUris.get(0);

            FileSource target = fileSystem.getFile(u);

            // The URI is added to the query's targets (FileSource has no options) unless the query
            // has the home file type category.
            if (target != null && !args.query.hasCategories(new LocationConstants.ShortcutType[]{LocationConstants.ShortcutType.HOME_FILE_TYPE})) {
                args.query.addTargetUri(u);
            }

            FileInfo info = target.getInfo();
            // targets is rebuilt from each searched location, since the index targets were cleared
            // unless existing results are reused.
            targets.add(info);

            AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- Searching uri: %s", u.toString()));

            target.search(args.query, listener);

            pendingUris.remove(0);
            long uriEnd = System.currentTimeMillis();
            double iTime = (uriEnd - uriStart) / 1e3;
            AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- Searched URI in %f seconds", iTime));
        }

        long end = SystemClock.elapsedRealtime();
        double time = (end - start) / 1e3;

        AppLog.debug("SearchJob", String.format(Locale.CANADA, "--- Search finished in %f seconds", time));
        AppLog.debug("SearchJob", "<-- doInBackground(): finished loading directory in background");

        // If results holds an entry the walk did not match, such as an index hit no longer found,
        // the final result lists all of matchedResults with deleted true; otherwise it carries
        // only the leftover batch and the current didDelete.
        if (CollectionUtils.subtract(results, matchedResults, comparator).size() > 0)
            return new SearchResult(true, new ArrayList<FileInfo>(targets), new ArrayList<FileInfo>(matchedResults), "SearchJob#doInBackground.return", true);
        else
            return new SearchResult(true, new ArrayList<FileInfo>(targets), new ArrayList<FileInfo>(batch), "SearchJob#doInBackground.return", didDelete);


    }

    private boolean searchFinished = false;
    private boolean useExisting;

    @Override
    public synchronized boolean handleCommand(JobCommand jobCommand) {
        boolean handled = super.handleCommand(jobCommand);
        // Only a handled command whose exact class is UriSparseUpdate sets the flag; subclasses do
        // not match getClass().equals.
        if (handled && jobCommand.getClass().equals(UriSparseUpdate.class)) {
            didDelete = true;
        }
        return handled;
    }

    private List<FileInfo> incrementalResults = new ArrayList<>();
    private Comparator<FileInfo> comparator;

    @Override
    public void onResults(List<FileInfo> items) {
        List<FileInfo> incremental = CollectionUtils.subtract(items, oldResults, comparator);
        incrementalResults.addAll(incremental);
        postMessageData(JobEvent.JOB_FINISHED, new SearchResult(false, new ArrayList<FileInfo>(targets), new ArrayList<FileInfo>(incremental), "SearchJob#doInBackground.onIncrementalUpdate"));
    }
}
