/*
 * Static helpers that wrap streams in buffered versions, with 10 KiB as the default size. A stream
 * that is already of the buffered type is returned as is, with a warning, so it never gains a
 * second buffer layer.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility methods to avoid inlining default buffer sizes
 * everywhere
 */
public final class StreamBuffers {
    
    public static final BufferedInputStream buffer(final InputStream in) {
        // The default size is 10 * 1024 = 10240 bytes.
        return buffer(in, 10 * 1024);
    }
    
    public static final BufferedInputStream buffer(final InputStream input, int bufferSize) {
        // An already buffered input is returned unchanged and bufferSize is ignored, so a caller
        // asking for a larger buffer keeps the old one.
        if(input instanceof BufferedInputStream) {
            AppLog.warn(StreamBuffers.class, "Stream is already buffered");
            return (BufferedInputStream)input;
        }
        else {
            return new BufferedInputStream(input, bufferSize);
        }
    }
    
    public static final BufferedOutputStream buffer(final OutputStream output) {
        return buffer(output, 10 * 1024);
    }
    
    public static final BufferedOutputStream buffer(final OutputStream output, int bufferSize) {
        if(output instanceof BufferedOutputStream) {
            AppLog.warn(StreamBuffers.class, "Tried to buffer and already buffered stream!");
            return (BufferedOutputStream)output;
        }
        else {
            return new BufferedOutputStream(output, bufferSize);
        }
    }
    
    /**
     * Throws, so even reflective instantiation of this static holder fails.
     */
    private StreamBuffers() {
        throw new UnsupportedOperationException();
    }

}
