/*
 * Wraps the xUtils database from DbUtilDao.getDb() with save, query, update and delete calls for
 * the SendSnapshotBean, PoiPhotosBean and PoiInfoBean tables. Every call catches DbException,
 * prints the stack trace and carries on. Callers therefore see a failed query only as a null
 * result, and a failed write not at all. SendSnapshotBean rows are looked up and status-updated by
 * their strTime column, while whole-row updates and deletes go by id.
 */
package com.synoria.db;

import com.synoria.map.bean.PoiInfoBean;
import com.synoria.map.bean.PoiPhotosBean;
import com.synoria.map.bean.SendSnapshotBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SendServiceOperDB {
	
	public static SendServiceOperDB instance;

	private SendServiceOperDB() {

	}

	/**
	 * The unlocked null test skips the lock once the object exists; syncInit tests again under the
	 * class lock so that two threads arriving together still create only one object.
	 */
	public static SendServiceOperDB getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	private synchronized static void syncInit() {
		if (instance == null) {
			instance = new SendServiceOperDB();
		}
	}

	/**
	 * 获取指定的图片信息
	 * @param poiInfoBean 注意其中的strTime一切根据此关键字查找
	 * @return
	 */
	public static SendSnapshotBean getLastPhotoBean(SendSnapshotBean poiInfoBean){
		SendSnapshotBean poiTemp = null;
		try {
			 // Returns the first row whose strTime equals the argument's strTime, or null when
			 // nothing matches or the query throws; a null argument throws NullPointerException,
			 // which is not caught here.
			 poiTemp = DbUtilDao.getDb().findFirst(Selector.from(SendSnapshotBean.class).where("strTime", "=", poiInfoBean.getStrTime()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return  poiTemp;
	}
	public List<SendSnapshotBean> getAllPhotoBean(){
		// Stays null if findAll throws, so callers must check the result for null.
		List<SendSnapshotBean> lisInfoBeans = null;
		try {
			lisInfoBeans = DbUtilDao.getDb().findAll(Selector.from(SendSnapshotBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lisInfoBeans;
		
		
	}
	/**
	 * 添加操作
	 * @param poiInfoBean
	 */
	public void insert(SendSnapshotBean poiInfoBean){
		try {
			DbUtilDao.getDb().save(poiInfoBean);
		} catch (DbException e) {
			e.printStackTrace();
		}	
	}

	public void deletePhotoBean(int id){
		try {
			DbUtilDao.getDb().deleteById(SendSnapshotBean.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void updatePhotoBean(SendSnapshotBean poiInfoBean){
		try {
			// Writes only the status column from the bean, to every row whose strTime matches; all
			// other stored columns keep their values.
			DbUtilDao.getDb().update(poiInfoBean,WhereBuilder.b("strTime", "=",poiInfoBean.getStrTime()),"status");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

    public void updatePhotoBeanPhoto(SendSnapshotBean poiInfoBean){
        try {
            // Writes every mapped column of the bean to the row with the same id, replacing
            // whatever that row held.
            DbUtilDao.getDb().update(poiInfoBean,WhereBuilder.b("id", "=",poiInfoBean.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void getPoiPhotosById(int id){
        try {
            // Removes the PoiPhotosBean row with the given id, the same call that
            // deletePoiPhotosById makes; nothing is read back.
            DbUtilDao.getDb().deleteById(PoiPhotosBean.class,id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<PoiPhotosBean> getPoiPhotosList(){
        List<PoiPhotosBean> poiPhotosBeans=null;
        try {
            poiPhotosBeans=DbUtilDao.getDb().findAll(Selector.from(PoiPhotosBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return poiPhotosBeans;
    }
    public void insertPoiPhotos(PoiPhotosBean poiPhotosBean){
        try {
            DbUtilDao.getDb().save(poiPhotosBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void deletePoiPhotosById(int id){
        try {
            DbUtilDao.getDb().deleteById(PoiPhotosBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void getPoiInfoById(int id){
        try {
            // Removes the PoiInfoBean row with this id and returns nothing.
            DbUtilDao.getDb().deleteById(PoiInfoBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<PoiInfoBean> getPoiInfoList(){
        List<PoiInfoBean> poiInfoBeans=null;
        try {
            poiInfoBeans=DbUtilDao.getDb().findAll(Selector.from(PoiInfoBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return poiInfoBeans;
    }
    public void insertPoiInfo(PoiInfoBean poiInfoBean){
        try {
            DbUtilDao.getDb().save(poiInfoBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void deletePoiInfoById(int id){
    }

    public List<String> getLocalPhotoList(){
        // The result list starts empty, so a failed or empty query yields an empty list, never
        // null.
        List<String> listString=new ArrayList<String>();
        List<SendSnapshotBean> snapshotBeans=null;
        try {
            snapshotBeans = DbUtilDao.getDb().findAll(SendSnapshotBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(snapshotBeans!=null&&snapshotBeans.size()>0){
            for(int i=0;i<snapshotBeans.size();i++){
                SendSnapshotBean sendSnapshotBean=snapshotBeans.get(i);
                String photoStr=sendSnapshotBean.getsPhotosString();
                if(photoStr!=null){
                    // For "a/cachePic/1.jpg,b/2.jpg" the split gives two entries and only the
                    // first is kept; paths are added in row order and duplicates are not removed.
                    String [] photo=photoStr.split(",");
                    if(photo!=null&&photo.length>0){
                        for(int j=0;j<photo.length;j++){
                            if(photo[j].contains("cachePic")){
                                listString.add(photo[j]);
                            }
                        }
                    }
                }
                String videoThumStr=sendSnapshotBean.getVideoThumString();
                if(videoThumStr!=null){
                    String [] photo=videoThumStr.split(",");
                    if(photo!=null&&photo.length>0){
                        for(int j=0;j<photo.length;j++){
                            if(photo[j].contains(" ")){
                                listString.add(photo[j]);
                            }
                        }
                    }
                }
            }
        }
        return listString;
    }
}
