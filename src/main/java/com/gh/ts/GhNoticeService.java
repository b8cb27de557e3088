package com.gh.ts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Background service. Started many times (MainActivity, BaseActivity, AlarmManagerRec); the work is
 * done once in onCreate: it registers GhReceiverDo for the app's broadcasts and arms the
 * AlarmManagerRec watchdog alarm.
 */
public class GhNoticeService extends Service {
	private GhReceiverDo receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new GhReceiverDo(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(getPackageName() + "receiver.for.ts");
		filter.addAction("com.gh.ts.destroy");
		registerReceiver(receiver, filter);
		setAlarm();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/** The same PendingIntent (request code 1001, explicit intent) that AlarmManagerRec re-arms. */
	private void setAlarm() {
		Intent intent = new Intent(this, AlarmManagerRec.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 1001, intent, 0);
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long when = Calendar.getInstance().getTimeInMillis() + 15 * 60 * 1000;
		alarms.cancel(sender);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, sender);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarms.setExact(AlarmManager.RTC_WAKEUP, when, sender);
		} else {
			alarms.set(AlarmManager.RTC_WAKEUP, when, sender);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			receiver.stopReport();
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
