/*
 * Copies a java.io.File's size, modification time, type, existence, hidden state and read/write
 * permissions into a FileInfo builder.
 */
package unnamed;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.Permission2;

import java.io.File;

public class FileInfoFiller {
	
	static public void fillFileInfo( FileInfo.Builder builder, File file ) {
        // For a missing file, length and lastModified give 0 and exists gives false, so the
        // builder is still filled.
        builder.size = file.length();
        builder.lastModified = file.lastModified();
        builder.isDir = file.isDirectory();
        builder.isFile = file.isFile();
        builder.exists = file.exists();

        builder.hidden = file.isHidden();

        if( file.canRead() ) {
            builder.addPermission( Permission2.READ );
        }
        if( file.canWrite() ) {
            builder.addPermission( Permission2.WRITE );
        }
        // Only directories get a mimetype here; for a plain file the builder's mimetype is left
        // unchanged.
        if( builder.isDir ) {
            builder.mimetype = MimeType.DIR_PLAIN;
        }
    }
	
}
