package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步网络请求：在子线程执行请求，结果回调到主线程
 */
public class RequestManager {

    /** 表单POST请求（application/x-www-form-urlencoded） */
    public static final int TYPE_POST_FORM = 2;

    private static final int TIMEOUT = 15000;
    private static volatile RequestManager instance;

    private RequestManager() {
    }

    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 异步请求
     *
     * @param actionUrl   接口地址
     * @param requestType 请求类型，2 表单POST
     * @param paramsMap   请求参数
     * @param callBack    回调（主线程）
     */
    public <T> void requestAsyn(final String actionUrl, final int requestType,
                                final HashMap<String, String> paramsMap, final ReqCallBack<T> callBack) {
        new Thread() {
            @Override
            public void run() {
                if (requestType != TYPE_POST_FORM) {
                    failedCallBack("不支持的请求类型", callBack);
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    StringBuilder body = new StringBuilder();
                    if (paramsMap != null) {
                        for (Map.Entry<String, String> e : paramsMap.entrySet()) {
                            if (body.length() > 0) {
                                body.append("&");
                            }
                            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
                                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                        }
                    }
                    byte[] data = body.toString().getBytes("UTF-8");
                    conn = (HttpURLConnection) new URL(actionUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.flush();
                    out.close();
                    int code = conn.getResponseCode();
                    String result = HttpUtils.readResponse(conn);
                    if (code == HttpURLConnection.HTTP_OK) {
                        successCallBack(result, callBack);
                    } else {
                        failedCallBack("服务器错误" + code, callBack);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failedCallBack("网络异常", callBack);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    @SuppressWarnings("unchecked")
    private <T> void successCallBack(final String result, final ReqCallBack<T> callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqSuccess((T) result);
                }
            }
        });
    }

    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }

    public interface ReqCallBack<T> {
        /** 请求成功，result为响应内容 */
        void onReqSuccess(T result);

        /** 请求失败 */
        void onReqFailed(String errorMsg);
    }
}
