package com.synoria.db;

import android.content.Intent;

import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.GroupMemberBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton over DbUtilDao for group chats: their messages, their sessions (rows of the session
 * table with a roomID) and their members. Every method catches DbException itself, so callers get
 * a default value (0, false, null or an empty list) instead of an error. Changes that the screens
 * show are broadcast ("db.chat.action.multi.msg", "db.chat.action.session",
 * "db.chat.action.unread.msg", "db.chat.action.groupname.change").
 */
public class MultiChatOperDb {

	private static MultiChatOperDb instance = null;

	private MultiChatOperDb() {
	}

	public static synchronized MultiChatOperDb getInstance() {
		if (instance == null) {
			instance = new MultiChatOperDb();
		}
		return instance;
	}

	/**
	 * isSetSelected is true after inserts and false after updates and deletes; null leaves the
	 * extra out.
	 */
	private static void broadcast(String action, Boolean isSetSelected) {
		Intent intent = new Intent();
		if (isSetSelected != null) {
			intent.putExtra("isSetSelected", isSetSelected);
		}
		intent.setAction(action);
		SynoriaApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * Nearly every query and change is limited to this user's rows.
	 */
	private static long myId() {
		return SettingUtil.getInstance().getUserId();
	}

	/** A group is named by its room JID in the roomJid column, or in fromJid for sessions. */
	private static WhereBuilder jidIs(String jid) {
		// The OR is nested in its own builder, so a following and() applies to both columns:
		// (roomJid = j OR fromJid = j) AND toUserId = u.
		return WhereBuilder.b().and(WhereBuilder.b("roomJid", "=", jid).or("fromJid", "=", jid));
	}

	// ------------------------------------------------------------------ messages

	/**
	 * Saves a message and tells the chat screens.
	 * @return the new row's id, 0 when the save failed
	 */
	public int insertMultiChatMsg(MultiChatMsgBean chat) {
		try {
			// saveBindingId writes the generated id back into chat, which is why getId() returns
			// the new row's id.
			DbUtilDao.getDb().saveBindingId(chat);
			broadcast("db.chat.action.multi.msg", true);
			return chat.getId();
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Saves a message without telling the screens. */
	public void insertMultiChatMsgNorefresh(MultiChatMsgBean chat) {
		try {
			DbUtilDao.getDb().save(chat);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void insertMultiChatMsgs(List<MultiChatMsgBean> chats) {
		try {
			DbUtilDao.getDb().saveAll(chats);
			broadcast("db.chat.action.multi.msg", true);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Whether the current user already has the message with this id. */
	public synchronized boolean isExistChatMsgByMessageId(String messageId) {
		try {
			// The duplicate check is per user: the same messageId stored for another user does not
			// count.
			MultiChatMsgBean bean = DbUtilDao.getDb().findFirst(Selector.from(MultiChatMsgBean.class)
					.where("messageId", "=", messageId).and("toUserId", "=", myId()));
			return bean != null;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes the whole message (found by its id) and tells the screens. */
	public void updateMUltiChatMsg(MultiChatMsgBean msg) {
		try {
			// The cast selects the overload that takes a column list; with no list given, every
			// column is written.
			DbUtilDao.getDb().update(msg, (String[]) null);
			broadcast("db.chat.action.multi.msg", false);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Writes the whole message (found by its id) without telling the screens. */
	public void updateMUltiChatMsg2(MultiChatMsgBean msg) {
		try {
			DbUtilDao.getDb().update(msg, (String[]) null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** The messages of the room for the user, oldest first. */
	@SuppressWarnings("unchecked")
	public List<MultiChatMsgBean> getMultiChatRecordList(String roomJid, long toUserId) {
		try {
			return DbUtilDao.getDb().findAll(Selector.from(MultiChatMsgBean.class).where("roomJid", "=", roomJid)
					.and("toUserId", "=", toUserId).orderBy("date", false));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** pageSize messages of the room for the user, oldest first, after skipping offset of them. */
	@SuppressWarnings("unchecked")
	public List<MultiChatMsgBean> getMultiChatRecordListByPage(String roomJid, long toUserId, int offset, int pageSize) {
		try {
			return DbUtilDao.getDb().findAll(Selector.from(MultiChatMsgBean.class).where("roomJid", "=", roomJid)
					.and("toUserId", "=", toUserId).orderBy("date", false).limit(pageSize).offset(offset));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Deletes all messages of the room for the user and tells the screens. */
	public void deleteMultiMsgs(String roomJid, long toUserId) {
		try {
			DbUtilDao.getDb().delete(MultiChatMsgBean.class,
					WhereBuilder.b("toUserId", "=", toUserId).and("roomJid", "=", roomJid));
			broadcast("db.chat.action.multi.msg", false);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Deletes the message with this message id (a recalled message) and tells the screens. */
	public void deleteMultiMsgs(String messageId) {
		try {
			DbUtilDao.getDb().delete(MultiChatMsgBean.class, WhereBuilder.b("messageId", "=", messageId));
			broadcast("db.chat.action.multi.msg", false);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteMultiMsgById(int id) {
		try {
			DbUtilDao.getDb().deleteById(MultiChatMsgBean.class, id);
			broadcast("db.chat.action.multi.msg", false);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteMultiMsgByIdNoRefresh(int id) {
		try {
			DbUtilDao.getDb().deleteById(MultiChatMsgBean.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** The number of received messages of the room that the current user has not read. */
	public long findUnReadCount(String roomJid) {
		try {
			// isReaded 0 means unread, and isComing 0 marks a received message in these queries.
			return DbUtilDao.getDb().count(Selector.from(MultiChatMsgBean.class).where("isReaded", "=", 0)
					.and("isComing", "=", 0).and("toUserId", "=", myId()).and("roomJid", "=", roomJid));
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Marks the received messages of the bean's room as read, with the bean's isReaded. */
	public void updateUnreadToRead(MultiChatMsgBean bean) {
		try {
			DbUtilDao.getDb().update(bean, WhereBuilder.b("roomJid", "=", bean.getRoomJid())
					.and("toUserId", "=", bean.getToUserId()).and("isComing", "=", 0).and("isReaded", "=", 0), "isReaded");
			broadcast("db.chat.action.unread.msg", null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Marks every received group message of the current user as read. */
	public void markAllUnreadToRead() {
		MultiChatMsgBean msgBean = new MultiChatMsgBean();
		msgBean.setIsReaded(Const.MESSAGE_READ);
		try {
			// No broadcast is sent here.
			DbUtilDao.getDb().update(msgBean, WhereBuilder.b("toUserId", "=", myId())
					.and("isComing", "=", 0).and("isReaded", "=", 0), "isReaded");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** The newest message of the room for the current user. */
	public MultiChatMsgBean getMultiLastMsg(String roomJid) {
		try {
			return DbUtilDao.getDb().findFirst(Selector.from(MultiChatMsgBean.class).where("roomJid", "=", roomJid)
					.and("toUserId", "=", myId()).orderBy("date", true));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes only the send status of the message with this id. */
	public void updateMsgState(int id, int state) {
		MultiChatMsgBean msgBean = new MultiChatMsgBean();
		msgBean.setSendStatus(state);
		try {
			// Only sendStatus is written; the fresh bean's other fields are not used.
			DbUtilDao.getDb().update(msgBean, WhereBuilder.b("id", "=", id), "sendStatus");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** The current user's own messages that are still being sent (sendStatus 0). */
	@SuppressWarnings("unchecked")
	public List<MultiChatMsgBean> findSendingMultiMsg() {
		try {
			// isComing 1 marks the user's own messages.
			return DbUtilDao.getDb().findAll(Selector.from(MultiChatMsgBean.class).where("isComing", "=", 1)
					.and("sendStatus", "=", 0).and("toUserId", "=", myId()));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ------------------------------------------------------------------ sessions

	private ChatSessionBean findSession(long roomId, long toUserId) throws DbException {
		return DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class).where("roomID", "=", roomId)
				.and("toUserId", "=", toUserId));
	}

	/**
	 * Saves the group's session (found by its roomID and user), or updates the last message shown
	 * in it, and tells the session list.
	 */
	public synchronized void insertOrUpdateMultiSession(ChatSessionBean bean) {
		try {
			// The check and the save run under the singleton's lock, so two calls through this
			// class for one room cannot both insert.
			if (findSession(bean.getRoomID(), bean.getToUserId()) != null) {
				// Only these four columns change; the stored unread count and the other columns
				// stay.
				DbUtilDao.getDb().update(bean, WhereBuilder.b("roomID", "=", bean.getRoomID())
						.and("toUserId", "=", bean.getToUserId()), "content", "time", "type", "roomName");
			} else {
				DbUtilDao.getDb().save(bean);
			}
			Intent intent = new Intent();
			// The whole bean travels in the intent.
			intent.putExtra("ChatSessionBean", bean);
			intent.setAction("db.chat.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Whether the user has a session for the group with this JID. */
	public boolean isExitSession(String roomJid, long userId) {
		if (roomJid == null) {
			return false;
		}
		try {
			return DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class).where(jidIs(roomJid))
					.and("toUserId", "=", userId)) != null;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The current user's session of the group with this room id. */
	public ChatSessionBean getSessionByRoomid(long roomId) {
		try {
			return findSession(roomId, myId());
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The name of the group with this room id, from the current user's session; null if none. */
	public String getGroupName(long roomId) {
		ChatSessionBean session = getSessionByRoomid(roomId);
		return session == null ? null : session.getRoomName();
	}

	/** Adds count to the unread number of the user's session of the group (by its JID). */
	public void updateSessionUnreadCount(int count, String roomJid) {
		if (roomJid == null) {
			return;
		}
		try {
			List<ChatSessionBean> sessions = DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class)
					.where(jidIs(roomJid)).and("toUserId", "=", myId()));
			// Each matched session is read, increased and written one by one; a negative count
			// lowers it. The broadcast is sent even when no session matched.
			if (sessions != null) {
				for (ChatSessionBean session : sessions) {
					session.setNotReadCount(session.getNotReadCount() + count);
					DbUtilDao.getDb().update(session, "notReadCount");
				}
			}
			broadcast("db.chat.action.unread.msg", null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Writes the bean's unread number to its group's session (found by JID and user). */
	public void updateSessionUnreadToRead(ChatSessionBean bean) {
		try {
			// A session without roomJid is looked up by its fromJid.
			String jid = bean.getRoomJid() != null ? bean.getRoomJid() : bean.getFromJid();
			if (jid == null) {
				return;
			}
			DbUtilDao.getDb().update(bean, jidIs(jid).and("toUserId", "=", bean.getToUserId()),
					"notReadCount");
			broadcast("db.chat.action.unread.msg", null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Writes the bean's unread number to every group session of the current user. */
	public void updateAllSessionUnreadToRead(ChatSessionBean bean) {
		try {
			// roomID > 0 limits this to group sessions; one-to-one sessions are not touched. No
			// broadcast is sent.
			DbUtilDao.getDb().update(bean, WhereBuilder.b("toUserId", "=", myId()).and("roomID", ">", 0),
					"notReadCount");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Renames the group in the user's session and tells the screens. */
	public void updateGroupNickname(ChatSessionBean bean) {
		try {
			DbUtilDao.getDb().update(bean, WhereBuilder.b("roomID", "=", bean.getRoomID())
					.and("toUserId", "=", bean.getToUserId()), "roomName");
			broadcast("db.chat.action.groupname.change", null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Renames the group in the current user's session of it (found by its JID) and tells the screens. */
	public void updateRoomNickName(String roomName, String roomJid) {
		if (roomJid == null) {
			return;
		}
		ChatSessionBean bean = new ChatSessionBean();
		bean.setRoomName(roomName);
		try {
			// Only roomName is written, so the other fields of the fresh bean are not used.
			DbUtilDao.getDb().update(bean, jidIs(roomJid).and("toUserId", "=", myId()), "roomName");
			broadcast("db.chat.action.groupname.change", null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Deletes the user's session of the group with this JID. */
	public void delMultiSession(String roomJid, long myId) {
		if (roomJid == null) {
			return;
		}
		try {
			// No broadcast is sent here.
			DbUtilDao.getDb().delete(ChatSessionBean.class, jidIs(roomJid).and("toUserId", "=", myId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** The total of unread messages over the current user's group sessions. */
	public long getAllUnreadCount() {
		long total = 0;
		try {
			List<ChatSessionBean> sessions = DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class)
					.where("toUserId", "=", myId()).and("roomID", ">", 0).and("notReadCount", ">", 0));
			if (sessions != null) {
				for (ChatSessionBean session : sessions) {
					total += session.getNotReadCount();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return total;
	}

	/** The six newest sessions (one-to-one and group) of the current user that have unread messages. */
	public List<ChatSessionBean> getTop6UnreadSessionMsgs() {
		List<ChatSessionBean> list = null;
		try {
			// There is no roomID filter, so one-to-one sessions are included. Newest time first,
			// at most six, and never null.
			list = DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class).where("toUserId", "=", myId())
					.and("notReadCount", ">", 0).orderBy("time", true).limit(6));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<ChatSessionBean>() : list;
	}

	// ------------------------------------------------------------------ members

	/** The members of the room by user id; null when none is stored. */
	public Map<Long, GroupMemberBean> getGroupMembersByRoomId(long roomId) {
		try {
			List<GroupMemberBean> list = DbUtilDao.getDb().findAll(Selector.from(GroupMemberBean.class)
					.where("roomId", "=", roomId));
			// No members gives null, not an empty map.
			if (list == null || list.isEmpty()) {
				return null;
			}
			Map<Long, GroupMemberBean> map = new HashMap<Long, GroupMemberBean>();
			for (GroupMemberBean bean : list) {
				// Duplicate user ids keep the last row read.
				map.put(bean.getUserId(), bean);
			}
			return map;
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Saves the member, or only its local picture path when the user is stored already. */
	public void saveOrUpdateNativeImg(GroupMemberBean groupMebBean) {
		try {
			GroupMemberBean stored = DbUtilDao.getDb().findFirst(Selector.from(GroupMemberBean.class)
					.where("userId", "=", groupMebBean.getUserId()));
			if (stored != null) {
				DbUtilDao.getDb().update(groupMebBean, WhereBuilder.b("userId", "=", groupMebBean.getUserId()),
						"nativeImgUrl");
			} else {
				DbUtilDao.getDb().save(groupMebBean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Every stored member list entry of the room. */
	@SuppressWarnings("unchecked")
	public List<ChatGroupMemberBean> getChatGroupMembersByRoomId(long roomId) {
		try {
			return DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class).where("roomId", "=", roomId));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void saveChatGroupMemebers(List<ChatGroupMemberBean> memberList) {
		try {
			// saveAll inserts without checking for rows already stored.
			DbUtilDao.getDb().saveAll(memberList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveGroupMembers(List<GroupMemberBean> groupList) {
		try {
			DbUtilDao.getDb().saveAll(groupList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void addMemberToGroup(long userId, long roomId, String nickName, String imgUrl) {
		GroupMemberBean member = new GroupMemberBean();
		member.setRoomId(roomId);
		member.setUserId(userId);
		member.setNickName(nickName);
		member.setImgUrl(imgUrl);
		try {
			DbUtilDao.getDb().save(member);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Adds the user to the current user's member list of the room (the one that is searched). */
	public void addMemberToChatGroup(long userId, long roomId, String nickName, String imgUrl) {
		ChatGroupMemberBean member = new ChatGroupMemberBean();
		member.setRoomId(roomId);
		member.setUserId(userId);
		// ownerId is what searchGroupMember and deleteMemberByRoomId filter on.
		member.setOwnerId(myId());
		member.setNickName(nickName);
		member.setImgUrl(imgUrl);
		try {
			DbUtilDao.getDb().save(member);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delGroupMember(long userId, long roomId) {
		try {
			DbUtilDao.getDb().delete(GroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId).and("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delChatGroupMember(long userId, long roomId) {
		try {
			DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId).and("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Clears the current user's member list of the room. */
	public void deleteMemberByRoomId(long roomId) {
		try {
			DbUtilDao.getDb().delete(ChatGroupMemberBean.class,
					WhereBuilder.b("ownerId", "=", myId()).and("roomId", "=", roomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** Clears every member list of the room. */
	public void delChatGroupMemebersByRoomId(long roomId) {
		try {
			// Deletes the entries of every owner, not just the current user.
			DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** The members of the current user's groups whose name contains nickName. */
	@SuppressWarnings("unchecked")
	public List<ChatGroupMemberBean> searchGroupMember(String nickName) {
		try {
			return DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class)
					.where("nickName", "like", "%" + nickName + "%").and("ownerId", "=", myId()));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}
}
