/*
 * Both public methods go through decode, which reads only the bounds first, picks a power-of-two
 * sample size from the EXIF-rotated dimensions and then turns the decoded bitmap upright. scale
 * then brings it to the final size. Intermediate bitmaps are recycled as soon as their replacement
 * exists, so callers receive only the last one.
 */
package br.lanvevo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Redimensiona fotos (ex.: da câmera) aplicando a rotação do EXIF, já que a imagem regravada
 * perde esse tag.
 */
public class ImageResizeUtils {

    /**
     * Bitmap com o lado maior exatamente maxLength, mantendo a proporção. null se não decodificar.
     */
    public static Bitmap resizeExactly(String path, int maxLength) {
        Bitmap b = decode(path, maxLength, maxLength);
        if (b == null) {
            return null;
        }
        // Example: a 1000x750 decoded bitmap with maxLength 800 gives scale 0.8 and a result of
        // 800x600. A bitmap smaller than maxLength is enlarged.
        float scale = (float) maxLength / Math.max(b.getWidth(), b.getHeight());
        return scale(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale));
    }

    /**
     * Reduz a imagem do arquivo para caber em maxWidth x maxHeight (não amplia) e regrava como
     * JPEG (qualidade 80).
     */
    public static void compressImage(File file, float maxWidth, float maxHeight) throws IOException {
        String path = file.getAbsolutePath();
        Bitmap b = decode(path, (int) maxWidth, (int) maxHeight);
        if (b == null) {
            throw new IOException("Imagem inválida: " + file);
        }
        // Example: a 4000x3000 photo with a 1280x1280 limit decodes at sample 2 as 2000x1500, then
        // scale = min(1, 0.64, 0.853) = 0.64 gives 1280x960. The cap at 1 stops enlargement.
        float scale = Math.min(1f, Math.min(maxWidth / b.getWidth(), maxHeight / b.getHeight()));
        // The floor of 1 keeps a very thin image from rounding to a zero-pixel side.
        b = scale(b, Math.max(1, Math.round(b.getWidth() * scale)), Math.max(1, Math.round(b.getHeight() * scale)));
        // The source file is overwritten in place, and the stream is closed even when compress
        // throws.
        OutputStream out = new FileOutputStream(file);
        try {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }

    // Decodifica com inSampleSize (sem passar de 2x o alvo) e aplica a orientação do EXIF.
    private static Bitmap decode(String path, int targetW, int targetH) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        // A file that is not a decodable image leaves non-positive bounds, which turns into a null
        // result.
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int degrees = getRotation(path);
        // At 90 or 270 degrees the stored width and height are swapped, so the sample size is
        // measured against the upright image.
        int w = degrees % 180 == 0 ? o.outWidth : o.outHeight;
        int h = degrees % 180 == 0 ? o.outHeight : o.outWidth;
        int sample = 1;
        // Sampling doubles only while both halved sides still reach the target, so a file already
        // smaller than the target keeps sample 1.
        while (w / (sample * 2) >= targetW && h / (sample * 2) >= targetH) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b != null && degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            Bitmap r = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            // createBitmap can return the source itself, and recycling it then would destroy the
            // result.
            if (r != b) {
                b.recycle();
            }
            b = r;
        }
        return b;
    }

    private static Bitmap scale(Bitmap b, int w, int h) {
        if (b.getWidth() == w && b.getHeight() == h) {
            return b;
        }
        Bitmap r = Bitmap.createScaledBitmap(b, w, h, true);
        if (r != b) {
            b.recycle();
        }
        return r;
    }

    private static int getRotation(String path) {
        try {
            // Mirrored orientations, unknown values and any read error all count as 0 degrees.
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
