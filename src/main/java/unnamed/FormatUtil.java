package unnamed;

import java.util.Locale;

/**
 * Helper class to format Strings.
 */
public class FormatUtil
{
    /**
     * Shortcut for {@link String#format(Locale, String, Object...)} using {@link Locale#US}.
     *
     * @param format Required String format.
     * @param args   Variable arguments to include in the format String.
     * @return a {@link String} value obtained {@link String#format(Locale, String, Object...)} with {@link Locale#US}
     * for all Strings.
     */
    public static String format(final String format, final Object... args)
    {
        // A fixed locale keeps digits and separators the same on every device.
        return String.format(Locale.US, format, args);
    }
}
