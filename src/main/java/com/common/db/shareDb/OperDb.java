/*
 * Reads and writes rows for address history, POI history, favorites, common addresses keyed by
 * type, subway entries keyed by type and city, user records and filter rows, all through the
 * handle from CommonDbUtilDao.getDb(), and is reached through one lazily created instance.
 * DbException is never passed to callers: each database call sits in a try that prints the error
 * and falls back to an empty list, null, false or no action. Several writes to address history and
 * favorites then call notifyChange on HistoryLogic or FavoriteLogic, but only after the database
 * call has succeeded. Notifications carry the changed bean, the deleted key, or null after a table
 * is cleared.
 */
package com.common.db.shareDb;

import android.text.TextUtils;

import com.common.db.CommonDbUtilDao;
import com.common.db.shareDb.bean.AdressHistoryRecordBean;
import com.common.db.shareDb.bean.CommUseAddrBean;
import com.common.db.shareDb.bean.CommonSubwayBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.common.db.shareDb.bean.FavoriteBean;
import com.common.db.shareDb.bean.FavoriteLogic;
import com.common.db.shareDb.bean.HistoryLogic;
import com.common.db.shareDb.bean.InfoBarItem;
import com.common.db.shareDb.bean.PoiHistoryRecordBean;
import com.common.db.shareDb.bean.StaticPOIInfo;
import com.common.db.shareDb.bean.UserSaveBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OperDb {

    private OperDb() {}

    private static OperDb instance;

    /**
     * Creates the instance lazily. The unlocked null check keeps later calls lock-free, and
     * syncInit rechecks under the class lock so that racing first calls create only one object.
     */
    public static OperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * 同步初始化，防止多次创建实例
     */
    private static synchronized void syncInit() {
        // The second check is needed because another thread may have created the instance while
        // this one waited for the lock.
        if (instance == null) {
            instance = new OperDb();
        }
    }

    public List<AdressHistoryRecordBean> getAllHistoryRecords() {
        // 查询全部历史记录，按照保存时间倒序排序
        List<AdressHistoryRecordBean> list;
        try {
            // Passing true to orderBy sorts recordTime descending, so the newest record comes
            // first. On DbException an empty ArrayList is returned instead.
            list = CommonDbUtilDao.getDb().findAll(
                    Selector.from(AdressHistoryRecordBean.class).orderBy("recordTime", true));
            return list;
        } catch (DbException e) {
            e.printStackTrace();
            list = new ArrayList<AdressHistoryRecordBean>();
        }
        return list;
    }

    /**
     * 按出行类型查询历史记录，每种出行类型对应一组推荐类型
     */
    public List<AdressHistoryRecordBean> getHistoryRecordsByType(int travelType) {
        int[] arr;
        // This list is returned as it stands. Any travelType other than 4, 3, 6 or 5 yields an
        // empty list, and any failure inside a branch, including a null from findAll making addAll
        // throw, is swallowed by the catch and also leaves it empty.
        List<AdressHistoryRecordBean> rets = new LinkedList<>();
        List<AdressHistoryRecordBean> all;
        try {
            // Each branch runs the same query and differs only in the set of m_poiRecommendedType
            // values matched with IN. Results come newest first by recordTime.
            if (travelType == 4) {
                arr = new int[] { 15243, 15005, 15006, 15007, 15249 };

                all = CommonDbUtilDao
                        .getDb()
                        .findAll(
                                Selector.from(AdressHistoryRecordBean.class)
                                        .where("m_poiRecommendedType", "in", arr)
                                        .orderBy("recordTime", true));
                rets.addAll(all);
            } else if (travelType == 3) {
                arr = new int[] { 15252, 15244, 15001, 15002, 15003, 15004, 15251 };

                all = CommonDbUtilDao
                        .getDb()
                        .findAll(
                                Selector.from(AdressHistoryRecordBean.class)
                                        .where("m_poiRecommendedType", "in", arr)
                                        .orderBy("recordTime", true));
                rets.addAll(all);
            } else if (travelType == 6) {
                arr = new int[] { 15008, 15009, 15010, 15246 };

                all = CommonDbUtilDao
                        .getDb()
                        .findAll(
                                Selector.from(AdressHistoryRecordBean.class)
                                        .where("m_poiRecommendedType", "in", arr)
                                        .orderBy("recordTime", true));
                rets.addAll(all);
            } else if (travelType == 5) {
                arr = new int[] { 15241, 15242, 15248, 15245, 15247, 15250 };

                all = CommonDbUtilDao
                        .getDb()
                        .findAll(
                                Selector.from(AdressHistoryRecordBean.class)
                                        .where("m_poiRecommendedType", "in", arr)
                                        .orderBy("recordTime", true));
                rets.addAll(all);
            }
        } catch (Exception e) {

        }
        return rets;
    }

    /**
     * 存入数据库
     * 
     * @param ahb
     */
    public void saveOrUpdateAdressHistory(AdressHistoryRecordBean ahb) {
        // 判断历史记录是否存在, 更新最新的时间
        try {
            // Looks for a stored row with the same server POI id, static name and coordinates,
            // point x/y and original POI type. Only the row's existence is used; its contents are
            // not read.
            AdressHistoryRecordBean hisBean = CommonDbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(AdressHistoryRecordBean.class)
                                    .where("m_lServerPoiId", "=", ahb.getM_lServerPoiId())
                                    .and("m_sStaticName", "=", ahb.getM_sStaticName())
                                    .and("m_nStaticLng", "=", ahb.getM_nStaticLng())
                                    .and("m_nStaticLat", "=", ahb.getM_nStaticLat())
                                    .and("pointx", "=", ahb.getPointx())
                                    .and("pointy", "=", ahb.getPointy())
                                    .and("m_OrigPoitype", "=", ahb.getM_OrigPoitype()));
            if (null != hisBean) {
                // The update filter adds m_poiSponsorType and m_poiRecommendedType to the seven
                // lookup columns, so only rows that also match those two are overwritten with ahb.
                // The null String[] selects the overload that takes update column names and
                // supplies none.
                CommonDbUtilDao
                        .getDb()
                        .update(

                                ahb,
                                WhereBuilder.b("m_lServerPoiId", "=", ahb.getM_lServerPoiId())
                                        .and("m_sStaticName", "=", ahb.getM_sStaticName())
                                        .and("m_nStaticLng", "=", ahb.getM_nStaticLng())
                                        .and("m_nStaticLat", "=", ahb.getM_nStaticLat())
                                        .and("pointx", "=", ahb.getPointx())
                                        .and("pointy", "=", ahb.getPointy())
                                        .and("m_OrigPoitype", "=", ahb.getM_OrigPoitype())
                                        .and("m_poiSponsorType", "=", ahb.getM_poiSponsorType())
                                        .and("m_poiRecommendedType", "=",
                                                ahb.getM_poiRecommendedType()), (String[]) null);
            } else {
                CommonDbUtilDao.getDb().save(ahb);
            }
            // Runs after either branch. It is skipped when a DbException is thrown, because it
            // sits inside the try.
            HistoryLogic.getInstance().notifyChange(ahb);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites matching rows without checking for existence first. The filter equals the one in
     * saveOrUpdateAdressHistory plus m_eItemCategory, so a bean whose category differs from the
     * stored row updates nothing, though the notification still follows.
     */
    public void updateHistoryRecord(AdressHistoryRecordBean ahb) {
        try {
            CommonDbUtilDao
                    .getDb()
                    .update(
                            ahb,
                            WhereBuilder.b("m_lServerPoiId", "=", ahb.getM_lServerPoiId())
                                    .and("m_sStaticName", "=", ahb.getM_sStaticName())
                                    .and("m_nStaticLng", "=", ahb.getM_nStaticLng())
                                    .and("m_nStaticLat", "=", ahb.getM_nStaticLat())
                                    .and("pointx", "=", ahb.getPointx())
                                    .and("pointy", "=", ahb.getPointy())
                                    .and("m_eItemCategory", "=", ahb.getM_eItemCategory())
                                    .and("m_OrigPoitype", "=", ahb.getM_OrigPoitype())
                                    .and("m_poiSponsorType", "=", ahb.getM_poiSponsorType())
                                    .and("m_poiRecommendedType", "=",
                                            ahb.getM_poiRecommendedType()), (String[]) null);
            HistoryLogic.getInstance().notifyChange(ahb); // 跟新历史
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接保存，不判断是否已存在
     * 
     * @param list
     */
    public void saveAdressHistoryRecord(List<AdressHistoryRecordBean> list) {
        try {
            // Inserts every bean in one saveAll call, with no duplicate check and no HistoryLogic
            // notification.
            CommonDbUtilDao.getDb().saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteHistoryRecord(AdressHistoryRecordBean ahb) {
        try {
            // Deletes by primary key only, so ahb must carry the id it was loaded with. No change
            // notification is sent here, unlike in delAllHistoryRecord.
            CommonDbUtilDao.getDb().deleteById(AdressHistoryRecordBean.class, ahb.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delAllHistoryRecord() {
        try {
            CommonDbUtilDao.getDb().deleteAll(AdressHistoryRecordBean.class);
            // Null is passed because no single record applies once the table is emptied.
            HistoryLogic.getInstance().notifyChange(null); // 清除历史
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否存在相同类型的POI，存在就更新，否则就保存
     *
     * @param poiBean
     */
    public void savePoi(PoiHistoryRecordBean poiBean) {
        try {
            // 判断历史记录是否存在, 更新最新的时间
            PoiHistoryRecordBean hisBean = CommonDbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(PoiHistoryRecordBean.class).where("nPoitype", "=",
                                    poiBean.getnPoitype()));
            if (null != hisBean) {
                CommonDbUtilDao
                        .getDb()
                        .update(poiBean,
                                WhereBuilder.b("nPoitype", "=", poiBean.getnPoitype()), (String[]) null);
            } else {
                CommonDbUtilDao.getDb().save(poiBean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量保存POI
     */
    public boolean savePoiHistoryRecord(List<PoiHistoryRecordBean> list) {
        // Stays false unless saveAll completes without a DbException, so true means the whole
        // batch call went through.
        boolean flag = false;
        try {
            CommonDbUtilDao.getDb().saveAll(list);
            flag = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 判断POI表，是否为空
     *
     * @return true表示数据库有数据，false表示数据库中无数据
     */
    public boolean isNullOfPoiHistory() {
        boolean isHave = false;
        try {
            // Loads the whole table just to test its size. The result is true when at least one
            // row exists, and false when the table is empty, the result is null or the query
            // fails.
            List<PoiHistoryRecordBean> mlist = CommonDbUtilDao.getDb().findAll(
                    PoiHistoryRecordBean.class);
            if (mlist != null && mlist.size() > 0) {
                isHave = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isHave;
    }

    public List<PoiHistoryRecordBean> findAllPoiHr() {
        List<PoiHistoryRecordBean> list;
        try {
            // A successful call returns the library's list unchanged. On DbException an empty
            // ArrayList is returned instead.
            list = CommonDbUtilDao.getDb().findAll(PoiHistoryRecordBean.class);
            return list;
        } catch (DbException e) {
            e.printStackTrace();
            list = new ArrayList<PoiHistoryRecordBean>();
        }
        return list;
    }

    /**
     * 删除历史记录
     */
    public void deleteHistoryRecord(PoiHistoryRecordBean historyRecord) {
        try {
            // Deletes by id only, with no notification.
            CommonDbUtilDao.getDb().deleteById(PoiHistoryRecordBean.class, historyRecord.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 数据库保存收藏 */
    public void saveFav(FavoriteBean favBean) {
        try {
            CommonDbUtilDao.getDb().save(favBean);
            // Reached only when save did not throw, so listeners never hear of a failed insert.
            FavoriteLogic.getInstance().notifyChange(favBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 更新收藏夹 */
    public void updateFavorite(FavoriteBean favoriteBean, int cityId) {
        try {
            // Matches the id column against the value passed as cityId and overwrites that row
            // with favoriteBean.
            CommonDbUtilDao.getDb().update(favoriteBean, WhereBuilder.b("id", "=", cityId));
            FavoriteLogic.getInstance().notifyChange(favoriteBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 数据库删除收藏 */
    public void delFavorite(InfoBarItem infoBarItem, Object poi) {
        try {
            // poi must be a Long or a StaticPOIInfo. A Long selects the server-POI filter;
            // anything else is cast to StaticPOIInfo, and a failing cast throws
            // ClassCastException, which the DbException handler does not catch.
            if (null != poi && poi instanceof Long) {
                long m_lServerPoiId = (Long) poi;
                // Server POIs are matched on id, original, sponsor and recommended types, and the
                // item's m_fx/m_fy points. This is stricter than isExistFavorite, which ignores
                // the sponsor and recommended types.
                CommonDbUtilDao
                        .getDb()
                        .delete(
                                FavoriteBean.class,
                                WhereBuilder
                                        .b("m_lServerPoiId", "=", m_lServerPoiId)
                                        .and("m_OrigPoitype", "=", infoBarItem.m_OrigPoitype)
                                        .and("m_poiSponsorType", "=", infoBarItem.m_poiSponsorType)
                                        .and("m_poiRecommendedType", "=",
                                                infoBarItem.m_poiRecommendedType)
                                        .and("pointx", "=", infoBarItem.m_fx)
                                        .and("pointy", "=", infoBarItem.m_fy));
            } else {
                StaticPOIInfo staticPoi = (StaticPOIInfo) poi;
                // Static POIs are matched on name and coordinates only, ignoring infoBarItem.
                // isExistFavorite also matches original type and points.
                CommonDbUtilDao
                        .getDb()
                        .delete(
                                FavoriteBean.class,
                                WhereBuilder.b("m_sStaticName", "=", staticPoi.m_sStaticName)
                                        .and("m_nStaticLng", "=", staticPoi.m_nStaticLng)
                                        .and("m_nStaticLat", "=", staticPoi.m_nStaticLat));
            }
            // Listeners receive the raw poi key, a Long or a StaticPOIInfo, not a FavoriteBean.
            FavoriteLogic.getInstance().notifyChange(poi);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 数据库删除收藏 */
    public void delFavorite(FavoriteBean favBean) {
        try {
            // Removes the row identified by favBean's id through the library's entity overload.
            CommonDbUtilDao.getDb().delete(favBean);
            FavoriteLogic.getInstance().notifyChange(favBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 删除全部 */
    public void delAllFavorite() {
        try {
            CommonDbUtilDao.getDb().deleteAll(FavoriteBean.class);
            // Null signals that the whole favorites table was cleared.
            FavoriteLogic.getInstance().notifyChange(null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 判断此收藏时候已经存在*/
    public boolean isExistFavorite(InfoBarItem infoBarItem, Object poi) {
        boolean flag = false;
        try {
            FavoriteBean notEmptyFav = null;
            // When poi is neither a Long nor a StaticPOIInfo, including null, no query runs and
            // the result stays false.
            if (null != poi && poi instanceof Long) {
                long m_lServerPoiId = (Long) poi;
                // The where group holds id and original type, and pointx and pointy are ANDed onto
                // it, so all four must match.
                notEmptyFav = CommonDbUtilDao
                        .getDb()
                        .findFirst(
                                Selector.from(FavoriteBean.class)
                                        .where(WhereBuilder
                                                .b("m_lServerPoiId", "=", m_lServerPoiId)
                                                .and("m_OrigPoitype", "=",
                                                        infoBarItem.m_OrigPoitype))
                                        .and("pointx", "=", infoBarItem.m_fx)
                                        .and("pointy", "=", infoBarItem.m_fy));
            } else if (poi instanceof StaticPOIInfo) {
                StaticPOIInfo staticPoi = (StaticPOIInfo) poi;
                notEmptyFav = CommonDbUtilDao
                        .getDb()
                        .findFirst(
                                Selector.from(FavoriteBean.class)
                                        .where(WhereBuilder
                                                .b("m_sStaticName", "=", staticPoi.m_sStaticName)
                                                .and("m_nStaticLng", "=", staticPoi.m_nStaticLng)
                                                .and("m_nStaticLat", "=", staticPoi.m_nStaticLat)
                                                .and("m_OrigPoitype", "=",
                                                        infoBarItem.m_OrigPoitype))
                                        .and("pointx", "=", infoBarItem.m_fx)
                                        .and("pointy", "=", infoBarItem.m_fy));
            }
            if (null != notEmptyFav) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /** 获取所有收藏夹 */
    public List<FavoriteBean> findAllFavorite() {
        List<FavoriteBean> list;
        try {
            // Sorted by recordTime descending, newest first. searchFavoriteByKey depends on this
            // order.
            list = CommonDbUtilDao.getDb().findAll(
                    Selector.from(FavoriteBean.class).orderBy("recordTime", true));
            return list;
        } catch (DbException e) {
            e.printStackTrace();
            list = new ArrayList<FavoriteBean>();
        }
        return list;
    }

    /** 增加常用地址 家和公司*/
    public void addCommUseAddr(CommUseAddrBean bean) {
        try {
            // Inserts without checking type, so two calls with the same type store two rows.
            // changeCommUseAddr is the insert-or-update path.
            CommonDbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 根据类型查询常用地址 家和公司 */
    public CommUseAddrBean getCommUserAddr(int type) {
        CommUseAddrBean bean = null;
        try {
            // Returns the first row of this type, or null both when none exists and when the query
            // fails; callers cannot tell these apart.
            bean = CommonDbUtilDao.getDb().findFirst(
                    Selector.from(CommUseAddrBean.class).where("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 修改常用地址 家和公司
     */
    public void updateCommUseAddr(CommUseAddrBean userAdd, int id) {
        try {
            // Overwrites the row whose id column equals id with userAdd's values.
            CommonDbUtilDao.getDb().update(userAdd, WhereBuilder.b("id", "=", id), (String[]) null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除常用地址
     */
    public void delCommUseAddr(CommUseAddrBean userAdd) {
        try {
            // Removes every row of userAdd's type, not just the row with its id.
            CommonDbUtilDao.getDb()
                    .delete(CommUseAddrBean.class, WhereBuilder.b("type", "=", userAdd.getType()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delCommUseAddr(int type) {
        try {
            CommonDbUtilDao.getDb().delete(CommUseAddrBean.class, WhereBuilder.b("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 修改常用地址 家和公司
     * @param userAdd  地址
     * @param type 常用地址类型
     * */
    public void changeCommUseAddr(CommUseAddrBean userAdd, int type) {
        // A null lookup, whether from no row or from a swallowed DbException, leads to an insert.
        // Otherwise userAdd overwrites the found row by its id. For example, type 1 already stored
        // under id 7 becomes an update where id = 7.
        CommUseAddrBean busBean = getCommUserAddr(type);
        if (busBean == null) {
            addCommUseAddr(userAdd);
        } else {
            updateCommUseAddr(userAdd, busBean.getId());
        }
    }

    /** 判断该城市下此类型的地铁常用地址是否存在 */
    public boolean isExistCommonSubway(int travelType, int cityId) {
        boolean flag = false;
        try {
            // cityId is compared with the mapPackageId column, here and in the other subway
            // methods.
            CommonSubwayBean subBean = CommonDbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(CommonSubwayBean.class)
                                    .where("type", "=", travelType)
                                    .and("mapPackageId", "=", cityId));
            if (null != subBean) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /** 删除地铁收藏的公司或者家 */
    public void delSubwayHomeOrComp(int travelType, int cityId) {
        try {
            // Removes every row with this type in this city.
            CommonDbUtilDao.getDb().delete(
                    CommonSubwayBean.class,
                    WhereBuilder.b("type", "=", travelType).and("mapPackageId", "=", cityId));

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除地铁下所有收藏
     *
     * @param cityId
     */
    public void delAllSubwayFavByCityId(int cityId) {
        try {
            // Removes subway rows of all types for this city.
            CommonDbUtilDao.getDb().delete(CommonSubwayBean.class,
                    WhereBuilder.b("mapPackageId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据类型和城市取地铁的家和公司
     */
    public CommonSubwayBean findCommonSubwayByType(int travelType, int cityId) {
        CommonSubwayBean csb = null;
        try {
            // Uses the same filter as isExistCommonSubway but returns the row itself, or null when
            // none exists or on error.
            csb = CommonDbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(CommonSubwayBean.class)
                                    .where("type", "=", travelType)
                                    .and("mapPackageId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return csb;
    }

    /** 保存用户信息 */
    public void saveUserBean(UserSaveBean userSaveBean) {
        try {
            // Always inserts, with no check for an existing userId.
            CommonDbUtilDao.getDb().save(userSaveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /** 根据用户id获取用户 */
    public UserSaveBean getUserInfoById(long userId) {
        UserSaveBean userSaveBean = null;
        try {
            // Returns the first row with this userId, or null when none exists or on error.
            userSaveBean = CommonDbUtilDao.getDb().findFirst(
                    Selector.from(UserSaveBean.class).where("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userSaveBean;
    }

    /** 跟新用户信息 */
    public void updateUserInfo(UserSaveBean userSaveBean) {
        try {
            // saveOrUpdate decides between insert and update itself, unlike saveUserBean, which
            // always inserts.
            CommonDbUtilDao.getDb().saveOrUpdate(userSaveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /** 根据用户id删除用户信息 */
    public void delteUserInfoById(long userId) {
        try {
            CommonDbUtilDao.getDb().delete(UserSaveBean.class, WhereBuilder.b("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 清空table */
    public void deleteUserInfo() {
        try {
            // Empties the rows but keeps the table, unlike clearUserSave, which drops it.
            CommonDbUtilDao.getDb().deleteAll(UserSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 取 table 全部信息 */
    public List<UserSaveBean> getAllUserSaveBean() {
        // The LinkedList is only the fallback on DbException. On success it is replaced by
        // whatever findAll returns.
        List<UserSaveBean> list = new LinkedList<UserSaveBean>();
        try {
            list = CommonDbUtilDao.getDb().findAll(UserSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** 删除UserSave 表*/
    public void clearUserSave() {
        try {
            // Drops the table itself, not just its rows.
            CommonDbUtilDao.getDb().dropTable(UserSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    
    /** 清除所有的 dbfilterbean */
    public void deleteDbFilterbean() {
        try {
            CommonDbUtilDao.getDb().deleteAll(DBFilterBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏模糊搜索
     * 
     * @param key
     * @return
     */
    public List<FavoriteBean> searchFavoriteByKey(String key) {
        List<FavoriteBean> searchList;
        // key must be non-null because it is trimmed before any check. A whitespace-only key
        // returns an empty list without querying.
        if (TextUtils.isEmpty(key.trim())) {
            searchList = new ArrayList<FavoriteBean>();
            return searchList;
        }

        // Reuses findAllFavorite, so candidates arrive newest first by recordTime.
        List<FavoriteBean> mList = findAllFavorite();
        searchList = new ArrayList<FavoriteBean>();

        if (mList == null || mList.size() == 0) {
            return searchList;
        }
        // 以关键字开头的排在前面
        for (int i = mList.size() - 1; i >= 0; i--) {
            FavoriteBean bean = mList.get(i);
            String name;
            // A renamed favorite is searched by its place name, otherwise by its simple name.
            if (bean.isModifyName()) {
                name = bean.getsPlaceName();
            } else {
                name = bean.getSimpleName();
            }
            // Both sides are lower-cased, so matching ignores case.
            if (name.toLowerCase().contains(key.toLowerCase())) {
                if (name.toLowerCase().startsWith(key.toLowerCase())) {
                    searchList.add(0, bean);
                } else {
                    searchList.add(bean);
                }
            }
        }

        return searchList;
    }
}
