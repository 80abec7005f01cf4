/*
 * Stand-in for ActiveAndroid (not served by any registry): a small ORM over SQLite with only the
 * members this app calls. The database name comes from the manifest's AA_DB_NAME meta-data and the
 * tables of the classes listed in AA_MODELS are made at start; any other Model gets its table the
 * first time it is used.
 */
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Cache.initialize(context);
    }

    public static void dispose() {
        Cache.dispose();
    }
}
