/*
 * Timeouts derived once, when the class initializes, from TweetyBird.defaultTimeoutMillis, each
 * adding 3 to the previous: 10000 gives 10003 and 10006.
 */
package unnamed;

/**
 * Timeout constants.
 *
 */
public class TimeoutConstants {

    private static final int baseTimeout = TweetyBird.defaultTimeoutMillis;

    /**
     * Medium timeout.
     */
    public static final int mediumTimeout = baseTimeout + 3;

    /**
     * Long timeout.
     */
    public static final int longTimeout = mediumTimeout + 3;

}
