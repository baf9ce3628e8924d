/*
 * Static helpers that send Microsoft Graph drive requests over HttpURLConnection and turn the JSON
 * replies into response objects. Each public call builds a URL from graphUrl(), opens a connection
 * with the method set, adds the shared headers and writes any body. The reply is then read through
 * readJson, which runs checkResponse first and closes the stream and disconnects in a finally
 * block. A 401 is raised as OneDriveUri, while other non-200 codes are only logged before reading
 * proceeds. createPutConnection, addCommonHeaders and readJson are package-visible and are also
 * used by ChunkedUploadStream.
 */
package com.weltaza.astro.module.one_drive.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.common.io.Closeables;
import com.weltaza.astro.json.JsonArrayWrapper;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.module.one_drive.OneDriveUri;
import com.weltaza.astro.module.one_drive.OneDriveUtils;
import com.weltaza.astro.util.AstroUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import unnamed.AppLog;

public final class OneDriveClient {
  private static final Class<OneDriveClient> TAG = OneDriveClient.class;
  /**
   * Microsoft Graph base; the system property "astro.onedrive.graph" points it at another host.
   */
  public static String graphUrl() {
    return System.getProperty("astro.onedrive.graph", "https://graph.microsoft.com/v1.0");
  }
  /**
   * Sent as the X-HTTP-Live-Library header value; the static block builds it once from the Android
   * release string plus "_1.0".
   */
  private static final String USER_AGENT;

  /**
   * Body for a new folder: the empty folder facet marks the item as a folder, and conflictBehavior
   * "rename" makes the service choose another name when the requested one already exists.
   */
  private static final JsonPacket NEW_ITEM_TEMPLATE = JsonPacket.parse("{" +
      "\"name\": \"\", " +
      "\"folder\": {}, " +
      "\"@microsoft.graph.conflictBehavior\": \"rename\"" +
      "}");

  /**
   * Throws to block instantiation, including through reflection, since the class has only static
   * members.
   */
  private OneDriveClient() {
    throw new UnsupportedOperationException();
  }

  static {
    USER_AGENT = "android/" + Build.VERSION.RELEASE + "_1.0";
  }

  private static void setAuthorization(URLConnection connection, String token) {
    // addRequestProperty appends rather than replaces, so each call on the same connection adds
    // another Authorization value.
    connection.addRequestProperty("Authorization", String.format("bearer %s", token));
  }

  /**
   * Must run before the connection connects or its output stream is opened, because request
   * properties cannot be changed after that.
   */
  static void addCommonHeaders(URLConnection connection, String accessToken) {
    connection.addRequestProperty("X-HTTP-Live-Library", USER_AGENT);
    setAuthorization(connection, accessToken);
  }

  private static HttpURLConnection createGetConnection(URL url) throws IOException {
    return createConnection(url, "GET");
  }

  private static HttpURLConnection createPostConnection(URL url) throws IOException {
    final HttpURLConnection connection = createConnection(url, "POST");
    connection.setDoOutput(true);
    return connection;
  }

  static HttpURLConnection createPutConnection(URL url) throws IOException {
    HttpURLConnection connection = createConnection(url, "PUT");
    connection.setDoOutput(true);
    return connection;
  }

  static HttpURLConnection createPatchConnection(URL url) throws IOException {
    HttpURLConnection httpURLConnection = createConnection(url, "PATCH");
    httpURLConnection.setDoOutput(true);
    return httpURLConnection;
  }

  private static HttpURLConnection createDeleteConnection(URL url) throws IOException {
    HttpURLConnection connection = createConnection(url, "DELETE");
    connection.setRequestProperty("Content-Type", "");
    return connection;
  }

  private static HttpURLConnection createConnection(URL url, String method) throws IOException {
    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod(method);
    connection.setInstanceFollowRedirects(true);
    // setFollowRedirects is a static, process-wide switch, so it also affects every other
    // HttpURLConnection created afterwards.
    HttpURLConnection.setFollowRedirects(true);
    return connection;
  }

