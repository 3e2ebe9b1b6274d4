/*
 * Sends HTTP requests through HttpURLConnection and keeps the last response's bytes, charset and
 * headers on the instance for getString and getHeader to read afterwards. GET and DELETE add the
 * default parameters to the URL, and a form POST merges them with the caller's parameters before
 * passing through the raw-body doPost. All three then call request, which uses open for timeouts,
 * User-Agent, Content-Type and extra headers. download and ping call open directly and never add
 * default parameters. Each call replaces the stored results, so they must be read before the next
 * request.
 */
package br.lanvevo.http;

import android.content.Context;

import br.lanvevo.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cliente HTTP (HttpURLConnection): GET, POST (form ou corpo bruto), DELETE e download.
 * O corpo e os headers da última resposta ficam guardados para getString()/getHeader().
 * Respostas de erro (4xx/5xx) não lançam exceção: o corpo de erro é devolvido em getString().
 * <p>
 * Parâmetros padrão (form_name=form, mode=json) vão na query string do GET/DELETE e no form do
 * POST, salvo setAddDefaultHttpParams(false); os do chamador prevalecem.
 */
public class HttpHelper {

    public static final String TAG = "HttpHelper";
    private static final String UTF8 = "UTF-8";

    private Context context;
    /**
     * Both timeouts are in milliseconds and default to 30 seconds; ping replaces them for one call
     * only, without changing these fields.
     */
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private String userAgent;
    private String contentType;
    private boolean addDefaultHttpParams = true;
    /**
     * Sent on every later connection, in insertion order, after User-Agent and Content-Type, so an
     * entry with one of those names replaces them.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * Only request resets these at its start; download updates responseHeaders alone and leaves
     * response and charset from the previous call.
     */
    private byte[] response;
    private String charset;
    private Map<String, List<String>> responseHeaders;

    public HttpHelper() {
    }

    public HttpHelper(Context context) {
        this.context = context;
    }

    public void doGet(String url) throws IOException {
        request("GET", addDefaultParams(url), null, null, UTF8);
    }

    public void doDelete(String url) throws IOException {
        request("DELETE", addDefaultParams(url), null, null, UTF8);
    }

    /**
     * POST form-urlencoded em UTF-8.
     */
    public void doPost(String url, Map<String, String> params) throws IOException {
        doPost(url, params, UTF8);
    }

    public void doPost(String url, Map<String, String> params, String charset) throws IOException {
        // Defaults go in first and the caller's parameters second, so a caller key replaces the
        // default's value in place: {mode=xml} gives "form_name=form&mode=xml".
        Map<String, String> form = new LinkedHashMap<String, String>();
        if (addDefaultHttpParams) {
            form.putAll(getDefaultHttpParams());
        }
        if (params != null) {
            form.putAll(params);
        }
        // Passa pelo doPost de corpo bruto, que as subclasses (ex.: cache offline) sobrescrevem.
        doPost(url, getQueryString(context, form, charset), charset);
    }

    /**
     * POST do corpo como está (form já codificado, JSON ...). Content-Type: o de setContentType,
     * senão form-urlencoded.
     */
    public void doPost(String url, String body, String charset) throws IOException {
        // A null charset falls back to UTF-8, both for encoding the body and in the default
        // Content-Type.
        String cs = charset != null ? charset : UTF8;
        // A null body still sends a POST, with an empty body of length 0.
        byte[] bytes = body != null ? body.getBytes(cs) : new byte[0];
        // A type set through setContentType is sent as given; no charset is added to it.
        String type = contentType != null ? contentType : "application/x-www-form-urlencoded; charset=" + cs;
        request("POST", url, bytes, type, cs);
    }

