package unnamed;

/**
 * Monitor of system time and time zone changes.
 */
public interface TimeChangeMonitor extends EventMonitor {
}
