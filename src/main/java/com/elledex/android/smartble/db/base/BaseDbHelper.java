/*
 * Wraps SQLiteOpenHelper and caches one writable and one readable connection in static fields, so
 * every helper instance in the process shares them.
 */
package com.elledex.android.smartble.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDbHelper extends SQLiteOpenHelper {

    private Context context;
    private static SQLiteDatabase writableDb;
    private static SQLiteDatabase readableDb;

    public BaseDbHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        // Opening here makes SQLiteOpenHelper run the subclass onCreate or onUpgrade during
        // construction.
        getWritableDB();
    }

    private Context getContext() {
        return null;
    }

    /**
     * Double-checked locking on the class object lets the first caller open the connection and
     * hands every later caller the cached one.
     */
    public SQLiteDatabase getWritableDB() {
        if (writableDb == null) {
            synchronized (BaseDbHelper.class) {
                if (writableDb == null) {
                    writableDb = getWritableDatabase();
                }
            }
        }
        return writableDb;
    }

    public SQLiteDatabase getReadableDb() {
        if(readableDb == null) {
            synchronized (BaseDbHelper.class) {
                if(readableDb == null) {
                    readableDb = getReadableDatabase();
                }
            }
        }

        return readableDb;
    }

    public void closeDb(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }
}
