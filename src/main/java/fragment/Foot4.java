/*
 * A fragment that lists finished orders (status 7 or 8) and searches them by date range. The first
 * page and pull-down refresh read the local SQLite table `listdata` through getData. A date
 * search, and load-more while a search is shown, call the server on a worker thread in getorder.
 * Every result, failure or external command arrives as a Message on the static Handler h, switched
 * on arg1. Case 2 merges a page into orderls and restores the busy guards. `loginflag` is cleared
 * before each load and set back true by the handler, so at most one load runs through that path.
 * checkStatus picks which single panel is visible from network state and app.getCanUse().
 */
package fragment;

import adapter.OrderAdapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.zennetix.ps.LoginActivity;
import com.zennetix.ps.MainActivity;
import com.zennetix.ps.FragmentHostListener;
import com.zennetix.ps.OrderShowActivity;
import com.zennetix.ps.R;

import dbutil.DBUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

import view.XListView;

/***
 * 已完成
 * @des
 * 		已完成的处理代码
 */
public class Foot4 extends BaseFragment implements XListView.IXListViewListener{
	public Context mcontext;
	private TextView tv_reload;
	// 与activity通信的借口
	private FragmentHostListener mListener;
	/**
	 * Static so that other screens can post into this fragment through Foot4.h. Each onCreateView
	 * replaces it with a handler bound to the new views.
	 */
	public static Handler h = null;
	public String bt;
	private View view;
	LinearLayout statusLayout,pendingLayout,networkErrorLayout,noOrderLayout;
	MyApp app = null;
	private ImageView img, imgnoorder;
	private LinearLayout llloading;
	private ImageView loadingImage;
	private TextView statustv1, statustv2;
	private Button statusbt;
	Button workButton;
	public String message = "";

	String dataurl;
	private TextView result;
	public String title, content, orderCc, orderid;
	int flag = 0;
	int ORA = -27392;
	int GRA = -11740828;
	private PopupWindow popWin;
	private View popView;
	private TextView tv_start, tv_end;
	AnimationDrawable rocketAnimation;
	private ImageView search;
	/**
	 * Rows shown by the list. The handler clears it when page is 1 and appends to it on later
	 * pages. OrderAdapter2 is built over this same list, so notifyDataSetChanged is enough after
	 * appending.
	 */
	private List<BillBean> orderls;
	private List<BillBean> templs;
	OrderAdapter2 orderAdapter;
	XListView orderListView;
	/**
	 * The "没有更多了~" footer. It is removed before every new page is shown, so at most one is
	 * attached at a time.
	 */
	private View view2;
	/**
	 * One-based page number. The local query turns it into a row offset, and the server request
	 * sends it as `page`. Failure paths step it back after a load-more so the same page is asked
	 * for again.
	 */
	private int page = 1;
	private int year, monthOfYear, dayOfMonth, minute;
	/**
	 * Set while a pull gesture's load is pending, and cleared only in onLoad. It keeps a second
	 * refresh or load-more from starting meanwhile.
	 */
	private boolean is_loading = false;
	private String uid;
	/**
	 * Filled by getData from the full status-7/8 row count, e.g. 23 rows give totalNum 23 and
	 * totalPage ceil(2.3) = 3.
	 */
	int totalNum;
	int totalPage;
	/**
	 * Rows per local page. getData uses it as both the LIMIT size and the divisor for totalPage.
	 */
	int pageSize = 10;
	/**
	 * Time of the last getorder attempt, used for its 500 ms throttle.
	 */
	private long lasttime = 0L;

	/**
	 * Ends the XListView refresh and load-more animations and stamps the header with the current
	 * time. It then clears is_loading, so every handler outcome must pass through here to allow
	 * the next pull.
	 */
	private void onLoad() {
		orderListView.stopRefresh();
		orderListView.stopLoadMore();
		orderListView.setRefreshTime(GetTime());
		is_loading = false;
	}

