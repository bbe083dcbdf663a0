/*
 * Blocking HTTP helpers over HttpURLConnection, all of which funnel into request. request sets the
 * timeouts, optionally sends a token header and a body, and reads the whole response as text.
 * Responses with status 400 or above are read from the error stream, so callers get the body
 * either way and must check its content themselves. Query parameters are URL-encoded into the URL
 * by withQuery, and form bodies by encode; only I/O failures become PkSdkException. download works
 * separately: it streams to a file and reports through a listener instead of throwing. Because
 * every call blocks, these must run off the Android main thread.
 */
package com.britemex.sdk.support;

import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.interfaces.DownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 阻塞式HTTP请求，返回响应体（任何HTTP状态都返回）。非空token放在请求头"token"中。
 */
public class PkHttpClientUtil {

    /**
     * Milliseconds, used for both the connect and read timeouts in request and in download.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Plain GET with no token, parameters or body; the response is decoded as UTF-8.
     */
    public static String get(String url) throws PkSdkException {
        return request("GET", url, null, null, null, null);
    }

    public static String get(String url, Map<String, String> params) throws PkSdkException {
        return get(url, params, null);
    }

    /**
     * charset sets both the URL encoding of params and the decoding of the response; null means
     * UTF-8.
     */
    public static String get(String url, Map<String, String> params, String charset) throws PkSdkException {
        return request("GET", withQuery(url, params, charset), null, null, null, charset);
    }

    /** 表单POST */
    public static String post(String url, Map<String, String> params) throws PkSdkException {
        // charset is null here, so the body is always encoded as UTF-8. A null params map throws
        // NullPointerException in encode.
        return request("POST", url, null, "application/x-www-form-urlencoded; charset=utf-8",
                encode(params, null), null);
    }

    /**
     * Same as get with parameters, plus the token header when the token is non-empty.
     */
    public static String getAndHead(String url, String token, Map<String, String> params, String charset) throws PkSdkException {
        return request("GET", withQuery(url, params, charset), token, null, null, charset);
    }

    /**
     * Sends the logout as a GET with the token; it behaves the same as getAndHead.
     */
    public static String logout(String url, String token, Map<String, String> params, String charset) throws PkSdkException {
        return getAndHead(url, token, params, charset);
    }

    /**
     * DELETE with params in the query string and no request body.
     */
    public static String delete(String url, String token, Map<String, String> params, String charset) throws PkSdkException {
        return request("DELETE", withQuery(url, params, charset), token, null, null, charset);
    }

    /**
     * The JSON text is the request body. charset is used both for the body bytes and for decoding
     * the response.
     */
    public static String postJson(String url, String token, String json, String charset) throws PkSdkException {
        return request("POST", url, token, "application/json; charset=utf-8", json, charset);
    }

    public static String putJson(String url, String token, String json, String charset) throws PkSdkException {
        return request("PUT", url, token, "application/json; charset=utf-8", json, charset);
    }

    /** 下载文件，直接写入file */
    public static void download(String url, String charset, DownloadListener listener, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getResponseCode returns -1 when the reply is not valid HTTP, and that is reported as
            // DOWNLOAD_HTTP_ERROR instead of a raw code.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onFailed(code > 0 ? code : PkConstant.DOWNLOAD_HTTP_ERROR);
                return;
            }
            // The content length is -1 when the server sends none, as with chunked replies, so
            // those downloads fail with DOWNLOAD_EMPTY_FILE.
            long total = conn.getContentLength();
            if (total <= 0) {
                listener.onFailed(PkConstant.DOWNLOAD_EMPTY_FILE);
                return;
            }
            // onSuccess runs before any bytes are written and passes the expected size. onComplete
            // follows only after the whole copy finishes.
            listener.onSuccess(total);
            InputStream in = conn.getInputStream();
            // FileOutputStream truncates the file, so an earlier partial download is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            listener.onComplete();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFailed(PkConstant.DOWNLOAD_IO_EXCEPTION);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String request(String method, String url, String token, String contentType, String body,
                                  String charset) throws PkSdkException {
        // A null charset means UTF-8 for both the body bytes and the response text.
        String cs = charset == null ? "utf-8" : charset;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // The token goes in a header literally named "token"; a null or empty token skips it.
            if (token != null && token.length() > 0) {
                conn.setRequestProperty("token", token);
            }
            // Output is turned on only for a non-null body. GET and DELETE pass null, so they
            // never send one.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(cs));
                out.close();
            }
            // getResponseCode sends the request if it has not been sent yet. For status 400 and
            // above the error stream is read, and it can be null when there is no body, which
            // gives "".
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The whole body is buffered in memory before it is decoded with cs.
            return out.toString(cs);
        } catch (IOException e) {
            // The message carries the method and the full URL, query string included, with the
            // cause attached.
            throw new PkSdkException(method + " " + url, e);
        } finally {
            // disconnect runs on every path, including the early empty return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 参数在签名之后才做URL编码 */
    private static String encode(Map<String, String> params, String charset) throws PkSdkException {
        // Each key and value is URL-encoded on its own, and a null value becomes the text "null"
        // through String.valueOf. Example: {"a":"x y"} gives a=x+y.
        String cs = charset == null ? "utf-8" : charset;
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Puts '&' only between pairs, as in a=1&b=2. Pair order follows the map's
                // iteration order.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), cs)).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), cs));
            }
        } catch (IOException e) {
            // An unsupported charset name raises UnsupportedEncodingException, which is an
            // IOException and is wrapped here.
            throw new PkSdkException(e);
        }
        return sb.toString();
    }

    private static String withQuery(String url, Map<String, String> params, String charset) throws PkSdkException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        String sep = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + sep + encode(params, charset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // An 8 KB buffer; read returns -1 only at end of stream, so the loop copies everything.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
