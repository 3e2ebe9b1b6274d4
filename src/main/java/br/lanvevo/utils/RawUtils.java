/*
 * Reads a res/raw resource into memory, either whole through IOUtils or line by line. The two
 * paths handle failure differently: getString throws IOException, while readLines logs the error
 * and returns null.
 */
package br.lanvevo.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads res/raw files. The charset defaults to UTF-8.
 */
public class RawUtils {

    private static final String UTF_8 = "UTF-8";

    public static String getString(Context context, int raw) throws IOException {
        return getString(context, raw, UTF_8);
    }

    public static String getString(Context context, int raw, String charset) throws IOException {
        // An unknown resource id makes openRawResource throw Resources.NotFoundException, which is
        // not an IOException.
        InputStream in = context.getResources().openRawResource(raw);
        try {
            return IOUtils.toString(in, charset);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The file's lines, or null when it cannot be read (the error is logged).
     */
    public static List<String> readLines(Context context, int raw, String charset) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(raw);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset != null ? charset : UTF_8));
            List<String> lines = new ArrayList<>();
            String line;
            // readLine strips line terminators, and nothing is added for the empty text after a
            // final newline.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (Exception e) {
            LogUtil.logError("RawUtils.readLines: " + e.getMessage(), e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
