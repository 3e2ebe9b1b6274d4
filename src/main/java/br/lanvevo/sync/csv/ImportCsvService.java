/*
 * Downloads a CSV from the helper's URL into the helper's file, then bulk-loads it into the table
 * named after the domain class. Local data is cleared through the helper just before the load.
 */
package br.lanvevo.sync.csv;

import android.content.Context;

import br.lanvevo.BaseApplication;
import br.lanvevo.db.Entity;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.utils.DownloadUtils;

import java.io.File;
import java.util.Map;

public final class ImportCsvService {

	public static final String TAG = BaseApplication.getInstance().getTag()+"_csv";

	/**
	 * Faz o download do CSV para o sdcard e importa na tabela.
	 */
	public static <T extends Entity> boolean importCsv(Context context, ImportCsvHelper helper, Map<String, Object> params, int timeout) throws Exception {
		File file = helper.getSdcardFile();
		Class<T> cls = helper.getDomainClass();

		String url = helper.getUrlDownload();
		DownloadUtils.download(context, url, file, timeout);

		// The file is checked only after the download attempt. A missing file returns false before
		// clearDBBeforeImport runs, so the table keeps its data.
		if (file == null || !file.exists()) {
			return false;
		} 

		helper.clearDBBeforeImport(params);

		String table = SqlUtils.toSQLName(cls);
		SqlUtils.importDataFromCSV(table, file);

		return true;
	}

}
