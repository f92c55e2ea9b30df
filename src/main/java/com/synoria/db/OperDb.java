/*
 * Stores and reads the app's local records through the xUtils DbUtils handle from
 * DbUtilDao.getDb(). The records are address and POI history, trips with their detail rows,
 * favorites, common addresses, GPS data, map and TTS download info, subway history, user info and
 * chat experience rows. Most methods run one query or a short read-then-write; several writes are
 * upserts that look up a key column first and then update or insert. DbException (and in a few
 * methods any Exception) is caught and printed, so callers get false, null, 0 or an empty list
 * instead. Trip details link to their record through parentID, and most experience queries are
 * limited to the logged-in user id read from SettingUtil at call time.
 */
package com.synoria.db;

import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.common.beans.CommonDownloadInfoSaveBean;
import com.common.db.shareDb.bean.UserSaveBean;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.map.LanguageActivity;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.common.db.shareDb.bean.CommonSubwayBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.common.db.shareDb.bean.FavoriteBean;
import com.common.db.shareDb.bean.PoiHistoryRecordBean;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.FavoriteLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GPSDataDef;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Desc: sqlite数据库操作
 */
public class OperDb {
    /**
     * Lazily created shared instance; assigned only inside syncInit.
     */
    private static OperDb instance;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private OperDb() {
    }

