/*
 * Shows the courier's list of orders waiting for pickup, kept in a local table, and drives the
 * whole screen through the static Handler h, which switches on msg.arg1. onResume and the reload
 * button call checkStatus, which either shows a status page or reads page 1 from the database with
 * getData and posts code 2 to render it. A pull-down refresh runs getorder on a background thread;
 * its result comes back as code 222, which rewrites local rows and posts code 2 again, while
 * failures come back as 1, 4 or 123. Confirming a pickup from the popup runs ordercontrol2, whose
 * reply arrives as code 14. The fields page, is_loading and orderls are shared by all of these
 * paths and are only touched on the UI thread.
 */
package fragment;

import adapter.OrderAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.zennetix.ps.LoginActivity;
import com.zennetix.ps.FragmentHostListener;
import com.zennetix.ps.OrderShowActivity;
import com.zennetix.ps.R;
import com.zennetix.ps.RouteActivity;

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

/**
 * Implements the XListView listener so that pulling down calls onRefresh and pulling up calls
 * onLoadMore.
 */
public class Foot2 extends BaseFragment implements XListView.IXListViewListener {
	public Context mcontext;
	private FragmentHostListener mListener;
	private View view;
	/**
	 * Static and public, so code holding only the class can post to it. It is replaced each time
	 * onCreateView runs, so messages reach the most recently built view.
	 */
	public static Handler h = null;
	XListView orderListView;
	OrderAdapter orderAdapter;
	Button actionButton;
	public String bt;
	public String title;
	public String content;
	LinearLayout emptyLayout;
	LinearLayout layoutTwo;
	AnimationDrawable rocketAnimation;
	private ImageView loadingImage;
	MyApp app = null;
	private View view2;
	private ImageView imgnoorder;
	private TextView statustv1;
	private TextView statustv2;
	private Button statusbt;
	LinearLayout statusLayout;
	private ImageView img;
	LinearLayout errorLayout;
	private TextView tv_reload;
	String dataurl;
	int totalNum;
	int totalPage;
	/**
	 * Backing list handed to OrderAdapter. Code 2 clears it for page 1 and appends to it for later
	 * pages.
	 */
	private List<BillBean> orderls;
	public String shopname;
	public String message = "";
	private LinearLayout llloading;
	int orangeColor = 0XFFFF9500;
	int greenColor = 0XFF4CD964;
	int flag = 0;
	/**
	 * Row index recorded by code 11 and read back by code 10.
	 */
	private int position;
	/**
	 * 1-based page shown last. Every full reload resets it to 1, and onLoadMore increments it.
	 */
	private int page = 1;
	/**
	 * Guards onRefresh and onLoadMore against overlapping loads. onLoad clears it.
	 */
	private boolean is_loading = false;
	private String starttime = "";
	private String endtime = "";
	private boolean pulldown = true;
	private String canuse = "";
	private boolean checkwork = false;
	private PopupWindow popWin;
	private View popView;
	/**
	 * Used both as the LIMIT row count in getData and as the divisor for totalPage.
	 */
	int pageSize = 10;// 每页显示10条数据
	int currentPage = 1;
	boolean isbottom = false;
	public String orderid;
	public String orderCc;
	private int hour;

