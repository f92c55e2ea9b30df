/*
 * Keeps ExpressionBean rows in the shared DbUtilDao database, where each row is found by its
 * encoding column. Callers can save a row, list all rows, test whether an encoding is stored, or
 * delete by encoding. Every DbException is printed and swallowed, so a failure shows up as null,
 * false or no effect.
 */
package com.synoria.db;

import com.synoria.chat.bean.ExpressionBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ExpressionOperDb {
	
	public static ExpressionOperDb instance;
	private ExpressionOperDb(){
		
	}
	
	/**
	 * The first call builds the single instance. syncInit checks for null again under the class
	 * lock, so two threads that both pass the unsynchronized test still create only one object.
	 */
	public static ExpressionOperDb getInstance(){
		if(instance == null)
			syncInit();
		return instance;
	}
	
	private static synchronized void syncInit() { 
		if (instance == null) { 
			instance = new ExpressionOperDb(); 
		}
	}
	
	public void insert(ExpressionBean expressionBean) {
		try {
			DbUtilDao.getDb().save(expressionBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<ExpressionBean> getHistoryExp() {
		List<ExpressionBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(ExpressionBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The result is null, not an empty list, when the query throws.
		return list;
	}
	
	public boolean isExist(String encoding) {
		try {
			ExpressionBean mExpressionBean = DbUtilDao.getDb().findFirst(Selector.from(ExpressionBean.class).where("encoding", "=", encoding));
			if(mExpressionBean != null) return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void delete(String encoding) {
		try {
            // This removes every row with this encoding, so duplicates saved by insert go too.
            DbUtilDao.getDb().delete(ExpressionBean.class,WhereBuilder.b("encoding", "=", encoding));
        } catch (DbException e) {
            e.printStackTrace();
        }
	}

}
