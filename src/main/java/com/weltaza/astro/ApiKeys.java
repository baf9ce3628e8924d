/*
 * Holds the Dropbox app key and secret as public byte-array constants; the private constructor
 * stops instances from being made.
 */
package com.weltaza.astro;

/**
 * Keys of the outside services, kept encoded; AppUtil.decodeBytes reads them. This build holds
 * no Dropbox key or secret, so both are empty.
 */
public final class ApiKeys {

    public static final byte[] dropboxAppKey = {};

    public static final byte[] dropboxAppSecret = {};

    private ApiKeys() {
    }
}
