/*
 * Extends the record contract with load by id, listing everything, deletion and a total count.
 */
package com.elledex.android.smartble.db.dao;

import com.elledex.android.smartble.bean.CaliperBean;

import java.util.List;

public interface EarTagQueryDao extends EarTagDao {

     CaliperBean loadById(int id);

    List listAll();

    long deleteById(int id);

    long countAll();
}
