/*
 * Caches the current user's match list as FollowerBean rows tagged with type 1. A save replaces
 * that user's whole type-1 set, and a read rebuilds each bean's photo list from its stored JSON.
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
import java.util.List;

public class MatchOperDb {
	private static MatchOperDb instance;

	public static MatchOperDb getInstance() {
		if (instance == null) {
			instance = new MatchOperDb();
		}
		return instance;
	}

	public void saveOrUpdateAll(List<FollowerBean> mList) {
		long userId = SettingUtil.getInstance().getUserId();
		if(mList != null && mList.size()>0){
			// Each bean is stamped with the current user id and type 1 before saving, so that
			// getMatchList and the delete below find it.
			for(int i=0; i<mList.size();i++){
				FollowerBean bean = mList.get(i);
				bean.setOwnerId(userId);
				bean.setType(1);
			}
		}
		
		try {
			// Deletes the user's old type-1 rows before the write. A null or empty list therefore
			// leaves the user with no stored matches.
			DbUtilDao.getDb().delete(FollowerBean.class, WhereBuilder.b("ownerId", "=", userId).and("type", "=", 1));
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

	public List<FollowerBean> getMatchList() {
		List<FollowerBean> mList = new ArrayList<FollowerBean>();
		try {
			// The empty list is replaced by the query result. If the query throws, the empty list
			// is returned instead.
			mList = DbUtilDao.getDb().findAll(Selector.from(FollowerBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type", "=", 1));
		} catch (DbException e) {
			e.printStackTrace();
		}

		if(mList != null && mList.size()>0){
			for (int i = 0; i < mList.size(); i++) {
				FollowerBean bean = mList.get(i);
				if(!TextUtils.isEmpty(bean.getPhotoJson())){
					List<PhotoInfo> pList = null;
					// The photo list is kept as a JSON string. Gson needs the TypeToken to rebuild
					// a List of PhotoInfo instead of raw maps.
					pList = new Gson().fromJson(bean.getPhotoJson(),
							new TypeToken<List<PhotoInfo>>() {
							}.getType());
					bean.setPhoto(pList);
				}
			}
		}

		return mList;
	}
}
