package com.synoria.taxi.bean;

/**
 * A line of the driver's bill (database rows by userId): money received or spent, and when.
 */
public class DriverIncomeBean {
	private int id;
	private long userId;
	private int type;
	private long createTime;
	/**
	 * A float, so amounts are approximate in the last cents.
	 */
	private float value;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * Codes for income and expenditure lines of the bill.
	 */
	public static final int STYLE_INCOME = 1;
	public static final int STYLE_EXPENDITURE = 2;
}