  /**
   * Connects, then maps the status code. A 401 throws OneDriveUri built from the request URL. Any
   * other non-200 code, such as 201 or 204, is only logged, and the caller carries on.
   */
  static void checkResponse(HttpURLConnection connection) throws OneDriveUri, IOException {
    AppLog.verbose(TAG, "Connecting HttpURLConnection to: " + connection.getURL());
    connection.connect();
    AppLog.verbose(TAG, "Finished connecting HttpURLConnection");
    
    int responseCode = connection.getResponseCode();
    if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
      AppLog.verbose(TAG, "Received 401 response code");
      throw new OneDriveUri(Uri.parse(connection.getURL().toString()));
    } else if (responseCode != HttpURLConnection.HTTP_OK){
      AppLog.verbose(TAG, "Received " + responseCode + " response code.  " + connection.getResponseMessage());
    }
  }

  private static String fetchJson(String urlWithParameters, String accessToken) throws OneDriveUri, IOException {
    URL url = new URL(urlWithParameters);
    HttpURLConnection connection = createGetConnection(url);
    addCommonHeaders(connection, accessToken);
    return readJson(connection);
  }

  static String postJson(String url, String accessToken, String outgoingJson) throws OneDriveUri, IOException {
    final URL uriToFetch = new URL(url);
    final HttpURLConnection connection = createPostConnection(uriToFetch);
    return writeJson(connection, accessToken, outgoingJson);
  }

  static String patchJson(String url, String accessToken, String outgoingJson) throws OneDriveUri, IOException {
    URL uri = new URL(url);
    HttpURLConnection connection = createPatchConnection(uri);
    return writeJson(connection, accessToken, outgoingJson);
  }

  private static String putBytes(String url, String accessToken, byte[] bytes) throws OneDriveUri, IOException {
    URL uri = new URL(url);
    HttpURLConnection connection = createPutConnection(uri);
    return writeBytes(connection, accessToken, bytes);
  }

  private static String writeBytes(HttpURLConnection connection, String accessToken, byte[] bytes) throws OneDriveUri, IOException {
    addCommonHeaders(connection, accessToken);
    connection.setRequestProperty("Content-Type", "application/octet-stream");
    // Fixed-length mode declares the Content-Length and streams the body without buffering it; a
    // zero-length array produces an empty PUT body.
    connection.setFixedLengthStreamingMode(bytes.length);
    OutputStream outputStream = connection.getOutputStream();

    try {
      outputStream.write(bytes);
    } finally {
      outputStream.close();
    }

    return readJson(connection);
  }

  static String writeJson(HttpURLConnection connection, String accessToken, String outgoingJson) throws OneDriveUri, IOException {
    addCommonHeaders(connection, accessToken);
    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

    // The length comes from the UTF-8 bytes rather than the string, so a name with "é" (one char,
    // two bytes) still matches the declared length.
    byte[] buffer = outgoingJson.getBytes("UTF-8");
    connection.setFixedLengthStreamingMode(buffer.length);
    OutputStream output = connection.getOutputStream();

    try {
      output.write(buffer);
    } finally {
      output.close();
    }

    return readJson(connection);
  }

  /**
   * Takes ownership of the connection. The finally block closes the input stream quietly and
   * disconnects, whether the status check fails, the read fails or both succeed.
   */
  static String readJson(HttpURLConnection connection) throws OneDriveUri, IOException {
    AppLog.verbose(TAG, "getJson stack: " + Arrays.toString(Thread.currentThread().getStackTrace()));
    InputStream in = null;

    try {
      checkResponse(connection);

      AppLog.verbose(TAG, "Getting input stream");
      in = connection.getInputStream();
      in = new BufferedInputStream(in);

      AppLog.verbose(TAG, "Reading json from input stream");
      final String json = AstroUtils.readStreamToString(in);
      AppLog.info(TAG, "got JSON: " + json);
      return json;
    } finally {
      // in is still null if checkResponse threw, and closeQuietly accepts null.
      Closeables.closeQuietly(in);
      connection.disconnect();
    }
  }

  public static MeResponse getMe(MeRequest request) throws UnpackException, OneDriveUri, IOException {
    String json = fetchJson(graphUrl() + "/me/", request.accessToken);
    return (MeResponse) JsonPacking.unpackTagged(json, "MeResponse");
  }

  /**
   * Makes two requests: the first lists the item's thumbnail sets, and the second fetches the
   * image from the "medium" url of the first set. Returns null when the list is empty, when that
   * url is missing or empty, or when BitmapFactory cannot decode the bytes.
   */
  public static Bitmap getThumbnail(ThumbnailRequest request) throws OneDriveUri, IOException {
    AppLog.verbose(TAG, "thumbnailRequest");
    Bitmap bitmap;
    try {
      final String url = String.format(graphUrl() + "/me/drive/items/%s/thumbnails/", request.id);

      final HttpURLConnection connection = createGetConnection(new URL(url));
      addCommonHeaders(connection, request.accessToken);

      final String incomingJson = readJson(connection);
      JsonArrayWrapper thumbnails = JsonPacket.parse(incomingJson)
          .getArray("value", new JsonArrayWrapper());
      InputStream in = null;
      JsonPacket thumbnail = thumbnails.getPacket(0, null);
      if (thumbnail == null) {
        return null;
      }
      // A missing "medium" object defaults to an empty packet, so the url lookup yields null
      // instead of throwing.
      String thumbnailUrl = thumbnail.getPacket("medium", new JsonPacket()).getString("url", null);
      if (TextUtils.isEmpty(thumbnailUrl)) {
        return null;
      }

      final HttpURLConnection thumbnailConnection = createGetConnection(new URL(thumbnailUrl));
      addCommonHeaders(thumbnailConnection, request.accessToken);
      try {
        checkResponse(thumbnailConnection);
        in = thumbnailConnection.getInputStream();
        in = new BufferedInputStream(in);
        bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
          AppLog.info(TAG, "Bitmap could not be decoded!");
        } else {
          AppLog.verbose(TAG, "Finished creating thumbnail");
        }
      } finally {
        Closeables.closeQuietly(in);
        thumbnailConnection.disconnect();
      }
    } finally {
      AppLog.verbose(TAG, "done with thumbnail request");
    }
    return bitmap;
  }

  public static FileInfoResponse getFileInfo(FileInfoRequest request) throws UnpackException, OneDriveUri, IOException {
    final String urlWithParameters;
    // An empty or null fileId targets the drive root; otherwise the id is inserted as given, so
    // "ABC12" gives ".../me/drive/items/ABC12/".
    if (TextUtils.isEmpty(request.fileId)) {
      urlWithParameters = graphUrl() + "/me/drive/root/";
    } else {
      urlWithParameters = String.format(graphUrl() + "/me/drive/items/%s/", request.fileId);
    }

    String json = fetchJson(urlWithParameters, request.accessToken);
    return (FileInfoResponse) JsonPacking.unpackTagged(json, "FileInfoResponse");
  }

  public static ChildInfoResponse getChildren(ChildrenRequest request) throws UnpackException, OneDriveUri, IOException {
    final String urlWithParameters;
    if (TextUtils.isEmpty(request.fileId)) {
      urlWithParameters = graphUrl() + "/me/drive/root/children/";
    } else {
      urlWithParameters = String.format(graphUrl() + "/me/drive/items/%s/children/", request.fileId);
    }

    final String fetchedJson = fetchJson(urlWithParameters, request.accessToken);
    return (ChildInfoResponse) JsonPacking.unpackTagged(fetchedJson, "ChildInfoResponse");
  }

  /**
   * Unlike the other calls, the connection stays open on success, because the returned stream
   * reads directly from it. If the status check fails, the connection is disconnected before the
   * exception propagates.
   */
  public static ContentStream downloadFile(DownloadRequest request) throws OneDriveUri, IOException {
    String url = String.format(graphUrl() + "/me/drive/items/%s/content/", request.id);
    URL uri = new URL(url);
    HttpURLConnection connection = createGetConnection(uri);
    addCommonHeaders(connection, request.accessToken);

    try {
      checkResponse(connection);
    } catch (IOException e) {
      connection.disconnect();
      throw e;
    } catch (OneDriveUri e) {
      connection.disconnect();
      throw e;
    }
    AppLog.verbose(OneDriveClient.class, "InputStream  ", request.id);
    return new ContentStream(connection.getInputStream());
  }

  public static DeleteResult deleteItem(DeleteItemRequest request) throws OneDriveUri, IOException {
    final String url = String.format(graphUrl() + "/me/drive/items/%s/", request.id);
    HttpURLConnection connection = createDeleteConnection(new URL(url));
    addCommonHeaders(connection, request.accessToken);
    // The DELETE response body is never read. Only a 401 or an I/O error aborts the call; any
    // other status code still returns a DeleteResult.
    try {
      checkResponse(connection);
      return new DeleteResult();
    } finally {
      connection.disconnect();
    }
  }

  public static NewFolderResponse createFolder(NewFolderRequest request) throws UnpackException, OneDriveUri, IOException {
    final String urlParam;
    if (TextUtils.isEmpty(request.parentId)) {
      urlParam = graphUrl() + "/me/drive/root/children/";
    } else {
      urlParam = String.format(graphUrl() + "/me/drive/items/%s/children/", request.parentId);
    }

    JsonPacket packet = NEW_ITEM_TEMPLATE;
    packet.putString("name", request.name);
    String jsonResp = postJson(urlParam, request.accessToken, packet.toString());
    AppLog.debug(OneDriveUtils.class, " NEW FOLDER RESPONSE ", jsonResp);

    NewFolderResponse response = new NewFolderResponse();
    // The service replies with the created item as a single object, which is unpacked with the
    // FileInfoResponse tag.
    response.item = (FileInfoResponse) JsonPacking.unpackTagged(jsonResp, "FileInfoResponse");

    return response;
  }

  /**
   * Creates an empty file by uploading zero bytes to the item's content URL.
   */
  public static NewFileResponse createFile(NewFileRequest request) throws UnpackException, OneDriveUri, IOException {
    AppLog.verbose(TAG, "newFile");
    String url;
    if (TextUtils.isEmpty(request.parentId)) {
      // Path-addressed form: the name sits between the colons, percent-encoded.
      url = String.format(graphUrl() + "/me/drive/root:/%s:/content", Uri.encode(request.name));
    } else {
      // Example: parent "P1" and name "a b.txt" give ".../me/drive/items/P1:/a%20b.txt:/content".
      url = String.format(graphUrl() + "/me/drive/items/%s:/%s:/content", request.parentId, Uri.encode(request.name));
    }

    AppLog.verbose(TAG, "Creating PUT connection to ", url);
    HttpURLConnection connection = createPutConnection(new URL(url));
    addCommonHeaders(connection, request.accessToken);

    AppLog.verbose(TAG, "Getting json for new file");
    // Zero bytes in fixed-length mode make an empty PUT body; the JSON reply describes the newly
    // created item.
    String jsonResp = putBytes(url, request.accessToken, new byte[0]);
    AppLog.debug(OneDriveUtils.class, " NEW FILE RESPONSE ", jsonResp);

    NewFileResponse response = new NewFileResponse();
    response.item = (FileInfoResponse) JsonPacking.unpackTagged(jsonResp, "FileInfoResponse");

    return response;
  }

  public static OutputStream openUploadStream(UpdateFileRequest request) throws OneDriveUri, IOException {
    AppLog.verbose(TAG, "updateFileStream");
    // Uri.encode with "/" allowed keeps the path separators, so "Docs/My file.txt" becomes
    // "Docs/My%20file.txt" and the session targets that path under the drive root.
    String uriValue = String.format(graphUrl() + "/me/drive/root:/%s:/createUploadSession/", Uri.encode(request.fileInfo.path, "/"));
    AppLog.debug(OneDriveClient.class, "OPEN STREAM URI ", uriValue);
    final HttpURLConnection connection = createPostConnection(new URL(uriValue));
    addCommonHeaders(connection, request.accessToken);
    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

    // The POST writes no body. readJson connects and returns the session JSON, whose "uploadUrl"
    // becomes the target of every chunk PUT.
    String responseValue = readJson(connection);
    String uploadUrl = JsonPacket.parse(responseValue).getString("uploadUrl", null);

    AppLog.verbose(TAG, "Creating OneOutputStream");
    // Nothing has been uploaded at this point. Bytes are sent only as the returned stream is
    // written, and request.fileSize must match the bytes written for the final chunk to go out.
    ChunkedUploadStream oneOutputStream = new ChunkedUploadStream(uploadUrl, request.accessToken, request.fileSize);

    AppLog.verbose(TAG, "Returning OneOutputStream");
    return oneOutputStream;
  }

  public static RenameResult renameItem(RenameRequest request) throws OneDriveUri, IOException {
    String url = String.format(graphUrl() + "/me/drive/items/%s/", request.id);
    // The PATCH body carries only the new name, as {"name": newName}; the service reply is only
    // logged.
    JsonPacket packet = new JsonPacket();
    packet.putString("name", request.newName);

    String todoRename = patchJson(url, request.accessToken, packet.toString());
    AppLog.debug(OneDriveUtils.class, " NEW FILE RENAME RESPONSE ", todoRename);
    return null;
  }
}
