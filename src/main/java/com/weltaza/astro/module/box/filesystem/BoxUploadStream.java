/*
 * Pipe-backed output stream that uploads to Box. copy receives the read side of the pipe and hands
 * it to BoxFileApi.uploadFile, together with the token, target id, file name, progress listener
 * and expected size. Unpack failures from the upload become IOExceptions, so users of the stream
 * see an ordinary I/O failure. Closing the stream schedules removal of the target uri from the
 * thumbnail memory cache, whether or not the parent close succeeds.
 */
package com.weltaza.astro.module.box.filesystem;

import android.net.Uri;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.thumbnails.ThumbnailLoader;
import com.weltaza.astro.json.UnpackException;

import java.io.IOException;
import java.io.PipedInputStream;

import unnamed.AppLog;
import unnamed.ProgressListener;
import unnamed.ThreadedPipeOutputStream;

public class BoxUploadStream extends ThreadedPipeOutputStream {

    private final Uri uri;
    private final String accessToken;
    private final String fileId;
    private final String fileName;

    public boolean finished = false;
    public boolean cancelled = false;
    public final ProgressListener listener;

    /**
     * Expected byte count handed to uploadFile next to the listener.
     */
    private long size = 0;

    public BoxUploadStream(Uri uri,
                           String accessToken,
                           String fileId,
                           String fileName,
                           ProgressListener listener,
                           long size) {

        super();
        this.uri = uri;
        this.accessToken = accessToken;
        this.fileId = fileId;
        this.fileName = fileName;
        this.listener = listener;
        this.size = size;
    }

    @Override
    public void close() throws IOException {
        AppLog.debug(this, "Closing");
        try {
            // Kept inside try so the cache invalidation in finally still runs when closing the
            // pipe throws.
            super.close();
        } finally {
            AppLog.debug(this, "Removing uri ", uri, " from thumbnail file cache");
            // Invalidation runs on the app handler 1000 ms after close, not inside close itself.
            ASTRO.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.debug(this, "Removing Box uri from thumbnail file cache");
                    ThumbnailLoader.memoryCache.invalidate(uri);
                }
            }, 1000);
        }
    }

    @Override
    protected void copy(PipedInputStream in) throws IOException {

        try {

            AppLog.info(this, "Uploading file to box");

            BoxFileApi.uploadFile(
                    accessToken,
                    fileId,
                    fileName,
                    in,
                    listener,
                    size
            );

        } catch (UnpackException exception) {
            AppLog.error(this, exception);
            // Wrapping keeps the cause attached while fitting the IOException-only signature of
            // copy.
            throw new IOException(exception);
        }
    }
}
