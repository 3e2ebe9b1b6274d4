package br.lanvevo.livecom.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.webkit.URLUtil;

import java.util.HashMap;

/**
 * Video helpers.
 */
public class LivecomVideoUtils {

	/**
	 * First frame of the video at url (remote) or path (local). Reads over the network for a
	 * remote video, so call it off the UI thread.
	 */
	public static Bitmap retriveVideoFrameFromVideo(String url) throws Throwable {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (URLUtil.isNetworkUrl(url)) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			return retriever.getFrameAtTime();
		} finally {
			retriever.release();
		}
	}
}
