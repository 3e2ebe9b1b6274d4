/*
 * Serializable holders for the parsed feed: the outer list wraps the YouTubeVideoInfo entries that
 * YouTubeHelper fills in feed order.
 */
package br.veltaren.youtube;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

/**
 * Classes para guardar a lista de videos retornados na API do Youtube
 */
public class YouTubeVideoInfoList implements Serializable {

	private static final long serialVersionUID = -2724665677346019146L;
	public List<YouTubeVideoInfo> list;

	public static final String KEY = "YouTubeVideoInfoList";

	public static class YouTubeVideoInfo implements Serializable {

		private static final long serialVersionUID = 2126209341289559907L;
		/**
		 * Numeric fields stay 0 when the feed entry lacks duration or statistics.
		 */
		public int durationSeconds;
		public String date;
		public String url;
		public String urlStreamming;
		public String thumbUrl;

		/**
		 * YouTubeHelper never assigns this, so it is null after parsing.
		 */
		public Bitmap thumb;

		public String title;

		public long viewCount;
		
		public static final String KEY = "YouTubeVideoInfo";
	}
}
