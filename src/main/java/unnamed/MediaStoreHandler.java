package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.util.AppInfoUtil;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Removes files, directories from media store. Marks directories as mtpFormat
 * <p/>
 * The same external storage can be reached through several root paths; this class
 * maps a path between those known storage roots.
 */
final class MediaStoreHandler extends Handler {

    /**
     * Message codes read by handleMessage. They only need to differ from each other.
     */
    private static final int DELETE_FROM_MEDIA_STORE = -311572840;
    private static final int MARK_AS_MTP_FORMAT = 10701973;

    private static MediaStoreHandler instance;

    private final ContentResolver contentResolver = ASTRO.getInstance()
                                                         .getContentResolver();

    //create a private static class to listen for callbacks
    //once the scanning has finished
    static ScanListener scanListener;
    /**
     * The "=?" arm matches the entry itself. The "like ?" arm, with its "/%" argument, matches
     * everything below it.
     */
    private final String selectionClause = MediaStore.MediaColumns.DATA + "=? or " + MediaStore.MediaColumns.DATA + " like ?";
    /**
     * This array is reused by every delete. Deletes only run from handleMessage on the single
     * worker looper, one message at a time, so they never overlap.
     */
    private final String[] selectionArgs = new String[2];
    /**
     * This is null before Honeycomb. deleteFromMediaStore reads it only on the Honeycomb-or-later
     * branch.
     */
    private final Uri filesUri = createFilesUri();
    static String primaryStoragePath;
    static String emulatedSourcePath;
    static String legacyStoragePath;

    static final String[] storageRoots;

    static {

        if (AppInfoUtil.isHoneycombOrLater()) {
            scanListener = new ScanListener();
        } else {
            scanListener = null;
        }

        if (AppInfoUtil.isJellyBeanMr1OrLater()) {
            try {
                primaryStoragePath = Environment.getExternalStorageDirectory()
                                                .getAbsolutePath();
                // This keeps the part of the primary path after the emulated target root. For
                // example, "/storage/emulated/0" with target "/storage/emulated" gives "/0", and
                // the source path becomes "/mnt/shell/emulated/0".
                String postEnvRoot = primaryStoragePath.replace(MoreObjects.firstNonNull(System.getenv("EMULATED_STORAGE_TARGET"), "/storage/emulated"), "");

                emulatedSourcePath = System.getenv("EMULATED_STORAGE_SOURCE");
                if (Strings.isNullOrEmpty(emulatedSourcePath)) {
                    emulatedSourcePath = "/mnt/shell/emulated";
                }
                emulatedSourcePath = emulatedSourcePath.concat(postEnvRoot);
                legacyStoragePath = System.getenv("EXTERNAL_STORAGE");
                if (Strings.isNullOrEmpty(legacyStoragePath)) {
                    legacyStoragePath = "/storage/emulated/legacy";
                }

            } catch (Exception e) {
                // If any lookup fails, all three roots fall back to fixed defaults so that none is
                // left null on 4.2 or later.
                AppLog.error(MediaStoreHandler.class, e, "Error encountered trying to set up Jelly Bean fixes");
                emulatedSourcePath = "/mnt/shell/emulated/0";
                legacyStoragePath = "/storage/emulated/legacy";
                primaryStoragePath = "/storage/emulated/0";
            }
        } else {
            // Before 4.2 these roots stay null. allPathsFor and toMediaPath only read them behind
            // the same version check, so startsWith never gets a null.
            emulatedSourcePath = null;
            legacyStoragePath = null;
            primaryStoragePath = null;
        }

        // Order matters: allPathsFor takes the first root that prefixes the path.
        storageRoots = new String[]{primaryStoragePath, emulatedSourcePath, legacyStoragePath,
                                          "/storage/sdcard0", "/mnt/sdcard"};
    }

