/* Stand-in for ActiveAndroid (not served by any registry): lets the query package reach the ORM internals. */
package com.activeandroid;

import android.database.Cursor;

public final class ModelAccess {

    private ModelAccess() {
    }

    public static String tableOf(Class<?> type) {
        return Cache.tableOf(type);
    }

    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        return Model.load(type, cursor);
    }
}
