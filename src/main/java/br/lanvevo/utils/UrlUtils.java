package br.lanvevo.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    /**
     * True for a well-formed http/https url with a host; false for null, local paths, etc.
     */
    public static boolean isValid(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        try {
            URL u = new URL(url);
            String protocol = u.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol)) && StringUtils.isNotEmpty(u.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
