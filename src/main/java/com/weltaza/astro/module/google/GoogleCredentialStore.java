package com.weltaza.astro.module.google;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.common.base.Optional;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.HttpConstants;

import unnamed.AppLog;
import unnamed.CredentialCorruptedException;
import unnamed.TaskExecutor;

/**
 * OAuth tokens of Google accounts, kept in the registry's credential store for devices without
 * Play services.
 */
public final class GoogleCredentialStore {

    private GoogleCredentialStore() {
    }

    /**
     * Absent when no access token is stored for the user. The token is the one a file's
     * setLabels saved under googledrive://&lt;account&gt;.
     */
    public static Optional<GoogleCredential> loadCredential(String userId) {
        TaskExecutor store = FileSystemRegistry.getInstance().taskExecutor;
        try {
            // The key is scheme plus account, the same form DriveFileSystem.logOutAccount removes,
            // so after logout this returns absent.
            Optional<String> accessToken = store.getPassword("googledrive://" + userId);
            if (!accessToken.isPresent()) {
                return Optional.absent();
            }
            GoogleCredential credential = new GoogleCredential.Builder()
                    .setTransport(HttpConstants.httpTransport)
                    .setJsonFactory(GoogleTransportConfig.JSON_FACTORY)
                    .build()
                    .setAccessToken(accessToken.get());
            return Optional.of(credential);
        } catch (CredentialCorruptedException e) {
            AppLog.error(GoogleCredentialStore.class, e, "loadCredential ", userId);
            return Optional.absent();
        }
    }
}
