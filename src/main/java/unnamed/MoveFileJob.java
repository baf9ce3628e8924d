/*
 * Moves one entry into a destination folder, first by asking the source to move itself. If that
 * fails, it recreates the entry at the destination and splits the remaining work into further
 * queue items. A directory becomes a new child plus one move item per child and a final delete of
 * the source, all pushed to the head of the queue. A file is stream-copied and then the delete of
 * its source is queued. The resumed flag, set after the first attempt, turns overwriting on for
 * later attempts.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileProcessCallback;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.UriUtils;

import java.io.IOException;
import java.util.List;

public class MoveFileJob extends FileJobItem {


    public MoveFileJob(Uri srcUri, Uri dstUri, String newName, boolean autoFixDuplicates) {
        super(srcUri, dstUri, newName, autoFixDuplicates);
    }

    public MoveFileJob(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void execute(JobQueue jobs, FileSystemRegistry fileSystemRegistry, ProgressListener progressListener, JobCallbacks.ResultCallback callback) throws IOException, ParcelableException {

        final Uri dstUri = this.getDestUri();

        final Uri srcUri = this.getSourceUri();
        final FileSource src = fileSystemRegistry.getFile(srcUri);
        final FileInfo srcInfo = src.getInfo();

        // A missing source ends the item quietly, without calling the callback.
        if (!srcInfo.exists) {
            return;
        }

        AppLog.debug(this, "MOVE URIS ", UriUtils.getParentUri(srcInfo.uri()), " ", dstUri);

        // Nothing to do if the source already sits in the destination or the destination lies inside the source

        if (UriUtils.isSameLocation(UriUtils.getParentUri(srcInfo.uri()), dstUri) || UriUtils.isAncestorOf(srcInfo.uri(), dstUri))
            return;

        FileInfo newDirectory = null;
        boolean createdDirectory = false;

        try {
            AppLog.debug(this, "moving ", srcUri, " intoto ", dstUri);
            // Overwriting is allowed once the item has already run or when it was requested; a
            // success sets createdDirectory and skips the copy path.
            newDirectory = src.move(dstUri, newName, resumed | allowOverwrite);
            createdDirectory = true;
        } catch (FileExistsException fex) {
            AppLog.warn(this, fex);
        } catch (FileOperationException e) {
            AppLog.warn(this, e);
        } catch (DuplicateNameException e) {
            // On a first attempt without overwrite, an existing entry with that name fails the
            // item with CopyFailedException. A resumed or overwriting attempt keeps the found
            // entry and continues.
            FileSource f = fileSystemRegistry.getFile(e.uri);
            newDirectory = f.getInfo();
            if (!resumed && !allowOverwrite)
                throw new CopyFailedException(srcInfo.uri(), newDirectory.uri(), newDirectory.name, false, false, true);
        }
        // From here on the item counts as started, so the makeChild below and any later execute of
        // this item pass overwrite true.
        resumed = true;

        AppLog.warn(this, "duplicating ", createdDirectory);

        if (createdDirectory) {
            updateFileInfo(newDirectory);
        } else {
            // Copy entity to destination
            FileInfo.Builder newInfoBuilder = FileInfo.builder(srcInfo);
            if (newName != null)
                newInfoBuilder.name = newName;
            try {
                // Creates the entry under the destination from a copy of the source's info,
                // renamed when newName is set.
                newDirectory = fileSystemRegistry.getFile(dstUri).makeChild(newInfoBuilder.build(), resumed | allowOverwrite);
            } catch (DuplicateNameException e) {
                newDirectory = fileSystemRegistry.getFile(e.uri).getInfo();
                throw new CopyFailedException(srcInfo.uri(), newDirectory.uri(), newDirectory.name);
            } catch (FileExistsException fex) {
                // A destination that implements FileProcessCallback takes the file itself; the
                // source delete is then queued and the method returns without updateFileInfo or
                // the callback. Any other destination rethrows.
                FileSource dst = fileSystemRegistry.getFile(dstUri);
                if (!(dst instanceof FileProcessCallback))
                    throw fex;
                ((FileProcessCallback) dst).onFileProcessed(newInfoBuilder.build(),
                        resumed | allowOverwrite, src, progressListener);
                DeleteFileJob deleteArgs = new DeleteFileJob(srcUri);
                deleteArgs.setCachedSize(dst.getInfo().size);
                jobs.addFirst(deleteArgs);
                return;
            }

            resumed = true;

            // Add those to copy to the job
            if (srcInfo.isDir) {
                final List<FileInfo> files = src.listFiles();


                // Each child is then pushed to the head, ahead of the source delete, so the source
                // is deleted only after its children have moved.
                DeleteFileJob deleteArgs = new DeleteFileJob(srcUri);
                deleteArgs.setCachedSize(newDirectory.size);
                jobs.addFirst(deleteArgs);

                // Children are pushed after the delete, and directories after files. With children
                // listed as a.txt, b.txt and sub, the head then reads sub, b.txt, a.txt and
                // finally the delete.
                for (FileInfo fileInfo : files) {
                    if (fileInfo.exists && fileInfo.isFile) {
                        MoveFileJob taskArgs = new MoveFileJob(fileInfo.uri(), newDirectory.uri(), null, allowOverwrite);
                        taskArgs.setCachedSize(fileInfo.size);
                        jobs.addFirst(taskArgs);
                    }
                }

                for (FileInfo fileInfo : files) {
                    if (fileInfo.exists && fileInfo.isDir) {

                        MoveFileJob taskArgs = new MoveFileJob(fileInfo.uri(), newDirectory.uri(), null, allowOverwrite);
                        taskArgs.setCachedSize(fileInfo.size);
                        jobs.addFirst(taskArgs);
                    }
                }
            } else if (srcInfo.isFile) {
                FileSource fileOut = fileSystemRegistry.getFile(newDirectory.uri());
                try {
                    // Copies in 65535-byte chunks, reporting progress against the source size; the
                    // source delete is queued only after the copy finishes.
                    AstroUtils.copyStream(src.getInputStream(), fileOut.getOutputStream(srcInfo.size), new byte[65535], progressListener, srcInfo.size);

                    DeleteFileJob deleteTaskArgs = new DeleteFileJob(srcUri);
                    deleteTaskArgs.setCachedSize(newDirectory.size);
                    jobs.addFirst(deleteTaskArgs);
                } catch (CopyStreamException e) {
                    AppLog.warn(this, e);
                    throw e;
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns without updating info or calling
                    // back, leaving the source in place.
                    AppLog.info(this, "Interrupted while copying file.");
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // For a directory this update and the callback run before any child has moved.
            updateFileInfo(newDirectory);
        }

        if (callback != null) {
            callback.accept(newDirectory);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag is written ahead of the superclass fields, while the Parcel constructor passes
        // the parcel straight to super without reading a tag.
        dest.writeSerializable(OperationType.MOVE);
        super.writeToParcel(dest, flags);
    }
}
