/*
 * Maps plain objects to rows through one shared helper that getInstance creates. Each public call
 * first goes through table(), which reflects over the class once, creates or widens its table and
 * caches the result. The call then builds its SQL with SqlBuilder and binds field values through
 * bind; reads fill new instances through newInstance and readColumn. All public operations are
 * synchronized on the helper, so they run one at a time, and an error inside a statement is
 * printed and turned into -1 or 0 rather than thrown.
 */
package app.landevex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.umeng.umzid.pro.av;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sql.SqlBuilder;

/**
 * A small object store on SQLite: each model class has its own table, named after the class, with
 * one column per instance field. The field marked {@link PrimaryKey} (or {@code av.b}, a key the
 * database assigns) identifies a row; fields marked {@code av.a} are indexed. Numbers and booleans
 * are stored as integers or reals, strings as text, dates as milliseconds and any other value as
 * JSON text. Tables are created, and new fields added as columns, on first use. Every value is
 * bound as a statement parameter.
 */
public class TaskDatabase extends SQLiteOpenHelper {

    /**
     * Marks the field that identifies a row. Inserting an object whose key is already stored
     * replaces the stored row.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface PrimaryKey {
    }

    private static final String DB_NAME = "task.db";
    private static final int DB_VERSION = 1;

    /**
     * volatile so that the double-checked test in getInstance sees a fully built helper from any
     * thread.
     */
    private static volatile TaskDatabase instance;

    /**
     * Per-class mapping cache filled by table(). It is only reached from the synchronized public
     * methods, so it has no lock of its own, and a class's table is created or altered only the
     * first time that class is seen in this process.
     */
    private final Map<Class<?>, Table> tables = new HashMap<>();
    private final Gson gson = new Gson();

