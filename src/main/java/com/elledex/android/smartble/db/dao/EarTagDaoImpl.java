/*
 * Maps CaliperBean objects to and from rows of the table named at construction, on top of the
 * DbTable helpers. Writes copy fifteen bean fields into ContentValues and leave id and is_upload
 * to the database, so new rows start as not uploaded; the insert paths then look up the newest id
 * carrying the same etag and return it. Reads build one bean per cursor row by column name.
 * Callers list rows with is_upload 0 and later set the flag to 1 by id.
 */
package com.elledex.android.smartble.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.elledex.android.smartble.bean.CaliperBean;
import com.elledex.android.smartble.db.base.BaseDbHelper;
import com.elledex.android.smartble.db.base.DbTable;

import java.util.ArrayList;
import java.util.List;

public final class EarTagDaoImpl extends DbTable implements EarTagDao {

    public EarTagDaoImpl(BaseDbHelper dbHelper, String tableName) {
        super(dbHelper, tableName);
    }

    /**
     * Same insert-then-lookup as saveRecord but typed to CaliperBean; returns the looked-up id,
     * the raw insert result when the lookup finds nothing, or -1 on failure.
     */
    private long insertEarTag(CaliperBean caliperBean) {
        ContentValues values = new ContentValues();
        values.put("etag", caliperBean.getEtag());
        values.put("etag_code", caliperBean.getEtagCode());
        values.put("encrypted_etag", caliperBean.getEncryptedEtag());
        values.put("reader_bluetooth_name", caliperBean.getReaderBluetoothName());
        values.put("reader_mac", caliperBean.getReadingMac());
        values.put("reading_time", caliperBean.getReadingTime());
        values.put("magnet_distance_code", caliperBean.getMagnetDistanceCode());
        values.put("magnet_distance", caliperBean.getMagnetDistance());
        // Switch and result values go into integer columns, while their matching code fields and
        // magnet_distance go into columns declared as text.
        values.put("switch_open", caliperBean.getSwitchOpen());
        values.put("switch_open_code", caliperBean.getSwitchOpenCode());
        values.put("switch_close", caliperBean.getSwitchClose());
        values.put("switch_close_code", caliperBean.getSwitchCloseCode());
        values.put("caliper_result", caliperBean.getCaliperResult());
        values.put("caliper_result_sp", caliperBean.getCaliperResultSp());
        values.put("caliper_result_code", caliperBean.getCaliperResultCode());
        // insertValues clears values afterwards, so nothing below may read from it.
        long lastId = insertValues(values);
        // Only a positive row id triggers the lookup; -1 from a failed insert is returned
        // unchanged.
        if (lastId > 0) {
            // Orders rows sharing this etag by id descending so the first is the one just
            // inserted: if rows 3 and 7 already hold the same etag and the insert produced 8, the
            // cursor yields 8, 7, 3 and 8 is returned.
            Cursor cursor = queryTable(true, new String[]{"id"}, "etag=?", new String[]{caliperBean.getEtag()}, null, null, "id desc", null);
            // If no row matches, lastId keeps the value insertValues returned.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastId = cursor.getInt(cursor.getColumnIndex("id"));
                cursor.close();
            }
        }
        return lastId;
    }

    /**
     * Overwrites the same fifteen columns on the row whose id equals the bean's id; is_upload is
     * not in values, so the upload flag keeps its stored value.
     */
    private long updateEarTag(CaliperBean caliperBean) {
        ContentValues values = new ContentValues();
        values.put("etag", caliperBean.getEtag());
        values.put("etag_code", caliperBean.getEtagCode());
        values.put("encrypted_etag", caliperBean.getEncryptedEtag());
        values.put("reader_bluetooth_name", caliperBean.getReaderBluetoothName());
        values.put("reader_mac", caliperBean.getReadingMac());
        values.put("reading_time", caliperBean.getReadingTime());
        values.put("magnet_distance", caliperBean.getMagnetDistance());
        values.put("magnet_distance_code", caliperBean.getMagnetDistanceCode());
        values.put("switch_open", caliperBean.getSwitchOpen());
        values.put("switch_open_code", caliperBean.getSwitchOpenCode());
        values.put("switch_close", caliperBean.getSwitchClose());
        values.put("switch_close_code", caliperBean.getSwitchCloseCode());
        values.put("caliper_result", caliperBean.getCaliperResult());
        values.put("caliper_result_sp", caliperBean.getCaliperResultSp());
        values.put("caliper_result_code", caliperBean.getCaliperResultCode());
        // Returns the affected row count from updateRows: 0 if the id is absent, -1 after a logged
        // error.
        return updateRows(values, "id=?", new String[]{String.valueOf(caliperBean.getId())});
    }

    /**
     * Sets is_upload to 1 on the row whose id equals the first argument and returns the affected
     * row count, which is 0 or 1 because id is the primary key, or -1 on error.
     */
    @Override
    public final long markUploaded(int id, int changCount) {
        ContentValues values = new ContentValues();
        values.put("is_upload", 1);
        return updateRows(values, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns every row whose is_upload is 0 as CaliperBean objects in cursor order, or an empty
     * list when none match; the list is raw-typed, so callers cast its elements.
     */
    @Override
    public final List listNotUploaded(int count) {
        // The projection names all seventeen columns; their order does not matter because each
        // value is read back by name through getColumnIndex.
        Cursor cursor = queryWhere(new String[]{"id",
                "reading_time",
                "etag",
                "etag_code",
                "magnet_distance",
                "is_upload",
                "reader_bluetooth_name",
                "reader_mac",
                "magnet_distance_code",
                "switch_open",
                "switch_open_code",
                "switch_close",
                "switch_close_code",
                "caliper_result",
                "caliper_result_sp",
                "caliper_result_code",
                "encrypted_etag"}, "is_upload=?", new String[]{"0"});
        List earTagList = new ArrayList();
        // A new cursor sits before the first row, so moveToNext both advances and ends the loop
        // after the last row; the count check only skips the loop for empty results.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CaliperBean caliperBean = new CaliperBean();
                caliperBean.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
                caliperBean.setEtagCode(cursor.getString(cursor.getColumnIndex("etag_code")));
                caliperBean.setEncryptedEtag(cursor.getString(cursor.getColumnIndex("encrypted_etag")));
                caliperBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                // Because the query filters on is_upload 0, every bean built here gets 0 as its
                // upload value.
                caliperBean.setUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                caliperBean.setMagnetDistance(cursor.getString(cursor.getColumnIndex("magnet_distance")));
                caliperBean.setReaderBluetoothName(cursor.getString(cursor.getColumnIndex("reader_bluetooth_name")));
                caliperBean.setReadingMac(cursor.getString(cursor.getColumnIndex("reader_mac")));
                caliperBean.setReadingTime(cursor.getString(cursor.getColumnIndex("reading_time")));
                caliperBean.setMagnetDistanceCode(cursor.getString(cursor.getColumnIndex("magnet_distance_code")));
                // Switch and result columns are read with getInt and the code columns with
                // getString, matching their declared types.
                caliperBean.setSwitchOpen(cursor.getInt(cursor.getColumnIndex("switch_open")));
                caliperBean.setSwitchClose(cursor.getInt(cursor.getColumnIndex("switch_close")));
                caliperBean.setSwitchOpenCode(cursor.getString(cursor.getColumnIndex("switch_open_code")));
                caliperBean.setSwitchCloseCode(cursor.getString(cursor.getColumnIndex("switch_close_code")));
                caliperBean.setCaliperResult(cursor.getInt(cursor.getColumnIndex("caliper_result")));
                caliperBean.setCaliperResultSp(cursor.getInt(cursor.getColumnIndex("caliper_result_sp")));
                caliperBean.setCaliperResultCode(cursor.getString(cursor.getColumnIndex("caliper_result_code")));
                earTagList.add(caliperBean);
            }
        }
        // Closed after the loop on both the empty and the non-empty path.
        cursor.close();
        return earTagList;
    }

    @Override
    public final long markUploadedById(int id) {
        ContentValues values = new ContentValues();
        values.put("is_upload", 1);
        return updateRows(values, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Same query and mapping as the overload that takes an int: every row with is_upload 0 becomes
     * a bean, in the order the cursor returns them.
     */
    @Override
    public final List listNotUploaded() {
        Cursor cursor = queryWhere(new String[]{"id",
                "reading_time",
                "etag",
                "etag_code",
                "magnet_distance",
                "is_upload",
                "reader_bluetooth_name",
                "reader_mac",
                "magnet_distance_code",
                "switch_open",
                "switch_open_code",
                "switch_close",
                "switch_close_code",
                "caliper_result",
                "caliper_result_sp",
                "caliper_result_code",
                "encrypted_etag"}, "is_upload=?", new String[]{"0"});
        // Starts empty, so a table with no pending rows yields an empty list, never null.
        List earTagList = new ArrayList();
        if (cursor.getCount() > 0) {
            // Each pass builds a fresh bean, so list entries share no state.
            while (cursor.moveToNext()) {
                CaliperBean caliperBean = new CaliperBean();
                caliperBean.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
                caliperBean.setEtagCode(cursor.getString(cursor.getColumnIndex("etag_code")));
                caliperBean.setEncryptedEtag(cursor.getString(cursor.getColumnIndex("encrypted_etag")));
                caliperBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                caliperBean.setUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                caliperBean.setMagnetDistance(cursor.getString(cursor.getColumnIndex("magnet_distance")));
                caliperBean.setReaderBluetoothName(cursor.getString(cursor.getColumnIndex("reader_bluetooth_name")));
                caliperBean.setReadingMac(cursor.getString(cursor.getColumnIndex("reader_mac")));
                caliperBean.setReadingTime(cursor.getString(cursor.getColumnIndex("reading_time")));
                caliperBean.setMagnetDistanceCode(cursor.getString(cursor.getColumnIndex("magnet_distance_code")));
                caliperBean.setSwitchOpen(cursor.getInt(cursor.getColumnIndex("switch_open")));
                caliperBean.setSwitchClose(cursor.getInt(cursor.getColumnIndex("switch_close")));
                caliperBean.setSwitchOpenCode(cursor.getString(cursor.getColumnIndex("switch_open_code")));
                caliperBean.setSwitchCloseCode(cursor.getString(cursor.getColumnIndex("switch_close_code")));
                caliperBean.setCaliperResult(cursor.getInt(cursor.getColumnIndex("caliper_result")));
                caliperBean.setCaliperResultSp(cursor.getInt(cursor.getColumnIndex("caliper_result_sp")));
                caliperBean.setCaliperResultCode(cursor.getString(cursor.getColumnIndex("caliper_result_code")));
                earTagList.add(caliperBean);
            }
        }
        cursor.close();
        return earTagList;
    }

    @Override
    public final long countNotUploaded() {
        // Counts non-null ids among rows with is_upload 0; with five rows of which two were marked
        // uploaded, this returns 3. The int from countRows is widened to long.
        return countRows("id", "is_upload=?", new String[]{"0"});
    }

    @Override
    public final CaliperBean findById(int id) {
        // Filters on the primary key, so at most one row can match.
        Cursor cursor = queryWhere(new String[]{"id",
                "reading_time",
                "etag",
                "etag_code",
                "magnet_distance",
                "is_upload",
                "reader_bluetooth_name",
                "reader_mac",
                "magnet_distance_code",
                "switch_open",
                "switch_open_code",
                "switch_close",
                "switch_close_code",
                "caliper_result",
                "caliper_result_sp",
                "caliper_result_code",
                "encrypted_etag"}, "id=?", new String[]{String.valueOf(id)});
        // Created before the result is checked, so a missing id returns this bean with none of its
        // setters called rather than null; callers must tell a miss apart by its contents.
        CaliperBean caliperBean = new CaliperBean();
        if (cursor.getCount() > 0) {
            // A new cursor sits before the first row, and reading columns without moving first
            // throws.
            cursor.moveToFirst();
            caliperBean.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
            caliperBean.setEtagCode(cursor.getString(cursor.getColumnIndex("etag_code")));
            caliperBean.setEncryptedEtag(cursor.getString(cursor.getColumnIndex("encrypted_etag")));
            caliperBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            caliperBean.setUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
            caliperBean.setMagnetDistance(cursor.getString(cursor.getColumnIndex("magnet_distance")));
            caliperBean.setReaderBluetoothName(cursor.getString(cursor.getColumnIndex("reader_bluetooth_name")));
            caliperBean.setReadingMac(cursor.getString(cursor.getColumnIndex("reader_mac")));
            caliperBean.setReadingTime(cursor.getString(cursor.getColumnIndex("reading_time")));
            caliperBean.setMagnetDistanceCode(cursor.getString(cursor.getColumnIndex("magnet_distance_code")));
            caliperBean.setSwitchOpen(cursor.getInt(cursor.getColumnIndex("switch_open")));
            caliperBean.setSwitchClose(cursor.getInt(cursor.getColumnIndex("switch_close")));
            caliperBean.setSwitchOpenCode(cursor.getString(cursor.getColumnIndex("switch_open_code")));
            caliperBean.setSwitchCloseCode(cursor.getString(cursor.getColumnIndex("switch_close_code")));
            caliperBean.setCaliperResult(cursor.getInt(cursor.getColumnIndex("caliper_result")));
            caliperBean.setCaliperResultSp(cursor.getInt(cursor.getColumnIndex("caliper_result_sp")));
            caliperBean.setCaliperResultCode(cursor.getString(cursor.getColumnIndex("caliper_result_code")));
        }
        cursor.close();
        return caliperBean;
    }

    @Override
    public final long updateRecord(Object obj) {
        // The cast means any argument that is not a CaliperBean throws ClassCastException; the row
        // is chosen by the bean's id, and an id that matches no row updates nothing and returns 0.
        CaliperBean caliperBean = (CaliperBean) obj;
        // is_upload is not among the values, so editing a record keeps its upload flag and an
        // uploaded row stays marked as uploaded.
        ContentValues values = new ContentValues();
        values.put("etag", caliperBean.getEtag());
        values.put("etag_code", caliperBean.getEtagCode());
        values.put("encrypted_etag", caliperBean.getEncryptedEtag());
        values.put("reader_bluetooth_name", caliperBean.getReaderBluetoothName());
        values.put("reader_mac", caliperBean.getReadingMac());
        values.put("reading_time", caliperBean.getReadingTime());
        values.put("magnet_distance", caliperBean.getMagnetDistance());
        values.put("magnet_distance_code", caliperBean.getMagnetDistanceCode());
        values.put("switch_open", caliperBean.getSwitchOpen());
        values.put("switch_open_code", caliperBean.getSwitchOpenCode());
        values.put("switch_close", caliperBean.getSwitchClose());
        values.put("switch_close_code", caliperBean.getSwitchCloseCode());
        values.put("caliper_result", caliperBean.getCaliperResult());
        values.put("caliper_result_sp", caliperBean.getCaliperResultSp());
        values.put("caliper_result_code", caliperBean.getCaliperResultCode());
        // Returns the affected row count, not an id: 1 on success, 0 when no row matches, -1 after
        // a logged error.
        return updateRows(values, "id=?", new String[]{String.valueOf(caliperBean.getId())});
    }

    /**
     * Inserts a new row from a CaliperBean passed as Object and returns its id; the bean's own id
     * is not written because the id column autoincrements, and is_upload falls back to its default
     * of 0.
     */
    @Override
    public final long saveRecord(Object param) {
        long lastId;
        CaliperBean caliperBean = (CaliperBean) param;
        ContentValues values = new ContentValues();
        values.put("etag", caliperBean.getEtag());
        values.put("etag_code", caliperBean.getEtagCode());
        values.put("encrypted_etag", caliperBean.getEncryptedEtag());
        values.put("reader_bluetooth_name", caliperBean.getReaderBluetoothName());
        values.put("reader_mac", caliperBean.getReadingMac());
        values.put("reading_time", caliperBean.getReadingTime());
        values.put("magnet_distance_code", caliperBean.getMagnetDistanceCode());
        values.put("magnet_distance", caliperBean.getMagnetDistance());
        values.put("switch_open", caliperBean.getSwitchOpen());
        values.put("switch_open_code", caliperBean.getSwitchOpenCode());
        values.put("switch_close", caliperBean.getSwitchClose());
        values.put("switch_close_code", caliperBean.getSwitchCloseCode());
        values.put("caliper_result", caliperBean.getCaliperResult());
        values.put("caliper_result_sp", caliperBean.getCaliperResultSp());
        values.put("caliper_result_code", caliperBean.getCaliperResultCode());
        // Goes through insertRow, which returns -1 on a logged exception and clears values
        // afterwards.
        lastId = insertValues(values);
        if (lastId > 0) {
            // Looks the id up again by etag: with rows 3 and 7 already holding this etag and the
            // new row at 8, ordering by id descending puts 8 first, so 8 is returned. DISTINCT has
            // no effect because id is unique.
            Cursor cursor = queryTable(true, new String[]{"id"}, "etag=?", new String[]{caliperBean.getEtag()}, null, null, "id desc", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The id column aliases the row id that the insert returned, so on success this
                // value equals the insert result.
                lastId = cursor.getInt(cursor.getColumnIndex("id"));
                cursor.close();
            }
        }
        return lastId;
    }

}
