/*
 * Lists the districts of the city whose id arrives as the "cityid" extra, and opens
 * BizDistrictActivity for the tapped row. onCreate starts a background request that parses
 * data.nopage_lists into districbeans and then signals the handler; the handler attaches the
 * adapter only on code 2, so the list appears once the download has been parsed.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.DistricBean;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class DistrictActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled by the worker thread before it sends code 2; the adapter reads it on the UI thread
	 * only after that.
	 */
	private List<DistricBean> districbeans;
	private MyAdapter adapter;
	private ImageView close;
	private ListView listview;
	private String cityid;
	MyApp m = null;
	public static final int RESAULTCODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		m = (MyApp) getApplicationContext();
		districbeans = new ArrayList<DistricBean>();
		// Sent unchanged as the cityid request parameter.
		cityid = getIntent().getStringExtra("cityid");
		initView();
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
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row position indexes districbeans directly, matching the adapter's order.
				String districid=districbeans.get(position).getDistrictid();
		        Intent intent = new Intent(DistrictActivity.this, BizDistrictActivity.class);
		        intent.putExtra("districid", districid);
		        startActivity(intent);
		        // Finishing here means going back from the next screen skips this list.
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
				SharedPreferences sp1 = getSharedPreferences("userInfo", MODE_PRIVATE);
	        	String uid= sp1.getString("uid", "");
	        	String pwd= sp1.getString("pass", "");
				StringBuilder sb = new StringBuilder(m.getWebConfig()+"/appuser/json/getdistrict"+m.versioncode+uid);
				String param = "&pwd="+Util.Urlencode(pwd)+"&cityid="+cityid;//设置参数
				// 日志中不输出密码
				String path = sb.toString() + "&cityid=" + cityid;
				Log.e(getClass().getName(), "getHttpData" + path);
				String str = HttpUtils.doPost(sb.toString(), param);
				Message msg = new Message();
				try {
					JSONObject jsonobject = new JSONObject(str);
					// "101" marks a server error whose text is in "errormsg".
					if(jsonobject.getString("success").equals("101")){
						Util.dismisDialog();
						msg.obj=jsonobject.getString("errormsg");
						msg.arg1=1;
						handler.sendMessage(msg);
					}else{
						// Each array entry must have all seven string keys; a missing one throws
						// JSONException and sends code 3.
						JSONObject dateobject=jsonobject.getJSONObject("data");
						JSONArray array=dateobject.getJSONArray("nopage_lists");
						for(int i=0;i<array.length();i++){
							DistricBean districbean = new DistricBean();
							districbean.setCityid(array.getJSONObject(i).getString("cityid"));
							districbean.setCityname(array.getJSONObject(i).getString("cityname"));
							districbean.setPinyin(array.getJSONObject(i).getString("pinyin"));
							districbean.setDistrictid(array.getJSONObject(i).getString("districtid"));
							districbean.setDistrictname(array.getJSONObject(i).getString("districtname"));
							districbean.setAllianceid(array.getJSONObject(i).getString("allianceid"));
							districbean.setAlliancename(array.getJSONObject(i).getString("alliancename"));
							districbeans.add(districbean);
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
	 * Codes: 1 server error text, 2 list ready, 3 parse failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 2:
				adapter = new MyAdapter();
				listview.setAdapter(adapter);
				break;
			case 3:
				Toast.makeText(m,R.string.http_Exception, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The server text "nologin" opens the login screen; any other error text is shown
				// as a toast.
				if (msg.obj.toString().equals("nologin")) {
					System.out.println("未登陆处");
					Intent intent = new Intent();
					intent.setClass(m, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(m, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	private class ViewHolder {
		public TextView tvcity;
	}
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return districbeans.size();
		}
		/**
		 * getItem and getItemId return placeholders; the click listener reads districbeans itself,
		 * so it does not use them.
		 */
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
			// Recycled rows reuse the holder stored as the view's tag instead of looking up the
			// TextView again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(m, R.layout.item_city, null);
				holder.tvcity=(TextView) convertView.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvcity.setText(districbeans.get(position).getDistrictname());
			return convertView;
		}
	}
}
