package com.synoria.map.logics;

import com.lidroid.xutils.exception.HttpException;
import com.synoria.CTopWnd;
import com.synoria.db.MapExpireTimeOperDb;
import com.synoria.db.NavigationRecordOper;
import com.synoria.map.Utils;
import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SynoriaApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Map and navigation purchases: the expiry of each bought package is kept in the local
 * MapExpireTimeBean table and in step with the purchase server. A record the server has not yet
 * taken has type 1 and is sent again at the next sync.
 */
public class MapPurchaseLogic {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_NET_ERROR = 4;
    public static final int RESULT_ALREADY_PAID = 6;

    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000. As a long it keeps days * DAY out
     * of int overflow; 365 days is 31,536,000,000 ms, beyond the int range.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** A package that runs more than this many days ahead is a perpetual one (36000 days). */
    private static final long PERPETUAL_DAYS = 10000;

    private static MapPurchaseLogic instance;
    /**
     * Set while a sync waits for the server's answer, so a second syncExpireTime returns at once.
     * Any queryServer answer clears it, including one started by jumpToPurchasePage, and so does
     * reset.
     */
    private boolean syncing = false;

    public interface CallBack {
        void callback(int result);
    }

    /**
     * The single instance is created on first use. The method is synchronized so two threads can't
     * each create one.
     */
    public static synchronized MapPurchaseLogic getInstance() {
        if (instance == null) {
            instance = new MapPurchaseLogic();
        }
        return instance;
    }

    /**
     * True when the expiry is more than PERPETUAL_DAYS * DAY = 864,000,000,000 ms ahead of now. A
     * past expiry gives a negative difference and so returns false.
     */
    public boolean isPerpetual(long expireTime) {
        return expireTime - System.currentTimeMillis() > PERPETUAL_DAYS * DAY;
    }

    /**
     * Lets the next syncExpireTime run even when the last query never answered.
     */
    public void reset() {
        syncing = false;
    }

    /**
     * Adds nDis metres of trial driving in the country, at GPS time gpsTime (ms): whole kilometres
     * go to the navigation record that CTopWnd.JavaIsExpired reads, the metres left over wait under
     * tryDis_ for the next report, and JavaIsExpired's cached answer for the country is dropped so
     * that its next check counts the new distance.
     */
    public void addTryRecord(int countryId, int nDis, long gpsTime) {
        String key = "tryDis_" + countryId;
        long total = 0;
        // A stored value that doesn't parse as a long counts as 0 metres.
        try {
            total = Long.parseLong(Utils.getConfig(key));
        } catch (NumberFormatException e) {
        }
        total += nDis;
        // For example, 700 m stored plus 650 m gives 1350: 1 km goes to the record and 350 m is
        // kept.
        if (total >= 1000) {
            NavigationRecordOper.getInstance().addKilometers(countryId, (int) (total / 1000));
            // The cache key is country + "_" + category. Both navigation and traffic info are
            // dropped, so each is checked again with the new kilometres.
            CTopWnd.expireMap.remove(countryId + "_" + CTopWnd.PRODUCT_CATEGORY_NAVIGATION);
            CTopWnd.expireMap.remove(countryId + "_" + CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO);
        }
        // Only the part below a whole kilometre is kept for the next report.
        Utils.setConfig(key, String.valueOf(total % 1000));
        Utils.setConfig("tryTime_" + countryId, String.valueOf(gpsTime));
    }