    private TaskDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static TaskDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskDatabase.class) {
                if (instance == null) {
                    // The application context is kept when there is one, so the long-lived helper
                    // does not hold an activity. The first caller's context is the one used from
                    // then on.
                    instance = new TaskDatabase(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created per class on first use.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Columns are added on first use of a changed class; nothing to migrate here.
    }

    /**
     * Adds every stored row of the class to the list, in insertion order.
     */
    public synchronized <T> void loadAll(List<T> list, Class<T> cls) {
        // Reflecting over the class and creating its table happen before the try, so a failure
        // there reaches the caller instead of being printed.
        Table table = table(cls);
        StringBuilder sql = new StringBuilder("SELECT * FROM ");
        SqlBuilder.appendQuoted(sql, table.name);
        sql.append(" ORDER BY rowid");
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                T item = newInstance(cls);
                // A class without a usable no-argument constructor ends the read; rows already
                // added stay in the list.
                if (item == null) {
                    break;
                }
                for (Column column : table.columns) {
                    // Columns are looked up by name, so a field with no column in the result keeps
                    // the value the constructor gave it.
                    int index = cursor.getColumnIndex(column.name);
                    if (index >= 0) {
                        readColumn(cursor, index, column, item);
                    }
                }
                list.add(item);
            }
        } catch (Exception e) {
            // An error partway through leaves the rows read so far in the list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public <T> void queryAll(List<T> list, Class<T> cls) {
        // Not synchronized itself, but loadAll takes the lock.
        loadAll(list, cls);
    }

    /**
     * Stores the object as a new row, or replaces the row with the same key. An assigned key of 0
     * is filled in by the database and written back. Returns the row id, or -1 on failure.
     */
    public synchronized long insert(Object item) {
        if (item == null) return -1;
        Table table = table(item.getClass());
        List<Column> columns = new ArrayList<>();
        for (Column column : table.columns) {
            // An assigned key that is still 0 is left out of the statement so the database picks
            // the value. A nonzero key is written as given and replaces any row with that key.
            // Example: with id 0 and title "a", only title is inserted, and if the database
            // returns row id 7, id becomes 7.
            if (column.autoKey && getLong(column, item) == 0L) {
                continue;
            }
            columns.add(column);
        }
        String sql = SqlBuilder.buildInsert("INSERT OR REPLACE INTO ", table.name, names(columns));
        SQLiteStatement statement = null;
        try {
            statement = getWritableDatabase().compileStatement(sql);
            for (int i = 0; i < columns.size(); i++) {
                bind(statement, i + 1, columns.get(i), item);
            }
            long rowId = statement.executeInsert();
            // The write-back happens only when the key was 0 before the insert. setLong writes int
            // and long fields only, and an int field receives the row id cast to int.
            if (rowId != -1 && table.key != null && table.key.autoKey && getLong(table.key, item) == 0L) {
                setLong(table.key, item, rowId);
            }
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Writes every field of the object into the row with the same key. A class without a key has
     * no row to address, so nothing is written. Returns the number of rows changed.
     */
    public synchronized int update(Object item) {
        if (item == null) return 0;
        Table table = table(item.getClass());
        if (table.key == null) return 0;
        List<Column> setColumns = new ArrayList<>();
        for (Column column : table.columns) {
            // The key only addresses the row and is never overwritten.
            if (column != table.key) {
                setColumns.add(column);
            }
        }
        // A class whose only field is its key has nothing to set.
        if (setColumns.isEmpty()) return 0;
        String sql = SqlBuilder.buildUpdate(table.name, names(setColumns), new String[]{table.key.name});
        SQLiteStatement statement = null;
        try {
            statement = getWritableDatabase().compileStatement(sql);
            int index = 1;
            for (Column column : setColumns) {
                bind(statement, index++, column, item);
            }
            // The key is bound last, after the set columns, in the same order as the names given
            // to buildUpdate.
            bind(statement, index, table.key, item);
            return statement.executeUpdateDelete();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Deletes the row with the object's key; without a key, the rows equal to the object in every
     * column. Returns the number of rows deleted.
     */
    public synchronized int delete(Object item) {
        if (item == null) return 0;
        Table table = table(item.getClass());
        List<Column> whereColumns = new ArrayList<>();
        if (table.key != null) {
            whereColumns.add(table.key);
        } else {
            // Without a key, null fields are left out of the match, so they match any stored
            // value. Primitive fields are never null and always take part. If every field is null,
            // nothing is deleted.
            for (Column column : table.columns) {
                if (value(column, item) != null) {
                    whereColumns.add(column);
                }
            }
        }
        if (whereColumns.isEmpty()) return 0;
        String sql = SqlBuilder.buildDelete(table.name, names(whereColumns));
        SQLiteStatement statement = null;
        try {
            statement = getWritableDatabase().compileStatement(sql);
            for (int i = 0; i < whereColumns.size(); i++) {
                bind(statement, i + 1, whereColumns.get(i), item);
            }
            return statement.executeUpdateDelete();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    // ------------------------------------------------------------------ mapping

    private static class Column {
        Field field;
        String name;
        String sqlType;
        boolean key;
        boolean autoKey;
        boolean indexed;
    }

    private static class Table {
        String name;
        List<Column> columns = new ArrayList<>();
        Column key;
    }

    private Table table(Class<?> cls) {
        Table table = tables.get(cls);
        if (table != null) {
            return table;
        }
        table = new Table();
        // The table is named by the simple class name, without its package.
        table.name = cls.getSimpleName();
        // The walk starts at the class itself and climbs to its superclasses, so the class's own
        // fields come first in the column order.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, transient and synthetic fields get no column.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                // Lets bind and readColumn reach private fields.
                field.setAccessible(true);
                Column column = new Column();
                column.field = field;
                column.name = field.getName();
                column.sqlType = sqlType(field.getType());
                column.autoKey = field.isAnnotationPresent(av.b.class);
                column.key = column.autoKey || field.isAnnotationPresent(PrimaryKey.class);
                column.indexed = field.isAnnotationPresent(av.a.class);
                // Only the first key field found keeps its key flags; any later one becomes a
                // plain column. Because the walk starts at the class, a key in a subclass wins
                // over one in its superclass.
                if (column.key && table.key == null) {
                    table.key = column;
                } else {
                    column.key = false;
                    column.autoKey = false;
                }
                table.columns.add(column);
            }
        }
        // The table is made ready before the mapping is cached, so a later call never sees a
        // mapping without its table.
        createTable(table);
        tables.put(cls, table);
        return table;
    }

    private void createTable(Table table) {
        SQLiteDatabase db = getWritableDatabase();
        // IF NOT EXISTS leaves an existing table unchanged, which is why its columns are then
        // compared against the fields.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        SqlBuilder.appendQuoted(sql, table.name).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            Column column = table.columns.get(i);
            if (i > 0) sql.append(',');
            sql.append(columnDefinition(column));
        }
        sql.append(')');
        db.execSQL(sql.toString());

        // A class that gained fields since its table was made gets the new columns.
        Set<String> existing = new HashSet<>();
        StringBuilder pragma = new StringBuilder("PRAGMA table_info(");
        SqlBuilder.appendQuoted(pragma, table.name).append(')');
        Cursor cursor = db.rawQuery(pragma.toString(), null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                // Names are lowercased on both sides because SQLite column names ignore case; a
                // field myId matches a column MYID.
                existing.add(cursor.getString(nameIndex).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        for (Column column : table.columns) {
            // Key columns are never added this way, since SQLite's ADD COLUMN cannot add a PRIMARY
            // KEY. Columns of fields that no longer exist stay in the table and are ignored when
            // reading.
            if (!existing.contains(column.name.toLowerCase()) && !column.key) {
                StringBuilder alter = new StringBuilder("ALTER TABLE ");
                SqlBuilder.appendQuoted(alter, table.name).append(" ADD COLUMN ");
                alter.append(columnDefinition(column));
                db.execSQL(alter.toString());
            }
            // The index name joins the table and column names, and IF NOT EXISTS makes repeating
            // this on every first use harmless.
            if (column.indexed) {
                StringBuilder index = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                SqlBuilder.appendQuoted(index, "idx_" + table.name + "_" + column.name).append(" ON ");
                SqlBuilder.appendQuoted(index, table.name).append(" (");
                SqlBuilder.appendQuoted(index, column.name).append(')');
                db.execSQL(index.toString());
            }
        }
    }

    private static String columnDefinition(Column column) {
        StringBuilder sb = new StringBuilder();
        SqlBuilder.appendQuoted(sb, column.name).append(' ').append(column.sqlType);
        // SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, so an assigned-key field
        // needs an integer type.
        if (column.autoKey) {
            sb.append(" PRIMARY KEY AUTOINCREMENT");
        } else if (column.key) {
            sb.append(" PRIMARY KEY");
        }
        return sb.toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        // Every type not listed above, such as char, enums or collections, gets TEXT, matching the
        // JSON text that bind writes for them.
        return "TEXT";
    }

    private static String[] names(List<Column> columns) {
        String[] names = new String[columns.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns.get(i).name;
        }
        return names;
    }

    private Object value(Column column, Object item) {
        try {
            // An access failure gives null, the same as a null field.
            return column.field.get(item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    private long getLong(Column column, Object item) {
        Object value = value(column, item);
        // A non-number value, including null, counts as 0, which insert treats as a key not yet
        // assigned.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    private void setLong(Column column, Object item, long value) {
        try {
            Class<?> type = column.field.getType();
            // Fields of other types are left unchanged.
            if (type == int.class || type == Integer.class) {
                column.field.set(item, (int) value);
            } else if (type == long.class || type == Long.class) {
                column.field.set(item, value);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void bind(SQLiteStatement statement, int index, Column column, Object item) {
        Object value = value(column, item);
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Date) {
            statement.bindLong(index, ((Date) value).getTime());
        } else if (value instanceof String) {
            statement.bindString(index, (String) value);
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, gson.toJson(value));
        }
    }

    private void readColumn(Cursor cursor, int index, Column column, Object item) {
        // A NULL column leaves the field as the constructor set it.
        if (cursor.isNull(index)) {
            return;
        }
        Field field = column.field;
        Class<?> type = field.getType();
        try {
            if (type == int.class || type == Integer.class) {
                field.set(item, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(item, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(item, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                field.set(item, (byte) cursor.getInt(index));
            } else if (type == boolean.class || type == Boolean.class) {
                // Any nonzero integer reads back as true, matching the 1 and 0 that bind writes.
                field.set(item, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(item, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(item, cursor.getDouble(index));
            } else if (type == Date.class) {
                field.set(item, new Date(cursor.getLong(index)));
            } else if (type == String.class) {
                field.set(item, cursor.getString(index));
            } else if (type == byte[].class) {
                field.set(item, cursor.getBlob(index));
            } else {
                // The field's generic type is passed to Gson so that, for example, a List<Integer>
                // field comes back with Integer elements rather than untyped numbers.
                field.set(item, gson.fromJson(cursor.getString(index), field.getGenericType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            // Needs a no-argument constructor, which may be private; returns null when there is
            // none or it throws.
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
