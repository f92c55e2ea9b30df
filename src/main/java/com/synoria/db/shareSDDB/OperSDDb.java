/*
 * Wraps a shared xUtils database, fetched through shareDbUtilDao.getDb() on each call, behind a
 * lazily created singleton. It reads and writes address history, POI history, favorites, commonly
 * used addresses, subway home/company entries, saved user records and filter records. Most methods
 * catch DbException themselves, print the trace and fall back to null, false, an empty list or no
 * change. Changes to address history and favorites then call HistoryLogic or FavoriteLogic
 * notifyChange with the changed item, or null after a full delete; the other tables are written
 * without notification. Several upsert-style methods first look up an existing row and then either
 * update it or insert.
 */
package com.synoria.db.shareSDDB;

import android.text.TextUtils;

import com.common.db.shareDb.shareDbUtilDao;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.StaticPOIInfo;
import com.common.db.shareDb.bean.UserSaveBean;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.common.db.shareDb.bean.CommonSubwayBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.common.db.shareDb.bean.FavoriteBean;
import com.synoria.map.bean.InfoBarItem;
import com.common.db.shareDb.bean.PoiHistoryRecordBean;
import com.synoria.map.logics.FavoriteLogic;
import com.synoria.map.logics.HistoryLogic;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OperSDDb {

	/**
	 * The single shared instance, assigned once by syncInit and returned by every later
	 * getInstance call.
	 */
	private static OperSDDb instance=null;
	
	private OperSDDb(){}
	
	/**
	 * The unsynchronized null check skips the class lock once the instance exists; only the first
	 * callers reach syncInit.
	 */
	public static OperSDDb getInstance(){
		if(instance==null){
			syncInit();
		}
		return instance;
	}
	
	private synchronized static void syncInit(){
		// Rechecked under the lock because another thread may have created the instance while this
		// one waited, which would otherwise produce a second object.
		if(instance==null){
			instance= new OperSDDb();
		}
	}
	
	//历史
	public List<AdressHistoryRecordBean> getAllHistoryRecords() {
		List<AdressHistoryRecordBean> mlist = null;
		try {
			// orderBy with true sorts descending, so the newest recordTime comes first; on
			// DbException an empty list is returned instead.
			mlist = shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class).orderBy("recordTime",true));
		} catch (DbException e) {
			e.printStackTrace();
			mlist=new ArrayList<AdressHistoryRecordBean>();
		}
		return mlist;
	}
	
	
	/**
	 * Each supported type (3, 4, 5 or 6) maps to its own fixed set of m_poiRecommendedType codes,
	 * returned newest first. For example, type 6 queries only 15008, 15009, 15010 and 15246. Any
	 * other type returns an empty list, and any exception is swallowed, leaving the list empty.
	 */
	public List<AdressHistoryRecordBean> getHistoryRecordsByType(int type) {
		List<AdressHistoryRecordBean> rets = new LinkedList<AdressHistoryRecordBean>();
		try{
			if(type==4){
				List<AdressHistoryRecordBean> datas = shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class).where("m_poiRecommendedType","in", new int[] {15243,15005,15006,15007,15249}).orderBy("recordTime",true));
				rets.addAll(datas);
			}else if(type==3){
				List<AdressHistoryRecordBean> datas = shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class).where("m_poiRecommendedType","in", new int[] {15252,15244,15001,15002,15003,15004,15251}).orderBy("recordTime",true));
				rets.addAll(datas);
			}else if(type==6){
				List<AdressHistoryRecordBean> datas = shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class).where("m_poiRecommendedType","in", new int[] {15008,15009,15010,15246}).orderBy("recordTime",true));
				rets.addAll(datas);
			}else if(type==5){
				List<AdressHistoryRecordBean> datas = shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class).where("m_poiRecommendedType","in", new int[]
						{15241,15242,15248,15245,15247,15250}).orderBy("recordTime",true));
				rets.addAll(datas);
			}
		}catch(Exception e){

		}
		return rets;
	}

	public void saveOrUpdateAdressHistory(AdressHistoryRecordBean record) {
		try {
			// The lookup matches on server id, static name, static coordinates, point x/y and
			// original POI type. The update below additionally requires equal sponsor and
			// recommended types.
			AdressHistoryRecordBean mHisBean = shareDbUtilDao
					.getDb()
					.findFirst(
							Selector.from(AdressHistoryRecordBean.class)
									.where("m_lServerPoiId", "=",
											record.getM_lServerPoiId())
									.and("m_sStaticName", "=",
											record.getM_sStaticName())
									.and("m_nStaticLng", "=",
											record.getM_nStaticLng())
									.and("m_nStaticLat", "=",
											record.getM_nStaticLat())
									.and("pointx", "=", record.getPointx())
									.and("pointy", "=", record.getPointy())
									.and("m_OrigPoitype", "=", record.getM_OrigPoitype()));
			if (mHisBean != null) {
				shareDbUtilDao
						.getDb()
						.update(record,
								WhereBuilder
										.b("m_lServerPoiId", "=",
												record.getM_lServerPoiId())
										.and("m_sStaticName", "=",
												record.getM_sStaticName())
										.and("m_nStaticLng", "=",
												record.getM_nStaticLng())
										.and("m_nStaticLat", "=",
												record.getM_nStaticLat())
										.and("pointx", "=", record.getPointx())
										.and("pointy", "=", record.getPointy())
										.and("m_OrigPoitype", "=", record.getM_OrigPoitype())
										.and("m_poiSponsorType", "=", record.getM_poiSponsorType())
										.and("m_poiRecommendedType", "=", record.getM_poiRecommendedType()),
								null);
			} else {
				shareDbUtilDao.getDb().save(record);
			}
			// Reached after either the update or the insert, but skipped if either threw
			// DbException.
			HistoryLogic.getInstance().notifyChange(record);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveAdressHistoryRecord(List<AdressHistoryRecordBean> historys) {
		try {
			// Inserts every record in one call, with no duplicate lookup and no HistoryLogic
			// notification.
			shareDbUtilDao.getDb().saveAll(historys);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteHistoryRecord(AdressHistoryRecordBean history) {
		try {
			// Deletes by primary key, so the bean must carry the id it was loaded with.
			shareDbUtilDao.getDb().deleteById(AdressHistoryRecordBean.class,
					history.getId());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteHistoryRecord(String m_sStaticName, long m_nStaticLat,
			long m_nStaticLng) {
		try {
			// Only the first row matching name and coordinates is deleted; other matching rows
			// remain, and no match does nothing.
			AdressHistoryRecordBean history = shareDbUtilDao
					.getDb()
					.findFirst(
							Selector.from(AdressHistoryRecordBean.class)
									.where("m_sStaticName", "=", m_sStaticName)
									.and("m_nStaticLng", "=", m_nStaticLng)
									.and("m_nStaticLat", "=", m_nStaticLat));
			if (history != null) {
				shareDbUtilDao.getDb().deleteById(AdressHistoryRecordBean.class,
						history.getId());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void updateHistoryRecord(AdressHistoryRecordBean mBean) {
		try {
			// Rewrites rows matching all listed columns, including item category; nothing is
			// inserted when none match, but listeners are still notified.
			shareDbUtilDao
					.getDb()
					.update(mBean,
							WhereBuilder
									.b("m_lServerPoiId", "=",
											mBean.getM_lServerPoiId())
									.and("m_sStaticName", "=",
											mBean.getM_sStaticName())
									.and("m_nStaticLng", "=",
											mBean.getM_nStaticLng())
									.and("m_nStaticLat", "=",
											mBean.getM_nStaticLat())
									.and("pointx", "=", mBean.getPointx())
									.and("pointy", "=", mBean.getPointy())
									.and("m_eItemCategory", "=",
											mBean.getM_eItemCategory())
									.and("m_OrigPoitype", "=",
											mBean.getM_OrigPoitype())
									.and("m_poiSponsorType", "=",
											mBean.getM_poiSponsorType())
									.and("m_poiRecommendedType", "=",
									mBean.getM_poiRecommendedType()),
							null);
			HistoryLogic.getInstance().notifyChange(mBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delAllHistoryRecord() {
		try {
			shareDbUtilDao.getDb().deleteAll(AdressHistoryRecordBean.class);
			// A null argument tells listeners the whole history changed, not a single record.
			HistoryLogic.getInstance().notifyChange(null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	



	// 保存历史记录
	public boolean savePoiHistoryRecord(List<PoiHistoryRecordBean> mList) {
		boolean saveResult = false;
		try {
			shareDbUtilDao.getDb().saveAll(mList);
			// Only reached when saveAll completes, so true means the whole list was stored.
			saveResult = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return saveResult;
	}

	// 保存历史记录
	public void savePoi(PoiHistoryRecordBean mean) {
		try {
			// Keyed on nPoitype alone: once a row of that type exists, later saves of the same
			// type update it instead of inserting.
			PoiHistoryRecordBean mHisBean = shareDbUtilDao
					.getDb()
					.findFirst(
							Selector.from(PoiHistoryRecordBean.class).where(
									"nPoitype", "=", mean.getnPoitype()));
			if (mHisBean != null) {
				shareDbUtilDao.getDb().update(
						mean,
						WhereBuilder.b("nPoitype", "=", mean.getnPoitype()),
						null);
			} else {
				shareDbUtilDao.getDb().save(mean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判断是否有数据
	 */
	public boolean isNullOfPoiHistory() {
		boolean ishave = false;
		try {
			List<PoiHistoryRecordBean> mlist = shareDbUtilDao.getDb()
					.findAll(PoiHistoryRecordBean.class);
			// True means the table has at least one row; an empty table or a DbException gives
			// false.
			if (mlist != null && mlist.size() > 0) {
				ishave = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return ishave;

	}

	public List<PoiHistoryRecordBean> findAllPoiHr() {
		List<PoiHistoryRecordBean> mlist = null;
		try {
			// Unlike address history and favorites, these rows come back in no requested order.
			mlist = shareDbUtilDao.getDb()
					.findAll(PoiHistoryRecordBean.class);

		} catch (DbException e) {

			e.printStackTrace();
			mlist= new ArrayList<PoiHistoryRecordBean>();
		}
		return mlist;

	}
	
	public void deleteHistoryRecord(PoiHistoryRecordBean poi) {
		try {
			// Deletes by primary key taken from the bean.
			shareDbUtilDao.getDb().deleteById(PoiHistoryRecordBean.class,
					poi.getId());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other delFavorite overloads, this matches on the server id alone and does not
	 * tell FavoriteLogic.
	 */
	public void delFavorite(long m_lServerPoiId) {
		try {
			shareDbUtilDao.getDb().delete(FavoriteBean.class,
					WhereBuilder.b("m_lServerPoiId", "=", m_lServerPoiId));

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public void updateFavorite(FavoriteBean mBean, int id) {
		try {
			// Matches the row by the id argument, not by mBean's own id, then notifies.
			shareDbUtilDao.getDb().update(mBean, WhereBuilder.b("id", "=", id));
			FavoriteLogic.getInstance().notifyChange(mBean);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public void delFavorite(InfoBarItem addr, Object bean) {
		try {
			// A Long bean is a server id, matched together with the item's original, sponsor and
			// recommended types and its coordinates, boxed as Double to compare with
			// pointx/pointy. Any other bean is cast to StaticPOIInfo and matched by static name
			// and coordinates.
			if (bean instanceof Long) {
				long m_lServerPoiId = (Long) bean;
				shareDbUtilDao
						.getDb()
						.delete(FavoriteBean.class,
								WhereBuilder
										.b("m_lServerPoiId", "=", m_lServerPoiId)
										.and("m_OrigPoitype", "=",
												addr.m_OrigPoitype)
										.and("m_poiSponsorType", "=",
												addr.m_poiSponsorType)
										.and("m_poiRecommendedType",
												"=", addr.m_poiRecommendedType)
										.and("pointx", "=", Double.valueOf(addr.m_fx))
										.and("pointy", "=", Double.valueOf(addr.m_fy)));
			} else {
				StaticPOIInfo mInfo = (StaticPOIInfo) bean;
				shareDbUtilDao
						.getDb()
						.delete(FavoriteBean.class,
								WhereBuilder
										.b("m_sStaticName", "=",
												mInfo.m_sStaticName)
										.and("m_nStaticLng", "=",
												mInfo.m_nStaticLng)
										.and("m_nStaticLat", "=",
												mInfo.m_nStaticLat));

			}
			// Listeners receive the same Long or StaticPOIInfo that selected the rows.
			FavoriteLogic.getInstance().notifyChange(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	
	public void delFavorite(FavoriteBean bean) {
		try {
			// Removes the row for this entity, then notifies with it.
			shareDbUtilDao.getDb().delete(bean);
			FavoriteLogic.getInstance().notifyChange(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delAllFavorite() {
		try {
			shareDbUtilDao.getDb().deleteAll(FavoriteBean.class);
			// Null tells listeners the whole favorite list changed.
			FavoriteLogic.getInstance().notifyChange(null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean isExistFavorite(InfoBarItem addr, Object bean) {
		boolean result = false;
		FavoriteBean mHis = null;
		try {
			// Unlike delFavorite, sponsor and recommended types are not compared. The
			// pointx/pointy conditions are added to the Selector after the grouped WhereBuilder,
			// so every condition is ANDed.
			if (bean instanceof Long) {
				long m_lServerPoiId = (Long) bean;
				mHis = shareDbUtilDao
						.getDb()
						.findFirst(
								Selector.from(FavoriteBean.class)
										.where(WhereBuilder
												.b("m_lServerPoiId", "=", m_lServerPoiId)
												.and("m_OrigPoitype", "=", addr.m_OrigPoitype))
										.and("pointx", "=", Double.valueOf(addr.m_fx))
										.and("pointy", "=", Double.valueOf(addr.m_fy)));

			} else if (bean instanceof StaticPOIInfo) {
				StaticPOIInfo mInfo = (StaticPOIInfo) bean;
				mHis = shareDbUtilDao
						.getDb()
						.findFirst(
								Selector.from(FavoriteBean.class)
										.where(WhereBuilder
												.b("m_sStaticName", "=", mInfo.m_sStaticName)
												.and("m_nStaticLng", "=", mInfo.m_nStaticLng)
												.and("m_nStaticLat", "=",mInfo.m_nStaticLat)
												.and("m_OrigPoitype", "=", addr.m_OrigPoitype))
										.and("pointx", "=", Double.valueOf(addr.m_fx))
										.and("pointy", "=", Double.valueOf(addr.m_fy)));
			}

			if (mHis != null) {
				result = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return result;
	}

	public List<FavoriteBean> findAllFavorite() {
		List<FavoriteBean> mlist = null;
		try {
			// Newest recordTime first; an empty list on DbException.
			mlist = shareDbUtilDao.getDb()
					.findAll(Selector.from(FavoriteBean.class).orderBy("recordTime", true));
		} catch (DbException e) {
			e.printStackTrace();
			mlist=new ArrayList<FavoriteBean>();
		}
		return mlist;

	}
	
	public List<FavoriteBean> searchFavoriteByKey(String key) {
		List<FavoriteBean> mlist = null;
		List<FavoriteBean> mlistSearch = null;
		String mKey = "";
		// A blank or all-space key returns an empty list without touching the database.
		if (TextUtils.isEmpty(key.trim())) {
			mlistSearch = new ArrayList<FavoriteBean>();
		} else {
			mlist = findAllFavorite();
			mlistSearch = new ArrayList<FavoriteBean>();
			if (mlist == null || mlist.size() == 0) {
			} else {
				// Walks the newest-first list from the end, so oldest to newest. Renamed entries
				// are matched by their place name, others by their simple name,
				// case-insensitively. Prefix matches are inserted at index 0 and other matches
				// appended. For key "par" and list [Park Road, Sparrow Inn, Parking Lot]: Parking
				// Lot goes to 0, Sparrow Inn is appended, Park Road goes to 0, giving [Park Road,
				// Parking Lot, Sparrow Inn].
				for (int i = mlist.size() - 1; i >= 0; i--) {
					FavoriteBean mbean = mlist.get(i);
					if (mbean.isModifyName()) {
						mKey = mbean.getsPlaceName();
					} else {
						mKey = mbean.getSimpleName();
					}
					if (mKey.toLowerCase().contains(key.toLowerCase())) {
						if (mKey.toLowerCase().startsWith(key.toLowerCase())) {
							mlistSearch.add(0, mbean);
						} else {
							mlistSearch.add(mbean);
						}
					}
				}
			}
		}
		return mlistSearch;
	}

	public void addFavorite(final FavoriteBean bean) {
		final long poiId = bean.getM_lServerPoiId();
		// Online POIs are saved synchronously on the caller's thread. Offline ones are saved later
		// on the zorroHandler thread, so this method returns before that save happens.
		if (bean.isbOnlinePOI()) {
			long onLinePoiID = 0;
			if (poiId != 0) {
				// A nonzero id is narrowed to int and replaced by the value CTopWnd.GetOnLinePoiId
				// returns.
				onLinePoiID = CTopWnd.GetOnLinePoiId((int) poiId);
			} else {
				// poiId is zero here, so the stored id stays 0.
				onLinePoiID = bean.getM_lServerPoiId();
			}
			bean.setM_lServerPoiId(onLinePoiID);
			saveFav(bean);
		} else {
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					// 离线POI保存原始ID
					long NoNlineID = CTopWnd.GetOriIDByPoiID((int)poiId);
					// The id from GetOriIDByPoiID is narrowed to int before being stored.
					bean.setM_lServerPoiId((int) NoNlineID);
					saveFav(bean);
				}
			});
		}
	}

	public void saveFav(FavoriteBean bean) {
		try {
			// Performs no existence check before inserting; notification follows only a successful
			// save.
			shareDbUtilDao.getDb().save(bean);
			FavoriteLogic.getInstance().notifyChange(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	/********************************************************
	 * 常用地址
	 ********************************************************/


	public void addCommUseAddr(CommUseAddrBean bean) {
		try {
			// Plain insert; changeCommUseAddr adds the lookup by type.
			shareDbUtilDao.getDb().save(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public CommUseAddrBean getCommUserAddr(int type) {
		CommUseAddrBean mBean = null;
		try {
			// First row of that type, or null when none exists or the query fails.
			mBean = shareDbUtilDao.getDb().findFirst(
					Selector.from(CommUseAddrBean.class).where("type", "=",
							type));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mBean;
	}

	public void updateCommUseAddr(CommUseAddrBean bean, int id) {
		try {
			// Matches on the id argument, which changeCommUseAddr takes from the existing row.
			shareDbUtilDao.getDb().update(
					bean,
					WhereBuilder.b("id", "=", id), null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delCommUseAddr(CommUseAddrBean bean) {
		try {
			// Deletes by the bean's type, not its id, so every row of that type goes.
			shareDbUtilDao.getDb().delete(CommUseAddrBean.class,
					WhereBuilder.b("type", "=", bean.getType()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delCommUseAddr(int type) {
		try {
			shareDbUtilDao.getDb().delete(CommUseAddrBean.class,
					WhereBuilder.b("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void changeCommUseAddr(CommUseAddrBean bean, int type) {
		// Upsert keyed on type: if no row exists, or the lookup failed and returned null, the bean
		// is inserted; otherwise it overwrites the found row's id.
		CommUseAddrBean homeBean = getCommUserAddr(type);
		if (homeBean == null) {
			addCommUseAddr(bean);
		} else {
			updateCommUseAddr(bean, homeBean.getId());
		}

	}
	
	
	
	// 公交首页和单位常用
	public boolean isExistCommonSubway(int type, int mapPackageId) {
		boolean isExist = false;
		try {
			// An entry is identified by type together with mapPackageId.
			CommonSubwayBean dbbean = shareDbUtilDao
					.getDb()
					.findFirst(
							Selector.from(CommonSubwayBean.class).where("type",
									"=", type).and("mapPackageId", "=", mapPackageId));
			if (dbbean != null) {
				isExist = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isExist;
	}


	public void delSubwayHomeOrComp(int type,int cityId) {
		try {
			// The cityId argument is compared with the mapPackageId column, as in
			// findCommonSubwayByType.
			shareDbUtilDao.getDb().delete(CommonSubwayBean.class,
					WhereBuilder.b("type", "=", type).and("mapPackageId", "=", cityId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void delAllSubwayFavByCityId(int cityId){
		try {
			// Removes every type stored for that city.
			shareDbUtilDao.getDb().delete(CommonSubwayBean.class,
					WhereBuilder.b("mapPackageId", "=", cityId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public CommonSubwayBean findCommonSubwayByType(int type,int cityId) {
		CommonSubwayBean mBean = null;
		try {
			// Null when no entry exists for the type and city, or on DbException.
			mBean = shareDbUtilDao
					.getDb()
					.findFirst(
							Selector.from(CommonSubwayBean.class).where("type",
									"=", type).and("mapPackageId", "=", cityId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mBean;
	}
	
	// 保存用户数据
	public void saveUserBean(UserSaveBean userSaveBean) {
		try {
			// Plain insert; updateUserInfo uses saveOrUpdate instead.
			shareDbUtilDao.getDb().save(userSaveBean);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 根据id拿数据
	public UserSaveBean getUserInfoById(long userId) {
		UserSaveBean saveBean=null;
		try {
			// Looks up by the userId column, not the primary key, and returns null when absent.
			saveBean = shareDbUtilDao.getDb().findFirst(
					Selector.from(UserSaveBean.class).where("userId", "=",
							userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return saveBean;
	}

	// 更新数据库中的数据
	public void updateUserInfo(UserSaveBean userSaveBean) {
		try {
			// saveOrUpdate lets the library choose between inserting and updating this entity.
			shareDbUtilDao.getDb().saveOrUpdate(userSaveBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void delteUserInfoById(long dbUserId) {
		try {
			// Removes every row with this userId.
			shareDbUtilDao.getDb().delete(UserSaveBean.class,
					WhereBuilder.b("userId", "=", dbUserId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void deleteUserInfo() {
		try {
			// Empties the table but keeps it, unlike clearUserSave.
			shareDbUtilDao.getDb().deleteAll(UserSaveBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<UserSaveBean> getAllUserSaveBean() {
		List<UserSaveBean> mlist = null;
		try {
			mlist = shareDbUtilDao.getDb().findAll(UserSaveBean.class);
		} catch (DbException e) {
			e.printStackTrace();
			mlist = new LinkedList<UserSaveBean>();
		}
		return mlist;
	}

	/**
	 * 删除表
	 */
	public void clearUserSave() {
		try {
			// Drops the table itself, not just its rows, unlike deleteUserInfo.
			shareDbUtilDao.getDb().dropTable(UserSaveBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteDbFilterbean() {
		try {
			// Removes every filter row, with no listener notification.
			shareDbUtilDao.getDb().deleteAll(DBFilterBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
}
