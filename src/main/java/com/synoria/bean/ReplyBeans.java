/*
 * Wraps a list of reply entries. comments is public and is also reachable through its getter and
 * setter.
 */
package com.synoria.bean;

import java.util.List;

public class ReplyBeans {
	public List<OnLineRecBean.ReplyBean> getComments() {
		return comments;
	}

	public void setComments(List<OnLineRecBean.ReplyBean> comments) {
		this.comments = comments;
	}

	public List<OnLineRecBean.ReplyBean> comments = null;

}
