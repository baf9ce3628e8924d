/*
 * Tracks whether the screen is on and records each on period as a ScreenSession in the
 * EntityStore. start() reads the initial state from PowerManager, opens a session if the screen is
 * already on, and creates the broadcast receiver. Engine message 1001 pulls the queued intent into
 * processReceiverIntent(). That method first updates the stored session, then records the new
 * state, then notifies listeners. stop() unregisters the receiver and drops the singleton, so a
 * later getInstance() starts from state 0 with no sessions.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.PowerManager;

import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;

import java.util.Date;

/**
 * ScreenStateMonitor is responsible for tracking screen state.
 */
public class ScreenStateMonitor extends BaseMonitor implements ScreenSessionProvider {
    private static final String TAG = "ScreenStateMonitor";

    /**
     * Set to null in stop(), so the object returned before stop must not be reused after it.
     */
    private static ScreenStateMonitor instance;

    // 0 = unknown, 1 = on, 2 = off
    private int screenState = 0;

    /**
     * openSession is non-null only between a screen-on and the next screen-off. lastSession keeps
     * the most recently opened session even after it has been closed.
     */
    private ScreenSession openSession;
    private ScreenSession lastSession;

    private ScreenStateReceiver screenReceiver;

    /**
     * Private constructor use getInstance().
     */
    private ScreenStateMonitor() {
        // nothing yet
    }

    /**
     * Gets singleton instance or creates one if doesn't exist.
     * @return ScreenStateMonitor
     */
    public static synchronized ScreenStateMonitor getInstance() {
        if (null == instance) {
            TbirdLogger.logDebug(TAG, "<--> getInstance(++ CREATED ++)");
            instance = new ScreenStateMonitor();
        }
        return instance;
    }

    /**
     * Starts internal monitoring of screen state.
     * @param registry ComponentRegistry
     * @throws SdkException SdkException
     */
    @Override
    public synchronized void start(ComponentRegistry registry)
            throws EngineCancelledException {
        TbirdLogger.logDebug(TAG, "--> start()");
        super.start(registry);

        determineScreenState();
        // Here screenState is already 1 while openSession is still null, so updateSession skips
        // its no-change branch and inserts a new session.
        if (1 == screenState) { // open a session when the screen is already on
            updateSession(screenState);
        }

        screenReceiver = new ScreenStateReceiver(registry);

        TbirdLogger.logDebug(TAG, "<-- start()");
    }

    /**
     * Stops the monitoring and releases used resources.
     */
    @Override
    public void stop() {
        TbirdLogger.logDebug(TAG, "--> stop()");

        // The receiver is released before super.stop(), and only if the monitor was started.
        synchronized (this) {
            if (isStarted()) {
                if (null != screenReceiver) {
                    screenReceiver.unregister();
                    screenReceiver = null;
                }
            }
        }

        super.stop();

        synchronized (ScreenStateMonitor.class) {
            instance = null;
        }

        TbirdLogger.logDebug(TAG, "<-- stop()");
    }

    /**
     * Processes internal engine messages.
     * @param e android.os.Message
     * @return <code>true</code> if processMessage was handled here and should not be called
     * further or <code>false</code> otherwise
     */
    @Override
    protected boolean handleEngineMessage(Message e) {
        TbirdLogger.logDebug(TAG,
                TbirdLogger.format("--> processMessage(%d)", e.what));

        // Message 1001 is handled only when the base class declines it; the method returns true in
        // every case.
        if (!super.handleEngineMessage(e)) {
            switch (e.what) {
                case 1001:
                    processReceiverIntent(pollReceiverIntent());
                    break;
                default:
                    TbirdLogger.logWarning(TAG,
                            TbirdLogger.format("[%d] was unexpected", e.what));
                    break;
            }
        }

        TbirdLogger.logDebug(TAG, "<-- processMessage()");
        return true;
    }

    /**
     * Processes collected broadcast intent.
     * @param intent android.content.Intent
     */
    @Override
    public void processReceiverIntent(Intent intent) {
        super.processReceiverIntent(intent);

        String action = BroadcastActions.filterBroadcastAction(intent.getAction());
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                // updateSession runs before screenState is assigned because it compares the new
                // state with the old one. For example, a repeated screen-on with a session open (1
                // == 1) does nothing, while on after off (1 vs 2) opens a new session.
                updateSession(1);
                screenState = 1;
                notifyScreenOn();
                break;
            case Intent.ACTION_SCREEN_OFF:
                updateSession(2);
                screenState = 2;
                notifyScreenOff();
                break;
            default:
                TbirdLogger.logError(TAG,
                        TbirdLogger.format("[%s] was unexpected", action));
                break;
        }
    }

    @Override
    public int getScreenState() {
        return screenState;
    }

    @Override
    public ScreenSession getScreenSession() {
        return openSession;
    }

    @Override
    public ScreenSession getLastScreenSession() {
        return lastSession;
    }

    /**
     * Determines initial screen state.
     */
    private void determineScreenState() {
        // If getSystemService returns null, screenState stays 0 and start() opens no session.
        PowerManager powerManager = (PowerManager) getEngineRequest().getContext()
                .getSystemService(Context.POWER_SERVICE);
        TbirdLogger.logInfo(TAG,
                "determineScreenState(): getSystemService() -> POWER_SERVICE");

        if (null != powerManager) {
            screenState = (powerManager.isScreenOn()) ? 1 : 2;
        }
    }

    /**
     * Sends notification about screen status change (ON).
     */
    private void notifyScreenOn() {
        // Every registered listener must be a BaseReportRequest, or the cast throws
        // ClassCastException. Holding the items lock blocks list changes during the loop.
        synchronized (items) {
            for (MonitorListener listener : items) {
                ((BaseReportRequest) listener).onPreparePayload();
            }
        }
    }

    /**
     * Sends notification about screen status change (Off).
     */
    private void notifyScreenOff() {
        synchronized (items) {
            for (MonitorListener listener : items) {
                ((BaseReportRequest) listener).onPayloadSent();
            }
        }
    }

    /**
     * Updates ScreenSession.
     * @param state int
     */
    private void updateSession(int state) {
        final EntityStore store = getEntityStore();

        Date currentDate = TimeUtils.currentTime();
        int currentOffset = TimeUtils.getTimeZoneOffset();

        // For a screen-off while no session is open, no branch matches, so nothing is stored.
        if (state == screenState && null != openSession) {
            // No state change, nothing to do
        } else if (1 == state) {
            // Start and end are both set to now, so the stored row has zero length until
            // screen-off updates its end.
            ScreenSession session = new ScreenSession();

            session.setStartTime(currentDate);
            session.setStartTimeZoneOffset(currentOffset);
            session.setEndTime(currentDate);
            session.setEndTimeZoneOffset(currentOffset);

            store.insertSession(session);

            openSession = session;
            lastSession = openSession;
        } else if (null != openSession) {
            openSession.setEndTime(currentDate);
            openSession.setEndTimeZoneOffset(currentOffset);
            store.updateSession(openSession);
            openSession = null;
        }
    }
}
