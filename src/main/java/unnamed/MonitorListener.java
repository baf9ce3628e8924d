package unnamed;

/**
 * A listener registered with an EventMonitor. Each monitor casts its listeners to the type it
 * notifies (TimeChangeListener, BaseReportRequest).
 */
public interface MonitorListener {
}
