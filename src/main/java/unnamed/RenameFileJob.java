/*
 * Renames one entry in place, with the source's parent folder as its destination. It first asks
 * the source to rename itself. If that fails, it recreates the entry under the parent with the new
 * name and, as a move does, queues per-child move items or copies the file's contents, then queues
 * deletion of the original. Each rename reports a size of 1, whatever the entry's real size.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.UriUtils;

import java.io.IOException;
import java.util.List;

public class RenameFileJob extends FileJobItem {

    public RenameFileJob(Uri srcUri, String newName, boolean autoFixDuplicates) {
        super(srcUri, UriUtils.getParentUri(srcUri), newName, autoFixDuplicates);
    }

    public RenameFileJob(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void execute(JobQueue jobs, FileSystemRegistry fileSystemRegistry, ProgressListener progressListener, JobCallbacks.ResultCallback callback) throws ParcelableException {

        final Uri srcUri = this.getSourceUri();
        final Uri dstUri = this.getDestUri();
        final FileSource src = fileSystemRegistry.getFile(srcUri);
        final FileInfo srcInfo = src.getInfo();

        if (!srcInfo.exists) {
            return;
        }

        FileInfo newDirectory = null;
        boolean createdDirectory = false;

        try {
            AppLog.debug(this, "rename ", src.getUri(), " intoto ", dstUri);
            // Overwriting is permitted once the item has resumed or when it was requested; a
            // success skips the copy path.
            newDirectory = src.rename(newName, resumed | allowOverwrite);
            createdDirectory = true;
        } catch (FileExistsException fex) {
            // Only logged; the code below falls back to recreating the entry in the parent.
            AppLog.warn(this, fex);
        } catch (FileOperationException e) {
            AppLog.warn(this, e);
        } catch (DuplicateNameException e) {
            // On a first attempt without overwrite, an existing name fails the item. Otherwise the
            // found entry is kept and the copy path continues.
            FileSource f = fileSystemRegistry.getFile(e.uri);
            newDirectory = f.getInfo();
            if (!resumed && !allowOverwrite)
                throw new CopyFailedException(srcInfo.uri(), newDirectory.uri(), newDirectory.name);
        }

        resumed = true;

        AppLog.warn(this, "duplicating ", createdDirectory);

        if (createdDirectory) {
            updateFileInfo(newDirectory);
        } else {
            // Copy entity to destination
            try {
                FileInfo.Builder newInfoBuilder = FileInfo.builder(srcInfo);
                if (newName != null)
                    newInfoBuilder.name = newName;

                FileSource dst = fileSystemRegistry.getFile(dstUri);
                // Unlike in a move, a FileExistsException from makeChild is not caught in this
                // method.
                newDirectory = dst.makeChild(newInfoBuilder.build(), resumed | allowOverwrite);
            } catch (DuplicateNameException e) {
                newDirectory = fileSystemRegistry.getFile(e.uri).getInfo();
                throw new CopyFailedException(srcInfo.uri(), newDirectory.uri(), newDirectory.name);
            }

            resumed = true;

            // Add those to copy to the job
            if (srcInfo.isDir) {
                List<FileInfo> files = src.listFiles();



                DeleteFileJob deleteTaskArgs = new DeleteFileJob(srcUri);
                // Cached sizes here come from the source's info, whereas a move uses the new
                // entry's size.
                deleteTaskArgs.setCachedSize(srcInfo.size);
                jobs.addFirst(deleteTaskArgs);

                // The head ordering matches a move: child directories first, then child files,
                // then the delete of the source. These child items carry no cached size.
                for (FileInfo fileInfo : files) {
                    if (fileInfo.exists && fileInfo.isFile) {
                        jobs.addFirst(new MoveFileJob(fileInfo.uri(), newDirectory.uri(), null, allowOverwrite));
                    }
                }

                for (FileInfo fileInfo : files) {
                    if (fileInfo.exists && fileInfo.isDir) {
                        jobs.addFirst(new MoveFileJob(fileInfo.uri(), newDirectory.uri(), null, allowOverwrite));
                    }
                }

            } else if (srcInfo.isFile) {
                FileSource fileOut = fileSystemRegistry.getFile(newDirectory.uri());
                // An interrupt or any other IOException fails the item with
                // FileOperationException, while CopyStreamException passes through unchanged.
                try {
                    AstroUtils.copyStream(src.getInputStream(), fileOut.getOutputStream(srcInfo.size), new byte[65535], progressListener, srcInfo.size);

                    DeleteFileJob deleteTaskArgs = new DeleteFileJob(srcUri);
                    deleteTaskArgs.setCachedSize(srcInfo.size);
                    jobs.addFirst(deleteTaskArgs);
                } catch (InterruptedException ie) {
                    AppLog.debug(this, ie, "Interrupted while copying to new file");
                    throw new FileOperationException(srcUri, ie);
                } catch (CopyStreamException e) {
                    AppLog.warn(this, e);
                    throw e;
                } catch (IOException e) {
                    AppLog.warn(this, e);
                    throw new FileOperationException(srcUri, e);
                }
            }

            // The callback receives the new entry before any queued child or delete item runs.
            updateFileInfo(newDirectory);
        }

        if (callback != null) {
            callback.accept(newDirectory);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same tag-first layout as the other job items, here with the RENAME tag.
        dest.writeSerializable(OperationType.RENAME);
        super.writeToParcel(dest, flags);
    }

    @Override
    public long getSize() {
        return 1;
    }
}
