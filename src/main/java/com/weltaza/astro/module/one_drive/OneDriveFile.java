/*
 * Represents one OneDrive item and turns each file operation into a OneDriveClient request. Its
 * uri has the account name as the first path segment and the item id as the last. Each method gets
 * an access token from the provider, which may refresh it, takes the item id from the uri, and
 * sends one request. IOException and UnpackException from the client are rethrown as
 * FileOperationException for this uri, while missing or unreadable credentials surface as
 * OneDriveUri. Children are addressed by appending each returned item id to this uri.
 */
package com.weltaza.astro.module.one_drive;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.Optional;
import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileInfo.Builder;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.module.one_drive.api.ChildInfoResponse;
import com.weltaza.astro.module.one_drive.api.FileInfoResponse;
import com.weltaza.astro.module.one_drive.api.FileInfoRequest;
import com.weltaza.astro.module.one_drive.api.RenameRequest;
import com.weltaza.astro.module.one_drive.api.NewFileRequest;
import com.weltaza.astro.module.one_drive.api.NewFileResponse;
import com.weltaza.astro.module.one_drive.api.NewFolderRequest;
import com.weltaza.astro.module.one_drive.api.NewFolderResponse;
import com.weltaza.astro.module.one_drive.api.OneDriveClient;
import com.weltaza.astro.module.one_drive.api.ThumbnailRequest;
import com.weltaza.astro.module.one_drive.api.UpdateFileRequest;
import com.weltaza.astro.module.one_drive.api.ChildrenRequest;
import com.weltaza.astro.module.one_drive.api.DeleteItemRequest;
import com.weltaza.astro.module.one_drive.api.DownloadRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileExistsException;
import unnamed.FileOperationException;
import unnamed.FileTooLargeException;
import unnamed.MimeType;
import unnamed.AppLog;
import unnamed.ParcelableException;
import unnamed.UriOutputStream;

public class OneDriveFile extends AbstractFileSource {

	/**
	 * Passed on to every child this object creates, so children get their tokens from the same
	 * account storage.
	 */
	private final OneDriveProvider provider;

	public OneDriveFile( Uri uri, OneDriveProvider provider ) {
		super( uri, provider );
		this.provider = provider;
	}

	/**
	 * Query the file's info from OneDrive and populate the given
	 * FileInfo.Builder with it.
	 * 
	 * @param info
	 * @return
	 * @throws OneDriveUri
	 * @throws FileOperationException
	 */
	@Override
	public Builder applyOptions( Builder info ) throws OneDriveUri,
			FileOperationException {

		String accessToken = provider.getAccessToken( uri );
		String fileId = OneDriveProvider.getItemId( uri );

		try {

			return fetchInfo( info, accessToken, fileId );
		} catch ( OneDriveUri e ) {
			// Retry once with a freshly fetched access token.
			return fetchInfo( info,
					provider.fetchAccessToken( uri, true ), fileId );
		}

	}

	/**
	 * @param info
	 * @param accessToken
	 *            access token needed to communicate with OneDrive.
	 * @param fileId
	 *            the OneDrive file/folder id we are checking for.
	 * @return FileInfo.Builder
	 * @throws OneDriveUri
	 * @throws FileOperationException
	 */
	private Builder fetchInfo( Builder info, String accessToken, String fileId ) throws OneDriveUri, FileOperationException {
		// IOException and UnpackException are both reported to callers as FileOperationException for this
		// uri.
		try {
			// The caller's builder keeps its uri, because populateFileInfo never sets one.
			FileInfoResponse response = OneDriveClient.getFileInfo( new FileInfoRequest( accessToken, fileId ) );
			return OneDriveUtils.populateFileInfo( info, response );
		} catch ( IOException e ) {
			AppLog.debug( this, e );
			throw new FileOperationException( uri );
		} catch ( UnpackException e ) {
			AppLog.debug( OneDriveFile.class, e );
			throw new FileOperationException( uri );
		}
	}

