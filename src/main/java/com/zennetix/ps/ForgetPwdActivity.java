/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code, types it in and submits both. Network work runs off the UI thread and reports
 * back by posting Messages whose arg1 picks a branch in the shared handler, which updates views,
 * shows errors or moves on. A successful submit stores the returned clerkid in a field and then
 * hands it to ResetPwdActivity before this screen closes. The send-code button is also driven by a
 * self-rescheduling countdown kept in limitTime, which the phone-number watcher checks so the
 * button stays disabled while a countdown runs.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gh.ts.DeviceUuidFactory;

import java.util.HashMap;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.MD5;
import utils.RequestManager;
import utils.Util;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	/**
	 * Device UUID, set once in onCreate; it is sent with the code request and mixed into its
	 * token.
	 */
	private String deviceid;
	private Context context;
	private MyApp app;
	private String clerkid;
	private MyApp m;

	private ImageView close;
	private TextView phonum, code, getcode, commit;
	/**
	 * Countdown length in seconds. limitTime equals Time only while no countdown is running, and
	 * the phone watcher relies on that equality to decide whether the send-code button may be
	 * tapped.
	 */
	private int Time = 60;
	private int limitTime = Time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwdforyannum);
		m = (MyApp) getApplicationContext();

		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(
				getApplicationContext());
		deviceid = uuidFactory.getDeviceUuid().toString(); // 获取设备id

		initData();

		close = (ImageView) findViewById(R.id.close);
		phonum = (TextView) findViewById(R.id.tv_phonenum);
		code = (TextView) findViewById(R.id.et_yancode);
		getcode = (TextView) findViewById(R.id.tv_getyan);
		commit = (TextView) findViewById(R.id.commit);

		// Listeners are attached only after every view is looked up, since initListener
		// dereferences close, getcode, commit, phonum and code.
		initListener();
	}

	private void initData() {

		context = this;
		app = (MyApp) getApplicationContext();

	}

	private void initListener() {
		
		close.setOnClickListener(this);
		getcode.setOnClickListener(this);
		commit.setOnClickListener(this);

		phonum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A non-empty phone number re-enables the send-code button only when no countdown
				// is running; an empty one always disables and greys it.
				if (!s.toString().equals("")) {

					getcode.setClickable(limitTime == Time);// 倒计时中不可再点
					getcode.setBackgroundResource(R.drawable.line_green_getcode);
					getcode.setTextColor(context.getResources().getColor(R.color.white));
				} else {

					getcode.setClickable(false);
					getcode.setTextColor(context.getResources().getColor(
							R.color.c7c7c7));
					getcode.setBackgroundResource(R.drawable.line_wilhtbold_rect);
				}

				// Submit is enabled only when both the phone number and the code are non-empty;
				// the code watcher below applies the same rule, so either field can be the last
				// one edited.
				if (!code.getText().toString().equals("")
						&& !s.toString().equals("")) {
					commit.setClickable(true);
					commit.setBackgroundResource(R.drawable.line_green_getcode);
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

		code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!phonum.getText().toString().equals("")
						&& !s.toString().equals("")) {
					commit.setClickable(true);
					commit.setBackgroundResource(R.drawable.line_green_getcode);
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

	/**
	 * Created on the main thread without an explicit Looper, so every branch runs on the UI
	 * thread; worker threads and callbacks only choose a branch through msg.arg1.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			// Countdown tick: branches 1 and 2 alternate, with 2 decrementing and scheduling 1 a
			// second later. With Time 60 the button reads 60s, 59s, down to 0s; the next decrement
			// gives -1, and the following tick restores limitTime and re-enables the button, about
			// 61 seconds after the request.
			case 1: // 验证码时间
				if (limitTime < 0) {

					// Putting limitTime back to Time is what lets the phone watcher treat the
					// button as idle again.
					limitTime = Time;
					getcode.setText("重新获取验证码");
					getcode.setClickable(true);
				} else {

					getcode.setClickable(false);
					getcode.setText(limitTime + "s重发");

					Message message = new Message();
					message.arg1 = 2;
					handler.sendMessage(message);

				}
				break;

			case 2: // 执行timer
				limitTime--;
				getcode.setClickable(false);
				Message message = new Message();
				message.arg1 = 1;
				handler.sendMessageDelayed(message, 1000);

				break;

			case 3: // 返回数据为空
				Toast.makeText(context, R.string.http_isNull,
						Toast.LENGTH_SHORT).show();
				break;

			case 4:
				Util.alertdialog(ForgetPwdActivity.this, "提示", msg.obj.toString());
				break;

			case 5:
				Toast.makeText(context, R.string.http_Exception, Toast.LENGTH_SHORT).show();
				break;

			// clerkid was written by the worker thread before this message was sent, so it is
			// already set when this branch reads it.
			case 6: // 下一步将id传到下个页面
				
				Intent intent = new Intent(context, ResetPwdActivity.class);
				intent.putExtra("clerkid", clerkid);
				startActivity(intent);
				finish();
				break;

			case 7:
				finish();
				break;

			case 8:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;

		case R.id.commit:
			Next();
			break;

		case R.id.tv_getyan:
			HttpGetYanCode();
			break;

		default:
			break;
		}
	}

	// 获取验证码
	public void HttpGetYanCode() {

		String phonenum = phonum.getText().toString().trim();
		String url = app.getWebConfig() + "/appuser/json/forgetsendPhone"
				+ app.versioncode + 1;
		HashMap<String, String> paramsmap = new HashMap<String, String>();

		paramsmap.put("phone", phonenum);
		paramsmap.put("deviceid", deviceid);
		// The token is the MD5 of the device id followed directly by the phone number.
		paramsmap.put("token", MD5.MD5Encode(deviceid + phonenum));

		RequestManager.getInstance(context).requestAsyn(url,
				RequestManager.TYPE_POST_FORM, paramsmap,
				new RequestManager.ReqCallBack() {

					@Override
					public void onReqSuccess(Object result) {
						Log.e("code--result", result.toString());
						JSONObject jsonObject;
						Message message = new Message();

						try {
							jsonObject = new JSONObject(result.toString());
							// success is compared as a string: "200" starts the countdown, any
							// other value shows errormsg in a dialog, and an unparseable reply
							// shows the generic error toast.
							if (jsonObject.getString("success").equals("200")) {

								message.arg1 = 1;
								handler.sendMessage(message);

							} else {
								message.obj = jsonObject.getString("errormsg");
								message.arg1 = 4;
								handler.sendMessage(message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							message.arg1 = 5;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 获取验证码
	public void HttpGetYanCode2() {

		// Unlike HttpGetYanCode, this variant sends the phone number as a GET query parameter
		// without device id or token, and reads the countdown length from the reply.
		final String url = app.getWebConfig() + "/appuser/json/forgetsendPhone"
				+ app.versioncode + 1 + "&phone="
				+ phonum.getText().toString().trim();
		Util.isOutLog("忘记密码的获取验证码", url, m.isLogOut);

		new Thread(new Runnable() {

			@Override
			public void run() {

				String ret = HttpUtils.doGet(url, context);

				try {

					JSONObject object = new JSONObject(ret);

					if (object.getInt("success") != 200) {

						Message message = new Message();
						message.arg1 = 4;
						message.obj = object.getString("errormsg");
						handler.sendMessage(message);

					} else {

						if (object.isNull("data")) {
							Message message = new Message();
							message.arg1 = 3;
							handler.sendMessage(message);
						} else {

							// Overwrites Time with the server's verifitime before the countdown
							// starts, so the reset in branch 1 uses the server value.
							Time = object.getJSONObject("data").getInt(
									"verifitime");

							Message message = new Message();
							message.arg1 = 1;
							handler.sendMessage(message);
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
					// 数据格式出错
					Message message = new Message();
					message.arg1 = 5;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

	// 找回密码第一步
	public void Next() {

		// Phone and code go into the query string as typed, only trimmed.
		final String url = app.getWebConfig() + "/appuser/json/forgetpwd"
				+ app.versioncode + 1 + "&phone="
				+ phonum.getText().toString().trim() + "&code="
				+ code.getText().toString().trim();
		Util.isOutLog("找回密码的下一步", url, m.isLogOut);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The request blocks, so it runs on a new thread; its results reach the UI only
				// through the handler.
				String ret = HttpUtils.doGet(url, context);

				try {

					JSONObject object = new JSONObject(ret);

					if (object.getInt("success") != 200) {

						Message message = new Message();
						message.arg1 = 4;
						message.obj = object.getString("errormsg");
						handler.sendMessage(message);

					} else {

						if (object.isNull("data")) {
							Message message = new Message();
							message.arg1 = 3;
							handler.sendMessage(message);
						} else {

							// The id is read from data.info.clerkid; a reply missing info or
							// clerkid throws JSONException and ends in branch 5.
							clerkid = object.getJSONObject("data")
									.getJSONObject("info").getString("clerkid");
							Message message = new Message();
							message.arg1 = 6;
							handler.sendMessage(message);

							
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
					// 数据格式出错
					Message message = new Message();
					message.arg1 = 5;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

}
