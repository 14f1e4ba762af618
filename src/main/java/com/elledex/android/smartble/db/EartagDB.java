/*
 * Defines the SQLite database file and its one table, caliper_table, which holds each tag reading
 * with its switch, result and magnet-distance values plus an upload flag. init builds a single
 * shared helper and opens the writable connection, so the table exists before any DAO uses it;
 * getInstance then hands that helper to the data-access layer.
 */
package com.elledex.android.smartble.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elledex.android.smartble.db.base.BaseDbHelper;

public class EartagDB extends BaseDbHelper {

    private static final String DB_NAME = "elledex_caliper.db";
    private static final int DB_VERSION = 1;
    private static EartagDB instance;

    public EartagDB(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (EartagDB.class) {
                if (instance == null) {
                    instance = new EartagDB(context);
                    // Forces the database file and table to be created during init rather than on
                    // the first query.
                    instance.getWritableDB();
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static EartagDB getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Integer switch and result columns default to -1 and is_upload to 0, so a row inserted
        // without is_upload counts as not yet uploaded.
        String sql = "create table if not exists caliper_table("
                + "id integer primary key autoincrement,"
                + "etag text,"
                + "etag_code text,"
                + "encrypted_etag text,"
                + "switch_open integer default -1,"
                + "switch_open_code text,"
                + "switch_close integer default -1,"
                + "switch_close_code text,"
                + "caliper_result integer default -1,"
                + "caliper_result_sp integer default -1,"
                + "caliper_result_code text,"
                + "magnet_distance text,"
                + "magnet_distance_code text,"
                + "reading_time text,"
                + "reader_mac text,"
                + "reader_bluetooth_name text,"
                + "is_upload integer default 0)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Any version increase drops the table and rebuilds it empty, discarding every stored
            // reading.
            db.execSQL("drop table if exists caliper_table");
            onCreate(db);
        }
    }
}
