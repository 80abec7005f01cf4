/*
 * Stand-in for ActiveAndroid (not served by any registry): the query built by Select or Delete.
 * The where text is used as given (it may end in ORDER BY) and its '?' take the arguments.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.ModelAccess;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] args = new String[0];

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = values[i] == null ? null : String.valueOf(values[i]);
        }
        return this;
    }

    public <T extends Model> List<T> execute() {
        return run(null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = run(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> run(String limit) {
        String table = ModelAccess.tableOf(type);
        SQLiteDatabase db = Cache.openDatabase();
        List<T> rows = new ArrayList<T>();
        if (delete) {
            db.execSQL("DELETE FROM " + table + (where != null ? " WHERE " + where : ""), args);
            // A delete gives an empty list here, where ActiveAndroid's execute gives null.
            return rows;
        }
        String sql = "SELECT * FROM " + table + (where != null ? " WHERE " + where : "")
                + (limit != null ? limit : "");
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) ModelAccess.load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
