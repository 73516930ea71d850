/*
 * Null-tolerant emptiness check: null and "" count as empty, but " " does not.
 */
package com.app.core.util;

public final class TextUtil {

	private TextUtil() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
