/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the response body as a UTF-8
 * string. doPost and doGet both go through request, which posts a form body when one is given and
 * otherwise issues a plain GET, and readResponse collects the body. Failures become return values
 * rather than exceptions, so callers test the returned string.
 */
package utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 同步HTTP请求（须在子线程调用）。超时返回"timeout"，其它错误返回空串，从不返回null
 */
public class HttpUtils {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * POST请求，params为表单参数串，如"&pwd=xx&orderid=yy"
     */
    public static String doPost(String url, String params) {
        // A null params string becomes an empty body, so the request is still a POST, not a GET.
        return request(url, params == null ? "" : params);
    }

    /**
     * GET请求
     */
    public static String doGet(String url, Context context) {
        return request(url, null);
    }

    /** body为null时GET，否则以表单POST body */
    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            if (body != null) {
                byte[] data = body.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Content-Length is the UTF-8 byte count, not the character count, so multi-byte
                // characters are counted correctly.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            return readResponse(conn);
        } catch (SocketTimeoutException e) {
            return "timeout";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return values from the catch blocks.
                conn.disconnect();
            }
        }
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Status 400 and above reads the error stream, so the server's error text still reaches
        // the caller as the body.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        // A missing stream, for example an error status with no body, gives an empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        in.close();
        return new String(bos.toByteArray(), "UTF-8");
    }
}