	/**
	 * The host activity must implement FragmentHostListener. Otherwise a ClassCastException naming
	 * the host class is thrown here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (FragmentHostListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().getClass().getName()
					+ " must implements interface MyListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_footable, container, false);
		app = (MyApp) getActivity().getApplicationContext();
		// Resets the app-wide order type to "0" every time the view is built.
		app.setOrdertype("0");
		mcontext = getActivity();
		Log.e("Foot2", "onCreateView");
		llloading = (LinearLayout) view.findViewById(R.id.ll_loading);
		loadingImage = (ImageView) view.findViewById(R.id.iv);
		loadingImage.setBackgroundResource(R.drawable.loading_img);
		// The AnimationDrawable is taken from the background set on the line above, so start and
		// stop animate the loading image.
		rocketAnimation = (AnimationDrawable) loadingImage.getBackground();
		llloading.setVisibility(View.GONE);
		rocketAnimation.stop();
		layoutTwo = (LinearLayout) view.findViewById(R.id.ll2);
		imgnoorder = (ImageView) view.findViewById(R.id.img_noorder);
		statusLayout = (LinearLayout) view.findViewById(R.id.ll3);
		// errlayout
		errorLayout = (LinearLayout) view.findViewById(R.id.ll4);
		// A new list is created with each view, so rows from an earlier view are not carried over.
		orderls = new ArrayList<BillBean>();
		orderListView = (XListView) view.findViewById(R.id.listview);
		orderListView.setXListViewListener(this);
		orderListView.setFooterDividersEnabled(false);
		tv_reload = (TextView) view.findViewById(R.id.tv_reload);
		// emptylayout
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll);
		// statusLayout
		img = (ImageView) view.findViewById(R.id.img);
		statustv1 = (TextView) view.findViewById(R.id.tv1);
		statustv2 = (TextView) view.findViewById(R.id.tv2);
		statusbt = (Button) view.findViewById(R.id.btstatus);
		// Before 09:00 the date string comes from the previous day. For example, at 08:30 it is
		// yesterday's date, and at 09:00 it is today's.
		hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour < 9) {
			// Subtracts 86,400,000 ms, one day.
			Date as = new Date(new Date().getTime() - 24 * 60 * 60
					* 1000);
			SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd");
			starttime = matter1.format(as);

		} else {
			Date as = new Date(new Date().getTime());
			SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd");
			starttime = matter1.format(as);

		}

		actionButton = (Button) view.findViewById(R.id.bt);
		// This first listener applies until an empty result in code 2 replaces it with a refresh
		// action. When the user is off duty, it shows the error layout if there is no network.
		// Otherwise it asks the host to start work, renders page 1 from the database, and posts
		// code 2 to Fg1.h.
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A click that Util reports as a fast double click is ignored.
				if (Util.isFastDoubleClick()) {
				} else {
					boolean isWork = app.work;
					page = 1;
					if (!isWork) {// 未上班先上班

						// 判断是否网络可用
						if (MyApp.getAPNType(mcontext) == 0) {
							llloading.setVisibility(View.GONE);
							rocketAnimation.stop();
							errorLayout.setVisibility(View.VISIBLE);
							orderListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.GONE);
							statusLayout.setVisibility(View.GONE);
							layoutTwo.setVisibility(View.GONE);
						} else {
							mListener.NoticeWork();
							page = 1;

							Message msg11 = new Message();
							msg11.arg1 = 2;
							// getData runs synchronously on the UI thread, so the list is complete
							// before the message is posted and rendered by code 2.
							msg11.obj = getData(page);
							h.sendMessage(msg11);
							Message msg4 = new Message();
							msg4.arg1 = 2;
							Fg1.h.sendMessage(msg4);
						}
					}
				}
			}
		});

		// Hides every layout, shows the loading animation, reruns checkStatus and posts code 5 to
		// Fg1.h.
		tv_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isFastDoubleClick()) {
				} else {

					errorLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					layoutTwo.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					orderListView.setVisibility(View.GONE);
					llloading.setVisibility(View.VISIBLE);
					rocketAnimation.start();

					checkStatus();

					Message msg13 = new Message();
					msg13.arg1 = 5;
					Fg1.h.sendMessage(msg13);

				}

			}
		});

		// Created without a Looper argument, so it binds to the thread running onCreateView, the
		// main thread, and every case may touch views.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Drops messages that arrive after the host is finishing or detached, since
				// getActivity and the views would no longer be usable.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				switch (msg.arg1) {

				// Carries the server's error text when the reply had success "101". "nologin"
				// opens the login screen. Text containing the suspension keyword shows the
				// suspended status page and sends code 6 to Fg1.h. Any other text is shown as a
				// toast. Each path ends in onLoad.
				case 1:
					if (msg.obj.toString().equals("nologin")) {
						System.out.println("未登陆处");

						Intent intent1 = new Intent();
						intent1.setClass(mcontext, LoginActivity.class);
						startActivity(intent1);
					} else {

						if (msg.obj.toString().contains("停用")) {
							llloading.setVisibility(View.GONE);
							rocketAnimation.stop();
							Log.e("停用配送员----23-------", "000000000000");

							orderListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.GONE);
							layoutTwo.setVisibility(View.GONE);
							errorLayout.setVisibility(View.GONE);
							statusLayout.setVisibility(View.VISIBLE);
							Log.e("listview是否显示",
									orderListView.getVisibility() + "");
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
								public void onClick(View arg0) {
									if (Util.isFastDoubleClick()) {
									} else {
										llloading.setVisibility(View.GONE);
										rocketAnimation.stop();
										mListener.TelServer();
									}

								}
							});
							if (Fg1.h != null) {
								Message msg113 = new Message();
								msg113.arg1 = 6;
								Fg1.h.sendMessage(msg113);
							}

						} else {
							Toast.makeText(mcontext, msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
						}
					}
					onLoad();
					break;

				// msg.obj is the page of rows returned by getData for the current value of page.
				case 2:
					List<BillBean> templs = (List<BillBean>) msg.obj;
					llloading.setVisibility(View.GONE);
					rocketAnimation.stop();
					// Page 1 replaces the list; later pages append to it.
					if (page == 1) {
						orderls.clear();
					}
					for (int i = 0; i < templs.size(); i++) {
						orderls.add(templs.get(i));
					}
					// A first page with fewer than 10 rows means there is nothing more, so
					// load-more is turned off. For example, 7 rows disables it, while 10 rows
					// keeps it on even if the next page turns out empty.
					if (page == 1 && templs.size() < 10) {// 如果是第一页 和不满10个 就不显示处理Foot
															// 文字
						orderListView.setPullLoadEnable(false);
					} else {
						orderListView.setPullLoadEnable(true);

					}

					// An empty first page shows the empty layout with a refresh button instead of
					// the list.
					if (page == 1 && orderls.size() == 0) {
						orderListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.GONE);
						layoutTwo.setVisibility(View.GONE);
						imgnoorder.setImageResource(R.drawable.icon_wurenwu);
						emptyLayout.setVisibility(View.VISIBLE);

						TextView tv1 = (TextView) view.findViewById(R.id.notv1);
						TextView tv2 = (TextView) view.findViewById(R.id.notv2);
						ImageView noiv = (ImageView) view.findViewById(R.id.noiv);
						noiv.setImageResource(R.drawable.icon_wurenwu);
						tv1.setText("当前附近没有配送任务");
						tv2.setText("休息一下“刷新”任务列表试试吧~");
						actionButton.setText("点击刷新");
						// Replaces the listener set in onCreateView, so from now on the button
						// fetches from the server with getorder instead of starting work.
						actionButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (Util.isFastDoubleClick()) {
								} else {
									orderListView.setVisibility(View.GONE);
									llloading.setVisibility(View.VISIBLE);
									rocketAnimation.start();
									emptyLayout.setVisibility(View.GONE);
									is_loading = true;
									// Setting is_loading first keeps a pull refresh from starting
									// a second fetch while this one runs.
									getorder();
								}

							}
						});

					} else {
						orderListView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						layoutTwo.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.GONE);
					}

					// The adapter is rebuilt only for page 1 and is given h so it can post
					// messages. Later pages just notify it, because it shares orderls.
					if (page == 1) {
						orderAdapter = new OrderAdapter(mcontext, h,
								orderls);
						orderListView.setAdapter(orderAdapter);
						orderAdapter.notifyDataSetChanged();

					} else {
						orderAdapter.notifyDataSetChanged();
					}

					/* ****************上拉没有更多****************** */
					if (view2 != null) {
						orderListView.removeFooterView(view2);
					}
					// A later page with zero rows means the end of the data. It adds the "no more"
					// footer and disables load-more.
					if (page != 1 && templs.size() == 0) {
						view2 = View.inflate(mcontext, R.layout.item_nodata,
								null);
						TextView nomore = (TextView) view2
								.findViewById(R.id.tv_city);
						nomore.setText("没有更多了~");
						orderListView.addFooterView(view2);
						orderListView.setPullLoadEnable(false);
						orderListView.setFooterDividersEnabled(false);
					}

