/*
 * Builds GData feed URLs for a user's uploads or for a playlist, downloads them with HttpHelper
 * and turns the JSON feed into a YouTubeVideoInfoList. Both public loaders build the URL the same
 * way: prefix, id, suffix, then format=1, with the result-limit parameters added only for a
 * positive maxresult. Each then hands the URL to getVideos. getVideos reads feed.entry and copies
 * title, date, player, stream, thumbnail, duration and view count for each entry, stopping at the
 * first entry that throws.
 */
package br.veltaren.youtube;

import br.lanvevo.http.HttpHelper;
import br.veltaren.youtube.YouTubeVideoInfoList.YouTubeVideoInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeHelper {

	public static final String YOUTUBE_GDATA_SERVER = "http://gdata.youtube.com";
	public static final String VIDEOS_FEED = YOUTUBE_GDATA_SERVER + "/feeds/api/videos";

    public static final String USER_FEED_PREFIX = YOUTUBE_GDATA_SERVER + "/feeds/api/users/";
	public static final String UPLOADS_FEED_SUFFIX = "/uploads?alt=json";

	public static final String PLAYLIST_FEED_PREFIX = YOUTUBE_GDATA_SERVER
			+ "/feeds/api/playlists/";
	public static final String PLAYLIST_FEED_SUFFIX = "?alt=json";

    /**
     * The one-argument form passes 0, so no max-results, hd or v parameters are sent.
     */
    public static final YouTubeVideoInfoList loadUploadedVideosList(String user) throws JSONException, IOException{
        return loadUploadedVideosList(user,0);
    }

	public static final YouTubeVideoInfoList loadUploadedVideosList(String user,int maxresult)
			throws JSONException, IOException {
		StringBuffer sUrl = new StringBuffer();
		sUrl.append(USER_FEED_PREFIX);
		sUrl.append(user);
		sUrl.append(UPLOADS_FEED_SUFFIX);
		sUrl.append("&format=1");
		// Example: user "abc" with maxresult 10 gives
		// .../users/abc/uploads?alt=json&format=1&max-results=10&hd=true&v=2; with 0 the URL ends
		// at format=1.
		if(maxresult>0) {
			sUrl.append("&max-results=");
			sUrl.append(maxresult);
			sUrl.append("&hd=true&v=2");
		}
		String url = sUrl.toString();
		YouTubeVideoInfoList obj = getVideos(url);
		return obj;
	}

    public static final YouTubeVideoInfoList loadPlaylistVideosList(String playlistId)
                    throws JSONException, IOException {
        return loadPlaylistVideosList(playlistId,0);
    }

	public static final YouTubeVideoInfoList loadPlaylistVideosList(String playlistId,int maxresult)
			throws JSONException, IOException {
		StringBuffer sUrl = new StringBuffer();
		sUrl.append(PLAYLIST_FEED_PREFIX);
		sUrl.append(playlistId);
		// The suffix already carries the "?", so the remaining parameters join with "&".
		sUrl.append(PLAYLIST_FEED_SUFFIX);
		sUrl.append("&format=1");
		if (maxresult > 0) {
			sUrl.append("&max-results=");
			sUrl.append(maxresult);
			sUrl.append("&hd=true&v=2");
		}
		String url = sUrl.toString();
		YouTubeVideoInfoList obj = getVideos(url);
		return obj;
	}

	private static YouTubeVideoInfoList getVideos(String sUrl) throws IOException, JSONException{
		HttpHelper http = new HttpHelper();
		// The request must finish before getString is read from the same helper.
		http.doGet(sUrl);

		String jsonString = http.getString();
		JSONObject json = new JSONObject(jsonString);
		// A missing feed or entry key makes get throw JSONException, which reaches the caller
		// instead of yielding an empty list.
		JSONObject jsonfeed = (JSONObject) json.get("feed");
		JSONArray jsonarray = (JSONArray) jsonfeed.get("entry");

		int count = jsonarray.length();
		// Capacity is the entry count, though fewer entries may be kept.
		List<YouTubeVideoInfo> videos = new ArrayList<YouTubeVideoInfo>(count);
		for (int i = 0; i < count; i++) {
			try {
				YouTubeVideoInfo youtubevideoinfo = new YouTubeVideoInfo();

				JSONObject jsonobject = jsonarray.getJSONObject(i);

				// getKey throws if the entry has no title or published object, which counts as a
				// failed entry and ends the loop.
				String title = getKey(jsonobject, "title");
				youtubevideoinfo.title = title;
				youtubevideoinfo.date = getKey(jsonobject, "published");

				JSONObject mediaGroup = jsonobject.optJSONObject("media$group");
				// Entries without media$group are skipped silently and do not stop the loop.
				if (mediaGroup != null) {

					// GERAL
					JSONArray mediaPlayer = mediaGroup.optJSONArray("media$player");
					if (mediaPlayer != null) {
						// Only the first player entry is used; an empty array throws and ends the
						// loop.
						String url = mediaPlayer.getJSONObject(0).getString("url");
						youtubevideoinfo.url = url;
					}

					// The last content entry wins
					JSONArray urls = mediaGroup.optJSONArray("media$content");
					if (urls != null) {
						for (int j = 0; j < urls.length(); j++) {
							// A content entry without a url throws and stops the loop.
							String surl = urls.getJSONObject(j).getString("url");
							youtubevideoinfo.urlStreamming = surl;
						}
					}

					// Thumb
					JSONArray medias = mediaGroup.optJSONArray("media$thumbnail");
					if (medias != null) {
						JSONObject jsonThumb = medias.getJSONObject(0);
						String thumbUrl = jsonThumb.getString("url");
						youtubevideoinfo.thumbUrl = thumbUrl;
					}

					// DURATION
					JSONObject opt = mediaGroup.optJSONObject("yt$duration");
					// When yt$duration is absent, durationSeconds keeps its default of 0.
					if (opt != null) {
						int seconds = opt.getInt("seconds");
						youtubevideoinfo.durationSeconds = seconds;
					}

					// -- statistics
					opt = jsonobject.optJSONObject("yt$statistics");
					if (opt != null) {
						long viewCount = opt.getLong("viewCount");
						youtubevideoinfo.viewCount = viewCount;
					}

					// Added only after every field read succeeded, so a failing entry is never
					// half-added.
					videos.add(youtubevideoinfo);
				}

			} catch (Exception e) {
				// Stop at the first entry that fails to parse
				break;
			}
		}

		YouTubeVideoInfoList obj = new YouTubeVideoInfoList();
		obj.list = videos;
		return obj;
	}

	/**
	 * Reads the text of a nested object stored under "$t", e.g. {"title":{"$t":"X"}} with key
	 * "title" gives "X".
	 */
	private static String getKey(JSONObject jsonobject, String key) throws JSONException{
		JSONObject o = jsonobject.getJSONObject(key);
		if (o != null) {
			return o.getString("$t");
		}
		return null;
	}
}
