/*
 * Describes a first and a second delay in one TimeUnit, plus an int mode.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public interface TimeoutConfig {

    long getDelay();
    long getSecondaryDelay();
    TimeUnit getUnit();


    public int getMode();

}
