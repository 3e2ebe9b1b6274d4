/*
 * Shows a file, a post's site or a plain URL in an embedded WebView fragment. The source is chosen
 * in this order: the Arquivo extra, then the post, then the "url" extra. File types accepted by
 * ExtensionUtil.isGooglePreview are wrapped in the Google Docs viewer URL. The page reloads on
 * every resume and on refresh, and the menu can open the same URL in a browser or download the
 * file. WebView state is saved and restored when the activity is recreated.
 */
package br.lanvevo.livecom.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.lanvevo.fragments.WebViewFragment;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.ExtensionUtil;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.DownloadManagerUtil;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.utils.BrowserUtils;
import br.lanvevo.utils.StringUtils;

public class WebViewActivity extends LivecomActivity {

	private String mUrl;
	private Arquivo arquivo;
	private WebView webView;
	private WebViewFragment webViewFrag;
	/**
	 * Also decides whether the download menu item is visible.
	 */
	boolean googlePreview;
	/**
	 * The last URL loaded, which the browser action reuses; it stays null until some source is
	 * found.
	 */
	private String urlArquivo;
	private Post post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);
		ActionBar actionBar = setupToolbar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

		Intent intent = getIntent();
		if (intent != null) {
			arquivo = (Arquivo) intent.getSerializableExtra(Arquivo.TAG);
			post = (Post) intent.getSerializableExtra(Post.KEY);

			mUrl = intent.getStringExtra("url");

			if (arquivo != null) {
				setTitle(arquivo.nome);

				// The extension is taken from the file URL and decides whether the viewer wrapper
				// is used.
				String fileExtension = FileUtils.getFileExtension(Uri.parse(arquivo.url));
				googlePreview = ExtensionUtil.isGooglePreview(fileExtension);
			} else if (post != null && StringUtils.isNotEmpty(post.urlSite)) {
				setTitle(post.titulo);
			}
		}

		webViewFrag = (WebViewFragment) findFragmentById(R.id.webView);
		webViewFrag.setDebugOn(true);

		webView = webViewFrag.getWebview();
		// Pages are always fetched from the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, including returning from another app.
		loadUrl();
	}

	private void loadUrl() {
		if (arquivo != null) {
			if (googlePreview) {
				String urlGoogleDocuments = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
				// Encoding keeps the file URL's own query characters inside the url parameter; for
				// example, an "&" becomes "%26".
				urlArquivo = urlGoogleDocuments + Uri.encode(arquivo.url);
			} else {
				urlArquivo = arquivo.url;
			}
		} else if (post != null) {
			urlArquivo = post.urlSite;
		} else if (StringUtils.isNotEmpty(mUrl)) {
			urlArquivo = mUrl;
		}

		// When no source is found, nothing loads and any earlier value stays.
		if (StringUtils.isNotEmpty(urlArquivo)) {
			webViewFrag.loadUrl(urlArquivo);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_webview_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.abrir_no_browser) {
			BrowserUtils.openUrl(getContext(), urlArquivo);

		} else if (id == R.id.baixar) {
			DownloadManagerUtil.startDownloadManager(arquivo);
		} else if (id == R.id.action_refresh) {
			onRefreshWebView();
		}

		// Every item also reaches super, which handles items not matched here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Download is offered only for files shown through the viewer.
		menu.findItem(R.id.baixar).setVisible(googlePreview);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	private void onRefreshWebView() {
		loadUrl();
	}
}
