/*
 * Maps an annotated class to a SQL table by reflection. The constructor turns the table annotation
 * and each column-annotated declared field into FieldInfo entries, choosing a type code from the
 * annotation or the field's Java type. createTableSql, getColumnNames, fromCursorWithPrefix and
 * toContentValues all walk that same array. Only entries flagged primitive are copied to or from
 * rows, so unique and sized columns are defined in the table but never mapped.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TableSchema<T> {
    /**
     * Filled once in the constructor in getDeclaredFields order, which the JVM does not guarantee
     * to be source order.
     */
    private FieldInfo[] columns;
    /**
     * Stays null when the class lacks the Table annotation.
     */
    private String tableName;

    public TableSchema(Class<T> klass) {
        if (klass.isAnnotationPresent(Table.class)) {
            Table tableAnn = (Table) klass.getAnnotation(Table.class);
            tableName = tableAnn.tableName();
        }

        List<FieldInfo> simpleMapping = new ArrayList<>();
        Field[] fields = klass.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Column.class)) {
                Column columnAnn = field.getAnnotation(Column.class);
                // Lets private fields be read and set reflectively later.
                field.setAccessible(true);
                FieldInfo fieldInfo = new FieldInfo(field, columnAnn.columnName());
                fieldInfo.nullable = columnAnn.nullable();
                // Treated as copyable unless a unique or sized annotation clears it below.
                fieldInfo.isPrimitive = true;
                fieldInfo.primaryKey = columnAnn.primaryKey();

                // column types: 0 VARCHAR, 1 TEXT, 2 TINYINT, 3/4/6 BIGINT, 5 INTEGER, 7 REAL, 8 unmapped
                if (fieldInfo.primaryKey) {
                    // Primary keys always get code 5 and skip the other checks; createTableSql
                    // adds AUTOINCREMENT and toContentValues leaves them out.
                    fieldInfo.columnType = 5;
                } else if (columnAnn.unique()) {
                    fieldInfo.isPrimitive = false;
                    // Unique columns are defined as INTEGER but are never copied, because
                    // isPrimitive is now false.
                    fieldInfo.columnType = 5; // build as an integer
                } else if (columnAnn.size() != 8) {
                    fieldInfo.isPrimitive = false;
                    // Any size other than 8 is used directly as the type code; for example size 1
                    // gives a TEXT column that is never copied to or from rows.
                    fieldInfo.columnType = columnAnn.size();
                } else if (field.getType().equals(boolean.class)) {
                    // Booleans become TINYINT and are read back as true only when the stored value
                    // is exactly 1.
                    fieldInfo.columnType = 2;
                } else if (field.getType().equals(int.class)) {
                    fieldInfo.columnType = 5;
                } else if (field.getType().equals(String.class)) {
                    fieldInfo.columnType = 0;
                } else if (field.getType().equals(long.class)) {
                    fieldInfo.columnType = 6;
                } else if (field.getType().equals(float.class)) {
                    fieldInfo.columnType = 7;
                }

                // A field of any other type keeps code 8, which has no SQL type name in
                // createTableSql and no case in either row mapper.
                simpleMapping.add(fieldInfo);
            }
        }

        columns = simpleMapping.toArray(new FieldInfo[simpleMapping.size()]);
    }

    /**
     * Example: a primary key id and a non-null String name give "CREATE TABLE t (id INTEGER
     * PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR NOT NULL )".
     */
    public String createTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE");
        builder.append(" ");
        builder.append(tableName);
        builder.append(" (");

        boolean firstPass = true;

        for (FieldInfo col : columns) {
            String colTypeString = "";

            // The primary key clause replaces whatever type code the column has.
            if (col.primaryKey) {
                colTypeString = "INTEGER PRIMARY KEY AUTOINCREMENT";
            } else {
                switch (col.columnType) {
                    case 7: {
                        colTypeString = "REAL";
                        break;
                    }
                    case 1: {
                        colTypeString = "TEXT";
                        break;
                    }
                    case 0: {
                        colTypeString = "VARCHAR";
                        break;
                    }
                    case 2: {
                        colTypeString = "TINYINT";
                        break;
                    }
                    case 5: {
                        colTypeString = "INTEGER";
                        break;
                    }
                    case 3:
                    case 4:
                    case 6: {
                        colTypeString = "BIGINT";
                        break;
                    }
                }
            }

            // columns are NOT NULL unless marked nullable
            if (!col.nullable) {
                colTypeString += " NOT NULL";
            }

            // The separator goes before every column except the first, so no trailing comma is
            // produced.
            if (firstPass) {
                firstPass = false;

                builder.append(col.columnName);
                builder.append(" ");
                builder.append(colTypeString);
            } else {
                builder.append(", ");
                builder.append(col.columnName);
                builder.append(" ");
                builder.append(colTypeString);
            }
        }
        builder.append(" )");

        return builder.toString();
    }

    /**
     * Same order as the table definition, so the result can serve as a query projection.
     */
    public String[] getColumnNames() {
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].columnName;
        }
        return names;
    }

    public void fromCursor(T instance, Cursor cursor) {
        fromCursorWithPrefix(instance, cursor, false);
    }

    public void fromCursorWithPrefix(T instance, Cursor cursor, boolean prefixTableName) {
        try {
            for (FieldInfo info : columns) {
                if (info.isPrimitive) {
                    // With prefixTableName, table usage and column timestamp are looked up as
                    // usage_timestamp.
                    int columnIndex = cursor.getColumnIndex((prefixTableName ? (tableName + "_") : "") + info.columnName);
                    // A NULL cell leaves the field's current value untouched.
                    if (cursor.isNull(columnIndex)) {
                        continue;
                    }

                    switch (info.columnType) {
                        case 7: {
                            info.field.setFloat(instance, cursor.getFloat(columnIndex));
                            break;
                        }
                        case 1:
                        case 0: {
                            info.field.set(instance, cursor.getString(columnIndex));
                            break;
                        }
                        case 2: {
                            info.field.setBoolean(instance, cursor.getInt(columnIndex) == 1);
                            break;
                        }
                        case 5: {
                            info.field.setInt(instance, cursor.getInt(columnIndex));
                            break;
                        }
                        case 3:
                        case 4:
                        case 6: {
                            info.field.setLong(instance, cursor.getLong(columnIndex));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ContentValues toContentValues(T instance) {
        try {
            ContentValues values = new ContentValues();
            for (FieldInfo info : columns) {
                // Primary keys are skipped so the database assigns them on insert; returns null
                // only when a reflective read throws IllegalAccessException.
                if (info.isPrimitive && !info.primaryKey) {
                    switch (info.columnType) {
                        case 7: {
                            values.put(info.columnName, info.field.getFloat(instance));
                            break;
                        }
                        case 1:
                        case 0: {
                            values.put(info.columnName, (String) info.field.get(instance));
                            break;
                        }
                        case 2: {
                            values.put(info.columnName, info.field.getBoolean(instance));
                            break;
                        }
                        case 5: {
                            values.put(info.columnName, info.field.getInt(instance));
                            break;
                        }
                        case 3:
                        case 4:
                        case 6: {
                            values.put(info.columnName, info.field.getLong(instance));
                            break;
                        }
                    }
                }
            }

            return values;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
