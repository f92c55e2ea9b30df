package com.synoria.taxi.bean;

/**
 * Server reply of a trade order; Order is one order to pay.
 */
public class TradeOrderResultBean {
	/**
	 * An order to pay: its number and amount.
	 */
	public static class Order implements java.io.Serializable {
		/**
		 * orderNo is text, not a number; payAmount is a float amount.
		 */
		private String orderNo;
		private float payAmount;

		public String getOrderNo() {
			return orderNo;
		}

		public float getPayAmount() {
			return payAmount;
		}
	}
}
