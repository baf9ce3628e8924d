package unnamed;

import com.google.common.base.Throwables;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * By default pipes cause a deadlock, PipedInputStream/OutputStream are
 * typically used as a couple in the same thread so to speak, and more
 * specifically in a read/write just in time fashion.  One would not be able
 * to write the entire data set into the OutputStream end and then pipe that
 * data out the input stream end.  This is fine typically
 * because most people only use the InputStream and OutputStream separately
 * in different threads anyway, in this case this class.
 *
 * Subclasses will have to write to the PipeOutputStream, and implement the
 * copy() method to copy the content
 */
public abstract class ThreadedPipeOutputStream extends PipedOutputStream {

	/**
	 * Runs copy() on a background thread so the reading end is drained while the caller writes.
	 * Keeping both ends on one thread would block once the 4096 byte pipe buffer fills.
	 */
	private class InputPiperTask extends AstroAsyncTask<Void, Void, Void> {

		final PipedInputStream input;
		/**
		 * Released exactly once in finally, whether copy succeeds or throws, so waitForPiper never
		 * waits forever.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Volatile because it is written by the piper thread and read by the writer after the
		 * latch.
		 */
		volatile Throwable pipeError;

		InputPiperTask(PipedInputStream input) {
			this.input = input;
		}

		@Override
		protected Void doInBackground(final Void... voids) {
			AppLog.debug(this, "Running InputStreamPiper");
			try {
				// Adjust priority
				ThreadPriority priority = getPiperPriority();
				if (priority != null) {
					AppLog.debug(this, "Setting thread priority to ", priority);
					priority.apply();
				}

				copy(input);

			} catch (IOException e) {
				AppLog.error(this, e, "IOException thrown in input stream thread");
				pipeError = e;
			} catch (Throwable e) {
				AppLog.error(this, e, "Unknown error occurred during copy");
				pipeError = e;
			} finally {
				AppLog.debug(this, "Closing PipedInputStream");
				// The input is closed here even on error, so a writer still blocked on a full pipe
				// gets an IOException instead of hanging.
				Closeables.closeQuietly(input);
				AppLog.debug(this, "Counting down latch");
				done.countDown();
				AppLog.debug(this, "Finished running InputStreamPiper");
			}
			return null;
		}
	}
	private InputPiperTask piper;

	/**
	 * Always rethrows the original exception. If the piper failed with an exception other than an
	 * interrupt, that error is thrown instead.
	 */
	protected final void handleIOException(final IOException e) throws IOException {
		AppLog.debug(this, "handleIOException");
			AppLog.info(this, "Canceling input piper task");
		// Cancelling interrupts the piper, so the wait below does not block on a copy that will
		// never finish.
		piper.cancel(true);
		try {
			waitForPiper();
		}
		catch(InterruptedIOException ex) {
			AppLog.info(this, "The exception thrown by the input piper was just an interrupt, propagating original");
			throw e;
		}
		catch (InterruptedException ex) {
			AppLog.error(ThreadedPipeOutputStream.class, ex, "Interrupted while waiting for piper to finish");
			throw e;
		}
		throw e;
	}

	/**
	 * Does nothing if no write or flush ever started the piper.
	 */
	void waitForPiper() throws IOException, InterruptedException {
		if (piper != null ) {

			AppLog.info(this, "Waiting for input piper");
			piper.done.await();
			AppLog.info(this, "Done waiting");

			if (piper.pipeError != null) {
				AppLog.info(this, "Input piper has an exception");

				// An IOException from the piper is rethrown as it is. Any other error is wrapped
				// unchecked.
				Throwables.propagateIfInstanceOf(piper.pipeError, IOException.class);
				throw Throwables.propagate(piper.pipeError);
			}
		}
	}

	@Override
	public void flush() throws IOException {

		startPiper();

		try {
			super.flush();
		}
		catch (IOException e) {
			AppLog.error(this, e, "IOException thrown in flush");
			handleIOException(e);
		}
	}

	@Override
	public void write(final byte[] buffer, final int offset, final int len) throws IOException {
		startPiper();
		try {
			super.write(buffer, offset, len);
		}
		catch (IOException e) {
			AppLog.error(this, e, "IOException thrown in flush");
			handleIOException(e);
		}
	}

	@Override
	public void write(final byte[] buffer) throws IOException {
		startPiper();
		try {
			super.write(buffer);
		}
		catch (IOException e) {
			AppLog.error(this, e, "IOException thrown in flush");
			handleIOException(e);
		}
	}

	@Override
	public void write(final int oneByte) throws IOException {
		startPiper();
		try {
			super.write(oneByte);
		}
		catch (IOException e) {
			AppLog.error(this, e, "IOException thrown in flush");
			handleIOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		// The output end must be closed first so the reader sees end of stream and copy() can
		// return. Otherwise the wait below would block.
		super.close();
		try {
			waitForPiper();
		} catch (InterruptedException e) {
			// The interrupt is reported as an IOException so close() keeps its signature.
			throw new InterruptedIOException();
		}
	}

	/**
	 * Create and connect the PipedInputStream that will glue the output stream
	 * on this end with the input stream on the other.
	 */
	protected PipedInputStream connectInput() throws IOException {
		// The pipe holds 4096 bytes. Once it is full, writes block until the piper reads.
		PipedInputStream inputStream = new PipedInputStream(4096);
		inputStream.connect(this);
		return inputStream;
	}

	/**
	 * Copy implementation by subclass.  Takes the input stream, can be
	 * whatever but must be some content generated with the object this class
	 * wraps.  Implement this in a way that suits the needs of the class. The
	 * implementation should handle all Exceptions.  Closing of the input stream
	 * will be done after this function is complete.
	 */
	protected abstract void copy(PipedInputStream input) throws IOException;

	/**
	 * Started lazily on the first write or flush. This runs on the writer's thread only, since
	 * piper is not synchronized.
	 */
	protected final void startPiper() throws IOException {
		if (piper == null) {
			AppLog.debug(this, "Input piper not yet running. Creating now");
			piper = new InputPiperTask(connectInput());
			piper.execute();
		}
	}

	protected ThreadPriority getPiperPriority() {
		return ThreadPriority.BACKGROUND;
	}
}
