package com.weltaza.astro.util;

/**
 * A byte count expressed in its largest whole unit, e.g. 1536 bytes as 1.5 KB.
 */
public class ByteSize {

    public enum Unit {
        B(1L), KB(1024L), MB(1024L * 1024), GB(1024L * 1024 * 1024);

        public final long value;

        Unit(long value) {
            this.value = value;
        }
    }

    private final Unit unit;
    private final float value;

    /**
     * @param decimal true for units of 1000, false for units of 1024 (Unit.value)
     */
    public ByteSize(long bytes, boolean decimal) {
        Unit found = Unit.B;
        long divisor = 1;
        long step = 1;
        for (Unit u : Unit.values()) {
            if (bytes >= step) {
                found = u;
                divisor = step;
            }
            step *= decimal ? 1000 : 1024;
        }
        unit = found;
        value = (float) bytes / divisor;
    }

    public float getValue() {
        return value;
    }

    public Unit getUnit() {
        return unit;
    }
}
