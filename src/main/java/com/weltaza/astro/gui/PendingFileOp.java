/*
 * Holds at most one pending copy, move or rename in a static slot that every panel reads and
 * writes.
 */
package com.weltaza.astro.gui;

import com.weltaza.astro.filesystem.FileInfo;

import java.util.List;

/**
 * A copy, move or rename chosen in one panel and carried out when a target folder is opened
 * (FilePanelBase.startPendingOperation). At most one is pending at a time.
 */
public class PendingFileOp {

    public enum Operation {
        COPY, MOVE, RENAME
    }

    /**
     * setPending replaces any earlier operation; setting null clears the slot. Both accessors lock
     * on the class.
     */
    private static PendingFileOp pending;

    /**
     * Kept as the caller's list, so later changes to that list show here.
     */
    public final List<FileInfo> uris;
    public final Operation operation;

    public PendingFileOp(List<FileInfo> uris, Operation operation) {
        this.uris = uris;
        this.operation = operation;
    }

    public static synchronized PendingFileOp getPending() {
        return pending;
    }

    public static synchronized void setPending(PendingFileOp op) {
        pending = op;
    }
}
