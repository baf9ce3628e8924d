/*
 * Binds one Java value to a SQLite statement parameter, choosing the bind method from the value's
 * runtime type.
 */
package com.weltaza.astro.util;

import android.database.sqlite.SQLiteProgram;

public final class SqlUtils {
  /**
   * Byte, Short, Integer and Long widen to long, and Boolean binds as 1 or 0. Float widens to
   * double, byte[] binds as a blob, and any other object binds as its toString(). The position
   * follows SQLite's 1-based parameter numbering.
   */
  public static void bindValue(SQLiteProgram statement, int position, Object value) {
    if (value == null) {
      statement.bindNull(position);
    } else if (value instanceof Long) {
      statement.bindLong(position, (Long)value);
    } else if (value instanceof Integer) {
      statement.bindLong(position, (Integer)value);
    } else if (value instanceof Short) {
      statement.bindLong(position, (Short)value);
    } else if (value instanceof Byte) {
      statement.bindLong(position, (Byte)value);
    } else if (value instanceof Boolean) {
      statement.bindLong(position, BooleanUtils.toLong((Boolean)value));
    } else if (value instanceof byte[]) {
      statement.bindBlob(position, (byte[])value);
    } else if (value instanceof Float) {
      statement.bindDouble(position, ((Number)value).floatValue());
    } else if (value instanceof Double) {
      statement.bindDouble(position, ((Number)value).doubleValue());
    } else {
      statement.bindString(position, value.toString());
    }
  }
}
