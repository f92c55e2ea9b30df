/*
 * Builds one shared xUtils DbUtils handle on first use and caches it. The handle is opened on
 * database "common.db" at version 1 and has transactions allowed.
 */
package com.common.db;

import com.common.CommonApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class CommonDbUtilDao {
	
	/**
	 * The upgrade hook is empty, so raising the version below runs no migration.
	 */
	private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {
		
		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		}
	};

	private static DbUtils db;
	/**
	 * 访问db的方法，首次访问时创建数据库并启用事务
	 * 
	 * @return
	 * @throws DbException
	 */
	public static DbUtils getDb() throws DbException {
		// The first call needs CommonApplication.mContext already set, because the config is built
		// from it.
		if (db == null) {
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(CommonApplication.mContext);
			config.setDbUpgradeListener(dbUpgradeListener);
			config.setDbName("common.db");//设置数据库名字
			config.setDbVersion(1);
			db = DbUtils.create(config);
			db.configAllowTransaction(true);
		}
		return db;
	}
}
