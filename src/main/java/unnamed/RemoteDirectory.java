/*
 * Represents one node on an SMB share as a file object, backed by a RemoteFile and the shared
 * SmbFileManager client that does all network work. Listing goes through listChildren. It records
 * the result in SmbFileSystem's directory cache and, on a metadata failure, reconnects once with
 * the credentials stored under the node's smb URI. applyOptions turns the RemoteFile's flags, size
 * and time into FileInfo fields, while makeChild and delete hand creation and removal to the
 * client.
 */
package unnamed;

import android.net.Uri;
import android.util.SparseArray;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AdvancedFileSource;
import com.weltaza.astro.filesystem.FileInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;

public class RemoteDirectory
   extends LocalFileObject<RemoteFile, SmbFileSystem>
   implements AdvancedFileSource {

   private SmbFileManager client = SmbFileManager.Factory.getManager();

   RemoteDirectory(Uri uri, RemoteFile child, SmbFileSystem fs) {
      // Normalizing here turns backslashes into slashes and any scheme into smb.
      super(SmbPathUtils.normalizeUri(uri), child, fs);
   }

   @Override
   protected List<RemoteFile> listFiles2()
      throws MetadataException, ConnectionException, CredentialCorruptedException {
      return listChildren(true);
   }

   @Override
   public MetadataException getMetadata() {
      return (new MetadataException(getSmbUri()));
   }

   @Override
   public void setLabels(SparseArray<String> map, boolean rememberCredentials) {
      // The credentials are stored only when the connection succeeds and the caller asked to
      // remember them.
      final SmbCredentials credentials = readCredentials(map);
      if (client.connect(locationOf(uri), credentials, file) && rememberCredentials) {
         saveCredentials(credentials);
      }
   }

   @Override
   protected InputStream createInputStream() {
      return client.openInputStream(file);
   }

   @Override
   protected OutputStream openOutputStream() {
      return client.openOutputStream(this.file);
   }

   @Override
   public FileInfo.Builder applyOptions(FileInfo.Builder data) {
      super.applyOptions(data);
      data.exists = true;
      data.mimetype = getMimeType();

      if (file.isDirectory()) {
         data.isDir = true;
         data.isFile = false;
      } else {
         data.isDir = false;
         data.isFile = true;
         data.size = file.getSize();
      }
      data.lastModified = file.getLastModified();
      if ("smb://".equals(data.uri)) {
         data.path = ASTRO.getInstance().getString(R.string.scan_local_network);
         data.name = ASTRO.getInstance().getString(R.string.scan_local_network);
      }
      return data;
   }

   @Override
   public boolean delete()
      throws OperationFailedException {
      boolean deleted = file.isDirectory() ?
         client.deleteDirectory(file) :
         client.deleteFile(file);
      // As LocalFileObject.delete does, so the folder's panel lists it again.
      if (deleted) {
         notifyChange(true);
      }
      return deleted;
   }

   @Override
   public FileInfo makeChild(FileInfo fileInfo, boolean overwrite)
      throws OperationFailedException {
      // Directories are created on the server and give null. For files, the FileInfo is built from
      // the new RemoteFile before the server call, so its size and last-modified are 0, the values
      // that constructor leaves.
      String path = file.getPath() + "/" + fileInfo.name;
      if (fileInfo.isDir) {
         client.makeDirectory(new RemoteFile(path, true));
         return null;
      }
      final RemoteFile remoteFile = new RemoteFile(path, false);
      final Uri uri = remoteFile.toContentUri();
      LocalFileObject<RemoteFile, SmbFileSystem> fileObject = fileSystem.createFileObject(uri, remoteFile);
      final FileInfo info = fileObject.applyOptions(FileInfo.builder()).build();
      client.createFile(remoteFile);
      return info;
   }

   /**
    * The flag allows one reconnect. A first MetadataException reconnects with the stored
    * credentials, passing false so they are not saved again, then recurses with retry false. A
    * second failure is thrown. A success replaces the file system's cached directory set.
    */
   private List<RemoteFile> listChildren(boolean retry)
      throws MetadataException, ConnectionException, CredentialCorruptedException {
      try {
         final List<RemoteFile> children = client.listFiles(this);
         ((SmbFileSystem)getProvider()).cacheChildren(file, children);
         return children;

      } catch (MetadataException e) {
         if (retry) {
            setLabels(loadCredentials().toSparseArray(), false);
            return listChildren(false);
         }
         throw e;
      }
   }

   private SmbCredentials readCredentials(SparseArray<String> map) {
      return new SmbCredentials(
         map.get(R.string.username),
         map.get(R.string.workgroup_domain),
         map.get(R.string.password));
   }

   private SmbLocation locationOf(Uri uri) {
      return new SmbLocation(uri);
   }

   private MimeType getMimeType() {
      return file.isDirectory() ?
         MimeType.DIR_PLAIN :
         MimeType.fromFileName(file.getName());
   }

   /**
    * Removing first leaves the key holding only the newest credentials, as a JSON array.
    */
   private void saveCredentials(SmbCredentials credentials) {
      TaskExecutors.getDefault().removePassword(getKey());
      TaskExecutors.getDefault().savePassword(getKey(), credentials.toJsonArray().toString(), true);
   }

   private String getKey() {
      return getSmbUri().toString();
   }

   /**
    * With nothing stored, the default array gives three empty fields. Malformed stored JSON
    * becomes a CredentialCorruptedException.
    */
   private SmbCredentials loadCredentials()
      throws CredentialCorruptedException {

      try {
         return SmbCredentials.fromJson(
            TaskExecutors.getDefault().getPassword(getKey()).or("[\"\",\"\",\"\"]"));
      } catch (JSONException e) {
         throw new CredentialCorruptedException(e);
      }
   }

   public Uri getSmbUri() {
      return SmbPathUtils.toSmbUri(uri);
   }
}