					/* ****************上拉没有更多****************** */

					orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Position 0 and position orderls.size() + 2 are ignored. Any other
							// position maps to index arg2 - 1; for example, tapping position 3
							// opens orderls.get(2).
							if (arg2 == 0 || arg2 == orderls.size() + 2) {
								// 头部 不做操作
							} else{
								Intent intent = new Intent(mcontext, OrderShowActivity.class);
								intent.putExtra("orderid", orderls.get(arg2 - 1).getOrderid());
								intent.putExtra("shopdis", orderls.get(arg2 - 1).getShopdis());
								intent.putExtra("cusdis", orderls.get(arg2 - 1).getComdis());
								intent.putExtra("shoplat", orderls.get(arg2 - 1).getLat());
								intent.putExtra("shoplng", orderls.get(arg2 - 1).getLng());
								intent.putExtra("cuslat", orderls.get(arg2 - 1).getRlat());
								intent.putExtra("cuslng", orderls.get(arg2 - 1).getRlng());
								// The "flag" extra carries the shop name.
								intent.putExtra("flag", orderls.get(arg2 - 1).getShopname());
								startActivity(intent);
							}
						}
					});

					onLoad();
					break;
				// Posted by the background threads when the reply cannot be parsed. It only toasts
				// and ends the refresh.
				case 4:
					Toast.makeText(mcontext,
							"数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT)
							.show();
					onLoad();
					break;

				// Renders page 1 from the local table without contacting the server.
				case 5:
					Log.e("getorder(------", "220");
					page = 1;

					Message msg11 = new Message();
					msg11.arg1 = 2;
					msg11.obj = getData(page);
					h.sendMessage(msg11);

					break;
				case 6:
					Intent intent2 = new Intent(mcontext, RouteActivity.class);
					startActivity(intent2);
					break;
				// Marks the app as on duty before rendering page 1, so a later checkStatus takes
				// the working branch.
				case 8:
					orderListView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					layoutTwo.setVisibility(View.GONE);

					statusLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);

					app.setWork(true);
					page = 1;

					Message msg112 = new Message();
					msg112.arg1 = 2;
					msg112.obj = getData(page);
					h.sendMessage(msg112);

					break;
				case 9:
					Log.e("getorder(------", "233");
					page = 1;

					Message msg111 = new Message();
					msg111.arg1 = 2;
					msg111.obj = getData(page);
					h.sendMessage(msg111);

					break;
				// Looks up the row at position + 1, which adds the header offset, using the index
				// stored by code 11.
				case 10:
					Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT).show();
					View tempview = getViewByPosition(position + 1,
							orderListView);
					TextView v = (TextView) tempview.findViewById(R.id.goshop);
					break;

				case 11:
					position = (Integer) msg.obj;
					Log.i("----------------", position + "");
					break;
				// Lets other code rerun the status check on the UI thread.
				case 12:
					Log.e("checkStatus-----------", "393checkStatus");
					checkStatus();
					break;
				// msg.obj is a Bundle with orderid and shopname. Both are stored in fields because
				// ordercontrol2 reads orderid when the popup is confirmed. The shop-name text
				// chooses the purchase prompt, type "1", over the pickup prompt, type "2".
				case 13:// 点击已拿货  已买商品
					Bundle bundle = (Bundle) msg.obj;
					orderid = (String) bundle.get("orderid");// 订单号
					shopname = (String) bundle.get("shopname");// 商家名称
					if (shopname.equals("帮我买")) {
						getPopwindow2("确认已购买？", "确认", "1");
					} else {
						getPopwindow2("确认已取货？", "确认", "2");
					}
					break;

				// The reply from ordercontrol2. All five keys must be present, or getString throws
				// and the remaining branch logic is skipped, but the refresh below still runs.
				case 14:
					SharedPreferences preferences = mcontext
							.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					JSONObject datastr = (JSONObject) msg.obj;
					try {
						String flag = datastr.getString("flag");
						String type = datastr.getString("type");
						String clerk_id = datastr.getString("clerk_id");
						String status = datastr.getString("status");
						String extra = datastr.getString("extra");
						/* flag=success 弹出操作成功 */
						if ("error".equals(flag)) {
							String errmsg = datastr.getString("errmsg");
							Toast.makeText(mcontext, errmsg,
									Toast.LENGTH_LONG).show();

							// For a suspended account, shows the suspended page and stores canuse
							// "2" so the next checkStatus shows the same page.
							if ("uncanuse".equals(type)) {
								llloading.setVisibility(View.GONE);
								rocketAnimation.stop();
								Log.e("该账号已被停用", "000000000000");
								orderListView.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.GONE);
								layoutTwo.setVisibility(View.GONE);
								errorLayout.setVisibility(View.GONE);
								statusLayout.setVisibility(View.VISIBLE);
								Log.e("listview是否显示", orderListView.getVisibility() + "");
								resetstatus();
								statustv1.setTextColor(app.getResources()
										.getColor(R.color.orangetingyong));
								statustv1.setText("您已被停用");
								statustv2.setText("请联系客服，取消停用，即可正常接单");
								statusbt.setText("联系客服");
								img.setImageResource(R.drawable.icon_stopuser);
								statusbt.setVisibility(View.VISIBLE);

								statusbt.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (Util.isFastDoubleClick()) {
										} else {
											llloading.setVisibility(View.GONE);
											rocketAnimation.stop();
											mListener.TelServer();
										}

									}
								});
								SharedPreferences.Editor edit = preferences
										.edit();
								// 如果是2,就是不能用。3,认证中
								edit.putString("canuse", "2").commit();

							} else if ("belongother".equals(type)) {
								// 修改为其他配送员
								DBUtil.deleteDataFormOrderid(mcontext, orderid);
							} else if ("orderchange".equals(type)) {
								// 修改订单状态
								DBUtil.updateOrderData(mcontext, status,
										orderid);

							} else if ("isNoBond".equals(type)) {
							} else if ("other".equals(type)) {
							} else if ("qingByOther".equals(type)) {
								// For "qingByOther", the row is kept with the new status only when
								// clerk_id equals the stored uid; otherwise it is deleted.
								String uid = preferences
										.getString("uid", "");
								if (uid.equals(clerk_id)) {// 是我的订单
									DBUtil.updateOrderData(mcontext, status,
											orderid);
								} else {
									DBUtil.deleteDataFormOrderid(mcontext, orderid);
								}

							}
						} else if ("success".equals(flag)) {
							if ("dosuccess".equals(type)) {
								Toast.makeText(mcontext, "操作成功", Toast.LENGTH_LONG)
										.show();
								// 操作成功，并且修改订单状态
								DBUtil.updateOrderData(mcontext, status,
										orderid);
								// A non-empty extra is broadcast under the action formed by the
								// package name plus "receiver.for.ts", with type "successurl".
								if (!"".equals(extra)) {// 有继续加载页面，广播
									Intent intentc = new Intent();
									intentc.setAction(mcontext.getPackageName()
											+ "receiver.for.ts");
									intentc.putExtra("type", "successurl");
									intentc.putExtra("strlink", extra);
									mcontext.sendBroadcast(intentc);
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 刷新数据
					page = 1;

					Message msg114 = new Message();
					msg114.arg1 = 2;
					msg114.obj = getData(page);
					h.sendMessage(msg114);
					Message msg35 = new Message();
					msg35.arg1 = 2;
					Fg1.h.sendMessage(msg35);
					break;
				// Forwards the request to Foot3.h as code 17.
				case 15: 
					Message msg5 = new Message();
					msg5.arg1 = 17;
					Foot3.h.sendMessage(msg5);
					break;
				case 16:
					llloading.setVisibility(View.VISIBLE);
					rocketAnimation.start();
					Log.e("checkStatus", "226行");
					checkStatus();
					break;
				// Posted by getorder when the HTTP helper returns "timeout". It shows the error
				// layout with its reload link.
				case 123:
					llloading.setVisibility(View.GONE);
					rocketAnimation.stop();
					orderListView.setVisibility(View.GONE);
					layoutTwo.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					onLoad();
					break;
				// The server list from getorder. DBUtil.deleteDaiqvhuoOrder runs first. Then each
				// order's existing row, if any, is deleted before insertion, so the new row
				// replaces it. After that, Fg1.h gets code 2 and page 1 is rendered from the
				// table.
				case 222:
					List<BillBean> lista = (List<BillBean>) msg.obj;
					DBUtil.deleteDaiqvhuoOrder(mcontext);
					for (int i = 0; i < lista.size(); i++) {
						if (DBUtil.queryDatabyorderid(mcontext,
								lista.get(i).getOrderid()).size() > 0) {
							DBUtil.deleteDataFormOrderid(mcontext, lista
									.get(i).getOrderid());
						}
						// 插入数据
						DBUtil.insertData(mcontext, lista.get(i));
					}
					Message msg33 = new Message();
					msg33.arg1 = 2;
					Fg1.h.sendMessage(msg33);
					Message msg12 = new Message();
					msg12.obj = getData(1);
					msg12.arg1 = 2;
					h.sendMessage(msg12);
					break;
				}

			}

		};
		return view;
	}

	public XListView Getshowview() {
		return orderListView;

	}

	/**
	 * When pos is on screen, the existing child is returned. For example, with first visible 5 and
	 * 4 children, positions 5 to 8 are visible and pos 7 gives child 2. Otherwise the adapter
	 * builds a detached view.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		int firstListItemPosition = listView.getFirstVisiblePosition();
		int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * Ends both pull animations, stamps the refresh time and clears is_loading so the next pull is
	 * accepted.
	 */
	private void onLoad() {
		orderListView.stopRefresh();
		orderListView.stopLoadMore();
		orderListView.setRefreshTime(GetTime());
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
		if (is_loading == false) {
			is_loading = true;
			page = 1;

			orderListView.setPullLoadEnable(false);
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					rocketAnimation.start();
					getorder();

				}
			}, 2000);
			orderListView.removeFooterView(view2);
		}

	}

	@Override
	public void onLoadMore() {
		if (is_loading == false) {
			is_loading = true;
			page++;

			h.postDelayed(new Runnable() {
				@Override
				public void run() {

					Message msg11 = new Message();
					msg11.arg1 = 2;
					msg11.obj = getData(page);
					h.sendMessage(msg11);

				}
			}, 10);
		}
	}

	/**
	 * Posts the pickup confirmation for the order in the orderid field, together with the app's
	 * position, on a new thread. The reply comes back through h as code 1, 14 or 4. The return
	 * value is always false.
	 */
	public boolean ordercontrol2() {
		new Thread() {
			public void run() {
				super.run();
				SharedPreferences preferences = mcontext
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				String account = preferences.getString("uid", "");
				String password = preferences.getString("pass", "");
				String dotype = "getgoods";
				String mapname = "map_get";

				// The uid is appended directly after versioncode in the path, with no separator.
				String url = app.getWebConfig() + "/appuser/json/" + dotype + app.versioncode+ account;
				String pram = "&pwd=" + Util.Urlencode(password) + "&orderid=" + orderid + "&"
						+ mapname + "=" + app.getLng() + "," + app.getLat();
				String str = HttpUtils.doPost(url, pram);
				// 日志中不输出密码
				Util.isOutLog("Foot2操作按钮", url + pram.replace("&pwd=" + Util.Urlencode(password), "&pwd=***"), app.isLogOut);
				Util.isOutLog("Foot2操作按钮", str, app.isLogOut);
				Message msg = new Message();

				try {
					JSONObject json = new JSONObject(str);
					// A missing "success" key throws JSONException, and the catch posts code 4.
					if (json.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else {
						JSONObject data = json.getJSONObject("data");

						msg.obj = data;
						msg.arg1 = 14;

						h.sendMessage(msg);

					}
				} catch (JSONException e) {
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

		return false;
	}

	// 获取弹出框
	private void getPopwindow(String titname, String surename) {
		// 调节灰色背景透明度
		WindowManager.LayoutParams lp;
		lp = getActivity().getWindow().getAttributes();
		lp.alpha = (float) (0.7);
		getActivity().getWindow().setAttributes(lp);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		popView = inflater.inflate(R.layout.ali_orderitem1, null);
		popView.setBackgroundColor(0XFFFFFFFF);
		popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popWin.setFocusable(true);
		TextView title = (TextView) popView.findViewById(R.id.title);// 标题
		TextView name = (TextView) popView.findViewById(R.id.name);// 名称
		TextView no = (TextView) popView.findViewById(R.id.no);// 否
		TextView sure = (TextView) popView.findViewById(R.id.sure);// 确定
		TextView content = (TextView) popView.findViewById(R.id.content);// 提示文字

		title.setText(titname);
		// Shows the shopname field set by code 13 and the address held by the app.
		name.setText(shopname);
		content.setText(app.getAddr());
		sure.setText(surename);
		// Anchored to the list view, which provides the window token the popup needs.
		popWin.showAtLocation(orderListView, Gravity.CENTER, 0, 0);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWin.dismiss();
				ordercontrol2();
				WindowManager.LayoutParams lp;
				lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWin.dismiss();
				WindowManager.LayoutParams lp;
				lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}

	// 最新获取弹出框
		private void getPopwindow2(String titname, String surename, String type) {
			// 调节灰色背景透明度
			WindowManager.LayoutParams lp;
			lp = getActivity().getWindow().getAttributes();
			lp.alpha = (float) (0.7);
			getActivity().getWindow().setAttributes(lp);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			popView = inflater.inflate(R.layout.ali_orderitem1, null);
			popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			popWin.setFocusable(true);
			TextView title = (TextView) popView.findViewById(R.id.title);// 标题
			TextView no = (TextView) popView.findViewById(R.id.no);// 否
			TextView sure = (TextView) popView.findViewById(R.id.sure);// 确定
			TextView content = (TextView) popView.findViewById(R.id.content);// 提示文字

			title.setText(titname);
			if (type.equals("1")) {
				content.setText("请在购买订单商品后点击确认");
			} else {
				content.setText("请在取到订单商品后点击确认");
			}
			sure.setText(surename);
			popWin.showAtLocation(orderListView, Gravity.CENTER, 0, 0);
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					// ordercontrol2 reads the orderid field, so code 13 must have set it before
					// this popup was shown.
					ordercontrol2();
					WindowManager.LayoutParams lp;
					lp = getActivity().getWindow().getAttributes();
					lp.alpha = 1;
					getActivity().getWindow().setAttributes(lp);
				}
			});
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					WindowManager.LayoutParams lp;
					lp = getActivity().getWindow().getAttributes();
					lp.alpha = 1;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.e("Foot2", "onResume()");
		page = 1;
		orderListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		layoutTwo.setVisibility(View.GONE);
		statusLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		llloading.setVisibility(View.VISIBLE);
		rocketAnimation.start();

		checkStatus();

	}

	/**
	 * Without a network, only the error layout is shown. Otherwise the account state from
	 * app.getCanUse chooses the view. "0" is unverified, "1" shows the list when on duty and the
	 * empty layout when off duty, "2" is suspended, "3" is awaiting review and "4" is failed
	 * review. Any other value matches no branch and leaves the layouts as the caller set them.
	 */
	private void checkStatus() {
		if (MyApp.getAPNType(mcontext) == 0) {

			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			errorLayout.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.GONE);
		} else {
			canuse = app.getCanUse();
			checkwork = app.work;
			if (canuse.equals("0")) {
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				orderListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				layoutTwo.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setText("尚未认证身份");
				statustv2.setText("只有通过身份验证，才可进行抢单");
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (Util.isFastDoubleClick()) {
						} else {

							mListener.Renzheng();
						}
					}
				});
			} else if (canuse.equals("1")) {// 能用
				// The loading animation stays visible here until code 2 hides it.
				if (checkwork) {// 上班
					page = 1;
					Log.e("getorder(------", "934checksattus");
					orderListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					layoutTwo.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);

					Message msg11 = new Message();
					msg11.arg1 = 2;
					msg11.obj = getData(page);
					h.sendMessage(msg11);
				} else {// 未上班
					llloading.setVisibility(View.GONE);
					rocketAnimation.stop();
					orderListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					layoutTwo.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				}

			} else if (canuse.equals("2")) {
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				orderListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				layoutTwo.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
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
						if (Util.isFastDoubleClick()) {
						} else {
							mListener.TelServer();
						}

					}
				});

			} else if (canuse.equals("3")) {
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				orderListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				layoutTwo.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();

				statustv1.setText("认证中，等待审核");
				statustv2.setText("只有通过身份验证，才可进行抢单");
				statusbt.setVisibility(View.GONE);
			} else if (canuse.equals("4")) {
				SharedPreferences preferences = mcontext
						.getSharedPreferences("userInfo",
								Context.MODE_PRIVATE);
				// The failure reason shown comes from the "erronreason" preference, with an empty
				// default.
				String reason = preferences.getString("erronreason", "");
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				orderListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				layoutTwo.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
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

						if (Util.isFastDoubleClick()) {
						} else {
							mListener.ReRenzheng();
						}
					}
				});
			}

		}

	}

	/**
	 * Clears both status texts and restores the default icon, because the suspended branches swap
	 * the icon.
	 */
	private void resetstatus() {
		statustv1.setText("");
		statustv2.setText("");
		img.setImageResource(R.drawable.home_icon_renz);
	}

	/**
	 * 获取分页数据
	 */
	@SuppressLint("NewApi")
	public List<BillBean> getData(int currentPage) {

		List<BillBean> dataDbBeanList = new ArrayList<BillBean>();
		List<BillBean> data4 = DBUtil.queryListData(mcontext, "4");
		List<BillBean> data5 = DBUtil.queryListData(mcontext, "5");
		int daileng = data4.size() + data5.size();
		Log.e("查询出来的待取货总长度",daileng+"    长度");
		totalNum=daileng;
		// Rounds up: for example, 23 rows with pageSize 10 gives ceil(2.3) = 3 pages, and 0 rows
		// gives 0.
		totalPage = (int) Math.ceil((double) totalNum / pageSize);
		Message msg = new Message();
		msg.arg1 = 2;
		Fg1.h.sendMessage(msg);
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			// Page 3 gives offset (3 - 1) * 10 = 20, so rows 21 to 30 are read.
			int index = (currentPage - 1) * pageSize;
			String sql = "select * from listdata where status in(?,?) limit ?,?";
			database = DBUtil.getWriteDataBase(mcontext);
			cursor = database.rawQuery(sql, new String[] { "4","5", index + "", pageSize + "" });
			while (cursor.moveToNext()) {
				BillBean bean1 = new BillBean();

				bean1.setOrderid(cursor.getString(cursor.getColumnIndex("orderid")));
				bean1.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				bean1.setPaystatus(cursor.getString(cursor.getColumnIndex("paystatus")));
				bean1.setCostyong(cursor.getString(cursor.getColumnIndex("clerk_cost")));
				bean1.setSdTime(cursor.getString(cursor.getColumnIndex("time_waitpost")));// 等待取货右边订单时间
				bean1.setShopaddr(cursor.getString(cursor.getColumnIndex("bizaddress")));
				bean1.setShopname(cursor.getString(cursor.getColumnIndex("bizname")));
				bean1.setLat(cursor.getString(cursor.getColumnIndex("bizlat")));
				bean1.setLng(cursor.getString(cursor.getColumnIndex("bizlng")));
				bean1.setShopphone(cursor.getString(cursor.getColumnIndex("bizphone")));
				bean1.setComaddr(cursor.getString(cursor.getColumnIndex("receiver_address")));
				bean1.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
				bean1.setRlat(cursor.getString(cursor.getColumnIndex("receiver_lat")));
				bean1.setRlng(cursor.getString(cursor.getColumnIndex("receiver_lng")));
				bean1.setComphone(cursor.getString(cursor.getColumnIndex("receiver_phone")));
				bean1.setTargeping(cursor.getString(cursor.getColumnIndex("sourcename")));

				bean1.setFukuan(cursor.getString(cursor.getColumnIndex("goodspaytype")));
				bean1.setOrderdet(cursor.getString(cursor.getColumnIndex("orderdet")));
				bean1.setOther(cursor.getString(cursor.getColumnIndex("other")));
				bean1.setTargepai(cursor.getString(cursor.getColumnIndex("time_send")));
				bean1.setTargeyu(cursor.getString(cursor.getColumnIndex("ordertype")));
				bean1.setShopdis(cursor.getString(cursor.getColumnIndex("shopdis")));
				bean1.setComdis(cursor.getString(cursor.getColumnIndex("comdis")));
				bean1.setTipcost(cursor.getString(cursor.getColumnIndex("tipcost")));
				// 取本地数据中的number

				bean1.setId(cursor.getString(cursor.getColumnIndex("number")));

				bean1.setJiancostyong(cursor.getString(cursor.getColumnIndex("jiancostyong")));
				dataDbBeanList.add(bean1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();

			}
			if (database != null) {
				database.close();

			}
		}

		return dataDbBeanList;
	}

	/**
	 * Fetches the pickup list with the stored uid and password on a new thread. A "timeout" reply
	 * posts 123, and success "101" posts 1 with the server text. Otherwise the rows are parsed and
	 * posted as 222. Parse failures post 4.
	 */
	private void getorder() {

		new Thread() {
			public void run() {

				// 从后台获取订单信息
				super.run();
				SharedPreferences preferences = mcontext
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pass = preferences.getString("pass", "");
				String url = app.getWebConfig()
						+ "/appuser/json/waitpickorderlist" + app.versioncode
						+ uid;
				String pram = "&pwd=" + Util.Urlencode(pass);
				String str = HttpUtils.doPost(url, pram);
				if ("timeout".equals(str)) {
					Message msg23 = new Message();
					msg23.arg1 = 123;
					h.sendMessage(msg23);
				} else {
				
					// 日志中不输出密码
					Util.isOutLog("手动刷新待取货", url + pram.replace("&pwd=" + Util.Urlencode(pass), "&pwd=***"), app.isLogOut);
					Util.isOutLog("手动刷新待取货", str, app.isLogOut);
					Message msg = new Message();
					try {
						JSONObject json = new JSONObject(str);
						if (json.getString("success").equals("101")) {
							Util.dismisDialog();
							msg.obj = json.getString("errormsg");
							msg.arg1 = 1;
							h.sendMessage(msg);
						} else {

							// 获取ghts的数据
							SharedPreferences userInfo = mcontext
									.getSharedPreferences("ghts",
											Context.MODE_PRIVATE);
							// The reference position comes from the "ghts" preferences, defaulting
							// to "0.0" for both coordinates.
							String lat = userInfo.getString("lat", "0.0");
							String lng = userInfo.getString("lng", "0.0");
							Util.dismisDialog();
							json = json.getJSONObject("data");
							JSONArray bta = json.getJSONArray("templist");
							List<BillBean> lists = new ArrayList<BillBean>();
							for (int i = 0; i < bta.length(); i++) {
								// 赋值
								BillBean bb = new BillBean();
								// Each bean is marked with frag "0".
								bb.setFrag("0");

								bb.setOrderid(bta.getJSONObject(i).getString(
										"orderid"));// 订单号
								bb.setId(bta.getJSONObject(i).getString(
										"number"));// 待取货订单 单号
								bb.setSdTime(bta.getJSONObject(i).getString(
										"time_waitpost"));// 下单时间/订单时间
								bb.setTargeyu(bta.getJSONObject(i).getString(
										"ordertype"));// 订单类型
								bb.setTargepai(bta.getJSONObject(i).getString(
										"time_send"));// 订单 送达时间
								bb.setTargeping(bta.getJSONObject(i).getString(
										"sourcename"));// 订单来源

								bb.setLat(bta.getJSONObject(i).getString(
										"bizlat"));// 商家纬度
								bb.setLng(bta.getJSONObject(i).getString(
										"bizlng"));// 商家经度
								bb.setShopname(bta.getJSONObject(i).getString(
										"bizname"));// 店名
								bb.setShopaddr(bta.getJSONObject(i).getString(
										"bizaddress"));// 商家地址
								bb.setComaddr(bta.getJSONObject(i).getString(
										"receiver_address"));// 收货地址
								bb.setRlat(bta.getJSONObject(i).getString(
										"receiver_lat"));// 收货地址纬度
								bb.setRlng(bta.getJSONObject(i).getString(
										"receiver_lng"));// 收货地址经度
								bb.setReceivername(bta.getJSONObject(i)
										.getString("receiver_name"));// 收货人
								bb.setFukuan(bta.getJSONObject(i).getString(
										"goodspaytype"));// 订单付款方式
								bb.setCost(bta.getJSONObject(i).getString(
										"goodscost"));// 应收（总（成本）价）
								bb.setCostyong(bta.getJSONObject(i).getString(
										"clerk_cost"));// 配送费
								bb.setJiancostyong(bta.getJSONObject(i)
										.getString("part_clerk_cost"));// 兼职配送费
								bb.setShopphone(bta.getJSONObject(i).getString(
										"bizphone"));// 商家号码
								bb.setComphone(bta.getJSONObject(i).getString(
										"receiver_phone"));// 收货人号码
								bb.setIs_shoporder(bta.getJSONObject(i)
										.getString("is_shoporder"));// 是否是商家订单
								bb.setPing(bta.getJSONObject(i).getString(
										"is_ping"));// 是否消费评价
								bb.setGoodsfee(bta.getJSONObject(i).getString(
										"goodsfee"));// 成本
								bb.setGoodscost(bta.getJSONObject(i).getString(
										"goodscost"));// 选填成本
								bb.setStatus(bta.getJSONObject(i).getString(
										"status"));// 订单状态
								bb.setOther(bta.getJSONObject(i).getString(
										"other"));// 特殊情况
								bb.setTipcost(bta.getJSONObject(i).getString(
										"tipcost"));// 小费
								bb.setPaystatus(bta.getJSONObject(i).getString(
										"paystatus"));// 订单是否支付
								bb.setOrderdet(bta.getJSONObject(i).getString(
										"orderdet"));// 订单备注
								bb.setStatusname(bta.getJSONObject(i)
										.getString("statusname"));
								// Double.valueOf on the server's coordinate strings can throw
								// NumberFormatException, which the catch below handles like a JSON
								// error.
								double d = getDistanceFromXtoY(
										Double.parseDouble(lat),
										Double.parseDouble(lng),
										Double.valueOf(bb.getLat()),
										Double.valueOf(bb.getLng()));
								// Rounds to two decimals. For example, 3.14159 gives
								// Math.round(314.159) = 314, then 314 / 100 = 3.14.
								bb.setShopdis(""
										+ (double) Math.round(d * 100) / 100);

								double dd = getDistanceFromXtoY(
										Double.parseDouble(lat),
										Double.parseDouble(lng),
										Double.valueOf(bb.getRlat()),
										Double.valueOf(bb.getRlng()));
								bb.setComdis(""
										+ (double) Math.round(dd * 100) / 100);

								lists.add(bb);

							}

							msg.arg1 = 222;
							msg.obj = lists;
							h.sendMessage(msg);

						}

					} catch (JSONException | NumberFormatException e) {
						Util.dismisDialog();
						e.printStackTrace();
						msg.arg1 = 4;
						h.sendMessage(msg);
					}
				}
			}

			public synchronized void start() {
				super.start();

			};

		}.start();
	}

	/**
	 * 计算距离
	 */
	public static double getDistanceFromXtoY(double lat_a, double lng_a,
			double lat_b, double lng_b) {
		// Converts degrees to radians by dividing by 180/π. The cosine of the central angle is cos
		// a1 cos b1 cos(a2 - b2) + sin a1 sin b1, which t1 + t2 + t3 computes. acos then gives the
		// angle, which is scaled by 6366.0. The same point twice gives acos(1) = 0. Two equator
		// points 1° of longitude apart give π/180 ≈ 0.017453, so the result is about 111.11.
		double pk = 180 / Math.PI;
		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;
		// t1 + t2 factor to cos a1 cos b1 (cos a2 cos b2 + sin a2 sin b2), which equals cos a1 cos
		// b1 cos(a2 - b2).
		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		double tt = Math.acos(t1 + t2 + t3);

		return 6366.0 * tt;
	}

}
