/*
 * Holds one annotated field's reflection handle, column name, type code and flags; TableSchema
 * fills it in, and new entries start at code 8.
 */
package unnamed;

import java.lang.reflect.Field;

public class FieldInfo {
    public Field field;
    public String columnName;
    int columnType;
    boolean isPrimitive;
    public boolean nullable;
    public boolean primaryKey;

    FieldInfo(Field field, String columnName) {
        this(field, columnName, 8);
    }

    private FieldInfo(Field field, String columnName, int columnType) {
        this.field = field;
        this.columnName = columnName;
        this.columnType = columnType;
    }
}
