package com.weltaza.astro.module.dropbox;

import android.net.Uri;
import android.util.Log;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxOAuth1AccessToken;
import com.dropbox.core.DbxOAuth1Upgrader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.Metadata;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.filesystem.FileSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.AppUtil;
import unnamed.AppLog;
import unnamed.CopyStreamException;
import unnamed.CredentialCorruptedException;
import unnamed.FileOperationException;
import unnamed.ParcelableException;
import unnamed.ShortcutManager;

/**
 * One shared DbxClientV2 serves every Dropbox URI; the first token used to create it is kept
 * until sharedClient is cleared.
 */
public class DropboxFileSystem extends AccountFileSystem {

    /**
     * Instance field, so only instance methods log with it.
     */
    public final String TAG = "DropboxFileSystem";

    /**
     * Held only while getOrCreateClient builds a client.
     */
    private static ReentrantLock clientLock = new ReentrantLock();

    @Override
    public ImmutableSet<String> getSchemes() {
        return ImmutableSet.of("dropbox");
    }

    @Override
    protected FileSource resolveUri(Uri uri) {
        return new DropboxFile(uri, this);
    }

    /**
     * Returns any existing client whatever token is given; with no client and a null token it
     * returns null without building one.
     */
    public static DbxClientV2 getOrCreateClient(String aToken) {
        if (sharedClient == null && (aToken != null)) {
            clientLock.lock();
            try {
                // Same user-agent label and requestor as the OAuth1 upgrade in fetchAccessToken.
                DbxRequestConfig config = DbxRequestConfig.newBuilder("Astro-Dropbox-v2")
                        .withHttpRequestor(getRequestor())
                        .build();
                sharedClient = new DbxClientV2(config, aToken);
            } finally {
                clientLock.unlock();
            }
        }

        return sharedClient;
    }

    /**
     * Throws DropboxUriException when no token is found; DropboxModule registers a login-dialog
     * handler for that exception.
     */
    public DbxClientV2 getClient(Uri uri) throws DropboxUriException, CredentialCorruptedException {

        if (sharedClient == null) {
            String access_token = fetchAccessToken(uri);
            if (access_token == null) {
                throw new DropboxUriException(uri);
            }
            // Return value ignored; sharedClient is read back below.
            getOrCreateClient(access_token);
        }
        return sharedClient;
    }

    private String fetchAccessToken(Uri uri) throws DropboxUriException, CredentialCorruptedException {

        String token = null;
        String key = oauthTokenKey(uri);

        // First choice: a saved OAuth2 token for this authority, returned without being saved
        // again.
        Optional<String> oauth_token = resolver.taskExecutor.getPassword(key);
        if (oauth_token.isPresent()) {
            token = oauth_token.get();
        } else {

            // Second choice: the token from a just-completed Auth flow, if any.
            token = Auth.getOAuth2Token();
            if (token == null) {
                Optional<String> name, val;

                try {
                    // Last choice: a legacy OAuth1 pair stored under the name and token keys.
                    name = getStoredName(uri);
                    val = getStoredToken(uri);
                } catch (CredentialCorruptedException e) {
                    Log.e(TAG, "", e);
                    // Unreadable stored credentials are deleted so later attempts don't hit them
                    // again, then reported as a login problem.
                    resolver.taskExecutor.removePassword(nameKey(uri));
                    resolver.taskExecutor.removePassword(tokenKey(uri));
                    throw new DropboxUriException(uri);
                }

                // Both halves are required; with either one missing there is nothing to upgrade.
                if (!val.isPresent() || !name.isPresent()) {
                    throw new DropboxUriException(uri);
                }

                DbxAppInfo appKeys = new DbxAppInfo(getAppKey(), getAppSecret());

                DbxRequestConfig config = DbxRequestConfig.newBuilder("Astro-Dropbox-v2")
                        .withHttpRequestor(getRequestor())
                        .build();
                DbxOAuth1Upgrader auth = new DbxOAuth1Upgrader(config, appKeys);

                // Exchange the stored credentials for an access token
                DbxOAuth1AccessToken authFinish = new DbxOAuth1AccessToken(name.get(), val.get());
                try {
                    token = auth.createOAuth2AccessToken(authFinish);
                } catch (DbxException e) {
                    // The upgrade failure is only logged: the token stays null, and getClient then
                    // throws DropboxUriException.
                    Log.e(TAG, "", e);
                }
            }
            // Saves the token from the second or third choice under the oauth2token key, so the
            // first choice finds it next time.
            if (token != null) {
                resolver.taskExecutor.savePassword(key, token, true);
            }
        }
        return token;
    }

