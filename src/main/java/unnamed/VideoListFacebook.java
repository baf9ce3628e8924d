/*
 * Extends the forwarding client with a request for uploaded videos and a permission check. The
 * uploaded-videos request reaches private members of the facebook4j client implementation by
 * reflection. The constructor looks up all of these members once. Each request then builds the
 * endpoint, performs the GET, and turns the HTTP response into a video list through the client's
 * internal factory.
 */
package unnamed;

import com.google.common.base.Throwables;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookPermissionException;

import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.Permission;
import facebook4j.Reading;
import facebook4j.ResponseList;
import facebook4j.Video;
import facebook4j.internal.http.HttpResponse;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoListFacebook extends FacebookDelegate {

    final Method buildEndpointMethod;
    final Method getMethod;
    final Field factoryField;
    final Method createVideoListMethod;

    public VideoListFacebook(Facebook delegate) {
        super(delegate);

        final Class<?> clazz = delegate.getClass();

        // Any missing member fails construction with AppRuntimeException, so requests never run
        // with a partial set.
        try {
            buildEndpointMethod = clazz.getDeclaredMethod("buildEndpoint", String.class, String.class, Reading.class);
            buildEndpointMethod.setAccessible(true);

            getMethod = clazz.getDeclaredMethod("get", String.class);
            getMethod.setAccessible(true);

            // factory is declared on the client's superclass, so the field is looked up there.
            factoryField = clazz.getSuperclass().getDeclaredField("factory");
            factoryField.setAccessible(true);

            createVideoListMethod = factoryField.getType().getDeclaredMethod("createVideoList", HttpResponse.class);
            createVideoListMethod.setAccessible(true);

        } catch (Exception e) {
            AppLog.info(this, e);
            throw new AppRuntimeException("Error reflecting on Facebook client", e);
        }
    }

    public ResponseList<Video> getUploadedVideos(Reading reading) throws FacebookException {
        return getUploadedVideos("me", reading);
    }

    public ResponseList<Video> getUploadedVideos(String query, Reading reading) throws FacebookException {
        AppLog.verbose(this, "getUploadedVideos id: ", query, " reading", reading);
        try {
            // For query "me", this requests me/videos/uploaded with the given reading's fields.
            final Object endpoint = buildEndpointMethod.invoke(delegate, query, "videos/uploaded", reading);
            final Object response = getMethod.invoke(delegate, endpoint);
            final Object factory = factoryField.get(delegate);
            return (ResponseList<Video>)createVideoListMethod.invoke(factory, response);
        } catch (IllegalAccessException e) {
            AppLog.info(this, e);
            throw new AppRuntimeException(e);
        } catch (InvocationTargetException e) {
            AppLog.debug(this, e);
            Throwable cause = e.getCause();
            // A FacebookException, runtime exception or error thrown inside the client is rethrown
            // unchanged; any other checked cause is wrapped.
            Throwables.propagateIfPossible(cause, FacebookException.class);
            throw new AppRuntimeException("Unexpected exception encountered.", cause);
        }
    }

    public void checkPermission(String permissionName) throws FacebookPermissionException,
            FacebookException {
        AppLog.debug(this, "checkPermission permissionName: ", permissionName);
        // Scans the permission list for the exact name. If it is found but not granted, the method
        // throws with true; if it is never found, it throws with false; if it is found and
        // granted, the method returns.
        for (Permission permission : permissions().getPermissions()) {
            if (permissionName.equals(permission.getName())) {
                AppLog.verbose(this, "Found permission for user");
                if (!permission.isGranted()) {
                    throw new FacebookPermissionException(permissionName, true);
                }
                AppLog.debug(this, permissionName, " has been granted by the user");
                return;
            }

        }
        throw new FacebookPermissionException(permissionName, false);
    }

}
