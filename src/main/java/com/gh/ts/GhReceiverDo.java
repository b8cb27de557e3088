/*
 * Dispatches broadcasts by their type extra and drives one repeating ReportTask on the main
 * looper. uid, username and userpwd are shared between onReceive and that task, and each report
 * runs on its own worker thread. The loop stops on turnOff, on loginout, on forwork when iswork is
 * not "1", or on the destroy action, which also stops GhNoticeService. While no uid is known,
 * reports are skipped but the loop keeps rescheduling itself.
 */
package com.gh.ts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;

import myapp.MyApp;
import utils.HttpUtils;
import utils.Util;

/**
 * Registered at run time by GhNoticeService for getPackageName()+"receiver.for.ts" and
 * "com.gh.ts.destroy". Keeps the rider's credentials and, while the rider is working, reports the
 * position to the server every report interval.
 */
public class GhReceiverDo extends BroadcastReceiver {
	private static final String TAG = "GhReceiverDo";

	private Context context;
	private SpeechSynthesizer mTts;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single shared runnable, so removeCallbacks can cancel any pending run before it is posted
	 * again.
	 */
	private ReportTask reportTask = new ReportTask();

	private String uid;
	private String username;
	private String userpwd;
	// 上报位置的间隔，秒
	private int time = 120;

	public GhReceiverDo(Context context) {
		this.context = context;
		mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
			@Override
			public void onInit(int code) {
			}
		});
		// 服务被系统结束又重新启动时，骑手仍在开工：按保存的间隔继续上报
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Without a saved "1", the receiver stays idle until a forwork or turnOn broadcast
		// arrives.
		if ("1".equals(sp.getString("is_work", ""))) {
			setTime(sp.getString("report_time", ""));
			startReport();
		}
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if ("com.gh.ts.destroy".equals(action)) {
			stopReport();
			context.stopService(new Intent(context, GhNoticeService.class));
			return;
		}
		String type = intent.getStringExtra("type");
		Log.i(TAG, "type=" + type);
		// Broadcasts without a type are dropped, and unknown types fall through every branch.
		if (type == null) {
			return;
		}
		if (type.equals("login")) {
			uid = intent.getStringExtra("useruid");
			username = intent.getStringExtra("username");
			userpwd = intent.getStringExtra("userpwd");
		} else if (type.equals("forwork")) {
			setTime(intent.getStringExtra("time"));
			if ("1".equals(intent.getStringExtra("iswork"))) {
				startReport();
			} else {
				stopReport();
			}
		} else if (type.equals("turnOn")) {
			startReport();
		} else if (type.equals("turnOff")) {
			stopReport();
		} else if (type.equals("loginout")) {
			// Stops first, then clears the credentials. A later startReport reloads them from
			// prefs.
			stopReport();
			uid = null;
			username = null;
			userpwd = null;
		} else if (type.equals("successurl")) {
			String strlink = intent.getStringExtra("strlink");
			if (strlink != null && !strlink.equals("")) {
				new Thread(new GetTask(strlink)).start();
			}
		}
	}

	/** 上报间隔（秒）; a value that is no number leaves it as it was. */
	private void setTime(String seconds) {
		try {
			// Example: "60" gives a 60-second period. null or "abc" throws, which keeps the
			// previous value (120 at start).
			time = Integer.parseInt(seconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Starts reporting at once and then every {@link #time} seconds; a second call restarts it. */
	private void startReport() {
		if (uid == null || uid.equals("")) {
			// 服务重启后没有收到login广播时，用登录时保存的信息
			SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			uid = sp.getString("uid", "");
			username = sp.getString("username", "");
			userpwd = sp.getString("pass", "");
		}
		// Removing first keeps only one pending copy, so repeated turnOn or forwork broadcasts do
		// not stack extra loops.
		handler.removeCallbacks(reportTask);
		handler.post(reportTask);
	}

	void stopReport() {
		handler.removeCallbacks(reportTask);
	}

	/** Runs on the main looper: sends one report on a worker thread and schedules the next. */
	private class ReportTask implements Runnable {
		@Override
		public void run() {
			// The fields are read on each run, so a login broadcast changes the credentials used
			// by the next report.
			if (uid != null && !uid.equals("")) {
				new Thread(new ReportPost(uid, username, userpwd)).start();
			}
			// Example: time 120 gives a delay of 120000 ms. The long literal makes the
			// multiplication happen in long arithmetic.
			handler.postDelayed(this, time * 1000L);
		}
	}

	/** 上报配送员位置 (the same request as CustomLocationActivity.upwork). */
	private class ReportPost implements Runnable {
		private String uid, name, pwd;

		/**
		 * The credentials are copied in, so a later loginout cannot change a request that has
		 * already started.
		 */
		ReportPost(String uid, String name, String pwd) {
			this.uid = uid;
			this.name = name;
			this.pwd = pwd;
		}

		@Override
		public void run() {
			try {
				MyApp m = (MyApp) context.getApplicationContext();
				// Reads the stored device id, deriving and saving it on first use.
				DeviceUuidFactory dutf = new DeviceUuidFactory(context.getApplicationContext());
				String deviceid = dutf.getDeviceUuid().toString();
				String urll = m.getWebConfig() + "/appuser/json/report" + m.versioncode + uid;
				// Only the name and password are url-encoded. The position is sent as longitude
				// then latitude.
				String pram = "&username=" + Util.Urlencode(name) + "&password=" + Util.Urlencode(pwd)
						+ "&clientid=" + deviceid + "&posilnglat=" + m.getLng()
						+ "," + m.getLat();
				// 日志中不输出密码
				Util.isOutLog("上报配送员位置", urll + "&username=" + name + "&posilnglat="
						+ m.getLng() + "," + m.getLat(), m.isLogOut);
				String str = HttpUtils.doPost(urll, pram);
				Log.i(TAG, "report: " + str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Requests the follow-up link of an order action. */
	private class GetTask implements Runnable {
		private String url;

		GetTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// Only the answer is logged. Failures are printed and otherwise ignored.
				String str = HttpUtils.doGet(url, context);
				Log.i(TAG, "successurl: " + str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
