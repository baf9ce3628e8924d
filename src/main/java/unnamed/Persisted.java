package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances are stored (serialized or packed), so its fields must stay
 * readable by later versions.
 */
@Documented
@Target(ElementType.TYPE)
public @interface Persisted {
}
