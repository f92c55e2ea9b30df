package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * A bound payment account of the user (database rows, keyed by userId, style and accountNumber).
 */
public class OrangePayBean implements Serializable {
	/**
	 * id has no setter; it comes from a loaded row, not from callers.
	 */
	private int id;
	private long userId;
	private String accountNumber;
	/**
	 * style tells account kinds apart; together with userId and accountNumber it picks out one
	 * row.
	 */
	private int style;

	public int getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
}
