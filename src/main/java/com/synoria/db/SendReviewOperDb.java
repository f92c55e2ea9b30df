/*
 * Keeps reviews written by the user in a local xUtils table, each identified by its send time,
 * with a status column that the list queries filter on. Rows are inserted, updated, looked up or
 * deleted by sendTime. The list queries filter by the current user id from SettingUtil, by point
 * of interest and by status, and sort by sendTime. Database errors are printed and swallowed; list
 * methods then return the empty list they started with.
 */
package com.synoria.db;

import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.LinkedList;
import java.util.List;

public class SendReviewOperDb {
    private static SendReviewOperDb instance;

    private SendReviewOperDb() {
    }

    /**
     * Double-checked lazy creation: syncInit takes the class lock and checks again, so only one
     * instance is ever built.
     */
    public static SendReviewOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new SendReviewOperDb();
        }
    }

    public void insert(SendReviewBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public SendReviewBean getReviewByTime(SendReviewBean bean) {
        SendReviewBean one = null;
        try {
            // sendTime acts as the key; if two rows share a send time, only the first is returned.
            one = DbUtilDao.getDb().findFirst(Selector
                    .from(SendReviewBean.class)
                    .where("sendTime", "=", bean.getSendTime()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return one;
    }

    public void deleteReviewBean(SendReviewBean beans) {
        try {
            // Deletes all rows whose sendTime equals the bean's, whichever user they belong to.
            DbUtilDao.getDb().delete(SendReviewBean.class,
                    WhereBuilder.b("sendTime", "=", beans.getSendTime()));

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteReviewByTime(long time) {
        try {
            DbUtilDao.getDb().delete(SendReviewBean.class,
                    WhereBuilder.b("sendTime", "=", time));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateReviewBean(SendReviewBean ResendBean) {
        try {
            // xUtils update matches the row by the bean's id column, so the bean must carry the id
            // of a stored row.
            DbUtilDao.getDb().update(ResendBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clearAllReviewBean() {
        try {
            // Empties the table for every user; deleteTable below drops the table itself.
            DbUtilDao.getDb().deleteAll(SendReviewBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<SendReviewBean> getAllReviewBean() {
        List<SendReviewBean> beans = new LinkedList<SendReviewBean>();
        try {
            beans = DbUtilDao.getDb().findAll(SendReviewBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beans;
    }

    public List<SendReviewBean> getOfflineReviewBean(POIDetailInfoBean poiInfoBean) {
        List<SendReviewBean> beans = new LinkedList<SendReviewBean>();
        try {
            long userId = SettingUtil.getInstance().getUserId();
            // Offline reviews are matched by POI name and coordinates rather than a POI id, with
            // status above 0 and newest first, since the true flag sorts descending.
            beans = DbUtilDao.getDb().findAll(Selector
                    .from(SendReviewBean.class)
                    .where("userId", "=", userId)
                    .and("poiName", "=", poiInfoBean.m_sStaticName)
                    .and("lat", "=", poiInfoBean.m_nStaticLat)
                    .and("lng", "=", poiInfoBean.m_nStaticLng)
                    .and("status", ">", 0)
                    .orderBy("sendTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beans;
    }

    public List<SendReviewBean> getOnLineReviewBean(long poiId, int type) {
        List<SendReviewBean> beans = new LinkedList<SendReviewBean>();
        try {
            long userId = SettingUtil.getInstance().getUserId();
            // Online POI reviews are matched by poiId and nType and sorted oldest first.
            beans = DbUtilDao.getDb().findAll(Selector
                    .from(SendReviewBean.class)
                    .where("userId", "=", userId)
                    .and("poiId", "=", poiId)
                    .and("nType", "=", type)
                    .and("status", ">", 0)
                    .orderBy("sendTime", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beans;
    }

    public List<SendReviewBean> getUnSendReviewBean() {
        List<SendReviewBean> beans = new LinkedList<SendReviewBean>();
        try {
            // Not limited to the current user: returns every row with status above 0, oldest
            // first.
            beans = DbUtilDao.getDb().findAll(Selector
                    .from(SendReviewBean.class)
                    .where("status", ">", 0)
                    .orderBy("sendTime", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beans;
    }

    public void deleteTable() {
        try {
            DbUtilDao.getDb().dropTable(SendReviewBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<SendReviewBean> getUnSendReview() {
        List<SendReviewBean> beans = new LinkedList<SendReviewBean>();
        try {
            long userId = SettingUtil.getInstance().getUserId();
            // Narrower than getUnSendReviewBean: current user only and status above 1, so rows
            // with status 1 are excluded.
            beans = DbUtilDao.getDb().findAll(Selector
                    .from(SendReviewBean.class)
                    .where("userId", "=", userId)
                    .and("status", ">", 1)
                    .orderBy("sendTime", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beans;
    }

    public List<SendReviewBean> resetReviewState() {
        List<SendReviewBean> beans = new LinkedList<SendReviewBean>();
        try {
            long userId = SettingUtil.getInstance().getUserId();
            // Returns the current user's rows with status above 0, oldest first, for the caller to
            // act on.
            beans = DbUtilDao.getDb().findAll(Selector
                    .from(SendReviewBean.class)
                    .where("userId", "=", userId)
                    .and("status", ">", 0)
                    .orderBy("sendTime", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beans;
    }
}
