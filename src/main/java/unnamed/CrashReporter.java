package unnamed;

/**
 * Custom crash reports/logs sent to Crashlytics
 */
public class CrashReporter
{
    /**
     * Used to log a Crashlytics Report
     *
     * @param throwable The throwable to log.
     */
    public static void logCrash(Throwable throwable)
    {
        // throwable must be non-null, because getMessage is called before the try block.
        TbirdLogger.logWarning("CrashlyticsHelper", TbirdLogger.format("<-> customCrashLog(%s)", throwable.getMessage()));
        // Log the throwable
        try
        {
            com.crashlytics.android.Crashlytics.logException(throwable);
        }
        catch (Error | Exception ignored)
        {
            // Do nothing
        }
    }
}
