package br.lanvevo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Pastas e arquivos no armazenamento externo.
 */
public class SDCardUtil {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Pasta pública na raiz do armazenamento externo (não é criada aqui).
     */
    public static File getDir(Context context, String dirName) {
        return new File(Environment.getExternalStorageDirectory(), dirName);
    }

    /**
     * Pasta privada do app no armazenamento externo (Android/data/&lt;pacote&gt;/files/dirName),
     * criada pelo sistema; null se o armazenamento não estiver disponível.
     */
    public static File getPrivateDir(Context context, String dirName) {
        return context.getExternalFilesDir(dirName);
    }

    /**
     * Arquivo fileName na pasta pública albumDir (a pasta é criada).
     */
    public static File getFile(Context context, String albumDir, String fileName) {
        File dir = getDir(context, albumDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static void writeString(Context context, String folder, String fileName, String text) throws IOException {
        File dir = getDir(context, folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Não foi possível criar a pasta " + dir);
        }
        FileUtils.writeString(new File(dir, fileName), text);
    }
}
