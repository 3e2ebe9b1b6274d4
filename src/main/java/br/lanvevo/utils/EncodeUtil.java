package br.lanvevo.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtil {

    /**
     * URL-encodes the text as UTF-8 (the same encoding the services apply to other free-text
     * params). Null stays null.
     */
    public static String encodeToUTF8(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
