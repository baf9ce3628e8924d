/*
 * Decodes images at a reduced size and turns them upright according to their EXIF orientation. A
 * decode first reads only the bounds to choose inSampleSize, then decodes in RGB_565, then reads
 * the orientation and rotates or mirrors the result. Each of these three passes needs its own
 * stream, so a file is opened three times. Non-local sources are first copied to a temporary cache
 * file; if that path fails or gives nothing, the source is read directly. Caller-supplied
 * BitmapFactory.Options objects are changed in place.
 */
package com.weltaza.astro.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.google.common.base.Optional;
import com.google.common.io.Closeables;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;

import unnamed.AppLog;
import unnamed.LocalFile;
import unnamed.ParcelableException;
import unnamed.StreamBuffers;

public final class BitmapUtil {

	private BitmapUtil() {
		throw new UnsupportedOperationException();
	}

	final static Class<BitmapUtil> clazz = BitmapUtil.class;

	/**
	 * <p>
	 * Rotate the provided bitmap to the angle specified, the original bitmap
	 * will be recycled if the recycle parameter is true.
	 * </p>
	 * <p>
	 * WARNING: Rotating bitmaps requires the allocation of lots of memory and
	 * may result in an OutOfMemoryError.
	 * </p>
	 * 
	 * @param bitmap
	 *            The bitmap to be rotated.
	 * @param angle
	 *            The angle in degrees that the image should be rotated.
	 * @param recycle
	 *            if true the original bitmap will be recycled.
	 * @return A new bitmap with the rotation applied to it.
	 */
	public static final Bitmap rotateBitmap(final Bitmap bitmap,
			final float angle, final boolean recycle) {
		// Delegates with mirroring off; the original is recycled only when a different bitmap
		// comes back.
		return BitmapUtil.rotateBitmapRecycling(bitmap, angle, false, recycle);
	}

	/**
	 * <p>
	 * Rotate the provided bitmap to the angle specified, the provided bitmap
	 * will optionally be recycled if the recycleOriginalBitmap parameter is
	 * passed as true.
	 * </p>
	 * <p>
	 * WARNING: Rotating bitmaps requires the allocation of lots of memory and
	 * may result in an OutOfMemoryError.
	 * </p>
	 * 
	 * @param bitmap
	 *            the bitmap to be rotated.
	 * @param angle
	 *            the angle in degrees that the image should be rotated.
	 * @param mirror
	 *            if true the bitmap will be mirrored horizontally.
	 * @param recycleOriginalBitmap
	 *            if true the original bitmap will be recycled.
	 * @return a new bitmap with the rotation applied to it.
	 */
	public static final Bitmap rotateBitmapRecycling(final Bitmap bitmap,
			final float angle, boolean mirror,
			final boolean recycleOriginalBitmap) {
		// Returns the very same instance and does not recycle it, even when recycling was
		// requested, so the caller's bitmap stays valid.
		if (angle == 0 && !mirror) {
			return bitmap;
		}

		Bitmap rotatedBitmap = null;
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int centerX = bitmap.getWidth() << 1;
		final int centerY = bitmap.getHeight() << 1;

		final Matrix transform = new Matrix();
		
		// preScale puts the mirror ahead of the rotation added by postRotate, so pixels are
		// flipped first and then turned; TRANSPOSE, for example, is a mirror followed by a 90
		// degree turn.
		if ( mirror )
			transform.preScale( -1, 1 ); 
			
		transform.postRotate(angle, centerX, centerY);
		
		// With filter true the pixels are smoothed while they are transformed. createBitmap can
		// hand back the source itself when the transform leaves it unchanged, which is why the
		// identity check below is needed before recycling.
		rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				transform, true);

		// Recycling a bitmap that is also the result would return an unusable bitmap to the
		// caller.
		if (recycleOriginalBitmap && rotatedBitmap != bitmap) {
			bitmap.recycle();
		}

