/*
 * Immutable OneDrive quota result holding the total and available amounts as longs. It is tagged
 * for JSON packing and serialized through a shared static PACKER.
 */
package com.weltaza.astro.module.one_drive.api;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.Packable;

public class QuotaResponse implements Packable {

    public final long quota;
    public final long available;

    public QuotaResponse(long quota, long available) {
        this.quota = quota;
        this.available = available;
    }

    @Override
    public String getTag() {
        return "QuotaResponse";
    }

    public static final JsonPacker<QuotaResponse> PACKER = new QuotaResponsePacker();
}
