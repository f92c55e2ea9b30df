/*
 * Lazily builds and caches one DbUtils handle for share.db at the path from shareContract, with
 * schema version 1 and transactions enabled. Later getDb calls return that same handle.
 */
package com.common.db.shareDb;

import com.common.CommonApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 说明：share.db 数据库的 DbUtils 实例
 */
public class shareDbUtilDao {

    private static DbUtils db = null;

    /**
     * The upgrade hook does nothing, so a version change leaves the schema as it is.
     */
    private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {

        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            // 当前版本无需升级处理
        }
    };

    public static DbUtils getDb() throws DbException {
        if (db == null) {
            DbUtils.DaoConfig config = new DbUtils.DaoConfig(CommonApplication.mContext);
            config.setDbUpgradeListener(dbUpgradeListener);
            config.setDbName(shareContract.DB_PATH);
            config.setDbVersion(1);
            db = DbUtils.create(config);
            db.configAllowTransaction(true);
        }

        return db;
    }
}
