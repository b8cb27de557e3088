/*
 * Withdrawal rules screen. On creation a worker thread posts the stored uid and password to the
 * regulation endpoint. On success 200 it passes the data.content string to the handler as code 2,
 * which renders it as HTML in a WebView. Success 101 sends the server's error text as code 1,
 * which opens login for "nologin" and otherwise shows a toast; parse failures send code 3 for the
 * network error toast.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * @ClassName:TixianGuizeActivity
 * @Description:提现规则
 */

public class TixianGuizeActivity extends Activity implements
		View.OnClickListener {
	private ImageView close;
	MyApp m = null;
	private WebView wb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixianguize);
		m = (MyApp) getApplicationContext();
		initView();
		getGuize();
		initListener();
		initData();
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		wb = (WebView) findViewById(R.id.con);
	}

	/**
	 * 获取提现规则内容
	 */
	private void getGuize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				String pwd = sp.getString("pass", "");
				// Same URL shape as the other account calls: web config, path, versioncode and uid
				// joined without separators.
				String reqUrl = m.getWebConfig() + "/appuser/json/regulation"
						+ m.versioncode + uid;
				String entity = "&pwd=" + Util.Urlencode(pwd);
				String result = HttpUtils.doPost(reqUrl, entity);
				// the password is left out of the log
				Util.isOutLog("提现规则", reqUrl, m.isLogOut);
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Values other than 101 and 200 send nothing, leaving the WebView empty.
					if (jsonObject.getString("success").equals(
							"101")) {
						Util.dismisDialog();
						msg.obj = jsonObject.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else if (jsonObject.getString("success").equals(
							"200")) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						String guizecontent = jsonObject2.getString("content");
						// Logs the whole rules HTML at error level under a fixed tag.
						Log.e("xxx_psb", guizecontent);
						msg.arg1 = 2;
						// The content string rides in msg.obj so the handler can render it on the
						// UI thread.
						msg.obj = guizecontent;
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

	private void initData() {

	}

	private void initListener() {
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if (msg.obj.toString().equals("nologin")) {
					System.out.println("未登陆处");
					Intent it = new Intent();
					it.setClass(m, LoginActivity.class);
					startActivity(it);
				} else {
					Toast.makeText(m, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				String guizecontent = (String) msg.obj;
				// A null base URL with an explicit utf-8 encoding loads the HTML as a data page
				// decoded as UTF-8 rather than in the WebView's default encoding.
				wb.getSettings().setDefaultTextEncodingName("UTF-8");
				wb.loadDataWithBaseURL(null,guizecontent, "text/html", "utf-8", null);
				// With a WebViewClient set, links tapped in the rules open inside this WebView
				// instead of being handed to another app.
				wb.setWebViewClient(new WebViewClient());
				break;
			case 3:
				Toast.makeText(m, R.string.http_Exception, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};
}
