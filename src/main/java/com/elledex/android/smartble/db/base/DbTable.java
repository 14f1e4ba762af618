/*
 * Generic table access built on a BaseDbHelper: subclasses name a table and call the protected
 * insert, update, query and count helpers. Writes run on the shared writable connection inside a
 * transaction, and failures are caught, logged and reported as -1 instead of thrown. Queries use
 * the shared readable connection and return cursors the caller must close.
 */
package com.elledex.android.smartble.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DbTable {

    private static String TAG = DbTable.class.getSimpleName();
    private BaseDbHelper dbHelper;
    private String tableName;

    public DbTable(BaseDbHelper dbHelper, String tableName) {
        this.dbHelper = dbHelper;
        this.tableName = tableName;
    }

    /**
     * Returns the new row id narrowed to int; an exception is logged and becomes -1, and
     * endTransaction in finally rolls back because setTransactionSuccessful was never reached.
     */
    private int insertRow(String nullColumnHack, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDB();
        int rowID;
        try {
            db.beginTransaction();
            rowID = (int) db.insert(this.tableName, null, values);
            // Empties the caller's ContentValues after a successful insert, so the same object
            // cannot be reused to repeat the write.
            values.clear();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            rowID = -1;
        } finally {
            db.endTransaction();
        }
        return rowID;
    }

    protected final int insertValues(ContentValues values) {
        return insertRow(null, values);
    }

    private void execSql(String sql) {
        SQLiteDatabase db = dbHelper.getWritableDB();
        try {
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns how many rows matched the where clause, 0 when none did, or -1 after a logged
     * exception; values is cleared as in insertRow.
     */
    protected final long updateRows(ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDB();
        long affectRow;
        db.beginTransaction();
        try {
            affectRow = db.update(tableName, values, where, whereArgs);
            values.clear();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            affectRow = -1;
        } finally {
            db.endTransaction();
        }
        return affectRow;
    }

    private int deleteRows(String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDB();
        // Starts at -1 so a failed delete reports -1 rather than a count.
        int rowCount = -1;
        db.beginTransaction();
        try {
            rowCount = db.delete(tableName, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            db.endTransaction();
        }
        return rowCount;
    }

    /**
     * Runs on the read connection and returns the cursor open; each caller owns it and must close
     * it.
     */
    protected final Cursor queryTable(boolean distinct, String[] columns, String selection,
                                String[] selectionArgs, String groupBy, String having,
                                String orderBy, String limit) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        return db.query(distinct, tableName, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    private Cursor queryColumns(String[] columns) {
        return queryTable(false, columns, null, null, null, null, null, null);
    }

    protected final Cursor queryWhere(String[] columns, String selection, String[] selectionArgs) {
        return queryTable(false, columns, selection, selectionArgs, null, null, null, null);
    }

    protected final int countRows(String column, String selection, String[] selectionArgs) {
        // Selects count(column) over the matching rows; for example column "id" with selection
        // "is_upload=?" and args {"0"} yields one row holding the number of non-null ids with
        // is_upload 0, and an empty cursor leaves 0.
        Cursor cursor = queryTable(false, new String[]{"count(" + column + ")"}, selection, selectionArgs, null, null, null, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
}
