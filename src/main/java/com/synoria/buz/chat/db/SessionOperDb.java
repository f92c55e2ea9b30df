package com.synoria.buz.chat.db;

import android.content.Intent;

import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Session-list DAO: one SessionBean row per private chat (keyed by fromUserId) or per room (keyed
 * by roomJid). The methods ending in SendB, the group and the accept updates announce the change
 * with an "action_insert_session" or "action_update_session" broadcast carrying the bean under
 * "session". DbException is printed and swallowed in every method.
 */
public class SessionOperDb {

    public static SessionOperDb instance = null;

    private SessionOperDb() {
    }

    public static SessionOperDb getInstance() {
        if (instance == null)
            syncInit();
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null)
            instance = new SessionOperDb();
    }

    /** The private-chat session with user fromUserId (a row with no room), or null. */
    public SessionBean getSession(long fromUserId) {
        try {
            List<SessionBean> sessions = DbUtilDao.getDb().findAll(Selector.from(SessionBean.class).where("fromUserId", "=", fromUserId));
            if (sessions != null) {
                for (SessionBean session : sessions) {
                    if (session.getRoomJid() == null && session.getRoomId() == 0) {
                        return session;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The session of room roomJid, or null. */
    public SessionBean getSession(String roomJid) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(SessionBean.class).where("roomJid", "=", roomJid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** All sessions, newest first; null on failure. */
    public List<SessionBean> getSessions() {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(SessionBean.class).orderBy("time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The unread messages of all sessions. */
    public int getUnreadMsgsCount() {
        int count = 0;
        List<SessionBean> sessions = getSessions();
        if (sessions != null) {
            for (SessionBean session : sessions) {
                count += session.getNotReadCount();
            }
        }
        return count;
    }

    public void deleteSession(long fromUserId) {
        try {
            DbUtilDao.getDb().delete(SessionBean.class, WhereBuilder.b("fromUserId", "=", fromUserId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteSession(String roomJid) {
        try {
            DbUtilDao.getDb().delete(SessionBean.class, WhereBuilder.b("roomJid", "=", roomJid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Writes a session that was read from the table, and announces the update. */
    public void update(SessionBean bean) {
        try {
            DbUtilDao.getDb().update(bean);
            broadcast("action_update_session", bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Inserts or updates the private-chat session, with no broadcast. */
    public synchronized void updatePrivateSession(SessionBean bean) {
        save(bean, getSession(bean.getFromUserId()), false);
    }

    /** Inserts or updates the private-chat session and announces it. */
    public synchronized void updatePrivateSessionSendB(SessionBean bean) {
        String action = save(bean, getSession(bean.getFromUserId()), false);
        if (action != null) {
            broadcast(action, bean);
        }
    }

    /** Inserts or updates the session of a room and announces it. */
    public synchronized void updateGroupSession(SessionBean bean) {
        String action = save(bean, roomSession(bean), false);
        if (action != null) {
            broadcast(action, bean);
        }
    }

    /** A received private message: the session gets one more unread message. */
    public synchronized void updateAcceptPrivateSession(SessionBean bean) {
        String action = save(bean, getSession(bean.getFromUserId()), true);
        if (action != null) {
            broadcast(action, bean);
        }
    }

    /** A received room message: the room's session gets one more unread message. */
    public synchronized void updateAcceptGroupSession(SessionBean bean) {
        String action = save(bean, roomSession(bean), true);
        if (action != null) {
            broadcast(action, bean);
        }
    }

    /** The stored session of bean's room: by its JID, or by its id when the bean has no JID. */
    private SessionBean roomSession(SessionBean bean) {
        if (bean.getRoomJid() != null) {
            return getSession(bean.getRoomJid());
        }
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(SessionBean.class).where("roomId", "=", bean.getRoomId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves bean as a new row, or over the row old (keeping its id, and its room JID and draft
     * where bean has none). With countUnread the unread count goes on from old's. Returns the broadcast action for what was done, null on failure.
     */
    private String save(SessionBean bean, SessionBean old, boolean countUnread) {
        try {
            if (old == null) {
                if (countUnread) {
                    bean.setNotReadCount(bean.getNotReadCount() + 1);
                }
                DbUtilDao.getDb().saveBindingId(bean);
                return "action_insert_session";
            }
            bean.setId(old.getId());
            if (bean.getRoomJid() == null) {
                bean.setRoomJid(old.getRoomJid());
            }
            if (bean.getDraft() == null) {
                bean.setDraft(old.getDraft());
            }
            if (countUnread) {
                bean.setNotReadCount(old.getNotReadCount() + 1);
            }
            DbUtilDao.getDb().update(bean);
            return "action_update_session";
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void broadcast(String action, SessionBean bean) {
        Intent intent = new Intent(action);
        intent.putExtra("session", bean);
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }
}
