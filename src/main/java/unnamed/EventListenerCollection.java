package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listeners of an engine part. Iteration runs over a copy, so a listener may remove itself while
 * being notified.
 */
public class EventListenerCollection<T> implements Iterable<T> {
    private final List<T> listeners = new ArrayList<>();

    public synchronized void addListener(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(T listener) {
        listeners.remove(listener);
    }

    public synchronized void clear() {
        listeners.clear();
    }

    public synchronized int size() {
        return listeners.size();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return new ArrayList<>(listeners).iterator();
    }
}
