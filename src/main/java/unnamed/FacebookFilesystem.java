/*
 * Resolves facebook uris to file sources by their path segments and builds the Graph client they
 * all share. resolveUri picks the class from the first segment and the segment count; the sources
 * then call back into getFacebookApi, which loads stored credentials on every call and keeps one
 * client until the credentials differ. RootFolder lists the five fixed folders without any Graph
 * call, while AlbumsFolder pages through the user's albums.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthError;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookCredentials;

import java.util.List;

import facebook4j.Album;
import facebook4j.FacebookException;
import facebook4j.FacebookFactory;
import facebook4j.FacebookResponse;
import facebook4j.ResponseList;
import facebook4j.conf.ConfigurationBuilder;

/**
 * File system for the "facebook" scheme: facebook://&lt;user name&gt;/&lt;path type&gt;/&lt;id&gt;…, the
 * first path segment choosing one of the PathType folders. The Graph hosts are read from the system
 * properties "astro.facebook.graph" and "astro.facebook.video" (video uploads), the real hosts being
 * the defaults.
 */
public class FacebookFilesystem extends AccountFileSystem {

    public static String graphUrl() {
        // A set system property replaces the Graph host; it is read on each call, so it applies to
        // the next client built.
        return System.getProperty("astro.facebook.graph", "https://graph.facebook.com/");
    }

    public enum PathType {
        ALBUMS("albums"),
        PHOTOS_TAGGED("photos_tagged"),
        PHOTOS_UPLOADED("photos_uploaded"),
        VIDEOS_TAGGED("videos_tagged"),
        VIDEOS_UPLOADED("videos_uploaded");

        public final String segment;

        PathType(String segment) {
            this.segment = segment;
        }

        /**
         * Linear scan over the values; an unknown segment gives absent, which resolveUri turns
         * into the root folder.
         */
        static Optional<PathType> fromSegment(String segment) {
            for (PathType type : values()) {
                if (type.segment.equals(segment)) {
                    return Optional.of(type);
                }
            }
            return Optional.absent();
        }
    }

    public static final ImmutableSet<String> SCHEMES = ImmutableSet.of("facebook");

    /**
     * The client built for facebookCredentials; both change together, only inside the synchronized
     * getFacebookApi.
     */
    private VideoListFacebook facebook;
    private FacebookCredentials facebookCredentials;

    @Override
    public ImmutableSet<String> getSchemes() {
        return SCHEMES;
    }

    @Override
    protected FileSource resolveUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return new RootFolder(uri, this);
        }
        Optional<PathType> type = PathType.fromSegment(segments.get(0));
        // An unknown first segment shows the account folder instead of failing.
        if (!type.isPresent()) {
            return new RootFolder(uri, this);
        }
        switch (type.get()) {
            case ALBUMS:
                if (segments.size() == 1) {
                    return new AlbumsFolder(uri, this);
                }
                // Any depth beyond the album itself resolves to a photo, identified by its last
                // segment.
                return segments.size() == 2 ? new FacebookAlbumFile(uri, this) : new FacebookPhoto(uri, this);
            case PHOTOS_TAGGED:
            case PHOTOS_UPLOADED:
                return segments.size() == 1 ? new FacebookPhotosFolder(uri, this, type.get()) : new FacebookPhoto(uri, this);
            // Both video types land here, since only they remain.
            default:
                return segments.size() == 1 ? new FacebookVideosFolder(uri, this, type.get()) : new FacebookVideoFile(uri, this);
        }
    }

    /**
     * Signs the account out by dropping its stored credentials.
     */
    @Override
    public boolean logOutAccount(Uri uri) {
        // The uri is ignored and every stored credential is cleared; the result is always true.
        FacebookCredentials.clear();
        return true;
    }

    /**
     * The Graph client for the stored credentials, made again when they change.
     *
     * @throws FacebookAuthException when no unexpired credentials are stored, so the user signs in.
     */
    public synchronized VideoListFacebook getFacebookApi() throws FacebookAuthException {
        Optional<FacebookCredentials> credentials;
        try {
            credentials = FacebookCredentials.load();
        } catch (CredentialCorruptedException e) {
            // Corrupted credentials are deleted so later calls don't read them again, and they
            // count as signed out.
            FacebookCredentials.clear();
            credentials = Optional.absent();
        }
        if (!credentials.isPresent()) {
            throw new FacebookAuthError("No Facebook credentials stored");
        }
        // Expiry is checked on every call, before a cached client is reused.
        credentials.get().checkNotExpired();
        // A client is reused only while the loaded credentials equal the ones it was built with;
        // different credentials build a fresh client.
        if (facebook == null || !credentials.get().equals(facebookCredentials)) {
            facebookCredentials = credentials.get();
            facebook = new VideoListFacebook(new FacebookFactory(new ConfigurationBuilder()
                    .setRestBaseURL(graphUrl())
                    .setVideoBaseURL(System.getProperty("astro.facebook.video", "https://graph-video.facebook.com/"))
                    // facebook4j sends the access token only when an app id and secret are set.
                    .setOAuthAppId("YOUR_FACEBOOK_APP_ID")
                    .setOAuthAppSecret("YOUR_FACEBOOK_APP_SECRET")
                    .setOAuthAccessToken(facebookCredentials.oauthToken.token)
                    .setAppSecretProofEnabled(false)
                    .build()).getInstance());
        }
        return facebook;
    }

    /**
     * The account folder: one child folder per PathType.
     */
    static class RootFolder extends FacebookListFolder {
        RootFolder(Uri uri, FacebookFilesystem fileSystem) {
            super(uri, fileSystem, R.string.facebook);
        }

        @Override
        protected ResponseList<?> fetchResponseList() {
            return null;
        }

        @Override
        protected FileSource wrapResponse(FacebookResponse response) {
            return null;
        }

        @Override
        public List<FileSource> getChildren() {
            // Built locally without fetching anything, so the root lists without needing the Graph
            // client or credentials.
            List<FileSource> children = new java.util.ArrayList<>();
            Uri root = uri.buildUpon().path("/").build();
            children.add(new AlbumsFolder(Uri.withAppendedPath(root, PathType.ALBUMS.segment), getFileSystem()));
            for (PathType type : new PathType[] {PathType.PHOTOS_TAGGED, PathType.PHOTOS_UPLOADED}) {
                children.add(new FacebookPhotosFolder(Uri.withAppendedPath(root, type.segment), getFileSystem(), type));
            }
            for (PathType type : new PathType[] {PathType.VIDEOS_TAGGED, PathType.VIDEOS_UPLOADED}) {
                children.add(new FacebookVideosFolder(Uri.withAppendedPath(root, type.segment), getFileSystem(), type));
            }
            return children;
        }
    }

    /**
     * The user's albums.
     */
    static class AlbumsFolder extends FacebookListFolder {
        AlbumsFolder(Uri uri, FacebookFilesystem fileSystem) {
            super(uri, fileSystem, R.string.facebook_albums);
        }

        @Override
        protected ResponseList<Album> fetchResponseList() throws FacebookAuthException, FacebookException {
            // The permission check comes before the albums request on the same client.
            getFacebook().checkPermission("user_photos");
            return getFacebook().albums().getAlbums();
        }

        @Override
        protected FileSource wrapResponse(FacebookResponse response) {
            Album album = (Album) response;
            return new FacebookAlbumFile(Uri.withAppendedPath(uri, album.getId()), getFileSystem(), album);
        }
    }
}
