/*
 * Shows a deposit amount passed in as the "bzm" extra and lets the user view its rules or request
 * a return. The rules row opens MyBondRules with the "bzguize" text. goReturn reads the "uid" and
 * "pass" saved under userInfo, posts to the bondReturn endpoint on a worker thread, and reports
 * back through handler using msg.arg1. Code 1 is a server error, where "nologin" redirects to
 * LoginActivity. Code 2 means the request was accepted and closes the screen. Code 3 is a parse
 * failure.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class ReturnbzmActivity extends Activity implements View.OnClickListener{

	private ImageView close;
	private Context context;
	private TextView baozhengmoney;
	private String bzm;
	private String bzguize;
	private LinearLayout baozhengjinrule;
	private TextView returnbaozhengmoney;
	MyApp m = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnmoney);
		context = this;

		m = (MyApp) getApplicationContext();
		
		initView();

		// Both extras are read after the views are found and the listeners are set; either may be
		// null if the caller left it out.
		bzm = getIntent().getStringExtra("bzm");
		bzguize = getIntent().getStringExtra("bzguize");
		initListener();
		baozhengmoney.setText(bzm);
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		baozhengmoney = (TextView) findViewById(R.id.tv_allbaozhengmoney);
		returnbaozhengmoney = (TextView) findViewById(R.id.returnbaozhengmoney);
		baozhengjinrule = (LinearLayout) findViewById(R.id.ll_baozhengjinrule);
	}

	private void initListener() {
		close.setOnClickListener(this);
		returnbaozhengmoney.setOnClickListener(this);
		baozhengjinrule.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.ll_baozhengjinrule:
			Intent intent = new Intent(this,MyBondRules.class);
			// The rule text is passed on unchanged, so MyBondRules gets exactly what this screen
			// received.
			intent.putExtra("bzguize", bzguize);
			startActivity(intent);
			break;
		case R.id.returnbaozhengmoney:
			goReturn();
			break;
		}
	}
	
	/**
	 * Runs on the main thread, so goReturn's worker can report by posting messages instead of
	 * touching views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Only an errormsg exactly equal to "nologin" triggers the redirect; any other
				// message is shown as a toast.
				if(msg.obj.toString().equals("nologin") ){
					System.out.println("未登陆处");
					Intent intent1 = new Intent();
					intent1.setClass(m, LoginActivity.class);
					startActivity(intent1);
				}else{
					Toast.makeText(m, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
              
				break;
			case 2:
				Toast.makeText(m, "申请已提交", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(m, R.string.http_Exception,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(m, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 数据为空异常
				Toast.makeText(m, R.string.http_isNull, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};
	
	private void goReturn() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences share = m.getSharedPreferences("userInfo",
						Activity.MODE_PRIVATE);
				// Without saved login data both values default to "", so the URL ends at
				// versioncode and pwd is sent empty.
				String uid = share.getString("uid", "");
				String pwd = share.getString("pass", "");
				final String url = m.getWebConfig() + "/appuser/json/bondReturn"
						+ m.versioncode + uid;
				Util.isOutLog("退押金", url, m.isLogOut);
				String str = HttpUtils.doPost(url, "&pwd=" + Util.Urlencode(pwd));
				Message msg = new Message();
				try {
					JSONObject ob = new JSONObject(str);
					// Compared as a string: org.json's getString turns a numeric 200 into "200",
					// so a numeric or a quoted code both count as success.
					if (!ob.getString("success").equals("200")) {
						// Only the error branch closes Util's dialog before posting.
						Util.dismisDialog();
						msg.obj = ob.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}else{
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}
