package com.synoria.bean;

import com.google.gson.Gson;
import com.synoria.map.bean.MomentBean;

/**
 * A moment kept in the database: the columns that the queries use (its id, type, position, time
 * and author) and the whole moment as JSON.
 */
public class DbWorldMomentBean {
	private int id;
	private long momentId;
	private int momentType;
	private int posX;
	private int posY;
	private long createTime;
	private long userId;
	private String momentJson;

	/** Fills the columns from the moment and keeps the moment itself. */
	public void setMomentBean(MomentBean moment) {
		this.momentId = moment.getMomentId();
		this.momentType = moment.getMomentType();
		this.posX = moment.getPosX();
		this.posY = moment.getPosY();
		this.createTime = moment.getCreateTime();
		this.userId = moment.getUserId();
		// The columns are copies taken now. Later changes to the moment reach neither them nor
		// this JSON.
		this.momentJson = new Gson().toJson(moment);
	}

	/** The stored moment, or null when none was set. */
	public MomentBean getMoment() {
		// Parses anew on every call and returns a new object. Changes to it are not stored back.
		return momentJson == null ? null : new Gson().fromJson(momentJson, MomentBean.class);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getMomentId() {
		return momentId;
	}

	public int getMomentType() {
		return momentType;
	}

	public long getUserId() {
		return userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		DbWorldMomentBean other = (DbWorldMomentBean) o;
		// Identity is momentId plus momentType, not the row id. Because getClass is compared, a
		// DbFriendMomentBean never equals a DbWorldMomentBean for the same moment.
		return momentId == other.momentId && momentType == other.momentType;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals.
		return (int) (momentId ^ (momentId >>> 32)) * 31 + momentType;
	}
}
