/*
 * Gives file sources a shared base. A source holds its uri, its file system and that system's
 * registry, and builds listings, metadata, thumbnails and output streams from the children and
 * options a subclass supplies. listFiles and getInfo turn each source into a FileInfo by passing a
 * builder through applyOptions, and they queue the results with the FileIndexer. search and
 * indexTree walk the tree breadth first from this uri and resolve each queued directory through
 * the registry. When they queue directories, they skip any uri already visited. Writes made
 * through createOutputChannel end by notifying this uri and its parent.
 */
package com.weltaza.astro.filesystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.index.FileIndexer;
import com.weltaza.astro.module.one_drive.OneDriveUri;
import com.weltaza.astro.receiver.AuthExceptionReceiver;
import com.weltaza.astro.search.SearchCallback;
import com.weltaza.astro.util.BitmapUtil;
import com.weltaza.astro.util.ThreadUtils;
import com.weltaza.astro.util.UriUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import unnamed.AppLog;
import unnamed.CollectionFilters;
import unnamed.MimeType;
import unnamed.ParcelableException;
import unnamed.UriOutputStream;

public abstract class AbstractFileSource implements FileSource {

    public final Uri uri;

    public final FileSystemRegistry resolver;

    public final com.weltaza.astro.filesystem.FileSystem provider;

