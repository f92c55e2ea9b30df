package com.synoria.bean;

import com.synoria.map.bean.MomentBean;
import com.synoria.utils.SettingUtil;

/**
 * A moment of a followed user kept for the signed-in user (loginUserId); sendState 0 is a moment
 * that came from the server, and isPersonal marks the rows of one user's own feed.
 */
public class DbFriendMomentBean extends DbWorldMomentBean {
	private long loginUserId;
	private int sendState;
	private boolean isPersonal;

	/** Fills the columns from the moment, for the user signed in now. */
	@Override
	public void setMomentBean(MomentBean moment) {
		super.setMomentBean(moment);
		// The owner is read when the bean is filled, so a bean filled before a change of user
		// stays with the earlier user.
		this.loginUserId = SettingUtil.getInstance().getUserId();
	}

	public boolean isPersonal() {
		return isPersonal;
	}

	public void setPersonal(boolean personal) {
		this.isPersonal = personal;
	}
}
