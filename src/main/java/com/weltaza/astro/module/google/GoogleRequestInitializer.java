/*
 * Decorates every Google HTTP request. The wrapped initializer runs first, then this class sets
 * the connect and read timeouts and an I/O back-off taken from its Config.
 */
package com.weltaza.astro.module.google;

import com.google.api.client.http.HttpBackOffIOExceptionHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;
import com.google.api.client.util.ExponentialBackOff;

import java.io.IOException;

/**
 * Wraps a credential's initializer and adds the timeouts and the back-off on I/O errors of a
 * Config to every request.
 */
public class GoogleRequestInitializer implements HttpRequestInitializer {

    /**
     * Connect 20 s, read 60 s, back-off starting at 500 ms and giving up once 30 s have elapsed,
     * all in milliseconds.
     */
    public static final Config DEFAULT_CONFIG = new Config(20000, 60000, 500, 30000);

    public static final class Config {
        public final int connectTimeout;
        public final int readTimeout;
        public final int initialBackOff;
        public final int maxElapsedTime;

        public Config(int connectTimeout, int readTimeout, int initialBackOff, int maxElapsedTime) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.initialBackOff = initialBackOff;
            this.maxElapsedTime = maxElapsedTime;
        }

        /**
         * Builds a new back-off on each call, because an ExponentialBackOff keeps its own interval
         * and elapsed-time state for one request.
         */
        public BackOff createBackOff() {
            return new ExponentialBackOff.Builder()
                    .setInitialIntervalMillis(initialBackOff)
                    .setMaxElapsedTimeMillis(maxElapsedTime)
                    .build();
        }
    }

    public final Config config;
    /**
     * The credential's own initializer, which DriveUtil unwraps to refresh its token.
     */
    public final HttpRequestInitializer initializer;

    public GoogleRequestInitializer(Config config, HttpRequestInitializer initializer) {
        this.config = config;
        this.initializer = initializer;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        // Runs before the settings below, so these timeouts and this handler override any the
        // wrapped initializer set.
        initializer.initialize(request);
        request.setConnectTimeout(config.connectTimeout);
        request.setReadTimeout(config.readTimeout);
        // Only I/O exceptions are retried with this back-off; HTTP error responses are not handled
        // by it.
        request.setIOExceptionHandler(new HttpBackOffIOExceptionHandler(config.createBackOff()));
    }
}
