/*
 * Records per-request statistics in the HttpReqCountBean table, one row per methodName. A bean is
 * updated in place when its method already has a row and inserted otherwise. The rows can be read
 * one at a time or all at once, cleared, or written to the debug log as a text summary.
 */
package com.synoria.db;

import com.synoria.map.bean.HttpReqCountBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class HttpReqOperDb {
	private static HttpReqOperDb instance;

	private HttpReqOperDb(){
		
	}

	public static HttpReqOperDb getInstance()
	{
		if(instance == null)
			syncInit();
		return instance;
	}

	private static synchronized void syncInit() { 
		if (instance == null) { 
			instance = new HttpReqOperDb(); 
		}
	}
	
	/**
	 * 存Http请求的记录
	 * @param reqCountBean
	 */
	public void saveOrUpdateHttpReqBean(HttpReqCountBean reqCountBean) {
		try {
			// Existence is checked first because an update filtered by methodName changes nothing
			// when no row matches. In that case save inserts the new one.
			HttpReqCountBean tempCountBean = DbUtilDao.getDb().findFirst(Selector.from(HttpReqCountBean.class).where("methodName", "=", reqCountBean.getMethodName()));
			if (tempCountBean!=null) {
				DbUtilDao.getDb().update(reqCountBean, WhereBuilder.b("methodName", "=", reqCountBean.getMethodName()), (String[])null);
			}else {
				DbUtilDao.getDb().save(reqCountBean);
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 得到数据库的请求记录
	 * @param methodName
	 */
	public HttpReqCountBean getHttpReqBean(String methodName) {
		try {
			// Null is returned both when no row matches and when the query throws.
			HttpReqCountBean httpReqCountBean = DbUtilDao.getDb().findFirst(Selector.from(HttpReqCountBean.class).where("methodName", "=", methodName));
			if (httpReqCountBean!=null) {
				return httpReqCountBean;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public  List<HttpReqCountBean> getAllHttpReqCount(){
		List<HttpReqCountBean> list = null;
		try {
			// The result is null when the query throws.
			list = DbUtilDao.getDb().findAll(Selector.from(HttpReqCountBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public void delReqCountTab(){
		try {
			DbUtilDao.getDb().deleteAll(HttpReqCountBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void writeLog2Sd(){
		 List<HttpReqCountBean> list = getAllHttpReqCount();
		 if (list!=null&&list.size()>0) {
			 int size = list.size();
			 StringBuffer sb = new StringBuffer();
			 sb.append("start-----------------------------------------start\r\n");
			 for (int i=0; i<size; i++) {
				 HttpReqCountBean bean = list.get(i);
				 // Each row becomes one line, for example "login,count:3,total:2048".
				 sb.append(bean.getMethodName()+",count:"+bean.getCount()+",total:"+bean.getTotalSize()+"\r\n");
			 }
			 sb.append("end------------------------------------------------end");
			 // No line break comes before this footer, so the time and the request count follow
			 // directly after the end marker.
			 sb.append(SettingUtil.getInstance().getTime()+"&&&&&&&&&&&&&&&"+SettingUtil.getInstance().getReqCount());
			 // Nothing is logged when there are no rows or the read failed.
			 Tools.addDebuglog(sb.toString());
		}
	}
	
}
