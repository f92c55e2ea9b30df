/*
 * Lazily created singleton over the shared database that stores CommonDownloadInfoSaveBean rows,
 * looked up by cityId. Each method gets its handle from CommonDbUtilDao.getDb(), prints any
 * exception and swallows it. Failures therefore surface only as an empty list, a false result or
 * no effect at all. Saving and both update methods first check whether a row exists for the city,
 * and save inserts only when no row with that cityId is found.
 */
package com.common.db;

import com.common.beans.CommonDownloadInfoSaveBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DownloadOperDb {
	private static DownloadOperDb instance;

	private DownloadOperDb() {

	}

	/**
	 * The unsynchronized null test avoids locking once the instance exists. syncInit re-checks
	 * under the class lock, so only one instance is created.
	 */
	public static DownloadOperDb getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new DownloadOperDb();
		}
	}
	
	public List<CommonDownloadInfoSaveBean> getDownloadData(){
		
		List<CommonDownloadInfoSaveBean> list = null;
		try {
			list = CommonDbUtilDao.getDb().findAll(CommonDownloadInfoSaveBean.class);
		} catch (DbException e) {
			e.printStackTrace();
			// A database error yields an empty list rather than an exception.
			list = new ArrayList<CommonDownloadInfoSaveBean>();
		}
		return list;
	}
	
	/**
	 * 清空所有数据
	 */
	public void clearDownloadData(){
		try {
			CommonDbUtilDao.getDb().deleteAll(CommonDownloadInfoSaveBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteDownloadData(int id){
		try {
			DbUtils dbUtils = CommonDbUtilDao.getDb();
			
			 // Finds the row by cityId, then deletes it by its own "id" primary key. Only the
			 // first match is removed, and an unknown city changes nothing.
			 DbModel dbModel = dbUtils.findDbModelFirst(DbModelSelector.from(CommonDownloadInfoSaveBean.class)
		             .where("cityId", "=", id + ""));
			
			if(dbModel != null){
				int primaryId = dbModel.getInt("id");
				dbUtils.deleteById(CommonDownloadInfoSaveBean.class, primaryId);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on this instance. Returns false both when no row matches and when the query
	 * fails.
	 */
	public synchronized boolean isDownloadInfoExist(int city){
		try {
			CommonDownloadInfoSaveBean bean = CommonDbUtilDao.getDb()
					.findFirst(Selector.from(CommonDownloadInfoSaveBean.class).where("cityId", "=", city));
			if (bean != null) {
				return true;
			} else {
				return false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 仅在记录不存在且保存成功时返回true
	 */
	public boolean saveDownloadData(CommonDownloadInfoSaveBean bean){
		// A cityId already present makes this return false without writing, so saving city 5 twice
		// inserts only once.
		boolean dataExist = isDownloadInfoExist(bean.getCityId());
		boolean saved = false;
		if(!dataExist){
			try {
				CommonDbUtilDao.getDb().save(bean);
				saved = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return saved;
	}
	
	/**
	 * Overwrites completeSize and totalSize on the city's row. The result is false on every path,
	 * whether or not a row was updated.
	 */
	public boolean updateDownloadSize(int city,long complete,long total){
		boolean dataExist = isDownloadInfoExist(city);
		if(dataExist){
			try {
				CommonDownloadInfoSaveBean bean = (CommonDownloadInfoSaveBean) CommonDbUtilDao.getDb()
						.findFirst(Selector.from(CommonDownloadInfoSaveBean.class).where("cityId", "=", city + ""));
				
				if(bean != null){
					bean.setCompleteSize(complete);
					bean.setTotalSize(total);
					CommonDbUtilDao.getDb().update(bean);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Sets downloadState on the city's row. Like updateDownloadSize, it returns false on every
	 * path.
	 */
	public boolean changeDownloadState(int city,int state){
		boolean dataExist = isDownloadInfoExist(city);
		if(dataExist){
			try {
				CommonDownloadInfoSaveBean bean = (CommonDownloadInfoSaveBean) CommonDbUtilDao.getDb()
						.findFirst(Selector.from(CommonDownloadInfoSaveBean.class).where("cityId", "=", city + ""));
				
				if(bean != null){
					bean.setDownloadState(state);
					CommonDbUtilDao.getDb().update(bean);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
}