	/**
	 * Formats the current device time for the refresh label. There are four spaces between the
	 * date part and the time part.
	 */
	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		return sDateFormat.format(new Date());
	}

	/**
	 * A pull-down always returns to page 1 of the local table, even if a date search was on
	 * screen. The read is delayed 2000 ms and skipped entirely when another load holds
	 * `loginflag`.
	 */
	@Override
	public void onRefresh() {
		// 判断是否正在加载，true代表正在加载
		if (!is_loading) {
			is_loading = true;
			page = 1;
			requestorsearch=1;
			// Load-more stays off until the handler has seen the new first page and decides
			// whether more can follow.
			orderListView.setPullLoadEnable(false);
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (loginflag) {
						loginflag = false;
						isHistory = false;
						List<BillBean> data = getData(page);
						Message msg11 = new Message();
						msg11.arg1 = 2;
						msg11.obj = data;
						h.sendMessage(msg11);
					}
				}
			}, 2000);
			// Drops any "no more" footer left from an earlier paging run.
			orderListView.removeFooterView(view2);
		}
	}
	/**
	 * Advances page before loading, and failure paths step it back. With a date search shown
	 * (isHistory), it goes straight to getorder, which does not check `loginflag`. Otherwise it
	 * reads the next local page after 2000 ms.
	 */
	@Override
	public void onLoadMore() {
		if (!is_loading) {
			is_loading = true;
			page++;
			if (isHistory) {
				getorder();
			} else {
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (loginflag) {
							loginflag = false;
							List<BillBean> data = getData(page);
							Message msg11 = new Message();
							msg11.arg1 = 2;
							msg11.obj = data;
							h.sendMessage(msg11);
						}
					}
				}, 2000);
			}
		}

	}
	/**
	 * The host activity must implement FragmentHostListener. mListener later receives NoticeWork,
	 * TelServer, Renzheng and ReRenzheng. A host that does not implement it fails here with a
	 * ClassCastException naming the host class.
	 */
	@Override
	public void onAttach(Activity activeity) {
		super.onAttach(activeity);
		try {
			mListener = (FragmentHostListener) activeity;
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().getClass().getName()
					+ " must implements interface MyListener");
		}
	}

	LinearLayout date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.fragment_footable2, container, false);
		// Sets the application's order type to "0" each time this view is created.
		app = (MyApp) getActivity().getApplicationContext();
		app.setOrdertype("0");
		mcontext = getActivity();
		Log.e("Foot4","onCreateView");
		tv_start = (TextView) view.findViewById(R.id.tv_starttimte);
		tv_end = (TextView) view.findViewById(R.id.tv_endtimte);

		orderls = new ArrayList<BillBean>();
		templs = new ArrayList<BillBean>();
		orderListView = (XListView) view.findViewById(R.id.listview);
		orderListView.setXListViewListener(this);
		orderListView.setFooterDividersEnabled(false);
		date = (LinearLayout) view.findViewById(R.id.ll_date);
		pendingLayout = (LinearLayout) view.findViewById(R.id.ll);
		noOrderLayout = (LinearLayout) view.findViewById(R.id.ll2);
		result = (TextView) view.findViewById(R.id.tv_searchresult);
		imgnoorder = (ImageView) view.findViewById(R.id.img_noorder);
		statusLayout = (LinearLayout) view.findViewById(R.id.ll3);
		llloading = (LinearLayout) view.findViewById(R.id.ll_loading);
		networkErrorLayout = (LinearLayout) view.findViewById(R.id.ll4);
		tv_reload = (TextView) view.findViewById(R.id.tv_reload);
		loadingImage = (ImageView) view.findViewById(R.id.iv);
		loadingImage.setBackgroundResource(R.drawable.loading_img);
		rocketAnimation = (AnimationDrawable) loadingImage.getBackground();
		llloading.setVisibility(View.VISIBLE);
		rocketAnimation.start();
		img = (ImageView) view.findViewById(R.id.img);
		statustv1 = (TextView) view.findViewById(R.id.tv1);
		statustv2 = (TextView) view.findViewById(R.id.tv2);
		statusbt = (Button) view.findViewById(R.id.btstatus);
		// Captures today's date once. Both date labels and both pickers start from it, and handler
		// case 6 resets the labels to it.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, so 1 is added. Parts are not zero-padded, so the fifth of
		// March shows as year-3-5. getorder sends this label text as starttime and endtime.
		tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		search = (ImageView) view.findViewById(R.id.tv_search);
		tv_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry from the network-error panel: shows only the loading animation, then lets
				// checkStatus choose the panel again.
				if (!Util.isFastDoubleClick()) {
					networkErrorLayout.setVisibility(View.GONE);
					noOrderLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					pendingLayout.setVisibility(View.GONE);
					orderListView.setVisibility(View.GONE);
					llloading.setVisibility(View.VISIBLE);
					rocketAnimation.start();
					checkStatus();
				}
			}
		});
		workButton = (Button) view.findViewById(R.id.bt);
		workButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The work state is read from the host, which must be MainActivity or this cast
				// throws.
				boolean isWork = ((MainActivity) getActivity()).getwork();
				if (!Util.isFastDoubleClick()) {
					// An APN type of 0 is treated as no network: only the error panel is shown and
					// nothing is loaded.
					if (MyApp.getAPNType(mcontext) == 0) {
						llloading.setVisibility(View.GONE);
						rocketAnimation.stop();
						networkErrorLayout.setVisibility(View.VISIBLE);
						orderListView.setVisibility(View.GONE);
						pendingLayout.setVisibility(View.GONE);
						noOrderLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
					}
					else if (!isWork) {
						// Not yet working: the host is notified and the first local page is
						// reloaded. Fg1.h is then sent arg1 5 and Fg2.h arg1 18. In the shown
						// handler, those codes reload the local list and switch the app to
						// working.
						mListener.NoticeWork();
						page=1;
						orderListView.setVisibility(View.VISIBLE);
						date.setVisibility(View.VISIBLE);
						pendingLayout.setVisibility(View.GONE);
						noOrderLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						networkErrorLayout.setVisibility(View.GONE);
						requestorsearch=1;
						if (loginflag) {
							loginflag = false;
							isHistory = false;
							Message msg11 = new Message();
							msg11.arg1 = 2;
							msg11.obj = getData(page);
							h.sendMessage(msg11);
						}
						Message msg5 = new Message();
						msg5.arg1 = 5;
						Fg1.h.sendMessage(msg5);
						Message msg6 = new Message();
						msg6.arg1 = 18;
						Fg2.h.sendMessage(msg6);
					} else {
						// Already working: the first local page is queued too. Because h handles
						// msg11 later on the main looper, its case-2 branch runs after the layout
						// changes below and sets the panels again.
						page=1;
						requestorsearch=1;
						if (loginflag) {
							loginflag = false;
							isHistory = false;
							Message msg11 = new Message();
							msg11.arg1 = 2;
							msg11.obj = getData(page);
							h.sendMessage(msg11);
						}
						orderListView.setVisibility(View.GONE);
						pendingLayout.setVisibility(View.VISIBLE);
						noOrderLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						networkErrorLayout.setVisibility(View.GONE);
					}

				}
			}
		});
		tv_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					// The picker opens at the captured creation-day fields, not at the last chosen
					// date. onDateSet's parameters shadow those fields, so picking never updates
					// them.
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							getActivity(), new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									tv_start.setText(year + "-"
											+ (monthOfYear + 1) + "-"
											+ dayOfMonth);
									// starttime mirrors the label text. getorder reads the label
									// itself, not this field.
									starttime = year + "-" + (monthOfYear + 1)
											+ "-" + dayOfMonth;
									Log.i(">>>>sssssssssss", starttime);
								}
							}, year, monthOfYear, dayOfMonth);
					datePickerDialog.show();
				}
			}
		});

		tv_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							getActivity(), new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									tv_end.setText(year + "-"
											+ (monthOfYear + 1) + "-"
											+ dayOfMonth);
									endtime = year + "-" + (monthOfYear + 1)
											+ "-" + dayOfMonth;
								}
							}, year, monthOfYear, dayOfMonth);
					datePickerDialog.show();
				}
			}
		});
		// 根据给定的时间段查询已经完成的任务
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					// Search mode: requestorsearch 2 picks the "未搜到相关结果" empty text. isHistory
					// true sends later load-more calls to the server. The tap is ignored while
					// `loginflag` is held by another load.
					requestorsearch=2;
					page = 1;
					if (loginflag) {
						loginflag = false;
						isHistory = true;
						getorder();
					}

				}
			}
		});
		h = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Messages that arrive after the activity is gone or finishing are dropped without
				// touching any view.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				switch (msg.arg1) {
					// Page data from getData or getorder. In search mode, page 1 forwards
					// historynum (the server's `num`) to Fg2.h as arg1 9. In local mode, Fg2.h
					// always gets arg1 18.
					case 2:
						if (view2 != null) {
							orderListView.removeFooterView(view2);
						}
						// This local list shadows the templs field; it holds only the rows of the
						// page just loaded.
						List<BillBean> templs = (List<BillBean>) msg.obj;
						if (isHistory) {
							if (page==1) {
								Message msg2 = new Message();
								msg2.obj = historynum;
								msg2.arg1 = 9;
								Fg2.h.sendMessage(msg2);
							}
						} else {
							Message msg6 = new Message();
							msg6.arg1 = 18;
							Fg2.h.sendMessage(msg6);
						}
						llloading.setVisibility(View.GONE);
						rocketAnimation.stop();
						if (page == 1) {
							orderls.clear();
						}
						for (int i = 0; i < templs.size(); i++) {
							orderls.add(templs.get(i));
						}
						// The first page turns load-more off when it has fewer than 10 rows, e.g.
						// 7 rows. Any later page turns it on, unless it came back empty (see
						// below).
						if (templs.size() < 10 && page == 1) {
							orderListView.setPullLoadEnable(false);
						} else {
							orderListView.setPullLoadEnable(true);
						}
						// Only an empty first page shows the empty panel. Its text depends on
						// requestorsearch: 1 gives the list message and 2 gives the search
						// message.
						if (page == 1 && orderls.size() == 0) {
							orderListView.setVisibility(View.GONE);
							noOrderLayout.setVisibility(View.VISIBLE);
							networkErrorLayout.setVisibility(View.GONE);
							statusLayout.setVisibility(View.GONE);
							pendingLayout.setVisibility(View.GONE);
							if (requestorsearch==1){
								result.setText("暂时没有此任务");
							}else if (requestorsearch==2) {
								result.setText("未搜到相关结果");
							}
							imgnoorder.setImageResource(R.drawable.icon_wurenwu);
						} else {
							orderListView.setVisibility(View.VISIBLE);
							noOrderLayout.setVisibility(View.GONE);
							networkErrorLayout.setVisibility(View.GONE);
							statusLayout.setVisibility(View.GONE);
							pendingLayout.setVisibility(View.GONE);
						}
						// Page 1 builds a fresh adapter over orderls and hands it h. Later pages
						// only notify the existing adapter, so page 1 must have been handled
						// first.
						if (page == 1) {
							orderAdapter = new OrderAdapter2(mcontext, h,orderls);
							orderListView.setAdapter(orderAdapter);
							orderAdapter.notifyDataSetChanged();
						} else {
							orderAdapter.notifyDataSetChanged();
						}
						if (view2 != null) {
							orderListView.removeFooterView(view2);
						}
						// An empty later page, e.g. page 3 with no rows, adds the "没有更多了~" footer
						// and stops load-more.
						if (page != 1 && templs.size() == 0) {
							view2 = View.inflate(mcontext,
									R.layout.item_nodata, null);
							TextView tv = (TextView) view2
									.findViewById(R.id.tv_city);
							tv.setText("没有更多了~");
							orderListView.addFooterView(view2);
							orderListView.setPullLoadEnable(false);
							orderListView.setFooterDividersEnabled(false);
						}
						// listView中的item的监听事件
						orderListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									// Position 0 is ignored, and position p opens the row at
									// orderls index p-1. For example, position 3 opens
									// orderls.get(2). A position of orderls.size()+2 is also
									// ignored.
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										// 添加头布局时position+2，添加空的头布局时改为+1,去掉的话为零
										if (arg2 != 0
												&& arg2 != (orderls.size() + 2)) {

											// 跳转到订单信息详情
											Intent intent = new Intent(mcontext,
													OrderShowActivity.class);
											// OrderShowActivity receives the order id, both
											// distances, both coordinate pairs, and the shop name
											// under the key "flag".
											intent.putExtra("orderid", orderls
													.get(arg2 - 1).getOrderid());
											intent.putExtra("shopdis", orderls
													.get(arg2 - 1).getShopdis());
											intent.putExtra("cusdis", orderls
													.get(arg2 - 1).getComdis());
											intent.putExtra("shoplat", orderls
													.get(arg2 - 1).getLat());
											intent.putExtra("shoplng", orderls
													.get(arg2 - 1).getLng());
											intent.putExtra("cuslat", orderls
													.get(arg2 - 1).getRlat());
											intent.putExtra("cuslng", orderls
													.get(arg2 - 1).getRlng());
											intent.putExtra("flag", orderls
													.get(arg2 - 1)
													.getShopname());
											startActivity(intent);
										}
									}
								});
						// Releases both guards, is_loading through onLoad and `loginflag`
						// directly, so the next refresh, search or load can start.
						onLoad();
						loginflag = true;
						break;
					// Stores an order id posted by another sender. Nothing else in this handler
					// reads it.
					case 3:
						orderid = msg.obj.toString();
						break;
					case 4:
						onLoad();
						// a failed page is asked for again by the next load more
						if (page > 1) page--;
						loginflag = true;
						Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服",
								Toast.LENGTH_SHORT).show();
						break;
					// A server reply with success "101" arrives here, carrying its errormsg.
					case 1:
						// "nologin" opens LoginActivity.
						if (msg.obj.toString().equals("nologin")) {
							System.out.println("未登陆处");
							Intent intent = new Intent();
							intent.setClass(mcontext, LoginActivity.class);
							startActivity(intent);
						} else {
							// A message containing "停用" shows the same disabled panel as canuse
							// "2" in checkStatus. It also sends arg1 8 to Fg2.h when that handler
							// exists. Any other text is only shown as a toast.
							if (msg.obj.toString().contains("停用")) {
								llloading.setVisibility(View.GONE);
								rocketAnimation.stop();
								Log.e("停用配送员----23-------","000000000000");
								date.setVisibility(View.GONE);
								orderListView.setVisibility(View.GONE);
								pendingLayout.setVisibility(View.GONE);
								noOrderLayout.setVisibility(View.GONE);
								networkErrorLayout.setVisibility(View.GONE);
								statusLayout.setVisibility(View.VISIBLE);
								Log.e("listview是否显示", orderListView.getVisibility()+"");
								resetstatus();
								statustv1.setTextColor(app.getResources().getColor(
										R.color.orangetingyong));
								statustv1.setText("您已被停用");
								statustv2.setText("请联系客服，取消停用，即可正常接单");
								statusbt.setText("联系客服");
								img.setImageResource(R.drawable.icon_stopuser);
								statusbt.setVisibility(View.VISIBLE);
								statusbt.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()){
											mListener.TelServer();
										}
									}
								});
								if (Fg2.h!=null){
									Message msg22 = new Message();
									msg22.arg1 = 8;
									Fg2.h.sendMessage(msg22);
								}
							} else {
								Toast.makeText(mcontext, msg.obj.toString(),
										Toast.LENGTH_SHORT).show();
							}
						}
						// Every case-1 outcome ends the pull animation, undoes a load-more page
						// step and frees `loginflag`.
						onLoad();
						if (page > 1) page--;
						loginflag = true;
						break;
					// Reloads the first local page, unless a load already holds `loginflag`.
					case 5:
						requestorsearch=1;
						Log.e("getorder()","331行");
						if (loginflag) {
							loginflag = false;
							isHistory = false;
							page = 1;
							Message msg11 = new Message();
							msg11.arg1 = 2;
							msg11.obj = getData(page);
							h.sendMessage(msg11);
						}
						break;
					// Resets the screen to loading, restores both date labels to the creation day,
					// leaves search mode, and then re-runs checkStatus.
					case 6:
						networkErrorLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						noOrderLayout.setVisibility(View.GONE);
						pendingLayout.setVisibility(View.GONE);
						orderListView.setVisibility(View.GONE);
						llloading.setVisibility(View.VISIBLE);
						rocketAnimation.start();
						Log.e("checkStatus()","342行");
						tv_start
								.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						isHistory=false;
						checkStatus();
						break;
					case 10:
						Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT).show();
						break;
					// Marks the app as working and reloads page 1 of the local list behind the
					// loading animation.
					case 18:
						orderListView.setVisibility(View.GONE);
						noOrderLayout.setVisibility(View.GONE);
						networkErrorLayout.setVisibility(View.GONE);
						pendingLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						llloading.setVisibility(View.VISIBLE);
						rocketAnimation.start();
						app.setWork(true);
						page = 1;
						requestorsearch=1;
						Log.e("getorder()","519行");
						if (loginflag) {
							loginflag = false;
							isHistory = false;
							Message msg11 = new Message();
							msg11.arg1 = 2;
							msg11.obj = getData(page);
							h.sendMessage(msg11);
						}
						break;
					case 123:              //连接超时或异常
						// Raised when HttpUtils.doPost returns "timeout". It frees the same guards
						// as the other failures and shows only the network-error panel.
						onLoad();
						if (page > 1) page--;
						loginflag = true;
						llloading.setVisibility(View.GONE);
						rocketAnimation.stop();
						orderListView.setVisibility(View.GONE);
						pendingLayout.setVisibility(View.GONE);
						noOrderLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						networkErrorLayout.setVisibility(View.VISIBLE);
						break;
				}
			}
		};

		return view;
	}

	/**
	 * No-argument constructor, as the framework needs in order to recreate the fragment.
	 */
	public Foot4() {
		super();
	}

	/**
	 * Exposes the list view to callers holding this fragment. It is null until onCreateView has
	 * run.
	 */
	public XListView Getshowview() {
		return orderListView;
	}

	/**
	 * Picks exactly one panel to show. No network shows the error panel. Otherwise canuse chooses:
	 * "0" not verified, "1" verified, "2" disabled, "3" under review, "4" verification failed. For
	 * any other value no branch runs, and the loading animation keeps playing.
	 */
	private void checkStatus() {
		if (MyApp.getAPNType(mcontext) == 0) {
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			networkErrorLayout.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
			pendingLayout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			noOrderLayout.setVisibility(View.GONE);
		}
		else {

			// Both values come from MyApp on each call, so a change made in the app shows on the
			// next checkStatus.
			canuse = app.getCanUse();
			checkwork = app.work;

			if (canuse.equals("0")) {
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				date.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				pendingLayout.setVisibility(View.GONE);
				noOrderLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setText("尚未认证身份");
				statustv2.setText("只有通过身份验证，才可进行抢单");
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Util.isFastDoubleClick()) {
							mListener.Renzheng();
						}
					}
				});
			} else if (canuse.equals("1")) {
				// Verified and working: loads page 1, from the server if a date search was active,
				// otherwise from the local table. The load only starts if `loginflag` is free.
				if (checkwork) {
					orderListView.setVisibility(View.GONE);
					date.setVisibility(View.VISIBLE);
					pendingLayout.setVisibility(View.GONE);
					noOrderLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					networkErrorLayout.setVisibility(View.GONE);
					requestorsearch=1;
					Log.e("loginflag-------",""+loginflag);
					if (loginflag) {
						loginflag = false;
						if(isHistory){
							isHistory=true;
							page=1;
							getorder();
						}else{
							isHistory=false;
							page = 1;
							Message msg11 = new Message();
							msg11.arg1 = 2;
							msg11.obj = getData(page);
							h.sendMessage(msg11);
						}

					}
				} else {
					// Verified but not working: only the pending panel is shown and no data is
					// loaded.
					llloading.setVisibility(View.GONE);
					rocketAnimation.stop();
					orderListView.setVisibility(View.GONE);
					date.setVisibility(View.GONE);
					pendingLayout.setVisibility(View.VISIBLE);
					noOrderLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					networkErrorLayout.setVisibility(View.GONE);
				}

			} else if (canuse.equals("2")) {
				// Its button calls mListener.TelServer(), guarded against fast double taps.
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				date.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				pendingLayout.setVisibility(View.GONE);
				noOrderLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setTextColor(app.getResources().getColor(
						R.color.orangetingyong));
				statustv1.setText("您已被停用");
				statustv2.setText("请联系客服，取消停用，即可正常接单");
				statusbt.setText("联系客服");
				img.setImageResource(R.drawable.icon_stopuser);
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Util.isFastDoubleClick()){
							mListener.TelServer();
						}
					}
				});
			} else if (canuse.equals("3")) {
				// Under review has no action, so the status button is hidden.
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				date.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				pendingLayout.setVisibility(View.GONE);
				noOrderLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setText("认证中，等待审核");
				statustv2.setText("只有通过身份验证，才可进行抢单");
				statusbt.setVisibility(View.GONE);
			} else if (canuse.equals("4")) {
				// The failure reason shown is read from the "userInfo" preferences key
				// "erronreason", and is empty when absent.
				SharedPreferences preferences = mcontext
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				String reason = preferences.getString("erronreason", "");
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				date.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				pendingLayout.setVisibility(View.GONE);
				noOrderLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setText("认证失败");
				statustv2.setText(reason);
				statustv2.setTextColor(app.getResources().getColor(
						R.color.orangetingyong));
				statusbt.setText("重新认证");
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Util.isFastDoubleClick()) {
							mListener.ReRenzheng();
						}
					}
				});
			}
		}
	}

	/**
	 * Clears both status texts and restores the default icon before a branch fills them. Text
	 * colours set by earlier branches are left as they are.
	 */
	private void resetstatus() {
		statustv1.setText("");
		statustv2.setText("");
		img.setImageResource(R.drawable.home_icon_renz);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Foot4","onResume");
		// Each resume resets to page 1 and runs checkStatus behind the loading animation.
		// Returning to this screen therefore reloads instead of keeping the old scroll state.
		page = 1;
		orderListView.setVisibility(View.GONE);
		noOrderLayout.setVisibility(View.GONE);
		pendingLayout.setVisibility(View.GONE);
		statusLayout.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.GONE);
		llloading.setVisibility(View.VISIBLE);
		rocketAnimation.start();
		checkStatus();
	}
	// 是否登陆flag的设置
	private boolean loginflag = true;
	/**
	 * historynum starts as "0" and is replaced by the server's pagecontent `num` in getorder.
	 * canuse holds the last value read from MyApp.
	 */
	private String canuse = "", starttime = "", endtime = "",
			historynum = 0 + "";
	// 判断是否工作的flag标识
	private boolean checkwork = false, isHistory = false;
	/**
	 * -1 until the first load. Then 1 for list loads and 2 for date searches; it only picks the
	 * empty-result text.
	 */
	private int requestorsearch=-1;

	/**
	 * Runs on the calling thread, which is the main thread for every caller shown here. It first
	 * counts all status-7/8 rows to fill totalNum and totalPage, then reads one page. Any
	 * exception is printed and the rows read so far are returned, possibly none, so the handler
	 * treats a read error like an empty page.
	 */
	@SuppressLint("NewApi")
	public List<BillBean> getData(int currentPage) {
		List<BillBean> dataDbBeanList = new ArrayList<BillBean>();
		String donestr="select * from listdata where status=7 or status=8";
		List<BillBean> donebean=DBUtil.querlylist(mcontext,donestr);
		Log.e("查询出来的已完成总长度",""+donebean.size()+"    长度      "+currentPage);
		totalNum=donebean.size();
		totalPage=(int)Math.ceil(totalNum/(double)pageSize);
		SQLiteDatabase database = null;
		Cursor cursor=null;
		try {
			// Converts page to a row offset: page 3 with pageSize 10 gives offset 20, and "limit
			// 20,10" returns rows 21 to 30.
			int index=(currentPage-1)*pageSize;
			String sql = "select * from listdata where status in(?,?) limit ?,?";
			database = DBUtil.getWriteDataBase(mcontext);
			// All four values are bound as strings through the placeholders.
			cursor = database.rawQuery(sql, new String[]{""+7,""+8,""+index,""+pageSize});
			while (cursor.moveToNext()) {
				BillBean bean=new BillBean();
				bean.setOrderid(cursor.getString(cursor.getColumnIndex("orderid")));
				bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				bean.setPaystatus(cursor.getString(cursor.getColumnIndex("paystatus")));
				bean.setCostyong(cursor.getString(cursor.getColumnIndex("clerk_cost")));
				bean.setSdTime(cursor.getString(cursor.getColumnIndex("time_waitpost")));
				bean.setShopaddr(cursor.getString(cursor.getColumnIndex("bizaddress")));
				bean.setShopname(cursor.getString(cursor.getColumnIndex("bizname")));
				bean.setLat(cursor.getString(cursor.getColumnIndex("bizlat")));
				bean.setLng(cursor.getString(cursor.getColumnIndex("bizlng")));
				bean.setShopphone(cursor.getString(cursor.getColumnIndex("bizphone")));
				bean.setComaddr(cursor.getString(cursor.getColumnIndex("receiver_address")));
				bean.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
				bean.setRlat(cursor.getString(cursor.getColumnIndex("receiver_lat")));
				bean.setRlng(cursor.getString(cursor.getColumnIndex("receiver_lng")));
				bean.setComphone(cursor.getString(cursor.getColumnIndex("receiver_phone")));
				bean.setTargeping(cursor.getString(cursor.getColumnIndex("sourcename")));
				bean.setFukuan(cursor.getString(cursor.getColumnIndex("goodspaytype")));
				bean.setOrderdet(cursor.getString(cursor.getColumnIndex("orderdet")));
				bean.setOther(cursor.getString(cursor.getColumnIndex("other")));
				bean.setTargepai(cursor.getString(cursor.getColumnIndex("time_send")));
				bean.setTargeyu(cursor.getString(cursor.getColumnIndex("ordertype")));
				bean.setShopdis(cursor.getString(cursor.getColumnIndex("shopdis")));
				bean.setComdis(cursor.getString(cursor.getColumnIndex("comdis")));
				bean.setTipcost(cursor.getString(cursor.getColumnIndex("tipcost")));
				bean.setStatusname(cursor.getString(cursor.getColumnIndex("statusname")));
				bean.setId(cursor.getString(cursor.getColumnIndex("number")));
				bean.setJiancostyong(cursor.getString(cursor.getColumnIndex("jiancostyong")));
				dataDbBeanList.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cursor and database are both closed on every path, including after an exception.
			if (cursor!=null) {
				cursor.close();
			}
			if (database!=null) {
				database.close();
			}
		}
		return dataDbBeanList;
	}

	/**
	 * Date-range search against the server. It runs off the main thread and always ends by posting
	 * one of arg1 123, 1, 2 or 4 to h. Without a network, or when throttled, it restores the
	 * guards itself instead.
	 */
	private void getorder() {
		if (MyApp.getAPNType(mcontext) == 0) {
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			networkErrorLayout.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
			pendingLayout.setVisibility(View.GONE);
			noOrderLayout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			onLoad();
			// Undoes the page step made by onLoadMore, so the next load-more asks for the same
			// page.
			if (page > 1) page--;
			loginflag = true;
		}
		else {
			long time = System.currentTimeMillis();
			Log.e("lasttime4444444444444", ""+lasttime);
			Log.e("time444444444444444", ""+time);
			// Calls less than 500 ms after the previous attempt send no request. For example, a
			// call at 10300 after one at 10000 is skipped. lasttime is updated even then, so a
			// steady run of fast calls keeps being skipped.
			if (time-lasttime<500){
				Log.e("time3333333333", ""+time);
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				lasttime = time;
				Log.e("listview的条目总数",orderListView.getCount()+"长度");
				// When the list reports exactly 2 rows, the empty panel is shown; otherwise the
				// list is shown.
				if (orderListView.getCount()==2){
					noOrderLayout.setVisibility(View.VISIBLE);
					orderListView.setVisibility(View.GONE);
					pendingLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					networkErrorLayout.setVisibility(View.GONE);
				}else {
					orderListView.setVisibility(View.VISIBLE);
					pendingLayout.setVisibility(View.GONE);
					noOrderLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					networkErrorLayout.setVisibility(View.GONE);
				}
				onLoad();
				if (page > 1) page--;
				loginflag = true;
			}else {
				lasttime = time;
				// The thread reads page, tv_start and tv_end when run() executes, so their values
				// at that moment are the ones sent.
				new Thread() {
					@Override
					public void run() {
						super.run();
						List<BillBean> templs = new ArrayList<BillBean>();
						SharedPreferences preferences = mcontext.getSharedPreferences("userInfo",
								Context.MODE_PRIVATE);
						// Credentials come from the "userInfo" preferences, with empty strings
						// when absent. The uid is appended directly to the URL path after
						// versioncode.
						String uid = preferences.getString("uid", "");
						String pass = preferences.getString("pass", "");
						String url = app.getWebConfig()
								+ "/appuser/json/orderlist" + app.versioncode
								+ uid;
						// type=3 and the password is URL-encoded. The date labels are sent exactly
						// as displayed, e.g. year-3-5.
						String pram = "&type=3&pwd=" + Util.Urlencode(pass) + "&page=" + page
								+ "&starttime=" + tv_start.getText().toString()
								+ "&endtime=" + tv_end.getText().toString();
						// 日志中不输出密码
						Util.isOutLog("已完成", url, app.isLogOut);
						String str = HttpUtils.doPost(url, pram);
						// A timeout marker from HttpUtils.doPost becomes handler case 123, and no
						// JSON is parsed.
						if ("timeout".equals(str)) {
							Message msg23 = new Message();
							msg23.arg1 = 123;
							h.sendMessage(msg23);
						}else {
							Message msg = new Message();
							try {
								System.out.println(str);
								JSONObject json = new JSONObject(str);
								String succ = json.getString("success");
								// success "101" is a server-side refusal. Its errormsg goes to
								// handler case 1, which decides between the login screen, the
								// disabled panel and a toast.
								if (succ.equals("101")) {
									Util.dismisDialog();
									msg.obj = json.getString("errormsg");
									msg.arg1 = 1;
									h.sendMessage(msg);
								} else {
									// Any other success value is read as data, with rows in
									// data.templist and the total under data.pagecontent.num.
									json = json.getJSONObject("data");
									JSONArray bta = json.getJSONArray("templist");
									JSONObject pagecontent = json
											.getJSONObject("pagecontent");
									// Written on this worker thread and later read on the main
									// thread by handler case 2 for page 1.
									historynum = pagecontent.getString("num");
									SharedPreferences userInfo = mcontext
											.getSharedPreferences("ghts", Context.MODE_PRIVATE);
									// The device position comes from the "ghts" preferences and
									// defaults to "0.0" for each coordinate.
									String lat = userInfo.getString("lat", "0.0");
									String lng = userInfo.getString("lng", "0.0");
									for (int i = 0; i < bta.length(); i++) {
										BillBean bb = new BillBean();
										// Every parsed row is tagged with frag "3".
										bb.setFrag("3");
										bb.setOrderid(bta.getJSONObject(i).getString(
												"orderid"));
										bb.setId(bta.getJSONObject(i).getString(
												"number"));
										bb.setSdTime(bta.getJSONObject(i).getString(
												"time_waitpost"));
										bb.setTargeyu(bta.getJSONObject(i).getString(
												"ordertype"));
										bb.setTargepai(bta.getJSONObject(i).getString(
												"time_send"));
										bb.setTargeping(bta.getJSONObject(i)
												.getString("sourcename"));
										bb.setLat(bta.getJSONObject(i).getString(
												"bizlat"));
										bb.setLng(bta.getJSONObject(i).getString(
												"bizlng"));
										bb.setShopname(bta.getJSONObject(i).getString(
												"bizname"));
										bb.setShopaddr(bta.getJSONObject(i).getString(
												"bizaddress"));
										bb.setReceivername(bta.getJSONObject(i)
												.getString("receiver_name"));
										bb.setComaddr(bta.getJSONObject(i).getString(
												"receiver_address"));
										bb.setRlat(bta.getJSONObject(i).getString(
												"receiver_lat"));
										bb.setRlng(bta.getJSONObject(i).getString(
												"receiver_lng"));
										bb.setFukuan(bta.getJSONObject(i).getString(
												"goodspaytype"));
										bb.setCost(bta.getJSONObject(i).getString(
												"goodscost"));
										bb.setCostyong(bta.getJSONObject(i)
												.getString("clerk_cost"));
										bb.setJiancostyong(bta.getJSONObject(i)
												.getString("part_clerk_cost"));
										bb.setShopphone(bta.getJSONObject(i).getString(
												"bizphone"));
										bb.setComphone(bta.getJSONObject(i).getString(
												"receiver_phone"));
										bb.setGoodsfee(bta.getJSONObject(i).getString(
												"goodsfee"));
										bb.setPing(bta.getJSONObject(i).getString(
												"is_ping"));
										bb.setStatus(bta.getJSONObject(i).getString(
												"status"));
										bb.setStatusname(bta.getJSONObject(i)
												.getString("statusname"));
										bb.setOther(bta.getJSONObject(i).getString(
												"other"));
										bb.setTipcost(bta.getJSONObject(i).getString(
												"tipcost"));
										bb.setPaystatus(bta.getJSONObject(i)
												.getString("paystatus"));
										bb.setOrderdet(bta.getJSONObject(i)
												.getString("orderdet"));

										// Distance from the stored device position to the shop.
										// Coordinates that are missing or not numeric throw, and
										// the catch below turns that into handler case 4.
										double d = getDistanceFromXtoY(
												Double.parseDouble(lat),
												Double.parseDouble(lng),
												Double.valueOf(bb.getLat()),
												Double.valueOf(bb.getLng()));
										// Rounded to two decimals: 3.14159 becomes round(314.159)
										// = 314, then 3.14.
										bb.setShopdis((Math.round(d * 100.0)
												/ 100.0) + "");
										double dd = getDistanceFromXtoY(
												Double.parseDouble(lat),
												Double.parseDouble(lng),
												Double.valueOf(bb.getRlat()),
												Double.valueOf(bb.getRlng()));
										bb.setComdis((Math.round(dd * 100.0)
												/ 100.0) + "");
										templs.add(bb);
									}
									msg.arg1 = 2;
									msg.obj = templs;
									h.sendMessage(msg);
								}
							} catch (JSONException | NumberFormatException e) {
								e.printStackTrace();
								// Malformed JSON or a bad coordinate aborts the whole page. None
								// of its rows are posted, and handler case 4 shows a failure
								// toast.
								msg.arg1 = 4;
								h.sendMessage(msg);
							}

						}
					}

					@Override
					public synchronized void start() {
						super.start();
					}
				}.start();
			}

		}
	}

	/* 计算两个经纬度之间的距离 */
	public static double getDistanceFromXtoY(double lat_a, double lng_a,
											 double lat_b, double lng_b) {
		// Turns degrees into radians by dividing by 180/π, e.g. 90 becomes π/2.
		double pk = 180 / Math.PI;
		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;
		// t1 + t2 equals cos(a1)·cos(b1)·cos(a2 − b2), so with t3 this is the spherical law of
		// cosines for the central angle.
		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		// Identical points give acos(1) = 0. Two equator points 90 degrees of longitude apart give
		// acos(0) = π/2, which makes the result 6366 × 1.5708 ≈ 9999.6.
		double tt = Math.acos(t1 + t2 + t3);
		// The result is the central angle times 6366.0, so it is in whatever unit that radius is
		// in.
		return 6366.0 * tt;
	}
}