    public static OperDb getInstance() {
        // The unlocked check skips synchronization once the instance exists; the locked re-check
        // in syncInit means two threads racing on the first call still create a single object.
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * Synchronized on the class, so only one thread at a time runs the null check and the
     * construction.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new OperDb();
        }
    }


    /**
     * 保存地址历史记录
     *
     * @param historys 地址信息
     */
    public void saveAdressHistoryRecord(List<AdressHistoryRecordBean> historys) {
        try {
            // saveAll inserts every bean as a new row; this method does no lookup for an existing
            // entry first.
            DbUtilDao.getDb().saveAll(historys);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void savePoi(PoiHistoryRecordBean poi) {
        try {
            // Upsert keyed by nPoitype: look for a row of the same type first. Example: saving a
            // type-2 POI when a type-2 row exists rewrites that row instead of adding a second
            // one.
            PoiHistoryRecordBean hisBean = DbUtilDao.getDb().findFirst(Selector.from(PoiHistoryRecordBean.class).where("nPoitype", "=", poi.getnPoitype()));
            if (hisBean != null) {
                // Rewrites every row whose nPoitype matches; with a null column list all columns
                // are written.
                DbUtilDao.getDb().update(poi, WhereBuilder.b("nPoitype", "=", poi.getnPoitype()), null);
            } else {
                DbUtilDao.getDb().save(poi);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean savePoiHistoryRecord(List<PoiHistoryRecordBean> pois) {
        boolean result = false;
        try {
            DbUtilDao.getDb().saveAll(pois);
            // Becomes true only after saveAll returns without throwing, so false means the batch
            // failed.
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isNullOfPoiHistory() {
        boolean hasHistory = false;
        try {
            List<PoiHistoryRecordBean> mlist = DbUtilDao.getDb().findAll(PoiHistoryRecordBean.class);
            // Returns true when at least one POI history row exists, and false when the query
            // gives null, no rows, or throws.
            if (mlist == null || mlist.size() <= 0) {
                hasHistory = false;
            } else {
                hasHistory = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return hasHistory;
    }

    public List<PoiHistoryRecordBean> findAllPoiHr() {
        List<PoiHistoryRecordBean> list = null;
        try {
            list = DbUtilDao.getDb().findAll(PoiHistoryRecordBean.class);
        } catch (DbException e) {
            e.printStackTrace();
            // On failure an empty list is returned, so the error case never hands the caller null.
            list = new ArrayList<PoiHistoryRecordBean>();
        }
        return list;
    }

    public void deleteHistoryRecord(PoiHistoryRecordBean poi) {
        try {
            // Deletes by primary key, so the bean must carry the id it was loaded with.
            DbUtilDao.getDb().deleteById(PoiHistoryRecordBean.class, poi.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<AdressHistoryRecordBean> getAllHistoryRecords() {
        List<AdressHistoryRecordBean> locationList = null;
        try {
            // The true flag of orderBy asks for descending order, so the newest recordTime comes
            // first.
            locationList = DbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class).orderBy("recordTime", true));
        } catch (DbException e) {
            e.printStackTrace();
            locationList = new ArrayList<AdressHistoryRecordBean>();
        }
        return locationList;
    }


    /*********
     * Function: query all trip info ,from DB
     ********/
    public List<TripRecordBean> geTripRecordBeans() {
        List<TripRecordBean> tripRecordBeans = null;
        try {
            // Newest tripTime first, by the same descending flag.
            tripRecordBeans = DbUtilDao.getDb().findAll(Selector.from(TripRecordBean.class).orderBy("tripTime", true));
        } catch (DbException e) {
            e.printStackTrace();
            tripRecordBeans = new ArrayList<TripRecordBean>();
        }
        return tripRecordBeans;
    }

    public TripRecordBean getOneTripRecordBean(int id) {
        TripRecordBean tripBean = null;
        try {
            // Null when no row has this id or the query fails.
            tripBean = DbUtilDao.getDb().findById(TripRecordBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();

        }
        return tripBean;
    }


    /*********
     * Function: query detail trip info from TripDetailInfo Table
     ********/
    public List<TripDetailBean> getTripDetailBeans(int id) {
        List<TripDetailBean> tripRecordBeans = null;

        int parentID = id;
        try {
            // parentID holds the id of the owning TripRecordBean, the value saveTripRecord returns
            // and delAllTripDetail deletes by.
            tripRecordBeans = DbUtilDao.getDb().findAll(Selector.from(TripDetailBean.class).where(WhereBuilder.b("parentID", "=", parentID)));
        } catch (DbException e) {
            e.printStackTrace();
            tripRecordBeans = new ArrayList<TripDetailBean>();
        }

        return tripRecordBeans;
    }

    /**
     * 保存trip record
     *
     * @param trip
     * @return record ID
     */
    public long saveTripRecord(TripRecordBean trip) {
        // Stays 0 when the save or the lookup throws DbException, so 0 means no id was obtained.
        long ID = 0;
        try {
            DbUtilDao.getDb().save(trip);
            // The new row's id is recovered by querying back on place name and trip time; if
            // several rows share both values, the row the query returns first supplies the id.
            TripRecordBean bean = DbUtilDao.getDb().findFirst(Selector.from(TripRecordBean.class).where("tPlaceName", "=", trip.gettPlaceName()).and("tripTime", "=", trip.getTripTime()));
            ID = bean.getId();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return ID;
    }


    /**
     * delete the record and all related details
     *
     * @param trip
     */
    public void delTripRecord(TripRecordBean trip) {
        try {
            // Details go first, keyed by parentID; delAllTripDetail catches its own errors, so a
            // failed detail delete does not stop the record from being removed.
            delAllTripDetail(trip.getId());
            DbUtilDao.getDb().deleteById(TripRecordBean.class, trip.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Funtion : remove a TripDetailBean
     *
     * @param tripDetailBean
     */
    public void deleteTripBean(TripDetailBean tripDetailBean) {
        try {
            // Removes the single row matching this bean's id.
            DbUtilDao.getDb().delete(tripDetailBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    // Delete all the detailed message
    public void delAllTripDetail(int id) {
        try {
            // Removes every detail row of one trip in a single statement.
            DbUtilDao.getDb().delete(TripDetailBean.class, WhereBuilder.b("parentID", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Function : delete all the trip recorders and trips details
     */
    public void clearAllTrip() {
        try {
            // Detail rows are cleared before records; this catch takes any Exception, not only
            // DbException.
            DbUtilDao.getDb().deleteAll(TripDetailBean.class);
            DbUtilDao.getDb().deleteAll(TripRecordBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * update the trip record with the given id
     *
     * @param trip
     */

    public void saveTripRecord(TripRecordBean trip, int id) {
        try {

            // Overwrites the row whose id equals the given id with all fields of trip.
            DbUtilDao.getDb().update(trip, WhereBuilder.b("id", "=", id), null);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    public List<TripRecordBean> getTripRecordByDate(String time) {

        List<TripRecordBean> tripBeans = null;
        try {
            // The >= test is done by the database on the stored tripTime values, so time must use
            // the same format as stored; results come newest first.
            tripBeans = DbUtilDao.getDb().findAll(Selector.from(TripRecordBean.class).where("tripTime", ">=", time).orderBy("tripTime", true));
        } catch (DbException e) {
            e.printStackTrace();
            tripBeans = new ArrayList<TripRecordBean>();
        }

        return tripBeans;
    }


    /**
     * save trip detail
     *
     * @param tripDetail
     */
    public void saveTripDetail(TripDetailBean tripDetail) {
        try {
            // The bean's parentID must already hold the owning record id, or getTripDetailBeans
            // and delAllTripDetail will not find it.
            DbUtilDao.getDb().save(tripDetail);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // save the trip details
    public void saveAllTripDetail(List<TripDetailBean> datailList) {
        try {
            // Inserts the whole list as new rows; each parentID must already be set.
            DbUtilDao.getDb().saveAll(datailList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * update trip record
     *
     * @param trip
     */
    public void updateTripRecord(TripRecordBean trip) {
        try {
            // With a null column list the row matching the bean's id is rewritten with all its
            // fields.
            DbUtilDao.getDb().update(trip, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * update trip detail
     *
     * @param tripDetail
     */
    public void updateTripDetail(TripDetailBean tripDetail) {
        try {
            // Same id-matched full update as updateTripRecord, for a detail row.
            DbUtilDao.getDb().update(tripDetail, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void addFavorite(final FavoriteBean bean) {
        // Held in a final local so the posted Runnable can read it.
        final long poiId = bean.getM_lServerPoiId();

        // Online POIs are converted and saved on the calling thread; an id of 0 is kept as 0
        // instead of being passed to CTopWnd.GetOnLinePoiId.
        if (bean.isbOnlinePOI()) {
            bean.setM_lServerPoiId(poiId !=0? CTopWnd.GetOnLinePoiId((int) poiId):bean.getM_lServerPoiId());
            saveFav(bean);
        } else {
            // Offline POIs are converted on zorroHandler's thread, so the favorite is saved and
            // notified only after this method returns; callers cannot read it back at once.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The long id is narrowed to int on the way into the conversion and again on
                    // the way out.
                    long serverPoiId = CTopWnd.GetOriIDByPoiID((int) poiId);
                    bean.setM_lServerPoiId((int) serverPoiId);
                    saveFav(bean);
                }
            });
        }
    }

    public void saveFav(FavoriteBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
            // Listeners are told only after a successful insert; a DbException skips the
            // notification.
            FavoriteLogic.getInstance().notifyChange(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<FavoriteBean> findAllFavorite() {
        List<FavoriteBean> list;
        try {
            // Newest favorites first.
            list = DbUtilDao.getDb().findAll(Selector.from(FavoriteBean.class).orderBy("recordTime", true));
        } catch (DbException e) {
            e.printStackTrace();
            list = new ArrayList<FavoriteBean>();
        }
        return list;
    }

    public void addCommUseAddr(CommUseAddrBean bean) {
        try {
            // Plain insert with no check; changeCommUseAddr is the path that keeps one row per
            // type.
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public CommUseAddrBean getCommUserAddr(int type) {
        CommUseAddrBean bean = null;
        try {
            // First row of this type, or null when none exists or the query fails.
            bean = DbUtilDao.getDb().findFirst(Selector.from(CommUseAddrBean.class).where("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public void updateCommUseAddr(CommUseAddrBean bean, int id) {
        try {
            // Rewrites the row with this id using all fields of bean.
            DbUtilDao.getDb().update(bean, WhereBuilder.b("id", "=", id), null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delCommUseAddr(CommUseAddrBean bean) {
        try {
            // Deletes by the bean's type, not its id, so every row of that type goes.
            DbUtilDao.getDb().delete(CommUseAddrBean.class, WhereBuilder.b("type", "=", bean.getType()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delCommUseAddr(int type) {
        try {
            DbUtilDao.getDb().delete(CommUseAddrBean.class, WhereBuilder.b("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void changeCommUseAddr(CommUseAddrBean source, int type) {
        // Upsert keyed by type. Example: with a type-1 row of id 7, a call with type 1 rewrites id
        // 7; with no type-1 row, source is inserted. The type argument is used only for the
        // lookup, so an inserted row gets whatever type source holds.
        CommUseAddrBean target = getCommUserAddr(type);
        if (target == null) {
            addCommUseAddr(source);
        } else {
            updateCommUseAddr(source, target.getId());
        }
    }


    /**
     * Synchronized on the singleton, so two calls here cannot both miss the lookup and insert two
     * rows for one mapName.
     */
    public synchronized void saveGpsData(GPSDataDef gpsData) {
        try {
            GPSDataDef gps = DbUtilDao.getDb().findFirst(Selector.from(GPSDataDef.class).where("mapName", "=", gpsData.getMapName()));
            // Stamped before branching, so both the update and the insert store the current time.
            gpsData.setTime(System.currentTimeMillis());
            if (gps != null) {
                // Rewrites every row with this mapName, all columns.
                DbUtilDao.getDb().update(gpsData, WhereBuilder.b("mapName", "=", gpsData.getMapName()), null);
            } else {
                DbUtilDao.getDb().save(gpsData);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public GPSDataDef getGPSData() {
        try {
            // First GPS row of any map, or null when none exists or on failure.
            return DbUtilDao.getDb().findFirst(Selector.from(GPSDataDef.class));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized GPSDataDef getGPSDataDef(String name) {
        try {
            // Row for one map name, or null; synchronized like saveGpsData, so it never reads
            // while that method is between lookup and write.
            return DbUtilDao.getDb().findFirst(Selector.from(GPSDataDef.class).where(WhereBuilder.b("mapName", "=", name)));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean saveDownloadDatas(List<CommonDownloadInfoSaveBean> downloadInfoList) {
        boolean ret = false;
        try {
            DbUtilDao.getDb().saveAll(downloadInfoList);
            // True only when the whole batch was inserted without a DbException.
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean saveDownloadDatas(CommonDownloadInfoSaveBean saveBean) {
        boolean ret = false;
        try {
            DbUtilDao.getDb().save(saveBean);
            // True only when the single insert succeeded.
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void updateDownloadData(CommonDownloadInfoSaveBean saveBean) {
        try {
            // No column list is passed, so every row with this cityId is overwritten with all
            // fields of saveBean.
            DbUtilDao.getDb().update(saveBean, WhereBuilder.b("cityId", "=", saveBean.getCityId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isDownloadInfoExist(int cityId) {
        boolean ret = false;
        try {
            // Synchronized with saveGpsData and getGPSDataDef on the same lock; true when a row
            // for this city exists, false when none or on failure.
            CommonDownloadInfoSaveBean downloadBean = DbUtilDao.getDb().findFirst(Selector.from(CommonDownloadInfoSaveBean.class).where("cityId", "=", cityId));
            if (downloadBean != null) {
                ret = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public List<CommonDownloadInfoSaveBean> getDownloadData() {
        List<CommonDownloadInfoSaveBean> downloadList ;
        try {
            downloadList = DbUtilDao.getDb().findAll(CommonDownloadInfoSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
            // Empty list on failure, never null in that case.
            downloadList = new ArrayList<CommonDownloadInfoSaveBean>();
        }
        return downloadList;
    }

    public void clearDownloadData() {
        try {
            // Removes all download rows but keeps the table.
            DbUtilDao.getDb().deleteAll(CommonDownloadInfoSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadData(int cityId) {
        try {
            DbUtils db = DbUtilDao.getDb();
            // The first matching row's id is read through a DbModel, then only that row is
            // deleted. Example: with two rows for city 5, one call removes one and the other
            // stays.
            DbModel modelFirst = db.findDbModelFirst(DbModelSelector.from(CommonDownloadInfoSaveBean.class).where("cityId", "=", cityId+""));
            if (modelFirst!=null){
                db.deleteById(CommonDownloadInfoSaveBean.class,modelFirst.getInt("id"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean saveTTSDownloadInfo(LanguageActivity.TTSDownloadInfo info) {
        boolean ret = false;
        try {
            // True only when the insert succeeded.
            DbUtilDao.getDb().save(info);
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public List<LanguageActivity.TTSDownloadInfo> getTTSDownloadInfo() {
        // This empty list is returned only when findAll throws; otherwise the findAll result
        // replaces it.
        List<LanguageActivity.TTSDownloadInfo> infoList = new ArrayList<LanguageActivity.TTSDownloadInfo>();
        try {
            infoList = DbUtilDao.getDb().findAll(LanguageActivity.TTSDownloadInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    public void clearTTDownloadInfo() {
        try {
            // Removes every TTS download row.
            DbUtilDao.getDb().deleteAll(LanguageActivity.TTSDownloadInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //subway records
    public List<SubwayHistoryBean> getAllSubwayHistorys(int mapPackageId) {
        List<SubwayHistoryBean> locationList = null;
        try {
            // Limited to one map package, newest first; a failed query leaves the result null
            // rather than an empty list.
            locationList = DbUtilDao.getDb().findAll(Selector.from(SubwayHistoryBean.class).where("mapPackageId", "=", mapPackageId).orderBy("recordTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return locationList;
    }


    public void updateOrSaveSubway(SubwayHistoryBean bean) {
        try {
            DbUtils db = DbUtilDao.getDb();
            // Upsert keyed by subway name plus mapPackageId: an entry for the same pair is
            // rewritten, so this path never adds a second row for that pair.
            DbModel dbmodel = db.findDbModelFirst(DbModelSelector.from(SubwayHistoryBean.class).where("subwayName","=",bean.getSubwayName()).and("mapPackageId","=",bean.getMapPackageId()));
            if (dbmodel!=null){
                db.update(bean,WhereBuilder.b("subwayName","=",bean.getSubwayName()).and("mapPackageId","=",bean.getMapPackageId()), null);
            }else {
                db.save(bean);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void delHistorySubway(SubwayHistoryBean bean) {
        try {
            // Deletes by name and package, matching the key updateOrSaveSubway uses.
            DbUtilDao.getDb().delete(SubwayHistoryBean.class, WhereBuilder.b("subwayName", "=", bean.getSubwayName()).and("mapPackageId", "=", bean.getMapPackageId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveCommonSubway(CommonSubwayBean bean) {
        try {
            // Plain insert with no existence check; isExistCommonSubway lets callers check first.
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean isExistCommonSubway(int type,int cityId){
        boolean isExisted = false;
        try {
            // The cityId argument is matched against the mapPackageId column; false also on
            // failure.
            CommonSubwayBean dbSubway = DbUtilDao.getDb().findFirst(Selector.from(CommonSubwayBean.class).where("type","=",type).and("mapPackageId","=",cityId));
            if (dbSubway!=null)isExisted=true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isExisted;
    }

    public void delSubwayHomeOrComp(int type, int cityId) {
        try {
            // Removes the entry of one type in one package.
            DbUtilDao.getDb().delete(CommonSubwayBean.class, WhereBuilder.b("type", "=", type).and("mapPackageId","=",cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void delAllSubwayFavByCityId(int cityId){
        try {
            // Removes every common subway entry of the package, whatever its type.
            DbUtilDao.getDb().delete(CommonSubwayBean.class, WhereBuilder.b("mapPackageId","=",cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public CommonSubwayBean findCommonSubwayByType(int type,int cityId){
        CommonSubwayBean bean = null;
        try {
            // Same filter as isExistCommonSubway, returning the row or null.
            bean =DbUtilDao.getDb().findFirst(Selector.from(CommonSubwayBean.class).where("type","=",type).and("mapPackageId","=",cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    //用户资料保存
    public void saveUserBean(UserSaveBean userSaveBean) {
        try {
            // Plain insert; updateUserInfo is the path that updates existing rows.
            DbUtilDao.getDb().save(userSaveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public UserSaveBean getUserInfoById(long userId){
        UserSaveBean bean = null;
        try {
            // First row with this userId, or null.
            bean = DbUtilDao.getDb().findFirst(Selector.from(UserSaveBean.class).where("userId","=",userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public void updateUserInfo(UserSaveBean userSaveBean){
        try {
            // saveOrUpdate lets the library insert or update depending on whether the bean's id
            // already exists.
            DbUtilDao.getDb().saveOrUpdate(userSaveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void delteUserInfoById(long userId){
        try {
            // Removes every row with this userId.
            DbUtilDao.getDb().delete(UserSaveBean.class,WhereBuilder.b("userId","=",userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void deleteUserInfo() {
        try {
            // Removes rows but keeps the table, unlike clearUserSave.
            DbUtilDao.getDb().deleteAll(UserSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //chat
    public void saveExperienceBean(ExperienceSaveBean saveBean){
        try {
            // Plain insert, no check for an existing flagTime.
            DbUtilDao.getDb().save(saveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public ExperienceSaveBean findExperienceSaveBean(long flagTime){
        ExperienceSaveBean bean = null;
        try {
            // flagTime is the lookup key; the first matching row is returned, or null.
            bean = DbUtilDao.getDb().findFirst(Selector.from(ExperienceSaveBean.class).where("flagTime","=",flagTime));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public void deleteExperienceByTime(long flagTime) {
        try {
            // Deletes every row with this flagTime.
            DbUtilDao.getDb().delete(ExperienceSaveBean.class, WhereBuilder.b("flagTime", "=", flagTime));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }



    public void saveExperienceBeanList(List<ExperienceSaveBean> saveBeans){
        try {
            // Reverses the caller's list in place before inserting, so rows are written last to
            // first and the caller sees its list reversed afterwards. Example: [a, b, c] is stored
            // in the order c, b, a. The catch takes any Exception, so a null list is also
            // swallowed.
            Collections.reverse(saveBeans);
            DbUtilDao.getDb().saveAll(saveBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateExperienceBean(ExperienceSaveBean saveBean){
        try {
            // Writes all columns of the row matching the bean's id.
            DbUtilDao.getDb().update(saveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<ExperienceSaveBean> getAllExperienceBean(){
        List<ExperienceSaveBean> saveBeans = null;
        try {
            long userId = SettingUtil.getInstance().getUserId();
            // Limited to the logged-in user read at call time and to sendState 0, newest
            // createTime first.
            saveBeans = DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId","=",userId).and("sendState","=",0).orderBy("createTime",true));
        } catch (DbException e) {
            e.printStackTrace();
            saveBeans = new LinkedList<ExperienceSaveBean>();
        }
        return saveBeans;
    }
    public List<ExperienceSaveBean> getAllExperienceBean(List<Long> userIds){
        List<ExperienceSaveBean> saveBeans = null;
        try {
            long userId = SettingUtil.getInstance().getUserId();
            // Same filters as the no-argument version, narrowed to rows whose userId is in
            // userIds.
            saveBeans = DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId","=",userId).and("sendState","=",0).and("userId","in",userIds).orderBy("createTime",true));
        } catch (DbException e) {
            e.printStackTrace();
            saveBeans = new LinkedList<ExperienceSaveBean>();
        }
        return saveBeans;
    }

    public List<ExperienceSaveBean> getExperienceByUser(long userId) {
        List<ExperienceSaveBean> saveBeans = null;
        try {
            long mineId = SettingUtil.getInstance().getUserId();
            // Same filters, narrowed to one peer userId; the caller's own id comes from
            // SettingUtil.
            saveBeans = DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId","=",mineId).and("sendState","=",0).and("userId","=",userId).orderBy("createTime",true));
        } catch (DbException e) {
            e.printStackTrace();
            saveBeans = new LinkedList<ExperienceSaveBean>();
        }
        return saveBeans;
    }

    public List<ExperienceSaveBean> getWaittingFailedSendExperience() {
        List<ExperienceSaveBean> saveBeans = null;
        try {
            long userId = SettingUtil.getInstance().getUserId();
            // sendState above 1, oldest flagTime first since the descending flag is false.
            // Example: rows with states 0, 1, 2 and 3 yield only the 2 and 3 rows.
            saveBeans = DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId","=",userId).and("sendState",">",1).orderBy("flagTime",false));
        } catch (DbException e) {
            e.printStackTrace();
            saveBeans = new LinkedList<ExperienceSaveBean>();
        }
        return saveBeans;
    }

    public List<ExperienceSaveBean> getAllUnSendExp() {
        List<ExperienceSaveBean> expSaves ;
        try {
            // Same state filter and order as getWaittingFailedSendExperience but across all
            // logged-in users; this catch takes any Exception.
            expSaves = DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("sendState", ">", 1).orderBy("flagTime", false));
        } catch (Exception e) {
            e.printStackTrace();
            expSaves = new LinkedList<>();
        }
        return expSaves;
    }
    public List<ExperienceSaveBean> getAllUnSendExperience() {
        List<ExperienceSaveBean> expSaves ;
        try {
            long userId = SettingUtil.getInstance().getUserId();
            // sendState above 0 also takes state-1 rows: with states 0, 1 and 2 this returns the 1
            // and 2 rows, where getAllUnSendExp returns only the 2 row.
            expSaves = DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId","=",userId).and("sendState", ">", 0).orderBy("flagTime", false));
        } catch (DbException e) {
            e.printStackTrace();
            expSaves = new LinkedList<ExperienceSaveBean>();
        }
        return expSaves;
    }
    public ExperienceSaveBean getExperienceById(long expId){
        ExperienceSaveBean bean = null;
        try {
            // Row with this expId, or null when none or on failure.
            bean = DbUtilDao.getDb().findFirst(Selector.from(ExperienceSaveBean.class).where("expId","=",expId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public void deleteExperienceByUser() {
        try {
            // The friends flag is cleared before the delete, so it is reset even when the delete
            // throws.
            SynoriaApplication.isHaveFriendsAdded = false;
            long loginUserId = SettingUtil.getInstance().getUserId();
            // Removes all experience rows of the current user, for every peer userId.
            DbUtilDao.getDb().delete(ExperienceSaveBean.class, WhereBuilder.b("loginUserId", "=", loginUserId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateExperiences(List<ExperienceSaveBean> saveBeans){
        try {
            // Each bean is written to its row by id.
            DbUtilDao.getDb().updateAll(saveBeans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void clearExperience() {
        try {
            // Removes rows of all users, unlike deleteExperienceByUser.
            DbUtilDao.getDb().deleteAll(ExperienceSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteExperienceById(long expId) {
        try {
            // Deletes every row with this expId.
            DbUtilDao.getDb().delete(ExperienceSaveBean.class, WhereBuilder.b("expId", "=", expId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateExperience(ExperienceSaveBean saveBean) {
        try {
            // Same id-matched update as updateExperienceBean.
            DbUtilDao.getDb().update(saveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public List<UserSaveBean> getAllUserSaveBean(){
        List<UserSaveBean> userSaveBeans = null;
        try {
            userSaveBeans = DbUtilDao.getDb().findAll(UserSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
            // Empty list on failure.
            userSaveBeans = new LinkedList<UserSaveBean>();
        }
        return userSaveBeans;
    }

    public void deleteUserExperience(long userId) {
        try {
            long loginUserId = SettingUtil.getInstance().getUserId();
            // Removes only the current user's rows with one peer userId, leaving rows stored under
            // other logged-in users.
            DbUtilDao.getDb().delete(ExperienceSaveBean.class, WhereBuilder.b("loginUserId", "=", loginUserId).and("userId","=",userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void clearUserSave(){
        try {
            // Drops the whole table rather than deleting rows, unlike deleteUserInfo.
            DbUtilDao.getDb().dropTable(UserSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void deleteDbFilterbean(){
        try {
            // Removes every DBFilterBean row but keeps the table.
            DbUtilDao.getDb().deleteAll(DBFilterBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
