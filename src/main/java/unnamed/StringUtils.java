package unnamed;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility Class for String
 */

public class StringUtils {

    /**
     * Compiled on first use, then reused for all later calls.
     */
    private static Pattern controlCharPattern;

    /**
     * Checks whether the given object is empty or null.
     *
     * @param string the object to check
     * @return true if the object is null or empty; otherwise false is returned.
     */
    public static boolean isEmpty(CharSequence string) {
        // TextUtils.isEmpty treats null and a zero-length sequence as empty; whitespace counts as
        // content.
        return TextUtils.isEmpty(string);
    }

    /**
     * Checks whether the given object is non-empty and non-null.
     *
     * @param string the object to check
     * @return false if the object is null or empty; otherwise true is returned.
     */
    public static boolean isNotEmpty(CharSequence string) {
        return !isEmpty(string);
    }

    /**
     * Checks whether or not two strings are equal on a case sensitive basis.
     *
     * @param str1 String either null or non-null
     * @param str2 String either null or non-null
     * @return true if equal, false otherwise
     */
    public static boolean equals(String str1, String str2) {
        // Two nulls are equal; null and a non-null string are not.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Returns true if there are only digits in the provided string
     *
     * @param text the string to check
     * @return true if digits only
     */
    public static boolean isNumeric(final String text) {
        if (text == null) {
            return false;
        }
        final int length = text.length();
        for (int i = 0; i < length; i++) {
            // Character.isDigit accepts Unicode digits from any script, not only ASCII 0-9. An
            // empty string has nothing to reject, so it returns true.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the elements of the provided iterable into a single String containing
     * the provided list of elements.
     *
     * @param elements          The elements to join together.
     * @param separator         The separator.
     * @return The joined elements, or null if elements is null.
     */
    public static String join(final Iterable elements, final CharSequence separator) {
        if (elements == null) {
            return null;
        }

        // A null separator or null elements inside the iterable are handled however TextUtils.join
        // handles them.
        return TextUtils.join(separator, elements);
    }

    /**
     * The broadcast action, or an empty string when the intent has none, so it can be switched on.
     */
    public static String filterBroadcastAction(String action) {
        return action == null ? "" : action;
    }

    /**
     * Remove any control characters
     *
     * @param text the text to clean
     * @return text with control chars stripped
     */
    public static String removeControlChars(String text) {
        // Null and empty input are returned as they are, without compiling the pattern.
        if (StringUtils.isNotEmpty(text)) {
            Pattern pattern = getControlCharPattern();
            Matcher matcher = pattern.matcher(text);
            return matcher.replaceAll("");
        }
        return text;
    }

    /**
     * A shared-plan server device id starts with the SIM id: returns its first length characters.
     * Null stays null.
     */
    public static String truncateSimId(String serverDeviceId, int length) {
        if (serverDeviceId == null || serverDeviceId.length() <= length) {
            return serverDeviceId;
        }
        return serverDeviceId.substring(0, length);
    }

    /**
     * A shared-plan server device id ends with the device id: returns its last length characters.
     * Null stays null.
     */
    public static String truncateDeviceId(String serverDeviceId, int length) {
        if (serverDeviceId == null || serverDeviceId.length() <= length) {
            return serverDeviceId;
        }
        return serverDeviceId.substring(serverDeviceId.length() - length);
    }

    /**
     * Pattern for control characters
     *
     * @return the lazily compiled control character pattern
     */
    private static Pattern getControlCharPattern() {
        if (controlCharPattern == null) {
            // \p{C} matches every Unicode "other" character (controls, format, private use,
            // unassigned and surrogates), not just ASCII controls.
            controlCharPattern = Pattern.compile("\\p{C}");
        }
        return controlCharPattern;
    }
}
