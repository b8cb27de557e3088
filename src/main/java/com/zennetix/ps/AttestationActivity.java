/*
 * Collects a real name and ID number, posts them with the stored uid and password on a worker
 * thread, and passes the outcome to a main-thread handler as an arg1 code. Only an answer whose
 * success is not "101" marks the rider as under review, in both the userInfo prefs and MyApp, and
 * then closes the screen.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * 身份认证：提交真实姓名和身份证号，提交后状态为认证中 (canuse "3")。
 */
public class AttestationActivity extends Activity implements View.OnClickListener {

	private View close;
	private EditText et_realname, et_idcard;
	private TextView commit;
	private Context context;
	private MyApp m;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attestation);
		context = this;
		m = (MyApp) getApplicationContext();

		close = findViewById(R.id.close);
		et_realname = (EditText) findViewById(R.id.et_realname);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		commit = (TextView) findViewById(R.id.commit);
		close.setOnClickListener(this);
		commit.setOnClickListener(this);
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

	public void commit() {
		final String realname = et_realname.getText().toString().trim();
		final String idcard = et_idcard.getText().toString().trim();
		// The checks run after trimming, so input made only of whitespace is refused.
		if (realname.equals("")) {
			Toast.makeText(context, "请输入真实姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (idcard.equals("")) {
			Toast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		final String uid = preferences.getString("uid", "");
		final String pwd = preferences.getString("pass", "");
		final String url = m.getWebConfig() + "/appuser/json/attestation" + m.versioncode + uid;
		// The log line leaves out the ID number and the password.
		Util.isOutLog("身份认证", url + "&realname=" + realname, m.isLogOut);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The password comes from the userInfo prefs, not from this screen.
				String str = HttpUtils.doPost(url, "&pwd=" + Util.Urlencode(pwd) + "&realname=" + realname
						+ "&idcard=" + idcard);
				Message msg = new Message();
				try {
					// A body that is not JSON, or that has no success key, ends up in case 3.
					JSONObject ob = new JSONObject(str);
					// Code "101" means refusal, with the message in errormsg. Any other code
					// counts as accepted.
					if (ob.getString("success").equals("101")) {
						msg.arg1 = 1;
						msg.obj = ob.getString("errormsg");
					} else {
						msg.arg1 = 2;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 3;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * show toasts and call finish.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Status "3" is written to both prefs and MyApp so that both agree the check is
				// pending.
				getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("canuse", "3").commit();
				m.setCanUse("3");
				Toast.makeText(context, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(context, R.string.http_Exception, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
