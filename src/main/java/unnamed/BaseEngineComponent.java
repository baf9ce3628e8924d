package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Base class for all engine collector and controllers
 */
public abstract class BaseEngineComponent implements Cancellable {

    private ComponentRegistry engineRequest;
    private HandlerThread handlerThread;
    private Looper looper;
    private Handler mHandler;

    protected BaseEngineComponent() {
    }

    /**
     * Start the base engine component with the specified engine request. If this method isn't called
     * nothing else will work.
     *
     * @param engineRequest Request object containing all of the engine configuration
     * @throws EngineCancelledException if the engine request is already cancelled
     */
    public synchronized void start(ComponentRegistry engineRequest)
            throws EngineCancelledException {

        // The request is stored before the cancel check, so a cancelled start still leaves the
        // request attached until stop.
        this.engineRequest = engineRequest;

        if (engineRequest.isCancelled()) {
            throw new EngineCancelledException(
                    "Engine cancelled - starting procedure stopped");
        }

        // The thread is named after the concrete subclass, so each component gets its own
        // identifiable looper thread.
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        // getLooper blocks until the new thread has prepared its looper.
        looper = handlerThread.getLooper();

        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // The return value is ignored; it only matters to overrides that chain through
                // super.
                BaseEngineComponent.this.handleEngineMessage(msg);
            }
        };

    }


    /**
     * Is this Engine cancelled?
     *
     * @return true if cancelled else false
     */
    @Override
    public boolean isCancelled() {
        // Before start, or after stop, engineRequest is null and this reports not cancelled.
        boolean cancelled = engineRequest != null && engineRequest.isCancelled();
        if (cancelled) {
            TbirdLogger.logInfo("BaseEngineComponent", "Cancelling out of " + getClass().getSimpleName());
        }
        return cancelled;
    }

    /**
     * Stop the base engine component
     */
    public void stop() {
        HandlerThread threadToStop;
        synchronized (this) {
            // Quit the looper so that no further messages are processed
            threadToStop = handlerThread;

            if (looper != null) {
                // quitSafely lets messages that are already due finish, then drops the delayed
                // ones.
                looper.quitSafely();
            }
        }

        // Wait for the handler thread to finish, outside the lock and unless called from it
        if ((threadToStop != null) && (Thread.currentThread().getId() != threadToStop.getThreadId())) {
            try {
                // An interrupt ends the wait early and the fields are cleared anyway; the
                // interrupt flag is not restored.
                threadToStop.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (this) {
            // Clear cached information
            engineRequest = null;
            handlerThread = null;
            looper = null;
            mHandler = null;
        }
    }

    /**
     * Should be overridden to handle engine messages.
     *
     * @param message the message received by the engine's handler
     * @return true, if the message was handled
     */
    protected boolean handleEngineMessage(Message message) {
        return false;
    }

    /**
     * Returns the timer manager of the engine request
     *
     * @return the engine request's timer manager
     */
    protected TimerManager getTimerManager() {
        // These getters dereference the request, so they throw NullPointerException before start
        // or after stop.
        return getEngineRequest().getTimerManager();
    }

    /**
     * Returns the entity store of the engine request
     *
     * @return the engine request's entity store
     */
    protected EntityStore getEntityStore() {
        return getEngineRequest().getEntityStore();
    }

    /**
     * Get the android context that this engine is using
     *
     * @return Context for the engine
     */
    public Context getContext() {
        return getEngineRequest().getContext();
    }

    /**
     * Is this engine started?
     *
     * @return true if started else false
     */
    public synchronized boolean isStarted() {
        // Only mHandler decides this, so the component reads as started from the end of start
        // until stop clears it.
        return mHandler != null;
    }

    /**
     * Get the engine handler
     *
     * @return the handler used
     */
    protected synchronized Handler getHandler() {
        return mHandler;
    }

    /**
     * Get the request that this engine was started with
     *
     * @return the engine request
     */
    protected ComponentRegistry getEngineRequest() {
        return engineRequest;
    }

    public void sendEmptyMessage(int what) {
        sendMessage(what, null);
    }

    /**
     * Sends a message using the engine's handler
     *
     * @param what    the message id
     * @param message the object to send
     */
    protected void sendMessage(int what, Object message) {
        Handler h = getHandler();
        // Messages sent before start or after stop are dropped silently.
        if (h != null) {
            Message m = h.obtainMessage(what);
            m.obj = message;
            h.sendMessage(m);
        }
    }

    /**
     * Gets the event monitor associated with this engine.
     *
     * @param engineId the id of the monitor
     * @return the monitor, or null if there is none
     */
    protected EventMonitor getMonitor(int engineId) {
        return getEngineRequest().getCounter(engineId);
    }

    /**
     * Adds or removes a listener on the specified monitor
     *
     * @param monitor the monitor to check for state
     * @param listener    The listener to send when the state is achieved
     * @param isOnlyOne   true to add the listener, false to remove it
     */
    private void setListener(int monitor, MonitorListener listener,
                             boolean isOnlyOne) {
        EventMonitor evMon;
        evMon = getMonitor(monitor);
        if (evMon != null) {
            // isOnlyOne chooses between adding and removing the listener; it is not a uniqueness
            // rule.
            if (isOnlyOne) {
                evMon.addListener(listener);
            } else {
                evMon.removeListener(listener);
            }
        }
    }

    /**
     * Adds a listener on the specified monitor
     *
     * @param monitor  the monitor to check for state
     * @param listener The listener to send when the state is achieved
     */
    protected void addMonitorListener(int monitor, MonitorListener listener) {
        if (!isEngineStopped()) {
            setListener(monitor, listener, true);
        }
    }

    /**
     * Removes a listener on the specified monitor
     *
     * @param monitor  the monitor to check for state
     * @param listener The listener to send when the state is achieved
     */
    protected void removeMonitorListener(int monitor, MonitorListener listener) {
        setListener(monitor, listener, false);
    }

    /**
     * Is the engine disabled?
     *
     * @return true if disabled else false
     */
    protected boolean isEngineStopped() {
        // Throws if called before start or after stop, because the request is then null.
        return getEngineRequest().isDisabled();
    }

    /**
     * Is the engine request offline?
     *
     * @return true if offline else false
     */
    protected boolean isEngineOffline() {
        return getEngineRequest().isOffline();
    }
}
