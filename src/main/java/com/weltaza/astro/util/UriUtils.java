package com.weltaza.astro.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.json.JsonPacket;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppLog;
import unnamed.Schemes;
import unnamed.AwgFileSystem;

public final class UriUtils {

    /**
     * Given an Uri this method will normalize the Uri. A relative Uri is
     * converted to a file Uri.
     *
     * @param uri The external Uri to be normalized for the internal use.
     * @return the normalized Uri, or null if the given Uri was null.
     */
    public static Uri verifyExternalUri(Uri uri) {
        AppLog.verbose(UriUtils.class, "verifiyExternalUri");

        validateUri(uri);

        // Given that the given uri is good, try to make it better
        if (uri != null) {
            if (uri.isRelative()) {
                AppLog.info(UriUtils.class, "Uri is relative; converting to file uri");
                // A relative URI has no scheme, so it is treated as a local file with an empty
                // authority.
                uri = uri.buildUpon().scheme("file").authority("").build();
            }
        }

        AppLog.debug(UriUtils.class, "Cleansed uri: ", uri);

        validateUri(uri);

        return uri;
    }

    /**
     * Validation hook for Uris; currently performs no checks.
     */
    public static void validateUri(Uri uri) {
    }


    /**
     * After an update occurs to a particular resource call this to notify other
     * activities/services of such updates. A Uri without an authority gets the
     * app package as its authority.
     */
    public static void notifyChange(Uri uri) {
        // Observers and notifications must agree on the authority, so both use the app package
        // name when the URI has none.
        if (TextUtils.isEmpty(uri.getAuthority())) {
            uri = uri.buildUpon().authority(ASTRO.getAppContext().getPackageName()).build();
        }

        ASTRO.getAppContext().getContentResolver().notifyChange(uri, null);
    }

    public static void registerObserver(Context context, Uri uri, boolean notifyAtStart,
            ContentObserver observer) {
        if (TextUtils.isEmpty(uri.getAuthority())) {
            uri = uri.buildUpon().authority(ASTRO.getAppContext().getPackageName()).build();
        }
        context.getContentResolver().registerContentObserver(uri, false, observer);
    }


    public static Uri copyUri(Uri oldUri) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(oldUri.getScheme());
        // A null authority is stored as empty. Query and fragment are not copied.
        builder.authority(Strings.nullToEmpty(oldUri.getAuthority()));
        for (String segment : oldUri.getPathSegments()) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    public static String getDisplayName(Uri uri) {

        StringBuilder sb = new StringBuilder();

        String userName = uri.getUserInfo();
        String host = uri.getHost();
        final String authority = uri.getAuthority();
        String path = uri.getPath();

        // Both user info and host are needed for the "user @ host" form; otherwise the authority,
        // and failing that the bare path, is shown.
        if (!Strings.isNullOrEmpty(userName) && !Strings.isNullOrEmpty(host)) {
            sb.append(userName).append(" @ ").append(host);
        } else if (!Strings.isNullOrEmpty(authority)) {
            sb.append(authority);
        } else {
            return path;
        }

        return sb.toString();
    }

    public static String getServiceName(Context context, final Uri uri) {
        if (uri.getScheme() != null) {
            // A substring match is used, so any scheme that contains "googledrive" or "dropbox"
            // maps to that service name. Unknown schemes give an empty string.
            if (uri.getScheme().contains("googledrive")) {
                return context.getString(R.string.google_drive);
            } else if (uri.getScheme().contains("dropbox")) {
                return context.getString(R.string.dropbox);
            }
        }
        return "";
    }

