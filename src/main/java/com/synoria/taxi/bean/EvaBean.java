package com.synoria.taxi.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * The evaluation of a taxi order (database rows by oid, the order id): stars and text.
 */
public class EvaBean {
	/**
	 * primaryId is only the local xUtils database key; look evaluations up by oid, the order id.
	 */
	@Id
	private int primaryId;
	private long oid;
	private String content;
	private float grade;

	public String getContent() {
		return content;
	}

	public float getGrade() {
		return grade;
	}
}
