/*
 * Singleton facade over the online map database. It stores Onlinemap records keyed by their x, y
 * and z columns and treats the first OnlineMapUpdateViersion row as the stored update version.
 * Every method gets the shared handle from OnlineMapDbUtilDao.getDb, so a Context must be passed
 * on each call. DbException is caught and printed, not thrown.
 */
package com.dorlanor;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dorlanor.tablebean.OnlineMapUpdateViersion;
import com.dorlanor.tablebean.Onlinemap;

public class OnlineMapOperDb {
    public  static OnlineMapOperDb instance ;
    private OnlineMapOperDb(){}
    /**
     * The unsynchronized null check skips locking once the instance exists. syncInit checks again
     * under the class lock before creating the instance.
     */
    public static OnlineMapOperDb getInstance(){
        if(instance==null){
            syncInit();
        }
        return instance;
    }
    private static synchronized void  syncInit(){
        if(instance==null){
            instance =new OnlineMapOperDb();
        }
    }

    public  void  modifyUpdateVersion(Context context, Onlinemap onlinemap){
        try {
            // Writes only the updateVersion column of each row whose x, y and z match the given
            // record. Nothing is inserted when no row matches.
            OnlineMapDbUtilDao.getDb(context).update(onlinemap, WhereBuilder.b("x","=",onlinemap.getX()).and("y","=",onlinemap.getY()).and("z","=",onlinemap.getZ()),"updateVersion");
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void saveOrUpdate(Context context, Onlinemap onlinemap){
        try {
            // Looks up a row with the same x, y and z. If one exists, every column of the matching
            // rows is overwritten; otherwise the record is saved as a new row.
            Onlinemap tempOnlinemap = OnlineMapDbUtilDao.getDb(context).findFirst(Selector.from(Onlinemap.class).where("x","=",onlinemap.getX()).and("y","=",onlinemap.getY()).and("z","=",onlinemap.getZ()));
            if(tempOnlinemap!=null){
                OnlineMapDbUtilDao.getDb(context).update(onlinemap, WhereBuilder.b("x","=",onlinemap.getX()).and("y","=",onlinemap.getY()).and("z","=",onlinemap.getZ()));
            }else{
                OnlineMapDbUtilDao.getDb(context).save(onlinemap);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null when no version row exists or when the query fails.
     */
    public OnlineMapUpdateViersion getLastUpdateVirsion(Context context){
        OnlineMapUpdateViersion onlineMapUpdateViersion = null;
        try {
            onlineMapUpdateViersion = OnlineMapDbUtilDao.getDb(context).findFirst(OnlineMapUpdateViersion.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return onlineMapUpdateViersion;

    }

    public void saveOrUpdateUpdateVersion(Context context, int updateVersion){
        try {
            OnlineMapUpdateViersion OldUpdate= OnlineMapDbUtilDao.getDb(context).findFirst(OnlineMapUpdateViersion.class);
            OnlineMapUpdateViersion onlineMapUpdateViersion=  new OnlineMapUpdateViersion();
            onlineMapUpdateViersion.setUpdateVersion(updateVersion);
            if(OldUpdate!=null){
                // Copying the old row's id makes the update target that row, and only its
                // updateVersion column is written. For example, a stored 3 called with 5 becomes
                // 5.
                onlineMapUpdateViersion.setId(OldUpdate.getId());
                OnlineMapDbUtilDao.getDb(context).update(onlineMapUpdateViersion,"updateVersion");
            }else{
                OnlineMapDbUtilDao.getDb(context).save(onlineMapUpdateViersion);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
