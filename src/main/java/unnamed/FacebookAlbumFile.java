/*
 * Presents a Facebook photo album as a directory in the app's file model. The album's Graph object
 * is fetched with a fixed field list. Both applyOptions and getThumbnail cast the base class's
 * response to Album, so fetchResponse has to keep returning an album. Listing walks every page of
 * the album's photos and wraps each one as a FacebookPhoto whose URI is the album URI plus the
 * photo id. Facebook errors are rethrown through wrapException, while cover-photo parse and I/O
 * failures only yield no thumbnail.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.Permission2;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;

import facebook4j.Album;
import facebook4j.FacebookException;
import facebook4j.FacebookResponse;
import facebook4j.Photo;
import facebook4j.Reading;
import facebook4j.ResponseList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumFile extends FacebookFileBase {

    public static final MimeType albumMimeType = new MimeType("application", "vnd.facebook.album");

    /**
     * Limits the album request to the fields that applyOptions and getThumbnail read.
     */
    private static final Reading albumFields = new Reading().fields("id", "name", "updated_time", "can_upload", "description", "cover_photo");

    @Override
    protected FacebookResponse fetchResponse() throws FacebookAuthException, FacebookException {
        return fetchAlbum();
    }

    public FacebookAlbumFile(Uri uri, FacebookFilesystem fileSystem) {
        super(uri, fileSystem);
    }

    public FacebookAlbumFile(Uri uri, FacebookFilesystem fileSystem, Album album) {
        super(uri, fileSystem, album);
    }

    @Override
    public FileInfo.Builder applyOptions(FileInfo.Builder builder) throws ParcelableException {
        final Album album = (Album) getResponse();
        builder.name = album.getName();
        // An album with no name falls back to the last URI segment, so the entry always has a
        // label.
        if (Strings.isNullOrEmpty(builder.name)) {
            builder.name = uri.getLastPathSegment();
        }
        builder.mimetype = albumMimeType;
        builder.path = buildPath(uri, builder.name);

        final Date date = album.getUpdatedTime();
        if (date != null) {
            builder.lastModified = date.getTime();
        } else {
            AppLog.warn(this, "Album does not have an updated time");
        }

        builder.isDir = true;
        builder.isFile = false;
        builder.exists = true;
        builder.hidden = false;
        builder.addPermission(Permission2.READ);
        // Write permission is granted when can_upload is true or missing; only an explicit false
        // leaves the album read-only.
        if (MoreObjects.firstNonNull(album.canUpload(), true)) {
            builder.addPermission(Permission2.WRITE);
        }

        final String description = album.getDescription();
        if (!Strings.isNullOrEmpty(description)) {
            builder.putExtra("file_description", description);
        }

        return builder;
    }

    @Override
    public List<FileSource> getChildren() throws ParcelableException {
        try {
            List<FileSource> files = new ArrayList<>();

            ResponseList<Photo> photos = getFacebook()
                    .albums()
                    .getAlbumPhotos(objectId, FacebookPhoto.PHOTO_FIELDS);

            // Each pass adds one page of photos, and the loop ends when fetchNextPage reports no
            // further page, so every page lands in one list.
            while (true) {
                for (Photo p : photos) {
                    final Uri photoUri = Uri.withAppendedPath(uri, p.getId());
                    files.add(new FacebookPhoto(photoUri, getFileSystem(), p));
                }

                Optional<ResponseList<Photo>> next = fetchNextPage(photos);
                if (!next.isPresent()) {
                    break;
                }

                photos = next.get();
            }

            return files;

        } catch (FacebookException e) {
            throw wrapException(e);
        }
    }

    protected Album fetchAlbum() throws FacebookAuthException, FacebookException {
        return getFacebook().albums().getAlbum(objectId, albumFields);
    }

    @Override
    public Optional<Bitmap> getThumbnail(int desiredWidth, int desiredHeight) throws ParcelableException {
        // cover_photo holds JSON object text carrying the photo id; that photo is then fetched and
        // its thumbnail loaded.
        final String coverPhoto = ((Album)getResponse()).getCoverPhoto();
        if (Strings.isNullOrEmpty(coverPhoto)) {
            return Optional.absent();
        }

        try {
            JSONObject obj = new JSONObject(coverPhoto);

            final Photo photo = getFacebook().photos()
                .getPhoto(
                    obj.getString("id"),
                    FacebookPhoto.PHOTO_FIELDS);

            return FacebookPhoto.loadThumbnail(photo, desiredWidth, desiredHeight);
        } catch (FacebookException e) {
            AppLog.debug(this, e);
            throw wrapException(e);
        } catch (final IOException | JSONException e) {
            AppLog.debug(this, e);
        }

        return Optional.absent();
    }
}