    /**
     * Records a paid package: its expiry moves days ahead of the later of now and the current
     * expiry, is saved locally and sent to the server. callback gets RESULT_OK once the server
     * has it, else RESULT_FAIL (the record stays marked for the next sync).
     */
    public void updatePurchaseRecord(String packageId, int optionType, float price, int days, String payMode,
                                     final CallBack callBack) {
        long now = System.currentTimeMillis();
        final MapExpireTimeBean bean = new MapExpireTimeBean();
        MapExpireTimeBean old = MapExpireTimeOperDb.getInstance().getRecordByPackageId(packageId, optionType);
        // A package bought before the old expiry is extended from that expiry, so unused days
        // aren't lost. With 10 days left and 30 bought, it runs out in 40 days.
        long start = old != null && old.getExpireTime() > now ? old.getExpireTime() : now;
        bean.setPackageId(packageId);
        bean.setOptionType(optionType);
        bean.setDeviceId(Utils.getDeviceID(SynoriaApplication.getInstance()));
        // While the old period is still running, its begin time is kept; otherwise the new period
        // begins now.
        bean.setBeginTime(old != null && old.getExpireTime() > now ? old.getBeginTime() : now);
        bean.setExpireTime(start + days * DAY);
        // Type 1 marks the record as not yet on the server. It is saved before the request, so a
        // failed request leaves it for syncExpireTime.
        bean.setType(1);
        MapExpireTimeOperDb.getInstance().saveOrUpdate(bean);
        HttpServicesImp.getInstance().updatePurchaseRecord(bean, price, payMode, now, days,
                new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        // Only a confirmed success clears the mark. isSuccess false and onFailure
                        // both leave type 1.
                        if (isSuccess) {
                            bean.setType(0);
                            MapExpireTimeOperDb.getInstance().saveOrUpdate(bean);
                        }
                        if (callBack != null) {
                            callBack.callback(isSuccess ? RESULT_OK : RESULT_FAIL);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (callBack != null) {
                            callBack.callback(RESULT_FAIL);
                        }
                    }
                });
    }

    /** Sends the records the server has not taken, then takes the server's expiry dates. */
    public void syncExpireTime() {
        // Nothing happens without a network, or while an earlier sync still waits for its answer.
        if (syncing || !Utils.isNetworkConnected()) {
            return;
        }
        syncing = true;
        List<MapExpireTimeBean> unsent = MapExpireTimeOperDb.getInstance().getUnUpdateRecords();
        if (unsent != null) {
            for (final MapExpireTimeBean bean : unsent) {
                // The days sent cover the whole period from begin to expiry, rounded down. A
                // period of 40.5 days sends 40.
                long days = (bean.getExpireTime() - bean.getBeginTime()) / DAY;
                // A resend carries price 0, pay mode "sync" and time 0 in place of the purchase's
                // own values.
                HttpServicesImp.getInstance().updatePurchaseRecord(bean, 0, "sync", 0, (int) days,
                        new HttpServicesImp.HttpRequestCallBack() {
                            @Override
                            public void onSuccess(String result, boolean isSuccess) {
                                if (isSuccess) {
                                    bean.setType(0);
                                    MapExpireTimeOperDb.getInstance().saveOrUpdate(bean);
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                            }
                        });
            }
        }
        // Only the query's answer clears syncing; the answers to the uploads above don't.
        queryServer(null, 0);
    }

    /**
     * Asks the server for the expiry dates before the purchase page opens: RESULT_ALREADY_PAID
     * when navigation in the country is paid up, RESULT_OK to open the page, RESULT_NET_ERROR
     * when the server can't be reached.
     */
    public void jumpToPurchasePage(int countryId, CallBack callBack) {
        // callBack must not be null here, unlike in queryServer. Without a network it gets
        // RESULT_NET_ERROR and no request is made.
        if (!Utils.isNetworkConnected()) {
            callBack.callback(RESULT_NET_ERROR);
            return;
        }
        queryServer(callBack, countryId);
    }

    private void queryServer(final CallBack callBack, final int countryId) {
        HttpServicesImp.getInstance().queryExpireTime(new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                // Any answer ends a sync, whichever caller started the query.
                syncing = false;
                // A failed request, an unparsable answer and an eType other than 1 are all
                // reported as RESULT_NET_ERROR.
                if (!isSuccess || !saveServerRecords(result)) {
                    if (callBack != null) {
                        callBack.callback(RESULT_NET_ERROR);
                    }
                    return;
                }
                if (callBack != null) {
                    // navi holds two expiry times for the country. It counts as paid when the
                    // later of the two is still ahead of now.
                    long[] navi = MapExpireTimeOperDb.getInstance().getExpireTimeByCountryId(countryId, true);
                    boolean paid = Math.max(navi[0], navi[1]) > System.currentTimeMillis();
                    callBack.callback(paid ? RESULT_ALREADY_PAID : RESULT_OK);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                syncing = false;
                if (callBack != null) {
                    callBack.callback(RESULT_NET_ERROR);
                }
            }
        });
    }

    /** Saves the server's {"eType":1,"data":[{packageId, optionType, beginTime, expireTime}]}. */
    private boolean saveServerRecords(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // A missing eType reads as 0 through optInt, so it fails the whole answer like any
            // value other than 1.
            if (obj.optInt("eType") != 1) {
                return false;
            }
            JSONArray data = obj.optJSONArray("data");
            // A missing "data" array saves nothing and still counts as success.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                MapExpireTimeBean bean = new MapExpireTimeBean();
                bean.setPackageId(item.optString("packageId"));
                bean.setOptionType(item.optInt("optionType"));
                bean.setBeginTime(item.optLong("beginTime"));
                bean.setExpireTime(item.optLong("expireTime"));
                bean.setDeviceId(Utils.getDeviceID(SynoriaApplication.getInstance()));
                // Server records are stored with type 0, since the server already has them.
                bean.setType(0);
                MapExpireTimeOperDb.getInstance().saveOrUpdate(bean);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
