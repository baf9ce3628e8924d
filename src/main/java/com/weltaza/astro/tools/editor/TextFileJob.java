package com.weltaza.astro.tools.editor;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

import unnamed.AppLog;
import unnamed.CopyFileNamedTask;
import unnamed.JobCallbacks;
import unnamed.JobQueue;
import unnamed.ParcelableException;

public final class TextFileJob extends BaseJob {

	/** Class of this job. */
	private static final Class<TextFileJob> ownClass = TextFileJob.class;

	/** {@link JobType} for this job. */
	static final JobType logger = new JobType(TextFileJob.class);
	
	/** Amount of data loaded at a time. */
	private static final int READ_DELTA = 100000;
	
	/** The line separator on this OS. */
	static final String lineSeparator = System.getProperty("line.separator");

	/** Reference to the job arguments. */
	private TextArgs args;
	
	/** The next offset in the file to read data from. */
	private long nextOffset;
	
	/** Whether or not we reached the end of the file. */
	private boolean endOfFile;

	/** Method to get this job's result. */
	@Override
	protected JobResult computeResult() {
		return execute();
	}

	/** Method to construct text job args. */
	static JobArgs forLoadAt(Uri uri, int origin, long offset) {
		// An origin of 1 makes readChunk count back from the offset. Any other value reads forward
		// from it.
		return new TextArgs(uri, false, null, origin, offset);
	}

	/** Method to construct text job args. */
	static JobArgs forLoad(Uri uri) {
		// Empty text only fills the field; loads never read it.
		return new TextArgs(uri, false, "");
	}

	/** Method to construct text job args. */
	static JobArgs forWrite(Uri uri, CharSequence text) {
		return new TextArgs(uri, true, text);
	}

	/** Method to construct text job args. */
	static JobArgs forPatch(Uri uri, Map<Long, byte[]> changes) {
		return new TextArgs(uri, true, changes);
	}
	@Override
	public void setArgs(JobArgs args) throws JobException {
		// Any other args type fails here, before execute ever runs.
		if (!(args instanceof TextArgs)) throw new JobException();
		this.args = (TextArgs) args;
	}

	/**
	 * Loads or writes the file named by the job args.
	 * 
	 * @return The file's contents, or null after a write.
	 */
	protected TextResult execute() {
		AppLog.info(this, "Running text file job");

		TextResult result = null;

		try {
			FileSource file = fileSystem.getFile(args.uri);

			if (args.write) {
				if (args.patches != null) {
					writePatched(file, args.patches);
				} else {
					writeText(file, args.text);
				}
			} else {
				// Files larger than one READ_DELTA block are loaded a chunk at a time, with paging
				// state in the result. Smaller files are read in one pass.
				if (file.getInfo().size > READ_DELTA) {
					result = new TextResult(readChunk(file));
					result.setNextOffset(nextOffset);
					result.setEndOfFile(endOfFile);
					result.setFileSize(file.getInfo().size);
				} else {
					result = new TextResult(readAll(file));
				}
			}

			AppLog.info(this, "Finished text file job");
		} catch (Exception e) {
			AppLog.error(this, "Text file job threw an exception: ", e);
			// On failure the job is cancelled, and a load still returns a result holding null
			// text, so callers can tell a failed load from a write.
			cancel();
			result = args.write ? null : new TextResult(null);
		}

		return result;
	}
	
	private CharSequence readChunk(FileSource file) throws IOException, ParcelableException {
		AppLog.verbose(ownClass, "Loading text from file ", file.getUri());
		
		InputStream input = file.getInputStream();
		byte[] buffer = new byte[READ_DELTA];

		// Origin 1 counts the offset back from the end of the file.
		long skip = 0;
		long leftover = 0;
		
		if (args.origin == 1) {
			leftover = args.offset % READ_DELTA;
			if (leftover > 0) {
				// Reading backwards: with offset 250000 the leftover is 50000, so the skip is
				// 250000 - 150000 = 100000 and the read covers the block just before the previous
				// chunk.
				skip = args.offset - (READ_DELTA + leftover);
			} else {
				// An offset that is an exact multiple of READ_DELTA steps back two whole blocks,
				// so 300000 skips to 100000.
				skip = args.offset - (READ_DELTA * 2);
			}
		} else {
			skip = args.offset;
		}
		
		input.skip(skip);

		int read = input.read(buffer, 0, READ_DELTA);
		input.close();
		
		// A read of -1 means the skip passed the last byte, so the next offset is pinned to the
		// file size.
		if (read == -1) nextOffset = file.getInfo().size;
		else nextOffset = args.origin == 1
				? args.offset - (leftover > 0 ? leftover : read)
				: (args.offset + read);
	
		// A short read ends the file. A file whose length is an exact multiple of READ_DELTA is
		// only flagged on the next call, when the read returns -1.
		endOfFile = (read == -1) || (read % READ_DELTA) > 0;
				
		// Only the bytes actually read are decoded.
		return new CharsetDetector(Arrays.copyOf(buffer, Math.max(read, 0))).decode();
	}

