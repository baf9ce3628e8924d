/*
 * A TimeoutConfig with one delay and its unit; it reports mode 0.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class SingleTimeout implements TimeoutConfig {
    private long delay;

    private long secondaryDelay;

    private TimeUnit unit;

    SingleTimeout( long initialDelay, TimeUnit units) {
        this.delay = initialDelay;
        // The second delay is always zero here, so code reading getSecondaryDelay gets 0 rather
        // than an unset value.
        this.secondaryDelay = 0;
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

    @Override
    public int getMode() {
        return 0;
    }
}
