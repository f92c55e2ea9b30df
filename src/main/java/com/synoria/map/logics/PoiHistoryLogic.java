/*
 * Saves a POI-type history record stamped with the current time. Before saving, it deletes an
 * earlier record of the same type, so a repeated type is stored again with the newer time.
 */
package com.synoria.map.logics;

import com.synoria.db.OperDb;
import com.common.db.shareDb.bean.PoiHistoryRecordBean;
import com.synoria.utils.DateUtils;

import java.util.List;

public class PoiHistoryLogic
{
    public static void insertPoiHistory(int poitype) {
        boolean isExist = false;
        int pos = -1;
        PoiHistoryRecordBean poiTypeHistory = new PoiHistoryRecordBean();
        poiTypeHistory.setnPoitype(poitype);
        poiTypeHistory.setRecordTime(DateUtils.getCurrTime(DateUtils.TIME_FORMAT_ONE));
        List<PoiHistoryRecordBean> poiHistoryRecordBeans = OperDb.getInstance().findAllPoiHr();
        if (poiHistoryRecordBeans != null) {
            // The loop keeps going after a match, so pos ends at the last record of this type and
            // only that record is deleted. A null list counts as no match.
            for (int i = 0; i < poiHistoryRecordBeans.size(); i++) {
                if (poiHistoryRecordBeans.get(i).getnPoitype() == poitype) {
                    isExist = true;
                    pos = i;
                }
            }
        }
        if (isExist && pos != -1) {
            OperDb.getInstance().deleteHistoryRecord(poiHistoryRecordBeans.get(pos));
        }
        OperDb.getInstance().savePoi(poiTypeHistory);


    }

}
