/*
 * Holds an access token and a session token in final fields, stored as passed without null checks.
 */
package com.weltaza.astro.module.box.filesystem;

public class BoxSessionCredentials {
    public final String accessToken;
    public final String sessionToken;

    public BoxSessionCredentials(String accessToken, String sessionToken) {
        this.accessToken = accessToken;
        this.sessionToken = sessionToken;
    }
}
