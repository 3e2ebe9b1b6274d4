package br.lanvevo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.InputStream;

/**
 * Conversões File <-> Uri.
 */
public class URIUtils {

    /**
     * Uri para entregar o arquivo a outro app (câmera, instalador, compartilhar). A partir do
     * Android 7 é content:// do FileProvider com authority "&lt;packageName&gt;.fileprovider"
     * (declarado no manifest); antes, file://.
     */
    public static Uri toUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Arquivo da Uri: file:// direto; content:// pelo caminho (_data) quando o provider o informa,
     * senão o conteúdo é copiado para o cache do app. null se não der para ler.
     */
    public static File toFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new File(uri.getPath());
        }
        Context context = AndroidUtils.getContext();
        ContentResolver cr = context.getContentResolver();
        String name = null;
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = idx >= 0 ? c.getString(idx) : null;
                if (path != null && new File(path).canRead()) {
                    return new File(path);
                }
                idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                name = idx >= 0 ? c.getString(idx) : null;
            }
        } catch (Exception e) {
            LogUtil.logError("URIUtils", "toFile query: " + e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        try {
            InputStream in = cr.openInputStream(uri);
            if (in == null) {
                return null;
            }
            if (name == null) {
                name = String.valueOf(uri.getLastPathSegment());
            }
            File f = new File(context.getCacheDir(), name.replace('/', '_'));
            FileUtils.copy(in, f);
            return f;
        } catch (Exception e) {
            LogUtil.logError("URIUtils", "toFile copy: " + e.getMessage(), e);
            return null;
        }
    }
}