		return rotatedBitmap;
	}

	/**
	 * The data is copied to a file because decodeSampledFile reads it three times and a stream can
	 * be read only once. The caller's stream is always closed here, and the caller's options
	 * object is changed.
	 */
	public static final Optional<Bitmap> decodeSampledStream(
			final InputStream image, final int width, final int height,
			final BitmapFactory.Options options) throws IOException {
		// Copy the stream into a temporary file
		final File tempDir = ASTRO.getInstance().getApplicationContext().getCacheDir();
		// A random UUID name in the cache directory keeps concurrent decodes from sharing a file.
		File tempFile = File
				.createTempFile(UUID.randomUUID().toString(), null, tempDir);
		InputStream tempInput = image;
		OutputStream tempOutput = null;
		try {
			if (!(tempInput instanceof BufferedInputStream)) {
				tempInput = StreamBuffers.buffer(tempInput);
			}
			tempOutput = StreamBuffers
					.buffer(new FileOutputStream(tempFile));

			final byte[] buffer = new byte[1024];
			int read = 0;
			while ((read = tempInput.read(buffer)) != -1) {
				tempOutput.write(buffer, 0, read);
			}
		} finally {
			Closeables.closeQuietly(tempInput);
			if (tempOutput != null) {
				// Closing flushes the buffered copy; an IOException here propagates and skips the
				// decode.
				tempOutput.close();
			}
		}

		// Use the temporary file as the real input
		try {
			return decodeSampledFile(tempFile, width, height, options);
		} finally {
			// The temporary copy is removed whether decoding returns or throws.
			tempFile.delete();
		}
	}

	/**
	 * Opens three separate streams on the file, for bounds, pixels and EXIF. The result is absent
	 * when BitmapFactory cannot decode the data.
	 */
	public static final Optional<Bitmap> decodeSampledFile(File file,
			int width, int height, BitmapFactory.Options options)
			throws FileNotFoundException {
		AppLog.verbose(clazz, "Loading bitmap");
		if (options == null) {
			options = new BitmapFactory.Options();
		}

		BufferedInputStream sizeInput = null;
		BufferedInputStream bitmapInput = null;
		try {
			// Determine size of the image
			sizeInput = StreamBuffers.buffer(new FileInputStream(file));
			AppLog.verbose(clazz, "Computing sample size");
			// Reading the bounds consumes sizeInput, which is why a fresh stream is opened for the
			// real decode.
			options.inSampleSize = calculateSampleSizeFromStream(sizeInput,
					width, height);
			// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 result
			// needs about 2 MB rather than 4 MB.
			options.inPreferredConfig = Config.RGB_565;

			// Decode the destination image.
			bitmapInput = StreamBuffers.buffer(new FileInputStream(file));
			AppLog.verbose(clazz, "Decoding Bitmap");
			Bitmap bitmap = BitmapFactory.decodeStream(bitmapInput, null,
					options);

			if (bitmap != null) {
				// Check the orientation of the photo
				BufferedInputStream orientationInput = StreamBuffers
						.buffer(new FileInputStream(file));
				try {
					Optional<ExifOrientation> orientation = BitmapUtil
							.readOrientationFromStream(orientationInput);

					if (orientation.isPresent()) {
						ExifOrientation o = orientation.get();

						// Recycles the unrotated bitmap when a new one is made; for NORMAL (0
						// degrees, not mirrored) the same bitmap comes back untouched.
						bitmap = BitmapUtil.rotateBitmapRecycling(bitmap,
								o.rotation, o.mirrored, true);
					}
				} catch (Exception e) {
					// An orientation failure does not discard the decoded image; it is returned
					// unrotated.
					AppLog.error(clazz, e,
							"Error getting orientation for file ", file);
				} finally {
					// readOrientationFromStream has already closed this stream; a second quiet
					// close has no effect.
					Closeables.closeQuietly(orientationInput);
				}
			}

			return Optional.fromNullable(bitmap);
		} finally {
			Closeables.closeQuietly(sizeInput);
			Closeables.closeQuietly(bitmapInput);
		}

	}

	/**
	 * Non-local sources go through a temporary copy first. If that throws an IOException or
	 * decodes to nothing, control falls through to the direct path, which opens the source three
	 * more times: for the sample size, for the pixels and for the orientation. LocalFile sources
	 * skip the copy.
	 */
	public static final Optional<Bitmap> decodeSampledSource(
			final FileSource source, final int width, final int height,
			BitmapFactory.Options options) throws ParcelableException {
		InputStream bitmapInput = null;
		try {
			// If this isn't a local file, copy it into a temporary file and
			// decode that first.
			if (!(source instanceof LocalFile)) {
				Optional<Bitmap> bitmap = decodeSampledStream(
						source.getInputStream(), width, height, options);
				if (bitmap.isPresent()) {
					return bitmap;
				}
			}
		} catch (IOException e) {
		}

		AppLog.verbose(clazz, "Loading bitmap");
		if (options == null) {
			options = new BitmapFactory.Options();
		}

		AppLog.verbose(clazz, "Computing sample size");
		// Opens and closes its own stream, so the decode below starts from the beginning of the
		// data.
		options.inSampleSize = calculateSampleSizeFromSource(source, width,
				height);
		options.inPreferredConfig = Config.RGB_565;

		try {
			bitmapInput = source.getInputStream();
			bitmapInput = StreamBuffers.buffer(bitmapInput);
			AppLog.verbose(clazz, "Decoding Bitmap");
			Bitmap bitmap = BitmapFactory.decodeStream(bitmapInput, null,
					options);

			if (bitmap != null) {
				try {
					// Reads a further stream of its own, which readOrientationFromStream closes.
					Optional<ExifOrientation> orientation = BitmapUtil
							.readOrientationFromSource(source);

					if (orientation.isPresent()) {
						ExifOrientation o = orientation.get();

						bitmap = BitmapUtil.rotateBitmapRecycling(bitmap,
								o.rotation, o.mirrored, true);
					}
				} catch (Exception e) {
					AppLog.error(clazz, e,
							"Error getting orientation for file ", source);
				}
			}

			return Optional.fromNullable(bitmap);
		} finally {
			Closeables.closeQuietly(bitmapInput);
		}
	}

	/**
	 * The position of each constant equals the EXIF orientation value it stands for, 0 to 8, so
	 * the order of the constants is the mapping itself. For example, value 6 gives ROTATE_90 (90
	 * degrees, not mirrored) and value 3 gives ROTATE_180. Reordering the constants changes how
	 * every image is turned.
	 */
	static enum ExifOrientation {
		UNDEFINED(0f, false), NORMAL(0f, false), FLIP_HORIZONTAL(0f, true), ROTATE_180(
				180f, false), FLIP_VERTICAL(180f, true), TRANSPOSE(90f, true), ROTATE_90(
				90f, false), TRANSVERSE(270f, true), ROTATE_270(270f, false);

		public final float rotation;
		public final boolean mirrored;

		private ExifOrientation(float rotation, boolean mirrored) {
			this.rotation = rotation;
			this.mirrored = mirrored;
		}
	}

	static final public Optional<ExifOrientation> readOrientationFromSource(
			final FileSource source) throws ParcelableException {
		return readOrientationFromStream(source.getInputStream());
	}

	/**
	 * Always closes the given stream. When the EXIF directory lacks the orientation tag, getInt
	 * throws MetadataException, which is wrapped in ParcelableException like the other reader
	 * errors.
	 */
	static final public Optional<ExifOrientation> readOrientationFromStream(
			final InputStream inputStream) throws ParcelableException {
		try {
			Metadata metadata = ImageMetadataReader
					.readMetadata(StreamBuffers.buffer(inputStream));

			if (metadata.containsDirectoryOfType(ExifIFD0Directory.class)) {
				ExifIFD0Directory exif = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);

				// 274 is the EXIF orientation tag
				int orientation = exif.getInt(274);

				final ExifOrientation[] orientations = ExifOrientation.values();
				// With nine constants, a value of 9 or more, or a negative one, yields absent
				// instead of an index error.
				if (orientation < 0 || orientation >= orientations.length) {
					return Optional.absent();
				}
				return Optional.of(orientations[orientation]);
			} else {
				return Optional.absent();
			}
		} catch (MetadataException e) {
			AppLog.debug(BitmapUtil.class, e);
			throw new ParcelableException(e);
		} catch (IOException e) {
			AppLog.debug(BitmapUtil.class, e);
			throw new ParcelableException(e);
		} catch (ImageProcessingException e) {
			AppLog.debug(BitmapUtil.class, e);
			throw new ParcelableException(e);
		} finally {
			Closeables.closeQuietly(inputStream);
		}
	}

	/**
	 * <p>
	 * Calculate the sample size for use with
	 * {@link BitmapFactory#decodeStream(java.io.InputStream, android.graphics.Rect, Options)}
	 * in order to create a smaller bitmap that can be more easily used a
	 * thumbnail.
	 * </p>
	 * 
	 * @param source
	 *            the source of the bitmap we want to decode.
	 * @param width
	 *            the target width for the bitmap, this is used to compute the
	 *            sample size.
	 * @param height
	 *            the target height of the bitmap, this is used to compute the
	 *            sample size.
	 * @return the sample size that should be set on the
	 *         {@link BitmapFactory.Options} that will be passed on to
	 *         {@link BitmapFactory#decodeStream(java.io.InputStream, android.graphics.Rect, Options)}
	 *         .
	 * @throws ParcelableException
	 *             if the source's input stream couldn't be opened.
	 */
	public static final int calculateSampleSizeFromSource(
			final FileSource source, final int width, final int height)
			throws ParcelableException {
		// Closes the buffering wrapper when it was built; otherwise it closes the raw stream, for
		// the case where buffering itself threw.
		InputStream rawInput = null;
		InputStream input = null;
		try {
			rawInput = source.getInputStream();
			input = StreamBuffers.buffer(rawInput);
			return calculateSampleSizeFromStream(input, width, height);
		} finally {
			Closeables.closeQuietly(input == null ? rawInput : input);
		}
	}

	/**
	 * With inJustDecodeBounds set, BitmapFactory allocates no pixels and fills only outWidth and
	 * outHeight. The stream is consumed, so a new one is needed for the real decode.
	 */
	public static final int calculateSampleSizeFromStream(InputStream in,
			int width, int height) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Just fetch the dimensions
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);

		return BitmapUtil.calculateSampleSize(options, width, height);
	}

	/**
	 * Uses integer division and keeps the larger ratio. For example, a 4000x3000 source with a
	 * 1000x1000 target gives max(4, 3) = 4, and a 500x400 source gives 0, which becomes 1. width
	 * and height must be positive, or the division throws ArithmeticException.
	 */
	public static final int calculateSampleSize(Options options, int width,
			int height) {
		final int srcWidth = options.outWidth;
		final int srcHeight = options.outHeight;

		AppLog.verbose(clazz, "w: ", srcWidth, " h: ", srcHeight);
		// The sample size must always be greater than 0.
		final int sampleSize = Math.max(srcWidth / width, srcHeight / height);

		// BitmapFactory rounds a sample size down to a power of two, so a result of 3 decodes like
		// 2.
		return (sampleSize == 0) ? 1 : sampleSize;
	}

	/**
	 * Always recycles the bitmap passed in, so the caller must use only the returned copy. Drawing
	 * at the origin with a default Paint converts the pixels into the new config at the same size.
	 */
	public static Bitmap copyWithConfig(Bitmap bitmap, Config config) {
		Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), config);
		Canvas canvas = new Canvas();
		canvas.setBitmap(copy);
		canvas.drawBitmap(bitmap, 0f, 0f, new Paint());
		bitmap.recycle();
		return copy;
	}
}
