/*
 * Stores, reads and deletes CustomServiceMsgBean rows through the xUtils database from DbUtilDao,
 * reached through a lazily created singleton. Room reads and bulk deletes filter by roomJid and by
 * the current account from SettingUtil. The SendB variants write first and then broadcast the bean
 * as the "msg" extra so listeners can refresh, while the plain variants only write. Each
 * DbException is caught and printed, so callers receive null or nothing instead of an error.
 */
package com.synoria.buz.chat.db;

import android.content.Intent;

import com.synoria.buz.chat.beans.CustomServiceMsgBean;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class CustomServiceChatOperDb {

    private CustomServiceChatOperDb() {
    }

    /**
     * The unlocked null check keeps later calls lock-free. syncInit checks again under the class
     * lock, so racing first calls still build a single instance.
     */
    public static CustomServiceChatOperDb getInstance() {
        if (instance == null)
            syncInit();
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null)
            instance = new CustomServiceChatOperDb();
    }

    public static CustomServiceChatOperDb instance = null;


    /**
     * Both steps share one try, so a failing delete skips the session update. With no session for
     * roomJid only the rows are removed; otherwise the session's type becomes "clear".
     */
    public void deleteMsgs(String roomJid) {
        try {
            DbUtilDao.getDb().delete(CustomServiceMsgBean.class, WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()).and("roomJid", "=", roomJid));
            SessionBean b = SessionOperDb.getInstance().getSession(roomJid);
            if (b != null) {
                b.setType("clear");
                SessionOperDb.getInstance().update(b);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches messageId alone, with no room or account filter.
     */
    public void deleteMsgByMsgId(String msgId) {
        try {
            DbUtilDao.getDb().delete(CustomServiceMsgBean.class, WhereBuilder.b("messageId", "=", msgId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteMsg(CustomServiceMsgBean bean){
        try {
            DbUtilDao.getDb().delete(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if there is no row or the query fails. Rows are sorted by "time" in descending
     * order.
     */
    public CustomServiceMsgBean getLastMsg(String roomJid) {
        CustomServiceMsgBean b = null;
        try {
            b = DbUtilDao
                    .getDb()
                    .findFirst(Selector.from(CustomServiceMsgBean.class).where("roomJid", "=", roomJid).and("userId", "=", SettingUtil.getInstance().getUserId())
                            .orderBy("time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * saveBindingId writes the generated id back into bean before it is broadcast, so receivers
     * get the row key. A failed save throws past the broadcast, so nothing is announced.
     */
    public void insertMsgSendB(CustomServiceMsgBean bean) {
        try {
            DbUtilDao.getDb().saveBindingId(bean);
            Intent intent = new Intent("action_insert_custom_service_msg");
            intent.putExtra("msg", bean);
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateMsgSendB(CustomServiceMsgBean msg) {
        try {
            DbUtilDao.getDb().update(msg);
            Intent intent = new Intent("action_update_custom_service_msg");
            intent.putExtra("msg", msg);
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateMsg(CustomServiceMsgBean msg) {
        try {
            DbUtilDao.getDb().update(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no orderBy, so row order is left to the database; returns null when the query
     * throws.
     */
    public List<CustomServiceMsgBean> getMsgs(String roomJid) {
        List<CustomServiceMsgBean> list = null;
        try {
            list = DbUtilDao
                    .getDb()
                    .findAll(Selector.from(CustomServiceMsgBean.class).where("roomJid", "=", roomJid).and("userId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

}
