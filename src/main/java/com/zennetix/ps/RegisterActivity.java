/*
 * Drives account sign-up for a courier-style client: the user enters a phone number, requests an
 * SMS verification code, enters that code and a password, and registers. The activity then logs
 * straight in with the same credentials. Network work runs off the UI thread, either on plain
 * threads or through RequestManager. Every outcome is posted as a Message whose arg1 selects a
 * branch in the shared handler, which updates the views, shows toasts and navigates. The
 * verification button's countdown also runs through that handler. Login results are kept in the
 * "userInfo" SharedPreferences, which the handler reads back before broadcasting a login intent
 * and opening MainActivity.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.gh.ts.DeviceUuidFactory;

import dbutil.DBOpenHelper;
import dbutil.DBUtil;

import java.util.HashMap;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CustomProgressDialog2;
import utils.HttpUtils;
import utils.MD5;
import utils.RequestManager;
import utils.Util;

public class RegisterActivity extends Activity implements View.OnClickListener{
	private Context context;
	private MyApp app;
	private TextView tv_title;
	private ImageView close;
	private TextView tv_login,tv_phone,tv_yancode,tv_getyan,tv_code,tv_goregister;
	/**
	 * Length of the verification-code countdown in seconds; limitTime is the live counter and is
	 * reset to this value when the countdown ends.
	 */
	private int Time=60;
	private int limitTime=Time;
	/**
	 * Set to 1 when a code request starts so repeated taps do not send more requests; reset to 0
	 * on a server error, a parse failure, a request failure or when the countdown finishes.
	 */
	private int flag=0;//判断是否是第一次点击
	private String deviceid;
	/**
	 * Shown while registration and login run, and dismissed by the handler branches that report
	 * their outcome.
	 */
	private CustomProgressDialog2 customProgressDialog;
	private MyApp myApp;
	private SQLiteDatabase db1;//创建数据库
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerlayout);
		myApp = (MyApp)getApplicationContext();
		customProgressDialog = new CustomProgressDialog2(RegisterActivity.this, "", R.style.CommProgressDialog);
		// 设置透明度
		WindowManager.LayoutParams lp = customProgressDialog.getWindow().getAttributes();
		// With dimAmount 0 the screen behind the dialog is not darkened; only the dialog itself is
		// drawn at 70% opacity.
		lp.alpha = 0.7f;// 透明度
		lp.dimAmount = 0.0f;// 黑暗度
		customProgressDialog.getWindow().setAttributes(lp);
		// The device UUID is sent with the code request and is also hashed into its token.
		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(getApplicationContext());
		 deviceid = uuidFactory.getDeviceUuid().toString();
		// Must run before the database setup below, because that code uses the context field this
		// call assigns.
		initData();
		DBOpenHelper dbhelper = new DBOpenHelper(context, "listsdata.db", null, 1);
		// The helper is used only to check whether the table exists; the database itself is opened
		// directly under the same file name.
		db1 = context.openOrCreateDatabase("listsdata.db", Context.MODE_PRIVATE, null);
		// 判断表是否存在
		if (!dbhelper.tabIsExist("listdata")) {
			Log.i("+++++++++++", "不存在此表，重新创建表");
			// Creates the local order table on first run, so it already exists before any order
			// data is stored.
			String sqlStr = "create table listdata(id integer primary key autoincrement,orderid text,status text,paystatus text,clerk_cost text,time_waitpost text,bizaddress text,bizname text,bizlat text,bizlng text,bizphone text,receiver_address text,receiver_name text, receiver_lat text,receiver_lng text,receiver_phone text,sourcename text,goodspaytype text,orderdet text,other text,ordertype text,time_send text,shopdis text,comdis text,tipcost text,number text,is_shoporder text,is_ping text,goodsfee text,goodscost text,statusname text,jiancostyong text)";
			db1.execSQL(sqlStr);
		}
		initView();
		// Created before the click listeners are attached, so no worker thread can post to a null
		// handler. The arg1 codes are: 1/2 countdown ticks, 3 empty data, 4 server error text, 5
		// parse failure, 6 login success, 9 login failure, 10 start login, 22 open main screen,
		// 123 timeout.
		handler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1: {
					// With Time = 60 the button shows "60秒", then case 2 lowers the counter and
					// posts case 1 again one second later, and so on down to "0秒". The next tick
					// sees -1, restores the button text and clickability, and clears flag.
					if (limitTime < 0) {
						tv_getyan.setText("重新获取验证码");
						tv_getyan.setClickable(true);
						limitTime = Time;
						flag = 0;
					} else {
						tv_getyan.setClickable(false);
						tv_getyan.setText(limitTime + "秒");
						android.os.Message msg2 = new android.os.Message();
						msg2.arg1 = 2;
						handler.sendMessage(msg2);
					}
						}
					break;
				// Decrements first, then schedules the next display tick after 1000 ms; the two
				// cases alternate until the counter drops below zero.
				case 2: {
					limitTime -= 1;
					tv_getyan.setClickable(false);
					android.os.Message msg1 = new android.os.Message();
					msg1.arg1 = 1;
					handler.sendMessageDelayed(msg1, 1000);
						}
					break;
				case 3:
					customProgressDialog.dismiss();
					Toast.makeText(context, R.string.http_isNull,Toast.LENGTH_SHORT).show();
					break;
				case 4:
					customProgressDialog.dismiss();
					Toast.makeText(context, msg.obj.toString(),Toast.LENGTH_SHORT).show();
					break;
				case 5:
					customProgressDialog.dismiss();
					Toast.makeText(context, R.string.http_Exception,Toast.LENGTH_SHORT).show();
					break;
				case 6:
				// Reads back the credentials that login() just stored so the broadcast carries
				// them; workflag defaults to "0" when it is absent.
				SharedPreferences share = getSharedPreferences("userInfo",MODE_PRIVATE);
				String _uid = share.getString("uid", "");
				String _username =share.getString("username", "");
				String _userpwd =share.getString("pass", "");
				String _workflag = share.getString("workflag", "0");
				String _stationid = share.getString("stationid", "");
				String _psgroupid = share.getString("psgroupid", "");
					Intent intentc = new Intent();
					// The action is built from the package name and the intent is limited to this
					// package, so only this app's own receiver gets the login data.
					intentc.setAction(getPackageName() + "receiver.for.ts");
					intentc.setPackage(getPackageName());
					intentc.putExtra("type", "login");
					intentc.putExtra("useruid", _uid);
					intentc.putExtra("username", _username);
					intentc.putExtra("userpwd", _userpwd);
					intentc.putExtra("workflag", _workflag);
					intentc.putExtra("stationid", _stationid);
					intentc.putExtra("psgroupid", _psgroupid);

					sendBroadcast(intentc);

					if (customProgressDialog != null && customProgressDialog.isShowing()){
					customProgressDialog.dismiss();
			}
					Intent intent=new Intent(context,MainActivity.class);
					startActivity(intent);
					finish();
			break;
			case 8:
			Toast.makeText(context,msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
			case 9:
			customProgressDialog.dismiss();
			Toast.makeText(context,"登陆失败:"+msg.obj.toString(),Toast.LENGTH_SHORT).show();
				break;
			// Sent after a successful registration so the new account is logged in at once, from
			// the UI thread, which still holds the typed phone and password.
			case 10:
				login();
			break;

			// Opens the main screen without sending the login broadcast that case 6 sends.
			case 22: {
				if (customProgressDialog != null && customProgressDialog.isShowing()){
					customProgressDialog.dismiss();
				}
				Intent intent2=new Intent(context, com.zennetix.ps.MainActivity.class);
				startActivity(intent2);
				finish();
				}
				break;
			// Used both when the HTTP helper returns the string "timeout" and when order parsing
			// fails.
			case 123:
			customProgressDialog.dismiss();
			Toast.makeText(context,"请求网络超时，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
			default:
				break;
			}
			}
		};
		setmcliclister();
	}
	private void setmcliclister() {
		close.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_getyan.setOnClickListener(this);
		tv_goregister.setOnClickListener(this);
		//初始化设置按钮不可点击
		tv_getyan.setClickable(false);
		tv_goregister.setClickable(false);
		//输入框文字监听
		tv_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The get-code button depends only on the phone field. It is re-enabled whenever
				// the phone field has text, even during a countdown, so flag is what actually
				// blocks a second request.
				if (!arg0.toString().equals("")) {
					tv_getyan.setClickable(true);
					tv_getyan.setBackgroundResource(R.drawable.line_green_getcode);
					tv_getyan.setTextColor(context.getResources().getColor(R.color.white));
				}else {
					tv_getyan.setClickable(false);
					tv_getyan.setTextColor(context.getResources().getColor(R.color.c7c7c7));
					tv_getyan.setBackgroundResource(R.drawable.line_wilhtbold_rect);
				}
				// Registration is enabled only when phone, code and password are all non-empty;
				// the same three-field check is repeated in each of the three watchers.
				if (!tv_yancode.getText().toString().equals("")&&!arg0.toString().equals("")&&!tv_code.getText().toString().equals("")) {
					tv_goregister.setClickable(true);
					tv_goregister.setBackgroundResource(R.drawable.line_green_getcode);
				}else {
					tv_goregister.setClickable(false);
					tv_goregister.setBackgroundResource(R.drawable.line_graiy_rect2);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		tv_yancode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Same check as in the phone watcher, with this field's new text standing in for
				// the verification code.
				if (!tv_phone.getText().toString().equals("")&&!arg0.toString().equals("")&&!tv_code.getText().toString().equals("")) {
					tv_goregister.setClickable(true);
					tv_goregister.setBackgroundResource(R.drawable.line_green_getcode);
				}else {
					tv_goregister.setClickable(false);
					tv_goregister.setBackgroundResource(R.drawable.line_graiy_rect2);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		tv_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Same check again, with this field's new text standing in for the password.
				if (!tv_phone.getText().toString().equals("")&&!arg0.toString().equals("")&&!tv_yancode.getText().toString().equals("")) {
					tv_goregister.setClickable(true);
					tv_goregister.setBackgroundResource(R.drawable.line_green_getcode);
				}else {
					tv_goregister.setClickable(false);
					tv_goregister.setBackgroundResource(R.drawable.line_graiy_rect2);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
	}
	private void initView() {
		// Binds the views by id; this must run before setmcliclister, which dereferences these
		// fields.
		close = (ImageView) findViewById(R.id.close);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_yancode = (TextView) findViewById(R.id.tv_yancode);
		tv_getyan = (TextView) findViewById(R.id.tv_getyan);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_goregister = (TextView) findViewById(R.id.tv_goregister);
	}
	private Handler handler;

	
	private void initData() {
		context = this;
		app =(MyApp) this.getApplicationContext();
	}
	/*获取注册验证码*/
	public void HttpGetYanCode2() {
		// GET variant of the code request, with the phone number appended to the query string.
		// Non-200 success posts the error text (4), null data posts 3, otherwise 1 starts the
		// countdown, and unparseable JSON posts 5.
		final String url = app.getWebConfig()+"/appuser/json/regVerifi"+app.versioncode
				+ "1&clerkphone="+tv_phone.getText().toString().trim();
		Util.isOutLog("注册获取验证码",url,myApp.isLogOut);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String str = HttpUtils.doGet(url, context);
				Util.isOutLog("注册获取验证码",str,myApp.isLogOut);
				try {
					JSONObject jobj = new JSONObject(str);
					if (jobj.getInt("success") != 200) {
						Message msg = new Message();
						msg.arg1 = 4;
						msg.obj = jobj.getString("errormsg");
						handler.sendMessage(msg);
						flag=0;
					} else {
						if (jobj.isNull("data")) {
							Message msg = new Message();
							msg.arg1 = 3;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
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
	/*获取注册验证码*/
	public void HttpGetYanCode() {
		// POST-form variant: sends the phone number, the device id and a token, and starts the
		// countdown only when the server's success value is the string "200".
		final String phone1=tv_phone.getText().toString().trim();
		final String url = app.getWebConfig()+"/appuser/json/regVerifi"+app.versioncode
				+ "1";
		HashMap<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("clerkphone",phone1);
		paramsmap.put("deviceid",deviceid);
		// The token is the MD5 of the device id followed by the phone number, with no separator.
		paramsmap.put("token",MD5.MD5Encode(deviceid+phone1));
		RequestManager.getInstance(context).requestAsyn(url, RequestManager.TYPE_POST_FORM, paramsmap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("code--result",result.toString());
				Message msg=new Message();
				try {
					JSONObject  jsonObject=new JSONObject(result.toString());
					if(jsonObject.getString("success").equals("200")){
						msg.arg1=1;
						handler.sendMessage(msg);
					}else {
						msg.obj=jsonObject.getString("errormsg");
						msg.arg1=4;
						handler.sendMessage(msg);
						flag=0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					flag=0;
					msg.arg1=5;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onReqFailed(String errorMsg) {
				// Clears the guard so the user can request a code again.
				flag=0;
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/*注册*/
	public void commitRegister() {
		// Phone number and code go URL-encoded in the query string; the password is sent
		// separately in the POST body.
		final String url = app.getWebConfig()+"/appuser/json/regester"+app.versioncode
				+ "1&clerkphone="+app.UrlEncode(tv_phone.getText().toString())+
				"&code="+app.UrlEncode(tv_yancode.getText().toString());
		final String body = "&password="+app.UrlEncode(tv_code.getText().toString());

		// 日志中不输出密码
		Util.isOutLog("注册账号",url,myApp.isLogOut);
		new Thread(new Runnable() {
			 
			@Override
			public void run() {
				String str = HttpUtils.doPost(url, body);
				try {
					JSONObject jobj = new JSONObject(str);
					if (jobj.getInt("success") != 200) {
						
						Message msg = new Message();
						msg.arg1 = 4;
						msg.obj = jobj.getString("errormsg");
						handler.sendMessage(msg);
					} else {
						if (jobj.isNull("data")) {
							Message msg = new Message();
							msg.arg1 = 3;
							handler.sendMessage(msg);
						} else {
							JSONObject jo =jobj.getJSONObject("data");
							String uid=jo.getString("uid");
							SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
							// Each setting is committed on its own, so a parse failure partway
							// through can leave some keys written and others not.
							userInfo.edit().putString("uid",uid).commit();
							userInfo.edit().putString("userphone",tv_phone.getText().toString().trim()).commit();

							userInfo.edit().putString("pass",tv_code.getText().toString().trim()).commit();
							Message msg = new Message();
							// Registration alone does not open the app; message 10 chains into
							// login() on the UI thread.
							msg.arg1 = 10;
							handler.sendMessage(msg);
						}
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
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Clears the stored uid before closing, so later reads of "uid" get an empty string.
		case R.id.close:
			SharedPreferences sPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
			sPreferences.edit().putString("uid","").commit();

			finish();
			break;

		case R.id.tv_getyan:
			// Only the first tap while flag is 0 sends a request.
			if (flag==0) {
				HttpGetYanCode();//获取验证码
				flag=1;
			}
			break;
		case R.id.tv_goregister:
			Log.e("register","register");
			if (!Util.isFastDoubleClick()){
				// Passwords shorter than 6 characters are rejected locally, before the progress
				// dialog is shown or any request is made.
				if (tv_code.getText().toString().length()<6){
					Toast.makeText(this,"密码不能低于6位",Toast.LENGTH_SHORT).show();
				}else {
					customProgressDialog.show();
					commitRegister();
				}
			}
			break;
		case R.id.tv_login:
			Intent intent=new Intent(context,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	public  boolean checkSureCode(){
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the login screen instead of simply closing this one.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent(context,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		// Returns true for every key, so all key events, not just Back, are consumed here.
		return true;
	}

	/**
	 * Logs in with the phone number and password from the form. On success it stores the profile
	 * in "userInfo" and posts 6; a "101" reply posts 9, a timeout posts 123, and malformed JSON
	 * posts 5.
	 */
	private void login(){
		String gtid = "";
		try {
			// If the UUID lookup throws, the exception is ignored and the client id stays empty.
			DeviceUuidFactory uuidFactory = new DeviceUuidFactory(getApplicationContext());
			gtid = uuidFactory.getDeviceUuid().toString();
			myApp.setGtId(gtid);
		}catch(Exception e){

		}
		String xiaomiid = "";

		final String id = gtid;
		Thread th =new Thread(){
			@Override
			public void run() {
				super.run();
				// Trims the values and removes every '%' and space before URL-encoding. For
				// example, " 138 00 " becomes "13800".
				String name = tv_phone.getText().toString().trim().replaceAll("%", "").replace(" ", "");
				String pwd = tv_code.getText().toString().trim().replaceAll("%", "").replace(" ", "");
				String url = myApp.getWebConfig()+"/appuser/json/login"+myApp.versioncode+"1";
				String pram = "&username="+Util.Urlencode(name)+"&password="+Util.Urlencode(pwd)+"&clientid="+id+"&xmuserid="+xiaomiid;
				String str = HttpUtils.doPost(url, pram);

				Message msg = new Message();
				// The HTTP helper signals a timeout with the literal string "timeout" rather than
				// an exception.
				if("timeout".equals(str)){
					Message msg23 = new Message();
					msg23.arg1 = 123;
					handler.sendMessage(msg23);
				}else{
					// 日志中不输出密码
					Util.isOutLog("登录",url,myApp.isLogOut);
				try {
					System.out.println("登录返回内容    "+str);
					JSONObject json = new JSONObject(str);
					// Only "101" is treated as failure; any other success value falls through to
					// parsing data.userinfo.
					if (json.getString("success").equals("101")){
						Util.dismisDialog();
						msg.obj = json.getString("errormsg");
						msg.arg1 = 9;
						handler.sendMessage(msg);
					} else{
						// A missing key anywhere in userinfo or bindinfo throws JSONException,
						// which is reported as message 5.
						json = json.getJSONObject("data").getJSONObject("userinfo");
						SharedPreferences userInfo=getSharedPreferences("userInfo",MODE_PRIVATE);
						userInfo.edit().putString("uid",json.getString("clerkid")).commit();
						userInfo.edit().putString("username",json.getString("clerkname")).commit();
						userInfo.edit().putString("stationphone",json.getString("stationphone")).commit();
						userInfo.edit().putString("pass",pwd).commit();
						userInfo.edit().putString("stationid",json.getString("stationid")).commit();
						userInfo.edit().putString("psgroupid",json.getString("psgroupid")).commit();
						userInfo.edit().putString("ghtsmusic",json.getString("ghtsmusic")).commit();
						userInfo.edit().putString("is_work",json.getString("is_work")).commit();
						userInfo.edit().putString("canuse",json.getString("canuse")).commit();
						userInfo.edit().putString("erronreason",json.getString("reason")).commit();
						userInfo.edit().putString("kefu_phone",json.getString("kefu_phone")).commit();
						userInfo.edit().putString("report_time",json.getString("report_time")).commit();
						userInfo.edit().putString("clerklogo",json.getString("clerklogo")).commit();
						JSONObject json1 =json.getJSONObject("bindinfo");
						userInfo.edit().putString("is_Bond",json1.getString("is_Bond")).commit();
						userInfo.edit().putString("part_deposit",json1.getString("part_deposit")).commit();
						userInfo.edit().putString("Bond_text",json1.getString("Bond_text")).commit();
						userInfo.edit().putString("Bond_cost",json1.getString("Bond_cost")).commit();
						userInfo.edit().putString("Bond_rule",json1.getString("Bond_rule")).commit();
						userInfo.edit().putString("Bond_status",json1.getString("Bond_status")).commit();
						String clerkid =json.getString("clerkid");
						// One Message object serves every branch of this thread, and each path
						// sends it at most once.
						msg.arg1 =6;
						Util.dismisDialog();
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 5;
					Util.dismisDialog();
					handler.sendMessage(msg);
				}

				}
			}
			@Override
			public synchronized void start() {
				super.start();
			}
		};
		th.start();
	}
	/**
	 * Fetches all orders for the stored uid and password, builds a BillBean for each, adds
	 * distances from the app's current position, and saves each bean through DBUtil. It posts 22
	 * on success or 123 on a timeout or parse failure.
	 */
	private void getorder(){
		Thread th =new Thread(){
			@Override
			public void run() {
				super.run();
				SharedPreferences preferences = context.getSharedPreferences("userInfo",MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pass = preferences.getString("pass", "");
				// The uid is appended directly after the version code in the path, and the
				// password goes in the body.
				String url = myApp.getWebConfig()+"/appuser/json/psallorderlists"+myApp.versioncode+uid;
				String pram = "&pwd="+Util.Urlencode(pass);
				String str = HttpUtils.doPost(url, pram);
				if("timeout".equals(str)){
					Message msg23 = new Message();
					msg23.arg1 = 123;
					handler.sendMessage(msg23);
				}else{

					// 日志中不输出密码
					Util.isOutLog("所有订单",url,myApp.isLogOut);
					Util.isOutLog("所有订单",str,myApp.isLogOut);
				Message msg = new Message();
				try {
					JSONObject json = new JSONObject(str);
					if (json.getString("success").equals("101")){
						Util.dismisDialog();
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else{
						Util.dismisDialog();
						json = json.getJSONObject("data");
						JSONArray bta = json.getJSONArray("templist");
						// Each entry in data.templist becomes one bean marked with frag "0".
						for (int i=0;i<bta.length();i++){
							BillBean bb = new BillBean();
							bb.setFrag("0");
							bb.setOrderid(bta.getJSONObject(i).getString("orderid"));
							bb.setId(bta.getJSONObject(i).getString("number"));
							bb.setSdTime(bta.getJSONObject(i).getString("time_waitpost"));
							bb.setTargeyu(bta.getJSONObject(i).getString("ordertype"));
							bb.setTargepai(bta.getJSONObject(i).getString("time_send"));
							bb.setTargeping(bta.getJSONObject(i).getString("sourcename"));
							bb.setLat(bta.getJSONObject(i).getString("bizlat"));
							bb.setLng(bta.getJSONObject(i).getString("bizlng"));
							bb.setShopname(bta.getJSONObject(i).getString("bizname"));
							bb.setShopaddr(bta.getJSONObject(i).getString("bizaddress"));
							bb.setComaddr(bta.getJSONObject(i).getString("receiver_address"));
							bb.setRlat(bta.getJSONObject(i).getString("receiver_lat"));
							bb.setRlng(bta.getJSONObject(i).getString("receiver_lng"));
							bb.setReceivername(bta.getJSONObject(i).getString("receiver_name"));
							bb.setFukuan(bta.getJSONObject(i).getString("goodspaytype"));
							bb.setCost(bta.getJSONObject(i).getString("goodscost"));
							bb.setCostyong(bta.getJSONObject(i).getString("clerk_cost"));
							bb.setShopphone(bta.getJSONObject(i).getString("bizphone"));
							bb.setComphone(bta.getJSONObject(i).getString("receiver_phone"));
							bb.setIs_shoporder(bta.getJSONObject(i).getString("is_shoporder"));
							bb.setPing(bta.getJSONObject(i).getString("is_ping"));
							bb.setGoodsfee(bta.getJSONObject(i).getString("goodsfee"));
							bb.setGoodscost(bta.getJSONObject(i).getString("goodscost"));
							bb.setStatus(bta.getJSONObject(i).getString("status"));
							bb.setOther(bta.getJSONObject(i).getString("other"));
							bb.setTipcost(bta.getJSONObject(i).getString("tipcost"));
							bb.setPaystatus(bta.getJSONObject(i).getString("paystatus"));
							bb.setOrderdet(bta.getJSONObject(i).getString("orderdet"));
							bb.setStatusname(bta.getJSONObject(i).getString("statusname"));
							// The shop coordinates arrive as strings; Double.valueOf throws
							// NumberFormatException on a non-numeric value, which the catch below
							// handles.
							double d = getDistanceFromXtoY(myApp.getLat(),myApp.getLng(),Double.valueOf(bb.getLat()),Double.valueOf(bb.getLng()));
							// Rounds to two decimals. For example, 1.23456 becomes 123.456, which
							// rounds to 123, giving 1.23.
							bb.setShopdis(""+ (double) Math.round(d * 100) / 100);
							double dd= getDistanceFromXtoY(myApp.getLat(),myApp.getLng(),Double.valueOf(bb.getRlat()),Double.valueOf(bb.getRlng()));
							bb.setComdis(""+ (double) Math.round(dd * 100) / 100);
							DBUtil.insertData(context,bb);
						}
						Log.e("当前位置的经纬度",myApp.getLat()+"      lat=lng     "+myApp.getLng());
						msg.arg1 =22;
						handler.sendMessage(msg);
					}
				} catch (JSONException | NumberFormatException e) {
					Util.dismisDialog();
					e.printStackTrace();
					msg.arg1 = 123;
					handler.sendMessage(msg);
				}
				}
			}
			@Override
			public synchronized void start() {
				super.start();
			}
		};
		th.start();
	}
	/**
	 * Spherical law of cosines: converts degrees to radians, takes the central angle between the
	 * two points, and scales it by 6366.0.
	 */
	public static double getDistanceFromXtoY(double lat_a, double lng_a, double lat_b, double lng_b) {
		double pk = 180 / Math.PI;

		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;

		// t1 + t2 equals cos(a1)·cos(b1)·cos(a2 − b2), the longitude-difference term of the
		// formula.
		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		// For identical points the sum is cos²a1 + sin²a1 = 1, so acos gives 0 and the distance is
		// 0.
		double tt = Math.acos(t1 + t2 + t3);
		return 6366.0 * tt;
	}


}
