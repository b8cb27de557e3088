/*
 * Lets a clerk set a new password. The clerk id comes from the launching intent, and the submit
 * button is enabled once both fields have text. Both passwords are posted to the setnewpwd
 * endpoint on a worker thread, and the outcome comes back to the main thread through a Handler
 * that switches on msg.arg1. On success the returned clerk id and the new password are saved under
 * userInfo as "uid" and "pass", which the other two screens read, and LoginActivity is opened.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class ResetPwdActivity extends Activity implements View.OnClickListener{
	
	private ImageView close;
	private TextView newpwd,renewpwd;
	private TextView commit;
	private Context context;
	/**
	 * app and m both hold the same application object; app is set in initData and m in onCreate.
	 */
	private MyApp app;
	private MyApp m;
	private String clerkid;
	private String psyid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		m = (MyApp) getApplicationContext();
		
		// If the extra is absent, string concatenation puts the text "null" into the request URL.
		clerkid = getIntent().getStringExtra("clerkid");
		
		// Must run before commit can be tapped, because commit reads app and the handler shows
		// toasts with context.
		initData();
		
		close = (ImageView) findViewById(R.id.close);
		newpwd = (TextView) findViewById(R.id.tv_newpwd);
		renewpwd = (TextView) findViewById(R.id.et_renewpwd);
		commit = (TextView) findViewById(R.id.commit);
		initListener();
	}

	private void initData() {
		context = this;
		app = (MyApp) getApplicationContext();
	}

	private void initListener() {
		close.setOnClickListener(this);
		commit.setOnClickListener(this);
		// Only edits to the repeat field re-check the button. The first field is trimmed when
		// checked, but the repeat text is not, so a repeat of only spaces counts as filled.
		renewpwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals("")
						|| newpwd.getText().toString().trim().equals("")){
					commit.setClickable(false);
					commit.setBackgroundResource(R.drawable.line_graiy_rect2);
				}else{
					commit.setClickable(true);
					commit.setBackgroundResource(R.drawable.line_green_getcode);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.commit:
			commit();
			break;
		}
	}

	public void commit(){
		// The clerk id travels in the URL's query string, while both passwords go in the POST
		// body, each trimmed and encoded with Util.Urlencode.
		final String url = app.getWebConfig() + "/appuser/json/setnewpwd"
				+ app.versioncode + "1" + "&clerkid="+clerkid;
		final String body = "&password="+Util.Urlencode(newpwd.getText().toString().trim())+"&repassword="+Util.Urlencode(renewpwd.getText().toString().trim());
		// 日志中不输出密码
		Util.isOutLog("提交新密码密码", app.getWebConfig() + "/appuser/json/setnewpwd"
				+ app.versioncode + "1" + "&clerkid="+clerkid, m.isLogOut);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String str = HttpUtils.doPost(url, body);
				try {
					JSONObject ob = new JSONObject(str);
					// A non-200 code posts arg1 4 with errormsg. A 200 with "data" missing or JSON
					// null posts 3. Anything else posts 6. A body that is not JSON, or lacks a key
					// read here, falls to the catch and posts 5.
					if(ob.getInt("success") != 200){
						Message msg = new Message();
						msg.arg1 = 4;
						msg.obj = ob.getString("errormsg");
						handler.sendMessage(msg);
					}else if(ob.isNull("data")){
						Message msg = new Message();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}else{
						JSONObject ob1 = ob.getJSONObject("data");
						psyid = ob1.getString("clerkid");
						Message msg = new Message();
						msg.arg1 = 6;
						handler.sendMessage(msg);
						// Writes the clerk id from the response, not the one passed in, together
						// with the trimmed new password.
						SharedPreferences share2 = getSharedPreferences(
								"userInfo", Activity.MODE_PRIVATE);
						share2.edit().putString("uid", psyid).commit();
						share2.edit().putString("pass", newpwd.getText().toString().trim()).commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage can show toasts and dialogs
	 * for results posted from the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 3:
				// 数据为空异常
				Toast.makeText(context, R.string.http_isNull, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				// 请求错误异常
				Util.alertdialog(ResetPwdActivity.this, "提示", msg.obj.toString());
				break;
			case 5:
				// 解析错误异常
				Toast.makeText(context, R.string.http_Exception,
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// Finishing after starting the login screen keeps this screen off the back stack.
				Intent i1 = new Intent(context,LoginActivity.class);
				startActivity(i1);
				finish();
				break;
			case 7:
				finish();
				break;
			case 8:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
