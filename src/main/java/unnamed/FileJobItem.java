/*
 * Base class for queued file operations. It keeps the source and destination as strings, an
 * optional new name, an overwrite flag, a resume flag and a cached byte size. In parcel form, a
 * subclass writes its OperationType tag and then the base fields. The CREATOR reads that tag and
 * hands the rest to the matching subclass constructor, which reads the base fields back in the
 * same order. resumed is not written, so a rebuilt task starts with it false.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.ParcelUtils;
import com.weltaza.astro.util.UriUtils;

import java.util.List;

public abstract class FileJobItem implements JobCallbacks {

    public enum OperationType {
        COPY, COPY_CHILDREN, MOVE, DELETE, RENAME
    }

    private String sourceUriString,
            destUriString;
    protected String newName;
    protected boolean allowOverwrite, resumed;
    /**
     * -1 marks the size as unknown; getSize then looks it up once and caches the result.
     */
    private long cachedSize = -1;

    public static final Parcelable.Creator<FileJobItem> CREATOR = new ParcelUtils.ParcelCreator<FileJobItem>(FileJobItem.class) {
        @Override
        protected FileJobItem createFromParcel(Parcel in, ClassLoader classLoader) {
            return readSubclass(in);
        }
    };

    FileJobItem(Uri sourceUri, Uri destUri, String newName, boolean allowOverwrite) {
        sourceUriString = sourceUri.toString();
        destUriString = destUri.toString();
        this.newName = newName;
        this.allowOverwrite = allowOverwrite;
    }

    FileJobItem(Parcel in) {
        sourceUriString = in.readString();
        destUriString = in.readString();
        newName = in.readString();
        allowOverwrite = ParcelUtils.readBoolean(in);
        cachedSize = in.readLong();
    }

    /**
     * The tag must come first in the parcel. Each of the five OperationType values maps to one
     * subclass, whose constructor consumes the remaining fields.
     */
    private static FileJobItem readSubclass(Parcel in) {
        FileJobItem fileItem = null;
        OperationType operation = (OperationType) in.readSerializable();

        switch (operation) {
            case MOVE:
                fileItem = new MoveFileJob(in);
                break;
            case DELETE:
                fileItem = new DeleteFileJob(in);
                break;
            case RENAME:
                fileItem = new RenameFileJob(in);
                break;
            case COPY:
                fileItem = new CopyFileNamedTask(in);
                break;
            case COPY_CHILDREN:
                fileItem = new CopyFileTask(in);
                break;
        }

        return fileItem;
    }

    /**
     * Returns 0 when the lookup throws ParcelableException, and getSize caches that 0, so the
     * lookup is not retried.
     */
    private long querySize(Uri uri) {
        FileSystemRegistry fileSystem = FileSystemRegistry.getInstance();
        long byteCount = 0;
        try {
            FileSource fs = fileSystem.getFile(uri);
            FileInfo fi = fs.getInfo();
            byteCount = fi.size;
        } catch (ParcelableException e) {
            AppLog.error(this, e.getMessage());
        }
        return byteCount;
    }

    protected void setCachedSize(long cachedSize) {
        this.cachedSize = cachedSize;
    }

    protected Uri getSourceUri() {
        return UriUtils.parseUri(sourceUriString);
    }

    protected Uri getDestUri() {
        return UriUtils.parseUri(destUriString);
    }

    /**
     * Points the first recent entry and any favorite for the old source URI at the entry's new
     * name and URI. Only recents.get(0) is changed when several match.
     */
    protected void updateFileInfo(FileInfo fi) {

        boolean update = false;

        Uri srcUri = getSourceUri();

        List<RecentShortcut> recents = ShortcutManager.getRecentsByUri(srcUri);

        if (!recents.isEmpty()) {
            // set the new name
            RecentShortcut recent = recents.get(0);
            recent.setLabelName(fi.name);
            recent.updateTimeStamp();
            recent.setUri(fi.uri());
            ShortcutManager.updateRecent(recent, true);
            update = true;
        }

        // set the new name, time and uri of any shortcut if needed
        PanelShortcut shortcut = ShortcutManager.getFavoriteByUri(srcUri);
        if (shortcut != null) {
            shortcut.setLabelName(fi.name);
            shortcut.updateTimeStamp();
            shortcut.setUri(fi.uri());
            ShortcutManager.updateShortcut(shortcut, AstroDatabaseHelper.getInstance().getWritableDatabase());
            update = true;
        }
        // The shortcut caches are refreshed only once, and only when at least one entry changed.
        if (update) {
            ShortcutManager.refreshCaches();
        }
    }

    @Override
    public long getSize() {
        if (cachedSize < 0) {
            Uri sourceUri = UriUtils.parseUri(sourceUriString);
            cachedSize = querySize(sourceUri);
        }
        return cachedSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceUriString);
        dest.writeString(destUriString);
        dest.writeString(newName);
        ParcelUtils.writeBoolean(dest, allowOverwrite);
        dest.writeLong(cachedSize);
    }

}
