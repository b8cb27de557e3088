/*
 * Shows the account totals and sends the user to the withdrawal, bank card, detail, rule and bond
 * screens. onCreate starts two worker threads. One posts to the myaccount endpoint and hands the
 * totals to the UI-thread handler, which fills the text views and only then attaches the click
 * listeners. The other checks the bankinfo endpoint and writes the volatile bang flag. Clicks read
 * the verification state from the application object and the fields those requests filled.
 * Restarting the activity, or returning from the withdrawal request (code 119), repeats the
 * requests so the figures are fetched again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * 我的账户模块
 */
public class MyAccountActivity extends Activity implements View.OnClickListener {
	/**
	 * Application object; it supplies the server base URL, the version segment, the log switch and
	 * the verification state read on each click.
	 */
	MyApp app = null;
	/**
	 * Written by getHttpData on its worker thread and read by the bond row click, which can only
	 * fire after that data has reached the handler.
	 */
	private String is_Bond,bond_cost,bond_rule;// 是否缴纳保证金，保证金，保证金规则
	private String part_withdrawals;// 申请提现的最低金额
	private String part_deposit;// 分管的保证类型
	private LinearLayout bangyhk;// 绑定银行卡
	private LinearLayout seemingxi;// 查看明细
	private LinearLayout tixiangz;// 提现规则
	private LinearLayout mybaozhengjin;// 我的保证金
	private ImageView close;// 关闭

