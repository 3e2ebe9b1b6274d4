/*
 * Converts strings to numeric wrappers and returns a default (zero unless one is given) for null,
 * empty or unparseable text. Every variant parses through Double.parseDouble first, so input such
 * as "1e3" or "2.9" is accepted and then narrowed. isNumber instead requires a non-empty string
 * made only of digit characters.
 */
package br.lanvevo.utils;

public class NumberUtils {
	public static Double toDouble(String s) {
		return toDouble(s, 0d);
	}
	public static Double toDouble(String s, double def) {
		if(StringUtils.isEmpty(s)){
			return def;
		}
		try {
			Double f = Double.parseDouble(s);
			return f;
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	public static Long toLong(String s) {
		return toLong(s, 0L);
	}
	/**
	 * Narrowing truncates toward zero: "2.9" gives 2 and "-2.9" gives -2. "NaN" parses, so it
	 * gives 0 rather than def.
	 */
	public static Long toLong(String s, long def) {
		if(StringUtils.isEmpty(s)){
			return def;
		}
		try {
			Double f = Double.parseDouble(s);
			Long i = new Long(f.longValue());
			return i;
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	public static Float toFloat(String s) {
		return toFloat(s, 0f);
	}
	/**
	 * Values beyond float range, such as "1e40", become Float.POSITIVE_INFINITY rather than def.
	 */
	public static Float toFloat(String s, float def) {
		if(StringUtils.isEmpty(s)){
			return def;
		}
		try {
			Double f = Double.parseDouble(s);
			Float i = new Float(f);
			return i;
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	public static Integer toInteger(String s) {
		return toInteger(s,0);
	}
	/**
	 * intValue truncates and clamps: "7.8" gives 7, and "3e10" gives Integer.MAX_VALUE.
	 * Unparseable text yields def.
	 */
	public static Integer toInteger(String s, Integer def) {
		if(StringUtils.isEmpty(s)){
			return def;
		}
		try {
			Double f = Double.parseDouble(s);
			Integer i = f.intValue();
			return i;
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	/**
	 * Checa somente por números (0-9).
	 */
	public static boolean isNumber(String str) {
        // str must be non-null; an empty string skips the loop and returns false through the
        // length check.
        for (int i = 0, size = str.length(); i < size; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return str.length() > 0;
    }
}
