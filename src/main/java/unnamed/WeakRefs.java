package unnamed;

import java.lang.ref.WeakReference;

/**
 * Utility methods to simplify syntax of creating weak references
 */
@SuppressWarnings("unused")
public final class WeakRefs {
    
    /**
     * Gives a WeakReference whose type is inferred from the argument.
     */
    public static final <T> WeakReference<T> createWeakRef(T object) {
        return new WeakReference<T>(object);
    }
    
}
