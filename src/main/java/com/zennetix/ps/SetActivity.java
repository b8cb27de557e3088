/*
 * Settings screen. It registers itself in the application's activity list and shows the installed
 * version name. It keeps a slide switch in step with the "flag" value in blueInfo, calls the saved
 * station phone, opens CustomLocationActivity, and handles logout through a confirmation popup.
 * Confirming deletes the local tables and starts ordercontrol's background loginout request, which
 * clears "uid" and opens LoginActivity. It also broadcasts a "loginout" intent with the current
 * uid and calls m.onTerminate.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dbutil.DBUtil;

import java.util.ArrayList;

import myapp.MyApp;

import utils.HttpUtils;
import utils.Util;

import view.SlideSwitch;

public class SetActivity extends Activity implements SlideSwitch.SlideListener{
	private ArrayList<Activity> activityList;
	
	private LinearLayout ll,lladdr,llphone,llout,llset;
	private TextView tv1;
	private View popView;
	private Context context;
	private PopupWindow popWin ;
	SlideSwitch switch_btn;
	MyApp m = null;
	public static Handler h;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		context = this;
		m =(MyApp)getApplicationContext();
		
		activityList = m.getActivity();
		// The list belongs to MyApp; this screen only appends itself.
		activityList.add(this);
		
		
		
		switch_btn=(SlideSwitch) findViewById(R.id.switch_btn);
		switch_btn.setSlideListener(this);
		
		// A stored "1" turns the switch on; any other value, including the "" default before
		// anything is saved, turns it off.
		SharedPreferences share = getSharedPreferences("blueInfo", Activity.MODE_PRIVATE);
		if (share!=null) {
			String flag = share.getString("flag", "");
			if (flag!=null) {
				if (flag.equals("1")) {
					switch_btn.setState(true);
				}else {
					switch_btn.setState(false);
				}
			}else {
				switch_btn.setState(true);
			}
		}else {
			switch_btn.setState(true);
		}

        ll = (LinearLayout) findViewById(R.id.closebtn);
        lladdr = (LinearLayout) findViewById(R.id.ll_myping);
        llphone = (LinearLayout) findViewById(R.id.ll_help);
        llout = (LinearLayout) findViewById(R.id.ll_out);
        llset = (LinearLayout) findViewById(R.id.ll_set);
        

        llphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	SharedPreferences p = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
    			// The number is read at tap time, so a change saved elsewhere is picked up. An
    			// empty number makes the tap do nothing.
    			phone = p.getString("stationphone", "");
    			if (phone.equals("")) {
					
				}else {
					// ACTION_CALL places the call without a dialer confirmation and needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + phone));
					startActivity(intent);
				}
            }
        });
        
        lladdr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	startActivity(new Intent(context,CustomLocationActivity.class));
            }
        });
        
        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        

        llout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                getPopwindow("提示", "确定");
            }
        });
        tv1 = (TextView) findViewById(R.id.sersion);
        try {
			PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			tv1.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
       
	}

	/**
	 * open and close are SlideSwitch callbacks. They store "1" or "0" with commit(), a synchronous
	 * write, so the next onCreate shows the same state.
	 */
	@Override
	public void open() {
		SharedPreferences ServInfo;
		ServInfo = getSharedPreferences("blueInfo", Activity.MODE_PRIVATE);
		ServInfo.edit().putString("flag", "1").commit();
		
	}

	@Override
	public void close() {
		SharedPreferences ServInfo;
		ServInfo = getSharedPreferences("blueInfo", Activity.MODE_PRIVATE);
		ServInfo.edit().putString("flag", "0").commit();
		
	}
	
	
/**
 * Starts the logout request on a new thread and returns false at once, before the request ends, so
 * the return value never reflects the result.
 */
public boolean ordercontrol() {
	Thread t = new Thread() {
		public void run() {
			super.run();
							
							SharedPreferences share = context.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
							String account =share.getString("uid", "");
							String password = share.getString("pass", "");
							String url1 = m.getWebConfig()
									+ "/appuser/json/loginout"
									+ m.versioncode + account;
							// Sends the saved password and the client id from m.getGtId() as form
							// fields; the account id goes into the URL.
							String pram = "&pwd="+Util.Urlencode(password)+"&clientid="+m.getGtId();
							// 日志中不输出密码
							Log.i(">>>>>>>>>>>>>",url1);
							Log.e("9999999999999", m.getGtId());
							String str1 = HttpUtils.doPost(url1,pram);
							// "uid" is removed whatever the server answers, and no response check
							// is made; "pass" stays in userInfo.
							share.edit().remove("uid").commit();
							Log.i(">>>>>>>>>>>>>",str1);
									Intent i2 = new Intent(context,LoginActivity.class);
									startActivity(i2);
									
							Message msg = new Message();
							
				
		}

		// Only delegates to Thread.start.
		public synchronized void start() {
			super.start();
		}

	};
	t.start();
	return false;
}

	/**
	 * Dims the whole window to alpha 0.7 while the popup is up; both buttons set it back to 1 when
	 * they dismiss it.
	 */
	private void getPopwindow(String titname,String surename) {

		WindowManager.LayoutParams lp =getWindow().getAttributes();
		lp.alpha=0.7f;
		getWindow().setAttributes(lp);
		popView= LayoutInflater.from(SetActivity.this).inflate(R.layout.ali_orderitem3,null);
		popView.setBackgroundColor(-1);
		popWin = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popWin.setFocusable(true);
		RelativeLayout layout =(RelativeLayout)popView.findViewById(R.id.ll_content);
		TextView title =(TextView)popView.findViewById(R.id.title);
		TextView name =(TextView)popView.findViewById(R.id.name);
		TextView no =(TextView)popView.findViewById(R.id.no);
		TextView sure =(TextView)popView.findViewById(R.id.sure);
		
		title.setText(titname);
		name.setText("您确定要退出吗？");
		sure.setText(surename);
		popWin.showAtLocation(llout, Gravity.CENTER, 0, 0);
		
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Local tables are deleted before the logout request starts.
				DBUtil.deleteTable(context);
				ordercontrol();
				
				SharedPreferences share = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
				// Read on the main thread, separately from the worker thread started just above.
				String uid = share.getString("uid", "");
				
				Intent intentc = new Intent();
				// The action is the package name followed by "receiver.for.ts"; only receivers
				// registered for that exact action get the logout notice.
				intentc.setAction(getPackageName() + "receiver.for.ts");
				intentc.putExtra("type", "loginout");
				intentc.putExtra("useruid", uid);
				sendBroadcast(intentc);
				// Called directly on the application object after the broadcast is sent.
				m.onTerminate();
				
				popWin.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha=1f;
				getWindow().setAttributes(lp);
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popWin.dismiss();
				WindowManager.LayoutParams lp =getWindow().getAttributes();
				lp.alpha=1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
}
