package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Encapsulates interactions with local area network (SMB / CIFS) servers
 */
public interface SmbFileManager {
   /**
    * Lists the child files of the specified parent
    */
   List<RemoteFile> listFiles(RemoteDirectory root)
      throws MetadataException, ConnectionException;

   /**
    * (Re)connects the manager to the specified location.
    */
   boolean connect(SmbLocation location, SmbCredentials credentials, RemoteFile file);

   /**
    * Gets the current registered location or null if there is none
    */
   SmbLocation getCurrentLocation();

   /**
    * Gets an output stream for a file
    */
   OutputStream openOutputStream(RemoteFile file);

   /**
    * Returns an InputStream for reading the file content.
    */
   InputStream openInputStream(RemoteFile file);

   /**
    * Create and delete operations report their outcome as a boolean, and may also throw
    * OperationFailedException.
    */
   boolean createFile(RemoteFile file) throws OperationFailedException;

   boolean makeDirectory(RemoteFile file) throws OperationFailedException;

   boolean deleteFile(RemoteFile file) throws OperationFailedException;

   boolean deleteDirectory(RemoteFile file) throws OperationFailedException;

   /**
    * Callers in this package obtain the manager only through this factory.
    */
   class Factory {
      public static SmbFileManager getManager() {
         return SambaManager.getInstance();
      }
   }
}
