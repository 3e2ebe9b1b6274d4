/*
 * Routes attachments and post links to in-app viewers. tryOpenAnexoOnApp tests the file's type in
 * a fixed order: PDF, then Google document, then video. It hands the file to a private opener,
 * which either shows an offline alert, opens a local copy, or starts a viewer activity through
 * BaseActivity.show with the object serialized into a Bundle. Any other file type gets a yes/no
 * confirmation whose yes action downloads it through DownloadManagerUtil. The class can also
 * report whether any running task belongs to this app's package, and can start a download from a
 * bare URL.
 */
package br.lanvevo.livecom.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import br.lanvevo.activity.BaseActivity;
import br.lanvevo.livecom.activity.PdfActivity;
import br.lanvevo.livecom.activity.VideoViewActivity;
import br.lanvevo.livecom.activity.WebViewActivity;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.ExtensionUtil;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.UrlUtils;

import java.io.File;
import java.util.List;

public class LivecomUtils {

	/**
	 * Verifica se uma activity com o package dessa aplicacao esta aberta
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMyApplicationTaskOpen(Context context) {
		// Each running task's base activity package is compared against this value.
		String packageName = context.getPackageName();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every task the system will report; a null or empty list ends
		// in false.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(Integer.MAX_VALUE);

		if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
			for (ActivityManager.RunningTaskInfo info : runningTaskInfo) {
				String pack = info.baseActivity.getPackageName();
				if (pack.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Abre o arquivo de acordo com o seu tipo (pdf, documento ou video),
	 * ou pergunta se deve baixa-lo
	 * 
	 * @param activity
	 * @param context
	 * @param arquivo
	 */
	public static void tryOpenAnexoOnApp(BaseActivity activity, Context context, Arquivo arquivo) {
		// Each flag is false for a null arquivo, so a null file falls through to the download
		// confirmation. A file matching several checks is treated as a PDF first.
		boolean isFileOther = (arquivo != null && arquivo.isVideo()) ? true : false;
		boolean isDoc = (arquivo != null && arquivo.isGoogleDocument()) ? true : false;
		boolean isPdf = (arquivo != null && arquivo.isPdf()) ? true : false;

		if (isPdf) {
			tryOpenPdf(activity, arquivo);

		} else if (isDoc) {
			tryOpenDoc(activity, arquivo);

		} else if (isFileOther) {
			tryOpenVideo(activity, arquivo);

		} else {
			int arquivoNaoBaixado = R.string.deseja_baixar_arquivo;
			int sim = R.string.sim;
			int nao = R.string.nao;
			// onClickSim runs here, so connectivity is checked when the dialog is built, not when
			// yes is tapped.
			br.lanvevo.utils.AlertUtils.alertConfirm(context, arquivoNaoBaixado, sim, nao, onClickSim(arquivo, context), onClickNao());
		}
	}

	/**
	 * Tenta abrir o arquivo pdf
	 * 
	 * @param activity
	 * @param arquivo
	 */
	private static void tryOpenPdf(BaseActivity activity, Arquivo arquivo) {
		boolean isOffLine = !NetworkUtils.isNetworkAvailable(activity);
		File f = null;
		// filePath is optional; with an empty path, f stays null and FileUtils.exists decides.
		if (StringUtils.isNotEmpty(arquivo.filePath)) {
			f = new File(arquivo.filePath);
		}

		// The alert appears only when offline with no local copy. Online, PdfActivity opens even
		// without a local file; offline with an existing file, it also opens.
		if (isOffLine && !FileUtils.exists(f)) {
			showAlertOffLine(activity);
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Arquivo.TAG, arquivo);
			activity.show(PdfActivity.class, bundle);
		}
	}

	/**
	 * Tenta abrir o arquivo de docs
	 * 
	 * @param activity
	 * @param arquivo
	 */
	private static void tryOpenDoc(BaseActivity activity, Arquivo arquivo) {
		boolean isOffLine = !NetworkUtils.isNetworkAvailable(activity);

		// Offline, a local copy is opened through an external intent. Online, WebViewActivity is
		// always used, even if a local copy exists, unlike the PDF and video paths.
		if (isOffLine) {
			File f = null;
			if (StringUtils.isNotEmpty(arquivo.filePath)) {
				f = new File(arquivo.filePath);
			}

			if (FileUtils.exists(f)) {
				FileUtils.openIntentFile(activity, f);
			} else {
				showAlertOffLine(activity);
			}

		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Arquivo.TAG, arquivo);
			activity.show(WebViewActivity.class, bundle);
		}
	}

	/**
	 * Tenta abrir o video
	 * 
	 * @param activity
	 * @param arquivo
	 */
	private static void tryOpenVideo(BaseActivity activity, Arquivo arquivo) {
		boolean isOffLine = !NetworkUtils.isNetworkAvailable(activity);
		File f = null;
		if (StringUtils.isNotEmpty(arquivo.filePath)) {
			f = new File(arquivo.filePath);
		}

		// Same rule as the PDF path: the alert appears only when offline and no local file exists.
		if (isOffLine && !FileUtils.exists(f)) {
			showAlertOffLine(activity);
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Arquivo.TAG, arquivo);
			activity.show(VideoViewActivity.class, bundle);
		}
	}

	/**
	 * Abre o link do post na aplicacao (como pdf ou em uma webview)
	 * 
	 * @param activity
	 * @param context
	 * @param post
	 */
	public static void tryOpenLinkOnApp(BaseActivity activity, Context context, Post post) {

		// The viewer is chosen only from urlSite's extension, and the post travels under Post.KEY
		// rather than Arquivo.TAG.
		boolean isPdf = ExtensionUtil.isPdf(post.urlSite);
		if (isPdf) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Post.KEY, post);
			activity.show(PdfActivity.class, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Post.KEY, post);
			activity.show(WebViewActivity.class, bundle);
		}
	}

	/**
	 * Tenta baixar o arquivo do link
	 */
	public static void startDownloadManager(String url) {
		// An empty or invalid URL is ignored silently; the saved file name is derived from the URL
		// itself.
		if (StringUtils.isNotEmpty(url) && UrlUtils.isValid(url)) {
			String nome = FileUtils.getFileNameFromURL(url);
			DownloadManagerUtil.startDownloadManager(url, nome);
		}
	}

	/**
	 * No-op action for the no button of the download confirmation.
	 */
	static private Runnable onClickNao() {
		return new Runnable() {

			public void run() {
			}
		};
	}

	static private Runnable onClickSim(final Arquivo arquivo, Context context) {

		boolean isOnline = NetworkUtils.isNetworkAvailable(context) ? true : false;

		if (!isOnline) {
			// Offline, no action is returned for the yes button, so no download is started from
			// that dialog.
			return null;
		}

		return new Runnable() {

			public void run() {
				if (arquivo != null) {
					// Uses the file's own url and nome, unlike startDownloadManager(String), which
					// derives the name from the URL.
					DownloadManagerUtil.startDownloadManager(arquivo.url, arquivo.nome);
				}
			}
		};
	}

	/**
	 * Single-button alert whose action does nothing; it only tells the user the file is not
	 * available offline.
	 */
	static private void showAlertOffLine(Activity context) {
		String msg = context.getString(R.string.arquivo_nao_baixado_ainda);
		AlertUtils.alertNoCancel(context, msg, new Runnable() {

			public void run() {
			}
		});
	}

}
