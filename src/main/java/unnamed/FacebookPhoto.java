/*
 * Reads one photo through the Graph photos API by its id, with the fixed PHOTO_FIELDS, and maps
 * the photo's source, name and update time onto the media file. Thumbnails come from the picture
 * URL rather than the full source.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.common.base.Optional;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import facebook4j.FacebookException;
import facebook4j.FacebookResponse;
import facebook4j.Photo;
import facebook4j.Reading;

/**
 * FileSource which presents a photo from Facebook
 */
public class FacebookPhoto extends FacebookMediaFile {
    /**
     * Fields requested for every photo, here, in the photo folders and in albums.
     */
    public static final Reading PHOTO_FIELDS = new Reading().fields("id", "name", "picture", "source", "updated_time");

    public FacebookPhoto(Uri uri, FacebookFilesystem fileSystem) {
        super(uri, fileSystem);
    }

    public FacebookPhoto(Uri uri, FacebookFilesystem fileSystem, Photo photo) {
        super(uri, fileSystem, photo);
    }

    @Override
    protected FacebookResponse fetchResponse() throws FacebookAuthException, FacebookException {
        // Called once per instance through getResponse, unless the photo was handed in by a
        // listing.
        return getFacebook().photos().getPhoto(objectId, PHOTO_FIELDS);
    }

    @Override
    protected URL sourceUrl(FacebookResponse media) {
        return ((Photo) media).getSource();
    }

    @Override
    protected Date updatedTime(FacebookResponse media) {
        return ((Photo) media).getUpdatedTime();
    }

    @Override
    protected String title(FacebookResponse media) {
        return ((Photo) media).getName();
    }

    @Override
    protected String description(FacebookResponse media) {
        // Photos never carry a description extra.
        return null;
    }

    @Override
    public Optional<Bitmap> getThumbnail(int width, int height) throws ParcelableException {
        try {
            return loadThumbnail((Photo) getMedia(), width, height);
        } catch (IOException e) {
            // A failed download is logged and gives no thumbnail instead of an error.
            AppLog.warn(this, e);
            return Optional.absent();
        }
    }

    public static Optional<Bitmap> loadThumbnail(Photo photo, int width, int height) throws IOException {
        URL url = photo.getPicture();
        // No picture URL means no thumbnail, without a network call.
        if (url == null) {
            return Optional.absent();
        }
        InputStream s = url.openStream();
        try {
            // decodeStream returns null for data it can't decode, which comes back absent.
            return Optional.fromNullable(BitmapFactory.decodeStream(s));
        } finally {
            // The stream is closed even when decoding throws.
            s.close();
        }
    }
}
