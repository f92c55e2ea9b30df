package com.synoria.utils;

import com.dorlanor.R;

/**
 * Card types by code (Expedia's VI, CA, AX, DS, or the names Visa, Mastercard, Amex, Discover):
 * their icon, their name and the checks of a card number and security code.
 */
public class CreditCardUtils {

	private static final int VISA = 0;
	private static final int MASTER = 1;
	private static final int AMEX = 2;
	private static final int DISCOVER = 3;

	/**
	 * Returns -1 for null or unknown codes. The code is trimmed and upper-cased, and names match
	 * by prefix, so " visa electron" counts as Visa. Expedia's "CA" means Mastercard.
	 */
	private static int cardKind(String code) {
		if (code == null) {
			return -1;
		}
		String c = code.trim().toUpperCase();
		if (c.equals("VI") || c.startsWith("VISA")) {
			return VISA;
		} else if (c.equals("CA") || c.equals("MC") || c.startsWith("MASTER")) {
			return MASTER;
		} else if (c.equals("AX") || c.equals("AE") || c.startsWith("AMEX") || c.startsWith("AMERICAN")) {
			return AMEX;
		} else if (c.equals("DS") || c.startsWith("DISCOVER")) {
			return DISCOVER;
		}
		return -1;
	}

	/** Icon of the card type; the Visa icon when the code is unknown. */
	public static int getCreditCardImageId(String code) {
		switch (cardKind(code)) {
		case MASTER:
			return R.drawable.creditcard_ca;
		case AMEX:
			return R.drawable.creditcard_ax;
		case DISCOVER:
			return R.drawable.creditcard_ds;
		default:
			return R.drawable.creditcard_vi;
		}
	}

	/** String id of the card type's name; "Credit Card" when the code is unknown. */
	public static int getCreditCardName(String code) {
		switch (cardKind(code)) {
		case VISA:
			return R.string.sVisaCard;
		case MASTER:
			return R.string.sMasterCard;
		case AMEX:
			return R.string.sCardAmericanExpress;
		case DISCOVER:
			return R.string.sCardDiscover;
		default:
			return R.string.sCreditCard;
		}
	}

	/**
	 * The number (spaces and dashes allowed) must have the type's prefix and length and pass the
	 * Luhn check.
	 */
	public static boolean isCardNoValid(String cardNo, String code) {
		if (cardNo == null) {
			return false;
		}
		// Separators are stripped before every check: "4111-1111-1111-1111" leaves 16 digits.
		String no = cardNo.replaceAll("[\\s-]", "");
		// Letters, or nothing left after stripping, fail here, since \d+ needs at least one digit.
		if (!no.matches("\\d+")) {
			return false;
		}
		int len = no.length();
		boolean prefixOk;
		switch (cardKind(code)) {
		case VISA:
			prefixOk = no.startsWith("4") && (len == 13 || len == 16 || len == 19);
			break;
		case MASTER:
			// Mastercard prefixes are 51 to 55 and 22 to 27.
			prefixOk = no.matches("^(5[1-5]|2[2-7]).*") && len == 16;
			break;
		case AMEX:
			prefixOk = no.matches("^3[47].*") && len == 15;
			break;
		case DISCOVER:
			prefixOk = no.matches("^(6011|65|64[4-9]).*") && (len == 16 || len == 19);
			break;
		default:
			// An unknown type is only checked for length 12 to 19 and for the Luhn sum.
			prefixOk = len >= 12 && len <= 19;
			break;
		}
		return prefixOk && luhn(no);
	}

	private static boolean luhn(String no) {
		int sum = 0;
		boolean dbl = false;
		// From the right, every second digit is doubled, and 9 is taken off a result above 9.
		// "79927398713" sums to 70, so it passes.
		for (int i = no.length() - 1; i >= 0; i--) {
			int d = no.charAt(i) - '0';
			if (dbl) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			dbl = !dbl;
		}
		return sum % 10 == 0;
	}

	/** A security code is three or four digits. */
	public static boolean isCCVValid(String ccv) {
		// matches takes the whole string, so " 123" or "12345" fails.
		return ccv != null && ccv.matches("\\d{3,4}");
	}
}
