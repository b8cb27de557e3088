/*
 * Checks for a newer app version on a background thread and, if the server reports one, shows a
 * dialog with its download address. checkUpdateInfo does the GET and JSON parsing off the main
 * thread and passes the URL to handler, which runs on the main looper and opens the dialog there.
 * mContext must still be able to show a dialog when the answer arrives.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import myapp.MyApp;

import org.json.JSONObject;

/**
 * 检查更新：向服务器取最新版本号，比本地版本高时提示新版本和下载地址（不下载）。
 */
public class updateManager {
	private Context mContext;
	private int localVersion;
	private MyApp m;

	public updateManager(Context context, int localVersion) {
		this.mContext = context;
		this.localVersion = localVersion;
		// Supplies the server address, the request suffix and the logging flag.
		this.m = (MyApp) context.getApplicationContext();
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// arg1 equal to 1 marks a message carrying a download URL in obj.
			if (msg.arg1 == 1) {
				showNoticeDialog(msg.obj.toString());
			}
		}
	};

	public void checkUpdateInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = m.getWebConfig() + "/appuser/json/getversion" + m.versioncode + "1";
				Util.isOutLog("检查更新", url, m.isLogOut);
				String str = HttpUtils.doGet(url, mContext);
				try {
					JSONObject json = new JSONObject(str);
					// Only a "200" success with a higher integer versioncode leads to the dialog:
					// server 12 against local 11 shows it, while 11 against 11 does nothing.
					if (json.getString("success").equals("200")) {
						JSONObject data = json.getJSONObject("data");
						int serverVersion = Integer.parseInt(data.getString("versioncode"));
						if (serverVersion > localVersion) {
							Message msg = new Message();
							msg.arg1 = 1;
							msg.obj = data.getString("url");
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// An empty or "timeout" response, bad JSON or a missing field all end here and
					// are only logged, with no dialog.
					Log.e("updateManager", "checkUpdateInfo: " + e);
				}
			}
		}).start();
	}

	private void showNoticeDialog(String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本");
		builder.setMessage("有新版本可以更新，下载地址：\n" + url);
		builder.setPositiveButton("关闭", null);
		builder.create().show();
	}
}
