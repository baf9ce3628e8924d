/*
 * Holds the "awg" uri scheme string used to recognise such uris.
 */
package unnamed;

/**
 * The "awg" file system; the tree only reads its uri scheme (UriUtils.isAwgUri).
 */
public class AwgFileSystem {

    public static final String SCHEME = "awg";
}
