/*
 * Shows a rating summary header and a paged, pull-to-refresh list of comments. getorder fetches
 * the summary on a worker thread, stores it in the point fields and sends code 3. getorder2
 * fetches the comment page named by page, builds Evabean items and sends them with code 2. Both
 * send to handler h, which runs on the main thread and updates the header, the list and the
 * load-more state. onRefresh and onLoadMore change page and use is_loading so only one list
 * request runs at a time.
 */
package com.zennetix.ps;

import adapter.EvaAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Evabean;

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

public class EvaluateActivity extends Activity implements XListView.IXListViewListener {
	XListView listView;
	/**
	 * Static and created in onCreate before getorder and getorder2 start, because both worker
	 * threads send their results to it.
	 */
	public static Handler h = null;
	EvaAdapter adapter;
	public Context mcontext;

	/**
	 * templs holds the items of the last page received; orderls accumulates all pages and is the
	 * list the adapter shows.
	 */
	private List<Evabean> templs;
	private List<Evabean> orderls;
	
	private View view2;
	MyApp app=null;
	/**
	 * One-based page number sent as "&page="; the worker reads it when it builds the request, not
	 * when the request is scheduled.
	 */
	private int page = 1;

	/**
	 * Set by onRefresh and onLoadMore and cleared in onLoad, so a second pull is ignored while a
	 * list request is pending.
	 */
	private boolean is_loading = false;

	private boolean pulldown = false;
	
	/**
	 * Written by getorder's thread before it sends code 3, and read only in that case.
	 */
	private String commentCount,//评价总数
		           comPoint,  //星级评分
		           totalPoint,//总评分
		           speedPoint,//配送速度
		           servicePoint,//服务质量
		           packagePoint;//商品评分
	
