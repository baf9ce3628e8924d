package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Enumeration of binary byte unit types.
 */
public enum BinaryUnitType {
    Mebibyte(1024L * 1024L, ""), // 2^20
    Gibibyte(1024L * 1024L * 1024L, ""), // 2^30
    Tebibyte(1024L * 1024L * 1024L * 1024L, ""), // 2^40
    Pebibyte(1024L * 1024L * 1024L * 1024L * 1024L, ""), // 2^50
    Exbibyte(1024L * 1024L * 1024L * 1024L * 1024L * 1024L, ""); // 2^60

    private final long bytes;
    private final String fallbackLabel;

    BinaryUnitType(long bytes, String fallbackLabel) {
        this.bytes = bytes;
        this.fallbackLabel = fallbackLabel;
    }

    /**
     * Gets the number of bytes.
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * Gets the fallback label for the unit.
     *
     * @return the fallback label
     */
    public String getFallbackLabel() {
        return fallbackLabel;
    }

    private static NumberFormat createDefaultFormat() {
        // One fraction digit, rounding up
        return createRoundUpFormat(1);
    }

    private static NumberFormat createRoundUpFormat(int digits) {
        return createFormat(RoundingMode.UP, digits);
    }

    private static NumberFormat createHalfUpFormat(int digits) {
        return createPatternFormat(RoundingMode.HALF_UP, digits);
    }

    /**
     * Gets the best type based on the number of bytes.
     */
    public static BinaryUnitType forBytes(long bytes) {
        // default for anything below 1 MiB
        BinaryUnitType result = BinaryUnitType.Mebibyte;

        for (BinaryUnitType type : BinaryUnitType.values()) {
            if (bytes >= type.getBytes()) {
                result = type;
            } else {
                break;
            }
        }

        return result;
    }

    /**
     * Formats the given number of bytes using the best unit type.
     *
     * @param context
     *            the application context.
     * @param bytes
     *            the number of bytes
     * @return the formatted string
     */
    public static String formatBytes(Context context, long bytes) {
        return formatBytesWithUnit(context, bytes, forBytes(bytes), true);
    }

    /**
     * Returns the given number of bytes converted to the given unit type.
     *
     * @param context
     *            the application context.
     * @param bytes
     *            the number of bytes
     * @param type
     *            the unit type
     * @param includeUnit
     *            true to include the unit
     */
    public static String formatBytesWithUnit(Context context, long bytes, BinaryUnitType type, boolean includeUnit) {
        return formatBytesWithDigits(context, bytes, type, includeUnit, -1);
    }

    /**
     * Returns the given number of bytes converted to the given unit type.
     *
     * @param context
     *            the application context.
     * @param bytes
     *            the number of bytes
     * @param type
     *            the unit type
     * @param includeUnit
     *            true to include the unit
     * @param digits
     *            the number of decimal digits
     */
    public static String formatBytesWithDigits(Context context, long bytes, BinaryUnitType type, boolean includeUnit,
                                               int digits) {
        double units = toUnits(bytes, type);

        NumberFormat fmt;

        switch (type) {
            case Mebibyte: {
                if (units > 0 && units < 0.9) {
                    if (digits < 0) {
                        // default is rounding up 1 sub-decimal digit
                        fmt = createDefaultFormat();
                    } else {
                        // round up with the requested digits
                        fmt = createRoundUpFormat(digits);
                    }
                } else {
                    int p;
                    if (units < 1d) {
                        p = 1;
                    } else if (units > 999d) {
                        p = 4;
                    } else {
                        p = 3;
                    }
                    fmt = createHalfUpFormat(p);
                }
                break;
            }

            case Gibibyte:
            case Tebibyte:
            case Pebibyte:
            case Exbibyte: {
                int p;
                if (units < 0.1d) {
                    p = 1;
                } else if (units < 1d) {
                    p = 2;
                } else if (units > 999d) {
                    p = 4;
                } else {
                    p = 3;
                }

                fmt = createHalfUpFormat(p);
                break;
            }

            default: {
                Log.d("BinaryUnitType", String.format("Unexpected type [%s]", type));

                fmt = null;
                break;
            }
        }

        if (fmt == null) {
            if (includeUnit) {
                return type.getFallbackLabel();
            } else {
                return "";
            }
        } else if (includeUnit) {
            return String.format("", fmt.format(units), getUnitLabel(context, type));
        } else {
            return fmt.format(units);
        }
    }

    /**
     * Gets the unit label.
     *
     * @param context
     *            the application context.
     * @param type
     *            the unit type
     * @return the unit label
     */
    public static String getUnitLabel(Context context, BinaryUnitType type) {
        return type.getLocalizedLabel(context);
    }

    /**
     * Gets the localized label for the unit.
     *
     * @param context
     *            the application context.
     * @return the localized label
     */
    public String getLocalizedLabel(Context context) {
        String label;

        if (context == null) {
            label = getFallbackLabel();
        } else {
            // The localized strings are named "UnitOfMeasure_" followed by the fallback label
            String resourceKey = "UnitOfMeasure_" + getFallbackLabel();
            int resourceId = context.getResources().getIdentifier(resourceKey, "string", context.getPackageName());
            if (resourceId == 0) {
                label = null;
            } else {
                label = context.getString(resourceId);
            }
        }

        return label;
    }

    /**
     * Convert the given number of bytes to the equivalent number of units using
     * the provided type.
     *
     * @param bytes
     *            the number of bytes
     * @param type
     *            the unit type
     * @return the number of units
     */
    private static double toUnits(long bytes, BinaryUnitType type) {
        double result = ((double) bytes) / ((double) type.getBytes());
        return result;
    }

    @SuppressLint("NewApi")
    private static NumberFormat createFormat(RoundingMode mode, int fractionDigits) {
        NumberFormat format = NumberFormat.getInstance();
        format.setRoundingMode(mode);
        format.setGroupingUsed(false); // We don't use grouping separators for
        // bytes.

        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return format;
    }

    // DecimalFormat wants us to use a pattern for desired digits.
    // This will generate pattern like "@###" for the desired digit count.
    @SuppressLint("NewApi")
    private static DecimalFormat createPatternFormat(RoundingMode mode, int digits) {
        if (digits < 1) {
            digits = 1;
        }
        String pattern = "@" + StringUtil.repeat("#", digits - 1);
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(mode);
        format.setGroupingUsed(false); // We don't use grouping separators for
        // bytes.
        return format;
    }
}
