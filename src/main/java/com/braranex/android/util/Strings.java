/*
 * Static string helpers.
 */
package com.braranex.android.util;

import java.util.List;

public class Strings {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Joins at most limit items: ["a","b","c"] with limit 2 gives "a, b", and a null list or a
	 * limit of 0 or less gives an empty string.
	 */
	public static String join(List<String> items, int limit) {
		String retval = "";
		for (int i=0; i<limit && items != null && i<items.size(); i++) {
			if (retval.length() > 0) {
				retval += ", ";
			}
			retval += items.get(i);
		}
		return retval;
	}
}
