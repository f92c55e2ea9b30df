package com.synoria.taxi.bean;

/**
 * The stored account balance of a user, as text; a new row starts at "0".
 */
public class BalanceBean {
	private int id;
	private long userId;
	/**
	 * Kept as text, so any arithmetic must parse it first.
	 */
	private String balance;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public BalanceBean() {
		balance = "0";
	}
}
