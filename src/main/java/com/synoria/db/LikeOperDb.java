/*
 * Stores point-of-interest likes as LikeRecordBean rows identified by userId, poiId and
 * poiResourceType. Records can be added, looked up and deleted by that triple. Every database
 * error is printed and swallowed.
 */
package com.synoria.db;

import com.synoria.bean.LikeRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * 名称：LikeOperDb<br>
 * 描述：poi的点赞,key：userId，poiId<br>
 */

public class LikeOperDb {
    private static LikeOperDb instance;

    private LikeOperDb() {
    }

    public static LikeOperDb getInstance() {
        if (instance == null)
            syncInit();
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new LikeOperDb();
        }
    }

    public void addLikeRecord(LikeRecordBean record) {
        try {
            // Nothing here checks for an existing row before saving, so a second call with the
            // same triple can store another row.
            DbUtilDao.getDb().save(record);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean hasLikeRecord(LikeRecordBean record) {
        try {
            // All three columns must match, so a like on the same poiId with a different resource
            // type counts as a separate record.
            LikeRecordBean resultBean = DbUtilDao.getDb().findFirst(Selector.from(LikeRecordBean.class)
                    .where("userId", "=", record.getUserId())
                    .and("poiId", "=", record.getPoiId())
                    .and("poiResourceType", "=", record.getPoiResourceType()));
            if (resultBean != null)
                return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteLikeRecord(LikeRecordBean record) {
        try {
            // Every row matching the triple is removed, including any duplicates left by
            // addLikeRecord.
            DbUtilDao.getDb().delete(LikeRecordBean.class, WhereBuilder.b("poiId", "=", record.getPoiId())
                    .and("poiResourceType", "=", record.getPoiResourceType())
                    .and("userId", "=", record.getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
