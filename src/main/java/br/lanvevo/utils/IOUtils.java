/*
 * Moves bytes between streams. The reading helpers funnel through toByteArray into copy, and the
 * writing helpers funnel into write(byte[], OutputStream), so each conversion ends in one of those
 * two methods.
 */
package br.lanvevo.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. Strings default to UTF-8. Streams are not closed, except by closeQuietly.
 */
public class IOUtils {

    private static final String UTF_8 = "UTF-8";

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Close failures are swallowed, so this can sit in a finally block without an
                // exception there replacing the one already being thrown.
                c.close();
            } catch (IOException e) {
                // ignorado
            }
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks until end of stream, and the count is a long so inputs past 2 GB do
        // not overflow it.
        byte[] buffer = new byte[8192];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        out.flush();
        return count;
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static String toString(InputStream in) throws IOException {
        return toString(in, UTF_8);
    }

    public static String toString(InputStream in, String encoding) throws IOException {
        // A null encoding falls back to UTF-8, while an unknown encoding name throws
        // UnsupportedEncodingException.
        return new String(toByteArray(in), encoding != null ? encoding : UTF_8);
    }

    public static void write(byte[] bytes, OutputStream out) throws IOException {
        // A null array writes and flushes nothing.
        if (bytes != null) {
            out.write(bytes);
            out.flush();
        }
    }

    public static void write(String s, OutputStream out) throws IOException {
        write(s, out, UTF_8);
    }

    public static void write(String s, OutputStream out, String encoding) throws IOException {
        if (s != null) {
            write(s.getBytes(encoding != null ? encoding : UTF_8), out);
        }
    }
}
