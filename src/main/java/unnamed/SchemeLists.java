/*
 * Constant holder; LOCAL_SCHEMES is immutable, so callers can test membership but can never add
 * schemes at run time.
 */
package unnamed;

import com.google.common.collect.ImmutableSet;

/**
 * Uri schemes grouped by where their files live.
 */
public final class SchemeLists {

    /**
     * Schemes of the file systems on the device itself: LocalFileSystem's storage volumes and
     * PictureFileSystem's media buckets.
     */
    public static final ImmutableSet<String> LOCAL_SCHEMES = ImmutableSet.of("file", "picture");

    private SchemeLists() {
    }
}
