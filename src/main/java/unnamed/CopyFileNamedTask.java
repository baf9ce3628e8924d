/*
 * Copies one file or directory into a destination directory, optionally under a new name. It first
 * asks the source to create the copy itself with createFile. If that does not succeed, it makes an
 * empty child at the destination with makeChild. For a file it then streams the bytes; for a
 * directory it queues one task per child. A missing source or a destination inside the source ends
 * the task quietly. A same-folder copy without a new name, or a name clash that is neither resumed
 * nor allowed to overwrite, throws CopyFailedException. On success, the callback receives the new
 * entry's FileInfo.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.google.common.base.Strings;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileProcessCallback;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CopyFileNamedTask extends FileJobItem {

    public CopyFileNamedTask(Uri sourceUri, Uri destUri, String newName, boolean allowOverwrite) {
        super(sourceUri, destUri, newName, allowOverwrite);
    }

    public CopyFileNamedTask(Parcel in) {
        super(in);
    }

    @Override
    public void execute(JobQueue operationQueue, FileSystemRegistry fileSystem, ProgressListener progressListener, JobCallbacks.ResultCallback callback) throws ParcelableException {

        Uri destinationUri = getDestUri();
        Uri sourceUri = getSourceUri();

        // Get our source FileSource object
        FileSource source = fileSystem.getFile(sourceUri);

        // Get some info about the file being copied
        FileInfo immediate = source.getInfo();

        FileInfo sourceInfo;

        AppLog.verbose(this, "Copying file ", sourceUri, " to ", destinationUri);

        // A null first result gets one more getInfo call before the checks below use it.
        sourceInfo = (immediate == null) ? source.getInfo() : immediate;

        // The source file doesn't exist anymore
        if (!sourceInfo.exists) {
            AppLog.debug(this, "Source file ", sourceUri, " doesn't exist, exiting copy");
            return;
        } else if (UriUtils.isAncestorOf(sourceInfo.uri(), destinationUri)) {
            // Reached when the destination is the source or lies inside it, which would copy a
            // folder into itself; the task ends without a callback.
            AppLog.verbose(this, "Source file ", sourceInfo.uri, " and destination parent ", destinationUri, " are either the same or source is already in destination");
            return;
        } else if (Strings.isNullOrEmpty(newName) && UriUtils.isSameLocation(UriUtils.getParentUri(sourceInfo.uri()), destinationUri)) {
            // Copying into the source's own parent under its own name would clash with itself, so
            // the exception is raised with isSamePlace set.
            throw new CopyFailedException(sourceUri, destinationUri, sourceInfo.name, false, false, true);
        }

        FileInfo newFileInfo = null;
        boolean duplicated = false;
        // Create the new destination file
        try {
            // Try duplicating first; a byte copy follows below if that fails
            AppLog.debug(this, "duplicating ", source.getUri(), " intoto ", destinationUri);
            // resumed | allowOverwrite is a plain boolean OR, so either flag lets createFile reuse
            // or replace an existing target.
            newFileInfo = source.createFile(destinationUri, newName, resumed | allowOverwrite);
            AppLog.verbose(this, "Duplication succeeded");
            duplicated = true;
        } catch (DuplicateNameException e) {
            // e.uri names the entry that already holds the name; its info goes into the error so
            // the conflict can be shown.
            newFileInfo = fileSystem.getFile(e.uri).getInfo();

            // Without a resume or overwrite, report the conflict unless the source already has the new name
            if (!resumed && !allowOverwrite) {

                AppLog.debug(this, "DEV - THROWING!!!!");

                Uri newRecentUri = sourceInfo.uri();

                // A case-insensitive match of the source's last segment with newName skips the
                // throw; duplicated stays false, so the makeChild path below runs.
                if (newRecentUri.getLastPathSegment().equalsIgnoreCase(newName)) {
                    // The source already carries the new name; nothing to report
                } else {
                    throw new CopyFailedException(sourceInfo.uri(), newFileInfo.uri(), newFileInfo.name);
                }
            }
        } catch (FileExistsException e) {
            // Both of these handlers leave duplicated false, so the failed duplication falls
            // through to the byte copy.
            AppLog.warn(this, e);
        } catch (FileOperationException e) {
            AppLog.warn(this, e);
        }

        AppLog.warn(this, "duplicating ", duplicated);

        // The duplication failed. Try copying byte-by-byte
        if (!duplicated) {
            // The builder starts from the source's info, so the new child keeps the source's type
            // and size; only the name is swapped when newName is given.
            FileInfo.Builder newInfo = FileInfo.builder(sourceInfo);

            try {
                if (newName != null) {
                    newInfo.name = newName;
                }

                FileSource file = fileSystem.getFile(destinationUri);
                newFileInfo = file.makeChild(newInfo.build(), resumed | allowOverwrite);
            } catch (DuplicateNameException e) {
                newFileInfo = fileSystem.getFile(e.uri).getInfo();

                AppLog.debug(this, "DEV - THROWING!!!!");
                // Unlike the duplication path, this clash throws even when resumed or
                // allowOverwrite is set.
                throw new CopyFailedException(sourceInfo.uri(), newFileInfo.uri(), newFileInfo.name);

            } catch (FileExistsException e) {
                FileSource destFile = fileSystem.getFile(destinationUri);
                // A destination that implements FileProcessCallback takes over the whole copy, and
                // the task returns without calling the callback.
                if (destFile instanceof FileProcessCallback) {
                    FileProcessCallback processCallback = (FileProcessCallback) destFile;
                    processCallback.onFileProcessed(newInfo.build(), resumed | allowOverwrite, source, progressListener);
                    return;
                }
                throw e;
            }

            // Set once the target exists. If the stream copy then fails, JobQueue puts this task
            // back at the head, and the retry passes true to createFile and makeChild so it reuses
            // that target.
            resumed = true;

            // Newly created file is now in the stack for the next round
            if (sourceInfo.isDir) {
                AppLog.verbose(this, "Source is a directory, adding children to stack");

                List<FileInfo> children = source.listFiles();

                // Files go to the tail, so they run after everything already queued. Each child
                // task keeps its own name (null newName) and targets the newly made directory.
                for (FileInfo childInfo : children) {
                    if (childInfo.exists && childInfo.isFile) {
                        AppLog.verbose(this, "Pushing file ", childInfo.uri, " to bottom of stack");
                        CopyFileNamedTask fileTask = new CopyFileNamedTask(childInfo.uri(), newFileInfo.uri(), null, allowOverwrite);
                        // Storing the listed size lets getSize skip its own file-system lookup.
                        fileTask.setCachedSize(childInfo.size);
                        operationQueue.addLast(fileTask);
                    }
                }
                // Directories go to the head, each in front of the last one. For children sub1
                // then sub2, sub2 ends up running first, then sub1, then the rest of the queue.
                for (FileInfo childInfo : children) {
                    if (childInfo.exists && childInfo.isDir) {
                        AppLog.verbose(this, "Pushing directory ", childInfo.uri, " to top of stack");
                        CopyFileNamedTask fileTask = new CopyFileNamedTask(childInfo.uri(), newFileInfo.uri(), null, allowOverwrite);
                        fileTask.setCachedSize(childInfo.size);
                        operationQueue.addFirst(fileTask);
                    }
                }
            } else if (sourceInfo.isFile) {
                FileSource destFile = null;
                try {
                    AppLog.info(this, "Source is a file, copying to destination: ", newFileInfo);
                    // An IllegalArgumentException from the lookup is rethrown as
                    // FileOperationException, so the queue's ParcelableException handling applies
                    // to it.
                    destFile = fileSystem.getFile(newFileInfo.uri());
                } catch (IllegalArgumentException e) {
                    AppLog.warn(this, "IllegalArgumentException was encountered when retrieving ", "destination file: ", destFile);
                    throw new FileOperationException(source.getUri(), e);
                }
                try {
                    InputStream is = source.getInputStream();
                    // The source size is given to the output stream so the destination knows how
                    // many bytes to expect.
                    OutputStream os = destFile.getOutputStream(sourceInfo.size);
                    AppLog.debug(this, "Piping ", source, " to ", destFile);
                    // Copies through a 65535-byte buffer. A CopyStreamException or an interruption
                    // ends the copy with an error, and the callback is not called.
                    AstroUtils.copyStream(is, os, (new byte[65535]), progressListener, sourceInfo.size);
                } catch (CopyStreamException e) {
                    AppLog.debug(this, "Stream copy failed while piping ", source, " to ", destFile);
                    throw e;
                } catch (InterruptedException e) {
                    AppLog.info(this, "Copy was interrupted");
                    // Restores the thread's interrupt status before the error is reported.
                    Thread.currentThread().interrupt();
                    throw new FileOperationException(source.getUri(), e);
                } catch (IOException e) {
                    AppLog.debug(this, "IOException was encountered while piping ", source, " to ", destFile);
                    throw new FileOperationException(source.getUri(), e);
                }
            }
        }

        // newFileInfo comes from createFile, from makeChild, or from the existing entry when a
        // name clash was tolerated.
        if (callback != null) {
            callback.accept(newFileInfo);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag goes before the base fields so FileJobItem.readSubclass can choose this class
        // when reading.
        dest.writeSerializable(OperationType.COPY);
        super.writeToParcel(dest, flags);
    }

}
