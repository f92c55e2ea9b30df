package com.synoria.taxi.bean;

import com.dorlanor.R;
import java.io.Serializable;

/**
 * A payment mode of the user; the stored row is the default one. Styles: 1 balance, 3 Alipay,
 * 4 WeChat, 5 PayPal, 6 Visa, 8 Orange Cash, 9 MasterCard, 10 AMEX.
 */
public class DefaultPaymentModeBean implements Serializable {
	private int id;
	private long userId;
	private String accountNumber;
	private int style;
	private long accuontId;

	public void setId(int id) {
		this.id = id;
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

	public void setAccuontId(long accuontId) {
		this.accuontId = accuontId;
	}

	/**
	 * The string resource naming the style.
	 */
	public int getStyleString() {
		switch (style) {
			case 1:
				return R.string.sBalance;
			case 3:
				return R.string.sAlipay;
			case 4:
				return R.string.sWeChatPay;
			case 5:
				return R.string.sPaypal;
			case 6:
				return R.string.sVisaCard;
			case 8:
				return R.string.sOrangeCash;
			case 9:
				return R.string.sMasterCard;
			case 10:
				return R.string.sAMEX;
			default:
				// Styles with no name of their own, such as 2 or 7, fall back to the generic
				// credit card name.
				return R.string.sCreditCard;
		}
	}

	/**
	 * The account number with all but its last four characters hidden.
	 */
	public String getNumberDisplay() {
		// A null number shows as empty text, never "null".
		if (accountNumber == null) {
			return "";
		}
		// Four characters or fewer are shown whole. For example, "12345678" becomes "**** 5678".
		if (accountNumber.length() <= 4) {
			return accountNumber;
		}
		return "**** " + accountNumber.substring(accountNumber.length() - 4);
	}
}
