/*
 * Builds SQL text for parameterised statements. The append helpers write double-quoted
 * identifiers, comma-separated lists and ? placeholders into a StringBuilder and return it for
 * chaining. The build methods combine them into INSERT, DELETE and UPDATE strings whose values are
 * bound later through the placeholders.
 */
package app.sql;

public class SqlBuilder {

    public static StringBuilder appendQuoted(StringBuilder sb, String s) {
        // s is added between double quotes exactly as given; a null s appears as the text null.
        sb.append('"').append(s).append('"');
        return sb;
    }

    public static StringBuilder appendEqualsPlaceholders(StringBuilder sb, String[] cols) {
        // Each column becomes "col"=?, joined by commas with none after the last; an empty array
        // adds nothing.
        for (int i = 0; i < cols.length; i++) {
            appendQuoted(sb, cols[i]);
            sb.append("=?");
            if (i < cols.length - 1) sb.append(',');
        }
        return sb;
    }

    public static StringBuilder appendQualified(StringBuilder sb, String table, String col) {
        // table is appended without quotes, so callers pass it already quoted: the table "book"
        // and column id give "book"."id".
        sb.append(table).append(".\"").append(col).append('"');
        return sb;
    }

    public static StringBuilder appendQuotedList(StringBuilder sb, String[] cols) {
        for (int i = 0; i < cols.length; i++) {
            sb.append('"').append(cols[i]).append('"');
            if (i < cols.length - 1) sb.append(',');
        }
        return sb;
    }

    public static StringBuilder appendPlaceholders(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            // Writes count placeholders separated by commas, for example 3 gives ?,?,?; a count of
            // zero or less writes nothing.
            if (i < count - 1) sb.append("?,"); else sb.append('?');
        }
        return sb;
    }

    public static StringBuilder appendQualifiedEqualsPlaceholders(StringBuilder sb, String table, String[] cols) {
        for (int i = 0; i < cols.length; i++) {
            appendQualified(sb, table, cols[i]);
            sb.append("=?");
            if (i < cols.length - 1) sb.append(',');
        }
        return sb;
    }

    /** Build an INSERT statement with quoted column names and placeholders. */
    public static String buildInsert(String prefix, String table, String[] columns) {
        // prefix is copied as is and the quoted table follows it directly, so prefix must end with
        // a space: INSERT INTO with a trailing space, table book and columns id and name give
        // INSERT INTO "book" ("id","name") VALUES (?,?); columns must not be null.
        StringBuilder sb = new StringBuilder(prefix);
        sb.append('"').append(table).append('"').append(" (");
        appendQuotedList(sb, columns);
        sb.append(") VALUES (");
        appendPlaceholders(sb, columns.length);
        sb.append(')');
        return sb.toString();
    }

    /** Build a DELETE statement. If whereCols is null or empty no WHERE clause will be added. */
    public static String buildDelete(String table, String[] whereCols) {
        // The table is quoted once here, and that quoted form is reused to qualify the columns:
        // book with id gives DELETE FROM "book" WHERE "book"."id"=?.
        String t = '"' + table + '"';
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(t);
        if (whereCols != null && whereCols.length > 0) {
            sb.append(" WHERE ");
            appendQualifiedEqualsPlaceholders(sb, t, whereCols);
        }
        return sb.toString();
    }

    /** Build an UPDATE statement. */
    public static String buildUpdate(String table, String[] setCols, String[] whereCols) {
        // setCols must not be null and is written unqualified, while the where columns are
        // qualified: book, name and id give UPDATE "book" SET "name"=? WHERE "book"."id"=?.
        String t = '"' + table + '"';
        StringBuilder sb = new StringBuilder("UPDATE ").append(t).append(" SET ");
        appendEqualsPlaceholders(sb, setCols);
        if (whereCols != null && whereCols.length > 0) {
            sb.append(" WHERE ");
            appendQualifiedEqualsPlaceholders(sb, t, whereCols);
        }
        return sb.toString();
    }
}
