/*
 * Holds an access token and a refresh token in final fields, stored as given, nulls included.
 */
package com.weltaza.astro.module.box.filesystem;

public class BoxRefreshCredentials {
    public final String accessToken;
    public final String refreshToken;

    public BoxRefreshCredentials(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
