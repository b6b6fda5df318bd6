// Small working replacement for LitePal's LitePalSupport: save() stores the model's plain fields as a new row in SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A model's table is named after its class, with one column per declared non-static field of type
 * String, int, long, boolean, float or double (other fields are not stored). As in LitePal, a field
 * named "id" is the auto-increment key: save() leaves it out and sets it to the new row's id. The
 * table is created when missing, in the database file "litepal.db" of the running application.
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
