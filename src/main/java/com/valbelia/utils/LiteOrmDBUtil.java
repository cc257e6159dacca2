/*
 * Maps objects to SQLite tables by reflection. Each class gets a table named after its simple
 * name, with columns for its own non-static, non-transient fields, created on first use. Reads
 * build objects through the no-arg constructor and set each field from its column; writes turn the
 * fields into ContentValues. Every public call goes through db, which opens the shared database
 * and makes sure the table exists.
 */
package com.valbelia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps plain objects in SQLite, one table per class and one column per field; the field "id" is
 * the row's key.
 */
public class LiteOrmDBUtil {
    private static final String DB_NAME = "liteorm.db";
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    private static synchronized SQLiteDatabase db(Class<?> cla) {
        Context context = BTNotificationApplication.getInstance();
        // The helper is rebuilt when the application instance differs from the one it was made
        // with.
        if (sHelper == null || sContext != context) {
            sContext = context;
            // Schema version 1 with empty callbacks, because the tables are created per class by
            // the statement below rather than in onCreate.
            sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + cla.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(cla)) {
            if (!f.getName().equals("id")) {
                // Only String maps to TEXT; every other type, including boolean and long, gets
                // INTEGER.
                sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    /**
     * Takes only the class's own declared fields, so fields from superclasses are not stored.
     */
    private static List<Field> fields(Class<?> cla) {
        List<Field> list = new ArrayList<>();
        for (Field f : cla.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    public static <T> List<T> getQueryAll(Class<T> cla) {
        return getQueryByWhere(cla, null);
    }

    public static <T> List<T> getQueryByWhere(Class<T> cla, String where, String... args) {
        List<T> list = new ArrayList<>();
        // Rows come back in id order, and where uses ? placeholders bound to args.
        try (Cursor c = db(cla).query(cla.getSimpleName(), null, where, args, null, null, "id")) {
            while (c.moveToNext()) {
                // Needs an accessible no-arg constructor; if there is none, the
                // ReflectiveOperationException is rethrown as IllegalStateException.
                T item = cla.newInstance();
                for (Field f : fields(cla)) {
                    int i = c.getColumnIndex(f.getName());
                    if (f.getType() == String.class) {
                        f.set(item, c.getString(i));
                    } else if (f.getType() == boolean.class) {
                        f.setBoolean(item, c.getInt(i) != 0);
                    } else if (f.getType() == long.class) {
                        f.setLong(item, c.getLong(i));
                    } else {
                        // Any other field type is read with getInt.
                        f.setInt(item, c.getInt(i));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public static long insert(Object item) {
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return db(item.getClass()).insert(item.getClass().getSimpleName(), null, values(item));
    }

    public static int update(Object item) {
        ContentValues values = values(item);
        // Returns the number of rows changed, matching on id.
        return db(item.getClass()).update(item.getClass().getSimpleName(), values, "id=?",
                new String[]{values.getAsString("id")});
    }

    private static ContentValues values(Object item) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(item.getClass())) {
                Object v = f.get(item);
                // An id of 0 is left out so that AUTOINCREMENT assigns one on insert; the cast
                // requires the id field to be numeric.
                if (f.getName().equals("id") && ((Number) v).longValue() == 0) {
                    continue;
                }
                if (v instanceof Boolean) {
                    // Booleans are stored as 1 or 0, which matches the != 0 read in
                    // getQueryByWhere.
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else {
                    // Other values go in as strings, and SQLite's INTEGER columns convert numeric
                    // text back to numbers.
                    values.put(f.getName(), v == null ? null : String.valueOf(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
