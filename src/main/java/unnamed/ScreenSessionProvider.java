/*
 * Read-only surface of the screen monitor: the current state code plus the current and previous
 * ScreenSession entities.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;

/**
 * Screen monitor as the engine's other parts see it (ScreenStateMonitor, monitor 0).
 */
public interface ScreenSessionProvider extends EventMonitor {
    int getScreenState();

    ScreenSession getScreenSession();

    ScreenSession getLastScreenSession();
}
