/*
 * Keeps subscription expiry records in a local table, one row per package id and option type,
 * where option type 0 is navigation and 1 is map. Writers either merge a server-reported period
 * into the stored row (saveExpireTime) or copy server fields onto it (saveOrUpdate,
 * saveOrUpdateAll). Readers return the expiry for a country and for its purchase group, or single
 * rows. Rows with type 1 are read back by getUnUpdateRecords, and rows with type 0 are removed by
 * clearSyncRecords. Every instance method is synchronized on the single shared instance, so each
 * method's find-then-write steps do not interleave with another call's.
 */
package com.synoria.db;

import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.utils.CountryId;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 与记录地图到期时间表操作
 */

public class MapExpireTimeOperDb {
	private static MapExpireTimeOperDb instance;
	
	/**
	 * Each call goes through the synchronized init, so only one instance is created even when
	 * threads race on the first call.
	 */
	public static MapExpireTimeOperDb getInstance(){
		init();
		return instance;
	}
	
	private static synchronized void init(){
		if (instance == null) {
			instance = new MapExpireTimeOperDb();
		}
	}
	
	/**获取到期时间
	 * @return 0:国家包到期时间  1:国家组包到期时间
	 */
	
	public synchronized long[] getExpireTimeByCountryId(final int countryId, boolean isNavi){
		//1:地图到期时间  0:导航到期时间
		int type ;
		// The option type is 0 for navigation and 1 for map, the same values the optionType column
		// of saveExpireTime uses.
		if (isNavi) {
			type = 0;
		}else {
			type = 1;
		}
		// Each slot stays 0 when its row is missing or its query throws, so callers get 0 rather
		// than an error.
		long[] timeLong = new long[]{0, 0}; 
		//国家包
		try {
			// Country rows are keyed "country_" plus the id, so country 12 looks up packageId
			// "country_12".
			MapExpireTimeBean bean = DbUtilDao.getDb().findFirst(Selector.from(MapExpireTimeBean.class)
					.where("packageId", "=", "country_" + countryId).and("optionType", "=", type));
			if (bean != null) {
				timeLong[0] = bean.getExpireTime();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		//国家组包
		try {
			// The group key comes from the purchase group that CountryId maps the country to for
			// this option type, prefixed "countrygroup_".
			MapExpireTimeBean bean = DbUtilDao.getDb().findFirst(Selector.from(MapExpireTimeBean.class)
					.where("packageId", "=", "countrygroup_" + CountryId.GetCountryPurchaseGroup(countryId, isNavi)).and("optionType", "=", type));
			if (bean != null) {
				timeLong[1] = bean.getExpireTime();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return timeLong;
	}
	
	/**
	 * @param packageId
	 * @param optionType 1：地图到期时间   0:导航到期时间
	 * @param beginTime  从服务器读取的到期开始时间
	 * @param expireTime 从服务器 读取的到期 结束时间
	 */
	public synchronized void saveExpireTime(final String packageId,final int optionType, long beginTime, long expireTime){
		MapExpireTimeBean bean = null;
		try {
			bean = DbUtilDao.getDb().findFirst(Selector.from(MapExpireTimeBean.class)
					.where("packageId", "=", packageId).and("optionType", "=", optionType));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if (bean != null) {
			long preExpireTime =  bean.getExpireTime();
			
			// If the new period starts before the stored one ends, the overlap is added to the new
			// end. Stored expiry 100, begin 80, end 180 gives 180 + (100 - 80) = 200.
			if (beginTime < preExpireTime) {
				expireTime += preExpireTime - beginTime;
			}else {
				// When the new period starts at or after the stored expiry, the stored row is
				// deleted and the same bean is then written back below with the new expiry.
				try {
					DbUtilDao.getDb().delete(MapExpireTimeBean.class, 
							WhereBuilder.b("packageId", "=", packageId).and("optionType", "=", optionType));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}else {
			bean = new MapExpireTimeBean();
		}
		
		// Only expiry, option type and package id are set here; beginTime is not written onto the
		// bean.
		bean.setExpireTime(expireTime);
		bean.setOptionType(optionType);
		bean.setPackageId(packageId);
		try {
			DbUtilDao.getDb().saveOrUpdate(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void saveOrUpdate(MapExpireTimeBean bean){
		if(bean == null) return;
		MapExpireTimeBean findBean = null;
		try {
			findBean = DbUtilDao.getDb().findFirst(Selector.from(MapExpireTimeBean.class).where("packageId", "=", bean.getPackageId()).and("optionType", "=", bean.getOptionType()));
		} catch (DbException e2) {
			e2.printStackTrace();
		}
		// With no row for this package and option type the bean is inserted as given; otherwise
		// its values are copied onto the stored row.
		if(findBean == null){
			try {
				DbUtilDao.getDb().save(bean);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			findBean.setDeviceId(bean.getDeviceId());
			findBean.setOptionType(bean.getOptionType());
			findBean.setBeginTime(bean.getBeginTime());
			findBean.setExpireTime(bean.getExpireTime());
			findBean.setType(bean.getType());
			try {
				// The update names three columns, so only beginTime, expireTime and type change in
				// the stored row.
				DbUtilDao.getDb().update(findBean, "beginTime", "expireTime", "type");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void saveOrUpdateAll(List<MapExpireTimeBean> list){
		if(list != null && list.size()>0){
			for(int i=0; i<list.size(); i++){
				saveOrUpdate(list.get(i));
			}
		}
	}
	
	public synchronized MapExpireTimeBean getRecordByPackageId(final String packageId, final int optionType){
		MapExpireTimeBean bean = null;
		try {
			bean = DbUtilDao.getDb().findFirst(Selector.from(MapExpireTimeBean.class)
					.where("packageId", "=", packageId).and("optionType", "=", optionType));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return bean;
	}
	
	public synchronized List<MapExpireTimeBean> getUnUpdateRecords(){
		List<MapExpireTimeBean> list = null;
		try {
			// Returns the rows whose type is 1, or null if the query throws.
			list = DbUtilDao.getDb().findAll(Selector.from(MapExpireTimeBean.class).where("type", "=", 1));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public synchronized void clearSyncRecords(){
		try {
			// Deletes only rows whose type is 0; type-1 rows stay.
			DbUtilDao.getDb().delete(MapExpireTimeBean.class, WhereBuilder.b("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
}
