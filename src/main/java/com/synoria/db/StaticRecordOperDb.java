/*
 * Stores, deletes and reads StaticRecordBean rows through the shared xUtils database, looking
 * single records up by their time column; each DbException is printed and swallowed.
 */
package com.synoria.db;

import com.synoria.map.bean.StaticRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class StaticRecordOperDb {
	private static StaticRecordOperDb instance;
	public  static StaticRecordOperDb getInstance(){
		if(instance==null){
			synchronized (StaticRecordOperDb.class) {
				instance=new StaticRecordOperDb();
			}
		}
		return instance;
	}
    public  void insert(StaticRecordBean staticRecordBean){
    	try {
			DbUtilDao.getDb().save(staticRecordBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
	public void deleteById(int id){
		try {
			DbUtilDao.getDb().deleteById(StaticRecordBean.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		} 
	}
	public StaticRecordBean getRecordByTime(long time){
		StaticRecordBean staticRecordBean=null;
		try {
			// Returns the first row whose time equals the argument, or null when nothing matches
			// or the query fails.
			staticRecordBean=	DbUtilDao.getDb().findFirst(Selector.from(StaticRecordBean.class).where("time","=",time));
		} catch (DbException e) {
			e.printStackTrace();		}
		return staticRecordBean;
	}
	public List<StaticRecordBean> getAllRecords(){
		List<StaticRecordBean> staticRecordBeans=new ArrayList<StaticRecordBean>();
		try {
			// If findAll throws, the assignment never happens and the empty list created above is
			// returned instead of null.
			staticRecordBeans=DbUtilDao.getDb().findAll(StaticRecordBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
			return staticRecordBeans;
	}
	
}
