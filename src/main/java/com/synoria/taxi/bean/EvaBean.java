package com.synoria.taxi.bean;

/**
 * The evaluation of a taxi order (database rows by oid, the order id): stars and text.
 */
public class EvaBean {
	private int id;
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
