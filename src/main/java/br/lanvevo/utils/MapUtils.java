/*
 * Null-safe emptiness checks: a null map counts as empty.
 */
package br.lanvevo.utils;

import java.util.Map;

public class MapUtils {
	public static boolean isEmpty(Map<?, ?> coll) {
		return coll == null || coll.size() == 0;
	}

	public static boolean isNotEmpty(Map<?, ?> coll) {
		return !isEmpty(coll);
	}
}
