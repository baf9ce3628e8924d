/*
 * Describes a photo or video from its Graph object and streams its content from the source URL.
 * Subclasses only pick the fields out of the object (source URL, update time, title and
 * description), which applyOptions turns into name, extras and modification time.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Strings;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.Permission2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import facebook4j.FacebookResponse;

/**
 * A photo or video: a file whose content is read from the media's source URL.
 */
public abstract class FacebookMediaFile extends FacebookFileBase {

    public FacebookMediaFile(Uri uri, FacebookFilesystem fileSystem) {
        super(uri, fileSystem);
    }

    public FacebookMediaFile(Uri uri, FacebookFilesystem fileSystem, FacebookResponse media) {
        super(uri, fileSystem, media);
    }

    protected abstract URL sourceUrl(FacebookResponse media);

    protected abstract Date updatedTime(FacebookResponse media);

    protected abstract String title(FacebookResponse media);

    protected abstract String description(FacebookResponse media);

    /**
     * The cached object from getResponse, fetched on first use.
     */
    protected FacebookResponse getMedia() throws ParcelableException {
        return getResponse();
    }

    @Override
    public FileInfo.Builder applyOptions(FileInfo.Builder builder) throws ParcelableException {
        FacebookResponse media = getMedia();
        URL source = sourceUrl(media);
        // The file name is the object id plus the extension of the source file.
        String sourceName = source != null ? source.getPath() : "";
        int dot = sourceName.lastIndexOf('.');
        // E.g. id "123" with source path "/x/abc.jpg" gives "123.jpg"; the dot must follow the
        // last slash, so "/a.b/file" or no source gives just "123".
        builder.name = objectId + (dot >= 0 && dot > sourceName.lastIndexOf('/') ? sourceName.substring(dot) : "");
        String title = title(media);
        if (!Strings.isNullOrEmpty(title)) {
            builder.putExtra("file_title", title);
        }
        String description = description(media);
        if (!Strings.isNullOrEmpty(description)) {
            builder.putExtra("file_description", description);
        }
        builder.path = buildPath(uri, builder.name);
        // The MIME type follows from the extension chosen above.
        builder.mimetype = MimeType.fromFileName(builder.name);
        Date date = updatedTime(media);
        // Without an update time, lastModified keeps whatever the builder held.
        if (date != null) {
            builder.lastModified = date.getTime();
        }
        builder.isDir = false;
        builder.isFile = true;
        builder.exists = true;
        builder.hidden = false;
        builder.addPermission(Permission2.READ);
        return builder;
    }

    @Override
    public InputStream getInputStream() throws ParcelableException {
        URL source = sourceUrl(getMedia());
        // Media without a source URL can't be read, so it fails as a file operation.
        if (source == null) {
            throw new FileOperationException(uri);
        }
        try {
            // The open stream belongs to the caller, who must close it; IO failures keep their
            // cause.
            return source.openStream();
        } catch (IOException e) {
            throw new FileOperationException(uri, e);
        }
    }
}
