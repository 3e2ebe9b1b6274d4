/*
 * Loads HTML into a WebView from a raw resource or a string, posts encoded form parameters to a
 * URL, and runs JavaScript through javascript: URLs. Overloads that take no charset delegate with
 * ISO-8859-1 as the default. Every HTML load goes through loadDataWithBaseURL with a text/html
 * MIME type and an empty history URL.
 */
package br.lanvevo.utils;

import android.content.Context;
import android.webkit.WebView;

import br.lanvevo.http.HttpHelper;

import java.io.IOException;
import java.util.Map;

/**
 * Utilidades de web view.
 * 
 */
public class WebViewUtils {

	/**
	 * Default charset for the overloads that take none; it also encodes the POST body built by
	 * postData.
	 */
	private static final String ISO_8859_1 = "ISO-8859-1";

	/**
	 * Load html do local
	 * 
	 * @param web
	 * @param context
	 * @param raw
	 * @throws IOException
	 */
	public static void loadHtml(WebView web, Context context, int raw) throws IOException {
		loadHtml(web, context, raw, ISO_8859_1);
	}
	
	public static void loadHtml(WebView web, Context context, int raw, String charset) throws IOException {
		String htmldata = RawUtils.getString(context, raw);
		// The final argument is the history URL, left empty.
		web.loadDataWithBaseURL("", htmldata, "text/html", charset, "");
	}
	
	public static void loadHtml(WebView web, String html){
		loadHtml(web, html, ISO_8859_1);
	}
	
	public static void loadHtml(WebView web, String html, String charset){
		web.loadDataWithBaseURL("", html, "text/html", charset, "");
	}
	
	public static void loadHtml(String baseUrl, WebView web, String html, String charset){
		web.loadDataWithBaseURL(baseUrl, html, "text/html", charset, "");
	}

	/**
	 * The argument named html is passed on as the target URL of the POST.
	 */
	public static void postData(WebView web, Context context, String html, Map<String, String> params) throws IOException {
		postData(web, context, html, ISO_8859_1, params);
	}
	
	public static void postData(WebView web, Context context, String url, String charset, Map<String, String> params) throws IOException {
		String queryString = HttpHelper.getQueryString(context, params, charset);
		byte[] postData = null;
		// With null params the request body stays null; otherwise the query string is encoded with
		// the same charset used to build it.
		if(params != null){ 
			postData = queryString.getBytes(charset);
		} 
		web.postUrl(url, postData);
	}
	
	public static void execJs(WebView webview, String js) {
		// A semicolon is appended, so js "a()" is loaded as "javascript:a();".
		webview.loadUrl("javascript:"+js+";");
	}

	public static void execJsShowHTML(WebView webview, String js) {
		// Passes the inner HTML of the document's first html element to window.Mobile.showHTML in
		// the page's JavaScript context.
		webview.loadUrl("javascript:window.Mobile.showHTML(document.getElementsByTagName('html')[0].innerHTML);");
	}
}
