/*
 * Stores and queries call-center chat messages, chat rooms and group members in a local database,
 * one call per operation through the handle from DbUtilDao.getDb(), and reports message changes to
 * the rest of the app by broadcast. Callers get the single instance from getInstance(). Message
 * inserts send the action "db.chat.action.callcenter.msg" with the extra isSetSelected set to
 * true, while message updates and deletes send false. The NoRefresh and number-2 variants write
 * without any broadcast. Every DbException is printed and swallowed, so failures show up only as
 * null, 0 or false results.
 */
package com.synoria.db;

import android.content.Intent;
import android.database.Cursor;

import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.GroupMemberBean;
import com.synoria.chat.utils.Const;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallcenterChatOperDb {
	
	/**
	 * Holds the shared instance and stays null until the first getInstance() call. Because it is
	 * public, other code can also read it or overwrite it.
	 */
	public static CallcenterChatOperDb instance = null;
	private CallcenterChatOperDb()
	{}
	
	/**
	 * The unsynchronized null check skips locking once the instance exists. Only the first callers
	 * go through syncInit().
	 */
	public static CallcenterChatOperDb getInstance()
	{
		if (instance == null) {
			syncInit();
		}
		return instance;
	}
	
	/**
	 * Checks for null again under the class lock, so that two threads that both saw null in
	 * getInstance() still create only one instance.
	 */
	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new CallcenterChatOperDb();
		}
	}
	
	/**
	 * 插入一条聊天记录
	 * @param chat
	 * @return 插入记录的id
	 */
	public int insertCallcenterMsg(CallCenterChatMsgBean chat){
		// Stays 0 if the save or the id lookup throws, or if no row with this date is found, so
		// callers must treat 0 as "no id".
		int chatId = 0;
		try {
			DbUtilDao.getDb().save(chat);
			// The new row's id is read back by matching its date. If several rows share that date,
			// the highest id, that of the newest row, is returned.
			DbModel dbModel = DbUtilDao.getDb().findDbModelFirst(DbModelSelector.from(CallCenterChatMsgBean.class).where("date", "=", chat.getDate()).select("id").orderBy("id", true));
			if (dbModel != null) {
				chatId = dbModel.getInt("id");
			}
			// This broadcast goes out only when the save and the lookup both succeed. It still
			// goes out when the lookup found no row.
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", true);
			intent.setAction("db.chat.action.callcenter.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return chatId;
    }
	
	/**
	 * 插入一条聊天记录（不刷新）
	 * @param chat
	 */
	public void insertCallcenterMsgNorefresh(CallCenterChatMsgBean chat){
        try {
            DbUtilDao.getDb().save(chat);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * 插入多条聊天记录
	 * @param chats
	 */
	public void insertCallcenterMsgs(List<CallCenterChatMsgBean> chats){
		try {
			// One broadcast for the whole list, not one per message. If saveAll throws, no
			// broadcast is sent.
			DbUtilDao.getDb().saveAll(chats);
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", true);
			intent.setAction("db.chat.action.callcenter.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
			
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 根据MessageID判断当前用户的聊天记录是否存在
	 * @param messageId
	 * @return
	 */
	public synchronized boolean isExistChatMsgByMessageId(String messageId){
		try {
			// The check is scoped to the logged-in user's toUserId, so the same messageId stored
			// for another user does not count. The method is synchronized on the instance, so
			// concurrent existence checks run one at a time.
			CallCenterChatMsgBean uniqueMsgBean = (CallCenterChatMsgBean)DbUtilDao.getDb().findFirst(Selector.from(CallCenterChatMsgBean.class).where("messageId", "=", messageId).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
			if (uniqueMsgBean != null) {
				return true;
			}
		} catch (DbException e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 根据MessageID更新一条聊天记录并刷新
	 * @param msg
	 */
	public void updateMUltiChatMsg3(CallCenterChatMsgBean msg){
		try {
			// Writes the bean's columns to every row whose messageId matches, and can change more
			// than one row if messageIds repeat.
			DbUtilDao.getDb().update(msg, WhereBuilder.b("messageId", "=", msg.getMessageId()));
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.setAction("db.chat.action.callcenter.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新一条聊天记录并刷新
	 * @param msg
	 */
	public void updateMUltiChatMsg(CallCenterChatMsgBean msg){
		try {
			DbUtilDao.getDb().update(msg, null);
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.setAction("db.chat.action.callcenter.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e){
			e.printStackTrace();
		}
	}
	
	/**
     * 更新一条聊天记录（不刷新）
     * @param msg
     */
    public void updateMUltiChatMsg2(CallCenterChatMsgBean msg){
        try {
            // Same write as updateMUltiChatMsg but without the broadcast, for callers that refresh
            // the view themselves.
            DbUtilDao.getDb().update(msg, null);
        } catch (DbException e){
            e.printStackTrace();
        }
    }
	
	/**
	 * 根据roomJid得到给房间的所有聊天记录
	 * @param roomJid
	 * @param toUserId
	 * @return
	 */
	public List<CallCenterChatMsgBean> getMultiChatRecordList(String roomJid, long toUserId){
		List<CallCenterChatMsgBean> chatRecords = null;
		try {
			// orderBy with false sorts by date ascending, so the oldest message comes first. The
			// result is null if the query throws.
			chatRecords = (List<CallCenterChatMsgBean>) DbUtilDao.getDb().findAll(Selector.from(CallCenterChatMsgBean.class).where("roomJid", "=", roomJid).and("toUserId", "=", toUserId).orderBy("date",false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return chatRecords;
	}
	
	/**
	 * 根据roomJid分页得到给房间的聊天记录
	 * @param roomJid
	 * @param toUserId
	 * @param offset
	 * @param pageSize
	 * @return
	 */
	public List<CallCenterChatMsgBean> getCallcenterListByPage(String roomJid, long toUserId, int offset, int pageSize){
		List<CallCenterChatMsgBean> chatRecords = null;
		try {
			// The offset counts from the oldest message, because the sort is ascending. For
			// example, offset 20 with pageSize 20 returns the 21st to 40th oldest messages of the
			// room.
			chatRecords = (List<CallCenterChatMsgBean>) DbUtilDao.getDb().findAll(Selector.from(CallCenterChatMsgBean.class).where("roomJid", "=", roomJid).and("toUserId", "=", toUserId).limit(pageSize).offset(offset).orderBy("date",false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return chatRecords;
	}
	
	
	/**
	 * 根据roomJid、toUserId和fromJid，更新发送者头像的本地路径
	 * @param customer
	 */
	
	public void updateAvatarNativeUrl(CallCenterChatMsgBean customer){
		try {
			// Copies only fromUserNativeImgUrl from the bean, into every message from that sender
			// in that room for that toUserId. The bean's other fields are ignored.
			DbUtilDao.getDb().update(customer, WhereBuilder.b("roomJid", "=", customer.getRoomJid()).and("toUserId", "=", customer.getToUserId()).and("fromJid", "=", customer.getFromJid()),"fromUserNativeImgUrl");
		}catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除一条群聊聊天记录
	 * @param multiChatMsg
	 */
	public void deleteMultiChatMsg(CallCenterChatMsgBean multiChatMsg){
		try {
			DbUtilDao.getDb().delete(multiChatMsg);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除某个发送者的所有聊天记录
	 * @param fromJid
	 * @param toUserId
	 */
	public void deleteMultiChatMsgs(String fromJid, long toUserId){
		try {
			// Removes the sender's messages across all rooms of that user without sending a
			// broadcast.
			DbUtilDao.getDb().delete(CallCenterChatMsgBean.class, WhereBuilder.b("toUserId", "=", toUserId).and("fromJid", "=", fromJid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除某房间的所有聊天记录并刷新
	 * @param roomJid
	 * @param toUserId
	 */
	public void deleteMultiMsgs(String roomJid, long toUserId){
		try {
			// Overload keyed on room and user. The String-only overload below deletes by messageId
			// instead.
			DbUtilDao.getDb().delete(CallCenterChatMsgBean.class, WhereBuilder.b("toUserId", "=", toUserId).and("roomJid", "=", roomJid));
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.setAction("db.chat.action.callcenter.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据messageId删除聊天记录并刷新
	 * @param messageID
	 */
	public void deleteMultiMsgs(String messageID){
		try {
			// Deletes every row with this messageId, whichever user or room it belongs to.
			DbUtilDao.getDb().delete(CallCenterChatMsgBean.class, WhereBuilder.b("messageId", "=", messageID));
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.setAction("db.chat.action.callcenter.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据id删除一条聊天记录并刷新
	 * @param id
	 */
	public void deleteCallcenterMsgById(int id){
		try {
			DbUtilDao.getDb().deleteById(CallCenterChatMsgBean.class, id);
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.setAction("db.chat.action.callcenter.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据id删除一条聊天记录（不刷新）
	 * @param id
	 */
	public void deleteCallcenterMsgByIdNoRefresh(int id){
		try {
			DbUtilDao.getDb().deleteById(CallCenterChatMsgBean.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取某房间的未读聊天记录数
	 * @param roomJid
	 * @return
	 */
	public long findUnReadCount(String roomJid){
		Cursor cursor = null;
		try {
			// Creates the table first so that the raw query below does not fail on a fresh
			// database where no message has been saved yet.
			DbUtilDao.getDb().createTableIfNotExist(CallCenterChatMsgBean.class);
			// 单引号需转义，避免拼接SQL被破坏
			String str = "select count(*) from com_synoria_chat_tablebean_CallCenterChatMsgBean where isReaded=0 and isComing=0 and toUserId=" + SettingUtil.getInstance().getUserId()+" and roomJid='"+String.valueOf(roomJid).replace("'", "''")+"'";
			cursor =  DbUtilDao.getDb().execQuery(str);
			if (cursor == null) {
				return 0;
			}
			// A count(*) query always returns exactly one row, so column 0 of the first row is the
			// count, even when it is 0.
			cursor.moveToFirst();
			return cursor.getLong(0);
		}catch(DbException e){
			e.printStackTrace();
			return 0;
		}finally{
			// The cursor is closed on every path, including the early returns above.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 更新isReaded字段
	 * @param customer
	 */
	public void updateUnreadToRead(CallCenterChatMsgBean customer){
		try {
			// Writes the bean's own isReaded value to the matching unread rows, so the caller must
			// set it before calling. The user comes from the bean's toUserId, not from
			// SettingUtil.
			DbUtilDao.getDb().update(customer, WhereBuilder.b("roomJid", "=", customer.getRoomJid())
											.and("toUserId", "=", customer.getToUserId())
											.and("isComing", "=", 0)
											.and("isReaded", "=", 0),"isReaded");
			// Uses the unread action rather than the message action, and carries no extras.
			Intent intent = new Intent();
			intent.setAction("db.chat.action.unread.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询某房间中所有成员
	 * @param roomId
	 */
	public Map<Long, GroupMemberBean> getGroupMembersByRoomId(long roomId){
		Map<Long, GroupMemberBean> groupMebMap = null;
		try {
			List<GroupMemberBean> listData = DbUtilDao.getDb().findAll(Selector.from(GroupMemberBean.class).where("roomId", "=", roomId));
			// When the room has no members the result is null, not an empty map, so callers must
			// check for null.
			if(listData != null && listData.size() > 0){
				groupMebMap = new HashMap<Long, GroupMemberBean>();
				for (GroupMemberBean groupMemberBean : listData) {
					// The map is keyed by userId. If one user appears twice in the room, the later
					// row replaces the earlier one.
					groupMebMap.put(groupMemberBean.getUserId(), groupMemberBean);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return groupMebMap;
	}
	/**
	 * 更新room中的某个成员的头像路径
	 * @param userId
	 * @param nativeImgUrl
	 * @return
	 */
	public boolean updateMemberNativeImg(long userId, String nativeImgUrl){
		// Starts as true and turns false only on an exception, so a userId that matches no rows
		// still returns true.
		boolean isUpdated = true;
		GroupMemberBean groupMebModel = new GroupMemberBean();
		groupMebModel.setNativeImgUrl(nativeImgUrl);
		try {
			// Matches on userId alone, so the path changes for that user in every room. Only the
			// nativeImgUrl column is written.
			DbUtilDao.getDb().update(groupMebModel, WhereBuilder.b("userId", "=", userId), "nativeImgUrl");
		} catch (DbException e) {
			e.printStackTrace();
			isUpdated = false;
		}
		return isUpdated;
	}
	
	/**
	 * 保存本地头像地址或者更新本地图片地址
	 * @param groupMebBean
	 */
	public void saveOrUpdateNativeImg(GroupMemberBean groupMebBean){
		try {
			// The existence test uses userId only, not roomId. A member already stored for any
			// room leads to the update branch.
			GroupMemberBean tempGroupBean = (GroupMemberBean)DbUtilDao.getDb().findFirst(Selector.from(GroupMemberBean.class).where("userId", "=", groupMebBean.getUserId()));
			if(tempGroupBean != null){
				// An existing user gets only nativeImgUrl updated, in every row with that userId.
				// A new user is saved with all the bean's fields.
				DbUtilDao.getDb().update(groupMebBean, WhereBuilder.b("userId", "=", groupMebBean.getUserId()), "nativeImgUrl");
			}else{
				DbUtilDao.getDb().save(groupMebBean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存群成员
	 * @param groupList
	 */
	public void saveGroupMembers(List<GroupMemberBean> groupList){
		try {
			DbUtilDao.getDb().saveAll(groupList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取最后一个群聊聊天记录
	 * @param roomJid
	 * @return
	 */
	public CallCenterChatMsgBean getMultiLastMsg(String roomJid){
		CallCenterChatMsgBean chatBean = null;
		try {
			// orderBy with true sorts by date descending, so findFirst returns the newest message
			// of the room for the current user, or null if there is none.
			chatBean = (CallCenterChatMsgBean)DbUtilDao.getDb().findFirst(Selector.from(CallCenterChatMsgBean.class).where("roomJid", "=", roomJid).and("toUserId", "=", SettingUtil.getInstance().getUserId()).orderBy("date", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return chatBean;
	}
	

	/**
	 * 删除房间中的一个成员
	 * @param userId
	 * @param roomId
	 */
	public void delGroupMember(long userId, long roomId){
		try {
			// Acts on the GroupMemberBean table. delChatGroupMember below does the same on the
			// separate ChatGroupMemberBean table.
			DbUtilDao.getDb().delete(GroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId).and("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除群聊中的一个成员
	 * @param userId
	 * @param roomId
	 */
	public void delChatGroupMember(long userId, long roomId){
		try {
			DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId).and("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入一个联系人到数据库中
	 * @param userId
	 * @param roomId
	 * @param nickName
	 * @param imgUrl
	 */
	public void addMemberToGroup(long userId, long roomId, String nickName, String imgUrl){
		GroupMemberBean groupMebModel = new GroupMemberBean();
		groupMebModel.setRoomId(roomId);
		groupMebModel.setImgUrl(imgUrl);
		groupMebModel.setUserId(userId);
		groupMebModel.setNickName(nickName);
		try {
			DbUtilDao.getDb().save(groupMebModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 插入一个群聊成员到数据库中
	 * @param userId
	 * @param roomId
	 * @param nickName
	 * @param imgUrl
	 */
	public void addMemberToChatGroup(long userId, long roomId, String nickName, String imgUrl){
		ChatGroupMemberBean groupMebModel = new ChatGroupMemberBean();
		groupMebModel.setRoomId(roomId);
		groupMebModel.setImgUrl(imgUrl);
		groupMebModel.setUserId(userId);
		// The ownerId stamped here is what deleteMemberByRoomId and searchGroupMember filter on.
		// getChatGroupMembersByRoomId and delChatGroupMemebersByRoomId ignore ownerId.
		groupMebModel.setOwnerId(SettingUtil.getInstance().getUserId());
		groupMebModel.setNickName(nickName);
		try {
			DbUtilDao.getDb().save(groupMebModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据roomid删除房间所有成员
	 * @param roomId
	 */
	public void deleteMemberByRoomId(long roomId){
		try {
			// Only this user's copy of the room's members is removed. delChatGroupMemebersByRoomId
			// removes them for every owner.
			DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("ownerId", "=", SettingUtil.getInstance().getUserId()).and("roomId", "=", roomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 吧群 成员 插入房间中
	 * @param memberBean
	 */
	public void addMemberToGroup(GroupMemberBean memberBean){
		try {
			DbUtilDao.getDb().save(memberBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 讲房间中成员保存到数据库中
	 * @param memberList
	 */
	public void addMembersToGroup(List<GroupMemberBean> memberList){
		try {
			// Passes the whole list to saveAll, like saveGroupMembers and
			// saveChatGroupMemebers.
			DbUtilDao.getDb().saveAll(memberList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据roomid查询房间中的所有成员
	 * @param roomId
	 * @return
	 */
	public List<ChatGroupMemberBean> getChatGroupMembersByRoomId(long roomId){
		List<ChatGroupMemberBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class).where("roomId", "=", roomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据roomid删除房间中的所有成员
	 * @param roomId
	 */
	public void delChatGroupMemebersByRoomId(long roomId){
		try {
			DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 保存多群成员到数据库中
	 * @param memberList
	 */
	public void saveChatGroupMemebers(List<ChatGroupMemberBean> memberList){
		try {
			DbUtilDao.getDb().saveAll(memberList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存一个群成员到数据库中
	 * @param member
	 */
	public void saveChatGroupMember(ChatGroupMemberBean member){
		try {
			DbUtilDao.getDb().save(member);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 搜索群成员
	 * @param nickName
	 * @return
	 */
	public List<ChatGroupMemberBean> searchGroupMember(String nickName){
		List<ChatGroupMemberBean> list = null;
		try {
			// The % wildcards on both sides give a substring match. An empty nickName becomes "%%"
			// and matches every non-null nickname of the current owner. String concatenation turns
			// a null nickName into the text "null".
			list = DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class).where("nickName", "like", "%"+nickName+"%").and("ownerId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 查询某时间之前的最多20条聊天记录
	 * @param time
	 * @return
	 */
	public List<CallCenterChatMsgBean> getChatMsgsByTime(long time){
		List<CallCenterChatMsgBean> list = null;
		try {
			// The time bound is strict, so a message whose uniqueTime equals the time is left out.
			// Results come newest first, at most 20, and are not filtered by toUserId.
			list = DbUtilDao.getDb().findAll(Selector.from(CallCenterChatMsgBean.class).where("uniqueTime", "<", time).orderBy("uniqueTime", true).limit(20));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 查询所有聊天记录
	 * @return
	 */
	public List<CallCenterChatMsgBean> getAllMultiChatMsg(){
		List<CallCenterChatMsgBean> list;
		try {
			// Unlike the other finders, this one falls back to an empty list rather than null when
			// the query throws.
			list = DbUtilDao.getDb().findAll(CallCenterChatMsgBean.class);
		} catch (DbException e) {
			e.printStackTrace();
			list = new ArrayList<CallCenterChatMsgBean>();
		}
		return list;
	}
	
	/**
	 * 根据id更新消息发送状态
	 * @param id
	 * @param state
	 */
	public void updateMsgState(int id, int state){
		CallCenterChatMsgBean msgBean = new CallCenterChatMsgBean();
		msgBean.setSendStatus(state);
		try {
			// Only sendStatus is written, on the row with this primary key. No broadcast is sent.
			DbUtilDao.getDb().update(msgBean, WhereBuilder.b("id", "=", id), "sendStatus");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询当前用户正在发送中的消息
	 * @return
	 */
	public List<CallCenterChatMsgBean> findSendingMultiMsg(){
		List<CallCenterChatMsgBean> list = null;
		try {
			// isComing=1 with sendStatus=0 is taken as a message still being sent, which is the
			// opposite isComing value from the unread queries.
			list = DbUtilDao.getDb().findAll(Selector.from(CallCenterChatMsgBean.class).where("isComing", "=", 1).and("sendStatus", "=", 0).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 保存多个客服房间
	 * @param list
	 */
	public void saveCallcenterRooms(List<CallCenterRoomBean> list){
		try {
			DbUtilDao.getDb().saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存一个客服房间
	 * @param callcenter
	 */
	public void saveCallcenterRoom(CallCenterRoomBean callcenter){
		try {
			DbUtilDao.getDb().save(callcenter);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断当前用户的客服房间是否存在
	 * @param callcenterID
	 * @return
	 */
	public boolean isExistCallcenterRoom(long callcenterID){
		boolean isExist = false;
		try {
			// Same query as getCallcenterRoomByJid, reduced to a yes/no answer. false is also
			// returned when the query throws.
			CallCenterRoomBean roomBean = (CallCenterRoomBean)DbUtilDao.getDb().findFirst(Selector.from(CallCenterRoomBean.class).where("callcenterID", "=", callcenterID).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
			if (roomBean != null) {
				isExist = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isExist;
	}
	
	/**
	 * 根据callcenterID查询当前用户的客服房间
	 * @param callcenterID
	 * @return
	 */
	public CallCenterRoomBean getCallcenterRoomByJid(long callcenterID){
		CallCenterRoomBean roomBean = null;
		try {
			roomBean = (CallCenterRoomBean)DbUtilDao.getDb().findFirst(Selector.from(CallCenterRoomBean.class).where("callcenterID", "=", callcenterID).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return roomBean;
	}
	
	/**
	 * 根据类型查询当前用户的客服房间
	 * @param callcenterType
	 * @return
	 */
	public List<CallCenterRoomBean> getCallcenterByType(int callcenterType){
		List<CallCenterRoomBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(CallCenterRoomBean.class).where("callcenterType", "=", callcenterType).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据类型删除客服房间
	 * @param callcenterType
	 * @return
	 */
	public boolean delCallcenterByType(int callcenterType){
		boolean isDeleted;
		try {
			// Not limited to the current user, unlike the finders above. It returns true whenever
			// no exception occurs, even if no row was deleted.
			DbUtilDao.getDb().delete(CallCenterRoomBean.class, WhereBuilder.b("callcenterType", "=", callcenterType));
			isDeleted = true;
		} catch (DbException e) {
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}
	
	/**
	 * 根据类型和国家代码查询当前用户的客服房间
	 * @param callcenterType
	 * @param countryCode
	 * @return
	 */
	public List<CallCenterRoomBean> getCallcenterByTypeAndCode(int callcenterType, String countryCode){
		List<CallCenterRoomBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(CallCenterRoomBean.class).where("callcenterType", "=", callcenterType).and("callcenterCountryCode", "=", countryCode).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据id将消息标记为已回复
	 * @param id
	 */
	public void updateToByReply(int id){
		CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
		bean.setId(id);
		bean.setByReply(true);
		try {
			// Only the isByReply column is written, so the id set on the bean does not change any
			// row.
			DbUtilDao.getDb().update(bean, WhereBuilder.b("id", "=", id), "isByReply");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据messageId将消息标记为已回复
	 * @param msgId
	 */
	public void updateToByReply(String msgId){
		CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
		bean.setByReply(true);
		try {
			// Marks every row with this messageId, whichever user it belongs to.
			DbUtilDao.getDb().update(bean, WhereBuilder.b("messageId", "=", msgId), "isByReply");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将当前用户所有未读消息置为已读
	 */
	public void markAllUnreadToRead(){
		CallCenterChatMsgBean msgBean = new CallCenterChatMsgBean();
		msgBean.setIsReaded(Const.MESSAGE_READ);
		try {
			// Clears the same unread condition as updateUnreadToRead, but for all rooms of the
			// current user and without any broadcast.
			DbUtilDao.getDb().update(msgBean, WhereBuilder.b("toUserId", "=", SettingUtil.getInstance().getUserId())
											.and("isComing", "=", 0)
											.and("isReaded", "=", 0),"isReaded");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
