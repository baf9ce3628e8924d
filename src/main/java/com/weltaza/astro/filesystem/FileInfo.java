package com.weltaza.astro.filesystem;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.weltaza.astro.json.JsonArrayWrapper;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.util.ParcelUtils;
import com.weltaza.astro.util.UriUtils;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

import unnamed.MimeType;
import unnamed.Persisted;

@Persisted
public final class FileInfo implements Parcelable, Packable, Serializable, Comparable<FileInfo> {

    public final String path;

    public final MimeType mimetype;

    public final String uri;

    public final long size;

    public final long lastModified;

    public final boolean isDir;

    public final boolean isFile;

    public final boolean exists;

    public final boolean hidden;

    public final String name;

    public final ImmutableSet<Permission2> permissions;

    public final ImmutableMap<String, String> extras;

    /**
     * Create an empty {@link FileInfo.Builder}
     */
    public static final Builder builder() {
        return new Builder();
    }

    /**
     * Create a {@link FileInfo.Builder} and load it's values from the given {@link FileInfo}
     *
     * @param fileInfo The {@link FileInfo} from which to load values from
     */
    public static final Builder builder( final FileInfo fileInfo ) {
        return new Builder( fileInfo );
    }

    /**
     * Create a {@link FileInfo.Builder} and load it's values from the given {@link Uri}
     *
     * @param uri The {@link Uri} from which to load values from
     */
    public static final Builder builder( Uri uri ) {
        Builder builder = builder();
        builder.setUri( uri );
        return builder;
    }

    /**
     * Create a {@link FileInfo} whose values are loaded from the given {@link Uri}
     *
     * @param uri The {@link Uri} from which to load values from
     */
    public static final FileInfo from( Uri uri ) {
        return builder( uri ).build();
    }

    /**
     * The Uri of the underlying file
     */
    public Uri uri() {
        return Uri.parse( uri );
    }

    /**
     * This sets up the initial defaults for a {@link FileInfo} object. Since {@link FileInfo} is immutable
     * all the defaults values must be set when an instance of this object is created for the first time
     */
    FileInfo() {
        this.uri = "";
        this.name = "";
        this.mimetype = MimeType.UNKNOWN;
        this.path = "";
        this.size = 0;
        this.lastModified = 0;
        this.isDir = false;
        this.isFile = false;
        this.exists = false;
        this.hidden = false;
        this.permissions = Permission2.NONE;
        this.extras = ImmutableMap.of();
    }

    /**
     * Create a new {@link FileInfo} from a {@link com.weltaza.astro.filesystem.FileInfo.Builder}
     *
     * @param builder The {@link com.weltaza.astro.filesystem.FileInfo.Builder} to pull values from
     */
    FileInfo( Builder builder ) {
        this.name = builder.name;
        this.path = builder.path;
        this.mimetype = builder.mimetype;
        this.uri = builder.uri;
        this.size = builder.size;
        this.lastModified = builder.lastModified;
        this.isDir = builder.isDir;
        this.isFile = builder.isFile;
        this.exists = builder.exists;
        this.hidden = builder.hidden;
        // Sets.immutableEnumSet and ImmutableMap.copyOf give a copy that later Builder changes
        // cannot reach, so one Builder can build many FileInfos in a loop.
        this.permissions = Sets.immutableEnumSet( builder.permissionSet );
        this.extras = ImmutableMap.copyOf( builder.extraMap );
    }

    public Uri getUri() {
        return Uri.parse( uri );
    }

    /**
     * Returns true if {@link FileInfo} has extras with the given key
     */
    public final boolean hasExtra( String key ) {
        return extras.containsKey( key );
    }

    public final Optional<String> getStringExtra( String extra ) {
        return Optional.fromNullable( extras.get( extra ) );
    }

    @Override
    public final String toString() {
        return Objects.toStringHelper( this )
                .add( "uri", uri )
                .add( "name", name )
                .add( "path", path )
                .add( "mimetype", mimetype )
                .add( "size", size )
                .add( "lastModified", new Date( lastModified ).toString() )
                .add( "isDir", isDir )
                .add( "isFile", isFile )
                .add( "exists", exists )
                .add( "hidden", hidden )
                .add( "permissions", permissions )
                .add( "extras", extras ).toString();
    }

