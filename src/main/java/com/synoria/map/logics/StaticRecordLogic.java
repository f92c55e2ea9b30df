/*
 * Records user actions as rows in a local table and uploads them to a web service, deleting each
 * row once the server confirms it. addRecord and addRecordWithContent build a StaticRecordBean
 * with the current coordinates, user id and a millisecond timestamp, insert it, read it back and
 * try an upload, all on a new worker thread. updateRecord only sends over Wi-Fi, so rows pile up
 * while offline or after a failed call; sendAllRecords replays every stored row through the same
 * path.
 */
package com.synoria.map.logics;

import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.db.StaticRecordOperDb;
import com.synoria.map.Utils;
import com.synoria.map.bean.StaticRecordBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

public class StaticRecordLogic {

    private static StaticRecordLogic instance;
    private String TAG = "StaticRecordLogic";

    public static StaticRecordLogic getInstance() {
        if (instance == null) {
            synchronized (StaticRecordLogic.class) {
                instance = new StaticRecordLogic();
            }
        }
        return instance;
    }

    /**
     * The lock only covers creating and starting the thread; the insert, lookup and upload run on
     * that thread outside it, so two quick calls may interleave.
     */
    public synchronized void addRecord(final int option) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StaticRecordBean bean = new StaticRecordBean();
                // Without a position fix the latitude and longitude are left as the bean's
                // defaults, yet the record is still stored and sent.
                if (SynoriaApplication.isPositionSuccess) {
                    LatLngPoint latLngPoint = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
                    bean.setdLat(latLngPoint.dlat);
                    bean.setdLng(latLngPoint.dlng);
                }
                bean.setOptionCode(option);
                bean.setUserId(SettingUtil.getInstance().getUserId());
                long time = System.currentTimeMillis();
                bean.setTime(time);
                StaticRecordOperDb.getInstance().insert(bean);
                // Reads the row back by the same timestamp so that the bean handed to updateRecord
                // comes from the table and carries the id that deleteById needs after a confirmed
                // upload.
                StaticRecordBean findBean = StaticRecordOperDb.getInstance().getRecordByTime(time);
                if (findBean != null) {
                    updateRecord(findBean);
                }
            }
        }).start();
    }

    public synchronized void addRecordWithContent(final int option, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StaticRecordBean bean = new StaticRecordBean();
                if (SynoriaApplication.isPositionSuccess) {
                    LatLngPoint latLngPoint = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
                    bean.setdLat(latLngPoint.dlat);
                    bean.setdLng(latLngPoint.dlng);
                }
                bean.setOptionCode(option);
                bean.setUserId(SettingUtil.getInstance().getUserId());
                bean.setContent(content);
                long time = System.currentTimeMillis();
                bean.setTime(time);
                StaticRecordOperDb.getInstance().insert(bean);
                StaticRecordBean findBean = StaticRecordOperDb.getInstance().getRecordByTime(time);
                if (findBean != null) {
                    updateRecord(findBean);
                }
            }
        }).start();

    }

    /**
     * Runs on the caller's thread and starts one upload per stored row; rows are only removed in
     * each success callback, so a row is sent again on every call until the server accepts it.
     */
    public void sendAllRecords() {
        final List<StaticRecordBean> mList = StaticRecordOperDb.getInstance().getAllRecords();
        if (mList == null || mList.size() == 0) {
            return;
        }
        Debuglog.i(TAG, "mList-->" + mList.size());
        for (int i = 0; i < mList.size(); i++) {
            updateRecord(mList.get(i));
        }
    }

    /**
     * Does nothing without Wi-Fi. A network failure or a reply with isSuccess false only logs,
     * keeping the row for the next sendAllRecords; only a successful reply deletes it by id.
     */
    public void updateRecord(final StaticRecordBean bean) {
        if (Utils.isWifiOk()) {
            HttpServicesImp.getInstance().addStaticRecord(bean.getUserId(), bean.getdLat(), bean.getdLng(), bean.getOptionCode(), bean.getContent(), new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if (isSuccess) {
                        Debuglog.i(TAG, "success-->" + bean.getOptionCode());
                        StaticRecordOperDb.getInstance().deleteById(bean.getId());
                    } else {
                        Debuglog.i(TAG, "fail-->" + bean.getOptionCode());
                    }
                }

                @Override
                public void onFailure(HttpException exception, String result) {
                    Debuglog.i(TAG, "netWork-->" + bean.getOptionCode());
                }
            });
        }
    }
}
