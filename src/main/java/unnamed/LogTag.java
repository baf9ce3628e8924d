/*
 * Marker class with nothing in it but a private constructor, so it can never be instantiated.
 */
package unnamed;

/**
 * Names the log tag "LogTag" for AppLog calls that pass LogTag.class as their reference.
 */
public final class LogTag {

    private LogTag() {}
}
