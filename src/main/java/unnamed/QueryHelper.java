/*
 * Static builders of SQL fragments. They concatenate names exactly as given, with no quoting or
 * checks, and callers place the results into larger statements.
 */
package unnamed;

import java.util.List;

/**
 * Builds the pieces of the SQL that the usage-data store runs: joins, prefixed column lists and
 * group-by lists.
 */
public class QueryHelper {

    /**
     * Adds each column as "table.column AS table_column", so rows of joined tables can be read by
     * prefixed names.
     */
    public static void addColumns(List<String> columns, String table, String[] names) {
        for (String name : names) {
            // Example: table "event" and name "id" give "event.id AS event_id", so the id columns
            // of two joined tables don't collide.
            columns.add(table + "." + name + " AS " + table + "_" + name);
        }
    }

    /**
     * "INNER JOIN right ON left.leftColumn = right.rightColumn"
     */
    public static String innerJoin(String left, String leftColumn, String right, String rightColumn) {
        // Passes the plain right table as the joined table and the left table name as the left
        // alias: innerJoin("a", "x", "b", "y") gives "INNER JOIN b ON a.x = b.y".
        return joinAliased(right, left, leftColumn, right, rightColumn);
    }

    /**
     * "LEFT JOIN right ON left.leftColumn = right.rightColumn"
     */
    public static String leftJoin(String left, String leftColumn, String right, String rightColumn) {
        return "LEFT JOIN " + right + " ON " + left + "." + leftColumn + " = " + right + "." + rightColumn;
    }

    /**
     * An inner join where the tables are named by aliases: table is "name alias".
     */
    public static String joinAliased(String table, String leftAlias, String leftColumn, String rightAlias,
            String rightColumn) {
        return "INNER JOIN " + table + " ON " + leftAlias + "." + leftColumn + " = " + rightAlias + "." + rightColumn;
    }

    /**
     * "table.a, table.b, ..."
     */
    public static String groupBy(String table, String[] columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            // The separator goes only before the second and later columns; an empty array gives an
            // empty string.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(table).append('.').append(column);
        }
        return sb.toString();
    }
}
