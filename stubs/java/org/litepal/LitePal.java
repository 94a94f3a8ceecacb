// Stand-in for LitePal 2.x (org.litepal), written from the app's calls.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

/** Entry point: {@link #initialize(Context)} once at start-up, then {@link #find(Class, long)} reads rows back. */
public final class LitePal {

    private static final String DATABASE_NAME = "litepal.db";

    private static Context appContext;
    private static SQLiteDatabase database;

    private LitePal() {
    }

    /** Remembers the application context; the database file is opened on first use. */
    public static synchronized void initialize(Context context) {
        if (database != null) {
            database.close();
            database = null;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Returns the row of {@code modelClass}'s table with this id, or null when there is none. */
    public static <T> T find(Class<T> modelClass, long id) {
        return LitePalSupport.findRow(modelClass, id);
    }

    /** The app's LitePal database (used by {@link LitePalSupport}). */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            database = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }
}
