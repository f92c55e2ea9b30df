/*
 * Mirrors the logged-in user's follower list in the FollowerBean table, using rows marked with
 * that user as ownerId and type 0. saveOrUpdateAll replaces the whole list. The readers and
 * removeFollower then filter on the same two columns, plus the follower's id where needed.
 * getMyFollowerList rebuilds each row's photo list from its stored JSON.
 */
package com.synoria.db;

import android.text.TextUtils;

import com.synoria.bean.FollowerBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * follower bean的数据库操作
 */
public class FollowerOperDb {
	
	private static FollowerOperDb instance;
	
	public static FollowerOperDb getInstance() {
		if(instance == null) {
			instance = new FollowerOperDb();
		}
		return instance;
	}
	
	public void saveOrUpdateAll(List<FollowerBean> mList){
		final long userId = SettingUtil.getInstance().getUserId();
		if (mList != null && mList.size()>0) {
			for (int i=0; i<mList.size(); i++) {
				FollowerBean bean = mList.get(i);
				// Each bean gets the current user and type 0 before saving, so the later queries
				// that filter on these two columns can match it.
				bean.setOwnerId(userId);
				bean.setType(0);
			}
		}
		
		try {
			// The delete runs even when mList is null or empty, so passing either clears the
			// user's cached followers.
			DbUtilDao.getDb().delete(FollowerBean.class,WhereBuilder.b("ownerId", "=", userId).and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if (mList != null) {
			try {
				DbUtilDao.getDb().saveOrUpdateAll(mList);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public List<FollowerBean> getMyFollowerList(){
		List<FollowerBean> mList = new ArrayList<FollowerBean>();
		
		try {
		    // If the query throws, the empty ArrayList created above is returned instead.
		    mList = DbUtilDao.getDb().findAll(Selector.from(FollowerBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if (mList!=null && mList.size()>0) {
			for (int i=0;i<mList.size(); i++) {
				FollowerBean bean = mList.get(i);
				if (!TextUtils.isEmpty(bean.getPhotoJson())) {
					// The photo list is parsed from photoJson, a JSON array of PhotoInfo. Rows
					// with empty JSON keep whatever photo value the row loaded with.
					bean.setPhoto(new Gson().fromJson(bean.getPhotoJson(),
							new TypeToken<List<PhotoInfo>>() {}.getType()));
				}
			}
		}
		
		return mList;
	}
	
	
	public List<Long> getMyFollowerIds() {
		List<Long> rets = new LinkedList<Long>();
		List<FollowerBean> myFollowerList = getMyFollowerList();
		if (myFollowerList != null && myFollowerList.size() > 0) {
			for (int i = 0; i < myFollowerList.size(); i++) {
				// These ids are the same values that isMyFollower and removeFollower match against
				// the id column.
				long id = myFollowerList.get(i).getId();
				rets.add(id);
			}
		}
		return rets;
	}
	
	public boolean isMyFollower(long userId){
		try {
			FollowerBean followerBean =  DbUtilDao.getDb().findFirst(Selector.from(FollowerBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type", "=", 0).and("id", "=", userId));
			if(followerBean != null){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public void removeFollower(long userId){
		try {
			DbUtilDao.getDb().delete(FollowerBean.class,WhereBuilder.b("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type", "=", 0).and("id", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