	/**
	 * Loads the data from the specified file. Loads all present data.
	 * 
	 * @param file The file to load.
	 * @return A String from the file contents.
	 */
	private CharSequence readAll(FileSource file) throws IOException, ParcelableException {
		AppLog.verbose(ownClass, "Loading text from file ", file.getUri());
		
		InputStream input = file.getInputStream();

		try {
			byte[] bytes = ByteStreams.toByteArray(input);
			return new CharsetDetector(bytes).decode();
		} finally {
			Closeables.closeQuietly(input);
		}
	}

	/**
	 * Writes text out to a file.
	 * 
	 * @param file The file to write to.
	 * @param data The file data.
	 */
	private void writeText(FileSource file, CharSequence data) throws IOException, ParcelableException {
		BufferedWriter contents = null;
		// The text goes back in the charset that a load detects in the file; ASCII and empty files
		// get the platform default.
		InputStream input = file.getInputStream();
		CharsetDetector detector;
		try {
			detector = new CharsetDetector(ByteStreams.toByteArray(input));
		} finally {
			Closeables.closeQuietly(input);
		}
		detector.decode();
		String charset = detector.charset == null ? Charset.defaultCharset().name() : detector.charset;

		try {
			contents = new BufferedWriter(new OutputStreamWriter(file.getOutputStream(data.length()), charset), 4096);
			contents.append(data);
		} finally {
			if (contents != null) contents.close();
		}
	}
	
	/**
	 * Mechanism for writing to a file without requiring all the data to be 
	 * read. 
	 * <p>
	 * The file is copied to a "-BACK" backup, which is then copied back into 
	 * the file with the chunk at each changed offset replaced by the change. 
	 * The backup is deleted afterwards.
	 * 
	 * @throws ParcelableException 
	 */
	private void writePatched(final FileSource file, final Map<Long, byte[]> customChanges) throws ParcelableException {
		// Just copy the entire file's contents to a temp location.
		FileInfo info = file.getInfo();
		final long size = info.size;
		CopyFileNamedTask job = 
				new CopyFileNamedTask(info.uri(), info.getParent(), info.name + "-BACK", false);
		
		// The backup copy runs in this thread and then calls back, so the file is rewritten before
		// this method returns, and a failure in the callback reaches execute.
		job.execute(new JobQueue(), file.getRegistry(), null, new JobCallbacks.ResultCallback() {
			@Override
			public void accept(Object result) {
				InputStream input = null;
				OutputStream output = null;
				FileSource backup = null;
				
				try {
					FileInfo backupInfo = (FileInfo) result;
					backup = FileSystemRegistry.instance.getFile(backupInfo.getUri());
					input = backup.getInputStream();
					// The size hint -1 is passed because the patched length is not known before
					// copying.
					output = file.getOutputStream(-1L);

					// Read data in from the backup into the normal file.
					byte[] b = new byte[READ_DELTA];
					long position = 0;
					
					for (Map.Entry<Long, byte[]> entry : customChanges.entrySet()) {
						long changeOffset = entry.getKey();
						long next;
						// Blocks are copied only while a whole READ_DELTA block still fits before
						// the change offset, so each patch covers one block-aligned chunk. The map
						// must iterate in ascending key order, as the TreeMap from fromBundle
						// does.
						while ((next = position + READ_DELTA) < changeOffset) {
							int read = input.read(b, 0, READ_DELTA);
							output.write(b, 0, read);
							position += read;
						}
						
						// Add the user's changes.
						output.write(entry.getValue(), 0, entry.getValue().length);

						// Move along in file.
						input.skip(READ_DELTA);
						// The position jumps to the end of the replaced block, even if the skip
						// moved fewer bytes.
						position = next;
					}
					
					// Copy rest of file.
					if (position < size) {
						int read;
						while ((read = input.read(b, 0, READ_DELTA)) != -1) {
							output.write(b, 0, read);
						}
					}
					
				} catch (ParcelableException | IOException | ClassCastException e) {
					AppLog.error(ownClass, e.getMessage(), e);
					// Rethrows unchecked so the failure reaches the copy task; the finally block
					// still closes both streams and deletes the backup.
					Throwables.propagate(e);
				} finally {
					try  {
						if (input != null) input.close();
						if (output != null) output.close();
						if (backup != null) backup.delete();
						
					} catch (IOException | ParcelableException e) {
						// swallow
					}
				}
			}
		});
	}
	
	/** Container for storing text load results. */
	static final class TextResult implements JobResult {
		private long fileSize;
		private long nextOffset;
		private boolean endOfFile;
		
		final CharSequence text;
		
		TextResult(CharSequence text) {
			this.text = text;
		}
		
		public long getFileSize() {
			return fileSize;
		}
		
		private void setFileSize(long size) {
			this.fileSize = size;
		}
		
		private void setNextOffset(long next) {
			this.nextOffset = next;
		}
		
		public long getNextOffset() {
			return nextOffset;
		}		
		
		private void setEndOfFile(boolean eof) {
			this.endOfFile = eof;
		}
		
