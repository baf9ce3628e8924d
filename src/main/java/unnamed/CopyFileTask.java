package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.UriUtils;

import java.util.List;

/**
 * Copies the children of a directory, not the directory itself, by queueing one CopyFileNamedTask
 * per child. A source that is not a directory does nothing.
 */
public class CopyFileTask extends FileJobItem {

    public CopyFileTask(Uri sourceUri, Uri destUri, String newName, boolean allowOverwrite) {
        super(sourceUri, destUri, newName, allowOverwrite);
    }

    public CopyFileTask(Parcel in) {
        super(in);
    }

    @Override
    public void execute(JobQueue operationQueue, FileSystemRegistry fileSystem, ProgressListener progressListener, JobCallbacks.ResultCallback callback) throws ParcelableException {

        Uri destinationUri = getDestUri();

        // Get our source FileSource object
        FileSource sourceFile = fileSystem.getFile(getSourceUri());

        // Get some info about the file being copied
        FileInfo sourceInfo = sourceFile.getInfo();

        if (!sourceInfo.exists) {
            // The source file doesn't exist anymore
            return;
        } else if (UriUtils.isSameLocation(UriUtils.getParentUri(sourceInfo.uri()), destinationUri) ||
                UriUtils.isAncestorOf(sourceInfo.uri(), destinationUri)) {
            // Source already sits in the destination, or the destination lies inside the source
            AppLog.debug(this, "SAME PLACE!  NO COPY ", sourceInfo.uri, " ", UriUtils.getParentUri(sourceInfo.uri()), newName, destinationUri);
            return;
        }

        if (sourceInfo.isDir) {
            List<FileInfo> children = sourceFile.listFiles();

            // Every child goes to the head. Directories are pushed after files, so directories run
            // first, and every child keeps its own name.
            for (FileInfo childInfo : children) {
                if (childInfo.exists && childInfo.isFile) {
                    CopyFileNamedTask fileTask = new CopyFileNamedTask(childInfo.uri(), destinationUri, null, allowOverwrite);
                    fileTask.setCachedSize(childInfo.size);
                    operationQueue.addFirst(fileTask);
                }
            }

            for (FileInfo childInfo : children) {
                if (childInfo.exists && childInfo.isDir) {
                    CopyFileNamedTask fileTask = new CopyFileNamedTask(childInfo.uri(), destinationUri, null, allowOverwrite);
                    fileTask.setCachedSize(childInfo.size);
                    operationQueue.addFirst(fileTask);
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag must come before the base fields because readSubclass reads it first.
        dest.writeSerializable(OperationType.COPY_CHILDREN);
        super.writeToParcel(dest, flags);
    }

}
