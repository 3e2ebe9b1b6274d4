/*
 * Keeps objects in memory under string keys, each wrapped with an absolute expiry time in epoch
 * milliseconds, in one static map behind a single shared instance. The putAndExpires methods turn
 * a relative duration into that absolute time and then call put. get hands back the object only
 * while the current time is still before its expiry, and it leaves expired entries in the map.
 * invalidate is the sweep that deletes them. When CACHE_ON is false, put, get, print and
 * invalidate do nothing, but clear still empties the map.
 */
package br.lanvevo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cache simples de objects em mémoria.
 */
public class Cache {

	/**
	 * Ativar e desativar o uso do cache.
	 */
	public static boolean CACHE_ON = true;

	public static boolean LOG_ON = false;

	private static final String TAG = "cache";
	/**
	 * The map is static, so every caller shares the same entries, even though access goes through
	 * getInstance.
	 */
	private static final Map<String, CacheWrapper> map = new HashMap<String, CacheWrapper>();

	private static final Cache instance = new Cache();

	private Cache() {
	}

	public static Cache getInstance() {
		return instance;
	}

	/**
	 * expires is an absolute epoch-millisecond time that get compares with
	 * System.currentTimeMillis(). Putting an existing key replaces its entry and its expiry.
	 */
	public void put(String key, Object obj, long expires) {
		if (!CACHE_ON) {
			return;
		}

		map.put(key, new CacheWrapper(obj, expires));
		LogUtil.log(TAG, "Cache.put, key: " + key + ", obj: " + obj);
	}

	/**
	 * Expira em <b>segundos<b>.
	 */
	public void putAndExpiresSeconds(String key, Object obj, int expires) {
		long now = System.currentTimeMillis();
		// The 1000L makes the product a long. For example, 30 seconds at now = 1,000,000 gives
		// 1,030,000.
		long expira = (expires * 1000L) + now;
		put(key, obj, expira);
	}

	/**
	 * Expira em <b>minutos<b>.
	 */
	public void putAndExpiresMinutes(String key, Object obj, int expires) {
		long now = System.currentTimeMillis();
		// For example, 5 minutes at now = 1,000,000 gives 1,000,000 + 300,000 = 1,300,000.
		long expira = (expires * 60 * 1000L) + now;
		put(key, obj, expira);
	}

	/**
	 * Expira em <b>hours<b>.
	 */
	public void putAndExpiresHours(String key, Object obj, int expires) {
		long now = System.currentTimeMillis();
		// For example, 2 hours adds 7,200,000 ms to now.
		long expira = (expires * 60 * 60 * 1000L) + now;
		put(key, obj, expira);
	}

	public Object get(String key) {
		if (!CACHE_ON) {
			return null;
		}

		CacheWrapper cache = map.get(key);
		long now = System.currentTimeMillis();
		if (cache != null) {
			// The comparison is strict, so an entry whose expiry equals now already counts as
			// expired. A missing key, an expired entry and a stored null all return null.
			if (now < cache.expires) {
				Object obj = cache.obj;
				LogUtil.log(TAG, "Cache.get, key: " + key + ", obj: " + obj);
				return obj;
			} else {
				LogUtil.log(TAG, "Cache expirou, key: " + key);
			}
		}
		return null;
	}

	public void clear() {
		if (map != null) {
			map.clear();
		}
	}

	public void print() {
		if (!CACHE_ON) {
			return;
		}

		// Output is produced only when both CACHE_ON and LOG_ON are true.
		if (LOG_ON) {
			if (map != null) {
				Set<String> keys = map.keySet();
				LogUtil.log(TAG, "Cache.print, size: " + keys.size());
				for (String key : keys) {
					CacheWrapper cache = map.get(key);
					LogUtil.log(TAG, "   > [" + key + "] > " + cache);
				}
			}
		}
	}

	public void invalidate() {
		if (!CACHE_ON) {
			return;
		}

		{
			if (map != null) {
				// Expired keys are collected first and removed after the loop, because removing
				// from a HashMap while iterating its keySet throws
				// ConcurrentModificationException.
				List<String> keysToRemove = null;

				long now = System.currentTimeMillis();
				Set<String> keys = map.keySet();
				LogUtil.log(TAG, "Cache.invalidate, size: " + keys.size());

				for (String key : keys) {
					CacheWrapper cache = map.get(key);
					// This uses strict greater-than, so an entry expiring exactly now survives the
					// sweep even though get already treats it as expired.
					if (now > cache.expires) {
						LogUtil.log(TAG, "Cache expirou tchau, key: " + key);
						if (keysToRemove == null) {
							keysToRemove = new ArrayList<String>();
						}
						keysToRemove.add(key);
					}
				}

				if (keysToRemove != null) {
					for (String keyToRemove : keysToRemove) {
						map.remove(keyToRemove);
					}
				}
			}
		}
	}

	/**
	 * Pairs a cached value with its absolute expiry time. print shows an entry through toString.
	 */
	static class CacheWrapper {

		Object obj;
		long expires;

		public CacheWrapper(Object obj, long expires) {
			super();
			this.obj = obj;
			this.expires = expires;
		}

		@Override
		public String toString() {
			return obj != null ? obj.toString() : "cache obj null";
		}
	}
}
