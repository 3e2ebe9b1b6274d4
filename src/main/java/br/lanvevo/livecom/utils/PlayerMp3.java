package br.lanvevo.livecom.utils;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.webkit.URLUtil;

import br.lanvevo.utils.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Plays one chat audio at a time. The MediaPlayer is public so the chat can seek and read the
 * position for its seek bar.
 */
public class PlayerMp3 {

	private static final String TAG = "PlayerMp3";

	public interface Listener {
		void onCompletion(MediaPlayer mp);

		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public MediaPlayer player;

	/** Durations already read, by url; the chat list asks again on every bind. */
	private static final Map<String, String> durations = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Plays url (remote or local path) from the start, releasing the previous audio. Prepares
	 * synchronously, so the duration can be read right after.
	 */
	public void start(String url, final Listener listener) {
		close();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.onCompletion(mp);
				}
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (listener != null) {
					listener.onBufferingUpdate(mp, percent);
				}
			}
		});
		try {
			player.setDataSource(url);
			player.prepare();
			player.start();
		} catch (Exception e) {
			LogUtil.logError(TAG, "start " + url + ": " + e.getMessage(), e);
		}
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/** Stops playing and goes back to the start; the audio stays loaded. */
	public void stop() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			}
			try {
				player.seekTo(0);
			} catch (IllegalStateException e) {
				LogUtil.logError(TAG, "stop: " + e.getMessage(), e);
			}
		}
	}

	/** Frees the player. */
	public void close() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Duration of the audio at url as "mm:ss" ("00:00" when it cannot be read). Reads the file,
	 * over the network when remote, so call it off the UI thread; each url is read once.
	 */
	public static String getTimeMediaPlayer(String url) {
		String time = durations.get(url);
		if (time != null) {
			return time;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (URLUtil.isNetworkUrl(url)) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			long ms = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			long sec = ms / 1000;
			time = String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
			durations.put(url, time);
			return time;
		} catch (Exception e) {
			LogUtil.logError(TAG, "getTimeMediaPlayer " + url + ": " + e.getMessage(), e);
			return "00:00";
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// release() declares IOException on newer SDKs; nothing is left to free
			}
		}
	}
}
