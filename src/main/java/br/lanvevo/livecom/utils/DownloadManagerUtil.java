/*
 * Hands file downloads to the Android DownloadManager system service. Both public
 * startDownloadManager overloads funnel into the private one. That method skips empty URLs and
 * builds a request allowed on Wi-Fi or mobile data but not while roaming. It sets a MIME type
 * guessed from the URL and a title, asks getLocationToDownload for the target file, and enqueues
 * the request. getStatus later reads a download's state back by id.
 */
package br.lanvevo.livecom.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import br.lanvevo.BaseApplication;
import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;

import java.io.File;

public class DownloadManagerUtil {
    private static final String DIR_DOWNLOAD = "Download";
    /**
     * Computed once, when the class initialises, as the application's tag followed by "_download".
     */
    public static final String TAG = BaseApplication.getInstance().getTag() + "_download";

    private static Context getContext() {
        return AndroidUtils.getContext();
    }

    public static void startDownloadManager(String url, String fileName) {
        startDownloadManager(url, fileName, null);
    }

    public static void startDownloadManager(@NonNull Arquivo arquivo) {
        startDownloadManager(arquivo.url, arquivo.nome, arquivo);
    }

    /**
     * A null or empty url returns without enqueuing anything and without reporting it.
     */
    private static void startDownloadManager(String url, String fileName, Arquivo arquivo) {
        if (StringUtils.isNotEmpty(url)) {

            String mimeType = FileExtensionUtils.getMimeType(url);
            Uri Download_Uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            //Restrict the types of networks over which this download may proceed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            //Set whether this download may proceed over a roaming connection.
            request.setAllowedOverRoaming(false);
            //if you want to be available from the media scanner
            request.allowScanningByMediaScanner();

            // getMimeType gives null for an unknown extension, and in that case no type is set on
            // the request.
            if (StringUtils.isNotEmpty(mimeType)) {
                request.setMimeType(mimeType);
            }
            String nome;
            if (StringUtils.isNotEmpty(fileName)) {
                nome = fileName;
            } else {
                // Fallback title and file name: "Arquivo " followed by the app_name string
                // resource.
                nome = "Arquivo " + getContext().getString(R.string.app_name);
            }
            //Set a description of this download, to be displayed in notifications (if enabled)
            request.setTitle(nome);
            // This must come after nome is settled, because without an Arquivo the destination
            // file is named after it.
            Uri uri = getLocationToDownload(arquivo, nome);
            request.setDestinationUri(uri);

            final DownloadManager manager = getDownloadManager();
            manager.enqueue(request);
        }
    }

    /**
     * With an Arquivo, PDFs go to a "pdf" directory and everything else to "arquivos", named by
     * getNomeArquivo rather than nome. arquivo.filePath is set to that path before the download is
     * even enqueued. Without an Arquivo, the file goes under "Download" and is named nome.
     */
    private static Uri getLocationToDownload(Arquivo arquivo, String nome) {
        Uri uri;
        if (arquivo != null) {
            String DIR;
            if (arquivo.isPdf()) {
                DIR = "pdf";
            } else {
                DIR = "arquivos";
            }

            File file = Livecom.getFile(DIR, arquivo.getNomeArquivo());
            arquivo.filePath = file.getPath();
            uri = Uri.fromFile(file);
        } else {
            File file = Livecom.getFile(DIR_DOWNLOAD, nome);
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static void log(String s) {
        LogUtil.log(TAG, s);
    }

    /**
     * Returns the DownloadManager COLUMN_STATUS value (STATUS_PENDING 1, RUNNING 2, PAUSED 4,
     * SUCCESSFUL 8, FAILED 16). It returns 0 when the query gives no cursor or no row for id.
     */
    public static int getStatus(long id) {
        int status = 0;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        final DownloadManager manager = getDownloadManager();
        final Cursor cursor = manager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            status = cursor.getInt(columnIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        return status;
    }

    private static DownloadManager getDownloadManager() {
        return (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
