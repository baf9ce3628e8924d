/*
 * Runtime annotation on a field that describes its database column: name, size, primary key,
 * nullability and uniqueness.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String columnName() default "";
    int size() default 8;
    boolean primaryKey() default false;
    boolean nullable() default true;
    boolean unique() default false;
}
