/*
 * Static string helpers. One turns a wildcard pattern into an anchored regular expression and
 * matches text against it. Others pick plural strings, count substrings and build LinkSpan objects
 * that may report taps to a LinkListener. Nothing is cached, and each matchesPattern call compiles
 * a fresh Pattern.
 */
package com.weltaza.astro.util;

import android.content.Context;

import com.weltaza.astro.gui.LinkSpan;

import java.util.regex.Pattern;

/**
 * String helpers of the app: wildcard matching, plural strings, placeholder counts and link
 * spans.
 */
public class StringUtils {

    /**
     * Told when a span made by createLinkSpan is tapped.
     */
    public interface LinkListener {
        void onLinkClicked(String link);
    }

    /**
     * Matches the whole text against a wildcard pattern: '*' stands for any run of characters and
     * '?' for one character; everything else is literal. caseInsensitive is the search's
     * isCaseInsensitive (the "Case sensitive" box unticked).
     */
    public static boolean matchesPattern(String text, String pattern, boolean caseInsensitive) {
        final StringBuilder regex = new StringBuilder();
        final StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            final char c = pattern.charAt(i);
            if (c == '*' || c == '?') {
                // Each literal run is quoted as a whole before the wildcard, so '.' or '(' never
                // acts as regex syntax. For "a*.txt" the regex becomes \Qa\E.*\Q.txt\E, which
                // matches "a1.txt" but not "a1.txt2".
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        // DOTALL lets '*' and '?' also cover line breaks, and UNICODE_CASE extends case folding
        // beyond ASCII when matching ignores case.
        final int flags = caseInsensitive ? Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
                : Pattern.DOTALL;
        // matches() requires the whole text to fit, so "abc" fails the pattern "b" but passes
        // "*b*".
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }

    /**
     * The plural string for count, with count as its format argument.
     */
    public static String getQuantityString(Context context, int pluralsId, int count) {
        // count is passed twice: once to choose the plural form and once as the format argument.
        return context.getResources().getQuantityString(pluralsId, count, count);
    }

    /**
     * Non-overlapping occurrences of part in text.
     */
    public static int countOccurrences(String text, String part) {
        int count = 0;
        int index = text.indexOf(part);
        while (index != -1) {
            count++;
            // The search resumes after the end of the match, so "aaaa" holds "aa" twice, not three
            // times.
            index = text.indexOf(part, index + part.length());
        }
        return count;
    }

    public static LinkSpan createLinkSpan(Context context, String url) {
        return new LinkSpan(context, url, null);
    }

    public static LinkSpan createLinkSpan(Context context, String url, LinkListener listener) {
        return new LinkSpan(context, url, listener);
    }
}
