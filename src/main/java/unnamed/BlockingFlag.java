package unnamed;

/**
 * Helper class implementing a type of waitable flag object. Multiple threads can block by
 * calling await(long) method until the flag is signalled via the signal() method - or until
 * the timeout is reached.
 */
public class BlockingFlag
{
    /**
     * Define whether the flag is auto-resetting, false by default.
     */
    private boolean autoReset;
    /**
     * Signaled status, false by default.
     */
    private boolean signaled;

    /**
     * A flag that starts unsignaled with no auto-reset, so signal() wakes every waiter and stays
     * set.
     */
    public BlockingFlag()
    {
        autoReset = false;
        signaled = false;
    }

    /**
     * Wait to be signaled until the timeout is reached.
     *
     * @param timeout Timeout in milliseconds.
     * @return True only if we gave the signal to stop waiting, otherwise false.
     */
    public synchronized boolean await(long timeout)
    {
        long startTime = System.currentTimeMillis();
        long endTime = startTime + timeout;
        long remainingMillis;
        // The loop guards against spurious wakeups and recomputes the time left. A timeout of 0 or
        // less returns the current state at once.
        while (!this.signaled && (remainingMillis = endTime - System.currentTimeMillis()) > 0)
        {
            try
            {
                // Interrupts are swallowed, and waiting continues until the deadline.
                this.wait(remainingMillis);
            }
            catch (InterruptedException ignore)
            {
            }
        }
        boolean retval = this.signaled;
        // Always false here, since nothing in this class sets autoReset.
        if (this.autoReset)
        {
            this.signaled = false;
        }
        return retval;
    }

    /**
     * Signal all threads waiting on the flag. The flag stays signaled until reset() is called.
     */
    public synchronized void signal()
    {
        this.signaled = true;
        this.notifyAll();
    }

    public synchronized void reset()
    {
        this.signaled = false;
    }
}
