/*
 * Keeps objects in a static map under increasing Long ids, so they can be handed off by id and
 * later taken back with remove, which also drops the entry.
 */
package unnamed;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectCache {
	private static Long nextId = 0L;

	private static final Map<Long, Object> objects = new ConcurrentHashMap<Long, Object>();

	public static Object remove(Long id) {
		return objects.remove(id);
	}

	public static Long store(Object obj) {
		Class<? extends Object> objClass = obj.getClass();
		// Rejects non-static inner classes, whose instances hold a reference to their enclosing
		// object.
		if ((objClass.getEnclosingClass() != null) && (!Modifier.isStatic(objClass.getModifiers()))) {
			throw new RuntimeException("ObjectCache cannot hold non-static inner classes");
		}

		Long id;

		// lock on the class, since nextId is replaced on every increment
		synchronized (ObjectCache.class) {
			// Ids start at 0 and grow by one per store call.
			id = nextId;
			nextId++;
		}
		objects.put(id, obj);
		return id;
	}
}
