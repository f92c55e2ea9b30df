/*
 * Stores moments whose publishing failed so they can be listed, updated and removed later. Rows
 * are matched by their database id or by their strTime value, and every method catches DbException
 * and prints it instead of throwing.
 */
package com.synoria.db;

import com.synoria.map.bean.SendMomentBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class MomentOperDb {
	private static MomentOperDb instance;
	
	public static MomentOperDb getInstance(){
		if (instance == null) {
			instance = new MomentOperDb();
		}
		return instance;
	}
	
	/* 保存发布失败的动态
	 * @param bean:SendMomentBean
	 * */
	public void saveMoment(SendMomentBean bean){
		try {
			// Inserts a new row without checking for an existing one with the same strTime.
			DbUtilDao.getDb().save(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/* 根据条件删除  发布失败的动态
	 * @param typeId:SendMomentBean  id
	 * */
	public void deleteMomentById(long typeId){
		try {
			DbUtilDao.getDb().deleteById(SendMomentBean.class, typeId);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**更新动态状态
	 * @param bean:SendMomentBean
	 * */
	public void updateMomentStatus(SendMomentBean bean){
		try {
			// Writes only the status column, on every row whose strTime equals the bean's.
			DbUtilDao.getDb().update(bean, WhereBuilder.b("strTime", "=", bean.getStrTime()),
					"status");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获得全部的发布失败的动态
	 * @return
	 */
	public List<SendMomentBean> getAllMomentList(){
		List<SendMomentBean> list = null;
		try {
			// Returns every stored moment, or null if the query throws.
			list = DbUtilDao.getDb().findAll(Selector.from(SendMomentBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns the first stored row with the same strTime as the given bean, or null if none is
	 * found or the query throws. The method is static and does not need the instance.
	 */
	public static SendMomentBean getLastMoment(SendMomentBean momentBean){
		SendMomentBean bean = null;
		try {
			bean = DbUtilDao.getDb().findFirst(Selector.from(SendMomentBean.class).where("strTime", "=", momentBean.getStrTime()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	public void updateMoment(SendMomentBean bean) {
		try {
			// No column list is given, so the row with this id gets all of the bean's columns.
			DbUtilDao.getDb().update(bean, WhereBuilder.b("id", "=", bean.getId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
