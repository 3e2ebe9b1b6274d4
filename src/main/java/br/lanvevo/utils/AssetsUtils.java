/*
 * Reads a file from the app's assets, by its path from the assets root, either as text in the
 * given encoding or as raw bytes. Open or read failures surface as IOException.
 */
package br.lanvevo.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {

    public static String getFileString(Context c, String path, String encoding) throws IOException {

        AssetManager am = c.getAssets();
        InputStream in = am.open(path);

        String s = IOUtils.toString(in, encoding);
        return s;
    }

    public static byte[] getFileBytes(Context c, String path) throws IOException {

        AssetManager am = c.getAssets();
        InputStream in = am.open(path);

        byte[] bytes = IOUtils.toByteArray(in);
        return bytes;
    }

}
