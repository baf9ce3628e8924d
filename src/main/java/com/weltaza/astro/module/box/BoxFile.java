/*
 * Maps one Box item uri onto Box API calls. The last path segment gives the item's kind and id,
 * and every call first fetches the account's access token from BoxFileSystem before BoxFileApi
 * does the HTTP work. Listing turns each returned entry into a child uri by appending
 * "<type>_<id>" to this uri, so the path grows by one segment per folder level. IO and JSON
 * failures are logged and rethrown as FileOperationException for this uri. makeChild creates an
 * empty file on Box, and openOutputStream then writes content into it through a BoxUploadStream.
 */
package com.weltaza.astro.module.box;

import android.net.Uri;

import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.module.box.filesystem.BoxFileApi;
import com.weltaza.astro.module.box.filesystem.BoxUploadStream;
import com.weltaza.astro.module.box.filesystem.ChildInfoResponse;
import com.weltaza.astro.module.box.filesystem.FileInfoResponse;
import com.weltaza.astro.module.box.filesystem.FolderInfoResponse;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.FileExistsException;
import unnamed.FileOperationException;
import unnamed.MimeType;
import unnamed.ParcelableException;
import unnamed.UriOutputStream;

/**
 * File source for one Box item; see BoxFileSystem for the uri layout. The account root is Box
 * folder 0.
 */
public class BoxFile extends AbstractFileSource {

	private final BoxFileSystem provider;

	public BoxFile( Uri uri, BoxFileSystem provider ) {
		super( uri, provider );
		this.provider = provider;
	}

	private String itemSegment() {
		return uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "folder_0";
	}

	private boolean isFolder() {
		return itemSegment().startsWith( "folder_" );
	}

	private String itemId() {
		String segment = itemSegment();
		// Takes everything after the first underscore: "file_42" gives "42". A segment without an
		// underscore comes back whole, since indexOf returns -1.
		return segment.substring( segment.indexOf( '_' ) + 1 );
	}

	private Uri childUri( String type, String id ) {
		Uri base = uri.getPathSegments().size() > 1 ? uri : uri.buildUpon().appendPath( "folder_0" ).build();
		return base.buildUpon().appendPath( type + "_" + id ).build();
	}

	private String token() throws ParcelableException {
		// With forceNew false, the stored token is reused unless it is about to expire.
		return provider.getAccessToken( uri, false );
	}

	private FileInfo.Builder populate( FileInfo.Builder info, FileInfoResponse item ) {
		// Box folder 0 is the account root, which is shown under the account name taken from the
		// uri.
		info.name = "0".equals( item.id ) ? BoxFileSystem.getAccountName( uri ) : item.name;
		info.path = item.name;
		info.exists = true;
		info.hidden = false;
		info.isDir = item.isFolder();
		info.isFile = !info.isDir;
		info.size = item.size;
		if ( item.modified_at != null ) {
			try {
				// XXX reads ISO offsets such as -07:00 or Z. On a parse failure, lastModified
				// keeps whatever the builder already held.
				info.lastModified = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US ).parse( item.modified_at ).getTime();
			} catch ( ParseException e ) {
				AppLog.debug( this, e );
			}
		}
		info.mimetype = info.isDir ? MimeType.DIR_PLAIN : MimeType.fromFileName( item.name );
		return info;
	}

	@Override
	public FileInfo.Builder applyOptions( FileInfo.Builder info ) throws ParcelableException {
		try {
			String token = token();
			// Folders and files have different info endpoints, so the kind taken from the uri
			// segment picks the call.
			FileInfoResponse item = isFolder() ? BoxFileApi.getFolderInfo( token, itemId() ) : BoxFileApi.getFileInfo( token, itemId() );
			return populate( info, item );
		} catch ( IOException | UnpackException e ) {
			AppLog.debug( this, e );
			throw new FileOperationException( uri, e );
		}
	}

	@Override
	public List<FileSource> getChildren() throws ParcelableException {
		List<FileSource> files = new ArrayList<>();
		// Only the listing request is made; unlike listFiles, no FileInfo is built for the
		// children here.
		for ( FileInfoResponse entry : fetchChildren().children ) {
			files.add( new BoxFile( childUri( entry.type, entry.id ), provider ) );
		}
		return files;
	}

	@Override
	public List<FileInfo> listFiles() throws ParcelableException {
		List<FileInfo> children = new ArrayList<>();
		for ( FileInfoResponse entry : fetchChildren().children ) {
			FileInfo.Builder info = FileInfo.builder();
			info.setUri( childUri( entry.type, entry.id ) );
			// Each child's info comes from its listing entry, so no request is made per child.
			children.add( populate( info, entry ).build() );
		}
		indexFileInfos( children );
		return children;
	}

	private ChildInfoResponse fetchChildren() throws ParcelableException {
		try {
			return BoxFileApi.getChildren( token(), itemId() );
		} catch ( IOException | UnpackException e ) {
			AppLog.debug( this, e );
			throw new FileOperationException( uri, e );
		}
	}

	@Override
	public boolean delete() throws ParcelableException {
		try {
			BoxFileApi.delete( token(), itemId(), isFolder() );
			notifyChange( true );
			return true;
		} catch ( IOException e ) {
			throw new FileOperationException( uri, e );
		}
	}

	@Override
	public FileInfo makeChild( FileInfo desiredParams, boolean overwrite ) throws ParcelableException {
		try {
			Uri childUri;
			if ( desiredParams.isDir ) {
				FolderInfoResponse folder = BoxFileApi.createFolder( token(), itemId(), desiredParams.name );
				childUri = childUri( "folder", folder.id );
			} else {
				FileInfoResponse file = BoxFileApi.createFile( token(), itemId(), desiredParams.name );
				childUri = childUri( "file", file.id );
			}
			notifyChange( false );
			// The returned info is read back through a fresh BoxFile for the new child's uri,
			// which costs one more API request.
			return new BoxFile( childUri, provider ).getInfo();
		} catch ( IOException | UnpackException e ) {
			AppLog.debug( this, e );
			throw new FileOperationException( uri, e );
		}
	}

	@Override
	public FileInfo createFile( Uri sourceUri, String name, boolean overwrite ) throws FileExistsException {
		// Copying within Box is not offered; like OneDrive, this always throws.
		throw new FileExistsException();
	}

	@Override
	public FileInfo move( Uri sourceUri, String name, boolean overwrite ) throws FileExistsException {
		throw new FileExistsException();
	}

	@Override
	public FileInfo rename( String name, boolean isFile ) throws ParcelableException {
		try {
			BoxFileApi.rename( token(), itemId(), isFolder(), name );
			notifyChange( true );
			return getInfo();
		} catch ( IOException | UnpackException e ) {
			AppLog.debug( this, e );
			throw new FileOperationException( uri, e );
		}
	}

	@Override
	public InputStream getInputStream() throws ParcelableException {
		try {
			// The caller owns the returned stream and must close it.
			return BoxFileApi.download( token(), itemId() );
		} catch ( IOException e ) {
			throw new FileOperationException( uri, e );
		}
	}

	@Override
	public UriOutputStream openOutputStream( long size ) throws ParcelableException {
		FileInfo info = getInfo();
		// Reads the item's info first, one extra request, to pass its current name on to the
		// upload stream.
		BoxUploadStream out = new BoxUploadStream( uri, token(), itemId(), info.name, null, size );
		return createOutputChannel( out );
	}
}
