/*
 * Maps each priority to an android.util.Log call and decides whether it logs. WARN, ERROR and
 * ASSERT are created loggable and forward to Log.w, Log.e and Log.wtf, while VERBOSE, DEBUG and
 * INFO are not loggable and have empty bodies. log builds the tag with tagOf and the message with
 * messageOf only when loggable is true.
 */
package unnamed;

import android.util.Log;

public enum LogPriority {

    VERBOSE(false) { @Override protected void doLog(String tag, String message, Throwable t) {}},
    DEBUG(false) { @Override protected void doLog(String tag, String message, Throwable t) {}},
    INFO(false) { @Override protected void doLog(String tag, String message, Throwable t) {}},
    WARN(true) { @Override protected void doLog(String tag, String message, Throwable t) { Log.w(tag, message, t);}},
    ERROR(true) { @Override protected void doLog(String tag, String message, Throwable t) {Log.e(tag, message, t); }},
    ASSERT(true) { @Override protected void doLog(String tag, String message, Throwable t) {Log.wtf(tag, message, t); }};

    public final boolean loggable;

    private LogPriority(final boolean loggable) {
        this.loggable = loggable;
    }

    protected void doLog(String tag, String message, Throwable t) {
        // Reached only by a constant without its own body; every constant declared here overrides
        // it.
        throw new RuntimeException("Priority " + name() + " failed to override doLog()");
    }

    public final void log(Object referenceObject, Throwable t, Object... args) {
        if (loggable) {
            doLog(tagOf(referenceObject), messageOf(args), t);
        }
    }

    public static final String tagOf(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        Class<?> clazz;
        if (obj instanceof Class<?>) {
            clazz = (Class<?>) obj;
        } else {
            clazz = obj.getClass();
        }
        // Anonymous classes have an empty simple name, so the tag climbs to the enclosing class;
        // an anonymous listener inside SearchJob is tagged SearchJob.
        while (clazz != null && clazz.isAnonymousClass()) {
            clazz = clazz.getEnclosingClass();
        }
        if (clazz == null) {
            return null;
        }
        return clazz.getSimpleName();
    }

    public static final String messageOf(final Object... items) {
        StringBuilder sb = newBuilder();
        // Items are joined with no separator, so messageOf("a", 1) yields the two formatted
        // strings back to back.
        for (Object item : items) {
            sb.append(IntentFormatter.format(item));
        }
        return sb.toString();
    }

    static final StringBuilder newBuilder() {
        return new StringBuilder();
    }

}