    @Override
    public final boolean equals( Object obj ) {

        if ( obj == this ) {
            return true;
        }
        if ( !( obj instanceof FileInfo ) ) {
            return false;
        }

        FileInfo that = ( FileInfo ) obj;
        // Every field takes part, so two infos for the same uri with different sizes or timestamps
        // are unequal. compareTo looks at uri alone and can return 0 for such unequal pairs.
        if ( Objects.equal( this.uri, that.uri ) && Objects.equal( this.name, that.name ) && Objects.equal( this.mimetype, that.mimetype ) &&
                Objects.equal( this.path, that.path ) && Objects.equal( this.size, that.size ) && Objects.equal( this.lastModified, that.lastModified ) &&
                Objects.equal( this.permissions, that.permissions ) && Objects.equal( this.extras, that.extras ) && this.isDir == that.isDir &&
                this.isFile == that.isFile && this.exists == that.exists && this.hidden == that.hidden ) {
            return true;
        }

        return false;
    }

    /**
     * Calculate/cache the hash for this object
     */
    HashCode hash = null;
    final static HashFunction hasher = Hashing.murmur3_32( 92711133 );

    @Override
    public final int hashCode() {

        // The hash is computed lazily and stored. This is sound only because every field is final;
        // a race just computes the same value twice.
        if ( hash != null ) {
            return hash.asInt();
        }

        // The string lengths are mixed in after each string, so a name/path split like "ab"+"c"
        // and "a"+"bc" hash differently.
        hash = hasher.newHasher()
                .putString( name, Charset.defaultCharset() )
                .putInt( name.length() )
                .putString( path, Charset.defaultCharset() )
                .putInt( path.length() )
                .putInt( mimetype.hashCode() )
                .putInt( uri.hashCode() )
                .putLong( size )
                .putLong( lastModified )
                .putBoolean( isDir )
                .putBoolean( isFile )
                .putBoolean( exists )
                .putBoolean( hidden )
                .putInt( permissions.hashCode() )
                .putInt( extras.hashCode() )
                .hash();

        return hash.asInt();
    }

    public final static JsonPacker<FileInfo> PACKER = new JsonPacker<FileInfo>() {

        @Override
        public FileInfo unpack( JsonPacket json ) {
            Builder builder = new Builder();
            // A missing uri becomes "", and the name and path defaults below are then taken from
            // that parsed empty Uri.
            builder.uri = json.getString( "uri", "" );

            Uri uri = Uri.parse( builder.uri );

            builder.name = json.getString( "name", uri.getLastPathSegment() );
            builder.path = json.getString( "path", uri.getPath() );
            // A missing mimetype is passed as "" to MimeType.parse.
            builder.mimetype = MimeType.parse( json.getString( "mimetype", "" ) );
            builder.size = json.getNumber( "size", 0L ).longValue();
            builder.lastModified = json.getNumber( "lastModified", 0L ).longValue();
            builder.isDir = json.getBoolean( "isDir", builder.isDir );
            builder.isFile = json.getBoolean( "isFile", builder.isFile );
            builder.exists = json.getBoolean( "exists", builder.exists );
            builder.hidden = json.getBoolean( "hidden", builder.hidden );

            JsonArrayWrapper permArray = json.getArray( "permissions", new JsonArrayWrapper() );
            for ( int i = 0; i < permArray.size(); i++ ) {
                // Permission2.valueOf throws IllegalArgumentException for an unknown or empty
                // name, so a packet with a bad permission entry fails to unpack.
                builder.addPermission( Permission2.valueOf( permArray.getString( i, "" ) ) );
            }

            JsonPacket extraPack = json.getPacket( "extras", new JsonPacket() );
            for ( String key : extraPack.keySet() ) {
                builder.putExtra( key, extraPack.getString( key, "" ) );
            }

            return builder.build();
        }

        @Override
        public JsonPacket pack( FileInfo fileInfo ) {
            JsonPacket nj = new JsonPacket();
            // Extras are written as a nested packet under "extras", and unpack reads them back
            // from that key.
            JsonPacket fileInfoJson = new JsonPacket();
            nj.putString( "name", fileInfo.name );
            nj.putString( "path", fileInfo.path );
            nj.putString( "mimetype", fileInfo.mimetype.toString() );
            nj.putString( "uri", fileInfo.uri );
            nj.putNumber( "size", fileInfo.size );
            nj.putNumber( "lastModified", fileInfo.lastModified );
            nj.putBoolean( "isDir", fileInfo.isDir );
            nj.putBoolean( "isFile", fileInfo.isFile );
            nj.putBoolean( "exists", fileInfo.exists );
            nj.putBoolean( "hidden", fileInfo.hidden );

            JsonArrayWrapper permArray = new JsonArrayWrapper();
            for ( Permission2 perm : fileInfo.permissions ) {
                permArray.addEnum( perm );
            }
            nj.putArray( "permissions", permArray );

            for ( Map.Entry<String, String> entry : fileInfo.extras.entrySet() ) {
                fileInfoJson.putString( entry.getKey(), entry.getValue() );
            }
            nj.putPacket( "extras", fileInfoJson );

            return nj;
        }
    };

