/*
 * Wraps one document of a documents provider as a file source. Each operation builds a document or
 * tree URI with DocumentsContract, runs a query or call through the shared content resolver, and
 * copies cursor rows into FileInfo builders through populateFileInfo. Child objects and child
 * FileInfo records carry this object's URI as their parent, so parentUri is set only when an
 * instance comes from a parent listing. Listing, creating and renaming build child URIs with the
 * tree variants of DocumentsContract and throw FileExistsException below Lollipop. Successful
 * changes end in notifyChange, which also tells the local file system when the document lives on
 * external storage.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.Permission2;
import com.weltaza.astro.util.AppInfoUtil;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Provides a file backend using the Documents API provided in KitKat.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DocumentProviderFile extends ContentUriFile {

  /**
   * Columns that every populateFileInfo call reads, so any query feeding it must request all of
   * them; getChildren only needs ids and passes a narrower projection.
   */
  private static final String[] DOCUMENT_PROJECTION =
      new String[] {
        Document.COLUMN_DOCUMENT_ID,
        Document.COLUMN_DISPLAY_NAME,
        Document.COLUMN_LAST_MODIFIED,
        Document.COLUMN_MIME_TYPE,
        Document.COLUMN_SIZE,
        Document.COLUMN_SUMMARY
      };
  /**
   * URI of the containing document, or null when this object was not created from a parent
   * listing; exposed through getParentUri and written as the "parent" extra.
   */
  final Uri parentUri;

  /**
   * Copies the cursor's current row into the builder and returns that same builder, so the cursor
   * must already be positioned on a row. The document id becomes the path, and only the directory
   * MIME type marks a folder; any other type counts as a file.
   */
  static FileInfo.Builder populateFileInfo(Uri fileUri, DocumentsCursor docCursor,
      FileInfo.Builder fileBuilder) {
    fileBuilder.uri = fileUri.toString();
    fileBuilder.exists = true;
    fileBuilder.hidden = false;
    fileBuilder.name = docCursor.getDisplayName();

    fileBuilder.exists = true;
    fileBuilder.mimetype = MimeType.parse(docCursor.getMimeType());
    fileBuilder.path = docCursor.getDocumentId();

    if (MimeType.parse(Document.MIME_TYPE_DIR).equals(fileBuilder.mimetype)) {
      fileBuilder.isDir = true;
      fileBuilder.isFile = false;
    } else {
      fileBuilder.isFile = true;
      fileBuilder.isDir = false;
    }
    fileBuilder.lastModified = docCursor.getLastModified();
    fileBuilder.size = docCursor.getSize();

    // The builder may be reused across rows, as listFiles does, so permissions are cleared first
    // and then re-added from the caller's URI grants on the shared context.
    fileBuilder.permissionSet.clear();
    if (ASTRO.getInstance()
        .checkCallingOrSelfUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION) ==
        PackageManager.PERMISSION_GRANTED) {
      fileBuilder.addPermission(Permission2.READ);
    }
    if (ASTRO.getInstance()
        .checkCallingOrSelfUriPermission(fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) ==
        PackageManager.PERMISSION_GRANTED) {
      fileBuilder.addPermission(Permission2.WRITE);
    }

    // Removing the extra when there is no summary keeps a reused builder from carrying the
    // previous row's description.
    Optional<String> docSummary = docCursor.getSummary();
    if (docSummary.isPresent()) {
      fileBuilder.putExtra("file_description", docSummary.get());
    } else {
      fileBuilder.extraMap.remove("file_description");
    }
    return fileBuilder;
  }

  public DocumentProviderFile(Uri uri, ContentFileFactory factory) {
    this(uri, null, factory);
  }

  public DocumentProviderFile(Uri uri, Uri parentUri, ContentFileFactory factory) {
    super(uri, factory);
    AppLog.debug(this, "Uri ", uri, " document id: ", DocumentsContract.getDocumentId(uri));
    this.parentUri = parentUri;
  }

  /**
   * Queries a single document with the full projection. An absent cursor is reported as
   * UriCauseException, so callers always get back a cursor they must close.
   */
  protected static DocumentsCursor queryDocument(Uri documentUri) throws UriCauseException {
    AppLog.verbose(DocumentProviderFile.class, "Querying for document cursor");
    Optional<DocumentsCursor> docQueryResult =
        DocumentsCursor.query(contentResolver, documentUri,
            DOCUMENT_PROJECTION, null, null, null);
    if (!docQueryResult.isPresent()) {
      throw new UriCauseException(documentUri);
    }
    return docQueryResult.get();
  }

  @Override
  public FileInfo.Builder applyOptions(FileInfo.Builder fileBuilder) throws UriCauseException {
    // The parent extra is written before the query, so it remains even when the document turns out
    // not to exist.
    if (parentUri != null) {
      fileBuilder.putExtra("parent", parentUri.toString());
    }

    DocumentsCursor docCursor = queryDocument(uri);
    try {
      // An empty result means the document is gone, and the builder is marked missing instead of
      // an exception being thrown.
      if (docCursor.getCount() > 0) {
        docCursor.moveToFirst();
        AppLog.debug(this, "DocumentId: ", docCursor.getDocumentId());
        populateFileInfo(uri, docCursor, fileBuilder);
      } else {
        fileBuilder.exists = false;
      }
    } finally {
      // Closed in finally so the cursor is released whether populateFileInfo succeeds or throws.
      docCursor.close();
    }
    return fileBuilder;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  DocumentsCursor queryChildren(String[] projection) throws UriCauseException {
    // Children are listed through the tree form of the URI, so this object's uri is expected to be
    // a tree-based document URI.
    String documentId = DocumentsContract.getDocumentId(uri);
    Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, documentId);

    Optional<DocumentsCursor> docQueryResult =
        DocumentsCursor.query(contentResolver, childrenUri,
            projection, null, null, null);
    if (!docQueryResult.isPresent()) {
      throw new UriCauseException(uri);
    }
    return docQueryResult.get();
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public List<FileSource> getChildren() throws UriCauseException, FileExistsException {
    if (!AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
      throw new FileExistsException();
    }

    // Only ids are fetched here; each child object reads its own metadata later through
    // applyOptions.
    DocumentsCursor childrenCursor = queryChildren(new String[] { Document.COLUMN_DOCUMENT_ID });
    try {

      List<FileSource> children = Lists.newArrayListWithCapacity(childrenCursor.getCount());
      while (childrenCursor.moveToNext()) {
        String childDocumentId = childrenCursor.getDocumentId();
        // Child URIs are built under the same tree as this object, and each child records this uri
        // as its parent.
        Uri childUri = DocumentsContract.buildDocumentUriUsingTree(uri, childDocumentId);
        children.add(new DocumentProviderFile(childUri, uri, (ContentFileFactory) provider));
      }

      return children;
    } finally {
      childrenCursor.close();
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public List<FileInfo> listFiles() throws UriCauseException, FileExistsException {
    if (!AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
      throw new FileExistsException();
    }

    DocumentsCursor childrenCursor = queryChildren(DOCUMENT_PROJECTION);
    try {
      List<FileInfo> fileInfos = Lists.newArrayListWithCapacity(childrenCursor.getCount());

      // One builder serves every row: the parent extra is set once and stays, while
      // populateFileInfo resets the per-row fields before each build().
      FileInfo.Builder fileInfoBuilder = FileInfo.builder();
      fileInfoBuilder.putExtra("parent", uri.toString());
      while (childrenCursor.moveToNext()) {
        String childDocumentId = childrenCursor.getDocumentId();
        Uri childUri = DocumentsContract.buildDocumentUriUsingTree(uri, childDocumentId);
        populateFileInfo(childUri, childrenCursor, fileInfoBuilder);
        fileInfos.add(fileInfoBuilder.build());
      }
      return fileInfos;
    } finally {
      childrenCursor.close();
    }
  }

  @Override
  public Optional<Uri> getParentUri() {
    return Optional.fromNullable(parentUri);
  }

  @Override
  public boolean delete() {
    boolean deleted = false;
    try {
      // A FileNotFoundException leaves deleted false, so a missing document and a provider refusal
      // both return false.
      deleted = DocumentsContract.deleteDocument(contentResolver, uri);
    } catch (FileNotFoundException e) {
      // Handled as a failure below
    }
    if (deleted) {
      // Only a successful delete notifies, and it passes true so listeners on the parent are told
      // too.
      notifyChange(true);
    }
    return deleted;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public FileInfo makeChild(FileInfo newChild, boolean doMove)
      throws FileOperationException, UriCauseException, FileExistsException {
    if (!AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
      throw new FileExistsException();
    }

    // Directories are created with the documents directory MIME type; files are created with the
    // child's own MIME type.
    String documentMimeType =
        newChild.isDir ? Document.MIME_TYPE_DIR : newChild.mimetype.toString();

    Uri newChildUri = null;
    try {
      newChildUri = DocumentsContract.createDocument(contentResolver, uri,
          documentMimeType, newChild.name);
    } catch (FileNotFoundException e) {
      // Handled as a failure below
    }
    if (newChildUri == null) {
      throw new FileOperationException(uri);
    }

    // Signals the change with false, unlike delete and rename, which pass true.
    notifyChange(false);

    // The returned record is read back from the created document instead of being copied from
    // newChild, so it reflects what the provider stored.
    DocumentsCursor docCursor = queryDocument(newChildUri);
    try {
      FileInfo.Builder fileInfoBuilder = FileInfo.builder();
      fileInfoBuilder.putExtra("parent", uri.toString());
      if (docCursor.moveToFirst()) {
        populateFileInfo(newChildUri, docCursor, fileInfoBuilder);
      } else {
        fileInfoBuilder.uri = newChildUri.toString();
        fileInfoBuilder.exists = false;
      }
      return fileInfoBuilder.build();
    } finally {
      docCursor.close();
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public FileInfo rename(String newFileName, boolean overwrite)
      throws UriCauseException, FileExistsException {
    if (!AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
      throw new FileExistsException();
    }

    AppLog.info(this, "Attempting rename of document ", uri);
    Uri newFileUri = null;
    try {
      // renameDocument can return a different URI, since the document id may change, so everything
      // after this uses newFileUri.
      newFileUri =
          DocumentsContract.renameDocument(contentResolver, uri,
              newFileName);
    } catch (FileNotFoundException e) {
      // Handled as a failure below
    }
    if (newFileUri == null) {
      AppLog.info(this, "Rename failed");
      // A failed rename is reported as FileExistsException, whichever way the provider failed.
      throw new FileExistsException();
    }

    notifyChange(true);

    DocumentsCursor docCursor = queryDocument(newFileUri);
    try {
      FileInfo.Builder fileInfoBuilder = FileInfo.builder();
      if (parentUri != null) {
        fileInfoBuilder.putExtra("parent", parentUri.toString());
      }
      if (docCursor.moveToFirst()) {
        populateFileInfo(newFileUri, docCursor, fileInfoBuilder);
      } else {
        fileInfoBuilder.uri = newFileUri.toString();
        fileInfoBuilder.exists = false;
      }
      return fileInfoBuilder.build();
    } finally {
      docCursor.close();
    }
  }

  @Override
  public Optional<Bitmap> getThumbnail(int width, int height) throws ParcelableException {
    try {
      AppLog.info(this, "Attempting to get a thumbnail from the Documents api ", uri);
      Bitmap thumbnail = null;

      try {
        // A FileNotFoundException, a RuntimeException or a null result all fall through to the
        // superclass thumbnail method.
        thumbnail = DocumentsContract.getDocumentThumbnail(contentResolver,
            uri, new Point(width, height), null);
      } catch (FileNotFoundException e) {
        // Falls back to the manual method below
      }
      if (null != thumbnail) {
        AppLog.info(this, "Succesfully got a thumbnail from the Documents api ", uri);
        return Optional.of(thumbnail);
      }
    } catch (RuntimeException e) {
      AppLog.info(this, e, "Exception encountered while trying to get "
          + "a thumbnail using the documents contract");
    }

    AppLog.debug(this, "Failed to get a thumbnail from the documents api for uri ", uri,
        " Using manual method");
    return super.getThumbnail(width, height);
  }

  @Override
  protected void notifyChange(boolean changeParent) {
    AppLog.verbose(this, "notifyChange");

    // Listeners on the content URI are notified first; the equivalent file URI is notified
    // afterwards, and only when the conversion succeeds.
    super.notifyChange(changeParent);

    // If this also resides within the filesystem tree, try to notify all the listeners using that
    // as well
    if (DocumentsVolumes.isLocalDocumentsUri(uri)) {
      AppLog.debug(this, uri, " is a local documents uri. Notifying using actual file path "
          + "as well");
      DocumentsVolumes volumes = DocumentsVolumes.getInstance();
      Optional<Uri> converted = volumes.convertUri(uri);
      if (converted.isPresent()) {
        AppLog.debug(this, "Managed to convert documents uri to a local uri. ", converted);
        LocalFileSystem.notifyUriChanged(converted.get(), changeParent);
      }
    }
  }
}
