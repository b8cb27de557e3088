/*
 * Shows a paged list of account detail entries of type 1 for the stored user, with pull-to-refresh
 * and load-more driven by XListView. A background thread posts the saved credentials and the
 * current page, parses the JSON "lists" array into templs, and reports the outcome to the
 * main-thread handler as a code in msg.arg1. The handler merges templs into mingxis, replacing
 * them on page 1, switches between the list and the empty panel ll1, and calls onLoad to stop the
 * spinners and clear is_loading. onRefresh and onLoadMore set is_loading and page, then schedule
 * the fetch two seconds later, so gestures made while is_loading is set are ignored.
 */
package fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MingXiBean;

import com.zennetix.ps.LoginActivity;
import com.zennetix.ps.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

import view.XListView;

public class IncomeFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * view2 holds the no-more-data footer added on code 7 and removed again by onRefresh.
	 */
	private View view,view2;
	MyApp m = null;
	public  Context mcontext;
	/**
	 * Rows parsed from the latest response; cleared at the start of each fetch and copied into
	 * mingxis by the handler on code 6.
	 */
	private List<MingXiBean> templs;
	/**
	 * All rows the adapter shows, accumulated across pages.
	 */
	private List<MingXiBean> mingxis;
	private MyAdapter adapter;
	/**
	 * Set by onRefresh and onLoadMore and cleared only in onLoad; while true, further pull
	 * gestures do nothing.
	 */
	private boolean is_loading = false;
	/**
	 * One-based page sent to the server; raised by onLoadMore, reset by onRefresh and stepped back
	 * by the handler when a later page fails.
	 */
	private int page = 1;
	private XListView listview;
	private LinearLayout ll1;
	private TextView tv;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_income,container,false);
		m = (MyApp) getActivity().getApplicationContext();
		mcontext = getActivity();
		ll1 = (LinearLayout) view.findViewById(R.id.ll1);
		listview = (XListView) view.findViewById(R.id.listview);
		tv = (TextView) view.findViewById(R.id.tv_textview);
		// Load more starts enabled; the first reply decides whether it stays on.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		mingxis = new ArrayList<MingXiBean>();
		templs = new ArrayList<MingXiBean>();
		// The first page is fetched directly, without setting is_loading.
		getIncomeMx();
		initData();
		return view;
	}

	/**
	 * Runs the request off the main thread and maps each outcome to one arg1 code: 1 for a server
	 * error with errormsg in obj, 2 for an empty first page, 7 for an empty later page, 6 for rows
	 * in templs, 3 for a reply that fails to parse.
	 */
	private void getIncomeMx() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared here so the handler's code-6 copy sees only this page's rows.
				templs.clear();
				SharedPreferences preferences = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				String uid = preferences.getString("uid","");
				String pwd = preferences.getString("pass","");
				// The uid is appended straight after versioncode, while the password goes
				// URL-encoded in the POST body together with type=1 and the page.
				String url = m.getWebConfig() + "/appuser/json/accountdetail" + m.versioncode + uid;
				String param = "&pwd=" + Util.Urlencode(pwd) +"&type=1&page=" + page;
				String str = HttpUtils.doPost(url,param);
				Util.isOutLog("收入明细",url + "&type=1&page=" + page,m.isLogOut);
				Message msg = new Message();
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(str);
					// "101" marks a failure reply; any other value is treated as success and must
					// carry data.lists.
					if (jsonobject.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = jsonobject.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else {
						JSONArray lists = jsonobject.getJSONObject("data").getJSONArray("lists");
						// An empty list means no entries at all on page 1, or the end of the list
						// on later pages.
						if (lists.length() == 0){
							if (page == 1){
								msg.arg1 = 2;
								handler.sendMessage(msg);
							} else {
								msg.arg1 = 7;
								handler.sendMessage(msg);
							}
						}else{
							for (int i = 0; i < lists.length(); i++) {
								MingXiBean mingxi = new MingXiBean();
								mingxi.setAddtime(lists.getJSONObject(i).getString("addtime"));
								mingxi.setCost(lists.getJSONObject(i).getString("cost"));
								mingxi.setTitle(lists.getJSONObject(i).getString("title"));
								mingxi.setContent(lists.getJSONObject(i).getString("content"));
								templs.add(mingxi);
							}
							msg.arg1 = 6;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}


	private void initData() {
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch the views.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg){
			switch(msg.arg1){
				case 1:
					// The errormsg "nologin" opens LoginActivity instead of showing a toast.
					if(msg.obj.toString().equals("nologin")){
						System.out.println("未登陆处");
						Intent intent = new Intent();
						intent.setClass(mcontext,LoginActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(mcontext,msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					onLoad();
					// a failed page is asked for again by the next load more
					if (page > 1) page--;
					break;
				// Empty first page: shows the empty text in ll1 and hides the list.
				case 2:
					tv.setText("暂无收入明细");
					ll1.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					onLoad();
					break;
				case 3:
					Toast.makeText(mcontext, R.string.http_Exception, Toast.LENGTH_SHORT).show();
					onLoad();
					if (page > 1) page--;
					break;
				case 5:
					Toast.makeText(mcontext, R.string.http_isNull, Toast.LENGTH_SHORT).show();
					break;
				case 6:
					// Page 1 replaces earlier rows; later pages append to them.
					if (page == 1){
						mingxis.clear();
					}
					for(int i=0; i<templs.size(); i++) {
						mingxis.add(templs.get(i));
					}
					onLoad();
					// Fewer than 10 rows on the first page turns load more off; for example 7 rows
					// on page 1 disables it, while 10 rows keeps it on.
					if(page == 1 && templs.size() < 10){
						listview.setPullLoadEnable(false);
					}else{
						listview.setPullLoadEnable(true);
					}
					if(page == 1 && mingxis.size() == 0){
						listview.setVisibility(View.GONE);
						ll1.setVisibility(View.VISIBLE);
					}else{
						listview.setVisibility(View.VISIBLE);
						ll1.setVisibility(View.GONE);
					}
					// A new adapter is attached only on page 1; later pages just notify the
					// existing one.
					if (page == 1){
						adapter = new MyAdapter();
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						adapter.notifyDataSetChanged();
					}
					break;
				case 7: //没有更多数据
					// End of data: a footer with the no-more-data text is added and load more is
					// turned off until onRefresh removes the footer.
					view2 = View.inflate(mcontext, R.layout.item_nodata, null);
					TextView tv = (TextView) view2.findViewById(R.id.tv_city);
					tv.setText("没有更多数据了~");
					listview.addFooterView(view2);
					listview.setPullLoadEnable(false);
					//设置FooterDividers分隔线不显示
					listview.setFooterDividersEnabled(false);
					onLoad();
					break;

			}
		}
	};
	/**
	 * Stops both pull animations, stamps the refresh time and releases is_loading; handler codes
	 * 1, 2, 3, 6 and 7 call it when a fetch ends.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(GetTime());
		is_loading = false;
	}

	@SuppressLint("SimpleDateFormat")
	public String GetTime(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		return sDateFormat.format(new java.util.Date());
	}
	@Override
	public void onRefresh() {
		if (is_loading == false) {
			is_loading = true;
			page =1;
			listview.setPullLoadEnable(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getIncomeMx();
				}
			}, 2000);
			listview.removeFooterView(view2);
		}
	}
	@Override
	public void onLoadMore() {
		if (is_loading == false) {
			is_loading = true;
			page++;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getIncomeMx();
				}
			}, 2000);
		}
	}

	/**
	 * Binds each row of mingxis to an item_incometixian view, reusing views through ViewHolder
	 * tags.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mingxis.size();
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView =View.inflate(m, R.layout.item_incometixian, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_incomename);
				holder.time = (TextView) convertView.findViewById(R.id.tv_incometime);
				holder.money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.content = (TextView) convertView.findViewById(R.id.tv_incomedingdannum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mingxis.get(position).getTitle());
			holder.time.setText(mingxis.get(position).getAddtime());
			// A cost containing a minus sign is drawn in the btnora colour, any other in black.
			if (mingxis.get(position).getCost().contains("-")){
				holder.money.setTextColor(getResources().getColor(R.color.btnora));
			}else{
				holder.money.setTextColor(getResources().getColor(R.color.black));
			}
			holder.money.setText(mingxis.get(position).getCost());
			// The content view is hidden, though its text is still set.
			holder.content.setVisibility(View.GONE);
			holder.content.setText(mingxis.get(position).getContent());
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView name;
		public TextView time; // 时间
		public TextView money; // 金额
		public TextView content;
	}
}
