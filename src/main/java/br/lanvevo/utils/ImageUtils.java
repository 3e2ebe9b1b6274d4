/*
 * Loads a whole image file into a Bitmap, throwing on every failure. It also saves a Bitmap in a
 * format chosen by file extension, reporting failure as false plus a log entry instead of
 * throwing.
 */
package br.lanvevo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Leitura e gravação de Bitmap em arquivo.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Decodifica a imagem inteira. Arquivo ausente ou imagem inválida lançam IOException.
     */
    public static Bitmap getBitmap(File file) throws IOException {
        if (file == null || !file.exists()) {
            // String.valueOf lets the message read "null" for a null file instead of failing.
            throw new FileNotFoundException(String.valueOf(file));
        }
        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (b == null) {
            throw new IOException("Imagem inválida: " + file);
        }
        return b;
    }

    /**
     * Grava o bitmap no arquivo: PNG/WEBP pela extensão, senão JPEG (qualidade 90).
     * Retorna false se falhar.
     */
    public static boolean writeToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        // Lowercasing with Locale.US makes the extension test ignore case whatever the device
        // language is, e.g. PHOTO.PNG gives PNG.
        String name = file.getName().toLowerCase(Locale.US);
        Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : name.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // Missing parent folders are created. If that fails, opening the stream throws and the
            // method returns false.
            dir.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // The platform ignores the quality value for PNG.
                return bitmap.compress(format, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtil.logError(TAG, "writeToFile: " + e.getMessage(), e);
            return false;
        }
    }
}
