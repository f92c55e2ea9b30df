/*
 * Tracks which users the logged-in user has already invited, as InvitedFriendsBean rows keyed by
 * ownerId and userId. Every query uses the current user from SettingUtil as the owner, so each
 * account sees only its own invitations.
 */
package com.synoria.db;

import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 已经邀请过的好友
 */
public class InvitedFriendOperDb {
	private static InvitedFriendOperDb instance;
	
	public static InvitedFriendOperDb getInstance() {
		if(instance == null) {
			instance = new InvitedFriendOperDb();
		}
		return instance;
	}
	
	public void remove(long ownerId, long userId) {
		try {
			DbUtilDao.getDb().delete(InvitedFriendsBean.class, WhereBuilder.b("ownerId", "=", SettingUtil.getInstance().getUserId()).and("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<InvitedFriendsBean> getInvitedFriends() {
		List<InvitedFriendsBean> list = null;
		try {
			// The result is null when the query throws.
			list = DbUtilDao.getDb().findAll(Selector.from(InvitedFriendsBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public boolean isExist(long userId) {
		try {
			// The method returns true only when a row exists for both the current owner and this
			// userId. A query error also gives false.
			InvitedFriendsBean bean = DbUtilDao.getDb().findFirst(Selector.from(InvitedFriendsBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("userId", "=", userId));
			if (bean!=null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
}
