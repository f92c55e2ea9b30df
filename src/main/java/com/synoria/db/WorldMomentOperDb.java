/*
 * Caches DbWorldMomentBean rows keyed by momentId and finds those inside a box around a point;
 * saving a stored momentId updates its row instead of adding another.
 */
package com.synoria.db;

import com.synoria.bean.DbWorldMomentBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.MRect;
import com.synoria.utils.MathLib;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class WorldMomentOperDb {
    private static WorldMomentOperDb instance;

    public static WorldMomentOperDb getInstance(){
        if(instance==null){
            instance=new WorldMomentOperDb();
        }
        return instance;
    }
    public void saveOrUpdate(DbWorldMomentBean dbWorldMomentBean){
        try{
            DbWorldMomentBean dbBean=DbUtilDao.getDb().findFirst(Selector.from(DbWorldMomentBean.class).where("momentId","=",dbWorldMomentBean.getMomentId()));
            if(dbBean!=null){
                // Copying the stored row's id onto the incoming bean makes saveOrUpdate update
                // that row rather than letting the bean's own id decide.
                dbWorldMomentBean.setId(dbBean.getId());
            }
           DbUtilDao.getDb().saveOrUpdate(dbWorldMomentBean);
        }
        catch (DbException e){
            e.printStackTrace();
        }
    }

    public void saveOrUpdateAll(List<DbWorldMomentBean> dbWorldMomentBeans){
        try {
            // Clearing first means only the list's moments remain; a failed delete is printed and
            // the saves still run, a null list just empties the table, and repeated momentIds end
            // as one row holding the last of them.
            DbUtilDao.getDb().deleteAll(DbWorldMomentBean.class);
        }catch (DbException e){
            e.printStackTrace();
        }
        if(dbWorldMomentBeans!=null){
            for(int i=0;i<dbWorldMomentBeans.size();i++){
                saveOrUpdate(dbWorldMomentBeans.get(i));
            }
        }

    }
    public List<DbWorldMomentBean> findAroundMoment(MPoint curPoint){
        List<DbWorldMomentBean> list = null;
        // Keeps rows strictly inside the box from GetRectByPtRadius with radius 2000, so a moment
        // exactly on an edge is excluded; returns null if the query fails.
        MRect rect = MathLib.GetRectByPtRadius(curPoint, 2000);
        try {
            list=DbUtilDao.getDb().findAll(Selector.from(DbWorldMomentBean.class)
                            .where("posX", "<", rect.m_xMax).and("posX", ">", rect.m_xMin)
                            .and("posY", "<", rect.m_yMax).and("posY", ">", rect.m_yMin)
            );
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
}
