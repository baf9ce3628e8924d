/*
 * String helpers: empty checks and splitting delegate to TextUtils, and repeat builds a string of
 * copies of its input, choosing a path by input length and copy count.
 */
package unnamed;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        // True for null as well as for zero length.
        return TextUtils.isEmpty(str);
    }

    public static String[] split(String text, String delimiter){
        return TextUtils.split(text, delimiter);
    }

    public static String repeat(String str, int times) {
        if (str == null) {
            return null;
        }
        if (times <= 0) {
            return "";
        }
        final int len = str.length();
        if (times == 1 || len == 0) {
            return str;
        }
        // Single characters up to 8192 copies go through repeatChar, so the case 1 branch below
        // only runs for larger counts.
        if (len == 1 && times <= 8192) {
            return repeatChar(times, str.charAt(0));
        }
        final int total = len * times;
        switch (len) {
            case 1:
                final char ch = str.charAt(0);
                final char[] output1 = new char[total];
                for (int i = times - 1; i >= 0; i--) {
                    output1[i] = ch;
                }
                return new String(output1);
            case 2:
                final char ch0 = str.charAt(0);
                final char ch1 = str.charAt(1);
                final char[] output2 = new char[total];
                // Fills pairs from the end: for "ab" repeated 3 times, i runs 4, 2, 0 and writes
                // "ab" at each, giving "ababab".
                for (int i = times * 2 - 2; i >= 0; i--, i--) {
                    output2[i] = ch0;
                    output2[i + 1] = ch1;
                }
                return new String(output2);
            default:
                // Inputs of three or more chars append copies into a builder sized to the final
                // length.
                final StringBuilder buf = new StringBuilder(total);
                for (int i = 0; i < times; i++) {
                    buf.append(str);
                }
                return buf.toString();
        }
    }

    private static String repeatChar(final int repeat, final char ch) {
        // repeat only calls this with counts from 2 to 8192, so the check cannot fire from there.
        if (repeat < 0) {
            throw new IndexOutOfBoundsException("Cannot pad a negative amount: "
                    + repeat);
        }
        final char[] buf = new char[repeat];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = ch;
        }
        return new String(buf);
    }

}