    /**
     * Returns the path, its canonical form and, on 4.2 or later, the path rewritten under every
     * known root. For example, "/mnt/sdcard/a" also yields "/storage/emulated/0/a" and
     * "/mnt/shell/emulated/0/a". The set drops duplicates, including the path mapped onto its own
     * root.
     */
    public static Set<String> allPathsFor(final String path) {
        Set<String> paths = Sets.newHashSet();
        paths.add(path);
        paths.add(canonicalPath(path));

        //if we are jelly bean or later, we've got to look a lil lo wider
        if (AppInfoUtil.isJellyBeanMr1OrLater()) {
            String storageRoot = null;
            for (String rootCandidate : storageRoots) {
                if (path.startsWith(rootCandidate)) {
                    storageRoot = rootCandidate;
                    break;

                }
            }

            // A path under no known root keeps only its original and canonical forms.
            if (storageRoot != null) {
                for (String rotGut : storageRoots) {
                    paths.add(path.replace(storageRoot, rotGut));
                }

            }
        }
        AppLog.debug(MediaStoreHandler.class, "All known paths for path ", path, ": ", paths);
        return paths;
    }

    /**
     * Converts each of the given paths in place to its media store form,
     * see {@link #toMediaPath(String)}.
     *
     * @param paths the paths to convert
     * @return the same array, holding the converted paths
     */
    public static String[] convertPaths(final String... paths) {
        // This overwrites the caller's array rather than copying it.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = toMediaPath(paths[i]);
        }

