package com.weltaza.astro.module.google.drive;

import android.net.Uri;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.weltaza.astro.ASTRO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Output stream to a Drive file: the bytes go to a cache file, and closing the stream uploads
 * them as the file's new content.
 */
public class DriveUploader extends FilterOutputStream {

    private final Drive drive;
    private final String fileId;
    private final String mimeType;
    private final File buffer;
    private boolean closed;

    private DriveUploader(Drive drive, String fileId, String mimeType, File buffer) throws IOException {
        super(new FileOutputStream(buffer));
        this.drive = drive;
        this.fileId = fileId;
        this.mimeType = mimeType;
        this.buffer = buffer;
    }

    public static DriveUploader create(Drive drive, Uri uri, String fileId, String mimeType, long fileSize) throws IOException {
        File buffer = File.createTempFile("drive-upload", null, ASTRO.getInstance().getCacheDir());
        return new DriveUploader(drive, fileId, mimeType, buffer);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            super.close();
            drive.files().update(fileId, new com.google.api.services.drive.model.File(),
                    new FileContent(mimeType, buffer)).execute();
        } finally {
            buffer.delete();
        }
    }
}
