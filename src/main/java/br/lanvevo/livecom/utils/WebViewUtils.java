package br.lanvevo.livecom.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.lanvevo.utils.StringUtils;

public class WebViewUtils {

	
	private static final String mimeType = "text/html; text/css; charset=UTF-8";
	private static final String encoding = "utf-8";
	/**
	 * Static, so it is shared by every WebView and holds the result of the last page measured.
	 */
	private static boolean showMore = false;
	
	/**
	 * Carrega o conteudo da URL
	 * @param webView
	 * @param url
	 */
	public static void loadFromURl(WebView webView, String url) {
		
		boolean isOK = isWebViewOK(webView, url);
		
		if (isOK) {
			
			webView.loadUrl(url);
			
		}
	}
	
	/**
	 * Carrega o conteudo da String html. 
	 * Deve ter o texto encodado em UTF-8
	 * @param webView
	 * @param data
	 * 
	 */
	public static void loadFromData(WebView webView, String data) {
		
		boolean isOK = isWebViewOK(webView, data);
		
		if (isOK) {
			
			webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
		}
	}
	
	private static void setShowMore(WebView webView) {
		
		if (webView != null) {
			
			int height = webView.getContentHeight();
			int measHeight = webView.getMeasuredHeight();
			
				// True only when content is taller than the measured view; a zero content height
				// counts as no overflow.
				showMore = (height > 0 && height > measHeight);
		}
	}

	public static boolean getShowMore() {
		return showMore;
	}

	private static boolean isWebViewOK(WebView webView, String url) {
		
		// Before loading, a valid call also makes the view visible, installs the client and
		// enables JavaScript.
		boolean isOK = (webView != null && StringUtils.isNotEmpty(url)) ;
		
		if(isOK) {
			
			webView.setVisibility(View.VISIBLE);
			webView.setWebViewClient(webViewCliente());
			webView.getSettings().setJavaScriptEnabled(true);
		}
		
		return isOK ;
	}
	
	private static WebViewClient webViewCliente() {
		return new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageCommitVisible(WebView view, String url) {
				super.onPageCommitVisible(view, url);
				
				setShowMore(view);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Measures at page finish on API 22 and below; newer levels measure in
				// onPageCommitVisible, which the platform calls from API 23.
				if(Build.VERSION.SDK_INT <= 22) {
					setShowMore(view);
				}
			}
		};
	}
	
}