    public AbstractFileSource( Uri uri, FileSystem provider ) {
        this.provider = Preconditions.checkNotNull( provider );
        this.uri = Preconditions.checkNotNull( uri );
        // The registry is read once here, so the provider must have its registry set before any
        // source is built; a later setRegistry is not seen by existing sources.
        this.resolver = provider.getRegistry();
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final FileSystemRegistry getRegistry() {
        return resolver;
    }

    @Override
    public final com.weltaza.astro.filesystem.FileSystem getProvider() {
        return provider;
    }

    public Optional<Uri> getParentUri() {
        // A parent equal to this uri means there is no higher level, so it is reported as absent.
        final Uri parentUri = UriUtils.getParentUri( uri );
        return uri.equals( parentUri ) ? Optional.<Uri>absent() : Optional.of( parentUri );
    }

    @Override
    public List<FileInfo> listFiles() throws ParcelableException {

        // One builder is reused for every child. setUri resets uri, name, path and mimetype, but
        // other fields keep the previous child's values unless that child's applyOptions sets
        // them.
        final FileInfo.Builder builder = FileInfo.builder();

        final List<FileSource> children = getChildren();
        final List<FileInfo> infos = new ArrayList<>();

        // A null child list yields an empty listing, which is still handed to the indexer.
        if ( children != null ) {
            for ( FileSource child : children ) {
                builder.setUri( child.getUri() );
                child.applyOptions( builder );
                infos.add( builder.build() );
            }
        }

        indexFileInfos( infos );

        return infos;
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions such as InterruptedException leave without a
     * throws clause.
     */
    @Override
    @SneakyThrows
    public void search( SearchCallback searchCallback, FileListListener listener ) {

        // toCheck is used as a first-in, first-out queue, so directories are visited level by
        // level starting from this uri.
        final List<Uri> toCheck = new LinkedList<>();
        final Set<Uri> alreadyChecked = Sets.newHashSet();

        final List<FileInfo> fileInfoList;
        Uri lastSearchUri;
        // A limit of 0 means unlimited; a positive value caps the total number of matches sent to
        // the listener across all directories.
        final int limit = searchCallback.getLimit();
        fileInfoList = new ArrayList<>( limit );

        AppLog.debug( this, "searchParams:", searchCallback );

        toCheck.add( 0, uri );
        int totalFilesFound = 0;

        while ( !toCheck.isEmpty() ) {
            ThreadUtils.checkInterrupted();
            lastSearchUri = toCheck.remove( 0 );

            AppLog.debug( this, "search searchUri:", lastSearchUri );

            alreadyChecked.add( lastSearchUri );

            try {

                // This source is used directly for its own uri; every other uri is resolved
                // through the registry.
                FileSource f = uri.equals( lastSearchUri ) ?
                        this :
                        resolver.getFile( lastSearchUri );

                List<FileInfo> filesInDir = f.listFiles();

                CollectionFilters.filterCollection( searchCallback, filesInDir, fileInfoList );
                // fileInfoList is emptied after every directory, so its size here counts only what
                // the filter added for this directory.
                totalFilesFound += fileInfoList.size();

                // If the limit has some value (i.e. it doesn't equal '0') and we have exceeded it
                // then let's sift through our most recently added files and remove the extras.
                if ( limit > 0 && totalFilesFound > limit ) {
                    // Example: with limit 10, 8 found earlier and 5 found here, the total is 13.
                    // extras is 3, so the last three entries are removed and the total drops back
                    // to 10.
                    int extras = totalFilesFound - limit;
                    int size = fileInfoList.size() - 1;
                    for ( int x = 0; x < extras; x++ ) {
                        fileInfoList.remove( size - x );
                        totalFilesFound--;
                    }
                }

                // Subdirectories are queued only while the limit is not yet reached, and only when
                // the callback allows recursion into this uri.
                if ( limit == 0 || totalFilesFound < limit ) {
                    if ( searchCallback.isRecursive( lastSearchUri ) ) {
                        for ( FileInfo fi : filesInDir ) {
                            // Directories whose uri has already been checked are skipped.
                            if ( fi.isDir && !( alreadyChecked.contains( fi.uri() ) ) ) {
                                toCheck.add( toCheck.size(), fi.uri() );
                            }
                        }
                    }
                }

                // Each directory's matches go out as one batch, which may be empty, and the list
                // is then cleared for reuse.
                listener.onFilesLoaded( fileInfoList );
                fileInfoList.clear();

                // Reaching the limit ends the walk even if directories are still queued.
                if ( limit > 0 && totalFilesFound >= limit ) {
                    break;
                }
            } catch ( Exception e ) {
                // Interruption always escapes. On a non-recursive uri any failure is rethrown, a
                // ParcelableException as is and others wrapped. On a recursive uri it is only
                // logged, and the walk moves on to the next directory.
                Throwables.propagateIfInstanceOf( e, InterruptedException.class );
                if ( !searchCallback.isRecursive( lastSearchUri ) ) {
                    Throwables.propagateIfInstanceOf( e, ParcelableException.class );
                    throw Throwables.propagate( e );
                }

                AppLog.warn( this, e, "Exception encountered while trying to search uri ", lastSearchUri );
            }
        }

    }

    @Override
    public boolean indexTree( AsyncTask<?, ?, ?> task ) {

        FileInfo.Builder builder = FileInfo.builder();

        // Children go to the indexer in batches of at most 500. Each batch is copied so the buffer
        // can be cleared and reused.
        final List<FileInfo> infos = new ArrayList<>( 500 );
        final List<Uri> toCheck = new LinkedList<>();
        final Set<Uri> processed = Sets.newHashSet();

        toCheck.add( 0, uri );
        while ( !toCheck.isEmpty() ) {

            // Cancellation is checked once per directory. A cancelled task returns false; a walk
            // that empties the queue returns true.
            if ( task != null && task.isCancelled() ) {
                return false;
            }

            Uri i = toCheck.remove( 0 );

            processed.add( i );

            try {

                FileSource f = uri.equals( i ) ?
                        this :
                        resolver.getFile( i );

                final List<FileSource> filesInDir = f.getChildren();

                for ( FileSource child : filesInDir ) {
                    builder.setUri( child.getUri() );
                    child.applyOptions( builder );
                    FileInfo info = builder.build();

                    infos.add( info );
                    if ( infos.size() == 500 ) {
                        FileIndexer.getInstance().queueChildren( i, new ArrayList<>( infos ) );
                        infos.clear();
                    }

                    if ( info.isDir ) {

                        if ( !( processed.contains( info.uri() ) ) ) {
                            toCheck.add( toCheck.size(), info.uri() );
                        }

                    }
                }

                // The remainder is queued after each directory, so a batch never mixes children of
                // different parents. A directory with no children, or with an exact multiple of
                // 500, also queues an empty list here.
                FileIndexer.getInstance().queueChildren( i, new ArrayList<>( infos ) );
                infos.clear();

            } catch ( OneDriveUri e ) {
                AppLog.error( this, e.getMessage(), e );
                sendAuthBroadcast( ASTRO.getAppContext(), e );
            } catch ( ParcelableException e ) {
                AppLog.error( this, e.getMessage(), e );
            }

        }

        return true;
    }

    @Override
    public Optional<Bitmap> getThumbnail( int width, int height ) throws ParcelableException {
        // Only types that MimeType marks as thumbnailable are decoded. Calling getInfo here also
        // queues this file's info for indexing.
        if ( MimeType.isThumbnailable( getInfo().mimetype ) ) {
            return BitmapUtil.decodeSampledSource( this, width, height, null );
        }
        return Optional.absent();
    }

    @Override
    public final String toString() {
        return uri.toString();
    }

    @Override
    public final FileInfo getInfo() throws ParcelableException {
        final FileInfo.Builder builder = FileInfo.builder( uri );
        // applyOptions must return the exact builder it was given, because the info is built from
        // that builder; any other return value fails the call.
        if ( applyOptions( builder ) != builder ) {
            throw new ParcelableException( "buildFileInfo MUST return the FileInfo Builder it was passed! NO EXCEPTIONS!" );
        }
        FileInfo info = builder.build();
        indexFileInfo( info );
        return info;
    }

    @Override
    public OutputStream getOutputStream( long size ) throws ParcelableException {
        return openOutputStream( size );
    }

    public abstract UriOutputStream openOutputStream( long size ) throws ParcelableException;

    /**
     * Wraps a raw stream so that when UriOutputStream calls onWritten, this uri and its parent are
     * notified.
     */
    protected UriOutputStream createOutputChannel( final OutputStream out ) {
        return new UriOutputStream( uri, out ) {
            @Override
            protected void onWritten() {
                notifyChange( true );
            }
        };
    }

    protected static void indexFileInfo( FileInfo fileInfo ) {
        FileIndexer.getInstance().queueInsert( fileInfo );
    }

    protected void indexFileInfos( List<FileInfo> files ) {
        FileIndexer.getInstance().queueChildren( uri, files );
    }

    protected void notifyChange( boolean notifyParent ) {

        AppLog.verbose( this, "Notifying uri change of uri ", uri );

        UriUtils.notifyChange( uri );

        // Failures while notifying the parent are only logged at verbose level and never reach the
        // caller.
        if ( notifyParent ) {
            try {
                final Optional<Uri> parentUri = getParentUri();
                if ( parentUri.isPresent() ) {
                    UriUtils.notifyChange( parentUri.get() );
                } else {
                    AppLog.info( this, "Couldn't get a parent to notify" );
                }
            } catch ( Exception e ) {
                AppLog.verbose( this, e, "Error in trying to notify parent" );
            }
        }
    }

    /**
     * The broadcast is addressed explicitly to AuthExceptionReceiver and carries only the
     * exception's class name under extra.class.name.
     */
    private void sendAuthBroadcast( final Context context, ParcelableException exception ) {
        final Intent intent = new Intent( context, AuthExceptionReceiver.class );
        intent.setAction( "com.weltaza.astro.AUTH_EXCEPTION" );
        intent.putExtra( "extra.class.name", exception.getClass().getName() );
        context.sendBroadcast( intent );

    }

}
