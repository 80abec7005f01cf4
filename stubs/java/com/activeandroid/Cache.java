/* Stand-in for ActiveAndroid (not served by any registry): holds the open database and the tables made. */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Cache {

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> made = new HashSet<Class<?>>();

    private Cache() {
    }

    static synchronized void initialize(Context context) {
        if (helper != null) {
            return;
        }
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: defaults below
        }
        String name = meta != null && meta.getString("AA_DB_NAME") != null
                ? meta.getString("AA_DB_NAME") : "Application.db";
        int version = meta != null ? meta.getInt("AA_DB_VERSION", 1) : 1;
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // Empty in this stub, so a higher AA_DB_VERSION changes no tables; ActiveAndroid's
            // helper runs its create and migration scripts on upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        made.clear();
        String models = meta != null ? meta.getString("AA_MODELS") : null;
        if (models != null) {
            for (String model : models.split(",")) {
                try {
                    tableOf(Class.forName(model.trim()));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("AA_MODELS names an unknown class " + model, e);
                }
            }
        }
    }

    static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        made.clear();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (helper == null) {
            // This stub throws before initialize, while ActiveAndroid's openDatabase makes no such
            // check.
            throw new IllegalStateException("ActiveAndroid.initialize has not run");
        }
        return helper.getWritableDatabase();
    }

    public static SQLiteDatabase openReadableDatabase() {
        return openDatabase();
    }

    /** The table name of a model class; its table is made when first asked for. */
    static synchronized String tableOf(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        if (made.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name())
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ')
                        .append(sqlType(field.getType()));
            }
            openDatabase().execSQL(sql.append(')').toString());
        }
        return table.name();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Column.class) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == short.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
