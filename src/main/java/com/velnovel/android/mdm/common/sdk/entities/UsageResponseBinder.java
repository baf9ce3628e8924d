/*
 * Takes one byte snapshot of a UsageResponse when constructed and streams it through the
 * IUsageResponseMarshaller binder. mOffset keeps the position between calls, and synchronized
 * keeps concurrent reads from sharing a chunk.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import com.velnovel.android.mdm.common.sdk.IUsageResponseMarshaller;

/**
 * Hands a UsageResponse's serialized payload to the reader in chunks: each read fills the buffer
 * with the next bytes and returns how many, then -1 once all are read.
 */
public class UsageResponseBinder extends IUsageResponseMarshaller.Stub {

    private final byte[] mBytes;
    private int mOffset;

    public UsageResponseBinder(UsageResponse response) {
        mBytes = response.toByteArray();
    }

    @Override
    public synchronized int read(byte[] dst) {
        if (mOffset >= mBytes.length) {
            return -1;
        }
        // Copies at most dst.length bytes: a 10-byte payload read with a 4-byte buffer returns 4,
        // 4, 2, then -1.
        int count = Math.min(dst.length, mBytes.length - mOffset);
        System.arraycopy(mBytes, mOffset, dst, 0, count);
        mOffset += count;
        return count;
    }
}