	@Override
	public List<FileSource> getChildren() throws OneDriveUri, FileOperationException {
		String accessToken = provider.getAccessToken( uri );
		String fileId = OneDriveProvider.getItemId( uri );
		List<FileSource> files = new ArrayList<FileSource>();
		try {
			ChildrenRequest request = new ChildrenRequest( accessToken, fileId );
			ChildInfoResponse response = OneDriveClient.getChildren( request );
			for ( FileInfoResponse entry : response.children ) {
				// Appending the id keeps the account name as the first segment, so the child
				// resolves the same token and getItemId returns entry.id for it.
				Uri childUri = uri.buildUpon().appendPath( entry.id ).build();
				files.add( new OneDriveFile( childUri, provider ) );
			}
		} catch ( IOException e ) {
			throw new FileOperationException( uri );
		} catch ( UnpackException e ) {
			AppLog.debug( OneDriveFile.class, e );
			throw new FileOperationException( uri );
		}
		return files;
	}

	@Override
	public List<FileInfo> listFiles() throws OneDriveUri, FileOperationException {
		String accessToken = provider.getAccessToken( uri );
		String fileId = OneDriveProvider.getItemId( uri );
		List<FileInfo> children = new ArrayList<>();

		try {

			ChildrenRequest request = new ChildrenRequest( accessToken, fileId );

			ChildInfoResponse response = OneDriveClient.getChildren( request );

			FileInfo.Builder newFileInfo = FileInfo.builder();

			for ( FileInfoResponse entry : response.children ) {
				// One builder serves every entry; each pass sets its uri and the fields
				// populateFileInfo fills before a FileInfo is built from it.
				newFileInfo
						.setUri( uri.buildUpon().appendPath( entry.id ).build() );
				OneDriveUtils.populateFileInfo( newFileInfo, entry );
				children.add( newFileInfo.build() );
			}

			// The list is indexed only after every entry is built; a failure part way throws
			// before anything is indexed.
			this.indexFileInfos( children );

		} catch ( IOException e ) {
			throw new FileOperationException( uri );
		} catch ( UnpackException e ) {
			AppLog.debug( OneDriveFile.class, e );
			throw new FileOperationException( uri );
		}

		return children;
	}

	@Override
	public boolean delete() throws OneDriveUri, FileOperationException {

		String accessToken = provider.getAccessToken( uri );
		String fileId = OneDriveProvider.getItemId( uri );
		try {
			DeleteItemRequest request = new DeleteItemRequest( accessToken, fileId );
			OneDriveClient.deleteItem( request );
			// Listeners are notified only after the delete call returns without an IOException.
			notifyChange( true );
			return true;
		} catch ( IOException e ) {
			throw new FileOperationException( uri );
		}
	}

	@Override
	public FileInfo makeChild( FileInfo desiredParams, boolean overwrite )
			throws OneDriveUri, FileTooLargeException, FileOperationException {

		AppLog.debug( this, "mkChild desiredParams: ", desiredParams,
				" overwrite: ", overwrite );

		// 100 MB upload limit
		if( desiredParams.size > 104857600L ){
			// 104857600 bytes is 100 × 1024 × 1024, so a file of exactly 100 MB passes, while
			// 104857601 bytes is rejected before any token is fetched or request is sent.
			throw new FileTooLargeException(
					"OneDrive only supports files up to 100MB" );
		}

		String accessToken = provider.getAccessToken( uri );
		// The new item is created inside the folder this uri points at, so that folder's id is the
		// parent for either request.
		String parentFolderId = OneDriveProvider.getItemId( uri );

		if ( desiredParams.isDir ) {

			try {
				NewFolderRequest request = new NewFolderRequest(
						accessToken, parentFolderId,
						desiredParams.name, "" );

				NewFolderResponse response = OneDriveClient
						.createFolder( request );

				FileInfo.Builder info = FileInfo.builder();

				// The result's uri is this uri plus the server-assigned id, the same layout
				// getChildren and listFiles use.
				info.setUri( uri.buildUpon().appendPath( response.item.id )
						.build() );

				OneDriveUtils.populateFileInfo( info, response.item );

				return info.build();

			} catch ( IOException e ) {
				AppLog.debug( this, e );
				throw new FileOperationException( uri );
			} catch ( UnpackException e ) {
				AppLog.debug( OneDriveFile.class, e );
				throw new FileOperationException( uri );
			}
		} else {
			try {
				// Only the parent id and name are sent; no file data goes out with this request.
				NewFileRequest request = new NewFileRequest(
						accessToken, parentFolderId,
						desiredParams.name );

				NewFileResponse response = OneDriveClient
						.createFile( request );

				FileInfo.Builder info = FileInfo.builder();

				info.setUri( uri.buildUpon().appendPath( response.item.id )
						.build() );

				OneDriveUtils.populateFileInfo( info, response.item );

				return info.build();

			} catch ( IOException e ) {
				AppLog.debug( this, e );
				throw new FileOperationException( uri );
			} catch ( UnpackException e ) {
				AppLog.debug( OneDriveFile.class, e );
				throw new FileOperationException( uri );
			}
		}
	}

