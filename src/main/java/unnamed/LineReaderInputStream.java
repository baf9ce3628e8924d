/*
 * Reads text lines from a byte stream, turning each byte into one char and ending a line at \n or
 * a carriage-return sequence.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class LineReaderInputStream extends FilterInputStream {
	private char[] lineBuffer = null;

	public LineReaderInputStream(InputStream in) {
		super(in);
	}

	public String readLine() throws IOException {
		InputStream in = this.in;
		char[] buff = lineBuffer;
		if (buff == null) {
			buff = lineBuffer = new char[128];
		}
		int room = buff.length;
		int offset = 0;
		int c;
		loop: while (true) {
			switch (c = in.read()) {
			case -1:
			case '\n':
				break loop;
			case '\r':
				int c2 = in.read();
				// A doubled carriage return still ends a single line
				if (c2 == '\r') {
					c2 = in.read();
				}
				if ((c2 != '\n') && (c2 != -1)) {
					// The byte read past a lone \r belongs to the next line. The stream is wrapped
					// once in a PushbackInputStream so that byte can be handed back, and the
					// wrapper is kept in this.in for later reads.
					if (!(in instanceof PushbackInputStream)) {
						this.in = in = new PushbackInputStream(in);
					}
					((PushbackInputStream)in).unread(c2);
				}
				break loop;
			default:
				// When the buffer is full it grows by 128 chars. For example, at offset 128 a
				// 256-char array is made and room becomes 127 for what follows.
				if (--room < 0) {
					buff = new char[offset + 128];
					room = buff.length - offset - 1;
					System.arraycopy(lineBuffer, 0, buff, 0, offset);
					lineBuffer = buff;
				}
				buff[offset++] = (char)c;
				break;
			}
		}
		// Returns null only when the stream ended before any char was read, so an empty line still
		// comes back as "".
		if ((c == -1) && (offset == 0)) {
			return null;
		}
		return String.copyValueOf(buff, 0, offset);
	}
}