    public Metadata getMetadata(Uri uri) throws DropboxUriException, CopyStreamException, FileOperationException, CredentialCorruptedException {
        DbxClientV2 client = getClient(uri);
        try {
            // Calls through this method are serialized on the shared client object.
            synchronized (client) {

                return client.files().getMetadata(uri.getPath());
            }
        } catch (GetMetadataErrorException e) {
            LookupError derror = e.errorValue.getPathValue();
            // NOT_FOUND becomes CopyStreamException; every other API error becomes
            // FileOperationException.
            if (LookupError.Tag.NOT_FOUND.equals(derror.tag())) {
                throw new CopyStreamException(uri);
            } else {
                throw new FileOperationException(uri);
            }

        } catch (DbxException e) {
            Log.e(TAG, "", e);
            throw new FileOperationException(uri);
        }
    }

    /**
     * Gathers every page of the folder into one list; unlike getMetadata, DbxException propagates
     * here unmapped.
     */
    public List<Metadata> listFolder(Uri uri) throws DropboxUriException, CredentialCorruptedException, DbxException {

        DbxClientV2 client = getClient(uri);
        List<Metadata> entriesList = new ArrayList<>();

        // The API names the root with an empty string, so "/" becomes ""; other paths pass
        // through, e.g. /Photos stays /Photos.
        String path = "/".equals(uri.getPath()) ? "" : uri.getPath();
        ListFolderResult result = client.files().listFolder(path);

        while (true) {
            for (Metadata metadata : result.getEntries()) {
                entriesList.add(metadata);
            }

            // Follows the cursor until the API reports no more entries, appending each page in
            // order.
            if (!result.getHasMore()) {
                break;
            }

            result = client.files().listFolderContinue(result.getCursor());
        }
        return entriesList;
    }

    public static String nameKey(Uri uri) {
        return (uri.getScheme() + "://" + uri.getAuthority() + "/name");
    }

    public static String tokenKey(Uri uri) {
        return (uri.getScheme() + "://" + uri.getAuthority() + "/token");
    }

    public static String oauthTokenKey(Uri uri) {
        return (uri.getScheme() + "://" + uri.getAuthority() + "/oauth2token");
    }

    private Optional<String> getStoredName(Uri uri) throws CredentialCorruptedException {
        String key = nameKey(uri);

        Optional<String> result = resolver.taskExecutor.getPassword(key);
        return result;
    }

    private Optional<String> getStoredToken(Uri uri) throws CredentialCorruptedException {
        String key = tokenKey(uri);

        Optional<String> result = resolver.taskExecutor.getPassword(key);
        return result;
    }

    /**
     * Static, so one client is shared by all instances; set in getOrCreateClient and cleared by
     * logOutAccount.
     */
    private static DbxClientV2 sharedClient = null;


    /**
     * System property that points the client at another Dropbox server: its base URL
     * ("http://host:port") takes the place of the Dropbox hosts in every request; unset, the
     * client talks to Dropbox.
     */
    public static final String HOST_PROPERTY = "astro.dropbox.host";

    /**
     * Builds a new requestor on each call; with the property unset, the default
     * StandardHttpRequestor is returned.
     */
    static HttpRequestor getRequestor() {
        final StandardHttpRequestor requestor = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE);
        final String server = System.getProperty(HOST_PROPERTY);
        if (server == null) {
            return requestor;
        }
        return new HttpRequestor() {
            @Override
            public Response doGet(String url, Iterable<Header> headers) throws IOException {
                return requestor.doGet(url.replaceFirst("^https://[^/]+", server), headers);
            }

            @Override
            public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
                return requestor.startPost(url.replaceFirst("^https://[^/]+", server), headers);
            }

            @Override
            public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
                return requestor.startPostInStreamingMode(url.replaceFirst("^https://[^/]+", server), headers);
            }

            @Override
            public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
                return requestor.startPut(url.replaceFirst("^https://[^/]+", server), headers);
            }
        };
    }

    /**
     * Decodes again on every call; nothing is cached.
     */
    public static final String getAppKey() {
        return AppUtil.decodeBytes(com.weltaza.astro.ApiKeys.dropboxAppKey);
    }

    public static final String getAppSecret() {
        return AppUtil.decodeBytes(com.weltaza.astro.ApiKeys.dropboxAppSecret);
    }

    @Override
    public boolean logOutAccount(Uri uri) {
        try {
            ShortcutManager.saveLocation(DropboxLocationFactory.createLocation(System.currentTimeMillis()), "dropbox:///");
            DbxClientV2 client = getClient(uri);
            // If revoking throws, the client and auth result are kept and false is returned.
            client.auth().tokenRevoke();
            // Clears the Auth flow's remembered result, so Auth.getOAuth2Token stops returning the
            // old token.
            AuthActivity.result = null;
            // With the client cleared, the next getClient fetches a token and builds a new client.
            sharedClient = null;
            return true;
        } catch (ParcelableException | DbxException e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return false;
    }
}