	@Override
	public FileInfo createFile( Uri sourceUri, String name, boolean overwrite )
			throws FileExistsException {
		throw new FileExistsException();
	}

	@Override
	public FileInfo move( Uri sourceUri, String name, boolean overwrite )
			throws FileExistsException {
		throw new FileExistsException();
	}

	@Override
	public FileInfo rename( String name, boolean isFile )
			throws ParcelableException {
		String accessToken = provider.getAccessToken( uri );
		String fileId = OneDriveProvider.getItemId( uri );
		RenameRequest request = new RenameRequest( accessToken,
				fileId, name );
		try {
			// The uri holds the item id, not the name, so it still addresses the item after the
			// rename, and getInfo below describes the renamed item.
			OneDriveClient.renameItem( request );
		} catch ( IOException e ) {
			// A failed rename is logged and reported to the caller.
			AppLog.debug( OneDriveFile.class, e );
			throw new FileOperationException( uri );
		}

		return getInfo();
	}

	@Override
	public InputStream getInputStream() throws OneDriveUri, FileOperationException {
		String accessToken = provider.getAccessToken( uri );
		String fileId = OneDriveProvider.getItemId( uri );
		try {
			DownloadRequest request = new DownloadRequest( accessToken, fileId );
			// The caller gets the download stream itself and is responsible for closing it.
			return OneDriveClient.downloadFile( request ).stream;
		} catch ( IOException e ) {
			throw new FileOperationException( uri );
		}
	}

	@Override
	public OutputStream getOutputStream( long filesize ) throws ParcelableException {
		// Delegates, so both entry points return the same kind of upload stream.
		return openOutputStream( filesize );
	}

	@Override
	public UriOutputStream openOutputStream( long filesize ) throws ParcelableException {
		String accessToken = provider.getAccessToken( uri );
		String fileId = OneDriveProvider.getItemId( uri );
		// UpdateFileRequest needs the current info along with filesize, so a failure here is
		// thrown before any upload stream is opened.
		FileInfo info = getInfo();
		AppLog.info( this, "FileInfo: " + info );
		try {
			UpdateFileRequest request = new UpdateFileRequest( accessToken, fileId,
					filesize, info );
			// The raw upload stream is wrapped by createOutputChannel, so the caller receives a
			// UriOutputStream for this source.
			return createOutputChannel( OneDriveClient.openUploadStream( request ) );
		} catch ( IOException e ) {
			AppLog.debug( this, e );
			throw new FileOperationException( uri );
		}
	}

	@Override
	public Optional<Bitmap> getThumbnail( int height, int width ) throws ParcelableException {
		// Items that are not images return absent without a thumbnail request; images also return
		// absent when the client returns null or throws an IOException, which is only logged.
		if( MimeType.isImage( getInfo().mimetype ) ) {
			String accessToken = provider.getAccessToken( uri );
			String fileId = OneDriveProvider.getItemId( uri );
			ThumbnailRequest request = new ThumbnailRequest( accessToken, fileId );

			try {
				return Optional.fromNullable(OneDriveClient.getThumbnail(request));
			} catch ( IOException e ) {
				AppLog.debug(OneDriveFile.class, e);
			}
		}
		return Optional.absent();
	}
}
