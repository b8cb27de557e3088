/*
 * Keeps a background notice service alive from an alarm broadcast. When the broadcast arrives,
 * onReceive asks isServiceWork whether GhNoticeService is among the running services. If it is
 * not, the service is started and nothing is scheduled here. If it is, any pending alarm for this
 * receiver is cancelled and a new wake-up alarm is set to fire this same receiver 15 minutes
 * later, so the check repeats for as long as the service keeps running.
 */
package com.gh.ts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.iflytek.cloud.SpeechSynthesizer;

import java.util.Calendar;
import java.util.List;

public class AlarmManagerRec extends BroadcastReceiver {
    private Context mycontext;
    private static final String TAG = "AlarmManagerRec";


    private SpeechSynthesizer mTts;

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onReceive(Context context, Intent intent) {
        boolean isLocalServiceWork = isServiceWork(context, "com.gh.ts.GhNoticeService");
        if (!isLocalServiceWork) {
            Intent sevice = new Intent(context, GhNoticeService.class);
            context.startService(sevice);
        } else {
            Calendar currentTime = Calendar.getInstance();

            // The intent targets this receiver and uses request code 1001, so cancel() and the new
            // alarm below act on one PendingIntent and never stack copies.
            Intent intentWakeFullBroacastReceiver = new Intent(context, AlarmManagerRec.class);
            PendingIntent sender = PendingIntent
                    .getBroadcast(context, 1001, intentWakeFullBroacastReceiver, 0);
            AlarmManager alarms; // 获取AlarmManager系统服务

            alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar updateTime = Calendar.getInstance();
            // 15 * 60 * 1000 = 900000 ms, added to the current wall-clock time for the next alarm.
            int sleeptime = 15 * 60 * 1000;
            alarms.cancel(sender);
            // Chooses the strongest alarm call the device's API level has: one that also fires in
            // idle mode, then exact timing, else the plain set().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0
                alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + sleeptime, sender);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//KITKAT
                alarms.setExact(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + sleeptime, sender);
            } else {
                alarms.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + sleeptime, sender);
            }
        }


    }


    /**
     * Returns true only when a running service's class name equals serviceName exactly; the name
     * must be fully qualified.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are returned, so a service beyond that cut is reported as
        // not running.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }


}
