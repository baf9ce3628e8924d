/*
 * Creates file sources for content and android.resource uris. resolveUri hands each uri to
 * createFile, which on KitKat and later returns a DocumentProviderFile for document uris and a
 * plain ContentUriFile for everything else.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.AbstractFileSystemProvider;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.util.AppInfoUtil;

public class ContentFileFactory extends AbstractFileSystemProvider {

    /**
     * getSchemes returns this set, so uris with either scheme are resolved by this factory.
     */
    public static final ImmutableSet<String> contentSchemes = ImmutableSet.of(ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_ANDROID_RESOURCE);

    @TargetApi(19)
    @Override
    protected FileSource resolveUri(Uri uri) {
        return createFile(uri);
    }

    public ContentFileFactory() {

    }

    @Override
    public ImmutableSet<String> getSchemes() {
        return contentSchemes;
    }

    @TargetApi(19)
    protected ContentUriFile createFile(final Uri uri) {

        // DocumentsContract.isDocumentUri exists only from API 19, so older devices go straight to
        // ContentUriFile.
        if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            if (DocumentsContract.isDocumentUri(ASTRO.getInstance(), uri)) {
                AppLog.debug(this, "Uri ", uri, " is a document uri. Using a DocumentsFile");
                return new DocumentProviderFile(uri, this);
            } else {
                AppLog.debug(this, "Uri ", uri, " is not a document uri, using a regular ContentFile");
            }
        }

        return new ContentUriFile(uri, this);
    }

    @Override
    protected int computeHashCode() {
        // Constant, so every instance of this factory hashes alike.
        return 16;
    }
}
