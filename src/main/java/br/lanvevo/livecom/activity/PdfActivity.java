/*
 * Picks a source from the intent extras, then takes one of three paths: draw a local file with
 * PdfRenderer into a RecyclerView, hand it to an outside app and finish, or load a remote url in a
 * WebView through the online viewer. The renderer and its file descriptor are fields opened in
 * showPages and released by close, which runs both when opening fails and in onDestroy. The layout
 * holds progress, webView and recyclerView views, and each path hides the ones it does not use.
 */
package br.lanvevo.livecom.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows a PDF: an Arquivo (Arquivo.TAG) or a post's site (Post.KEY). A copy on the
 * device is drawn page by page (Android 5+; older versions hand it to a PDF app), a remote file
 * opens in the Google viewer.
 */
public class PdfActivity extends LivecomActivity {

	/**
	 * The target url is appended after URL-encoding, so its own query string stays inside the one
	 * url parameter.
	 */
	private static final String GOOGLE_VIEWER = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

	/**
	 * Both stay open for the activity's life because pages are opened lazily as rows bind; close()
	 * releases the renderer first, then the descriptor.
	 */
	private ParcelFileDescriptor fd;
	private PdfRenderer renderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		ActionBar actionBar = setupToolbar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// When both extras are present the Arquivo wins; the post is used only when there is no
		// Arquivo.
		Arquivo arquivo = (Arquivo) getIntent().getSerializableExtra(Arquivo.TAG);
		Post post = (Post) getIntent().getSerializableExtra(Post.KEY);
		String url = null;
		File file = null;
		if (arquivo != null) {
			setTitle(arquivo.nome);
			url = arquivo.url;
			if (StringUtils.isNotEmpty(arquivo.filePath)) {
				file = new File(arquivo.filePath);
			}
			// Chat attachments not yet sent keep a local path in url.
			if (!FileUtils.exists(file) && StringUtils.isNotEmpty(url) && !URLUtil.isNetworkUrl(url)) {
				file = new File(url);
			}
		} else if (post != null) {
			setTitle(post.titulo);
			url = post.urlSite;
		}

		// A local file beats any url. The activity stays open on this path only when pages render;
		// below Lollipop, or when showPages fails, the file goes to tryOpenNativeIntentFile and
		// the activity finishes.
		if (FileUtils.exists(file)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && showPages(file)) {
				return;
			}
			tryOpenNativeIntentFile(file);
			finish();
		} else if (StringUtils.isNotEmpty(url)) {
			showGoogleViewer(url);
		} else {
			// Nothing to show, so the screen closes at once.
			finish();
		}
	}

	private void showGoogleViewer(String url) {
		goneView(R.id.recyclerView);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		// The progress view stays visible until the viewer page finishes loading.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				goneView(R.id.progress);
			}
		});
		try {
			// Without encoding, an '&' or '?' in the file url would split into extra parameters of
			// the viewer url.
			url = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 always exists
		}
		webView.loadUrl(GOOGLE_VIEWER + url);
	}

	/**
	 * Lists the pages of file, each drawn to the list width when it is shown. False when the file
	 * cannot be read as a PDF.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean showPages(File file) {
		try {
			// Either call can throw; close() then releases whichever of fd and renderer was set
			// and nulls them, so onDestroy finds nothing left to close.
			fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(fd);
		} catch (IOException | SecurityException e) {
			LogUtil.logError("PdfActivity: " + e.getMessage(), e);
			close();
			return false;
		}
		goneView(R.id.progress);
		goneView(R.id.webView);
		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				ImageView img = new ImageView(parent.getContext());
				img.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				img.setAdjustViewBounds(true);
				return new RecyclerView.ViewHolder(img) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				// Each bind opens, renders and closes its own page, because PdfRenderer allows
				// only one open page at a time.
				PdfRenderer.Page page = renderer.openPage(position);
				// Before the first layout the list width is 0, so the screen width is used
				// instead.
				int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : getResources().getDisplayMetrics().widthPixels;
				// Height keeps the page's aspect ratio with integer division: a 612x792 page at
				// width 1080 gives 1080*792/612 = 1397.
				Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
				// Pages with no background of their own would otherwise be drawn over transparent
				// pixels and show the list behind them.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				page.close();
				((ImageView) holder.itemView).setImageBitmap(bitmap);
			}

			@Override
			public int getItemCount() {
				// renderer is null after close(), so the list then reports zero pages instead of
				// touching a closed renderer.
				return renderer != null ? renderer.getPageCount() : 0;
			}
		});
		return true;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void close() {
		if (renderer != null) {
			renderer.close();
			renderer = null;
		}
		if (fd != null) {
			try {
				fd.close();
			} catch (IOException e) {
				LogUtil.logError("PdfActivity: " + e.getMessage(), e);
			}
			fd = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		close();
	}
}
