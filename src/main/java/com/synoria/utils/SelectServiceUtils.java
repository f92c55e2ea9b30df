/*
 * Lets a device choose which backend servers the app talks to, then tells the caller when the
 * choice is applied. selectService checks for a flag file in the personal directory. Without that
 * file the default server is kept and the callback runs at once. With it, a dialog lists the
 * servers, and the chosen item rewrites the static endpoints in VersionDef and CommonVersionDef,
 * stores the MQTT host, company-test flag and selection index through SettingUtil, and may swap in
 * a GPS parameter file. Whenever the stored index changes, every SendMomentBean row is deleted
 * from the database.
 */
package com.synoria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.db.DbUtilDao;
import com.synoria.map.Utils;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.worldlist.cityinfo.FileUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;

/**
 * 选择服务器
 */
public class SelectServiceUtils {

    /**
     * Calls callBack.callback once per applied choice. It runs synchronously when the flag file is
     * absent and from the dialog's click listener otherwise, so closing the dialog without picking
     * an item leaves it uncalled.
     */
    public static void selectService(final Context mContext, final CallBack callBack) {
        // The personal path is read once here and captured by the listener, so every file below
        // resolves against the same directory.
        final String personalPath = Utils.getPersonalPath();
        //如果存在开关文件则弹出服务器选择
        final File flagFile = new File(personalPath + "GPS-Parameter.flag");
        // Read before the dialog is shown, so every branch compares against the index stored at
        // call time; a mismatch means the server changed and triggers the database wipe.
        final int service = SettingUtil.getInstance().getSelectService();
        if (flagFile.exists()) {
            // Removing the active parameter file up front means items that copy no replacement
            // (the first and the last) leave no GPS-parameter.ini, while the three middle items
            // write their own copy.
            File file = new File(personalPath + "GPS-parameter.ini");
            if (file.exists()) {
                file.delete();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("选择要连接的服务器");
            // The array index is what the switch receives as which, so reordering or inserting
            // labels here must be mirrored in the case numbers below.
            final String[] items = {"正式服务器", "内部连接236", "外部连接236", "开发者A服务器", "开发者B服务器"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Keeps VersionDef's current endpoint values as they are, persists its
                        // MQTT host and clears the company-test flag.
                        case 0:
                            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(false);
                            // When the previously stored index differs, the new index is saved and
                            // all SendMomentBean rows are dropped, so none saved under another
                            // selection remain.
                            if (service != 0) {
                                SettingUtil.getInstance().setSelectService(0);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            callBack.callback();
                            break;
                        case 1:
                            // The static fields are overwritten in place and keep these values in
                            // this process until another choice replaces them.
                            VersionDef.SERVICEURL = "http://192.168.16.236:8086/TravelAction/outer/";
                            VersionDef.UPLOADFILEURL = "http://192.168.16.236:8001/FileServer/";
                            VersionDef.UPLOADSERVICEURL = "http://192.168.16.236:6001/SocialAction/";
                            VersionDef.bCompanyPushServerTest = true;
                            VersionDef.MQTT_TEST_HOST = "192.168.16.236";
                            VersionDef.SERVICEURL_STATISTIC = "http://192.168.16.236:7001/Statistics/outer/";
                            VersionDef.DOWNLOADURL = "http://192.168.16.231/";
                            CommonVersionDef.VERSION_FILE_URL = "http://192.168.16.231/Version_13.json";
                            VersionDef.MQTT_DOMAIN = "";
                            VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                            VersionDef.MAPPURCHASEURL = "http://192.168.16.236:7001/MapPurchaseService/mapPurchase/";
                            //xmpp
                            VersionDef.XMPP_HOST = "192.168.16.181";
                            VersionDef.XMPP_SERVICE_NAME = "local.cluster.openfire";
                            VersionDef.XMPP_PORT = 5222;
                            // Runs after the VersionDef assignments, so the host persisted through
                            // SettingUtil is the one just set for this item, not the previous
                            // value.
                            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(true);
                            if (service != 1) {
                                SettingUtil.getInstance().setSelectService(1);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The copy runs whether or not the selection changed; a missing source
                            // or failed copy is only logged and the callback still runs, and since
                            // the target was deleted earlier, no GPS-parameter.ini exists unless
                            // the copy succeeded.
                            try {
                                FileUtils.copyFile(new File(personalPath + "GPS-Parameter-CompanyWifi.ini"), new File(personalPath + "GPS-parameter.ini"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            callBack.callback();
                            break;
                        // Sets fewer fields than the other test items: the upload file URL,
                        // version-file URL and XMPP settings keep whatever values they already
                        // had.
                        case 2:
                            VersionDef.SERVICEURL = "http://203.0.113.10:8086/TravelAction/outer/";
                            VersionDef.UPLOADSERVICEURL = "http://203.0.113.10:6001/SocialAction/";
                            VersionDef.bCompanyPushServerTest = true;
                            VersionDef.MQTT_TEST_HOST = "203.0.113.10";
                            VersionDef.DOWNLOADURL = "http://mdownload.example/zip/";
                            VersionDef.MQTT_DOMAIN = "";
                            VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                            VersionDef.SERVICEURL_STATISTIC = "http://203.0.113.10/Statistics/outer/";
                            VersionDef.MAPPURCHASEURL = "http://203.0.113.10:7001/MapPurchaseService/mapPurchase/";
                            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(true);
                            if (service != 2) {
                                SettingUtil.getInstance().setSelectService(2);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Same copy step as the item above, with the 4G parameter file as the
                            // source.
                            try {
                                FileUtils.copyFile(new File(personalPath + "GPS-Parameter-Company4G.ini"), new File(personalPath + "GPS-parameter.ini"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            callBack.callback();
                            break;
                        case 3:
                            VersionDef.SERVICEURL = "http://192.168.16.238:8086/TravelAction/outer/";
                            VersionDef.UPLOADSERVICEURL = "http://192.168.16.238:6001/SocialAction/";
                            VersionDef.bCompanyPushServerTest = true;
                            VersionDef.MQTT_TEST_HOST = "192.168.16.238";
                            VersionDef.SERVICEURL_STATISTIC = "http://192.168.16.238:7001/Statistics/outer/";
                            VersionDef.DOWNLOADURL = "http://192.168.16.231/";
                            CommonVersionDef.VERSION_FILE_URL = "http://192.168.16.231/Version_12.json";
                            VersionDef.MQTT_DOMAIN = "";
                            VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                            VersionDef.MAPPURCHASEURL = "http://192.168.16.236:8086/MapPurchaseService/mapPurchase/";
                            VersionDef.UPLOADFILEURL = "http://192.168.16.236:8001/FileServer/";

                            //xmpp
                            VersionDef.XMPP_HOST = "192.168.16.236";
                            VersionDef.XMPP_SERVICE_NAME = "192.168.16.236";
                            VersionDef.XMPP_PORT = 5222;
                            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(true);
                            if (service != 3) {
                                SettingUtil.getInstance().setSelectService(3);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                FileUtils.copyFile(new File(personalPath + "GPS-Parameter-DebugDevA.ini"), new File(personalPath + "GPS-parameter.ini"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            callBack.callback();
                            break;
                        // This item records 5 as the selection index and copies no parameter file,
                        // so afterwards GPS-parameter.ini is absent.
                        case 4:
                            VersionDef.SERVICEURL = "http://192.168.16.222:8080/TravelAction/outer/";
                            VersionDef.UPLOADFILEURL = "http://192.168.16.236:8001/FileServer/";
                            VersionDef.UPLOADSERVICEURL = "http://192.168.16.236:6001/SocialAction/";
                            VersionDef.bCompanyPushServerTest = true;
                            VersionDef.MQTT_TEST_HOST = "192.168.16.28";
                            VersionDef.SERVICEURL_STATISTIC = "http://192.168.16.28:7001/Statistics/outer/";
                            VersionDef.DOWNLOADURL = "http://192.168.16.231/";
                            CommonVersionDef.VERSION_FILE_URL = "http://192.168.16.231/Version_12.json";
                            VersionDef.MQTT_DOMAIN = "";
                            VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                            VersionDef.MAPPURCHASEURL = "http://192.168.16.28:7001/MapPurchaseService/mapPurchase/";
                            //xmpp
                            VersionDef.XMPP_HOST = "192.168.16.28";
                            VersionDef.XMPP_SERVICE_NAME = "local.cluster.openfire";
                            VersionDef.XMPP_PORT = 5222;
                            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(true);
                            if (service != 5) {
                                SettingUtil.getInstance().setSelectService(5);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            callBack.callback();
                            break;
                        // Any other which value changes nothing and does not call the callback.
                        default:
                            break;
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Without the flag file this matches the first dialog item, except that the
            // company-test flag is left as stored.
            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
            if (service != 0) {
                SettingUtil.getInstance().setSelectService(0);
                try {
                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // Here the callback runs synchronously on the caller's thread before selectService
            // returns.
            callBack.callback();
        }
    }

    /**
     * Implemented by the caller to continue after a server choice is applied; it carries no
     * arguments, so the outcome is read from VersionDef or SettingUtil.
     */
    public interface CallBack {
        public void callback();
    }
}
