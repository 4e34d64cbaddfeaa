/*
 * Checks ID numbers after trimming. 18 characters go through format, region prefix, birth date and
 * the weighted check character. 15 digits go through region prefix and a 19xx birth date only, and
 * every other length fails.
 */
package com.solbenix.cshcar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验: 18 位 (地区码, 出生日期, 校验位) 和旧的 15 位.
 */
public class IdcardUtils {

	/**
	 * One weight for each of the first 17 digits; the weighted sum modulo 11 indexes CHECK_CODES.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
	private static final String[] PROVINCE_CODES = { "11", "12", "13", "14", "15", "21", "22", "23", "31", "32",
			"33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62",
			"63", "64", "65", "71", "81", "82", "91" };

	public static boolean validateCard(String idNumber) {
		if (idNumber == null) {
			return false;
		}
		String card = idNumber.trim();
		if (card.length() == 18) {
			return validateCard18(card);
		} else if (card.length() == 15) {
			return validateCard15(card);
		}
		return false;
	}

	private static boolean validateCard18(String card) {
		if (!card.matches("^\\d{17}[\\dXx]$")) {
			return false;
		}
		if (!isProvince(card.substring(0, 2)) || !isBirthday(card.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (card.charAt(i) - '0') * WEIGHTS[i];
		}
		// For example, a weighted sum of 134 gives 134 % 11 = 2, so the last character must be 'X'
		// or 'x'.
		return Character.toUpperCase(card.charAt(17)) == CHECK_CODES[sum % 11];
	}

	private static boolean validateCard15(String card) {
		if (!card.matches("^\\d{15}$")) {
			return false;
		}
		// The old form holds the birth date as yyMMdd at positions 6 to 11; "800101" is checked as
		// "19800101".
		return isProvince(card.substring(0, 2)) && isBirthday("19" + card.substring(6, 12));
	}

	private static boolean isProvince(String code) {
		for (String p : PROVINCE_CODES) {
			if (p.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** yyyyMMdd, a real day from 1900 up to today */
	private static boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects days such as "19800231" instead of rolling them into March.
		format.setLenient(false);
		try {
			Date birthday = format.parse(yyyyMMdd);
			return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !birthday.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
