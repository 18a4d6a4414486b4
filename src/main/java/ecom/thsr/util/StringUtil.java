package ecom.thsr.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Literal (not regular-expression) split and replace.
 */
public class StringUtil {

	/**
	 * Splits at every occurrence of separator. Empty fields are kept, also at the end, so
	 * "a||" gives {"a", "", ""}.
	 */
	public static String[] split(String text, String separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = text.indexOf(separator, start)) >= 0) {
			parts.add(text.substring(start, index));
			start = index + separator.length();
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Replaces every occurrence of target with replacement; null text stays null.
	 */
	public static String replace(String text, String target, String replacement) {
		if (text == null) {
			return null;
		}
		return text.replace(target, replacement);
	}
}
