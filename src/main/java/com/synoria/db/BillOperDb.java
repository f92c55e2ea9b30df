/*
 * Reads, deletes and bulk-inserts DriverIncomeBean rows through the shared DbUtilDao database,
 * printing and swallowing every DbException so callers never see a failure.
 */
package com.synoria.db;

import com.synoria.taxi.bean.DriverIncomeBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class BillOperDb {

	public static BillOperDb instance;

	private BillOperDb(){}

	/**
	 * The unlocked null check skips locking once the object exists; syncInit checks again under
	 * the class lock so two first callers still end up with one object.
	 */
	public static BillOperDb getInstance(){
		if (instance == null) {
			syncInit();
		}
		return instance;
	}
	private synchronized static void syncInit() {
		if (instance == null) {
			instance = new BillOperDb();
		}
	}

	//按用户查询账单信息
	public List<DriverIncomeBean> getBillInfoByUserId(long userId){
		// Never returns null: a null result and a DbException both yield an empty list.
		List<DriverIncomeBean> mBeans = new ArrayList<DriverIncomeBean>();
		try {
			mBeans=DbUtilDao.getDb().findAll(Selector.from(DriverIncomeBean.class).where("userId","=", userId ));
			if (mBeans == null)
				mBeans= new ArrayList<DriverIncomeBean>();
		} catch (DbException e) {
			e.printStackTrace();
			mBeans= new ArrayList<DriverIncomeBean>();
		}
		return mBeans;
	}
	//删除账单信息
	public  void deleteBillInfoByUserId(long userId){
		try {
			DbUtilDao.getDb().delete(DriverIncomeBean.class, WhereBuilder.b("userId", "=",userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	//插入账单信息
	public void insertBillInfoByUserId(List<DriverIncomeBean> mybeans){
		try {
			// Stores the beans exactly as given; a failed save is only logged.
			DbUtilDao.getDb().saveAll(mybeans);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
}
