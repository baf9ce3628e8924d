/*
 * Lists a folder's children by reading every page of a Graph listing that the subclass fetches,
 * wrapping each item as a child file source through wrapResponse. Its own metadata is a fixed
 * read-only directory named from a string resource.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.Permission2;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;

import java.util.ArrayList;
import java.util.List;

import facebook4j.FacebookException;
import facebook4j.FacebookResponse;
import facebook4j.ResponseList;

/**
 * A folder whose children are one Graph listing, read page by page.
 */
public abstract class FacebookListFolder extends FacebookFileBase {

    private final int titleResId;

    public FacebookListFolder(Uri uri, FacebookFilesystem fileSystem, int titleResId) {
        super(uri, fileSystem);
        this.titleResId = titleResId;
    }

    protected abstract ResponseList<?> fetchResponseList() throws FacebookAuthException, FacebookException;

    protected abstract FileSource wrapResponse(FacebookResponse response);

    /**
     * A listing folder is no Graph object of its own.
     */
    @Override
    protected FacebookResponse fetchResponse() {
        // Returning null keeps getResponse from caching anything; listings go through
        // fetchResponseList instead.
        return null;
    }

    @Override
    public FileInfo.Builder applyOptions(FileInfo.Builder builder) {
        builder.name = ASTRO.getInstance().getString(titleResId);
        // The path is built from the localized title, so it follows the device language.
        builder.path = buildPath(uri, builder.name);
        builder.mimetype = MimeType.DIR_PLAIN;
        builder.isDir = true;
        builder.isFile = false;
        builder.exists = true;
        builder.hidden = false;
        builder.addPermission(Permission2.READ);
        return builder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<FileSource> getChildren() throws ParcelableException {
        List<FileSource> files = new ArrayList<>();
        try {
            // The cast is unchecked, but the items are only passed on as FacebookResponse; a null
            // first page yields an empty list.
            ResponseList<FacebookResponse> page = (ResponseList<FacebookResponse>) fetchResponseList();
            while (page != null) {
                for (FacebookResponse response : page) {
                    files.add(wrapResponse(response));
                }
                // Every page is read before returning, one request per page.
                page = fetchNextPage(page).orNull();
            }
        } catch (FacebookException e) {
            throw wrapException(e);
        }
        return files;
    }
}
