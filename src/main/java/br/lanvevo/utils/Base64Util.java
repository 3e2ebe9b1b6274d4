/*
 * Encodes a file or byte array as single-line Base64 and decodes Base64 back to text.
 */
package br.lanvevo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Base64Util {

    private static final String TAG = Base64Util.class.getSimpleName();

    /**
     *
     * Converte um arquivo para base64 string.
     *
     * @param f
     * @return
     * @throws IOException
     */
    public static String toBase64(File f) throws IOException {
        // A missing file gives null rather than an exception.
        if(!f.exists()){
            return null;
        }

        byte[] byteArray = IOUtils.toByteArray(new FileInputStream(f));

        return toBase64(byteArray);
    }

    public static String toBase64(byte[] byteArray) throws IOException {
        // NO_WRAP leaves out line breaks, so 3 bytes give exactly 4 characters.
        String base64 = android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP);

        if (base64 == null) {
            return "";
        }

        return base64;
    }


    public static String decode(String base64) throws IOException {

        byte[] bytes = android.util.Base64.decode(base64,android.util.Base64.NO_WRAP);
        // Bytes become text in the platform default charset.
        return new String(bytes);
    }
}
