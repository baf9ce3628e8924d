/*
 * Holds the JSON factory the Google clients share and the name of the system property that
 * redirects the Drive client to another server.
 */
package com.weltaza.astro.module.google;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

/**
 * Transport settings shared by the Google clients.
 */
public final class GoogleTransportConfig {

    /**
     * Jackson's shared default instance, reused by every client instead of being created per
     * client.
     */
    public static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * System property that points the Drive client at another server (a root URL such as
     * http://localhost:8080/); unset, the client talks to Google.
     */
    public static final String DRIVE_ROOT_URL_PROPERTY = "astro.drive.rootUrl";

    private GoogleTransportConfig() {
    }
}
