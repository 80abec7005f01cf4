/* Stand-in for ActiveAndroid (not served by any registry): a row of the table named by @Table. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public abstract class Model {

    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        String table = Cache.tableOf(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : Cache.columns(getClass())) {
                String column = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(column, value.toString());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = Cache.openDatabase().insert(table, null, values);
        } else {
            Cache.openDatabase().update(table, values, "Id=?", new String[] {mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            Cache.openDatabase().delete(Cache.tableOf(getClass()), "Id=?", new String[] {mId.toString()});
            // This stub clears the id, so a later save inserts a new row; ActiveAndroid keeps the
            // id, and its delete also drops the object from its cache.
            mId = null;
        }
    }

    static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T row = constructor.newInstance();
            ((Model) row).mId = cursor.getLong(cursor.getColumnIndex("Id"));
            for (Field field : Cache.columns(type)) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(row, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(row, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(row, cursor.getInt(index) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(row, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(row, cursor.getFloat(index));
                } else {
                    field.set(row, cursor.getString(index));
                }
            }
            return row;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        }
    }
}