    /**
     * Salva a resposta do GET no arquivo (cria as pastas). Status de erro lança IOException.
     */
    public void download(String url, File to) throws IOException {
        log("download: " + url + " > " + to);
        HttpURLConnection conn = open("GET", url, null);
        try {
            int status = conn.getResponseCode();
            responseHeaders = conn.getHeaderFields();
            // Unlike request, error statuses throw here, before the target file is opened, so no
            // error body is written to disk.
            if (status >= 400) {
                throw new IOException("HTTP " + status + ": " + url);
            }
            File dir = to.getParentFile();
            if (dir != null && !dir.exists()) {
                // If the folders can't be created, the FileOutputStream below fails with an
                // IOException.
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(to);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * GET sem parâmetros padrão: true se a resposta for 2xx (e, com checkBody, tiver corpo).
     */
    public boolean ping(String url, int connectTimeout, int readTimeout, boolean checkBody, String charset) throws IOException {
        HttpURLConnection conn = open("GET", url, null);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        try {
            int status = conn.getResponseCode();
            responseHeaders = conn.getHeaderFields();
            // Stored so getString can decode this body when the response declares no charset.
            this.charset = charset;
            boolean ok = status >= 200 && status < 300;
            // Any status outside 2xx reads the error stream; when that stream is null, read gives
            // an empty array.
            response = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (ok && checkBody) {
                // Whitespace-only bodies count as empty: a body of " \n" gives false.
                ok = getString().trim().length() > 0;
            }
            return ok;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Corpo da última resposta (null antes de qualquer request), no charset do Content-Type da
     * resposta, senão no do request.
     */
    public String getString() throws IOException {
        if (response == null) {
            return null;
        }
        // The decoding charset comes from the response's Content-Type charset parameter, then the
        // request charset, then UTF-8. "text/html; charset=\"ISO-8859-1\"" gives ISO-8859-1 once
        // the quotes are stripped, and if several charset parts appear, the last one wins.
        String cs = charset != null ? charset : UTF8;
        String type = getHeader("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    cs = part.substring(8).replace("\"", "").trim();
                }
            }
        }
        // An unknown charset name makes this throw UnsupportedEncodingException.
        return new String(response, cs);
    }

    /**
     * Header da última resposta (nome sem diferenciar maiúsculas), ou null.
     */
    public String getHeader(String name) {
        if (responseHeaders != null) {
            for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
                // Entries with a null key are skipped, and for a header with several values only
                // the first is returned.
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && e.getValue() != null && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
        }
        return null;
    }

    public void addHeader(String name, String value) {
        // A repeated name replaces the earlier value; headers stay in effect for every later
        // request on this instance.
        headers.put(name, value);
    }

    public void setContentType(String contentType) {
        // Setting null brings back the form-urlencoded default with a charset.
        this.contentType = contentType;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setAddDefaultHttpParams(boolean addDefaultHttpParams) {
        this.addDefaultHttpParams = addDefaultHttpParams;
    }

    /**
     * Codifica os parâmetros como "a=1&b=2" (application/x-www-form-urlencoded). Valor null vira "".
     */
    public static String getQueryString(Context context, Map<String, String> params, String charset) throws UnsupportedEncodingException {
        String cs = charset != null ? charset : UTF8;
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null keys are skipped and a null value gives "k=". URLEncoder turns spaces into
                // '+', so {"a b"="c&d"} gives "a+b=c%26d".
                if (e.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), cs)).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), cs));
                }
            }
        }
        return sb.toString();
    }

    public static void log(String msg) {
        LogUtil.log(TAG, msg);
    }

    private Map<String, String> getDefaultHttpParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("form_name", "form");
        params.put("mode", "json");
        return params;
    }

    private String addDefaultParams(String url) throws UnsupportedEncodingException {
        if (!addDefaultHttpParams) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + getQueryString(context, getDefaultHttpParams(), UTF8);
    }

    private HttpURLConnection open(String method, String url, String type) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        if (type != null) {
            conn.setRequestProperty("Content-Type", type);
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            // Set last, so these replace the User-Agent and Content-Type set above when the names
            // match.
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        return conn;
    }

    private void request(String method, String url, byte[] body, String type, String charset) throws IOException {
        log(method + ": " + url);
        // Cleared before connecting, so if the request throws, getString and getHeader return null
        // instead of the previous results.
        response = null;
        responseHeaders = null;
        this.charset = charset;
        HttpURLConnection conn = open(method, url, type);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                // Sends a Content-Length of exactly body.length and streams the body without
                // buffering it, so no more and no fewer bytes may be written.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            responseHeaders = conn.getHeaderFields();
            // 4xx and 5xx bodies come from the error stream and are stored as the response; only
            // the log below records the failure, and nothing is thrown.
            response = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (status >= 400) {
                log("HTTP " + status + ": " + url);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            // A null stream gives an empty array, so getString returns "" rather than null.
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // copy closes neither stream; every caller closes them itself in a finally block.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