		boolean isEndOfFile() {
			return endOfFile;
		}
	}	
	
	/** Use bundles to store large maps. */
	static Bundle toBundle(Map<Long, byte[]> map) {
		Bundle b = new Bundle();
		
		if (map != null) {
			for (Map.Entry<Long, byte[]> entry : map.entrySet()) {
				// Bundle keys must be strings, so the offsets are stored in decimal and parsed
				// back in fromBundle.
				b.putByteArray(entry.getKey().toString(), entry.getValue());
			}
		}
		
		return b;
	}

	/** Use bundles to store large maps. */
	static Map<Long, byte[]> fromBundle(Bundle b) {
		// A TreeMap keeps the offsets sorted, which the patch loop in writePatched requires.
		Map<Long, byte[]> map = new TreeMap<>();
		
		for (String k : b.keySet()) {
			map.put(Long.parseLong(k), b.getByteArray(k));
		}
		
		return map;
	}

	/**
	 * Analyzes data and determines which charset it is.
	 * 
	 */
	static final class CharsetDetector implements nsICharsetDetectionObserver {
		private String charset = null;
		private final byte[] data;

		/**
		 * Creates a new CharsetDetector instance.
		 * 
		 * @param data the data to detect the charset format of.
		 */
		CharsetDetector(byte[] data) {
			AppLog.verbose(this, "Creating dectector bytes: ", data.length);
			this.data = data;
		}

		@Override
		public void Notify(String name) {
			AppLog.debug(this, "Found charset ", name);
			charset = name;
		}

		public String decode() throws UnsupportedEncodingException {
			AppLog.info(this, "Decoding data");
			nsDetector detector = new nsDetector();
			detector.Init(this);
			// Pure ASCII data skips the detector, which reports only through Notify.
			boolean done = detector.isAscii(data, data.length);

			if (done) {
				AppLog.info(this, "File is ASCII");
				return new String(data, Charsets.US_ASCII);
			}

			AppLog.info(this, "Running decoder");
			detector.DoIt(data, data.length, false);

			// Feed a newline when no charset was reported yet.
			if (charset == null) {
				// The extra newline gives the detector one more byte in case the data alone was
				// not enough for it to report a charset.
				detector.DoIt(new byte[] { 0x0A }, 1, false);
			}

			detector.Done();
			AppLog.info(this, "Finished decoding");

			if (charset == null) {
				AppLog.warn(this, "Unknown encoding in file");
				// Data whose charset cannot be determined fails the whole load, not just this
				// decode.
				throw new UnsupportedEncodingException("Unknown encoding in file");
			}

			AppLog.verbose(this, "File charset: ", charset);
			return new String(data, charset);
		}
	}
	
	/** Parcelable container for storing text job args. */
	static final class TextArgs extends JobArgs {
		public static final Parcelable.Creator<TextArgs> CREATOR = new ParcelUtils.ParcelCreator(TextArgs.class) {
			@Override
			protected Object createFromParcel(Parcel in, ClassLoader loader) {
				return readFromParcel(in, loader);
			}

			@SuppressWarnings("unchecked")
			protected TextArgs readFromParcel(Parcel in, ClassLoader loader) {
				Uri uri = Uri.CREATOR.createFromParcel(in);
				boolean write = ParcelUtils.readBoolean(in);
				String data = in.readString();
				int origin = in.readInt();
				long offset = in.readLong();
				Bundle changes = in.readBundle(loader);
				
				// An empty bundle selects the text constructor, so a patch write with an empty
				// change map comes back as a plain write of empty text.
				if (changes.isEmpty()) {
					return new TextArgs(uri, write, data, origin, offset);
				} else {
					Map<Long, byte[]> map = TextFileJob.fromBundle(changes);
					return new TextArgs(uri, write, map);
				}
			}
		};
		
		final Uri uri;
		final boolean write;
		final CharSequence text;
		final int origin;
		final long offset;
		Map<Long, byte[]> patches;
		
		TextArgs(Uri uri, boolean write, Map<Long, byte[]> patches) {
			// Patch args carry empty text and origin -1, so execute's patches check decides the
			// write mode.
			this(uri, write, "", -1, 0);
			this.patches = patches;
		}
		
		TextArgs(Uri uri, boolean write, CharSequence text) {
			this(uri, write, text, -1, 0);
		}
		
		TextArgs(Uri uri, boolean write, CharSequence text, int origin, long offset) {
			super(logger, false);
			this.uri = Preconditions.checkNotNull(uri);
			this.write = write;
			this.text = text;
			this.origin = origin;
			this.offset = offset;
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			uri.writeToParcel(out, flags);
			ParcelUtils.writeBoolean(out, write);
			// Null text is written as a null string so it reads back as null.
			out.writeString(text == null ? null : text.toString());
			out.writeInt(origin);
			out.writeLong(offset);
			// toBundle turns null patches into an empty bundle, which the reader treats as no
			// patches.
			out.writeBundle(TextFileJob.toBundle(patches));
		}
	}
}
