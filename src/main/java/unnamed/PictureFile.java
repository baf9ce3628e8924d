/*
 * Exposes picture and video media as a read-only file source, where the first path segment of the
 * uri chooses the MediaStore video table or the image table. listFiles returns bucket entries when
 * the path is blank, and otherwise the media in the bucket named by the last path segment.
 * applyOptions fills info for one item found by id, and both go from cursor rows to FileInfo
 * through PictureStore.fillInfo. getInputStream maps the item id to a real file path, and delete
 * goes to PictureStore, while create, move, rename, makeChild and openOutputStream always throw
 * FileExistsException.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.base.Optional;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureFile extends AbstractFileSource {
	/**
	 * Kept as a PictureFileSystem, the same object that is passed to the superclass.
	 */
	final PictureFileSystem fileSystem;

	public PictureFile(Uri uri, PictureFileSystem fs) {
		super(uri, fs);
		fileSystem = fs;
	}

	@Override
	public List<FileInfo> listFiles() {
		// One builder is filled again for every row, and build() takes a FileInfo from it each
		// time.
		FileInfo.Builder builder = FileInfo.builder();
		List<FileInfo> results = new ArrayList<FileInfo>();

		AppLog.debug(this, "getChildInfo uri:", uri);
		ASTRO astro = ASTRO.getInstance();

		if (uri == null) {
			return results;
		}

		Cursor cursor;

		String bucketId;

		if (uri.getPath().trim().length() == 0) {
			cursor = PictureStore.getBuckets(astro, uri, null, null, null);
		} else {
			// For a path /video/17 the bucket id is "17" and the video table is queried.
			bucketId = uri.getLastPathSegment();
			// the media type is the first path segment, so only a bucket uri has one
			Uri mediaUri = getMediaUri();
			cursor = PictureStore.queryPictures(astro, mediaUri,
					MediaStore.Images.Media.BUCKET_ID + "=?",
					new String[] { bucketId }, null);
		}

		if (cursor == null) {
			return results;
		}
		AppLog.debug(this, "getChildInfo found ", cursor.getCount(),
				"  pictures.  position:", cursor.getPosition());

		// The loop starts before the first row, so moveToNext visits every row once; the cursor is
		// closed after the loop.
		while (cursor.moveToNext()) {
			PictureStore.fillInfo(builder, cursor);
			FileInfo info = builder.build();
			results.add(info);
			AppLog.debug(this, "getChildInfo Adding Info:", info);
		}
		cursor.close();

		return results;
	}

	@Override
	public List<FileSource> getChildren() {
		// Always an empty list; children are listed through listFiles.
		ArrayList<FileSource> list = new ArrayList<FileSource>();
		AppLog.debug(this, "getChildren uri:", uri);
		return list;
	}

	@Override
	public InputStream getInputStream() throws CopyStreamException {
		String id = uri.getLastPathSegment();
		AppLog.debug(this, "getInputStream uri:", uri, "  id:", id);
		// getLastPathSegment is null when the path has no segments, and then there is no stream.
		if (id == null) {
			return null;
		}

		// An id that isn't a number throws NumberFormatException here, outside the try block.
		long pictureId = Long.parseLong(id);
		Uri realUri = PictureStore.findRealUriForPictureId(pictureId);
		try {
			// The real uri's path is opened as a local file; a missing file is rethrown as
			// CopyStreamException carrying this uri.
			return new FileInputStream(realUri.getPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new CopyStreamException(uri);
		}
	}

	@Override
	public UriOutputStream openOutputStream(long offset)
			throws FileExistsException {
		AppLog.debug(this, "getOutputStream uri:", uri);
		// Always throws, so no picture can be written.
		throw new FileExistsException();
	}

	@Override
	public boolean delete() {
		boolean result;

		ASTRO astro = ASTRO.getInstance();
		// Deleting goes through PictureStore, and its result is returned unchanged.
		result = PictureStore.deletePicture(astro, uri);
		AppLog.debug(this, "delete uri:", uri, "   r:", result);
		return result;
	}

	@Override
	public FileInfo createFile(Uri newName, String name, boolean overwrite)
			throws FileExistsException {
		AppLog.debug(this, "duplicate uri:", uri);
		throw new FileExistsException();
	}

	@Override
	public FileInfo move(Uri newName, String name, boolean overwrite)
			throws FileExistsException {
		AppLog.debug(this, "move uri:", uri);
		throw new FileExistsException();
	}

	@Override
	public FileInfo rename(String newName, boolean overwrite)
			throws FileExistsException {
		AppLog.debug(this, "rename uri:", uri);
		throw new FileExistsException();
	}

	@Override
	public FileInfo.Builder applyOptions(FileInfo.Builder builder) {
		if ("buckets".equals(uri.getAuthority())) {
			// Buckets carry no file info of their own
			return builder;
		}

		Uri mediaUri;
		String id = uri.getLastPathSegment();
		AppLog.debug(this, "buildFileInfo uri:", uri, "  id:", id);
		// With no id in the path, the builder comes back unchanged.
		if (id == null) {
			return builder;
		}

		mediaUri = getMediaUri();
		// Looks up exactly one item by _ID in the table chosen by the first path segment.
		Cursor cursor = PictureStore.queryPictures(ASTRO.getInstance(),
				mediaUri, MediaStore.Images.Media._ID + "=?",
				new String[] { id }, null);

		// When no row matches, an error is logged and the builder is returned unfilled.
		if (cursor == null || cursor.getCount() == 0) {
			AppLog.error(this, "No picture found for id:", id);
			return builder;
		}
		// Only the first row is used to fill the builder.
		cursor.moveToFirst();
		PictureStore.fillInfo(builder, cursor);
		cursor.close();

		return builder;
	}

	@Override
	public FileInfo makeChild(FileInfo x, boolean overwrite)
			throws FileExistsException {
		AppLog.error(this, "mkChild unsupported");
		throw new FileExistsException();
	}

	@Override
	public Optional<Bitmap> getThumbnail(int type, int size)
			throws ParcelableException {
		FileInfo info = getInfo();
		ASTRO astro = ASTRO.getInstance();
		Bitmap bmp;
		String mediaType = info.uri().getPathSegments().get(0);
		AppLog.debug(this, "getPreviewImage type:", mediaType);

		// A first segment of "video" asks for a video thumbnail; any other value asks for an image
		// thumbnail.
		if ("video".equals(mediaType)) {
			bmp = PictureStore.getVideoThumbnail(astro, uri);
		} else {
			bmp = PictureStore.getImageThumbnail(astro, uri);
		}

		AppLog.debug(this, "getPreviewImage uri:", info.uri, "  bmp:", bmp);
		// A missing bitmap is returned as Optional.absent rather than null.
		if (bmp == null) {
			return Optional.absent();
		}

		return Optional.of(bmp);
	}

	public Uri getMediaUri() {
		// Same rule as getThumbnail: "video" picks the external video table, anything else picks
		// external images.
		String mediaType = uri.getPathSegments().get(0);
		if ("video".equals(mediaType)) {
			return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else {
			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
	}
}
