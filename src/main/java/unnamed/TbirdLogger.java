/*
 * Gates, tags and emits log messages for the SDK. Each public log method asks isLoggable for its
 * level, writes to logcat under the shared tag TBIRD with the caller's tag prefixed to the
 * message, and passes the same message to writeLogFile. File output is governed by a static flag
 * that starts false. When the flag is on, every message of the process is appended to one file
 * whose name is fixed on first use.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TbirdLogger {
    /**
     * Levels below DEBUG are rejected outright, so VERBOSE (2) never passes. DEBUG (3) and above
     * pass when either the caller's tag or the shared TBIRD tag is enabled for that level, so
     * enabling TBIRD turns on every caller at once.
     */
    public static boolean isLoggable(String tag, int verbose) {
        if (Log.DEBUG > verbose) {
            // set minimum to Debug for TBIRD logging
            return false;
        }

        boolean tbirdLoggable = Log.isLoggable("TBIRD", verbose);
        boolean isLoggable = Log.isLoggable(tag, verbose);

        return isLoggable || tbirdLoggable;
    }

    /**
     * Writes a debug message to the log.
     */
    @SuppressLint("LogTagMismatch")
    public static void logDebug(String tag, String message) {
        if (isLoggable(tag, Log.DEBUG)) {
            // Logcat sees tag TBIRD, and for caller tag PhoenixUpgrade the message begins with
            // 'PhoenixUpgrade - '.
            Log.d("TBIRD", formatTag(tag) + message);
            writeLogFile(Log.DEBUG, tag, message);
        }
    }

    /**
     * Writes an error message with its exception to the log.
     */
    @SuppressLint("LogTagMismatch")
    public static void logException(String tag, String message, Exception ex) {
        if (isLoggable(tag, Log.ERROR)) {
            // The exception goes to logcat with its stack trace, but the file line carries only
            // the message.
            Log.e("TBIRD", formatTag(tag) + message, ex);
            writeLogFile(Log.ERROR, tag, message);
        }
    }

    /**
     * Writes an error message to the log.
     */
    @SuppressLint("LogTagMismatch")
    public static void logError(String tag, String message) {
        if (isLoggable(tag, Log.ERROR)) {
            Log.e("TBIRD", formatTag(tag) + message);
            writeLogFile(Log.ERROR, tag, message);
        }
    }

    /**
     * Writes an info message to the log.
     */
    @SuppressLint("LogTagMismatch")
    public static void logInfo(String tag, String message) {
        if (isLoggable(tag, Log.INFO)) {
            Log.i("TBIRD", formatTag(tag) + message);
            writeLogFile(Log.INFO, tag, message);
        }
    }

    /**
     * Writes a warning message to the log.
     */
    @SuppressLint("LogTagMismatch")
    public static void logWarning(String tag, String message) {
        if (isLoggable(tag, Log.WARN)) {
            Log.w("TBIRD", formatTag(tag) + message);
            writeLogFile(Log.WARN, tag, message);
        }
    }

    /**
     * Writes a verbose message to the log.
     */
    @SuppressLint("LogTagMismatch")
    public static void logVerbose(String tag, String message) {
        // isLoggable rejects VERBOSE, so this branch is not taken.
        if (isLoggable(tag, Log.VERBOSE)) {
            Log.v("TBIRD", formatTag(tag) + message);
            writeLogFile(Log.VERBOSE, tag, message);
        }
    }

    private static String formatTag(String tag) {
        return tag + " - ";
    }

    /** Formats the message using {@link String#format(Locale, String, Object...)} with Locale.US. */
    public static String format(String template, Object... args) {
        // Locale.US keeps digits and decimal separators the same whatever the device locale is.
        return String.format(Locale.US, template, args);
    }

    // TweetyBird file logging settings
    private static String logFileName = null;
    private static boolean fileLoggingEnabled = false;

    private static boolean isFileLoggingEnabled() {
        return fileLoggingEnabled;
    }

    private static void writeLogFile(int priority, String tag, String message) {
        if(isFileLoggingEnabled()) {
            // mkdirs returns false when the directory already exists, so its result is ignored. A
            // real failure surfaces as an IOException from the writer below.
            File logPath = new File(Environment.getExternalStorageDirectory() + "/mdm/logs");
            logPath.mkdirs();
            File logFile = new File(logPath, getLogFileName());
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    // A failed create is only reported, and the write below is still attempted.
                    Log.e("TBIRD", "Unable to create log file. ex: " + e.getMessage());
                }
            }
            try {
                String dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
                // Each line is the timestamp, a one-letter level and the tagged message; a DEBUG
                // call from tag X writes '<timestamp> D X - text'.
                String log = dateFormat + " " + levelToLabel(priority) + " " + formatTag(tag) + message;
                // The writer is opened in append mode and closed for every message, so earlier
                // lines are kept and nothing stays buffered between calls.
                BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
                writer.append(log);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                Log.e("TBIRD", "Unable to write log to file. ex: " + e.getMessage());
            }
        }
    }

    private static String getLogFileName() {
        // The name is chosen on the first write and reused for the rest of the process, so one
        // process writes one file. A clock reading of 12345 ms gives 12345.log.
        if (logFileName == null) {
            // We need to generate a new session log file name
            logFileName = System.currentTimeMillis() + ".log";
        }
        return logFileName;
    }

    private static String levelToLabel(int level) {
        // Levels without a case map to a single space, which keeps the label column one character
        // wide.
        String label = " ";
        switch (level) {
            case Log.DEBUG:
                label = "D";
                break;
            case Log.INFO:
                label = "I";
                break;
            case Log.WARN:
                label = "W";
                break;
            case Log.ERROR:
                label = "E";
                break;
            case Log.VERBOSE:
                label = "V";
                break;
        }
        return label;
    }

}
