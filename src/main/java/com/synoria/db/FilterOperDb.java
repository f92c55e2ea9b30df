/*
 * Caches one filter record per city and type pair in the DBFilterBean table. insert replaces the
 * record for that pair. getRecord reads it back and deletes it when its check-in date has lapsed,
 * using rules that depend on the type. insertFilterBean copies a FilterConditionBean into a type-2
 * record and saves it through insert, so a newer filter for the same city overwrites the older
 * one.
 */
package com.synoria.db;

import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.Date;

public class FilterOperDb {
	private static FilterOperDb instance;

	public static FilterOperDb getInstance()
	{
		if(instance == null)
			syncInit();
		return instance;
	}

	private static synchronized void syncInit() { 
		if (instance == null) { 
			instance = new FilterOperDb(); 
		}
	}

	public void insert(DBFilterBean databean){
		try {
			// Deleting the row for the same cityId and type before saving keeps one record per
			// pair when rows come in through this method. That way getRecord's findFirst sees the
			// latest one.
			DbUtilDao.getDb().delete(DBFilterBean.class,WhereBuilder.b("cityId", "=", databean.getCityId()).and("type", "=", databean.getType()));
			DbUtilDao.getDb().save(databean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(int id) {
		try {
			DbUtilDao.getDb().deleteById(DBFilterBean.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void update(DBFilterBean databean) {
		try {
			DbUtilDao.getDb().update(databean, WhereBuilder.b("cityId", "=", databean.getCityId()).and("type", "=", databean.getType()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public DBFilterBean getRecord(int cityId,int type) {
		DBFilterBean databean = null;
		try {
			// If the query throws, databean stays null and the method returns null.
			databean = DbUtilDao.getDb().findFirst(Selector.from(DBFilterBean.class).where("cityId", "=", cityId).and("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Expired records are removed and not returned
		long currTime=System.currentTimeMillis();
		if (databean!=null) {
			switch (type) {
			// A type-1 record is dropped once its check-in time has passed. For example, check-in
			// at 1000 with the clock at 1001 deletes the row and returns null.
			case 1:
				if (databean.getCheckIn()<currTime) {
					delete(databean.getId());	
				}else {
					return databean;
				}
				break;		
			case 2:
			case 3:
			case 4:
				// Types 2, 3 and 4 stay valid while check-in is in the future or falls on today's
				// date, so a check-in from earlier today is still returned. A type with no case
				// here returns null without deleting anything.
				if (databean.getCheckIn()>currTime||Tools.isSameDay(new Date(currTime),new Date(databean.getCheckIn()))) {
					return databean;
				}else {
					delete(databean.getId());	
				}
				break;
			}
		}
		return null;
	}
	public void insertFilterBean(FilterConditionBean mFilterBean){
		DBFilterBean databean=new DBFilterBean();
		databean.setCheckIn(mFilterBean.getCheckIn());
		databean.setCheckOut(mFilterBean.getCheckOut());
		databean.setCityId(mFilterBean.getCityId());
		databean.setAdultCount(mFilterBean.getAdultCount());
		databean.setChildCount(mFilterBean.getChildCount());
		databean.setMaxPrice(mFilterBean.getMaxPrice());
		databean.setMinPrice(mFilterBean.getMinPrice());
		databean.setMaxCoupon(mFilterBean.getMaxDiscount());
		databean.setMinCoupon(mFilterBean.getMinDiscount());
		databean.setRoomGroup(mFilterBean.getRoomGroup());
		databean.setCurrencyCode(SettingUtil.getInstance().getCurrency());
		// The stars are joined with commas and no trailing comma, so [3, 4, 5] becomes "3,4,5". A
		// null or empty list leaves starListStr unset.
		if (mFilterBean.getSelectStar()!=null&&mFilterBean.getSelectStar().size()!=0) {
			String starStr="";
			for (int i = 0; i < mFilterBean.getSelectStar().size(); i++) {
				starStr+=String.valueOf(mFilterBean.getSelectStar().get(i));
				if (i!=mFilterBean.getSelectStar().size()-1) {
					starStr+=",";
				}
			}
			databean.setStarListStr(starStr);
		}
		
		databean.setLeftIndex(mFilterBean.getThumbLeftIndex());
		databean.setRightIndex(mFilterBean.getThumbRightIndex());
		// Type 2 is then subject to getRecord's same-day expiry rule.
		databean.setType(2);
		FilterOperDb.getInstance().insert(databean);
	}
	
}
