/*
 * A TimeoutConfig carrying two delays that share one TimeUnit, all fixed at construction.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class DualTimeout implements TimeoutConfig {
    private long delay;

    private long secondaryDelay;

    private TimeUnit unit;

    DualTimeout(long initialDelay, long secondDelay, TimeUnit units) {
        this.delay = initialDelay;
        this.secondaryDelay = secondDelay;
        this.unit = units;
    }


    @Override
    public long getDelay() {
        return delay;
    }

    @Override
    public long getSecondaryDelay() {
        return secondaryDelay;
    }

    @Override
    public TimeUnit getUnit() { return unit; }

    /**
     * Mode 1 marks a two-delay config, against 0 from SingleTimeout, so code holding only a
     * TimeoutConfig can tell which kind it has.
     */
    @Override
    public int getMode() { return 1; }
}
