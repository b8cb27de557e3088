/*
 * Shows the system notification list page by page in an XListView with pull-to-refresh and
 * load-more. getorder fetches the current page into templs on a new thread and signals the static
 * handler h. On the UI thread, h appends templs to orderls, resetting orderls on page 1. The
 * is_loading flag, set by the refresh and load-more callbacks and cleared by onLoad, stops those
 * callbacks from starting a second request while one is pending. Tapping an item opens its detail
 * screen with the notice id.
 */
package com.zennetix.ps;

import adapter.BalanceAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.Notic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

import view.XListView;

/**
 * 系统通知界面
 * 
 */
public class NoticActivity extends Activity implements XListView.IXListViewListener {
	MyApp app = null;
	/**
	 * Ends both XListView spinners, stamps the refresh time and clears is_loading; handler cases
	 * 1, 2 and 4 call it first.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(GetTime());
		is_loading = false;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		return sDateFormat.format(new Date());

	}

	/**
	 * templs holds the last fetched page and is written by the worker thread; orderls is the
	 * accumulated list the adapter shows and changes only on the UI thread.
	 */
	private List<Notic> templs, orderls;
	XListView lv;
	private LinearLayout ll;
	private LinearLayout llnonotice;
	/**
	 * One-based page number sent to the server; onRefresh resets it, onLoadMore advances it, and a
	 * failure steps it back.
	 */
	private int page = 1;
	private boolean is_loading = false;
	private boolean pulldown = true;
	private Context context;
	/**
	 * Static and reassigned in each onCreate; getorder's thread sends its results here.
	 */
	public static Handler h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notic);
		context = this;
		app = (MyApp) getApplicationContext();
		ArrayList<Activity> list = app.getActivity();
		list.add(this);
		lv = (XListView) findViewById(R.id.listview);
		// Load more stays off until a page of at least 10 items arrives.
		lv.setPullLoadEnable(false);
		lv.setXListViewListener(this);
		templs = new ArrayList<Notic>();
		orderls = new ArrayList<Notic>();
		ll = (LinearLayout) findViewById(R.id.closebtn);
		llnonotice = (LinearLayout) findViewById(R.id.ll_nonotice);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1:
					onLoad();
					// a failed page is asked for again by the next load more
					if (page > 1) page--;
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					onLoad();
					// Page 1 replaces the list and later pages append. For example, 10 items on
					// page 1 and then 4 on page 2 give 14 rows and turn load more off.
					if (page == 1) {
						orderls.clear();
					}
					for (int i = 0; i < templs.size(); i++) {
						Notic cc = templs.get(i);
						orderls.add(cc);
					}
					if (orderls.size() != 0) {
						lv.setVisibility(View.VISIBLE);
						llnonotice.setVisibility(View.GONE);
					} else {
						lv.setVisibility(View.GONE);
						llnonotice.setVisibility(View.VISIBLE);
					}
					BalanceAdapter ba = new BalanceAdapter(context, orderls);
					// A page with fewer than 10 items means there is nothing more to load.
					if (templs.size() < 10) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
					// Only page 1 installs a new adapter. Later pages reach the existing adapter
					// through the HeaderViewListAdapter the list wraps it in, and notify it,
					// because it already holds orderls.
					if (page == 1) {
						lv.setAdapter(ba);
					} else {
						((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					}

					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {

							Intent intent = new Intent(context,
									NoticdeActivity.class);
							// The list header takes position 0, so arg2 - 1 indexes orderls.
							intent.putExtra("id", orderls.get(arg2 - 1).getId());
							startActivity(intent);

						}
					});
					break;
				case 4:
					onLoad();
					if (page > 1) page--;
					Toast.makeText(context, "数据获取失败,将检查网络连接或者联系客服",
							Toast.LENGTH_SHORT).show();
					break;
				case 10:
					Toast.makeText(NoticActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		getorder();
	}

	/**
	 * 获取通知列表
	 */
	private void getorder() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Cleared on the worker thread before fetching, so templs holds only this page
				// when the handler copies it.
				templs.clear();
				SharedPreferences pref = context.getSharedPreferences("userInfo",
						Activity.MODE_PRIVATE);
				String uid = pref.getString("uid", "");
				String pass = pref.getString("pass", "");
				String url = app.getWebConfig() + "/news/json/lists"
						+ app.versioncode + uid;
				// Posts the password, category 1 and the current page number.
				String pram = "&pwd=" + Util.Urlencode(pass) + "&cate=1&page=" + page;
				Util.isOutLog("帮助中心", url, app.isLogOut);
				String str = HttpUtils.doPost(url, pram);
				Message msg = new Message();
				JSONObject json;
				try {
					System.out.println(str);
					json = new JSONObject(str);
					if (json.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else {

						JSONObject data = json.getJSONObject("data");
						JSONArray bta = data.getJSONArray("lists");
						// Each item stores its addtime as the Notic content.
						for (int i = 0; i < bta.length(); i++) {
							Notic bb = new Notic();
							bb.setId(bta.getJSONObject(i).getString("id"));
							bb.setTitle(bta.getJSONObject(i).getString("title"));
							bb.setContent(bta.getJSONObject(i).getString(
									"addtime"));
							templs.add(bb);
						}
						msg.arg1 = 2;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any JSON failure, including a body that is not JSON, reports arg1 4.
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

	@Override
	public void onRefresh() {
		if (is_loading == false) {
			is_loading = true;
			// Back to page 1 so the handler replaces the list and installs a fresh adapter.
			page = 1;

			lv.setPullLoadEnable(false);
			// After 500 ms, on the UI thread, getorder starts its worker thread.
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					getorder();
				}
			}, 500);

		}
	}

	@Override
	public void onLoadMore() {
		if (is_loading == false) {
			is_loading = true;
			// The page advances before the fetch; handler cases 1 and 4 undo it when the request
			// fails.
			page++;
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					getorder();
				}
			}, 500);

		}
	}
}
