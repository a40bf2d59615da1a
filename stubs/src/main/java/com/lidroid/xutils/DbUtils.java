/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small object store over
 * SQLite with the members this project calls. One table per entity class, named after it; each
 * field of type String, int or long is a column; the int field "id" is the row key.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * This opens a new handle on every call, whereas xUtils' DbUtils.create hands back the one
     * instance it keeps for each database name.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public <T> T findFirst(Class<T> type, String column, Object value) throws DbException {
        List<T> rows = query(type, column + "=?", new String[]{String.valueOf(value)}, " limit 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return query(type, null, null, "");
    }

    public void update(Object entity) throws DbException {
        try {
            table(entity.getClass());
            db.update(entity.getClass().getSimpleName(), values(entity), "id=?",
                    new String[]{String.valueOf(idField(entity.getClass()).getInt(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            table(entity.getClass());
            Field id = idField(entity.getClass());
            if (id.getInt(entity) > 0) {
                update(entity);
            } else {
                id.setInt(entity, (int) db.insertOrThrow(entity.getClass().getSimpleName(), null, values(entity)));
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String where, String[] args, String limit) throws DbException {
        List<T> rows = new ArrayList<T>();
        try {
            table(type);
            // The table is named after the class's simple name, whereas xUtils, for a class
            // without a @Table annotation, uses the full class name with its dots turned into
            // underscores.
            String sql = "select * from " + type.getSimpleName() + (where != null ? " where " + where : "") + limit;
            Cursor c = db.rawQuery(sql, args);
            try {
                while (c.moveToNext()) {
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
                    rows.add(row);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return rows;
    }

    private void table(Class<?> type) {
        StringBuilder sql = new StringBuilder("create table if not exists " + type.getSimpleName()
                + "(id integer primary key autoincrement");
        for (Field f : columns(type)) {
            if (!f.getName().equals("id")) {
                sql.append(',').append(f.getName()).append(f.getType() == String.class ? " text" : " integer");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            if (!f.getName().equals("id")) {
                Object v = f.get(entity);
                values.put(f.getName(), v == null ? null : v.toString());
            }
        }
        return values;
    }

    private static Field idField(Class<?> type) throws NoSuchFieldException {
        Field id = type.getDeclaredField("id");
        id.setAccessible(true);
        return id;
    }

    /**
     * Only String, int and long fields become columns and any other field is skipped, whereas
     * xUtils also maps types such as boolean, double and Date through its column converters.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            Class<?> t = f.getType();
            if (!Modifier.isStatic(f.getModifiers()) && (t == String.class || t == int.class || t == long.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }
}
