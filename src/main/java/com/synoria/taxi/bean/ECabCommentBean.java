/*
 * Holds one comment on a driver: its grade and content, the creation date as text, the commenting
 * and commented users, an oid and the order id. Only grade, content and date can be read back; the
 * other fields are setter-only.
 */
package com.synoria.taxi.bean;

/**
 * A passenger's comment on an ECab driver.
 */
public class ECabCommentBean {
	private int grade;
	private String content;
	private String createDate;
	/**
	 * fromUserId is an int while toUserId is a String, so the two ids are handled with different
	 * types.
	 */
	private int fromUserId;
	private int oid;
	/**
	 * The order id is kept as a String here, unlike the long orderId of OrderBean.
	 */
	private String orderId;
	private String resource;
	private String toUserId;

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
}
