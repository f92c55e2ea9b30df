/*
 * Caches booking data in the local xUtils database: order list entries wrapped in DbOrderBean,
 * Expedia itinerary details keyed by itinerary id and email, and Viator booking details keyed by
 * voucher key. Detail objects are stored as Gson JSON strings and parsed back on read. Each save
 * first looks up a stored row by its key and copies that row's primary id onto a fresh record, so
 * the library's saveOrUpdate overwrites it instead of inserting a duplicate. Database errors are
 * printed and swallowed, so callers see a skipped write, an empty list or a null result rather
 * than an exception.
 */
package com.synoria.db;

import android.text.TextUtils;

import com.synoria.bean.viator.ViatorOrderDetailBean;
import com.synoria.map.DbViatorOrderDetailBean;
import com.synoria.map.bean.DbOrderBean;
import com.synoria.map.bean.ItineraryBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class OrderOperDb {
    private static OrderOperDb instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static OrderOperDb getInstance() {
        if (instance == null) {
            instance = new OrderOperDb();
        }
        return instance;
    }

    /**
     * 保存订单列表数据
     *
     * @param orderBean
     */
    public void saveOrUpdate(MyOrderBean orderBean) {
        DbOrderBean dbOrderBean = new DbOrderBean();
        dbOrderBean.setMyOrderBean(orderBean);
        DbOrderBean findOrder = null;
        try {
            // Looks up a stored row with the same order id; if the lookup fails, findOrder stays
            // null and the record is written as a new row.
            findOrder = DbUtilDao.getDb().findFirst(Selector
                    .from(DbOrderBean.class)
                    .where("id", "=", dbOrderBean.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (findOrder != null) {
            // Reusing the stored primary key makes saveOrUpdate replace that row; without it, each
            // refresh of the order list would add another copy of the order.
            dbOrderBean.setPrimaryId(findOrder.getPrimaryId());
        }
        try {
            DbUtilDao.getDb().saveOrUpdate(dbOrderBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存订单列表数据
     *
     * @param mList
     */
    public void saveOrUpdateAll(List<MyOrderBean> mList) {
        // Null or empty input writes nothing; otherwise each order goes through saveOrUpdate,
        // which costs one lookup and one write per order.
        if(null == mList || 0 == mList.size()) {
            return;
        }
        for(int i = 0; i < mList.size(); i ++) {
            saveOrUpdate(mList.get(i));
        }
    }

    /**
     * 获取订单列表数据
     *
     * @param type 预定类型 null表示所有类型
     */
    public List<MyOrderBean> findAllOrderByType(String type) {
        List<MyOrderBean> mList = new ArrayList<>();
        // Rows are always limited to the user id currently held by SettingUtil, so orders cached
        // under another account are not returned.
        Selector selector = Selector.from(DbOrderBean.class).where("userId", "=", SettingUtil.getInstance().getUserId());
        // An empty or null type leaves only the user filter, e.g. findAllOrderByType(null) returns
        // every cached order of the current user.
        if (!TextUtils.isEmpty(type)) {
            selector = selector.and("type", "=", type);
        }
        try {
            List<DbOrderBean> findList = DbUtilDao.getDb().findAll(selector);
            if (findList != null && findList.size() != 0) {
                for(int i = 0; i < findList.size(); i ++) {
                    MyOrderBean myOrderBean = findList.get(i).getMyOrderBean();
                    mList.add(myOrderBean);
                }
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // Never null: when there are no rows or a database error occurs, the list is empty.
        return mList;
    }

    /**
     * 更新或保存 Expedia 的预定详情
     *
     * @param itineraryId  itineraryId
     * @param email        email
     * @param ItineraryStr ItineraryStr
     */
    public void saveOrUpdateExpediaDetail(long itineraryId, String email, ItineraryBean ItineraryStr) {
        DbExpediaOrderDetailBean dbOrderDetailBeanLocal = new DbExpediaOrderDetailBean();
        dbOrderDetailBeanLocal.setEmail(email);
        dbOrderDetailBeanLocal.setItineraryId(itineraryId);
        // The itinerary is kept as a JSON string, which getExpediaItinerary parses back with Gson.
        String strItinerary = new Gson().toJson(ItineraryStr);
        dbOrderDetailBeanLocal.setItineraryStr(strItinerary);

        DbExpediaOrderDetailBean expediaOrderDetailBean = null;
        try {
            // A row is identified by the pair of itinerary id and email, so the same itinerary id
            // under another email is a separate row.
            expediaOrderDetailBean = DbUtilDao.getDb().findFirst(Selector
                    .from(DbExpediaOrderDetailBean.class)
                    .where("itineraryId", "=", itineraryId)
                    .and("email", "=", email));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (expediaOrderDetailBean != null) {
            // Copying the found row's id makes the save overwrite the stored JSON instead of
            // adding a second row for the same pair.
            dbOrderDetailBeanLocal.setId(expediaOrderDetailBean.getId());
        }
        try {
            DbUtilDao.getDb().saveOrUpdate(dbOrderDetailBeanLocal);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据 itineraryId  email 获取 Expedia 的预定详情 itinerary
     *
     * @param itineraryId itineraryId
     * @param email       email
     */
    public ItineraryBean getExpediaItinerary(long itineraryId, String email) {
        DbExpediaOrderDetailBean itineraryBean = null;
        try {
            itineraryBean = DbUtilDao.getDb().findFirst(Selector.from(DbExpediaOrderDetailBean.class)
                    .where("itineraryId", "=", itineraryId)
                    .and("email", "=", email));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Stays null when nothing matches or the lookup fails, so callers must check for null.
        ItineraryBean itinerary = null;
        if (itineraryBean != null) {
            Gson gson = new Gson();
            itinerary = gson.fromJson(itineraryBean.getItineraryStr(), ItineraryBean.class);
        }

        return itinerary;
    }


    /**
     * 更新或保存 Viator 的预定详情
     *
     * @param voucherKey          VOUCHERKEY
     * @param viatorOrderDetailBean 预定详情
     */
    public void saveOrUpdateViatorDetail(String voucherKey, ViatorOrderDetailBean viatorOrderDetailBean) {
        DbViatorOrderDetailBean dbViatorOrderDetailBean = new DbViatorOrderDetailBean();
        dbViatorOrderDetailBean.setVoucherKey(voucherKey);
        // The detail object is stored as a Gson JSON string under the voucher key.
        dbViatorOrderDetailBean.setDetailStr(new Gson().toJson(viatorOrderDetailBean));


        DbViatorOrderDetailBean dbFindViatorOrderBean = null;
        try {
            dbFindViatorOrderBean = DbUtilDao.getDb().findFirst(Selector
                    .from(DbViatorOrderDetailBean.class)
                    .where("voucherKey", "=", voucherKey));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (dbFindViatorOrderBean != null) {
            // Reusing the existing row's id keeps a single row per voucher key.
            dbViatorOrderDetailBean.setId(dbFindViatorOrderBean.getId());
        }
        try {
            DbUtilDao.getDb().saveOrUpdate(dbViatorOrderDetailBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据 VOUCHERKEY 获取 Viator 的预定详情
     *
     * @param voucherKey VOUCHERKEY
     */
    public ViatorOrderDetailBean getViatorDetail(String voucherKey) {
        DbViatorOrderDetailBean viatorOrderDetailBean = null;
        try {
            viatorOrderDetailBean = DbUtilDao.getDb().findFirst(Selector.from(DbViatorOrderDetailBean.class)
                    .where("voucherKey", "=", voucherKey));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Null when no row has this voucher key or the query fails; otherwise a new object parsed
        // from the stored JSON.
        ViatorOrderDetailBean itinerary = null;
        if (viatorOrderDetailBean != null) {
            String strMyViatorDetailBeanStr = viatorOrderDetailBean.getDetailStr();
            Gson gson = new Gson();
            itinerary = gson.fromJson(strMyViatorDetailBeanStr, ViatorOrderDetailBean.class);
        }

        return itinerary;
    }
}
