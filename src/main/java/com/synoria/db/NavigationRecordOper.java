/*
 * Keeps a running navigation distance per country, one row per country id. Reads return 0 when no
 * row exists, and addKilometers creates or grows the row and returns the stored total.
 */
package com.synoria.db;

import com.synoria.map.bean.NavigationRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 导航记录表操作
 */

public class NavigationRecordOper {
	private static NavigationRecordOper instance;
	
	public static NavigationRecordOper getInstance(){
		init();
		return instance;
	}
	
	private static synchronized void init(){
		if (instance == null) {
			instance = new NavigationRecordOper();
		}
	}
	
	/**
	 * Returns 0 both when the country has no row and when the query throws.
	 */
	public synchronized int getKilometersByCountryId(int countryId){
		try {
			NavigationRecordBean bean = DbUtilDao.getDb().findFirst(Selector.from(NavigationRecordBean.class).where("countryId", "=", countryId));
			if(bean != null){
				return bean.getKilometers();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**在原来导航公里数基础之上添加数据
	 * @return 更新后总公里数
	 */
	public synchronized int addKilometers(int countryId, int kilometers){
		NavigationRecordBean bean = null;
		try {
			bean = DbUtilDao.getDb().findFirst(Selector.from(NavigationRecordBean.class).where("countryId", "=", countryId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// A first call creates the row with the given distance as its starting total.
		if (bean == null) {
			bean = new NavigationRecordBean();
			bean.setCountryId(countryId);
			bean.setKilometers(kilometers);
		}else {
			// Once the stored total is above 10000, further additions are skipped and the current
			// total is returned without a write. For example, 9990 + 50 stores 10040, and the next
			// call returns 10040 unchanged.
			if (bean.getKilometers() > 10000) {
				return bean.getKilometers();
			}
			bean.setKilometers(bean.getKilometers() + kilometers);
		}
		
		int result = 0;
		try {
			DbUtilDao.getDb().saveOrUpdate(bean);
			result = bean.getKilometers();
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Returns 0 if the save throws, even though the bean holds the new total.
		return result;
	}
	
}
