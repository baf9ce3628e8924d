package unnamed;

import java.io.Serializable;

/**
 * Marker interface for objects that are persisted through Java serialization.
 */

public interface Persistable extends Serializable{
}
