/*
 * Wraps a facebook4j client and passes each call straight through, giving the Facebook module a
 * narrower surface that it can extend. The methods fall into two groups: some return facebook4j's
 * per-area method objects, and the rest are direct calls for albums, photos, videos, users and
 * permissions. None of them adds logic of its own.
 */
package unnamed;

import facebook4j.Album;
import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.Media;
import facebook4j.Paging;
import facebook4j.Permission;
import facebook4j.Photo;
import facebook4j.Reading;
import facebook4j.ResponseList;
import facebook4j.User;
import facebook4j.Video;
import facebook4j.VideoUpdate;
import facebook4j.api.AlbumMethods;
import facebook4j.api.PermissionMethods;
import facebook4j.api.PhotoMethods;
import facebook4j.api.UserMethods;
import facebook4j.api.VideoMethods;

import java.util.List;

/**
 * Forwards every call to the wrapped client so subclasses can override or add single methods.
 * It offers only the subset of facebook4j.Facebook that the app calls, so it does not implement
 * that interface.
 */
public class FacebookDelegate {

    /**
     * This is the client that every method forwards to; subclasses can also use it directly for
     * calls this class does not expose.
     */
    protected final Facebook delegate;

    public FacebookDelegate(Facebook delegate) {
        super();
        this.delegate = delegate;
    }

    /**
     * The deprecation suppressions on these forwarders silence warnings from the facebook4j
     * methods they call and change no behaviour.
     */
    @SuppressWarnings("deprecation")
    public AlbumMethods albums() {
        return delegate.albums();
    }

    public PermissionMethods permissions() {
        return delegate.permissions();
    }

    @SuppressWarnings("deprecation")
    public PhotoMethods photos() {
        return delegate.photos();
    }

    @SuppressWarnings("deprecation")
    public UserMethods users() {
        return delegate.users();
    }

    public VideoMethods videos() {
        return delegate.videos();
    }

    /**
     * Follows a paging cursor from an earlier response to load the next page; the caller decides
     * when to stop.
     */
    public <T> ResponseList<T> fetchNext(Paging<T> paging) throws FacebookException {
        return delegate.fetchNext(paging);
    }

    @SuppressWarnings("deprecation")
    public User getMe(Reading reading) throws FacebookException {
        return delegate.getMe(reading);
    }

    @SuppressWarnings("deprecation")
    public Album getAlbum(String albumId, Reading reading) throws FacebookException {
        return delegate.getAlbum(albumId, reading);
    }

    /**
     * Returns only the first page; further pages come through fetchNext.
     */
    @SuppressWarnings("deprecation")
    public ResponseList<Photo> getAlbumPhotos(String albumId, Reading reading)
            throws FacebookException {
        return delegate.getAlbumPhotos(albumId, reading);
    }

    @SuppressWarnings("deprecation")
    public ResponseList<Album> getAlbums() throws FacebookException {
        return delegate.getAlbums();
    }

    public List<Permission> getPermissions() throws FacebookException {
        return delegate.getPermissions();
    }

    /**
     * Returns the API's success flag, and a false result is passed back rather than thrown.
     */
    public boolean revokeAllPermissions() throws FacebookException {
        return delegate.revokeAllPermissions();
    }

    @SuppressWarnings("deprecation")
    public Photo getPhoto(String photoId, Reading reading) throws FacebookException {
        return delegate.getPhoto(photoId, reading);
    }

    @SuppressWarnings("deprecation")
    public ResponseList<Photo> getPhotos(Reading reading) throws FacebookException {
        return delegate.getPhotos(reading);
    }

    @SuppressWarnings("deprecation")
    public ResponseList<Photo> getUploadedPhotos(Reading reading) throws FacebookException {
        return delegate.getUploadedPhotos(reading);
    }

    /**
     * Returns the id string that the API assigns to the new photo.
     */
    @SuppressWarnings("deprecation")
    public String postPhoto(Media media) throws FacebookException {
        return delegate.postPhoto(media);
    }

    @SuppressWarnings("deprecation")
    public Video getVideo(String videoId, Reading reading) throws FacebookException {
        return delegate.getVideo(videoId, reading);
    }

    @SuppressWarnings("deprecation")
    public ResponseList<Video> getVideos(Reading reading) throws FacebookException {
        return delegate.getVideos(reading);
    }

    /**
     * Returns the id of the created video.
     */
    @SuppressWarnings("deprecation")
    public String postVideo(VideoUpdate videoUpdate) throws FacebookException {
        return delegate.postVideo(videoUpdate);
    }

}
