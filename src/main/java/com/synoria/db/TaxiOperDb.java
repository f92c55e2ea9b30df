/*
 * Persists taxi OrderBean rows and their EvaBean ratings through the shared xUtils database.
 * Queries pick orders by orderId, by a user column (fromUserId, toUserId or a column name the
 * caller passes) and by sets of numeric state codes, sorted by time. Each DbException is printed
 * and swallowed. List queries then return the empty list they started with, and single-row lookups
 * return null.
 */
package com.synoria.db;

import com.synoria.taxi.bean.EvaBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 出租车数据库操作类
 */
public class TaxiOperDb {


    private static TaxiOperDb instance;

    private TaxiOperDb() {

    }

    /**
     * The unlocked null test avoids the lock after the first call; syncInit tests again inside the
     * class lock so concurrent first calls create one object.
     */
    public static TaxiOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private synchronized static void syncInit() {
        if (instance == null) {
            instance = new TaxiOperDb();
        }
    }


    /**
     * 获得订单列表
     *
     * @return
     */
    public List<OrderBean> getAllOrders(){
    List<OrderBean> views=new ArrayList<OrderBean>();
    try {
        Selector selectorTemp=Selector.from(OrderBean.class);
        views=DbUtilDao.getDb().findAll(selectorTemp);
    } catch (DbException e) {
        e.printStackTrace();
    }
        return views;
    }

    /**
     * strs is used directly as the column name compared with id, so the caller must pass a real
     * OrderBean column.
     */
    public List<OrderBean> getOrdersById(String strs,long id){
        List<OrderBean> views=new ArrayList<OrderBean>();
        try {
            views=DbUtilDao.getDb().findAll(Selector.from(OrderBean.class).where(strs, "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return views;
    }

    /**
     * Deletes every order whose fromUserId equals the argument, not just one row.
     */
    public void deleteOrderById(long fromUserId){
        try {
            DbUtilDao.getDb().delete(OrderBean.class, WhereBuilder.b("fromUserId", "=",fromUserId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deletePassengerOrderById(long id){
        try {
            DbUtilDao.getDb().delete(OrderBean.class, WhereBuilder.b("fromUserId", "=",id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by toUserId, the column that getOrderById matches when the driver UI is active.
     */
    public void deleteDriverOrderById(long id){
        try {
            DbUtilDao.getDb().delete(OrderBean.class, WhereBuilder.b("toUserId", "=",id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrder(OrderBean orderBean){
        try {
            DbUtilDao.getDb().save(orderBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrderList(List<OrderBean> orderList){
        try {
            // A null list throws NullPointerException at size(), which is not caught.
            for(int i=0;i<orderList.size();i++){
            }
            DbUtilDao.getDb().saveAll(orderList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delOrder(long orderId){
        try {
            DbUtilDao.getDb().delete(OrderBean.class, WhereBuilder.b("orderId", "=", orderId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }



    public void deleteAllData(){
		try {
			DbUtilDao.getDb().deleteAll(OrderBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }

    public void updateOrderState(OrderBean orderBean){
        try {
            // Writes only the state column, to every row with this orderId, leaving the rest of
            // each stored order unchanged.
            DbUtilDao.getDb().update(orderBean, WhereBuilder.b("orderId", "=",orderBean.getOrderId()),"state");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void updateOrder(OrderBean orderBean){
        try {
            // Overwrites all mapped columns of the rows with this orderId from the bean.
            DbUtilDao.getDb().update(orderBean,WhereBuilder.b("orderId","=",orderBean.getOrderId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public List<OrderBean> getFinishedOrders(long userId,String userStr){
        List<OrderBean> views=new LinkedList<OrderBean>();
        try {
            // Keeps orders whose state is 62, 71, 110 or 100 and whose userStr column equals
            // userId, in ascending time order. For example, with userStr "toUserId" and userId 5,
            // a row with toUserId 5 and state 71 is kept and one with state 60 is dropped.
            Selector selectorTemp=Selector.from(OrderBean.class)
                    .where("state","in",new int[]{62, 71, 110, 100})
                    .and(WhereBuilder.b(userStr, "=", userId))
                    .orderBy("time");
            views=DbUtilDao.getDb().findAll(selectorTemp);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return views;
    }
    public List<OrderBean> getUnFinishedOrders(long userId,String userStr){
        List<OrderBean> views=new LinkedList<OrderBean>();
        try {
            // Same shape as getFinishedOrders with the nine codes listed here; the two code sets
            // share no value, so an order appears in at most one of the two lists.
            Selector selectorTemp=Selector.from(OrderBean.class)
                    .where("state","in", new int[]{2, 10, 11, 12, 20, 30, 60, 61, 63})
                    .and(WhereBuilder.b(userStr, "=", userId))
                    .orderBy("time");
            views=DbUtilDao.getDb().findAll(selectorTemp);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return views;
    }

    public List<OrderBean> getCurrentUnFinishedOrder(long userId,String userStr){
        List<OrderBean> views=new LinkedList<OrderBean>();
        try {
            // Narrows the getUnFinishedOrders filter to rows with orderType 0.
            Selector selectorTemp=Selector.from(OrderBean.class)
                    .where("state","in",new int[]{2, 10, 11, 12, 20, 30, 60, 61, 63})
                    .and(WhereBuilder.b(userStr, "=", userId))
                    .and("orderType","=",0)
                    .orderBy("time");
            views=DbUtilDao.getDb().findAll(selectorTemp);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return views;
    }

    public OrderBean getOrderById(long orderId,long userId){
        OrderBean orderBeanList;
        try {
            // The user column follows the role setting: toUserId when isDriverUI() is true,
            // otherwise fromUserId, so an order matches only for the side whose id it stores.
            if(SettingUtil.getInstance().isDriverUI()){
             orderBeanList=DbUtilDao.getDb().findFirst(Selector.from(OrderBean.class).where(WhereBuilder.b("orderId","=",orderId).and("toUserId","=",userId)));
            }
            else{
                orderBeanList=DbUtilDao.getDb().findFirst(Selector.from(OrderBean.class).where(WhereBuilder.b("orderId","=",orderId).and("fromUserId","=",userId)));
            }
        } catch (DbException e) {
            e.printStackTrace();
            orderBeanList=null;
        }
        return orderBeanList;
    }



    public EvaBean getOrderEvaByOrderId(long orderId){
        EvaBean orderBeanList;
        try {
            // Ratings are found by their oid column, compared with the order id; returns null if
            // none is stored or the query fails.
            orderBeanList=DbUtilDao.getDb().findFirst(Selector.from(EvaBean.class).where("oid","=",orderId));
        } catch (DbException e) {
            e.printStackTrace();
            orderBeanList=null;
        }
        return orderBeanList;
    }

    public void saveOrderEva(EvaBean evaBean){
        try {
            DbUtilDao.getDb().save(evaBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