	private TextView totalPointView,//总评分
		         commentCountView,//评价总数
		         comPointView,//星级评分
		         speedPointView,//配送速度
		         servicePointView,//服务评论
		         packagePointView;//商品评分
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate);
		app=(MyApp) getApplicationContext();
		init();
		ImageView back_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		mcontext = this;
		templs = new ArrayList<Evabean>();
		orderls = new ArrayList<Evabean>();
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				
				// Codes: 1 is a server error, 2 is a page of comments, 3 is summary data ready, 4
				// is a parse failure.
				switch (msg.arg1) {
				case 1:
					onLoad();
					// a failed page is asked for again by the next load more
					if (page > 1) page--;
					Toast.makeText(mcontext, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// the page filled by this reply's thread: templs changes on this thread only
					templs = (List<Evabean>) msg.obj;
					// A first page replaces everything shown; later pages are appended.
					if (page == 1)
						orderls.clear();
					for (int i = 0; i < templs.size(); i++) {
						Evabean cc = templs.get(i);
						orderls.add(cc);
					}
					if (page == 1) {
						adapter = new EvaAdapter(mcontext, orderls);
						listView.setAdapter(adapter);
						listView.setPullLoadEnable(true);
					} else {
						adapter.notifyDataSetChanged();
					}
					// A first page with fewer than 10 items, for example 7, turns load-more off;
					// otherwise it is on.
					if (page == 1 && orderls.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// An empty later page adds a "no more" footer and stops load-more; page stays
					// at that empty page number.
					if (page != 1 && templs.size() == 0) {
						view2 = View.inflate(mcontext, R.layout.item_nodata,
								null);
						((TextView) view2.findViewById(R.id.tv_city))
								.setText("没有更多了~");
						listView.addFooterView(view2);
						listView.setPullLoadEnable(false);
						listView.setFooterDividersEnabled(false);
					}
					onLoad();
					break;
                    // Fills the header from the fields getorder set; this case does not touch the
                    // list or is_loading.
                    case 3:
                    	
                    	comPointView.setText(comPoint);
            			totalPointView.setText("/"+totalPoint+"分");
            			speedPointView.setText(speedPoint);
            			servicePointView.setText(servicePoint);
            			packagePointView.setText(packagePoint);
            			commentCountView.setText("共"+commentCount+"条评价");
                   	
                   	break;
                    case 4://数据获取失败,将检查网络连接或者联系客服
					onLoad();
					if (page > 1) page--;
    					Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
                   break;
				default:
					break;
				}
			}
		};
		getorder();
		getorder2();
	}
	
	private void init(){
		comPointView=(TextView) findViewById(R.id.tv);
		totalPointView=(TextView) findViewById(R.id.tv2);
		speedPointView=(TextView) findViewById(R.id.tv3);
		servicePointView=(TextView) findViewById(R.id.tv4);
		packagePointView=(TextView) findViewById(R.id.tv5);
		commentCountView=(TextView) findViewById(R.id.tv6);
	}

	/**
	 * Ends both the refresh and the load-more animations, stamps the refresh time and allows the
	 * next pull; cases 1, 2 and 4 call it.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(GetTime());
		is_loading = false;
	}

	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		return sDateFormat.format(new java.util.Date());

	}

	@Override
	public void onRefresh() {

		if (!is_loading) {
			is_loading = true;
			// Resetting to 1 makes the reply clear orderls and rebuild the adapter; load-more
			// stays off until that reply turns it back on.
			page = 1;
			listView.setPullLoadEnable(false);
			// getorder2 runs on the main thread after 500 ms, but it only starts a worker thread,
			// so the network call stays off the main thread.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					getorder2();
				}
			}, 500);
			// Drops the "no more" footer so a fresh list can page again.
			listView.removeFooterView(view2);
		}
	}

	@Override
	public void onLoadMore() {

		if (!is_loading) {
			is_loading = true;
			// Incremented before the request; the failure cases 1 and 4 decrement it so the same
			// page is asked for again.
			page++;
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					getorder2();
				}
			}, 500);

		}

	}

	private void getorder() {
		new Thread() {
			public void run() {
				super.run();
				SharedPreferences preferences = mcontext.getSharedPreferences(
						"userInfo", mcontext.MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pass = preferences.getString("pass", "");
				String url = app.getWebConfig() + "/appuser/json/commenttj"
						+ app.versioncode + uid;
				String pram = "&type=1&pwd=" + Util.Urlencode(pass);
				// the password is left out of the log
				Util.isOutLog("评价头部", url,app.isLogOut);
				String response = HttpUtils.doPost(url, pram);
				Message msg = new Message();
				try {
					System.out.println(response);
					JSONObject json = new JSONObject(response);
					// Any code other than "101" is parsed as data; a missing "data" or "tj" key
					// throws JSONException and becomes code 4.
					if (json.getString("success").equals("101")) {
						Util.dismisDialog();//取消DIALOG
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else {
						JSONObject data=json.getJSONObject("data");
						JSONObject tj=data.getJSONObject("tj");
						comPoint=tj.getString("compoint");//星级评分
						totalPoint=tj.getString("comallpoint");//总评分
						commentCount=tj.getString("commentcounts");//评价总数
						speedPoint=tj.getString("point_sudu");//配送速度
						servicePoint=tj.getString("point_service");//服务质量
						packagePoint=tj.getString("point_baozhuang");//商品评分
						
						msg.arg1 = 3;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			}

			public synchronized void start() {
				super.start();
			}
		}.start();
	}

	private void getorder2() {
		new Thread() {
			public void run() {
				super.run();
				// A new list for each request, handed to the handler in msg.obj, so this thread
				// never touches the shared lists.
				List<Evabean> ls = new ArrayList<Evabean>();
				SharedPreferences preferences = mcontext.getSharedPreferences(
						"userInfo", mcontext.MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pass = preferences.getString("pass", "");
				String url = app.getWebConfig() + "/appuser/json/commentlist"
						+ app.versioncode + uid;
				String pram = "&type=1&pwd=" + Util.Urlencode(pass) + "&page=" + page;
				// the password is left out of the log
				Util.isOutLog("评价列表", url + "&type=1&page=" + page,app.isLogOut);
				String response = HttpUtils.doPost(url, pram);
				Message msg = new Message();
				try {
					System.out.println(response);
					JSONObject json = new JSONObject(response);
					if (json.getString("success").equals("101")) {
						Util.dismisDialog();//取消DIALOG 
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else {

						JSONObject datas = json.getJSONObject("data");
						JSONArray commentArray = datas.getJSONArray("commentlist");
						// Each comment becomes one Evabean; the three part scores get Chinese
						// label prefixes, and point_system is used as the star rating.
						for (int i = 0; i < commentArray.length(); i++) {
							Evabean evaBean = new Evabean();
							evaBean.setTitle(commentArray.getJSONObject(i).getString("receiver_name"));
							evaBean.setTime(commentArray.getJSONObject(i).getString("point_addtime"));
							evaBean.setPseva("配送:" + commentArray.getJSONObject(i).getString("point_sudu"));
							evaBean.setFwueva("服务:" + commentArray.getJSONObject(i).getString("point_service"));
							evaBean.setGoodeva("商品:" + commentArray.getJSONObject(i).getString("point_baozhuang"));
							evaBean.setRat(commentArray.getJSONObject(i).getString("point_system"));
							evaBean.setContent(commentArray.getJSONObject(i).getString("point_content"));
							ls.add(evaBean);
						}
						msg.obj = ls;
						msg.arg1 = 2;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			}

			public synchronized void start() {
				super.start();
			}
		}.start();
	}
}