	private TextView todaymoney, allmoney, accountmoney;// 今日累计、累计收益、账户余额
	private String Bond_status;// 保证金状态
	private String Bond_text;//bond_status状态的描述
	/**
	 * Starts as "", which the click checks treat like bound because they only test for "1";
	 * getIsBang later sets "0" or "1". It is volatile because the worker thread writes it and the
	 * UI thread reads it.
	 */
	private volatile String bang = "";// 判断是否绑定银行卡 0：绑定 1：没有绑定
	private String canuse;// 0：未认证 3：审核中 4：审核失败
	private String uid;
	private TextView commit;// 提现按钮
	/**
	 * Assigned only in the handler's case 2 from the myaccount response, then parsed with
	 * Double.parseDouble in the withdraw click.
	 */
	private String clerkcost;//可提现金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		app = (MyApp) getApplicationContext();
		initView();
		// Only the uid is kept here; each request thread rereads the uid and password from the
		// same preferences.
		SharedPreferences pref = app.getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		uid = pref.getString("uid", "");
		// Both requests run concurrently; no click listener exists until getHttpData's result
		// reaches the handler.
		getHttpData();
		getIsBang();
		initData();

	}



	/**
	 * Decides bang from the bankinfo reply. A 200 reply whose data holds an info object, or any
	 * reply other than 101, yields "0". A 200 reply without data.info, or a body that is not JSON,
	 * throws JSONException and yields "1". A 101 reply leaves bang unchanged and sends the error
	 * text to the handler as arg1 1.
	 */
	private void getIsBang() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences pref = getSharedPreferences("userInfo",
						Activity.MODE_PRIVATE);
				String uid = pref.getString("uid", "");
				String pwd = pref.getString("pass", "");
				// The address is base URL + path + app.versioncode + uid, and the password goes
				// URL-encoded in the POST body.
				String url = app.getWebConfig() + "/appuser/json/bankinfo"
						+ app.versioncode + uid;
				String pram = "&pwd=" + Util.Urlencode(pwd);
				String str = HttpUtils.doPost(url, pram);
				Util.isOutLog("判断是否绑定过银行卡", url, app.isLogOut);
				JSONObject json;
				Message msg = new Message();
				try {
					json = new JSONObject(str);
					if (json.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else {
						if (json.getString("success").equals("200")) {
							// 缺少银行卡信息时抛出异常，视为未绑定
							JSONObject data = json.getJSONObject("data");
							JSONObject info = data.getJSONObject("info");
						}
						bang = "0";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bang = "1";
				}

			}
		}).start();
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		todaymoney = (TextView) findViewById(R.id.tv_todaymoney);
		allmoney = (TextView) findViewById(R.id.tv_allmoney);
		accountmoney = (TextView) findViewById(R.id.tv_accountmoney);
		bangyhk = (LinearLayout) findViewById(R.id.ll_bangyhk);
		seemingxi = (LinearLayout) findViewById(R.id.ll_seemingxi);
		tixiangz = (LinearLayout) findViewById(R.id.ll_tixiangz);
		mybaozhengjin = (LinearLayout) findViewById(R.id.ll_mybaozhengjin);
		commit = (TextView) findViewById(R.id.commit);
	}

	private void initData() {


	}

	/**
	 * Called from the handler only after account data arrives, so no click can read
	 * part_withdrawals, clerkcost or is_Bond before they are set. Each reload calls it again and
	 * reassigns the same listener.
	 */
	private void initListener() {
		close.setOnClickListener(this);
		bangyhk.setOnClickListener(this);
		seemingxi.setOnClickListener(this);
		tixiangz.setOnClickListener(this);
		commit.setOnClickListener(this);
		mybaozhengjin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Read fresh on every click rather than cached when the activity is created.
		canuse = app.getCanUse();
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.commit:

			// States "0", "3" and "4" block the action with a toast, and any other value counts as
			// verified. The same gate guards the bank card, detail and rule rows, but not the bond
			// row.
			if (canuse.equals("0")) {
				Toast.makeText(app, "您尚未进行身份验证！", Toast.LENGTH_SHORT).show();
			} else if (canuse.equals("3")) {
				Toast.makeText(app, "认证信息正在审核中", Toast.LENGTH_SHORT)
						.show();
			} else if (canuse.equals("4")) {
				Toast.makeText(app, "认证信息审核失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (bang.equals("1")) {
					Toast.makeText(app, "您还未绑定银行卡！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Withdrawal opens only when balance minus minimum is at least zero. Balance
					// "120.5" with minimum "100" gives 20.5 and opens ShenqingTiXianActivity.
					// Balance "50" gives -50, and the toast reads 最低提现额度100.0元 because a double
					// prints with a decimal.
					double zuidimoney = Double.parseDouble(part_withdrawals);
					double dangqianmoney = Double.parseDouble(clerkcost);
					if((dangqianmoney-zuidimoney)>=0.00){
						Log.e("开启调用回调提现", "xxxxxxxxx");
						Intent intent = new Intent(this, ShenqingTiXianActivity.class);
						// Request code 119 makes onActivityResult reload the account data when
						// that screen returns.
						startActivityForResult(intent, 119);
					}else{
						Toast.makeText(app, "最低提现额度"+ zuidimoney+"元", Toast.LENGTH_SHORT)
						.show();
					}
				}
			}
			break;
		case R.id.ll_bangyhk:

			if (canuse.equals("0")) {
				Toast.makeText(app, "您尚未进行身份验证！", Toast.LENGTH_SHORT).show();
			} else if (canuse.equals("3")) {
				Toast.makeText(app, "认证信息正在审核中",
						Toast.LENGTH_SHORT).show();
			} else if (canuse.equals("4")) {
				Toast.makeText(app, "认证信息审核失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Not bound ("1") opens the binding screen with flag "1"; "0" or the initial ""
				// opens the edit screen.
				if (bang.equals("1")) {
					Intent intent = new Intent(this, BangyhkActivity.class);
					intent.putExtra("flag", "1");
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, EditBandyhkActivity.class);
					startActivity(intent);
				}
			}

			break;
		case R.id.ll_seemingxi:
			if (canuse.equals("0")) {
				Toast.makeText(app, "您尚未进行身份验证！", Toast.LENGTH_SHORT).show();
			} else if (canuse.equals("3")) {
				Toast.makeText(app, "认证信息正在审核中", Toast.LENGTH_SHORT)
						.show();
			} else if (canuse.equals("4")) {
				Toast.makeText(app, "认证信息审核失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(this, AccountMingxiActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.ll_tixiangz:

			if (canuse.equals("0")) {
				Toast.makeText(app, "您尚未进行身份验证！", Toast.LENGTH_SHORT).show();
			} else if (canuse.equals("3")) {
				Toast.makeText(app, "认证信息正在审核中", Toast.LENGTH_SHORT)
						.show();
			} else if (canuse.equals("4")) {
				Toast.makeText(app, "认证信息审核失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(this, TixianGuizeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_mybaozhengjin:
			// is_Bond "0" opens the recharge screen with amount, rule, status and status text. Any
			// other value opens the return screen with amount and rule only.
			if (is_Bond.equals("0")) {
				Intent intent = new Intent(this, RechargeActivity.class);
				intent.putExtra("bzm", bond_cost);
				intent.putExtra("bzguize", bond_rule);
				intent.putExtra("Bond_status", Bond_status);
				intent.putExtra("Bond_text", Bond_text);
				startActivity(intent);

			} else {
				Intent intent = new Intent(this, ReturnbzmActivity.class);
				intent.putExtra("bzm", bond_cost);
				intent.putExtra("bzguize", bond_rule);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 请求网络数据
	 */
	private void getHttpData() {
		// Any JSONException, including a missing key in data, sends arg1 3. Bond fields assigned
		// before the failing key keep their new values.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pref = getSharedPreferences("userInfo",
						Activity.MODE_PRIVATE);
				String uid = pref.getString("uid", "");
				String pwd = pref.getString("pass", "");
				String url = app.getWebConfig() + "/appuser/json/myaccount"
						+ app.versioncode + uid;
				String pram = "&pwd=" + Util.Urlencode(pwd);
				String str = HttpUtils.doPost(url, pram);
				Util.isOutLog("请求我的账户数据", url, app.isLogOut);
				JSONObject json;
				Message msg = new Message();
				try {
					json = new JSONObject(str);
					if (json.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else {
						// The bond and minimum-withdrawal fields are written straight from this
						// thread. The three totals travel in a Bundle to the handler, which is
						// where the clerkcost field is assigned.
						JSONObject data = json.getJSONObject("data");
						String todayincome = data.getString("todayIncome");
						String allIncome = data.getString("allIncome");
						String clerkcost = data.getString("clerkcost");
						is_Bond = data.getString("is_Bond");
						bond_cost = data.getString("Bond_cost");
						bond_rule = data.getString("Bond_rule");
						part_deposit = data.getString("part_deposit");
						Bond_status = data.getString("Bond_status");
						Bond_text = data.getString("Bond_text");
						part_withdrawals = data.getString("part_withdrawals");
						Bundle bundle = new Bundle();
						bundle.putString("todayincome", todayincome);
						bundle.putString("allIncome", allIncome);
						bundle.putString("clerkcost", clerkcost);
						msg.arg1 = 2;
						msg.obj = bundle;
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
	 * Created in a field initializer, so it handles messages on the main thread; arg1 picks the
	 * case: 1 server error, 2 account data, 3 request or parse failure.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.arg1) {
			case 1:
				// The server error text "nologin" sends the user to the login screen instead of
				// showing a toast.
				if (msg.obj.toString().equals("nologin")) {
					System.out.println("未登陆处");
					Intent intent = new Intent();
					intent.setClass(app, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(app, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				bundle = (Bundle) msg.obj;
				String todayIncome = (String) bundle.get("todayincome");// 今日累计
				String allIncome = (String) bundle.get("allIncome");// 累计收益
				clerkcost = (String) bundle.get("clerkcost");// 账户余额
				todaymoney.setText(todayIncome);
				allmoney.setText(allIncome);
				accountmoney.setText(clerkcost);
				// part_deposit "1" shows the bond row; any other value hides it.
				if(part_deposit.equals("1")){
					mybaozhengjin.setVisibility(View.VISIBLE);
				}else{
					mybaozhengjin.setVisibility(View.GONE);
				}
				initListener();
				break;

			case 3:
				Toast.makeText(app, R.string.http_Exception, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(app, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(app, R.string.http_isNull, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("xxx","回调函数"+requestCode+"____"+resultCode);
		// Any result code for request 119 reloads, so a cancelled withdrawal also refreshes the
		// totals.
		switch (requestCode) {
		case 119://申请提现界面
			Log.e("xxx","回调通知更新界面");
			getHttpData();
			break;

		default:
			break;
		}
		
	}
@Override
protected void onRestart() {
	// Both requests run again whenever the activity comes back after being stopped, so bang and
	// the totals are fetched again.
	super.onRestart();
	getIsBang();
	getHttpData();
}
}
