/*
 * Caches moments in the DbFriendMomentBean table, where a moment is identified by momentId
 * together with momentType. Saves replace any row with the same pair. The readers return unsent
 * moments (sendState 0) that belong to the logged-in user, newest first. Several clear operations
 * act on this table, and one also empties the DBFilterBean table.
 */
package com.synoria.db;

import com.synoria.bean.DbFriendMomentBean;
import com.synoria.bean.DbWorldMomentBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.MomentBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.LinkedList;
import java.util.List;

public class FriendMomentOperDb {
	private static FriendMomentOperDb instance;

	public static FriendMomentOperDb getInstance() {
		if (instance == null) {
			instance = new FriendMomentOperDb();
		}
		return instance;
	}

	public void clearFriendMomentBean() {
		try {
			DbUtilDao.getDb().deleteAll(DbFriendMomentBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	public void saveFriendMomentBeans(List<DbFriendMomentBean> saveBeans) {
		try {
		if(saveBeans!=null&&saveBeans.size()!=0){
			for (int i =0; i<saveBeans.size(); i++) {
				// Each bean goes through saveOrUpdateMoment, which handles its own DbException. A
				// runtime exception, for example from a null element, ends the loop here, and the
				// remaining beans are not saved.
				saveOrUpdateMoment(saveBeans.get(i));
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void deleteFriendMomentBean(MomentBean bean){
		try {
			DbUtilDao.getDb().delete(DbFriendMomentBean.class, WhereBuilder.b("momentId", "=", bean.getMomentId()).and("momentType", "=", bean.getMomentType()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	

	
	public void saveOrUpdateMoment(DbFriendMomentBean bean){
			
			try {
				// Deleting by momentId and momentType before the save replaces an existing copy of
				// the moment instead of adding a duplicate.
				DbUtilDao.getDb().delete(DbFriendMomentBean.class,WhereBuilder.b("momentId", "=", bean.getMomentId()).and("momentType", "=", bean.getMomentType()));
				DbUtilDao.getDb().save(bean);
			} catch (DbException e) {
				e.printStackTrace();
			}				
	}
	
	
	
	
	/**
	 * @return 全部的新增发送失败的friendmoment
	 */
	public List<DbFriendMomentBean> getAllExperienceBean(List<Long> userIds){
		List<DbFriendMomentBean> mList = null;
		try {
			long userId =SettingUtil.getInstance().getUserId();
			// Only moments whose author is in userIds are kept, sorted by createTime descending.
			// If the query throws, an empty list is returned instead of null.
			mList = DbUtilDao.getDb().findAll(Selector.from(DbFriendMomentBean.class).where("loginUserId", "=", userId).and("sendState", "=", 0).and("userId", "in", userIds).orderBy("createTime",true));
		} catch (DbException e) {
			e.printStackTrace();
			mList = new LinkedList<DbFriendMomentBean>();
		}
		return mList;
	}
	public List<DbFriendMomentBean> getAddFriendMoment(boolean isPersonal){
		List<DbFriendMomentBean> mList = null;
		try {
			long userId =SettingUtil.getInstance().getUserId();
			List<DbFriendMomentBean> experienceSaveBeans = DbUtilDao.getDb().findAll(Selector.from(DbFriendMomentBean.class).where("loginUserId", "=", userId).and("sendState", "=", 0).and("isPersonal", "=", isPersonal).orderBy("createTime", true));
			mList = new LinkedList<DbFriendMomentBean>();
			if(experienceSaveBeans!=null){
				for (int i=0;i<experienceSaveBeans.size() ;i++) {
					DbFriendMomentBean dbFriendMomentBean = experienceSaveBeans.get(i);
					// Duplicates are dropped using DbFriendMomentBean's equals. Because the input
					// is ordered by createTime descending, the first, newest occurrence is the one
					// kept.
					if(!mList.contains(dbFriendMomentBean))
						mList.add(dbFriendMomentBean);
				}
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		// mList is still null only when the query threw, so callers always get a list back.
		if(mList == null)
			mList = new LinkedList<DbFriendMomentBean>();
		return mList;
	}
	/**
	 * 更新数据库中friendmoment 
	 */
	public void saveOrUpdateFriendMoment(DbFriendMomentBean momentBean){
		try {
			// The lookup matches momentId only, whatever the type. Copying the found row's id
			// makes saveOrUpdate overwrite that row rather than insert a second one.
			DbWorldMomentBean findFirst = DbUtilDao.getDb().findFirst(Selector.from(DbFriendMomentBean.class).where("momentId", "=", momentBean.getMomentId()));
			if(findFirst != null)
				momentBean.setId(findFirst.getId());
			DbUtilDao.getDb().saveOrUpdate(momentBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAllFriendMomentBean() {
		try {
			// Unlike clearFriendMomentBean, which deletes the rows, this drops the table itself.
			DbUtilDao.getDb().dropTable(DbFriendMomentBean.class);
		} catch (DbException e){
			e.printStackTrace();
		}
	}
	
	public void deleteFriendMomentBeanById(long momentId){
		try {
			// This removes every row with this momentId, whatever its momentType.
			DbUtilDao.getDb().delete(DbFriendMomentBean.class,WhereBuilder.b("momentId", "=", momentId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public DbFriendMomentBean getFriendBeanById(long momentId){
		DbFriendMomentBean momentBean = null;
		try {
			momentBean = DbUtilDao.getDb().findFirst(Selector.from(DbFriendMomentBean.class).where("momentId", "=", momentId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return momentBean;
	}
	
	public void deleteDbFilterbean() {
	    try {
	        // This empties the filter records that FilterOperDb stores.
	        DbUtilDao.getDb().deleteAll(DBFilterBean.class);
	    } catch (DbException e) {
	        e.printStackTrace();
	    }
	}
	

	public void updateFriendDb(MomentBean momentBean) {
		// The moment is wrapped and sent through saveFriendMomentBeans, so it replaces any cached
		// row with the same momentId and momentType.
		DbFriendMomentBean friendMomentBean = new DbFriendMomentBean();
		friendMomentBean.setMomentBean(momentBean);
		List<DbFriendMomentBean> friendMomentBeen = new LinkedList<DbFriendMomentBean>();
		friendMomentBeen.add(friendMomentBean);
		FriendMomentOperDb.getInstance().saveFriendMomentBeans(friendMomentBeen);
	}

}
