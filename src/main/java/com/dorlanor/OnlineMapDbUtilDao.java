/*
 * Lazily builds and caches one xUtils DbUtils handle for the online map database, configured with
 * the contract's file path, schema version 2 and an upgrade listener. Every later call returns the
 * same cached handle.
 */
package com.dorlanor;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.dorlanor.tablebean.Onlinemap;

public class OnlineMapDbUtilDao {
    private static DbUtils db;


    private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {

        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            // Upgrading from version 1 drops and recreates the Onlinemap table, so rows stored
            // under version 1 are lost. A failure is only printed.
            if (oldVersion == 1) {
                try {
                    if(db.tableIsExist(Onlinemap.class)) {
                        db.dropTable(Onlinemap.class);
                    }
                    db.createTableIfNotExist(Onlinemap.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }


            }
        }
    };

    public static DbUtils getDb(Context context) throws DbException {
        if (db == null) {
            DbUtils.DaoConfig config=new DbUtils.DaoConfig(context);
            config.setDbUpgradeListener(dbUpgradeListener);
            config.setDbName(OnlineMapContract.DB_PATH);
            // A stored database at a different version triggers the upgrade listener, but the
            // listener acts only when the old version is 1.
            config.setDbVersion(2);
            db = DbUtils.create(config);
            db.configAllowTransaction(true);
        }
        return db;

    }


}
