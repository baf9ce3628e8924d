/*
 * Base for file sources backed by java.io.File. Children are listed through the owning file
 * system, which turns each File into a URI and then into a file object. Moves and renames resolve
 * the target URI to a File, clear any existing target when overwrite is allowed, and rename in
 * place. Successful changes call notifyChange, and failures become parcelable exceptions carrying
 * a URI. Subclasses supply the raw input and output streams.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.util.FileUtil;
import com.weltaza.astro.util.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class LocalFileObject<T extends File, F extends LocalFileSystem2<T>> extends
		AbstractFileSource
{

	/**
	 * The file system that made this object; it maps between URIs and Files and builds the child
	 * objects.
	 */
	public final F fileSystem;
	public final T file;
	
	@Override
	public OutputStream getOutputStream( long size ) throws ParcelableException
	{
		// The size hint is passed on; openOutputStream wraps the stream the subclass opens.
		return openOutputStream( size );
	}
	
	protected List<T> listFiles2() throws MetadataException, ConnectionException, CredentialCorruptedException
	{
		// listFiles returns null when the path is not a readable directory, so an empty list is
		// returned instead.
		T[] files = (T[]) file.listFiles();
		return files == null ? new ArrayList<T>() : Arrays.asList(files);
	}

	@Override
	public List<FileSource> getChildren() throws MetadataException, ConnectionException, CredentialCorruptedException
	{
		List<T> subFiles = listFiles2();
		List<FileSource> files = new ArrayList<FileSource>();
		for( T subFile : subFiles )
		{
			// Each child gets its URI from toUri and a new object from createFileObject, so
			// children are built by the same file system.
			Uri uri = fileSystem.toUri( subFile );
			files.add( fileSystem.createFileObject( uri, subFile ) );
		}
		return files;
	}

	public LocalFileObject( Uri uri, T file, F fileSystem )
	{
		super( uri, fileSystem );

		this.fileSystem = fileSystem;
		this.file = file;
	}

	@Override
	public FileInfo.Builder applyOptions( FileInfo.Builder builder )
	{
		builder.setUri( uri );
		// The URI is set first, then the File's attributes are filled in.
		FileInfoFiller.fillFileInfo( builder, file );
		return builder;
	}

	@Override
	public boolean delete() throws ParcelableException
	{
		boolean deleted = FileUtil.deleteRecursively( file );
		if( deleted )
		{
			// Listeners are notified only when deletion succeeds; a failure returns false without
			// throwing.
			notifyChange( true );
		}
		return deleted;
	}
	
	@Override
	public FileInfo createFile(Uri uri, String name, boolean overwrite) throws FileExistsException {
		// This route always fails with FileExistsException, whatever the arguments; makeChild
		// creates children instead.
		throw new FileExistsException();
	}
	
	
	@Override
	public FileInfo move(Uri uri, String name, boolean overwrite) throws ParcelableException {
		// The target must share this URI's scheme and authority; otherwise the move fails with
		// this object's URI.
		if (!UriUtils.hasSameSchemeAndAuthority( this.uri, uri))
		{
			throw new FileOperationException( this.uri );
		}
		String filename = file.getName();
		// A null name keeps the current file name, e.g. moving /a/x.txt into /b gives /b/x.txt.
		if( name != null )
		{
			filename = name;
		}
		Uri create = uri.buildUpon().appendPath( filename ).build();
		File dest = fileSystem.getFileForUri( create );
		if( dest.exists() && !overwrite )
		{
			throw new DuplicateNameException( create );
		}
		// Reached only when the target is missing or overwrite is true; the existing target is
		// removed so the rename lands on a free name.
		FileUtil.deleteRecursively( dest );
		boolean rc = this.file.renameTo( dest );
		if( rc )
		{
			notifyChange( true );
		}
		else
		{
			throw new FileOperationException( create );
		}
		// The result is read back through the file system, so it describes the file at its new
		// place.
		return fileSystem.getFile( create ).getInfo();
	}

	@Override
	public FileInfo rename(String name, boolean overwrite) throws ParcelableException {
		
		// Keeps the scheme and authority but takes the parent folder's path plus the new name:
		// /d/a.txt renamed to b.txt gives /d/b.txt.
		Uri create = uri.buildUpon().path( file.getParent() ).appendPath( name ).build();
		File dest = fileSystem.getFileForUri( create );
		if( dest.exists() && !overwrite )
		{
			throw new DuplicateNameException( create );
		}
		// When the paths differ only in case, e.g. a.txt to A.txt, the target may be this very
		// file on a case-insensitive store, so it is not deleted.
		if( !dest.getAbsolutePath().equalsIgnoreCase( file.getAbsolutePath() ) )
		{
			FileUtil.deleteRecursively( dest );
		}
		boolean rc = this.file.renameTo( dest );
		if( rc )
		{
			notifyChange( true );
		}
		else
		{
			throw new FileOperationException( create );
		}
		return fileSystem.getFile( create ).getInfo();

	}

	@Override
	public InputStream getInputStream( ) throws CopyStreamException
	{
		try
		{
			return createInputStream();
		}
		catch( FileNotFoundException e )
		{
			AppLog.error(this, e );
			// A missing file becomes a parcelable exception carrying this object's URI.
			throw new CopyStreamException( uri );
		}
	}

	@Override
	public UriOutputStream openOutputStream( long size ) throws ParcelableException
	{
		try
		{
			OutputStream out = openOutputStream();

			// createOutputChannel wraps the raw stream in the returned output stream.
			return createOutputChannel( out );
		}
		catch( FileNotFoundException e )
		{
			AppLog.error(  this, e );
			throw new CopyStreamException( uri );
		}
	}

	@Override
	public FileInfo makeChild( FileInfo info, boolean overwrite ) throws ParcelableException
	{
		AppLog.debug( this, "MKCHILD MIMETYPE ", info.mimetype.toString() );
		
		String name = info.name;
		// The name may gain an extension for the mimetype before the child's URI is built.
		name = MimeType.appendExtension( name, info.mimetype );
		AppLog.debug( this, "MKCHILD NAMES ", info.name, " ", name );

		Uri newUri = uri.buildUpon().appendPath( name ).build();
		// toFile is used directly, without the scheme check that getFileForUri adds.
		File newFile = fileSystem.toFile( newUri );
		AppLog.debug( this, "mkChild uri ",  newUri );

		if( info.isDir )
		{
			if( newFile.exists() )
			{
				if( !overwrite )
				{
					throw new DuplicateNameException( newUri );
				}

				// With overwrite, a plain file in the way is deleted, but an existing directory is
				// kept and reused.
				if( !newFile.isDirectory() )
				{
					FileUtil.deleteRecursively( newFile );
				}
			}

			// mkdirs returns false when the directory already exists; that case is accepted only
			// with overwrite, e.g. an existing folder with overwrite true goes on to the result.
			if( newFile.mkdirs() )
			{
				notifyChange( false );
			}
			else if( !newFile.exists() || !overwrite )
			{
				throw new FileOperationException( newUri );
			}
		}
		else
		{
			if( newFile.exists() )
			{
				if( !overwrite )
				{
					throw new DuplicateNameException( newUri );
				}
				// With overwrite, an existing entry of any kind is deleted before the file is
				// created.
				FileUtil.deleteRecursively( newFile );
			}

			try
			{
				// createNewFile returning false, when the file appeared in between, is not treated
				// as an error; listeners are just not notified.
				if( newFile.createNewFile() )
				{
					notifyChange( false );
				}
			}
			catch( IOException e )
			{
				AppLog.error( this, e );
				throw (new FileOperationException( newUri, e ));
			}
		}
		
		// The result comes from a new file object, so it reads the child's current attributes.
		return fileSystem.createFileObject( newUri, (T) newFile ).getInfo();
	}

	/**
	 * Subclasses open the raw stream that writes the file, reporting a missing file as
	 * FileNotFoundException.
	 */
	abstract protected OutputStream openOutputStream() throws FileNotFoundException, ParcelableException;

	abstract protected InputStream createInputStream() throws FileNotFoundException;

}
