/*
 * Handles GroupMsgBean rows the same way CustomServiceChatOperDb handles its rows: a lazily
 * created singleton over the xUtils database from DbUtilDao, with room queries scoped to roomJid
 * and the current account from SettingUtil. Writes with a SendB suffix broadcast the bean under
 * "msg" with the group insert or update action, and only after the write succeeds. Any DbException
 * is printed and swallowed, leaving null results or no change.
 */
package com.synoria.buz.chat.db;

import android.content.Intent;

import com.synoria.buz.chat.beans.GroupMsgBean;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class GroupChatOperDb {

    private GroupChatOperDb() {
    }

    /**
     * Double-checked creation: syncInit rechecks under the class lock, so only one instance is
     * built even when two first calls race.
     */
    public static GroupChatOperDb getInstance() {
        if (instance == null)
            syncInit();
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null)
            instance = new GroupChatOperDb();
    }

    public static GroupChatOperDb instance = null;


    /**
     * A session found for roomJid is kept, but its type is set to "clear" through
     * SessionOperDb.update. If the delete throws, the session is left untouched.
     */
    public void deleteMsgs(String roomJid) {
        try {
            DbUtilDao.getDb().delete(GroupMsgBean.class, WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()).and("roomJid", "=", roomJid));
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
     * Removes every GroupMsgBean row whose messageId matches, whatever its room or account.
     */
    public void deleteMsgByMsgId(String msgId) {
        try {
            DbUtilDao.getDb().delete(GroupMsgBean.class, WhereBuilder.b("messageId", "=", msgId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the bean's primary key, so the bean must carry the id that saveBindingId set.
     */
    public void deleteMsg(GroupMsgBean bean){
        try {
            DbUtilDao.getDb().delete(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the newest row by "time", or null if there is none or the query fails.
     */
    public GroupMsgBean getLastMsg(String roomJid) {
        GroupMsgBean b = null;
        try {
            b = DbUtilDao
                    .getDb()
                    .findFirst(Selector.from(GroupMsgBean.class).where("roomJid", "=", roomJid).and("userId", "=", SettingUtil.getInstance().getUserId())
                            .orderBy("time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return b;
    }

    public void insertMsgSendB(GroupMsgBean bean) {
        try {
            DbUtilDao.getDb().saveBindingId(bean);
            Intent intent = new Intent("action_insert_group_msg");
            intent.putExtra("msg", bean);
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts only after update returns; updateMsg below does the same write without telling
     * listeners.
     */
    public void updateMsgSendB(GroupMsgBean msg) {
        try {
            DbUtilDao.getDb().update(msg);
            Intent intent = new Intent("action_update_group_msg");
            intent.putExtra("msg", msg);
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateMsg(GroupMsgBean msg) {
        try {
            DbUtilDao.getDb().update(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unordered; returns null if the query throws.
     */
    public List<GroupMsgBean> getMsgs(String roomJid) {
        List<GroupMsgBean> list = null;
        try {
            list = DbUtilDao
                    .getDb()
                    .findAll(Selector.from(GroupMsgBean.class).where("roomJid", "=", roomJid).and("userId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

}
