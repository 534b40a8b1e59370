/*
 * Tests whether a string is null or has no characters.
 */
package com.belrador.weekendhotel.core;

public class StringUtils {
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}
}
