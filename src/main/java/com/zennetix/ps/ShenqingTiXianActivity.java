/*
 * Withdrawal request screen. When created and each time it is restarted, it loads the user's
 * bank-card summary on a worker thread and posts code 4 to the handler, which fills the card, top
 * and bottom text views from the shared bankinfobean field. The submit button turns green only
 * while both the amount and the card text are non-empty. Tapping it posts the amount to the
 * server, and on code 2 the success screen opens with the amount and card text and this screen
 * finishes. Codes 1 and 3 report server errors, login redirects and unparsable replies.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BankInfoBean;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * @ClassName:ShenqingTiXianActivity
 * @Description:申请提现
 */

public class ShenqingTiXianActivity extends Activity implements
		View.OnClickListener {
	private EditText tixianmoney;
	private TextView cardtype;
	private LinearLayout banktype;
	private TextView commit;
	private TextView tixiantop;
	private TextView tixianbottom;
	/**
	 * Written by the worker in getCardType before code 4 is sent and read by the handler for code
	 * 4; null until the first successful fetch.
	 */
	private BankInfoBean bankinfobean;
	MyApp m = null;
	private ImageView close;
	/**
	 * Matched against requestCode in onActivityResult, not against a result code.
	 */
	public static final int RESULTCODE = 100;// 结果码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixianshenqing);
		m = (MyApp) getApplicationContext();
		initView();
		// The views must exist first, because the reply from this fetch is applied to cardtype and
		// the two tip views.
		getCardType();
		initListener();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches when the user comes back from another screen, such as the card screen opened
		// from ll_banktype, so an edited card shows up.
		getCardType();
	}

	private void getCardType() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				String pwd = sp.getString("pass", "");
				// The URL is the web config, the path, versioncode and uid joined with no
				// separators; the password travels only in the form body.
				String reqUrl = m.getWebConfig() + "/appuser/json/bankinfo" + m.versioncode
						+ uid;
				String entity = "&pwd=" + Util.Urlencode(pwd);
				String result = HttpUtils.doPost(reqUrl, entity);
				// the password is left out of the log
				Util.isOutLog("getcardtype", reqUrl, m.isLogOut);
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only 101 and 200 are handled; any other success value sends no message and
					// leaves the views as they were.
					if (jsonObject.getString("success").equals(
							"101")) {// 请先登录
						Util.dismisDialog();
						msg.obj = jsonObject.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else if (jsonObject.getString("success").equals(
							"200")) {// 获取详情
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("data");
						JSONObject jsonObject3 = jsonObject2
								.getJSONObject("info");
						// The bean is fully filled before code 4 is sent, so the handler never
						// sees a half-built one; a missing key throws JSONException and gives code
						// 3 instead.
						bankinfobean = new BankInfoBean();
						bankinfobean.setId(jsonObject3.getString("id"));
						bankinfobean.setUserid(jsonObject3.getString("userid"));
						bankinfobean.setUsertype(jsonObject3
								.getString("usertype"));
						bankinfobean.setBankname(jsonObject3
								.getString("bankname"));
						bankinfobean.setCardnum(jsonObject3
								.getString("cardnum"));
						bankinfobean.setBankaccount(jsonObject3
								.getString("bankaccount"));
						bankinfobean.setShowbankinfo(jsonObject3
								.getString("showbankinfo"));
						bankinfobean.setShowtxinfo(jsonObject3
								.getString("showtxinfo"));
						bankinfobean.setShowtip(jsonObject3
								.getString("showtip"));
						msg.arg1 = 4;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON, or that lacks a key read above, lands here and
					// shows the network error toast.
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		tixianmoney = (EditText) findViewById(R.id.et_tixianmoney);
		cardtype = (TextView) findViewById(R.id.tv_cardtype);
		banktype = (LinearLayout) findViewById(R.id.ll_banktype);
		commit = (TextView) findViewById(R.id.commit);
		tixiantop = (TextView) findViewById(R.id.tv_tixiantop);
		tixianbottom = (TextView) findViewById(R.id.tv_tixianbottom);
	}

	private void initData() {

	}

	private void initListener() {
		close.setOnClickListener(this);
		banktype.setOnClickListener(this);
		commit.setOnClickListener(this);
		tixianmoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both texts are trimmed, so whitespace alone counts as empty; cardtype is only
				// checked when the amount changes, so setting the card text later does not
				// recolour the button.
				if (!s.toString().trim().equals("") && !cardtype.getText().toString().trim().equals("")) {
					commit.setBackgroundResource(R.drawable.line_green_getcode);;
					commit.setClickable(true);

				} else {
					commit.setClickable(false);
					commit.setBackgroundResource(R.drawable.line_graiy_rect2);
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
		case R.id.ll_banktype:
			Intent intent = new Intent(ShenqingTiXianActivity.this, EditBandyhkActivity.class);
			startActivity(intent);
			break;
		case R.id.commit:
			// Rechecks the amount because the button's clickable state is only updated by edits to
			// the amount field.
			if (tixianmoney.getText().toString().trim().equals("")) {
				Toast.makeText(m, "请输入要提现的金额", Toast.LENGTH_SHORT).show();
			} else {
				commitInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	private void commitInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sent as trimmed text with no number check or URL encoding, so the server decides
				// whether it is a valid amount.
				String tiximoney = tixianmoney.getText().toString().trim();
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				String pwd = sp.getString("pass", "");
				String reqUrl = m.getWebConfig() + "/appuser/json/withdrawals" + m.versioncode
						+ uid;
				String entity = "&pwd=" + Util.Urlencode(pwd) + "&withcost=" + tiximoney;
				String result = HttpUtils.doPost(reqUrl, entity);
				// the password is left out of the log
				Util.isOutLog("申请提现", reqUrl + "&withcost=" + tiximoney, m.isLogOut);
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Unlike getCardType, every value other than 200 is treated as an error and
					// must carry errormsg.
					if (!jsonObject.getString("success").equals(
							"200")) {
						Util.dismisDialog();
						msg.obj = jsonObject.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else {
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

	/**
	 * Created with the activity on the main thread, so every case below runs on the UI thread and
	 * may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// The server error text "nologin" opens the login screen; any other text is shown
				// as a toast.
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
				Intent intent = new Intent(m, TiXianSuccessActivity.class);
				// The values are reread from the views when the reply arrives, not captured when
				// the request was sent.
				intent.putExtra("money", tixianmoney.getText().toString().trim());
				intent.putExtra("name", cardtype.getText().toString().trim());
				startActivity(intent);
				// Finishing removes this form from the back stack once the request has succeeded.
				finish();
				break;
			case 3:
				Toast.makeText(m, R.string.http_Exception, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				cardtype.setText(bankinfobean.getShowbankinfo());
				tixiantop.setText(bankinfobean.getShowtxinfo());
				tixianbottom.setText(bankinfobean.getShowtip());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULTCODE:
			if (data != null) {
				// Replaces the server-supplied card summary with the returned "kaihuhang" text.
				String kaihuhang = data.getStringExtra("kaihuhang");
				cardtype.setText(kaihuhang);
			}
			break;

		default:
			break;
		}

	}
}