    /**
     * The read order here must match writeToParcel exactly, field for field, or the values shift
     * into the wrong fields.
     */
    public final static Parcelable.Creator<FileInfo> CREATOR = new ParcelUtils.ParcelCreator<FileInfo>( FileInfo.class ) {
        @Override
        protected FileInfo createFromParcel( Parcel in, ClassLoader loader ) {
            Builder builder = new Builder();
            builder.name = in.readString();
            builder.path = in.readString();
            builder.mimetype = in.<MimeType>readParcelable( loader );
            builder.uri = in.readString();
            builder.size = in.readLong();
            builder.lastModified = in.readLong();
            builder.isDir = ParcelUtils.readBoolean( in );
            builder.isFile = ParcelUtils.readBoolean( in );
            builder.exists = ParcelUtils.readBoolean( in );
            builder.hidden = ParcelUtils.readBoolean( in );
            // This relies on the set written by writeSerializable coming back as an ImmutableSet;
            // any other type fails the cast.
            builder.permissionSet.addAll( (ImmutableSet<Permission2>) in.readSerializable() );
            // readHashMap hands back a new map, which replaces the copied map the Builder started
            // with.
            builder.extraMap = in.readHashMap( loader );
            return builder.build();
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( name );
        dest.writeString( path );
        dest.writeParcelable( mimetype, flags );
        dest.writeString( uri );
        dest.writeLong( size );
        dest.writeLong( lastModified );
        ParcelUtils.writeBoolean( dest, isDir );
        ParcelUtils.writeBoolean( dest, isFile );
        ParcelUtils.writeBoolean( dest, exists );
        ParcelUtils.writeBoolean( dest, hidden );
        dest.writeSerializable( permissions );
        dest.writeMap( extras );
    }

    public final static Joiner PATH_JOINER = Joiner.on( '/' ).skipNulls();

    @Override
    public String getTag() {
        return "FileInfo";
    }

    /**
     * Shared default instance. The no-argument Builder copies from it, so it must be initialised
     * before any Builder() call, which its static field order guarantees here.
     */
    public final static FileInfo EMPTY = new FileInfo();

    public final Uri getParent() {

        return UriUtils.getParentUri( Uri.parse( uri ) );
    }

    @Override
    public int compareTo( FileInfo other ) {
        // Natural order is by the uri string only, so it is not consistent with equals.
        return uri.compareTo( other.uri );
    }

    public static final class Builder {
        public String name;
        public String path;
        public MimeType mimetype;
        public String uri;
        public long size;
        public long lastModified;
        public boolean isDir;
        public boolean isFile;
        public boolean exists;
        public boolean hidden;
        public EnumSet<Permission2> permissionSet;
        public Map<String, String> extraMap;

        /**
         * Starts from EMPTY's defaults, so fields that are never set keep "", 0, false and
         * UNKNOWN.
         */
        Builder() {
            this( EMPTY );
        }

        Builder( FileInfo fileInfo ) {
            this.name = fileInfo.name;
            this.path = fileInfo.path;
            this.mimetype = fileInfo.mimetype;
            this.uri = fileInfo.uri;
            this.size = fileInfo.size;
            this.lastModified = fileInfo.lastModified;
            this.isDir = fileInfo.isDir;
            this.isFile = fileInfo.isFile;
            this.exists = fileInfo.exists;
            this.hidden = fileInfo.hidden;
            // EnumSet.copyOf throws on an empty non-EnumSet collection, so the empty case needs
            // its own branch.
            if ( fileInfo.permissions.size() > 0 ) {
                this.permissionSet = EnumSet.copyOf( fileInfo.permissions );
            } else {
                this.permissionSet = EnumSet.noneOf( Permission2.class );
            }
            this.extraMap = Maps.newHashMap( fileInfo.extras );
        }

        /**
         * This overwrites uri, name, path and mimetype together. Other fields keep what the
         * Builder already held, and listFiles relies on applyOptions to reset them.
         */
        public final Builder setUri( Uri uri ) {
            this.uri = uri.toString();
            this.name = Strings.nullToEmpty( uri.getLastPathSegment() );
            // A uri with no path segments, such as a root, falls back to the host for its name.
            if ( name.isEmpty() ) {

                //Check if it's a zip file uri
                if ( uri.getScheme().equals( "zip" ) ) {

                    //Check if the zip host is just a plain file, if it is set that as the name
                    final Uri zipFileUri = Uri.parse( uri.getHost() );
                    name = zipFileUri.getScheme().equals( "file" ) ?
                           Strings.nullToEmpty( zipFileUri.getLastPathSegment() )
                           : Strings.nullToEmpty( uri.getHost() );
                } else {
                    name = Strings.nullToEmpty( uri.getHost() );
                }
            }
            this.path = Strings.nullToEmpty( uri.getPath() );
            // The mime type is guessed from the final name, after the zip and host fallbacks have
            // run.
            this.mimetype = MimeType.fromFileName( name );
            return this;
        }

        public final Builder addPermission( Permission2 permission ) {
            this.permissionSet.add( permission );
            return this;
        }

        public final Builder putExtra( String key, String value ) {
            this.extraMap.put( key, value );
            return this;
        }

        public final FileInfo build() {
            return new FileInfo( this );
        }

    }

    /***
     * The base abstract class for FileInfo sort order classes. Concrete implementations
     * are meant to provide all of their own sort key logic inside of the compareKeys() method.
     */
    public static abstract class SortOrder<T> implements Comparator {

        private boolean descending;
        private boolean foldersFirst;

        public SortOrder( boolean descending, boolean foldersFirst ) {
            this.descending = descending;
            this.foldersFirst = foldersFirst;
        }

        /**
         * Retrieve the sortKey from the FileInfo for the specific derived ordering class.
         */
        abstract T sortKey( FileInfo lhs );

        /**
         * Compare the two keys. It's up to each implementation of this class to create one of their
         * own by overriding this method to handle the data their sort key represents.
         */
        public abstract int compareKeys( T leftKey, T rightKey );

        @Override
        /**
         * Simple wrapper to insure this class always takes FileInfo objects for comparator
         * operations
         */
        public int compare( Object lhs, Object rhs ) {
            return compareFiles( (FileInfo) lhs, (FileInfo) rhs );
        }

        /**
         * Compare two files. This is the main logic for sorting FileInfos. If descending is true
         * then it simply reverses the order of the arguments (without reversing the lhs and rhs
         * vars themselves) to compareKeys().
         */
        public final int compareFiles( FileInfo lhs, FileInfo rhs ) {
            // are we supposed to sort folders first?
            if ( foldersFirst && lhs.isDir != rhs.isDir ) {
                // yup, so return -1 if lhs is the dir,
                // otherwise rhs is the dir, so return 1
                return lhs.isDir ? -1 : 1;
            } else if ( descending ) {
                return compareKeys( sortKey( rhs ), sortKey( lhs ) );
            } else {
                return compareKeys( sortKey( lhs ), sortKey( rhs ) );
            }
        }
    }

    /**
     * The base abstract class for FileInfo numeric sort order classes. Concrete implementations
     * need to provide a Long as their sort key.
     */
    public static abstract class FileInfoOrderNumeric extends SortOrder {

        public FileInfoOrderNumeric( boolean descending, boolean foldersFirst ) {
            super( descending, foldersFirst );
        }

        @Override
        public int compareKeys( Object lhs, Object rhs ) {
            return compareLong( (Long) lhs, (Long) rhs );
        }

        /**
         * Compare two longs.
         */
        public int compareLong( Long left, Long right ) {
            // A subtraction that overflows, such as Long.MIN_VALUE minus 1, gives the wrong sign.
            long diff = left - right;
            if ( diff == 0 ) {
                return 0;
            }
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * The base class for all string sort orders. Derived classes need to provide the String they are
     * comparing in the sortKey() methods.
     *
     */
    public static abstract class StringOrder extends SortOrder {

        boolean ignoreCase;

        public StringOrder( boolean descending, boolean foldersFirst ) {
            // String orders ignore case unless a caller asks otherwise.
            this( descending, foldersFirst, true );
        }

        public StringOrder( boolean descending, boolean foldersFirst, boolean ignoreCase ) {
            super( descending, foldersFirst );
            this.ignoreCase = ignoreCase;
        }

        @Override
        public int compareKeys( Object lhs, Object rhs ) {
            return compareStrings( (String) lhs, (String) rhs );
        }

        /**
         * Compare two strings. Uses ignoreCase to determine if the comparison should be case
         * insensitive or not.
         *
         * @return a negative number, zero, or a positive number depending on the result of the String comparison.
         */
        public int compareStrings( String lhs, String rhs ) {
            return compareStringValues( lhs, rhs, ignoreCase );
        }

        /**
         * Compare two strings based on the given ignoreCase parameter.
         *
         * @return a negative number, zero, or a positive number depending on the result of the String comparison.
         */
        public int compareStringValues( String lhs, String rhs, boolean ignoreCase ) {
            return ignoreCase ? lhs.compareToIgnoreCase( rhs ) : lhs.compareTo( rhs );
        }

    }

    public static class NameOrder extends StringOrder {

        public NameOrder( boolean descending, boolean foldersFirst ) {
            super( descending, foldersFirst );
        }

        String nameKey( FileInfo lhs ) {
            return lhs.name;
        }

        @Override
        Object sortKey( FileInfo lhs ) {
            return nameKey( lhs );
        }

    }

    public static class UriOrder extends StringOrder {

        public UriOrder( boolean descending, boolean foldersFirst ) {
            super( descending, foldersFirst );
        }

        String uriKey( FileInfo lhs ) {
            return lhs.uri.toString();
        }

        @Override
        Object sortKey( FileInfo lhs ) {
            return uriKey( lhs );
        }

    }

    public static class MimeTypeOrder extends StringOrder {

        public MimeTypeOrder( boolean descending, boolean foldersFirst ) {
            super( descending, foldersFirst );
        }

        String mimeTypeKey( FileInfo lhs ) {
            return lhs.mimetype.toString();
        }

        @Override
        Object sortKey( FileInfo lhs ) {
            return mimeTypeKey( lhs );
        }

    }

    public static class TimeName {

        long time;
        String name;

        TimeName( long time, String name ) {
            this.time = time;
            this.name = name;
        }
    }

    public static abstract class TimeNameComparator extends SortOrder {

        /**
         * This flag is never set by these constructors, so it stays false and name ties compare
         * case-sensitively.
         */
        boolean ignoreCase;

        public TimeNameComparator( boolean descending, boolean foldersFirst ) {
            super( descending, foldersFirst );
        }

        @Override
        public int compareKeys( Object lhs, Object rhs ) {
            return compareTimeName( (TimeName) lhs, (TimeName) rhs );
        }

        public int compareTimeName( TimeName left, TimeName right ) {

            // Ordered by time first, with the name breaking ties. A subtraction that overflows can
            // flip the sign.
            long diff = left.time - right.time;
            if ( diff > 0 ) {
                return 1;
            }
            if ( diff < 0 ) {
                return -1;
            }

            if ( ignoreCase ) {
                return left.name.compareToIgnoreCase( right.name );
            }
            return left.name.compareTo( right.name );
        }

    }

    public static class TimeNameOrder extends TimeNameComparator {

        public TimeNameOrder( boolean descending, boolean foldersFirst ) {
            super( descending, foldersFirst );
        }

        TimeName timeNameKey( FileInfo lhs ) {
            return new TimeName( lhs.lastModified, lhs.name );
        }

        @Override
        Object sortKey( FileInfo lhs ) {
            return timeNameKey( lhs );
        }
    }

    public static class LastModifiedOrder extends FileInfoOrderNumeric {

        public LastModifiedOrder( boolean descending, boolean foldersFirst ) {
            super( descending, foldersFirst );
        }

        Long lastModifiedKey( FileInfo lhs ) {
            return lhs.lastModified;
        }

        @Override
        Object sortKey( FileInfo lhs ) {
            return lastModifiedKey( lhs );
        }

    }

    public static class SizeOrder extends FileInfoOrderNumeric {

        public SizeOrder( boolean descending, boolean foldersFirst ) {
            super( descending, foldersFirst );
        }

        Long sizeKey( FileInfo lhs ) {
            return lhs.size;
        }

        @Override
        Object sortKey( FileInfo lhs ) {
            return sizeKey( lhs );
        }

    }

}
