/*
 * Declares the host that the broadcast receivers depend on: they check isDisabled before
 * registering or unregistering, register through getContext, and pass each received Intent to
 * handleIntent. Beyond that it exposes settings, storage, timers and per-period counters, whose
 * behaviour lies with the implementing class.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;

public interface ComponentRegistry extends Cancellable {

     Collector getSession(int type);
     void handleIntent(Intent intent);

    Context getContext();

    Context getApplicationContext();

    PlanConfig findEntity( String userId, boolean force);



    void resetCounter(int period);

    void setMode(byte mode);

    boolean isDebugCommand();

    TimerManager getTimerManager();

    EntityStore getEntityStore();

    EventMonitor getCounter(int period);

    boolean isDisabled();

    /**
     * True while check-ins must not be recorded (no intelligence consent).
     */
    boolean isReportingSuspended();

    boolean isOffline();
    boolean isEnabled();
    boolean isActive();

    MobileSubscriber getPrimaryEntity();
    PlanConfig getSecondaryEntity();

    long getTimestamp();
    void refresh();

    EngineConfig getSettings();
    
}
