/*
 * Maps between files on the device's mounted storage volumes and documents of the external storage
 * documents provider. Volumes get root ids such as "primary", and document ids take the form
 * rootId:relativePath. Converting in either direction goes through the root-id-to-volume bimap,
 * refreshed at most once a minute. Converting a file to a document also goes through the persisted
 * tree grants, refreshed at most every ten seconds. One lazily created instance holds both caches,
 * while the static URI checks need no instance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Pair;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class DocumentsVolumes {

  /**
   * Created on the first getInstance call and reused for every later call.
   */
  private static DocumentsVolumes instance;

  public static boolean isLocalDocumentsUri(Uri localUri) {
    AppLog.info(DocumentsVolumes.class, "isLocalDocumentsUri uri: ", localUri);
    if (localUri == null) {
      return false;
    }

    // True only for content URIs of the external storage documents authority that the platform
    // also recognises as document URIs.
    return ContentResolver.SCHEME_CONTENT.equals(localUri.getScheme()) &&
        "com.android.externalstorage.documents".equals(localUri.getAuthority())
        && DocumentsContract.isDocumentUri(ASTRO.getInstance(), localUri);
  }

  public static boolean isDocumentsTreeUri(Uri fileUri) {
    AppLog.info(DocumentsVolumes.class, "isDocumentsTreeUri uri: ", fileUri);
    if (fileUri == null) {
      return false;
    }
    List<String> segmentList = fileUri.getPathSegments();

    // Checks shape only: a content scheme and at least two path segments, the first being "tree",
    // e.g. segments tree and primary:Download. The authority is not checked here.
    return (ContentResolver.SCHEME_CONTENT.equals(fileUri.getScheme()) &&
        segmentList.size() >= 2 && "tree".equals(segmentList.get(0))
    );
  }

  public static boolean isLocalDocumentsTreeUri(Uri localUri) {
    AppLog.info(DocumentsVolumes.class, "isLocalDocumentsTreeUri uri: ", localUri);
    if (localUri == null) {
      return false;
    }
    return "com.android.externalstorage.documents"
        .equals(localUri.getAuthority())
        && isDocumentsTreeUri(localUri);
  }

  /**
   * Splits at the first colon after the first character, e.g. "primary:Download/a.txt" gives
   * ("primary", "Download/a.txt") and "primary:" gives ("primary", ""). An id with no such colon
   * makes substring throw StringIndexOutOfBoundsException.
   */
  public static Pair<String, String> parseDocumentId(String documentId) {
    AppLog.verbose(DocumentsVolumes.class, "parseDocumentId");
    int delimiterIndex = documentId.indexOf(':', 1);
    return Pair.create(
        documentId.substring(0, delimiterIndex),
        documentId.substring(delimiterIndex + 1));
  }

  public static DocumentsVolumes getInstance() {
    if (instance == null) {
      instance = new DocumentsVolumes();
    }
    return instance;
  }

  private DocumentsVolumes() {}

  /**
   * Persisted tree grants paired with their root file, recomputed at most every ten seconds, so a
   * tree granted within that window may not appear yet.
   */
  final Supplier<ImmutableList<Pair<UriPermission, File>>> treeRootsCache =
      Suppliers.memoizeWithExpiration(createTreeRootsSupplier(),
          10,
          TimeUnit.SECONDS);

  /**
   * Maps root id to volume and is recomputed at most once a minute; getRootId uses its inverse.
   */
  final Supplier<ImmutableBiMap<String, StorageVolume>> storageVolumesCache =
      Suppliers.memoizeWithExpiration(createVolumesSupplier(),
          1,
          TimeUnit.MINUTES);


  private Supplier<ImmutableList<Pair<UriPermission, File>>> createTreeRootsSupplier() {
    return new Supplier<ImmutableList<Pair<UriPermission, File>>>() {

      @Override
      public ImmutableList<Pair<UriPermission, File>> get() {
        return retrieveTreeRoots();
      }

      public ImmutableList<Pair<UriPermission, File>> retrieveTreeRoots() {
        AppLog.verbose(this, "Retrieving tree roots");
        ImmutableList.Builder<Pair<UriPermission, File>> treeBuilder = ImmutableList.builder();
        // Only persisted grants on external storage tree URIs are kept; a tree whose root id
        // matches no cached volume is logged and dropped.
        for (UriPermission uriPermission :
            ASTRO.getInstance().getContentResolver().getPersistedUriPermissions()) {
          Uri uri = uriPermission.getUri();
          if (isLocalDocumentsTreeUri(uri)) {
            AppLog.debug(this, "Have permissions for tree uri: ", uri);
            String docId = DocumentsContract.getTreeDocumentId(uri);
            try {
              treeBuilder.add(Pair.create(uriPermission, getFileForDocId(docId)));
            } catch (FileNotFoundException e) {
              AppLog.debug(DocumentsVolumes.class, e, "Could not get a file for uri ", uri);
            }
          }
        }
        return treeBuilder.build();
      }
    };
  }

  public ImmutableList<Pair<UriPermission, File>> getTreeRoots() {
    AppLog.verbose(this, "getTreeRoots");
    return treeRootsCache.get();
  }

  private static Supplier<ImmutableBiMap<String, StorageVolume>> createVolumesSupplier() {
    return new Supplier<ImmutableBiMap<String, StorageVolume>>() {
      @Override
      public ImmutableBiMap<String, StorageVolume> get() {
        return retrieveVolumes();
      }


      public ImmutableBiMap<String, StorageVolume> retrieveVolumes() {
        AppLog.verbose(this, "Retrieving storage volumes");
        ImmutableBiMap.Builder<String, StorageVolume> volumesWithRoots = ImmutableBiMap.builder();
        try {
          for (StorageVolume volume : StorageVolumes.getStorageVolumes()) {
            // Only mounted volumes, read-write or read-only, get an entry.
            switch (volume.getState()) {
              case Environment.MEDIA_MOUNTED:
              case Environment.MEDIA_MOUNTED_READ_ONLY:
                Optional<String> id = generateRootId(volume);
                if (id.isPresent()) {
                  // The bimap builder requires unique keys and values, so two volumes yielding the
                  // same root id make build() throw IllegalArgumentException.
                  volumesWithRoots.put(id.get(), volume);
                } else {
                  AppLog.debug(this, "Skipping volume ", volume, " since a root id could not be obtained");
                }
                break;
              default:
                // We cannot access unmounted volumes, skip
                AppLog.debug(this, "Skipping volume since it's not mounted: ", volume);
                break;
            }
          }
        } catch (StorageVolumes.StorageException e) {
          // The failure happens before the loop yields any volume, so an empty map is returned and
          // cached until it expires.
          AppLog.info(this, e, "Error accessing storage manager. Class has probably been modified "
              + "to an unknown state.");
        }
        return volumesWithRoots.build();
      }
    };
  }

  public ImmutableBiMap<String, StorageVolume> getStorageVolumes() {
    AppLog.verbose(this, "getStorageVolumes");
    return storageVolumesCache.get();
  }

  /**
   * The direction comes from the URI: file URIs become document URIs, external storage document
   * URIs become file URIs, and any other URI throws IllegalArgumentException.
   */
  public Optional<Uri> convertUri(Uri existingUri) {
    if (LocalFileSystem.isFileUri(existingUri)) {
      return convertLocalToDocument(existingUri);
    } else if (isLocalDocumentsUri(existingUri)) {
      return convertDocumentToFile(existingUri);
    } else {
      throw new IllegalArgumentException("Uri " + existingUri
          + " is not a local or documents uri");
    }
  }

  private Optional<Uri> convertLocalToDocument(Uri localUri) {
    AppLog.info(this, "convertLocaltoDocument localUri: ", localUri);
    String localAbsolutePath = localUri.getPath();
    File localPath = new File(localUri.getPath());

    // Is there already a uri permission associated with this that can be used?
    Uri treeUri = null;
    // The first tree grant whose root contains the file wins, and the document URI is then built
    // under that granted tree.
    for (Pair<UriPermission, File> treeRoot : getTreeRoots()) {
      if (FileUtil.isFileWithin(treeRoot.second, localPath)) {
        AppLog.debug(this, "File ", localPath, " is a descendent of ", treeRoot);
        treeUri = treeRoot.first.getUri();
        break;
      }
    }

    // The volume is needed even when a tree grant was found, because the document id is derived
    // from the volume's root id and path.
    Optional<StorageVolume> volumeOpt = getRootVolume(localAbsolutePath);
    if (!volumeOpt.isPresent()) {
      AppLog.warn(this, "Failed to find a root volume for ", localUri);
      return Optional.absent();
    }

    if (null == treeUri) {
      AppLog.warn(this, "Couldn't find a tree root for ", localUri);
      AppLog.info(this, "Attempting to create tree uri using volume root");
      // Without a matching grant, the tree URI is built from the volume root, e.g. the tree for
      // "primary:".
      treeUri = getTreeUri(volumeOpt.get());
    }

    Optional<String> documentIdOpt = getDocIdForFile(volumeOpt.get(), localPath);
    if (!documentIdOpt.isPresent()) {
      AppLog.error(this, "Could not get a document id for ", localUri);
      return Optional.absent();
    }

    Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentIdOpt.get());
    AppLog.debug(this, "Converted ", localUri, " to documents uri ", documentUri);

    return Optional.of(documentUri);
  }

  private Optional<Uri> convertDocumentToFile(Uri documentUri) {
    String documentId = DocumentsContract.getDocumentId(documentUri);

    try {
      // Absent is returned when the root id names no cached volume.
      Uri localUri = Uri.fromFile(getFileForDocId(documentId));
      AppLog.debug(this, "Converted documents uri ", documentUri,
          " to file uri ", localUri);
      return Optional.of(localUri);
    } catch (FileNotFoundException e) {
      AppLog.info(DocumentsVolumes.class, e);
    }
    return Optional.absent();
  }

  /**
   * Builds the tree URI for a whole volume from its root document id, e.g. "primary:" for the
   * primary volume, and throws AppRuntimeException when the volume has no root id in the cache.
   */
  public Uri getTreeUri(StorageVolume volume) {
    Optional<String> idOpt = getDocIdForFile(volume, volume.getFile());
    if (!idOpt.isPresent()) {
      AppLog.wtf(this, "Didn't get a document id for a volume; should not have happened");
      throw new AppRuntimeException(
          "Didn't get a document id for a volume; should not have happened");
    }

    return DocumentsContract.buildTreeDocumentUri(
        "com.android.externalstorage.documents",
        idOpt.get());
  }

  /**
   * Expects file to lie under the volume path. For example, volume /storage/emulated/0 with root
   * id "primary" and file /storage/emulated/0/Download/a.txt give "primary:Download/a.txt", and
   * the volume root itself gives "primary:". The slash check avoids dropping a character when the
   * volume path already ends with "/".
   */
  public Optional<String> getDocIdForFile(StorageVolume volume, File file) {
    AppLog.verbose(DocumentsVolumes.class, "getDocIdForFile root: ", volume,
        " file: ", file);
    String filePath = file.getAbsolutePath();
    String volPath = volume.getPath();

    String docPath;
    if (volPath.equals(filePath)) {
      docPath = "";
    } else if (volPath.endsWith("/")) {
      docPath = filePath.substring(volPath.length());
    } else {
      docPath = filePath.substring(volPath.length() + 1);
    }

    Optional<String> rootIdOpt = getRootId(volume);
    if (rootIdOpt.isPresent()) {
      String docId = rootIdOpt.get() + ":" + docPath;
      AppLog.debug(DocumentsVolumes.class, "Document ID for ", file, ": ", docId);
      return Optional.of(docId);
    } else {
      AppLog.error(this, "Failed to get a Document ID for file ", file);
      return Optional.absent();
    }
  }

  public File getFileForDocId(String docId) throws FileNotFoundException {
    AppLog.info(this, "getFileForDocId documentId: ", docId);
    Pair<String, String> rootPathPair = parseDocumentId(docId);
    String rootId = rootPathPair.first;
    String documentPath = rootPathPair.second;

    // The lookup uses the cached bimap, so a volume mounted within the last minute may not be
    // found yet.
    Optional<StorageVolume> volumeOpt = getVolumeById(rootId);

    if (!volumeOpt.isPresent()) {
      throw new FileNotFoundException("No root could be found with id " + rootId);
    }
    // Resolves the relative part against the volume root, e.g. "primary:Download" becomes the
    // Download folder under the primary volume's path.
    return new File(volumeOpt.get().getFile(), documentPath);
  }

  public Optional<StorageVolume> getRootVolume(String file) {
    return findRootVolume(file, false);
  }

  /**
   * Matches against the cached mounted volumes first. With forceRetrieveVolumes set and no match,
   * it retries against a freshly fetched, unfiltered volume list that also includes unmounted
   * volumes.
   */
  public Optional<StorageVolume> findRootVolume(String file, boolean forceRetrieveVolumes) {
    AppLog.info(this, "getRootVolume path: ", file);
    StorageVolume bestVolume = findMostSpecificVolume(file, getStorageVolumes().values());
    if (bestVolume == null && forceRetrieveVolumes) {
      AppLog.debug(this, "Couldn't find a volume for file ", file,
          " Attempting to use all StorageVolumes");

      List<StorageVolume> volumes;
      try {
        volumes = StorageVolumes.getStorageVolumes();
      } catch (StorageVolumes.StorageException e) {
        AppLog.warn(this, e, "Device can't use StorageManager, using heuristics for mounted volumes");
        AppLog.debug(DocumentsVolumes.class, e);
        // Fallback volumes are built from just the paths of mounted shortcuts.
        volumes = new ArrayList<>();
        for (SearchShortcut shortcut : ShortcutManager.getMountedShortcutsFromProc()) {
          volumes.add(new StorageVolume(new File(shortcut.getUri().getPath())));
        }
      }
      bestVolume = findMostSpecificVolume(file, volumes);
    }
    AppLog.debug(this, "Most specific volume path for file ", file, ": ",
        bestVolume);
    return Optional.fromNullable(bestVolume);
  }

  /**
   * Returns the containing volume with the longest root path, or null when none contains the file.
   * For /storage/emulated/0/a.txt, a volume at /storage/emulated/0 beats one at /storage; on equal
   * lengths the first one seen is kept.
   */
  private static StorageVolume findMostSpecificVolume(String file,
      Collection<StorageVolume> volumeValues) {
    StorageVolume bestMatch = null;

    for (StorageVolume storageVolume : volumeValues) {
      String rootPath = storageVolume.getPath();
      if (FileUtil.isPathWithin(rootPath, file)) {
        if (null == bestMatch || rootPath.length() > bestMatch.getPath().length()) {
          bestMatch = storageVolume;
        }
      }
    }
    return bestMatch;
  }

  public Optional<StorageVolume> getVolumeById(String rootId) {
    AppLog.info(this, "getVolumeById rootId: ", rootId);
    return Optional.fromNullable(getStorageVolumes().get(rootId));
  }

  public Optional<String> getRootId(StorageVolume storageVolume) {
    AppLog.info(this, "getRootId volume: ", storageVolume);
    return Optional.fromNullable(getStorageVolumes().inverse().get(storageVolume));
  }


  /**
   * Root ids are chosen in order: "primary" for the emulated primary volume, then the UUID, then
   * the storage id. Storage ids come from each volume's index in StorageVolumes.getStorageVolumes,
   * so the first listed volume has id 0 and gets no id from this last branch.
   */
  private static Optional<String> generateRootId(StorageVolume volume) {
    AppLog.info(DocumentsVolumes.class, "generateRootId volume: ", volume);
    if (volume.isPrimary() && volume.isEmulated()) {
      return Optional.of("primary");

    } else if (!Strings.isNullOrEmpty(volume.getUuid())) {
      return Optional.of(volume.getUuid());

    } else if (0 != volume.getStorageId()) {
      return Optional.of(String.valueOf(volume.getStorageId()));

    } else {
      AppLog.error(DocumentsVolumes.class, "Could not get a root id for volume: ", volume);
      return Optional.absent();
    }
  }
}
