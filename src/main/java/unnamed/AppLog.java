/*
 * Static logging entry points that forward a reference object, an optional Throwable and up to a
 * few message items to LogPriority. The warn, error and wtf overloads funnel into logAt or
 * straight into LogPriority.log, which derives a tag from the reference and concatenates the items
 * into the message. The verbose, debug and info overloads have empty bodies and return at once,
 * though callers still evaluate their arguments first. The item-only overloads pass a null literal
 * in the Throwable position, and Java picks the more specific Throwable overload, so they land on
 * the variant that builds the item array.
 */
package unnamed;

/**
 * Manages debug logging for the application.
 */
public final class AppLog {

    /**
     * The items arrive as the array built by the caller, or as an empty array when none are
     * passed, which messageOf turns into an empty message.
     */
    private static void logAt(LogPriority priority, Object reference, Throwable t, Object... items) {
        priority.log(reference, t, items);
    }

    public static void warn(Object reference, Object item) {
        // Resolves to warn(Object, Throwable, Object) with a null Throwable, because null fits
        // Throwable and that overload is more specific than the all-Object one.
        warn(reference, null, item);
    }

    public static void warn(Object reference, Object item, Object item2) {
        // The same null-literal dispatch lands on the two-item Throwable overload.
        warn(reference, null, item, item2);
    }

    public static void warn(Object reference, Object item, Object item2, Object item3) {
        warn(reference, null, item, item2, item3);
    }

    public static void warn(Object reference, Object item, Object item2, Object item3, Object item4) {
        // Four items have no Throwable overload, so this builds its own array and calls logAt
        // directly with a null Throwable.
        logAt(LogPriority.WARN, reference, null, new Object[]{item, item2, item3, item4});
    }

    public static void warn(Object reference, Throwable t, Object item) {
        logAt(LogPriority.WARN, reference, t, new Object[]{item});
    }

    public static void warn(Object reference, Throwable t, Object item, Object item2) {
        logAt(LogPriority.WARN, reference, t, new Object[]{item, item2});
    }

    public static void warn(Object reference, Throwable t, Object item, Object item2, Object item3) {
        logAt(LogPriority.WARN, reference, t, new Object[]{item, item2, item3});
    }

    public static void warn(Object reference, Throwable t) {
        // Calls log with no items, so the warning carries only the tag, an empty message and the
        // Throwable.
        LogPriority.WARN.log(reference, t);
    }

    public static void error(Object reference, Object item) {
        // Through the null literal this reaches error(Object, Throwable, Object).
        error(reference, null, item);
    }

    public static void error(Object reference, Object item, Object item2) {
        error(reference, null, item, item2);
    }

    public static void error(Object reference, Object item, Object item2, Object item3) {
        error(reference, null, item, item2, item3);
    }

    public static void error(Object reference, Object item, Object item2, Object item3, Object item4) {
        // The six-argument call resolves to the Throwable overload with four items, unlike warn,
        // which handles four items itself.
        error(reference, null, item, item2, item3, item4);
    }

    public static void error(Object reference, Throwable t) {
        // No items are passed, so the varargs array is empty and the message logged is the empty
        // string.
        logAt(LogPriority.ERROR, reference, t);
    }

    public static void error(Object reference, Throwable t, Object item) {
        logAt(LogPriority.ERROR, reference, t, new Object[]{item});
    }

    public static void error(Object reference, Throwable t, Object item, Object item2) {
        logAt(LogPriority.ERROR, reference, t, new Object[]{item, item2});
    }

    public static void error(Object reference, Throwable t, Object item, Object item2, Object item3) {
        logAt(LogPriority.ERROR, reference, t, new Object[]{item, item2, item3});
    }

    public static void error(Object reference, Throwable t, Object item, Object item2, Object item3, Object item4) {
        logAt(LogPriority.ERROR, reference, t, new Object[]{item, item2, item3, item4});
    }

    public static void wtf(Object reference, Object item) {
        // Logs at ASSERT, which LogPriority sends to Log.wtf; the null literal selects wtf(Object,
        // Throwable, Object).
        wtf(reference, null, item);
    }

    public static void wtf(Object reference, Throwable t, Object item) {
        logAt(LogPriority.ASSERT, reference, t, new Object[]{item});
    }

    public static void wtf(Object reference, Throwable t) {
        LogPriority.ASSERT.log(reference, t);
    }

    // the lower priorities do not log

    public static void verbose(Object reference, Object item, Object item2, Object item3) {}

    public static void verbose(Object reference, Object item, Object item2, Object item3, Object item4) {}

    public static void verbose(Object reference, Object item, Object item2, Object item3, Object item4, Object item5) {}

    public static void verbose(Object reference, Object item, Object item2, Object item3, Object item4, Object item5,
            Object item6) {}

    public static void verbose(Object reference, Object item, Object item2, Object item3, Object item4, Object item5,
            Object item6, Object item7, Object item8) {}

    public static void verbose(Object reference, Object item, Object item2, Object item3, Object item4, Object item5,
            Object item6, Object item7, Object item8, Object item9, Object item10) {}

    public static void verbose(Object reference, Throwable t) {}

    public static void verbose(Object reference, Throwable t, Object item) {}

    public static void verbose(Object reference, Throwable t, Object item, Object item2) {}

    public static void verbose(Object reference, Throwable t, Object item, Object item2, Object item3) {}

    public static void debug(Object reference, Object item, Object item2, Object item3) {}

    public static void debug(Object reference, Object item, Object item2, Object item3, Object item4) {}

    public static void debug(Object reference, Object item, Object item2, Object item3, Object item4, Object item5,
            Object item6) {}

    public static void debug(Object reference, Object item, Object item2, Object item3, Object item4, Object item5,
            Object item6, Object item7, Object item8) {}

    public static void debug(Object reference, Throwable t) {}

    public static void debug(Object reference, Throwable t, Object item) {}

    public static void verbose(Object reference, Object item, Object item2) {}

    public static void debug(Object reference, Object item, Object item2) {}

    /**
     * The info overloads are empty as well, in line with INFO being created non-loggable in
     * LogPriority, so nothing from them reaches Log.
     */
    public static void info(Object reference, Object item, Object item2) {}

    public static void info(Object reference, Object item, Object item2, Object item3) {}

    public static void info(Object reference, Object item, Object item2, Object item3, Object item4) {}

    public static void verbose(Object reference, Object item) {}

    public static void debug(Object reference, Object item) {}

    public static void info(Object reference, Object item) {}
}
