/*
 * Stores, reads and deletes PrivateMsgBean rows through the xUtils database from DbUtilDao, behind
 * a lazily created singleton. A conversation is the set of rows whose fromUserId is the other
 * party and whose userId is the current account from SettingUtil. insertMsgSendB and
 * updateMsgSendB broadcast the bean as the "msg" extra after the write; insertMsg, updateMsg and
 * the deletes do not. Each DbException is printed and swallowed, leaving null lists or no change.
 */
package com.synoria.buz.chat.db;

import android.content.Intent;

import com.synoria.buz.chat.beans.PrivateMsgBean;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class PrivateChatOperDb {

    private PrivateChatOperDb() {
    }

    /**
     * syncInit repeats the null check under the class lock, so racing first calls still build a
     * single instance.
     */
    public static PrivateChatOperDb getInstance() {
        if (instance == null)
            syncInit();
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null)
            instance = new PrivateChatOperDb();
    }

    public static PrivateChatOperDb instance = null;

    /**
     * Plain save does not copy the generated id back into bean, unlike insertMsgSendB, and sends
     * no broadcast.
     */
    public void insertMsg(PrivateMsgBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void insertMsgSendB(PrivateMsgBean bean) {
        try {
            DbUtilDao.getDb().saveBindingId(bean);
            Intent intent = new Intent("action_insert_private_msg");
            intent.putExtra("msg", bean);
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateMsg(PrivateMsgBean bean) {
        try {
            DbUtilDao.getDb().update(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateMsgSendB(PrivateMsgBean bean) {
        try {
            DbUtilDao.getDb().update(bean);
            Intent intent = new Intent("action_update_private_msg");
            intent.putExtra("msg", bean);
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteMsg(PrivateMsgBean bean){
        try {
            DbUtilDao.getDb().delete(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by messageId against PrivateMsgBean's table.
     */
    public void deleteMsgById(String id){
        try {
            DbUtilDao.getDb().delete(PrivateMsgBean.class, WhereBuilder.b("messageId","=",id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the current account's rows with isComing 1 and sendStatus 0 across every
     * conversation; returns null if the query throws.
     */
    public List<PrivateMsgBean> getSendingMsgs() {
        List<PrivateMsgBean> list = null;
        try {
            list = DbUtilDao
                    .getDb()
                    .findAll(Selector.from(PrivateMsgBean.class).where("isComing", "=", 1).and("sendStatus", "=", 0)
                            .and("userId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 取出所有某个人的聊天记录
     * @param userId
     * @return
     */
    public List<PrivateMsgBean> getMsgs(long userId) {
        List<PrivateMsgBean> list = null;
        try {
            // orderBy("time", false) sorts ascending, so the oldest message comes first, the
            // reverse of getLastMsg in the other DAOs.
            list = DbUtilDao
                    .getDb()
                    .findAll(Selector.from(PrivateMsgBean.class).where("fromUserId","=",userId).and("userId", "=", SettingUtil.getInstance().getUserId())
                            .orderBy("time", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除某个人的所有聊天记录
     * @param userId
     */
    public void deleteMsgs(long userId){
        try {
            // The session lookup uses the long userId overload, and the "clear" type is written
            // with DbUtilDao's update directly rather than SessionOperDb.update. Both sit in the
            // same try as the delete, so a failed delete leaves the session as it was.
            DbUtilDao.getDb().delete(PrivateMsgBean.class,WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()).and("fromUserId","=",userId));
            SessionBean sessionBean = SessionOperDb.getInstance().getSession(userId);
            if (sessionBean != null){
                sessionBean.setType("clear");
                DbUtilDao.getDb().update(sessionBean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
