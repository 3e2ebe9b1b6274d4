package br.lanvevo.livecom.utils;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.File;
import java.util.regex.Matcher;

/**
 * Livecom Uri helpers on top of br.lanvevo.utils.URIUtils.
 */
public class URIUtils extends br.lanvevo.utils.URIUtils {

	/**
	 * Uri of a url or of a local path; null for an empty string.
	 */
	public static Uri toUri(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		Uri uri = Uri.parse(path);
		return uri.getScheme() != null ? uri : Uri.fromFile(new File(path));
	}

	/** First web link in text, or null. A link without scheme ("www.x.com") gets http://. */
	public static String extractLinks(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = Patterns.WEB_URL.matcher(text);
		if (!m.find()) {
			return null;
		}
		String link = m.group();
		return URLUtil.isNetworkUrl(link) ? link : URLUtil.guessUrl(link);
	}
}
