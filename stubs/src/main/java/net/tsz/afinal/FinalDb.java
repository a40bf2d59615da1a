/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal), which no registry serves: a small object store over
 * SQLite with the members this project calls. One table per entity class, named after it; each field
 * of type String, int or long is a column; the field "id" (String or int) is the row key.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {
    private final SQLiteDatabase db;

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    private static final Map<String, FinalDb> opened = new HashMap<String, FinalDb>();

    /** The store of that name, opened once per database file. */
    public static synchronized FinalDb create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        FinalDb fdb = opened.get(path);
        if (fdb == null || !fdb.db.isOpen()) {
            fdb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            opened.put(path, fdb);
        }
        return fdb;
    }

    public void save(Object entity) {
        table(entity.getClass());
        db.insertOrThrow(entity.getClass().getSimpleName(), null, values(entity));
    }

    public void update(Object entity) {
        table(entity.getClass());
        db.update(entity.getClass().getSimpleName(), values(entity), "id=?", new String[]{String.valueOf(get(entity, "id"))});
    }

    public <T> T findById(Object id, Class<T> type) {
        table(type);
        Cursor c = db.rawQuery("select * from " + type.getSimpleName() + " where id=?", new String[]{String.valueOf(id)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            T row = type.getDeclaredConstructor().newInstance();
            for (Field f : columns(type)) {
                int i = c.getColumnIndex(f.getName());
                if (f.getType() == String.class) {
                    f.set(row, c.getString(i));
                } else if (f.getType() == long.class) {
                    f.setLong(row, c.getLong(i));
                } else {
                    f.setInt(row, c.getInt(i));
                }
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
    }

    public void deleteById(Class<?> type, Object id) {
        table(type);
        db.delete(type.getSimpleName(), "id=?", new String[]{String.valueOf(id)});
    }

    private void table(Class<?> type) {
        // Tables are named after the class's simple name, whereas afinal by default uses the full
        // class name with its dots turned into underscores.
        StringBuilder sql = new StringBuilder("create table if not exists " + type.getSimpleName() + "(");
        String sep = "";
        for (Field f : columns(type)) {
            boolean text = f.getType() == String.class;
            sql.append(sep).append(f.getName()).append(text ? " text" : " integer");
            // Only a field named id becomes the key, whereas afinal also accepts _id or a field
            // marked @Id.
            if (f.getName().equals("id")) {
                sql.append(text ? " primary key" : " primary key autoincrement");
            }
            sep = ",";
        }
        db.execSQL(sql.append(')').toString());
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object v = get(entity, f.getName());
            if (f.getName().equals("id") && f.getType() != String.class && ((Integer) v) <= 0) {
                continue; // a new row takes the next key
            }
            values.put(f.getName(), v == null ? null : v.toString());
        }
        return values;
    }

    private static Object get(Object entity, String name) {
        try {
            Field f = entity.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            Class<?> t = f.getType();
            // Only String, int and long fields are stored, whereas afinal also stores types such
            // as Integer, boolean, float, double and Date.
            if (!Modifier.isStatic(f.getModifiers()) && (t == String.class || t == int.class || t == long.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }
}
