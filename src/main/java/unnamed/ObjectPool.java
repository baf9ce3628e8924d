package unnamed;

import java.io.Closeable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Pool of objects that can exist on their own
 * Makes sure that the same object is not retrieved twice
 */
public abstract class ObjectPool<T> {

	/**
	 * A concurrent queue, so threads can acquire and release without locking. A handed-out object
	 * is not in the queue until it is closed.
	 */
	protected final Queue<PooledObject<T>> pool = new ConcurrentLinkedQueue<>();

	public PooledObject<T> acquire() {

		// An empty pool creates a new object instead of blocking. The pool therefore grows to the
		// highest number of objects in use at once.
		PooledObject<T> object = pool.poll();
		if (object == null) {
			AppLog.debug(this, "Object cache exhausted, creating new one");

			T newObject = create();
			object = new PooledObject<>(this, newObject);
		}

		return object;
	}

	protected abstract T create();

	protected void release(PooledObject<T> object) {
		pool.offer(object);
	}

	public static class PooledObject<T>
		implements Closeable {
		public final T object;
		private final ObjectPool<T> owner;

		PooledObject(ObjectPool<T> owner, T object) {
			this.owner = owner;
			this.object = object;
		}

		/**
		 * Closing returns the wrapper to its pool. Using it after close can hand the same object
		 * to two holders.
		 */
		@Override
		public void close() {
			owner.release(this);
		}
	}
}
