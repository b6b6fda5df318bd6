// Small working replacement for LitePal's LitePalSupport: save() stores the model's plain fields as a new row in SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A model's table is named after its class, with one column per declared non-static field of type
 * String, int, long, boolean, float or double (other fields are not stored). As in LitePal, a field
 * named "id" is the auto-increment key: save() leaves it out and sets it to the new row's id. The
 * table is created when missing, in the database file "litepal.db" of the running application.
 * findAll, deleteAll and delete() read and remove rows as LitePal's do; a table that was never
 * saved to holds no rows.
 */
public class LitePalSupport {
    private static final String DB_NAME = "litepal.db";

    public boolean save() {
        String table = getClass().getSimpleName();
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                String name = field.getName();
                if (name.equals("id")) {
                    idField = field;
                    continue;
                }
                Class<?> type = field.getType();
                Object value = field.get(this);
                if (type == String.class) {
                    create.append(", ").append(name).append(" TEXT");
                    values.put(name, (String) value);
                } else if (type == int.class || type == long.class) {
                    create.append(", ").append(name).append(" INTEGER");
                    values.put(name, ((Number) value).longValue());
                } else if (type == boolean.class) {
                    create.append(", ").append(name).append(" INTEGER");
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (type == float.class || type == double.class) {
                    create.append(", ").append(name).append(" REAL");
                    values.put(name, ((Number) value).doubleValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        create.append(")");

        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL(create.toString());
            long rowId = db.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            if (idField != null) {
                if (idField.getType() == int.class) {
                    idField.setInt(this, (int) rowId);
                } else if (idField.getType() == long.class) {
                    idField.setLong(this, rowId);
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.close();
        }
    }

    /** Every row of the model's table, with each stored field (and id) set, in row order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        List<T> result = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        try {
            if (!hasTable(db, modelClass)) {
                return result;
            }
            Cursor cursor = db.query(modelClass.getSimpleName(), null, null, null, null, null, "id");
            try {
                while (cursor.moveToNext()) {
                    T model = modelClass.getDeclaredConstructor().newInstance();
                    for (Field field : modelClass.getDeclaredFields()) {
                        int column = cursor.getColumnIndex(field.getName());
                        if (Modifier.isStatic(field.getModifiers()) || column < 0) {
                            continue;
                        }
                        field.setAccessible(true);
                        Class<?> type = field.getType();
                        if (type == String.class) {
                            field.set(model, cursor.getString(column));
                        } else if (type == int.class) {
                            field.setInt(model, cursor.getInt(column));
                        } else if (type == long.class) {
                            field.setLong(model, cursor.getLong(column));
                        } else if (type == boolean.class) {
                            field.setBoolean(model, cursor.getInt(column) != 0);
                        } else if (type == float.class) {
                            field.setFloat(model, cursor.getFloat(column));
                        } else if (type == double.class) {
                            field.setDouble(model, cursor.getDouble(column));
                        }
                    }
                    result.add(model);
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            db.close();
        }
    }

    /**
     * Deletes the rows matching conditions (a where clause with "?" placeholders, then its values),
     * or every row when none are given. Returns the number deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = openDatabase();
        try {
            if (!hasTable(db, modelClass)) {
                return 0;
            }
            String where = conditions.length > 0 ? conditions[0] : null;
            String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
            return db.delete(modelClass.getSimpleName(), where, args);
        } finally {
            db.close();
        }
    }

    /** Deletes this model's row, found by its id field. Returns the number deleted. */
    public int delete() {
        try {
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            return deleteAll(getClass(), "id = ?", String.valueOf(((Number) idField.get(this)).longValue()));
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static boolean hasTable(SQLiteDatabase db, Class<?> modelClass) {
        return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?",
                new String[]{modelClass.getSimpleName()}) > 0;
    }

    /** The app never calls LitePal.initialize, so the running application is found through ActivityThread. */
    private static SQLiteDatabase openDatabase() {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
        return context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }
}
