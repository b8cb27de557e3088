package com.amap.map3d.demo.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts for the map screens.
 */
public class ToastUtil {

	/**
	 * Tells the user that a route search failed, with the search's error code.
	 */
	public static void showerror(Context context, int rCode) {
		Toast.makeText(context, "路线规划失败，错误码：" + rCode, Toast.LENGTH_LONG).show();
	}
}
