/*
 * Shows the business districts of one district and saves the one the user taps as the default
 * address. onCreate reads the district id from the launching intent, binds the views and starts a
 * worker thread. That thread posts to the getbizdistrict endpoint with the stored uid and
 * password, fills bizdistricbeans, and reports to the handler through msg.arg1. Code 1 means the
 * server returned an error: "nologin" opens the login screen and any other text is toasted. Code 2
 * means the data is ready and attaches the adapter, and code 3 means the reply could not be
 * parsed. The adapter and the click listener both read bizdistricbeans by list position.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.BizDistricBean;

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
 * 商圈
 */
public class BizDistrictActivity extends Activity implements View.OnClickListener {
	private ListView listview;
	private ImageView close;
	private MyAdapter adapter;
	/**
	 * Taken from the "districid" intent extra. It is null if the extra is absent, and urlEncode
	 * then sends it as the text "null".
	 */
	private String districid;
	/**
	 * The worker thread appends to this list, and the adapter and item click read it, so a row
	 * position is also its index here.
	 */
	private List<BizDistricBean> bizdistricbeans;
	MyApp m = null;
	public static final int RESAULTCODE = 1;
	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs on that thread's looper and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				// On code 1, msg.obj holds the server's errormsg string; "nologin" is the only
				// value that triggers navigation instead of a toast.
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
				// A new adapter is built over the already filled list, so every row appears at
				// once.
				adapter = new MyAdapter();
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
		// Reuses the city screen layout, which supplies the close button and list view.
		setContentView(R.layout.activity_city);
		m = (MyApp) getApplicationContext();
		bizdistricbeans = new ArrayList<BizDistricBean>();
		districid = getIntent().getStringExtra("districid");
		initView();
		// The request starts before the listeners are attached, but rows only appear after code 2
		// reaches the handler, so a tap cannot arrive before data exists.
		getHttpData();
		initListener();
		initData();
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		listview = (ListView) findViewById(R.id.listview);

	}

	private void initData() {

	}

	private void initListener() {
		close.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				BizDistricBean bizDistricBean = bizdistricbeans.get(position);
				 // Each key goes through its own editor and commit(), so these are four separate
				 // synchronous writes, all finished before finish() runs.
				 SharedPreferences sp = getSharedPreferences("defultaddress",	MODE_PRIVATE);
				 sp.edit().putString("cityname", bizDistricBean.getCityname()).commit();
				 sp.edit().putString("districtname", bizDistricBean.getDistrictname()).commit();
				 sp.edit().putString("bizdistrictname", bizDistricBean.getBizdistrictname()).commit();
				 sp.edit().putString("bizdistrictid", bizDistricBean.getBizdistrictid()).commit();
				 // No result intent is set, so the selection is passed on only through the
				 // "defultaddress" preferences.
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
		}
	}

	private void getHttpData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pwd = preferences.getString("pass", "");
				// The uid is concatenated straight after the version code with no separator; the
				// remaining parameters go in the POST body.
				String url = m.getWebConfig() + "/appuser/json/getbizdistrict" + m.versioncode + uid;
				String pram ="&pwd="+urlEncode(pwd)+"&districtid="+urlEncode(districid);
				// The logged URL shows districid unencoded, unlike the body that is actually sent.
				Util.isOutLog("获取商圈列表", url+"&districtid="+districid, m.isLogOut);
				String str=HttpUtils.doPost(url,pram);
				Message msg = new Message();
				try {
					JSONObject jsonobject = new JSONObject(str);
					// A "success" value of 101 is a failure. Any other value is treated as
					// success, and a missing key throws JSONException, which becomes code 3.
					if(jsonobject.getString("success").equals("101")){//101为请求失败，errormsg为原因
						Util.dismisDialog();
						msg.obj = jsonobject.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}else{
						// Each item must contain all eleven keys read below; one missing key
						// aborts the whole parse with code 3.
						JSONArray lists = jsonobject.getJSONObject("data").getJSONArray("nopage_lists");
						for (int i = 0; i < lists.length(); i++) {
							BizDistricBean bizdistricbean = new BizDistricBean();
							bizdistricbean.setCityid(lists.getJSONObject(i).getString("cityid"));
							bizdistricbean.setCityname(lists.getJSONObject(i).getString("cityname"));
							// This reply spells the key "pingyin", unlike the city list, which
							// uses "pinyin".
							bizdistricbean.setPinyin(lists.getJSONObject(i).getString("pingyin"));
							bizdistricbean.setAllianceid(lists.getJSONObject(i).getString("allianceid"));
							bizdistricbean.setAlliancename(lists.getJSONObject(i).getString("alliancename"));
							bizdistricbean.setBizdistrictid(lists.getJSONObject(i).getString("bizdistrictid"));
							bizdistricbean.setBizdistrictname(lists.getJSONObject(i).getString("bizdistrictname"));
							bizdistricbean.setDistrictid(lists.getJSONObject(i).getString("districtid"));
							bizdistricbean.setDistrictname(lists.getJSONObject(i).getString("districtname"));
							bizdistricbean.setStationid(lists.getJSONObject(i).getString("stationid"));
							bizdistricbean.setStationname(lists.getJSONObject(i).getString("stationname"));
							bizdistricbeans.add(bizdistricbean);
						}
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
	 * String.valueOf turns null into "null". The text is then form-encoded as UTF-8, so a space
	 * becomes "+" and "&" becomes "%26". If the charset were rejected, the raw text would be
	 * returned.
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
	 * getItem returns null and getItemId returns 0, so callers must use the position to reach
	 * bizdistricbeans.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bizdistricbeans.size();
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
			// A new row view is inflated only when none is being recycled; a reused row carries
			// its ViewHolder in its tag.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(m, R.layout.item_city, null);
				holder.tvcity = (TextView) convertView.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvcity.setText(bizdistricbeans.get(position).getBizdistrictname());
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView tvcity;
	}

}
