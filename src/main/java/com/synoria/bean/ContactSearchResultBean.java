package com.synoria.bean;

import java.util.List;

/**
 * A contact (type 0) or a group found by the contact search, with the names of the group members
 * that matched; two results with the same id and type are the same.
 */
public class ContactSearchResultBean {
	private long id;
	private int type;
	private String name;
	private String avatarUrl;
	private List<String> memberNames;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public List<String> getMemberNames() {
		return memberNames;
	}

	public void setMemberNames(List<String> memberNames) {
		this.memberNames = memberNames;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContactSearchResultBean)) {
			return false;
		}
		ContactSearchResultBean other = (ContactSearchResultBean) o;
		// Only id and type count; name, avatar and member names don't. A set therefore keeps one
		// entry per contact or group, even when its matched names differ.
		return other.id == id && other.type == type;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals. The long is folded as Long.hashCode folds it.
		return (int) (id ^ (id >>> 32)) * 31 + type;
	}
}
