/*
 * Shows a list of help notices in one of two categories, chosen with two tab labels that recolour
 * themselves and swap an underline. Each tab tap sets cate and calls getorder, which on a new
 * thread posts the saved user id and password with the category, parses the notice list and sends
 * it to the static handler h. The handler, built in onCreate before the first fetch, installs a
 * new adapter on the UI thread and opens NoticdeActivity with the id of a tapped notice.
 */
package com.zennetix.ps;

import adapter.HelpAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Notic;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class HelpActivity extends Activity implements View.OnClickListener {

	MyApp m = null;
	private TextView tv1, tv2;
	private LinearLayout ll;
	private Context context;
	ListView lv;
	/**
	 * Category sent to the server: "2" for the first tab, which is also the initial one, and "3"
	 * for the second.
	 */
	private String cate = "2";
	private List<Notic> templs;
	View v1, v2;

	/**
	 * Static so the fetch thread can reach it; it is reassigned on each onCreate, so the newest
	 * instance's handler receives every reply.
	 */
	public static Handler h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		context = this;

		m = (MyApp) getApplicationContext();

		// Registers this screen in the application-wide activity list kept by MyApp.
		ArrayList<Activity> list = m.getActivity();
		list.add(this);

		templs = new ArrayList<Notic>();

		initLayout();

		ll = (LinearLayout) findViewById(R.id.closebtn);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must be assigned before getorder below, because the fetch thread sends to h.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1: // 服务器回复错误信息
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// the list filled by this reply's thread: the shown one changes on this thread only
					templs = (List<Notic>) msg.obj;
					HelpAdapter ba = new HelpAdapter(context, templs);
					lv.setAdapter(ba);
					ba.notifyDataSetChanged();
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Intent i = new Intent(context,
									NoticdeActivity.class);
							// arg2 is the tapped row position, used as an index into the list that
							// backs the current adapter.
							i.putExtra("id", templs.get(arg2).getId());
							startActivity(i);
						}
					});
					break;

				case 4:
					Toast.makeText(context, "数据获取失败,将检查网络连接或者联系客服",
							Toast.LENGTH_SHORT).show();
					break;
				case 10:
					Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		};
		getorder();
	}

	public void initLayout() {
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		ll = (LinearLayout) findViewById(R.id.closebtn);
		v1 = findViewById(R.id.line1);
		v2 = findViewById(R.id.line2);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.listView);
	}

	/**
	 * Returns both tabs to grey and hides both underlines, so onClick only has to highlight the
	 * selected tab.
	 */
	public void resetColor() {
		tv1.setTextColor(Color.rgb(56, 56, 56));
		tv2.setTextColor(Color.rgb(56, 56, 56));
		v1.setBackgroundColor(Color.rgb(56, 56, 56));
		v2.setBackgroundColor(Color.rgb(56, 56, 56));
		v2.setVisibility(View.GONE);
		v1.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv1:
			resetColor();
			v1.setVisibility(View.VISIBLE);
			tv1.setTextColor(Color.rgb(1, 205, 136));
			v1.setBackgroundColor(Color.rgb(1, 205, 136));
			cate = "2";
			getorder();
			break;
		case R.id.tv2:
			resetColor();
			tv2.setTextColor(Color.rgb(1, 205, 136));
			v2.setVisibility(View.VISIBLE);
			v2.setBackgroundColor(Color.rgb(1, 205, 136));
			cate = "3";
			getorder();
			break;
		case R.id.closebtn:
			finish();
			break;
		default:
			break;
		}
	}

	private void getorder() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg;
				List<Notic> ls = new ArrayList<Notic>();
				SharedPreferences preferences = context.getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				String uid = preferences.getString("uid", ""); // 获取保存的用户ID
				String pass = preferences.getString("pass", ""); // 获取保存的密码
				// The user id is appended directly after the version part of the URL, while the
				// category and the URL-encoded password go in the POST body.
				String url = m.getWebConfig() + "/news/json/lists"
						+ m.versioncode + uid;
				String pram = "&cate=" + cate + "&pwd=" + Util.Urlencode(pass);
				String ret = HttpUtils.doPost(url, pram);
				msg = new Message();

				try {

					System.out.println(ret);
					JSONObject json = new JSONObject(ret);

					// Only success "101" is treated as an error reply; any other value is parsed
					// as data.lists, and a missing key there falls into the JSON error branch 4.
					if (json.getString("success").equals("101")) {
						Util.dismisDialog(); // 关闭加载框
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else {

						JSONArray bta = json.getJSONObject("data").getJSONArray(
								"lists");

						for (int i = 0; i < bta.length(); i++) {
							Notic bb = new Notic();

							bb.setId(bta.getJSONObject(i).getString("id"));
							bb.setTitle(bta.getJSONObject(i)
									.getString("title"));
							ls.add(bb);
						}

						// Each request builds a fresh list and hands it to the UI thread, so this
						// thread never touches templs.
						msg.obj = ls;
						msg.arg1 = 2;
						h.sendMessage(msg);
					}

				} catch (JSONException e) { // json异常时
					e.printStackTrace();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			}

			@Override
			public synchronized void start() {
				super.start();
			}
		}.start();
	}

}
