/*
 * Lets the user pick an opening bank, either from the full list or from a name search, and returns
 * the chosen name to the caller. Both fetch methods post to the getbanklist endpoint with the
 * stored uid and password; the search also sends the trimmed search text as "name". Each worker
 * parses "banklist" into a new list and passes it in msg.obj with code 2. The handler then
 * replaces bankbeans and rebuilds the adapter, so a search result fully replaces the list shown.
 * Codes 1 and 3 work as in the other list screens: a server error message or login redirect, and a
 * parse failure. A tapped row returns its name in the "kaihuhang" extra with result code
 * RESAULTCODE.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.BankBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * 开户行
 */
public class CheckKaihuhActivity extends Activity implements View.OnClickListener {
	private ListView listview;
	private List<BankBean> bankbeans;
	private ImageView close;
	private TextView tvtop;
	private MyAdapter adapter;
	MyApp m = null;
	private ImageView search;
	private EditText bankname;
	/**
	 * Passed to setResult when a bank is chosen, so the caller can tell this result apart from a
	 * cancel.
	 */
	public static final int RESAULTCODE = 1;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				if(msg.obj.toString().equals("nologin")){
					System.out.println("未登陆处");
					Intent intent = new Intent();
					intent.setClass(m,LoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(m, msg.obj.toString(),Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Unchecked cast; only the fetch workers send code 2, and they always put a
				// List<BankBean> in obj.
				bankbeans = (List<BankBean>) msg.obj;
				adapter = new MyAdapter();
				// The list reference is swapped here on the handler's thread, so the adapter never
				// sees a list still being filled.
				listview.setAdapter(adapter);
				break;
			case 3:
				Toast.makeText(m, R.string.http_Exception,	Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkkaihuh);
		m = (MyApp) getApplicationContext();
		// Starts empty so the list is never null before the first reply replaces it.
		bankbeans = new ArrayList<BankBean>();
		initView();
		getHttpData();
		initListener();
		initData();
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		bankname = (EditText) findViewById(R.id.et_bankname);
		search = (ImageView) findViewById(R.id.img_search);
		tvtop = (TextView) findViewById(R.id.tv_toplistview);
		listview = (ListView) findViewById(R.id.listview);

	}

	private void initData() {
		

	}

	private void initListener() {
		close.setOnClickListener(this);
		search.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the list currently attached, which is either the full list
				// or the last search result.
				String kaihuhang = bankbeans.get(position).getName();
				Intent intent = new Intent();
				intent.putExtra("kaihuhang", kaihuhang);
				// Only the bank name is returned; the id and type parsed into the bean are not put
				// in the intent.
				setResult(RESAULTCODE, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.img_search:
			// The heading changes to "搜索结果" at once, before the search reply arrives; if the reply
			// fails, the earlier rows stay under that heading.
			getHttpData2();
			tvtop.setText("搜索结果");
			break;
		}
	}

	// 获取开户行列表
	private void getHttpData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("userInfo",MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pwd = preferences.getString("pass", "");
				String url = m.getWebConfig() + "/appuser/json/getbanklist" + m.versioncode + uid;
				String param ="&pwd="+urlEncode(pwd);
				Util.isOutLog("获取开户行",url, m.isLogOut);
				String str=HttpUtils.doPost(url,param);
				Message msg = new Message();
				try {
					JSONObject jsonobject = new JSONObject(str);
					// As in the other screens, any value other than 101 is parsed as data, and
					// missing keys end in code 3.
					if(jsonobject.getString("success").equals("101")){//101为请求失败，errormsg为原因
						Util.dismisDialog();
						msg.obj = jsonobject.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}else{
						JSONArray banklist = jsonobject.getJSONObject("data").getJSONArray("banklist");
						List<BankBean> beans = new ArrayList<BankBean>();// 在主线程中换入列表
						for (int i = 0; i < banklist.length(); i++) {
							BankBean bankbean = new BankBean();
							bankbean.setName(banklist.getJSONObject(i).getString("name"));
							bankbean.setId(banklist.getJSONObject(i).getString("id"));
							bankbean.setType(banklist.getJSONObject(i).getString("type"));
							beans.add(bankbean);
						}
						msg.obj = beans;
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
	
	// 获取开户行列表通过名称
	private void getHttpData2() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The search text is read when the worker starts, so edits made after tapping
				// search do not affect this request.
				String searchbank=bankname.getText().toString().trim();
				SharedPreferences preferences = getSharedPreferences("userInfo",MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pwd = preferences.getString("pass", "");
				String url = m.getWebConfig() + "/appuser/json/getbanklist" + m.versioncode + uid;
				// An empty search sends "name=" with no value; the server decides what that
				// matches.
				String param ="&pwd="+urlEncode(pwd)+"&name="+urlEncode(searchbank);
				
				String str=HttpUtils.doPost(url,param);
				// Logged after the request returns, so the log line appears only once doPost has
				// finished.
				Util.isOutLog("根据银行名字获取开户行",url+"&name="+searchbank, m.isLogOut);
				Message msg = new Message();
				try {
					JSONObject jsonobject = new JSONObject(str);
					if(jsonobject.getString("success").equals("101")){//101为请求失败，errormsg为原因
						Util.dismisDialog();
						msg.obj = jsonobject.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}else{
						JSONArray banklist = jsonobject.getJSONObject("data").getJSONArray("banklist");
						List<BankBean> beans = new ArrayList<BankBean>();// 在主线程中换入列表
						for (int i = 0; i < banklist.length(); i++) {
							BankBean bankbean = new BankBean();
							bankbean.setName(banklist.getJSONObject(i).getString("name"));
							bankbean.setId(banklist.getJSONObject(i).getString("id"));
							bankbean.setType(banklist.getJSONObject(i).getString("type"));
							beans.add(bankbean);
						}
						msg.obj = beans;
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
	 * A null value becomes "null" before UTF-8 form encoding; the raw text is returned only if the
	 * charset is rejected.
	 */
	private static String urlEncode(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Reads bankbeans on every call, so it shows whichever list the handler most recently swapped
	 * in.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bankbeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(m, R.layout.item_bank, null);
				holder.tvbank = (TextView) convertView.findViewById(R.id.tv_bank);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the bank name is shown on each row.
			holder.tvbank.setText(bankbeans.get(position).getName());
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView tvbank;
	}

}