        return paths;
    }

    /**
     * This method translates a path to its media store form (meaning: its filesystem root
     * is swapped out with the primary storage path).
     *
     * @param path the path to translate
     * @return the canonical path, with a known storage root replaced by the primary storage path
     */
    public static String toMediaPath(final String path) {

        // Symlinks are resolved before root matching, so a linked mount may already come back as
        // its real path.
        final String canonicalPath = canonicalPath(path);

        // The checks below run in order and the first matching root wins.
        if (!AppInfoUtil.isJellyBeanMr1OrLater()) {
            return canonicalPath;
        }

        //swap any known storage root for the primary storage path
        if (canonicalPath.startsWith(emulatedSourcePath)) {
            return canonicalPath.replace(emulatedSourcePath, primaryStoragePath);
        } else if (canonicalPath.startsWith(legacyStoragePath)) {
            return canonicalPath.replace(legacyStoragePath, primaryStoragePath);
        } else if (canonicalPath.startsWith("/storage/sdcard0")) {
            return canonicalPath.replace("/storage/sdcard0", primaryStoragePath);
        } else if (canonicalPath.startsWith(("/mnt/sdcard"))) {
            return canonicalPath.replace("/mnt/sdcard", primaryStoragePath);
        }
        return canonicalPath;
    }

    /**
     * Scan the file represented by uri, iff the FileInfo reports that is exists.
     * In the case of missing files, a request is sent to delete the file from
     * MediaStore
     *
     * @param file the FileInfo object to translate into MediaStore landspeak
     */
    public static void scanFileInfo(FileInfo file) {

        if (file.exists) {
            // Directories are scanned without a mime type and with the listener, so they get the
            // MTP association format. Files pass their mime type and get no callback.
            final MimeType mimeType = file.isDir ? null : file.mimetype;
            final ScanListener onScanCompletedListener = file.isDir ? scanListener : null;
            MediaStoreHandler.scanFiles(new String[]{file.uri().getPath()}, mimeType == null ? null
                                                                                              : new String[]{mimeType
                                                                                                     .toString()},

                                        onScanCompletedListener);
        } else {
            // A file that no longer exists is only removed from the media store, not scanned.
            requestDelete(file.uri());
        }
    }

    /**
     * This static inner class is used to listen for scan completions (which may not seem
     * all that important, unless its a directory scan)
     * <p/>
     * When a scan completes, the scanned entry is marked with the MTP association format
     * in the MediaStore.
     */
    private static final class ScanListener implements MediaScannerConnection.OnScanCompletedListener {

        public ScanListener() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            AppLog.debug(this, "Finished scanning directory ", path, " Setting the mtp format");
            MediaStoreHandler handler = getInstance();
            // The scanner calls back on its own thread, so the update is posted to the worker
            // looper. The uri may be null; markAsMtpFormat ignores that.
            handler.sendMessage(handler.obtainMessage(MARK_AS_MTP_FORMAT, uri));
        }

    }

    private static void scanFiles(String[] files, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener listener) {
        if (AppInfoUtil.isJellyBeanMr1OrLater()) {
            AppLog.info(MediaStoreHandler.class, "Device is 4.2, must convert paths to media paths");

            // The media store records paths under the primary root, so the paths are rewritten
            // before scanning.
            files = MediaStoreHandler.convertPaths(files);
        }
        AppLog.debug(MediaStoreHandler.class, "Scanning files with media scanner - paths: ", files, " mimeTypes ", mimeTypes);
        MediaScannerConnection.scanFile(ASTRO.getInstance(), files, mimeTypes, listener);
    }

    /**
     * Request that the file represented by the given uri be removed from the MediaStore
     *
     * @param file the uri of the file to remove
     */
    public static void requestDelete(Uri file) {
        MediaStoreHandler handler = getInstance();
        // The delete is queued on the worker thread; this returns before the rows are removed.
        handler.sendMessage(handler.obtainMessage(DELETE_FROM_MEDIA_STORE, file));
    }

    private static String canonicalPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            AppLog.debug(MediaStoreHandler.class, e, "Error getting canonical path for path ", path);
            // If the path cannot be resolved, it is used unchanged.
            return path;
        }
    }

    public static MediaStoreHandler getInstance() {
        if (instance == null) {
            instance = new MediaStoreHandler();
        }
        return instance;
    }

    private MediaStoreHandler() {
        // Binding to the worker looper keeps all content resolver writes off the calling thread.
        super(ASTRO.getInstance()
                   .getWorkerThread()
                   .getLooper());
    }

    private void deleteFromMediaStore(final Uri file) {
        if (file == null) {
            return;
        }
        try {
            final String fileUriPath = toMediaPath(file.getPath());
            AppLog.debug(this, "Deleting ", fileUriPath, " from media store");
            selectionArgs[0] = fileUriPath;
            // For "/storage/emulated/0/DCIM" this matches ".../DCIM/x.jpg" but not ".../DCIM2".
            selectionArgs[1] = fileUriPath + "/%"; //any child path

            int rows;
            // Before Honeycomb there is no Files table, so the audio, image and video tables are
            // each cleared and their counts summed.
            if (AppInfoUtil.isHoneycombOrLater()) {
                rows = contentResolver.delete(filesUri, selectionClause, selectionArgs);
            } else {
                rows = contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectionClause, selectionArgs);
                rows += contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectionClause, selectionArgs);
                rows += contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selectionClause, selectionArgs);
            }
            AppLog.debug(this, "Deleted ", rows, " entries from media store");
        } catch (final Exception e) // General catch-all to prevent a crash in
        // the handler thread.
        {
            AppLog.error(this, e);
        }
    }

    /**
     * Marks a directory as in MTP format
     *
     * @param file the media store uri of the directory
     */
    private void markAsMtpFormat(Uri file) {

        if (file == null) {
            return;
        }

        try {
            final ContentValues values = new ContentValues();
            // In MTP, the association format marks an entry as a directory.
            values.put("format", MtpConstants.FORMAT_ASSOCIATION);
            contentResolver.update(file, values, null, null);
        } catch (final Exception e) {
            AppLog.error(this, e);
        }

    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case DELETE_FROM_MEDIA_STORE:
                deleteFromMediaStore((Uri) msg.obj);
                break;
            case MARK_AS_MTP_FORMAT:
                markAsMtpFormat((Uri) msg.obj);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private static final Uri createFilesUri() {
        // The API-level lint warning is suppressed because MediaStore.Files is only reached behind
        // this check.
        if (AppInfoUtil.isHoneycombOrLater()) {
            return MediaStore.Files.getContentUri("external");
        }
        return null;
    }

}
