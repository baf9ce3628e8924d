package unnamed;

/**
 * Listener of system time and time zone changes.
 */
@SuppressWarnings("PMD.AbstractNaming")
public abstract class TimeChangeListener implements MonitorListener {
    /**
     * Defines action on time change notification.
     */
    public abstract void onTimeChanged();

    /**
     * Defines action on time zone change notification.
     */
    public abstract void onTimezoneChanged();
}