    /**
     * This method will return true if it appears that location1 and location2
     * are both referring to the same location.
     *
     * @param location1 Location #1
     * @param location2 Location #2
     * @return true if they appear to be the same location, false otherwise
     */
    public static boolean isSameLocation(final Uri location1, final Uri location2) {
        if (hasSameSchemeAndAuthority(location1, location2)) {
            if (hasSamePathSegments(location1, location2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method will return true if the scheme and the authority of location1
     * and location2 are the same.
     *
     * @param location1 Location #1
     * @param location2 Location #2
     * @return true if the scheme and authority are the same
     */
    public static boolean hasSameSchemeAndAuthority(final Uri location1, final Uri location2) {
        // First determine if they have the same scheme and authority
        if ((location1.getScheme() + location1.getAuthority())
                .equals(location2.getScheme() + location2.getAuthority())) {
            return true;
        }
        return false;
    }

    /**
     * This method will return true if the path segments of location1 and
     * location2 are the same.
     *
     * @param location1 Location #1
     * @param location2 Location #2
     * @return true if the path segments are the same, otherwise false.
     */
    public static boolean hasSamePathSegments(final Uri location1, final Uri location2) {
        final List<String> path1 = location1.getPathSegments();
        final List<String> path2 = location2.getPathSegments();

        if (path1.size() != path2.size()) {
            return false;
        }

        for (int i = 0; i < path1.size(); i++) {
            if (!path1.get(i).equals(path2.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAncestorOf(final Uri ancestor, final Uri decendent) {
        if (!hasSameSchemeAndAuthority(ancestor, decendent)) {
            return false;
        }

        final List<String> ancestorPathSegments = ancestor.getPathSegments();
        final List<String> dispendentPathSegments = decendent.getPathSegments();

        // There has to be as many or more segments to be an ancestor
        if (dispendentPathSegments.size() < ancestorPathSegments.size()) {
            return false;
        }

        boolean match = true;
        // Every ancestor segment must match the same position in the descendant, so "/a/b" is an
        // ancestor of "/a/b/c" and of itself, but not of "/a/x/c".
        for (int i = 0; i < ancestorPathSegments.size(); i++) {
            if (!ancestorPathSegments.get(i).equals(dispendentPathSegments.get(i))) {
                match = false;
            }
        }

        return match;
    }

    public static boolean isDirectChildOf(Uri parent, Uri child) {
        final List<String> parentPathSegments = parent.getPathSegments();
        final List<String> childPathSegments = child.getPathSegments();

        // A direct child has exactly one more segment than its parent
        if (childPathSegments.size() != parentPathSegments.size() + 1) {
            return false;
        }

        for (int i = 0; i < parentPathSegments.size(); i++) {
            if (!parentPathSegments.get(i).equals(childPathSegments.get(i))) {
                return false;
            }
        }

        return true;
    }

    public static Uri buildUri(final String scheme, final Uri principal, final String path) {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        // The whole principal URI, in its string form, becomes this URI's authority.
        builder.authority(principal.toString());
        builder.path(path);

        return builder.build();
    }

    public static Uri getParentUri(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        // With no path segments the input itself is returned; getParentUriOptional relies on this
        // to detect a root.
        if (segments.isEmpty()) {
            return uri;
        }

        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        builder.encodedAuthority(Strings.nullToEmpty(uri.getEncodedAuthority()));

        // Google Drive URIs keep their "account" query parameter so the parent still names the
        // same account. Other query parameters and the fragment are dropped.
        if (uri.getScheme().equals("googledrive")) {
            AccountFileSystem.appendAccount(builder, uri.getQueryParameter("account"));
        }

        builder.path("/");

        // All segments but the last are kept. Example: "/a/b/c" becomes "/a/b", and "/a" becomes
        // "/".
        for (int i = 0, size = segments.size(); i < (size - 1); i++) {
            builder.appendPath(segments.get(i));
        }

        return builder.build();
    }

    /**
     * Returns the parent URI of the specified URI. For a <code>zip://</code> URI
     * without a parent path, the parent of the archive's location is returned.
     */
    public static Optional<Uri> getParentUriOptional(final Uri uri) {
        Uri parentUri = getParentUri(uri);
        // getParentUri hands back its input unchanged only when there are no path segments, so
        // equal strings mean this URI is a root.
        if (parentUri.toString().equals(uri.toString())) {
            if (uri.getScheme().equals("zip")) {
                // For a zip root the authority holds the archive's own URI; the parent of the
                // archive's location is used in its place.
                parentUri = getParentUri(Uri.parse(uri.getAuthority()));
            } else {
                return Optional.absent();
            }
        }
        return Optional.of(parentUri);
    }


    public static List<Uri> getUris(Collection<FileInfo> fileInfos) {
        List<Uri> uris = new ArrayList<Uri>();
        for (FileInfo fileInfo : fileInfos) {
            uris.add(fileInfo.uri());
        }
        return uris;
    }

    private UriUtils() {
        // This is a static utility class, and this constructor blocks creating instances, even
        // through reflection.
        throw new UnsupportedOperationException();
    }

    public static boolean isCloudUri(final Uri uri) {
        String scheme = uri.getScheme();
        if ("googledrive".equals(scheme)) {
            return true;
        } else if ("box".equals(scheme)) {
            return true;
        } else if ("dropbox".equals(scheme)) {
            return true;
        } else if ("onedrive".equals(scheme)) {
            return true;
        } else if (isFacebookUri(uri)) {
            return true;
        }
        return false;
    }

    public static boolean isFacebookUri(final Uri uri) {
        if ("facebook".equals(uri.getScheme())) {
            return true;
        }
        return false;
    }

    public static boolean isAwgUri(final Uri uri) {
        return AwgFileSystem.SCHEME.equals(uri.getScheme());
    }

    public static JsonPacket getQueryParams(final Uri uri) {
        JsonPacket params = new JsonPacket();

        for (String name : getQueryParamNames(uri)) {
            params.putString(name, uri.getQueryParameter(name));
        }

        return params;
    }

    public static JsonPacket getFragmentParams(final Uri uri) {
        JsonPacket params = new JsonPacket();

        for (String pair : TextUtils.split(Strings.nullToEmpty(uri.getFragment()), "&")) {
            // A pair without '=' gives index -1, so substring(0, -1) throws here. The fragment
            // must hold only name=value pairs.
            int index = pair.indexOf("=");
            String name = pair.substring(0, index);
            String value = pair.substring(index + 1);

            try {
                // Names and values are decoded with the platform default charset, so results can
                // differ on devices where that charset differs.
                params.putString(
                        URLDecoder.decode(name, Charset.defaultCharset().name()),
                        URLDecoder.decode(value, Charset.defaultCharset().name()));
            } catch (UnsupportedEncodingException e) {
                AppLog.error(UriUtils.class, e);
                throw Throwables.propagate(e);
            }
        }

        return params;
    }


    /**
     * Returns a set of the unique names of all query parameters. Iterating
     * over the set will return the names in order of their first occurrence.
     */
    public static Set<String> getQueryParamNames(final Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        // Each pass reads one parameter ending at the next '&' or at the end of the query.
        // Example: "a=1&b&a=2" yields names a and b; the second "a" is dropped by the set while
        // keeping first-occurrence order.
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            // An '=' found past this parameter's end belongs to a later parameter, so a name with
            // no value ("b" in "b&c=1") runs up to the '&' instead.
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            // Move to the start of the next parameter.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

    public static Uri parseUri(final String uri) {
        Uri parsedUri = Uri.EMPTY;
        try {
            // A null string makes Uri.parse throw; Uri.EMPTY is returned in that case instead of
            // null.
            parsedUri = Uri.parse(uri);
        } catch (NullPointerException npe) {
            AppLog.error("UriUtils", npe, npe.getMessage());
            return parsedUri;
        }
        return parsedUri;
    }


    public static Uri reparseUri(final Uri uri) {
        // Decoding before reparsing lets an encoded and an unencoded form of the same URI compare
        // equal in isSameUri.
        return parseUri(Uri.decode(uri.toString()));
    }

    public static boolean isSameUri(final Uri uri1, final Uri uri2) {
        return reparseUri(uri1).equals(reparseUri(uri2));
    }

    public static int indexOfUri(final List<Uri> uriLst, final Uri uri) {

        // An exact match is tried first; only when it fails is every entry compared in decoded
        // form.
        int index = uriLst.indexOf(uri);
        if (index == -1) {
            // Try it again with a decoded URI
            for (Uri uriInList : uriLst) {
                if (isSameUri(uriInList, uri)) {
                    index = uriLst.indexOf(uriInList);
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Util for getting file path, specially on KitKat, where lots of hacks and tweaks needed.
     *
     * @param context context
     * @param uri     uri from receiver
     * @return file uri path or same uri from param
     */
    public static Uri getFilePath(final Context context, final Uri uri) {
        Uri fileUri = uri;

        // DocumentsContract is only available from KitKat on; earlier devices, and URIs that are
        // not content URIs, are returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && "content"
                .equals(fileUri.getScheme())) {
            String authority = fileUri.getAuthority();
            String selection = null;
            String[] selectionArgs = null;
            String filePath = null;

            boolean shouldQuery = true;
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(context, fileUri)) {
                String docId = DocumentsContract.getDocumentId(fileUri);
                // Document ids take the form "type:id". Example: "image:42" gives type "image" and
                // selection argument "42".
                String[] split = docId.split(":");
                String type = split[0];

                if (authority.equals("com.android.providers.media.documents") || authority
                        .equals("com.android.providers.downloads.documents")) {
                    // With no ':' in the id, no selection argument is set even though "_id=?" is
                    // still used as the selection.
                    if (split.length > 1) {
                        selectionArgs = new String[]{
                                split[1]
                        };
                    }

                    switch (type) {
                        case "image":
                            fileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            fileUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            fileUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                        // A "raw" download id already carries a file system path after the ':', so
                        // no query is needed.
                        case "raw":
                            filePath = split[1];
                            shouldQuery = false;
                            break;
                        default:
                            break;
                    }
                }
                selection = "_id=?";
            }
            // Download Uris are queried without a selection
            else if (!authority.equals("downloads")) {
                selection = "_id=?";
                selectionArgs = new String[]{
                        fileUri.getLastPathSegment()
                };
            }

            if (shouldQuery) {
                Cursor cursor = null;
                try {
                    String[] projection = {
                            MediaStore.Files.FileColumns.DATA
                    };
                    cursor = context.getContentResolver()
                            .query(fileUri, projection, selection, selectionArgs, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                        filePath = cursor.getString(columnIndex);
                    }
                } catch (Exception ex) {
                    AppLog.info("UriUtils", ex.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Spaces are escaped so the path parses into a single URI. Example: "/sdcard/My
            // File.txt" becomes "/sdcard/My%20File.txt".
            return filePath != null ? parseUri(filePath.replaceAll(" ", "%20")) : uri;
        }

        return uri;
    }

    public static boolean isSupportedScheme(Uri uri) {
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        return Schemes.SUPPORTED_SCHEMES.contains(scheme);
    }
}
