/*
 * A null-or-empty check, in which a single space counts as text, and an int-parse check.
 */
package cc.pelretra.android.utils;

public class StringUtils {
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * True when Integer.parseInt accepts the text.
	 */
	public static boolean isInt(String text) {
		// Null, decimals and values past int range, such as 2147483648, all make this return
		// false.
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
