/*
 * Runs form POST requests on a new background thread per call and delivers the outcome on the main
 * thread. requestAsyn builds a URL-encoded body from the map and calls HttpUtils.doPost; an empty
 * or "timeout" result goes to onReqFailed and anything else to onReqSuccess. There is one shared
 * instance, and the context passed to getInstance is not kept.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步网络请求：在子线程执行请求，结果回调到主线程
 */
public class RequestManager {

    /** 表单POST请求（application/x-www-form-urlencoded） */
    public static final int TYPE_POST_FORM = 2;

    private static final RequestManager instance = new RequestManager();

    private RequestManager() {
    }

    public static RequestManager getInstance(Context context) {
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
                // Any type other than 2 fails through the callback, still on the main thread.
                if (requestType != TYPE_POST_FORM) {
                    failedCallBack("不支持的请求类型", callBack);
                    return;
                }
                StringBuilder body = new StringBuilder();
                if (paramsMap != null) {
                    for (Map.Entry<String, String> e : paramsMap.entrySet()) {
                        // Each pair gets a leading "&" in HashMap order, so {a=1, b="x y"} can
                        // give "&a=1&b=x+y"; a null value is encoded as an empty string.
                        body.append("&").append(Util.Urlencode(e.getKey())).append("=").append(Util.Urlencode(e.getValue()));
                    }
                }
                String result = HttpUtils.doPost(actionUrl, body.toString());
                // HttpUtils signals failure only with "" or "timeout"; any non-empty body,
                // including one read from an error status, goes to onReqSuccess.
                if (result.length() == 0 || "timeout".equals(result)) {
                    failedCallBack("网络异常", callBack);
                } else {
                    successCallBack(result, callBack);
                }
            }
        }.start();
    }

    @SuppressWarnings("unchecked")
    private <T> void successCallBack(final String result, final ReqCallBack<T> callBack) {
        // Posting to the main looper lets callbacks update views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no callback the result is simply dropped.
                if (callBack != null) {
                    // The response is always a String, so callers should use ReqCallBack<String>;
                    // another T fails with ClassCastException when the callback receives it.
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
