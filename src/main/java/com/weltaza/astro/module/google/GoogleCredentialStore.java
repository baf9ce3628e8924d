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

    private static String key(String userId, String name) {
        return "googledrive://" + userId + "/" + name;
    }

    /**
     * Absent when no access token is stored for the user.
     */
    public static Optional<GoogleCredential> loadCredential(String userId) {
        TaskExecutor store = FileSystemRegistry.getInstance().taskExecutor;
        try {
            Optional<String> accessToken = store.getPassword(key(userId, "access_token"));
            if (!accessToken.isPresent()) {
                return Optional.absent();
            }
            Optional<String> refreshToken = store.getPassword(key(userId, "refresh_token"));
            GoogleCredential credential = new GoogleCredential.Builder()
                    .setTransport(HttpConstants.httpTransport)
                    .setJsonFactory(GoogleTransportConfig.JSON_FACTORY)
                    .build()
                    .setAccessToken(accessToken.get())
                    .setRefreshToken(refreshToken.orNull());
            return Optional.of(credential);
        } catch (CredentialCorruptedException e) {
            AppLog.error(GoogleCredentialStore.class, e, "loadCredential ", userId);
            return Optional.absent();
        }
    }
}
