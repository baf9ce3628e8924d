package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Pulls space-separated ASCII tokens from a line-based stream through a 4000-byte buffer. If a
 * token, or a line being skipped, outgrows the buffer without a separator, fillBuffer throws
 * "Buffer already full!".
 */
class ProcFileReader {
    private final InputStream stream;
    private final byte[] buffer;
    private int bufferLength;
    private boolean atEndOfLine;

    /**
     * Creates a new instance that parses data from the given stream.
     */
    ProcFileReader(final InputStream stream) throws IOException {
        this.stream = stream;
        this.buffer = new byte[4000];
        // The first fill happens here, so an unreadable stream fails at construction.
        fillBuffer();
    }

    public void close() {
        try {
            stream.close();
        } catch (IOException e) {
            TbirdLogger.logError("StatsFileReader", TbirdLogger.format("Failed to close. Error [%s]", e.getMessage()));
        }
    }

    public boolean hasBufferedData() {
        return bufferLength > 0;
    }

    /**
     * Finish processing the current line. Some lines are optional, so line
     * processing follows a "pull" model instead of "push".
     */
    public void skipLine() throws IOException {
        // If the last token ended the line, its newline was already consumed, so only the flag is
        // cleared.
        if (this.atEndOfLine) {
            this.atEndOfLine = false;
            return;
        }
        // Consume the rest of the line
        for (int i = 0; i < this.bufferLength; i++) {
            if (this.buffer[i] == '\n') {
                consumeBytes(i + 1);
                return;
            }
        }
        //Skip across buffer boundaries until we hit the end of the line
        while (fillBuffer() > 0) {
            for (int i = 0; i < this.bufferLength; i++) {
                if (this.buffer[i] == '\n') {
                    consumeBytes(i + 1);
                    return;
                }
            }
        }
    }

    /**
     * Return the next token parsed as an ASCII string.
     */
    public String readToken() throws IOException {
        final int tokenLength = findTokenEnd();
        final String token = new String(this.buffer, 0, tokenLength, "US-ASCII");
        // The +1 drops the separator, whether space or newline. Two spaces in a row yield an empty
        // token.
        consumeBytes(tokenLength + 1);
        return token;
    }

    /**
     * Parses the next token as a signed long. Digits are accumulated as a negative value
     * so that overflow can be detected.
     *
     * @return the parsed value
     */
    public long readLong() throws IOException {
        final int tokenEnd = findTokenEnd();
        int pos = 0;
        long result = 0;

        // Skip a leading '-' sign
        if (this.buffer[pos] == '-') {
            pos++;
        }
        // Example: "-42" steps through 0, -4, -42 and keeps the sign. "42" builds the same -42 and
        // is negated at the end.
        while (pos < tokenEnd) {
            final int digit = this.buffer[pos++] - '0';
            if (digit < 0 || digit > 9) {
                throw new NumberFormatException(invalidNumberMessage(tokenEnd));
            }
            final long newResult = result * 10 - digit;
            if (newResult > result) {
                throw new NumberFormatException(invalidNumberMessage(tokenEnd));
            }
            result = newResult;
        }
        // If no '-' was seen, then return the negative value
        result = this.buffer[0] != '-' ? -result : result;
        consumeBytes(tokenEnd + 1);
        return result;
    }

    /**
     * Parses the next token as an int.
     *
     * @return A signed integer value
     * @throws java.lang.NumberFormatException if the value does not fit in an int
     */
    public int readInt() throws IOException {
        final long result = readLong();
        if (result < Integer.MIN_VALUE || result > Integer.MAX_VALUE) {
            throw new NumberFormatException(FormatUtil.format("Value [%d] too large for an integer", result));
        }
        return (int) result;
    }

    /**
     * Reads a token and, if it is longer than 10 characters, decodes all but its last
     * 8 characters; returns 0 for shorter tokens.
     */
    public int readHexValue() throws IOException {
        String token = this.readToken();
        int tokenLength = token.length();
        int result = 0;
        // Example: "0x0000000100000000" has 18 characters, and its first 10, "0x00000001", decode
        // to 1. Long.decode reads the 0x prefix as hex.
        if (tokenLength > 10) {
            tokenLength -= 8;
            result = (Long.decode(token.substring(0, tokenLength)).intValue());
        }
        return result;
    }

    /**
     * Appends new bytes from the stream after the buffered ones.
     *
     * @return Count of new characters, or -1 at the end of the stream
     */
    private int fillBuffer() throws IOException {
        int bytesRead;
        // Appends after the data already held, and fails rather than overwrite when no space is
        // left. Returns -1 at end of stream and never 0, because the requested length is always
        // positive.
        final int bytesRemaining = this.buffer.length - this.bufferLength;
        if (bytesRemaining <= 0) {
            throw new IOException("Buffer already full!");
        }
        bytesRead = this.stream.read(this.buffer, this.bufferLength, bytesRemaining);
        if (bytesRead != -1) {
            this.bufferLength += bytesRead;
        }
        return bytesRead;
    }

    /**
     * Consume bytes and adjust the buffer, pulling in new bytes from the stream if
     * the buffer becomes empty.
     */
    private void consumeBytes(int bytesToConsume) throws IOException {
        // Shifts the remaining bytes to the front. The buffer is refilled only once it is empty,
        // so a token split at the buffer end is completed by findTokenEnd.
        System.arraycopy(this.buffer, bytesToConsume, this.buffer, 0, this.bufferLength - bytesToConsume);
        this.bufferLength -= bytesToConsume;
        if (this.bufferLength <= 0) {
            fillBuffer();
        }
    }

    private int findTokenEnd() throws IOException {
        // Check if we are at end of line or no more tokens on current line
        if (this.atEndOfLine) {
            throw new IOException("No tokens on the current line!");
        }
        int i = 0;
        while (true) {
            //Scan the buffer for the token end
            for (; i < this.bufferLength; i++) {
                if (this.buffer[i] == '\n') {
                    atEndOfLine = true;
                    return i;
                } else if (this.buffer[i] == ' ') {
                    return i;
                }
            }
            // Refill and keep scanning from where we stopped
            if (fillBuffer() <= 0) {
                // The last token of the stream must be followed by a space or newline, or it
                // cannot be read.
                throw new IOException("End of stream while searching for next token");
            }
        }
    }

    private String invalidNumberMessage(int tokenLength) {
        try {
            return String.format("Invalid number [%s]", new String(this.buffer, 0, tokenLength, "US-ASCII"));
        } catch (UnsupportedEncodingException ex) {
        }
        return null;
    }
}
