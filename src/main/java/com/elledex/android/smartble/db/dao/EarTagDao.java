/*
 * Contract for saving, updating, finding, counting and listing tag reading records and flagging
 * them as uploaded; saves and updates take a plain Object.
 */
package com.elledex.android.smartble.db.dao;

import com.elledex.android.smartble.bean.CaliperBean;

import java.util.List;

public interface EarTagDao {
    long saveRecord(Object obj);

    long markUploaded(int id, int changCount);

    List listNotUploaded(int count);

    long markUploadedById(int id);

    List listNotUploaded();

    long countNotUploaded();

    CaliperBean findById(int id);

    long updateRecord(Object obj);
}
