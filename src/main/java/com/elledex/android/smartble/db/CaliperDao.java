/*
 * Lazily creates and caches one record DAO over caliper_table; EartagDB.init must have run first,
 * because the helper is read only once, when the DAO is created.
 */
package com.elledex.android.smartble.db;

import com.elledex.android.smartble.db.dao.EarTagDao;
import com.elledex.android.smartble.db.dao.EarTagDaoImpl;

public class CaliperDao {

    private static EarTagDao dao;

    public static EarTagDao getDao() {
        if (dao == null) {
            synchronized (CaliperDao.class) {
                if (dao == null) {
                    dao = new EarTagDaoImpl(EartagDB.getInstance(), "caliper_table");
                }
            }
        }
        return dao;
    }
}
