/*
 * Groups small helpers with two pieces of static state: one shared ProgressDialog, so at most one
 * loading dialog opened through showDialog is on screen at a time, and the time of the last
 * accepted click. Dialog work goes through runOnMain, so showDialog and dismisDialog may be called
 * from any thread.
 */
package utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 公共工具：提示框、加载框、防重复点击、URL编码、日志输出
 */
public class Util {

    private static ProgressDialog progressDialog;
    /**
     * Elapsed-realtime milliseconds of the last click that was let through; starts at 0.
     */
    private static long lastClickTime;

    /**
     * 弹出提示框
     */
    public static void alertdialog(Context context, String title, String content) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton("确定", null).show();
    }

    /**
     * 是否为快速重复点击（500毫秒内）
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastClickTime;
        // Clicks at 1000 and 1300 ms give 300, a fast click; lastClickTime stays 1000, so a third
        // at 1600 gives 600 and is accepted.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 显示加载框（在主线程显示）
     */
    public static void showDialog(final Context context, final String title, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Any earlier dialog is closed first so they do not stack.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Indeterminate and not cancelable, so the back key cannot close it; only
                // dismisDialog does.
                progressDialog = ProgressDialog.show(context, title, msg, true, false);
            }
        });
    }

    /**
     * 关闭加载框，可在任意线程调用，没有显示的加载框时什么也不做
     */
    public static void dismisDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Dropping the reference also releases the context it was shown in.
                progressDialog = null;
            }
        });
    }

    /**
     * URL编码（UTF-8），null返回空串
     */
    public static String Urlencode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * 输出日志，flag为true时输出
     */
    public static void isOutLog(String tag, String text, boolean flag) {
        if (flag) {
            // String.valueOf turns a null text into the word "null".
            Log.e(tag, String.valueOf(text));
        }
    }

    private static void runOnMain(Runnable r) {
        // Already on the main thread the work runs at once; otherwise it is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
