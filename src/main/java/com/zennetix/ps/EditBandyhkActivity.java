/*
 * Shows the user's bound bank card and lets them open the card edit screen. getCardType runs on a
 * worker thread: it reads uid and password from the "userInfo" preferences, POSTs to the bankinfo
 * endpoint, and parses the reply into bankinfobean. It then sends a Message whose arg1 code tells
 * the main-thread handler to fill the views, show an error or open login. The fetch runs in
 * onCreate and again in onRestart.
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
import android.widget.TextView;
import android.widget.Toast;

import bean.BankInfoBean;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * 修改银行卡
 *
 */
public class EditBandyhkActivity extends Activity implements View.OnClickListener{
	private ImageView close;  //关闭页面
	private TextView bankname; //银行名称
	private TextView banknum;  //银行卡号
	private TextView banktype;  //卡类型
	private TextView edit;     // 编辑
	/**
	 * Written by the worker thread and read by the handler and onClick; it stays null until a
	 * "200" reply is parsed, so until then the edit button does nothing.
	 */
	private BankInfoBean bankinfobean;   //隶属银行卡的对象
	
	MyApp app=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editbangdingyhk);
		app=(MyApp) getApplicationContext();
		initView();
		getCardType();
		initListener();
		initData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads each time the activity returns from being stopped, for example after the edit
		// screen started in onClick closes, so the shown card is current.
		getCardType();
	}
	private void getCardType(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//获取本地用户信息 
				SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				// Both default to empty strings when nothing is stored, so the URL then ends right
				// after versioncode with no uid.
				String uid = preferences.getString("uid", "");
				String pwd = preferences.getString("pass", "");
				
				//获取解析地址
				String url = app.getWebConfig()+"/appuser/json/bankinfo"+app.versioncode+uid;
				String param = "&pwd="+Util.Urlencode(pwd);
				// the password is left out of the log
				Util.isOutLog("绑定的银行卡信息", url,app.isLogOut);
				String result = HttpUtils.doPost(url, param);
				Message msg = new Message();
				try {
					JSONObject object = new JSONObject(result);
					// A "101" reply forwards its errormsg; any other code besides "200" sends no
					// message, so the views keep their old text. A missing key or unparsable body
					// throws JSONException and lands in the catch.
					if (object.getString("success").equals("101")) {
						Util.dismisDialog();//取消DIALOG
						msg.obj = object.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else if (object.getString("success").equals("200")) {
						JSONObject data = object.getJSONObject("data");
						JSONObject info = data.getJSONObject("info");
						bankinfobean = new BankInfoBean();
						bankinfobean.setId(info.getString("id"));
						bankinfobean.setUserid(info.getString("userid"));
						bankinfobean.setUsertype(info.getString("usertype"));
						bankinfobean.setBankname(info.getString("bankname"));
						bankinfobean.setCardnum(info.getString("cardnum"));
						bankinfobean.setBankaccount(info.getString("bankaccount"));
						bankinfobean.setShowbankinfo(info.getString("showbankinfo"));
						bankinfobean.setShowtxinfo(info.getString("showtxinfo"));
						bankinfobean.setShowtip(info.getString("showtip"));
						bankinfobean.setShowcardnum(info.getString("showcardnum"));
						// Code 4 means bankinfobean is filled and the handler may read it.
						msg.arg1 = 4;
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
	
	private void initView(){
		close=(ImageView) findViewById(R.id.close);
		bankname=(TextView) findViewById(R.id.tv_bankname);
		banknum=(TextView) findViewById(R.id.tv_banknum);
		banktype=(TextView) findViewById(R.id.tv_banktype);
		edit=(TextView) findViewById(R.id.tv_edit);
	}
	
	private void initData(){
		
	}
	private void initListener(){
		close.setOnClickListener(this);
		edit.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
       case R.id.tv_edit://重新编辑
			if (bankinfobean == null) {// 银行卡信息未取到
				break;
			}
			Intent intent=new Intent(app, BangyhkActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("name",bankinfobean.getBankname());
			bundle.putString("num",bankinfobean.getCardnum());
			// The "type" extra carries bankaccount, the same value shown in the card-type view.
			bundle.putString("type",bankinfobean.getBankaccount());
			intent.putExtra("bundle", bundle);
			intent.putExtra("flag", "0");
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 is a server error (an errormsg of "nologin" opens LoginActivity, otherwise
			// the text is toasted), 3 is a parse failure, 4 is data ready.
			switch (msg.arg1) {
			case 1:
				if (msg.obj.toString().equals("nologin")) {
					System.out.println("未登陆处");
					Intent intent=new Intent();
					intent.setClass(app, LoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(app, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				Toast.makeText(app, R.string.http_Exception, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				bankname.setText(bankinfobean.getBankname());
				// The display form showcardnum is shown here; the full cardnum is only passed on
				// to the edit screen.
				banknum.setText(bankinfobean.getShowcardnum());
				banktype.setText(bankinfobean.getBankaccount());
				break;
			}

		}

	};
}
