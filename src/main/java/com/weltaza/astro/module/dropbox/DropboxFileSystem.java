package com.weltaza.astro.module.dropbox;

import android.net.Uri;
import android.util.Log;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.filesystem.FileSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.AppUtil;
import unnamed.AppLog;
import unnamed.CopyStreamException;
import unnamed.CredentialCorruptedException;
import unnamed.DropboxApiError;
import unnamed.DropboxApiException;
import unnamed.DropboxAppKeys;
import unnamed.DropboxAuthFinish;
import unnamed.DropboxClient;
import unnamed.DropboxEntry;
import unnamed.DropboxException;
import unnamed.DropboxHttpRequestor;
import unnamed.DropboxRequestConfig;
import unnamed.DropboxWebAuth;
import unnamed.ErrorTag;
import unnamed.FileIOException;
import unnamed.ListFolderResult;
import unnamed.ParcelableException;
import unnamed.ShortcutManager;

/**
 * One shared DropboxClient serves every Dropbox URI; the first token used to create it is kept
 * until sharedClient is cleared.
 */
public class DropboxFileSystem extends AccountFileSystem {

    public final String TAG = "DropboxFileSystem";

    private static ReentrantLock clientLock = new ReentrantLock();

    @Override
    public ImmutableSet<String> getSchemes() {
        return ImmutableSet.of("dropbox");
    }

    @Override
    protected FileSource resolveUri(Uri uri) {
        return new DropboxFile(uri, this);
    }

    public static DropboxClient getOrCreateClient(String aToken) {
        // Null tokens never create a client, so this can still return null.
        if (sharedClient == null && (aToken != null)) {
            // The null check sits outside the lock, so two threads may each build a client and the
            // last one stored wins.
            clientLock.lock();
            try {
                DropboxRequestConfig config = DropboxRequestConfig.newBuilder("Astro-Dropbox-v2")
                        .withHttpRequestor(new DropboxHttpRequestor(DropboxHttpRequestor.defaultConfig()))
                        .build();
                sharedClient = new DropboxClient(config, aToken);
            } finally {
                clientLock.unlock();
            }
        }

        return sharedClient;
    }

    public DropboxClient getClient(Uri uri) throws DropboxUriException, CredentialCorruptedException {

        // Once sharedClient exists, the URI's own token is no longer looked up.
        if (sharedClient == null) {
            String access_token = fetchAccessToken(uri);
            if (access_token == null) {
                throw new DropboxUriException(uri);
            }
            getOrCreateClient(access_token);
        }
        return sharedClient;
    }

    /**
     * Token lookup order: cached OAuth2 token for the URI authority, then Auth's fresh token, then
     * exchanging the stored name and token pair.
     */
    private String fetchAccessToken(Uri uri) throws DropboxUriException, CredentialCorruptedException {

        String token = null;
        String key = oauthTokenKey(uri);

        Optional<String> oauth_token = resolver.taskExecutor.getPassword(key);
        if (oauth_token.isPresent()) {
            token = oauth_token.get();
        } else {

            token = Auth.getOAuth2Token();
            if (token == null) {
                Optional<String> name, val;

                try {
                    name = getStoredName(uri);
                    val = getStoredToken(uri);
                } catch (CredentialCorruptedException e) {
                    Log.e(TAG, "", e);
                    resolver.taskExecutor.removePassword(nameKey(uri));
                    resolver.taskExecutor.removePassword(tokenKey(uri));
                    throw new DropboxUriException(uri);
                }

                // Both stored values must exist; otherwise the user has to log in, which
                // DropboxUriException triggers.
                if (!val.isPresent() || !name.isPresent()) {
                    throw new DropboxUriException(uri);
                }

                DropboxAppKeys appKeys = new DropboxAppKeys(getAppKey(), getAppSecret());

                DropboxRequestConfig config = DropboxRequestConfig.newBuilder("Astro-Dropbox-v2")
                        .withHttpRequestor(new DropboxHttpRequestor(DropboxHttpRequestor.defaultConfig()))
                        .build();
                DropboxWebAuth auth = new DropboxWebAuth(config, appKeys);

                // Exchange the stored credentials for an access token
                DropboxAuthFinish authFinish = new DropboxAuthFinish(name.get(), val.get());
                try {
                    token = auth.finish(authFinish);
                } catch (DropboxException e) {
                    Log.e(TAG, "", e);
                }
            }
            if (token != null) {
                // Only non-null tokens are cached, under the key from oauthTokenKey.
                resolver.taskExecutor.savePassword(key, token, true);
            }
        }
        return token;
    }

    public DropboxEntry getMetadata(Uri uri) throws DropboxUriException, CopyStreamException, FileIOException, CredentialCorruptedException {
        DropboxClient client = getClient(uri);
        try {
            // Calls on the shared client are made while holding its monitor.
            synchronized (client) {

                return client.getFiles().getMetadata(uri.getPath());
            }
        } catch (DropboxApiException e) {
            DropboxApiError derror = e.error;
            // NOT_FOUND becomes CopyStreamException; every other API error becomes
            // FileIOException.
            if (ErrorTag.NOT_FOUND.equals(derror.getErrorType())) {
                throw new CopyStreamException(uri);
            } else {
                throw new FileIOException(uri);
            }

        } catch (DropboxException e) {
            Log.e(TAG, "", e);
            throw new FileIOException(uri);
        }
    }

    public List<DropboxEntry> listFolder(Uri uri) throws DropboxUriException, CredentialCorruptedException, DropboxException {

        DropboxClient client = getClient(uri);
        List<DropboxEntry> entriesList = new ArrayList<>();

        String path = "/".equals(uri.getPath()) ? "" : uri.getPath();
        ListFolderResult result = client.getFiles().listFolderStart(path);

        // Pages with the cursor until getHasMore is false, so the whole folder is collected in
        // memory.
        while (true) {
            for (DropboxEntry metadata : result.getEntries()) {
                entriesList.add(metadata);
            }

            if (!result.getHasMore()) {
                break;
            }

            result = client.getFiles().listFolderContinue(result.getCursor());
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

    private static DropboxClient sharedClient = null;


    public static final String getAppKey() {
        return AppUtil.decodeBytes(com.weltaza.astro.ApiKeys.dropboxAppKey);
    }

    public static final String getAppSecret() {
        return AppUtil.decodeBytes(com.weltaza.astro.ApiKeys.dropboxAppSecret);
    }

    @Override
    public boolean supportsUri(Uri uri) {
        try {
            // Saves a fresh placeholder location, revokes the current token and clears the shared
            // client and the Auth result.
            ShortcutManager.saveLocation(DropboxLocationFactory.createLocation(System.currentTimeMillis()), "dropbox:///");
            DropboxClient client = getClient(uri);
            client.getAuth().revokeAccessToken();
            AuthActivity.result = null;
            sharedClient = null;
            return true;
        } catch (ParcelableException | DropboxException e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return false;
    }
}
