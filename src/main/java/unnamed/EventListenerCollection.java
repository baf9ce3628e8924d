/*
 * Keeps listeners in a list guarded by the collection's own lock, so add, remove and clear wait
 * while a caller holding that lock iterates.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The listeners of an engine component, in the order they were added. Callers synchronize on the
 * collection while they iterate it.
 */
public class EventListenerCollection<T> implements Iterable<T> {

    private final List<T> listeners = new ArrayList<>();

    public synchronized void addListener(T listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(T listener) {
        // Removes only the first equal entry, so a listener added twice stays registered once.
        listeners.remove(listener);
    }

    public synchronized void clear() {
        listeners.clear();
    }

    @Override
    public Iterator<T> iterator() {
        // Returns the live list's iterator without taking the lock; it sees later changes
        // directly, which is why iteration must hold the lock.
        return listeners.iterator();
    }
}
