/*
 * Caches BoobuzInfoBean records in the local database, matched by their id field, and answers
 * nearby queries with a latitude/longitude box around a Mercator point.
 */
package com.synoria.db;

import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.bean.MRect;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.utils.MathLib;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class BoobuzOperDb {

	private static BoobuzOperDb instance;

	public static BoobuzOperDb getInstance() {
		if (instance == null) {
			instance = new BoobuzOperDb();
		}
		return instance;
	}
	//存数据
	public void saveOrUpdate(BoobuzInfoBean bean){
		try {
			if (bean.getPhoto()!=null){  //若有值 需转换
				// The photo object is stored as a JSON string in photoJson, which is set only when
				// a photo is present.
				bean.setPhotoJson(new Gson().toJson(bean.getPhoto()));
			}
			// Copying the stored row's primaryId makes saveOrUpdate overwrite that row instead of
			// adding a second one with the same id.
			BoobuzInfoBean findBean=DbUtilDao.getDb().findFirst(Selector.from(BoobuzInfoBean.class).where("id", "=",bean.getId()));
			if (findBean!=null){
				bean.setPrimaryId(findBean.getPrimaryId());
			}
			DbUtilDao.getDb().saveOrUpdate(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	//先清表，再存数据
	public void saveOrUpdateAll(List<BoobuzInfoBean> mList){
		try {
			DbUtilDao.getDb().deleteAll(BoobuzInfoBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Saving still runs when the delete failed; a null list leaves the table emptied.
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				saveOrUpdate(mList.get(i));
			}
		}
	}
	//查询附近
	public List<BoobuzInfoBean> findAroudBoobuz(MPoint mPoint,String category ) {
		// The rectangle's max corner gives the upper latitude and longitude bounds, and its min
		// corner gives the lower ones.
		MRect mRect = MathLib.GetRectByPtRadius(mPoint, 2000);
		MPoint mPoint1 = new MPoint();
		mPoint1.x = mRect.m_xMax;
		mPoint1.y = mRect.m_yMax;
		MPoint mPoint2 = new MPoint();
		mPoint2.x = mRect.m_xMin;
		mPoint2.y = mRect.m_yMin;
		LatLngPoint lat1 = MathLib.Mercat2LatLon(mPoint1);
		LatLngPoint lat2 = MathLib.Mercat2LatLon(mPoint2);
		List<BoobuzInfoBean> mList = null;
		try {
			// The comparisons are strict, so a record lying exactly on an edge of the box is left
			// out.
			Selector mSelector=Selector.from(BoobuzInfoBean.class)
					.where("lat","<",lat1.dlat).and("lat",">",lat2.dlat)
					.and("lng","<",lat1.dlng).and("lng",">",lat2.dlng);
			// A null category or "all" skips the category filter.
			if (category != null && !category.equals("all"))
				mSelector.and("category","=",category);
			mList=DbUtilDao.getDb().findAll(mSelector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Null when the query throws.
		return mList;
	}
}
