/*
 * Presents one path inside a zip archive as a file source. The uri's authority holds the archive's
 * uri, and its path holds the entry path. Reads open a local cached copy of the archive with
 * ZipFile and match entries by path segments. Writes, deletes and new children go through
 * ZipArchiveWriter, which rebuilds the whole archive, while create, move and rename always throw
 * FileExistsException.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileObject extends AbstractFileSource {

  public static String SCHEME = "zip";

  public ZipFileObject(Uri uri, FileSystem fileSystem) {
    super(uri, fileSystem);
  }

  @Override
  public List<FileSource> getChildren() throws ParcelableException {

    // Each child wraps the uri of a listed entry or folder record.
    List<FileInfo> fileInfos = listFiles();
    List<FileSource> children = new ArrayList<FileSource>();

    for (FileInfo fi : fileInfos) {
      children.add(new ZipFileObject(fi.uri(), provider));
    }

    return children;
  }

  @Override
  public List<FileInfo> listFiles() throws ParcelableException {
    List<FileInfo> fileInfos = new ArrayList<FileInfo>();
    Uri fileUri = Uri.parse(uri.getAuthority());
    FileInfo.builder();
    ZipFile zf = null;

    try {
      // An I/O failure is only logged, and whatever was collected so far is returned.
      String localPath = resolver.storageHelper.getCachedPath(fileUri, resolver, null);
      zf = new ZipFile(localPath);
      Enumeration<? extends ZipEntry> entries = zf.entries();
      // listEntries returns the whole archive tree with folder records for parent paths; only
      // direct children of this uri are kept.
      for (FileInfo info : ZipEntryInfos.listEntries(uri, entries)) {
        if (UriUtils.isDirectChildOf(this.uri, info.uri())) {
          fileInfos.add(info);
        }
      }
      zf.close();
    } catch (IOException e) {
      AppLog.debug(this, e);
    } finally {
      if (zf != null) {
        try {
          zf.close();
        } catch (Exception e) {

        }
      }
    }
    indexFileInfos(fileInfos);
    return fileInfos;
  }

  @Override
  public OutputStream getOutputStream(long size) throws ParcelableException {
    return openOutputStream(size);
  }

  @Override
  public InputStream getInputStream() throws ParcelableException {
    // the authority holds the archive's uri, the path names the entry
    Uri fileUri = Uri.parse(uri.getAuthority());
    FileInfo.Builder info = FileInfo.builder();

    ZipFile zf = null;

    try {
      String localPath = resolver.storageHelper.getCachedPath(fileUri, resolver, null);

      zf = new ZipFile(localPath);
      Enumeration<? extends ZipEntry> entries = zf.entries();
      while (entries.hasMoreElements()) {
        ZipEntry target = entries.nextElement();
        // The first entry whose name has the same path segments as this uri is used, and the
        // returned stream owns the ZipFile and closes it.
        if (UriUtils.hasSamePathSegments(uri, Uri.parse(target.getName()))) {
          return new ZipEntryInputStream(zf, target, true);
        }
      }
    } catch (IOException e) {
      AppLog.debug(this, e);
    }

    // Reached when no entry matches or reading fails.
    throw new CopyStreamException(uri);
  }

  @Override
  public UriOutputStream openOutputStream(long size) throws ParcelableException {
    // The entry path doubles as the prefix, so the old copy of this entry and anything under it
    // are left out, and the new content replaces it.
    return createOutputChannel(new ZipArchiveWriter(resolver, uri, uri.getPath(), null));
  }

  @Override
  public boolean delete() throws ParcelableException {
    String entryPath = uri.getPath();

    // The entry path becomes the writer's prefix, so the entry and everything under it are left
    // out of the rebuilt archive.
    Uri archiveUri = uri.buildUpon().path("").build();

    ZipArchiveWriter zipUtil = new ZipArchiveWriter(resolver, archiveUri, entryPath, null);
    try {
      // Closing right away rebuilds the archive with nothing new, which completes the delete.
      zipUtil.close();
    } catch (IOException e) {
      AppLog.debug(this, e);
      throw new FileOperationException(uri, e);
    }

    notifyChange(true);

    return true;
  }

  @Override
  public FileInfo createFile(Uri parent, String name, boolean verifyFileDoesNotExist)
      throws FileExistsException {
    throw new FileExistsException();
  }

  @Override
  public FileInfo move(Uri parent, String name, boolean verifyFileDoesNotExist)
      throws FileExistsException {
    throw new FileExistsException();
  }

  @Override
  public FileInfo rename(String path, boolean verifyFileDoesNotExist)
      throws FileExistsException {
    throw new FileExistsException();
  }

  @Override
  public FileInfo.Builder applyOptions(FileInfo.Builder builder) throws ParcelableException {

    Uri fileUri = Uri.parse(uri.getAuthority());
    ZipFile zf = null;

    try {
      String localPath = resolver.storageHelper.getCachedPath(fileUri, resolver, null);

      zf = new ZipFile(localPath);

      // The archive root is always a directory and needs no entry lookup.
      if (builder.path.equals("/") || builder.path.equals("")) {
        builder.isDir = true;
        builder.isFile = false;
        builder.hidden = false;
        builder.exists = true;
        zf.close();
        return builder;
      }

      Enumeration<? extends ZipEntry> entries = zf.entries();
      while (entries.hasMoreElements()) {
        ZipEntry target = entries.nextElement();
        if (UriUtils.hasSamePathSegments(uri, Uri.parse(target.getName()))) {
          builder.setUri(uri);
          ZipEntryInfos.fillInfoFromEntry(builder, target);
          zf.close();
          return builder;
        }
      }
      zf.close();

    } catch (IOException e) {
      AppLog.debug(this, e);
    } finally {
      if (zf != null) {
        try {
          zf.close();
        } catch (Exception e) {

        }
      }
    }

    // no matching entry: the path is treated as a folder
    builder.setUri(uri);
    builder.exists = true;
    builder.isDir = true;
    builder.isFile = false;

    return builder;
  }

  @Override
  public FileInfo makeChild(FileInfo info, boolean verifyFileDoesNotExist)
      throws ParcelableException {

    String path = info.name;

    // The trailing slash makes the writer open a directory entry; a file child gets an empty
    // entry.
    if (info.isDir && !path.endsWith("/")) {
      path += "/";
    }

    Uri newUri = uri.buildUpon().appendPath(path).build();
    ZipArchiveWriter writer = new ZipArchiveWriter(resolver, newUri, newUri.getPath(), null);
    try {
      // Closing at once writes the archive back with the new empty entry.
      writer.close();
    } catch (IOException e) {
      throw new FileOperationException(uri, e);
    }

    notifyChange(false);

    // The returned info comes from reading the rebuilt archive again through the provider.
    return provider.getFile(newUri).getInfo();
  }

}
