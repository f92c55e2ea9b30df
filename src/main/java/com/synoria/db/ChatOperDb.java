/*
 * Stores and queries chat data in two tables, conversation sessions (ChatSessionBean) and single
 * messages (ChatMsgBean), through the shared database handle from DbUtilDao.getDb(). Each method
 * runs one query or write, or a lookup followed by an insert or update, and catches DbException by
 * printing it, so callers get a default such as false, 0 or null instead of an exception. Many
 * writes then send an application-wide broadcast whose action says what changed: sessions,
 * messages or unread counts. Broadcasts are sent only after the write succeeds, because a thrown
 * DbException skips them. Queries scoped to the current user read its id from SettingUtil on every
 * call, so they follow whichever account is set at that moment.
 */
package com.synoria.db;

import android.content.Intent;
import android.database.Cursor;

import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.Const;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide singleton with no state besides the instance, so its synchronized methods all
 * lock on that one object and run one at a time against each other.
 */
public class ChatOperDb {

    /**
     * Stays null until the first getInstance call creates the object.
     */
    public static ChatOperDb instance = null;

    private ChatOperDb() {
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static ChatOperDb getInstance() {
        // Once the instance exists, callers return here without taking the class lock.
        if (instance == null) {
            syncInit();
        }
        return instance;

    }

    /**
     * 同步初始化，解决多线程问题
     */
    private static synchronized void syncInit() {
        // Checked again under the class lock so that two threads which both saw null in
        // getInstance still create only one object.
        if (instance == null) {
            instance = new ChatOperDb();
        }

    }

    /**
     * 插入会话数据
     *
     * @param bean
     */
    public void insertSession(ChatSessionBean bean) {
        // Inserts a new row without checking for an existing session between the same users;
        // insertOrUpdateSession does the lookup first.
        try {
            DbUtilDao.getDb().save(bean);
            // The saved bean itself travels in the broadcast under the extra key ChatSessionBean.
            Intent intent = new Intent();
            intent.putExtra("ChatSessionBean", bean);
            intent.setAction("db.chat.action.session");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches on the nickname columns rather than the id columns used by the long overload.
     * Direction matters: the pair (from, to) and the pair (to, from) are different rows.
     */
    public boolean isExistSession(String fromNickName, String toNickName) {
        boolean result = false;
        try {

            ChatSessionBean userSession = DbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(ChatSessionBean.class)
                                    .where("fromUserNickName", "=", fromNickName)
                                    .and("toUserNickName", "=", toNickName));
            if (userSession != null) {
                result = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 当会话不存在时，则插入会话数据,当会话存在时，则更新
     *
     * @param bean
     */
    public synchronized void insertOrUpdateSession(ChatSessionBean bean) {
        // Synchronized so the lookup and the following save cannot interleave with another
        // synchronized call; otherwise two threads could both find no row and each insert one.
        try {

            ChatSessionBean userSession = DbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(ChatSessionBean.class)
                                    .where("fromUserId", "=", bean.getFromUserId())
                                    .and("toUserId", "=", bean.getToUserId()));

            // For an existing row only content, time, fromUserNickName and fromUserAvatarUrl are
            // overwritten, so stored notReadCount, isdispose and type keep their values. The match
            // is by user pair alone, so every row for that pair is rewritten.
            if (userSession != null) {
                DbUtilDao
                        .getDb()
                        .update(bean,
                                WhereBuilder.b("fromUserId", "=", bean.getFromUserId())
                                        .and("toUserId", "=", bean.getToUserId()), "content", "time",
                                "fromUserNickName", "fromUserAvatarUrl");

            } else {
                // No row yet, so the whole bean is inserted with whatever unread count and type it
                // carries.
                DbUtilDao.getDb().save(bean);
            }
            // Sent in both branches, after the write.
            Intent intent = new Intent();
            intent.putExtra("ChatSessionBean", bean);
            intent.setAction("db.chat.action.session");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same lookup as insertOrUpdateSession, but an existing row gets an update with no
     * column list, which writes every column of the bean. No broadcast follows, so listeners are
     * not notified.
     */
    public synchronized void updateSession(ChatSessionBean bean) {
        try {

            ChatSessionBean userSession = DbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(ChatSessionBean.class)
                                    .where("fromUserId", "=", bean.getFromUserId())
                                    .and("toUserId", "=", bean.getToUserId()));

            if (userSession != null) {
                DbUtilDao
                        .getDb()
                        .update(bean,
                                WhereBuilder.b("fromUserId", "=", bean.getFromUserId())
                                        .and("toUserId", "=", bean.getToUserId()));

            } else {
                DbUtilDao.getDb().save(bean);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否存在会话
     *
     * @param fromUserId
     * @param toUserId
     * @return
     */
    public boolean isExistSession(long fromUserId, long toUserId) {
        boolean result = false;
        try {

            // A true result says nothing about the reverse pair, which is stored as a separate
            // row.
            ChatSessionBean userSession = DbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(ChatSessionBean.class)
                                    .where("fromUserId", "=", fromUserId)
                                    .and("toUserId", "=", toUserId));
            if (userSession != null) {
                result = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存session
     *
     * @param bean
     */
    public void saveSession(ChatSessionBean bean) {
        // Plain insert with no existence check and no broadcast; reusing a user pair here adds a
        // second row.
        try {

            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 当会话不存在时，则插入会话数据,当会话存在时，则更新
     *
     * @param bean
     */
    public void insertOrUpdateSession(ChatSessionBean bean, String type) {
        // Adds type to the match, so one user pair can hold a separate row per type, for example a
        // chat session and a msg_type_add_friend entry. Unlike the one-argument overload, this
        // method is not synchronized.
        try {

            ChatSessionBean userSession = DbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(ChatSessionBean.class)
                                    .where("fromUserId", "=", bean.getFromUserId())
                                    .and("toUserId", "=", bean.getToUserId()).and("type", "=", type));

            // The (String[]) null cast selects the overload that takes a column list and passes no
            // list, so every column of the bean, counts and flags included, is written over the
            // matching rows.
            if (userSession != null) {
                DbUtilDao
                        .getDb()
                        .update(bean,
                                WhereBuilder.b("fromUserId", "=", bean.getFromUserId())
                                        .and("toUserId", "=", bean.getToUserId()).and("type", "=", type),
                                (String[]) null);

            } else {
                DbUtilDao.getDb().save(bean);
            }
            Intent intent = new Intent();
            intent.putExtra("ChatSessionBean", bean);
            intent.setAction("db.chat.action.session");
            SynoriaApplication.getInstance().sendBroadcast(intent);

            // A second broadcast on the unread action, carrying the same bean, follows the session
            // broadcast.
            Intent intentService = new Intent();
            intentService.putExtra("ChatSessionBean", bean);
            intentService.setAction("db.chat.action.unread.msg");
            SynoriaApplication.getInstance().sendBroadcast(intentService);

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void updateSessionNativImgPath(ChatSessionBean bean) {
        try {
            // Writes only the fromUserNativeAcatarUrl column, on every session of this user pair
            // whatever its type; the bean's other fields are ignored, and no broadcast is sent.
            DbUtilDao
                    .getDb()
                    .update(bean,
                            WhereBuilder.b("fromUserId", "=", bean.getFromUserId())
                                    .and("toUserId", "=", bean.getToUserId()), "fromUserNativeAcatarUrl");
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新isdispose
     *
     * @param bean
     * @param type
     */
    public void updateSessionIsdispose(ChatSessionBean bean, String type) {
        try {
            // Narrowed by type so that marking a row of one type does not touch a row of another
            // type between the same pair. Only isdispose is written.
            DbUtilDao.getDb().update(bean,
                    WhereBuilder.b("fromUserId", "=", bean.getFromUserId())
                            .and("toUserId", "=", bean.getToUserId()).and("type", "=", type), "isdispose");

            Intent intent = new Intent();
            intent.putExtra("ChatSessionBean", bean);
            intent.setAction("db.chat.action.session");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除会话
     *
     * @param fromUserId
     * @param toUserId
     */
    public void delSession(long fromUserId, long toUserId) {
        try {
            // Removes every session row for the pair regardless of type and leaves their messages
            // in place; delChatMsgs clears those separately. No broadcast is sent.
            DbUtilDao.getDb().delete(
                    ChatSessionBean.class,
                    WhereBuilder.b("fromUserId", "=", fromUserId).and("toUserId",
                            "=", toUserId));

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 插入聊天信息
     *
     * @param bean
     */
    public int insertChatMsg(ChatMsgBean bean) {
        // Stays 0 if the save or the lookup throws, or if the lookup finds no row.
        int id = 0;
        try {
            DbUtilDao.getDb().save(bean);
            // The generated id is found by matching the message time, not read back from the bean.
            // If several stored messages share the time, the highest id, that of the newest row,
            // is returned.
            DbModel model = DbUtilDao
                    .getDb()
                    .findDbModelFirst(
                            DbModelSelector.from(ChatMsgBean.class)
                                    .where("time", "=", bean.getTime()).select("id")
                                    .orderBy("id", true));

            if (model != null) {
                id = model.getInt("id");
            }
            // Inserts send isSetSelected true; the update and delete paths below send false.
            Intent intent = new Intent();
            intent.putExtra("isSetSelected", true);
            intent.setAction("db.chat.action.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Same save as insertChatMsg, without the id lookup and without a broadcast.
     */
    public void insertChatMsgNorefresh(ChatMsgBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same save and lookup by time as insertChatMsg, returning the id the same way, but without a
     * broadcast.
     */
    public int insertChatMsg2(ChatMsgBean bean) {
        int id = 0;
        try {


            DbUtilDao.getDb().save(bean);

            DbModel model = DbUtilDao
                    .getDb()
                    .findDbModelFirst(
                            DbModelSelector.from(ChatMsgBean.class)
                                    .where("time", "=", bean.getTime()).select("id")
                                    .orderBy("id", true));

            if (model != null) {
                id = model.getInt("id");
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    public void insertChatMsgs(List<ChatMsgBean> data) {
        try {
            // saveAll writes the whole list in one call, so one broadcast covers the batch instead
            // of one per message. If saveAll throws, no broadcast is sent.
            DbUtilDao.getDb().saveAll(data);

            Intent intent = new Intent();
            intent.putExtra("isSetSelected", true);
            intent.setAction("db.chat.action.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only messages addressed to the current user count, so a row with the same messageId but
     * another toUserId returns false. Synchronized together with the session writers.
     */
    public synchronized boolean isExistChatMsgByMessageId(String messageId) {
        boolean result = false;
        try {
            ChatMsgBean bean = DbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(ChatMsgBean.class)
                                    .where("messageId", "=", messageId)
                                    .and("toUserId", "=", SettingUtil.getInstance().getUserId()));

            if (bean != null) {
                result = true;
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public void updatechatMsg3(ChatMsgBean bean) {
        try {
            // Matches by messageId instead of the primary key and writes all columns, so every row
            // that shares the messageId receives this bean's values.
            DbUtilDao
                    .getDb()
                    .update(bean,
                            WhereBuilder.b("messageId", "=", bean.getMessageId()));
            Intent intent = new Intent();
            intent.putExtra("isSetSelected", false);
            intent.setAction("db.chat.action.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新消息
     *
     * @param bean
     */
    public void updateChatMsg(ChatMsgBean bean) {
        try {
            // The null argument resolves to the overload that takes a column list, so all columns
            // are written to the row whose primary key equals the bean's id. The bean must already
            // carry its stored id.
            DbUtilDao.getDb()
                    .update(bean, null);
            Intent intent = new Intent();
            intent.putExtra("isSetSelected", false);
            intent.setAction("db.chat.action.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void updateChatMsg2(ChatMsgBean bean) {
        try {
            // Same write as updateChatMsg, without the broadcast.
            DbUtilDao
                    .getDb()
                    .update(bean, null);

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取会话对象
     *
     * @return
     */
    public List<ChatSessionBean> findAllSessions() {
        List<ChatSessionBean> data = null;
        try {
            // Leaves out friend-request rows and sessions not addressed to the current user. The
            // result is null if the query throws, not an empty list.
            data = DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class).where("type", "!=", "msg_type_add_friend").
                    and("toUserId", "=", SettingUtil.getInstance().getUserId()).
                    orderBy("time", true));  // 按日期倒序
        } catch (DbException e) {
            e.printStackTrace();
        }

        return data;

    }

    /**
     * 获取会话记录(分页加载，通过时间)
     *
     * @param fromUserId
     * @param toUserId
     * @param offCount
     * @param pageSize
     * @return
     */
    public List<ChatMsgBean> getChatRecordListByTime(long fromUserId,
                                                     long toUserId, int offCount, int pageSize) {
        List<ChatMsgBean> data = null;
        try {
            // orderBy with false sorts ascending, so the offset counts from the oldest message.
            // With pageSize 20 and offCount 40 the result is the 41st to the 60th oldest. Only
            // messages sent from fromUserId to toUserId are included.
            data = DbUtilDao
                    .getDb()
                    .findAll(
                            Selector.from(ChatMsgBean.class)
                                    .where("fromUserId", "=", fromUserId)
                                    .and("toUserId", "=", toUserId)
                                    .limit(pageSize).offset(offCount)
                                    .orderBy("time", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * 获取会话记录(返回全部)
     *
     * @param fromUserId
     * @param toUserId
     * @return
     */
    public List<ChatMsgBean> getChatRecordList(long fromUserId, long toUserId) {
        List<ChatMsgBean> data = null;
        try {
            // A fresh install has no table yet: the first chat gets an empty list, not null.
            DbUtilDao.getDb().createTableIfNotExist(ChatMsgBean.class);
            // Oldest first, and in one direction only; the reverse pair needs a second call.
            data = DbUtilDao
                    .getDb()
                    .findAll(
                            Selector.from(ChatMsgBean.class)
                                    .where("fromUserId", "=", fromUserId)
                                    .and("toUserId", "=", toUserId)
                                    .orderBy("time", false));

        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;

    }


    /**
     * 更新本地头像的地址
     *
     * @param chatBean
     */
    public void updateAvatarNativeUrl(ChatMsgBean chatBean) {
        try {
            // Writes only fromNativeImagePath, on every message with this sender and receiver.
            DbUtilDao.getDb().update(chatBean,
                    WhereBuilder.b("fromUserId", "=", chatBean.getFromUserId()).and("toUserId", "=", chatBean.getToUserId()), "fromNativeImagePath");
        } catch (DbException e) {
            e.printStackTrace();

        }
    }


    /**
     * 删除聊天信息
     *
     * @param bean
     */
    public void delChatMsg(ChatMsgBean bean) {
        try {
            // Deletes the row with the bean's primary key; no broadcast follows.
            DbUtilDao
                    .getDb()
                    .delete(bean);

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除聊天信息
     *
     * @param id
     */
    public void delChatMsgById(int id) {
        try {
            // Deletes by message primary key, then broadcasts with isSetSelected false.
            DbUtilDao
                    .getDb()
                    .deleteById(ChatMsgBean.class, id);

            Intent intent = new Intent();
            intent.putExtra("isSetSelected", false);
            intent.setAction("db.chat.action.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void delChatMsgByIdNoRefresh(int id) {
        try {
            // Same delete as delChatMsgById, but no broadcast is sent.
            DbUtilDao
                    .getDb()
                    .deleteById(ChatMsgBean.class, id);

            Intent intent = new Intent();

        } catch (DbException e) {
            e.printStackTrace();
        }

    }



    public void deleteChatMsgs(String messageId) {
        try {
            // Removes every row with this messageId, whichever users they belong to.
            DbUtilDao
                    .getDb()
                    .delete(ChatMsgBean.class, WhereBuilder.b("messageId", "=", messageId));

            Intent intent = new Intent();
            intent.putExtra("isSetSelected", false);
            intent.setAction("db.chat.action.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除聊天信息
     *
     * @param fromUserId
     * @param toUserId
     */
    public void delChatMsgs(long fromUserId, long toUserId) {
        try {
            // Deletes one direction of the conversation only; messages from toUserId to fromUserId
            // stay.
            DbUtilDao
                    .getDb()
                    .delete(ChatMsgBean.class,
                            WhereBuilder.b("fromUserId", "=", fromUserId).and("toUserId", "=", toUserId));

            Intent intent = new Intent();
            intent.putExtra("isSetSelected", false);
            intent.setAction("db.chat.action.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    /**
     * 查看新朋友
     *
     * @return
     */
    public List<ChatSessionBean> findNewFriends() {
        List<ChatSessionBean> data = null;
        try {
            // Pending requests are rows of type msg_type_add_friend, with isdispose 0, addressed
            // to the current user. If the query throws, the result is an empty list rather than
            // null.
            data = DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class)
                    .where("type", "==", "msg_type_add_friend").and("isdispose", "==", 0).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
            data = new ArrayList<ChatSessionBean>();
        }

        return data;

    }

    /**
     * 查看未读的新朋友
     *
     * @return
     */
    public List<ChatSessionBean> findUnreadNewFriends() {
        List<ChatSessionBean> data = null;
        try {
            // Filters on notReadCount above 0 and ignores isdispose, so a request that has already
            // been handled still appears while its count is positive.
            data = DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class)
                    .where("type", "==", "msg_type_add_friend").and("toUserId", "=", SettingUtil.getInstance().getUserId()).and("notReadCount", ">", 0));

        } catch (DbException e) {
            e.printStackTrace();
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * 删除新朋友
     *
     * @param id
     */
    public void delNewFriend(int id) {
        try {
            // Deletes by session primary key, whatever the row's type.
            DbUtilDao.getDb().deleteById(ChatSessionBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除新朋友
     *
     * @param fromUserId
     */
    public void delNewFriend(long fromUserId) {
        try {
            // Removes only pending requests from this sender to the current user; a row whose
            // isdispose is not 0 stays.
            DbUtilDao.getDb().delete(ChatSessionBean.class, WhereBuilder.b("type", "==",
                    "msg_type_add_friend")
                    .and("fromUserId", "=", fromUserId).and("isdispose", "==", 0).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否新朋友
     *
     * @param userId
     * @return
     */
    public ChatSessionBean isNewFriends(long userId) {
        ChatSessionBean chatBean = null;
        try {
            // Returns the pending request row, or null when none exists or the query throws, so
            // callers test the result for null.
            chatBean = DbUtilDao
                    .getDb()
                    .findFirst(
                            Selector.from(ChatSessionBean.class)
                                    .where("type", "==", "msg_type_add_friend").and("fromUserId", "=", userId)
                                    .and("isdispose", "==", 0).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return chatBean;
    }

    /**
     * 获取所有聊天消息
     *
     * @return
     */
    public List<ChatMsgBean> getAllChatMsg() {
        // The empty list is returned only if findAll throws; otherwise the result of findAll
        // replaces it.
        List<ChatMsgBean> chatBean = new ArrayList<ChatMsgBean>();
        try {
            chatBean = DbUtilDao.getDb().findAll(ChatMsgBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return chatBean;
    }

    /**
     * 未处理好友请求数
     *
     * @return
     */
    public int getNewFriendsCount() {
        int result = 0;
        Cursor cursor = null;
        try {
            // Creates the table first so the raw count does not fail on a new database; the count
            // is then 0.
            DbUtilDao.getDb().createTableIfNotExist(ChatSessionBean.class);
            // Counts the same rows that findNewFriends returns. The table name is the bean's full
            // class name with dots replaced by underscores, the name the library gives the table.
            String sql = "select count(*) from com_synoria_chat_tablebean_ChatSessionBean where isdispose='0' and toUserId=" + SettingUtil.getInstance().getUserId() + " and type='msg_type_add_friend'";
            cursor = DbUtilDao.getDb().execQuery(sql);
            if (cursor != null) {
                // count(*) always yields exactly one row, so moving to the first row cannot go
                // past the end.
                cursor.moveToFirst();
                //获取数量
                result = (int) cursor.getLong(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when reading it throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;

    }

    public long findUnReadCount(long fromUserId) {

        Cursor cursor = null;
        try {
            DbUtilDao.getDb().createTableIfNotExist(ChatMsgBean.class);
            // Counts messages from fromUserId to the current user with isReaded 0 and isComing 0.
            // The finally block still closes the cursor after the returns inside the try.
            String sql = "select count(*) from com_synoria_chat_tablebean_ChatMsgBean where isReaded=0 and isComing=0 and toUserId=" + SettingUtil.getInstance().getUserId() + " and fromUserId=" + fromUserId;
            cursor = DbUtilDao.getDb().execQuery(sql);

            if (cursor == null)
                return 0;

            cursor.moveToFirst();
            //获取数量
            long result = cursor.getLong(0);

            return result;
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();

        }

        return 0;
    }


    public void updateUnreadToRead(ChatMsgBean bean) {
        try {
            // Touches only rows with isComing 0 and isReaded 0 and writes only isReaded, taking
            // the bean's current value, so the bean must already hold the read value.
            DbUtilDao.getDb()
                    .update(bean, WhereBuilder.b("fromUserId", "=", bean.getFromUserId())
                            .and("toUserId", "=", bean.getToUserId()).and("isComing", "=", 0).and("isReaded", "=", 0), "isReaded");
            Intent intent = new Intent();
            intent.setAction("db.chat.action.unread.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void updateSessionUnreadToRead(ChatSessionBean bean) {
        try {
            // Writes the bean's notReadCount over every session of the pair, whatever its type, so
            // a bean holding 0 resets the count.
            DbUtilDao.getDb()
                    .update(bean, WhereBuilder.b("fromUserId", "=", bean.getFromUserId())
                            .and("toUserId", "=", bean.getToUserId()), "notReadCount");
            Intent intent = new Intent();
            intent.setAction("db.chat.action.unread.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public ChatMsgBean getLastMsg(long id) {
        ChatMsgBean chatBean = null;
        try {
            // Descending by time, so this is the newest message from the user id to the current
            // user; messages in the other direction are not considered.
            chatBean = DbUtilDao.getDb().findFirst(
                    Selector.from(ChatMsgBean.class).where("fromUserId", "=", id)
                            .and("toUserId", "=", SettingUtil.getInstance().getUserId())
                            .orderBy("time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return chatBean;
    }

    public ChatMsgBean getMsgBean(String messageId) {
        ChatMsgBean chatBean = null;
        try {
            // Not scoped to the current user, unlike isExistChatMsgByMessageId. No order is given,
            // so when several rows share the messageId, which one comes back is not specified.
            chatBean = DbUtilDao.getDb().findFirst(
                    Selector.from(ChatMsgBean.class).where("messageId", "=", messageId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return chatBean;

    }

    public int getNewfriendCount() {
        int result = 0;
        Cursor cursor = null;
        try {
            DbUtilDao.getDb().createTableIfNotExist(ChatSessionBean.class);
            // Returns the same count as getNewFriendsCount; the two differ only in how the value
            // of isdispose is written in the SQL.
            String sql = "select count(*) from com_synoria_chat_tablebean_ChatSessionBean  where toUserId=" + SettingUtil.getInstance().getUserId() + " and isdispose=0 and type='msg_type_add_friend'";
            cursor = DbUtilDao.getDb().execQuery(sql);
            if (cursor != null) {
                cursor.moveToFirst();
                //获取数量
                result = (int) cursor.getLong(0);

            }

        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 更新未读数
     *
     * @param unreadCount
     * @param fromUserId
     */
    public void updateSessionUnreadCount(int unreadCount, long fromUserId) {


        // Adds unreadCount inside SQLite instead of reading and writing the count back, so
        // concurrent increments are not lost; a negative value lowers the count. For example, a
        // stored 3 with unreadCount 2 becomes 5. Only sessions from fromUserId to the current user
        // change, whatever their type, and if none exists nothing is created.
        String sqlStr = "update com_synoria_chat_tablebean_ChatSessionBean set "
                + "notReadCount=notReadCount+" + unreadCount + " where "
                + "fromUserId=" + fromUserId
                + " and toUserId=" + SettingUtil.getInstance().getUserId();
        try {
            DbUtilDao.getDb().execNonQuery(sqlStr);
            Intent intent = new Intent();
            intent.setAction("db.chat.action.unread.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    // --------------------------------按时间获取

    public List<ChatMsgBean> getChatMsgsByTime(long time) {
        List<ChatMsgBean> data = null;
        try {
            // Returns up to 20 messages older than time, newest first. No user filter is applied,
            // so messages from every conversation are mixed together.
            data = DbUtilDao.getDb().findAll(
                    Selector.from(ChatMsgBean.class).where("time", "<", time)
                            .orderBy("time", true).limit(20));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * 更新发送状态
     *
     * @param id
     * @param state
     */
    public void updateMessageState(int id, int state) {
        try {
            // A new bean carries only the new status. Naming sendStatus as the only column keeps
            // the bean's other default fields from overwriting the row with that id.
            ChatMsgBean msgBean = new ChatMsgBean();
            msgBean.setSendStatus(state);
            DbUtilDao.getDb().update(msgBean, WhereBuilder.b("id", "=", id), "sendStatus");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<ChatMsgBean> findSendingMsg() {
        List<ChatMsgBean> data = null;
        try {
            // Selects messages with isComing 1 and sendStatus 0 whose toUserId is the current
            // user; the result is null if the query throws.
            data = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("isComing", "=", 1).and("sendStatus", "=", 0).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void markAllUnreadToRead() {
        // Works like updateMessageState: a blank bean carries only isReaded set to
        // Const.MESSAGE_READ, and only that column is written. It applies to every message from
        // any sender to the current user that has isComing 0 and isReaded 0, and no broadcast is
        // sent.
        ChatMsgBean msgBean = new ChatMsgBean();
        msgBean.setIsReaded(Const.MESSAGE_READ);
        try {
            DbUtilDao.getDb().update(msgBean, WhereBuilder.b("toUserId", "=", SettingUtil.getInstance().getUserId()).and("isComing", "=", 0).and("isReaded", "=", 0), "isReaded");

        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
