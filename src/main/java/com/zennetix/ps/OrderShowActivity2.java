/*
 * Shows one delivery order to the courier and lets them move it to its next status. getorder posts
 * the order id with stored credentials on a background thread. It keeps the returned orderinfo
 * object in dataarray and posts arg1 3 to the handler. On the UI thread the handler then fills the
 * views, draws the shop marker, requests a driving route from the courier to the customer via the
 * shop, and wires the action buttons for the order's status. A status button stores dotype and
 * mapname and opens a confirm popup; confirming runs ordercontrol, whose success message 10
 * reloads the order and sends arg1 18 to the Fg2 and Foot4 handlers.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.map3d.demo.util.AMapUtil;
import com.amap.map3d.demo.util.ToastUtil;

import fragment.Fg2;
import fragment.Foot4;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DrivingRouteOverlay;
import utils.HttpUtils;
import utils.Util;

/*
 * 
 * 显示订单详情的类，同时该类中有上传订单状态的操作
 */
public class OrderShowActivity2 extends Activity implements AMap.OnMapClickListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, RouteSearch.OnRouteSearchListener {
	MyApp app = null;
	ImageView back_btn, btn_login, btnreg;
	public Context mcontext;
	/**
	 * Order detail object taken from the response's data.orderinfo; the getorder thread writes it
	 * just before posting arg1 3, and it is then read inside the handler on the UI thread.
	 */
	JSONObject dataarray = null;
	private MapView mapView;
	private AMap aMap;
	private String orderid, title;
	private Button sure, sure1, sure2, sure3;
	LinearLayout ll, llpop;
	private String orderstatus;
	private LatLng latlng;
	private RouteSearch mRouteSearch;
	private DriveRouteResult mDriveRouteResult;
	private String content;
	/**
	 * Endpoint suffix for the next status upload (goshop, getgoods or receive); a status button
	 * sets it before the popup opens, so ordercontrol, which runs later, builds its URL from it.
	 */
	String dotype;
	/**
	 * Name of the request parameter that carries the courier's position for that upload, paired
	 * with dotype: map_goshop, map_get or map_receive.
	 */
	String mapname;
	private String BuyerPhone = "";
	private String SellerPhone = "";
	private String is_make;
	private String bt;
	/**
	 * Shop position; it is both the marker drawn on the map and the only waypoint placed in lp.
	 */
	LatLonPoint pPoint;
	private LatLonPoint mStartPoint;
	String dis2;
	private PopupWindow popWin;
	private View popView;
	private LatLonPoint mEndPoint;
	private String is_ping;
	private String flag = "0";
	private String psstatus;
	private String compy = "";
	private final int ROUTE_TYPE_DRIVE = 2;
	/**
	 * Waypoints handed to the drive query, so the route from the courier to the customer passes
	 * the shop; cleared and refilled on each render.
	 */
	List<LatLonPoint> lp = new ArrayList<LatLonPoint>(); 
	/**
	 * Shop (lat, lng) and customer (clat, clng) coordinates kept as the server's strings; they are
	 * parsed for distances and passed unchanged to RouteActivity.
	 */
	String lat,lng,clat,clng,dis1;
	String shopname1;
	/**
	 * Created on the main thread, so the worker threads below hand their results here and every
	 * view update runs on the UI thread. The switch is on arg1: 1 carries a server message, 3
	 * means dataarray is ready, 4 reports a response that was not valid JSON, 10 a successful
	 * status upload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
				// A message equal to nologin sends the user to LoginActivity and closes this
				// screen, after the dialog has already been shown.
				if (msg.obj.toString().equals("nologin")) {
					Intent intent = new Intent();
					intent.setClass(OrderShowActivity2.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 2:
				Util.alertdialog(mcontext, "订单数据为空", "订单数据获取为空");
				break;
			case 4:// 无网络连接
				Util.alertdialog(mcontext, "提示信息", "将检查网络连接或者联系客服");
				break;
			case 10:// 上传订单状态成功，刷新订单
				// Reloading pulls the new status from the server, which re-runs case 3 and rewires
				// the buttons for it.
				getorder();
				// the completed tab's handlers exist only once that tab has been opened
				if (Foot4.h != null) {
					Message msg1 = new Message();
					msg1.arg1 = 18;
					Foot4.h.sendMessage(msg1);
				}
				if (Fg2.h != null) {
					Message msg2=new Message();
					msg2.arg1=18;
					Fg2.h.sendMessage(msg2);
				}
				break;
			case 3:
				try {
					 lat=dataarray.getString("bizlat");//商家纬度
					 lng=dataarray.getString("bizlng");//商家经度
					 clat=dataarray.getString("receiver_lat");//顾客纬度
					 clng=dataarray.getString("receiver_lng");//顾客经度
					// Straight-line distances in kilometres from the courier's current position
					// (app.getLat/getLng) to the shop and to the customer; a non-numeric
					// coordinate raises NumberFormatException, which the JSONException catch below
					// does not handle.
					double d=getDistanceFromXtoY(app.getLat(),app.getLng(), Double.valueOf(lat),  Double.valueOf(lng));//商家距离				
					double dd=getDistanceFromXtoY(app.getLat(),app.getLng(),Double.valueOf(clat),Double.valueOf(clng) );//顾客距离
					//显示两位小数
					  dis1=d+"";
					  // Rounds to two decimals: 1.23456 times 100 is 123.456, Math.round gives
					  // 123, and dividing by 100.0 yields 1.23, shown as "1.23km".
					  dis1=Math.round(Double.valueOf(dis1)*100)/100.0+"";
					 dis2=dd+"";
					dis2=Math.round(Double.valueOf(dis2)*100)/100.0+"";
					// The route starts at the courier and ends at the customer; the shop enters
					// only as the waypoint in lp.
					mStartPoint = new LatLonPoint(app.getLat(), app.getLng());// 起点
					mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));// 终点
					pPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
					// a reload (after an action or on restart) draws the shop and the route again
					lp.clear();
					aMap.clear();
					lp.add(pPoint);
					setfromandtoMarker();
					// The result arrives later in onDriveRouteSearched, which draws the path over
					// the shop marker just added.
					searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
					System.out.println("---> 开始显示数据");
					TextView discus=(TextView)findViewById(R.id.discusqqq);
					discus.setText(dis1+"km");
					TextView cusdiscus=(TextView)findViewById(R.id.cusdiscus);
					cusdiscus.setText(dis2+"km");
					TextView dno = (TextView) findViewById(R.id.dno);
					dno.setText(dataarray.getString("bizdaycode")); // 配送编码
					TextView dostatus = (TextView) findViewById(R.id.dostatus);
					dostatus.setText(dataarray.getString("statusname")); // 单货此时的状态
					TextView addtime = (TextView) findViewById(R.id.addtime);
					addtime.setText("送达时间:"+dataarray.getString("time_waitpost"));
					TextView tagre = (TextView) findViewById(R.id.tagre);
					// ordertype 2 shows the tagre badge and a non-empty time_send shows tagre2;
					// this render only ever makes them visible.
					if (dataarray.getString("ordertype").equals("2")) {
						tagre.setVisibility(View.VISIBLE);
					}
					TextView tagre2 = (TextView) findViewById(R.id.tagre2);
					if (!dataarray.getString("time_send").equals("")) {
						tagre2.setVisibility(View.VISIBLE);
					}
					TextView tagre3 = (TextView) findViewById(R.id.tagre3);
					tagre3.setText(dataarray.getString("sourcename"));
					TextView shopname = (TextView) findViewById(R.id.shopname);
					shopname.setText(dataarray.getString("bizname"));
					TextView shopaddress = (TextView) findViewById(R.id.shopaddress);
					shopaddress.setText(dataarray.getString("bizaddress"));
					TextView cusaddr = (TextView) findViewById(R.id.cusaddr);
					cusaddr.setText(dataarray.getString("receiver_address"));
					TextView num = (TextView) findViewById(R.id.num);
					num.setText(dataarray.getString("bizdno"));
					TextView note = (TextView) findViewById(R.id.note);
					note.setText(dataarray.getString("other"));
					TextView cost = (TextView) findViewById(R.id.cost);
					TextView cost3 = (TextView) findViewById(R.id.cost3);
					TextView yjcost = (TextView) findViewById(R.id.yjcost);
					yjcost.setText("¥" + dataarray.getString("clerk_cost"));
					TextView view = (TextView) findViewById(R.id.zhifu1);
					TextView view1 = (TextView) findViewById(R.id.zhifu2);
					TextView fu = (TextView) findViewById(R.id.fu);
					TextView paytoshang=(TextView)findViewById(R.id.tv_paytoshang);
					// goodspaytype 2 shows both goodsfee and goodscost together with the
					// pay-to-shop row; any other value hides that row and the fu label and shows
					// goodscost alone.
					if (dataarray.getString("goodspaytype").equals("2")) {
						cost.setText(dataarray.getString("goodsfee") + "元");
						cost3.setText(dataarray.getString("goodscost") + "元");
					} else {
						cost.setVisibility(View.GONE);
						paytoshang.setVisibility(View.GONE);
						
						fu.setVisibility(View.GONE);
						cost3.setText(dataarray.getString("goodscost") + "元");
					}

					TextView bagcost = (TextView) findViewById(R.id.bagcost);
					TextView pscost = (TextView) findViewById(R.id.pscost);
					TextView youhuicost = (TextView) findViewById(R.id.youhuicost);
					TextView goodallcost = (TextView) findViewById(R.id.goodallcost);
					TextView allcost = (TextView) findViewById(R.id.allcost);
					// Missing or JSON-null amounts show as 0 instead of ending the render with a
					// JSONException.
					if (dataarray.isNull("bagcost")) {
						bagcost.setText("0");
					} else {
						bagcost.setText(dataarray.getString("bagcost"));
					}
					if (dataarray.isNull("clerk_cost")) {
						pscost.setText("0");
					} else {
						pscost.setText(dataarray.getString("clerk_cost"));
					}
					if (dataarray.isNull("cxcost")) {
						youhuicost.setText("0");
					} else {
						youhuicost.setText(dataarray.getString("cxcost"));
					}
					if (dataarray.isNull("goodsfee")) {
						goodallcost.setText("0");
					} else {
						goodallcost.setText(dataarray.getString("goodsfee"));
					}
					if (dataarray.isNull("goodscost")) {
						allcost.setText("0");
					} else {
						allcost.setText(dataarray.getString("goodscost"));
					}
					TextView time1 = (TextView) findViewById(R.id.time1);
					// An empty timestamp leaves the layout's own text in place; otherwise the time
					// of that step is shown.
					if (dataarray.getString("time_accept")==null||dataarray.getString("time_accept").equals("")) {						
					}else{
						time1.setText(dataarray.getString("time_accept"));
					}
					TextView time2 = (TextView) findViewById(R.id.time2);
					if (dataarray.getString("time_goshop")==null||dataarray.getString("time_goshop").equals("")) {
						}else{
							time2.setText(dataarray.getString("time_goshop"));
						}
					TextView time3 = (TextView) findViewById(R.id.time3);
					if (dataarray.getString("time_get")==null||dataarray.getString("time_get").equals("")) {
					}else{
						time3.setText(dataarray.getString("time_get"));
						}
					TextView time4 = (TextView) findViewById(R.id.time4);
					if (dataarray.getString("time_receive")==null||dataarray.getString("time_receive").equals("")) {
					}else{
						time4.setText(dataarray.getString("time_receive"));
					}
					LinearLayout goodlist = (LinearLayout) findViewById(R.id.goodlist);
					// Cleared first so a reload after a status change does not append a second
					// copy of the goods rows.
					goodlist.removeAllViews();
					try {
						// Goods rows are parsed under their own catch, so a malformed item stops
						// the list at that row while the rest of the screen still renders.
						if (!dataarray.isNull("orderdet")) {
							JSONArray jarray = dataarray.getJSONArray("orderdet");
							for (int i = 0; i < jarray.length(); i++) {
								View itemView = View.inflate(mcontext, R.layout.ordergoositem, null);
								TextView detgoodsname = (TextView) itemView.findViewById(R.id.goodsname);
								TextView detgoodscount = (TextView) itemView.findViewById(R.id.goodscount);
								TextView detgoodscost = (TextView) itemView.findViewById(R.id.goodscost);
								detgoodsname.setText(jarray.getJSONObject(i).getString("goodname"));
								detgoodscount.setText("*" + jarray.getJSONObject(i).getString("goodcount"));
								// Price text: an empty unit gives "￥12", and a unit such as box
								// gives "￥12/box".
								if (jarray.getJSONObject(i).getString("goodunit").equals("")) {
									detgoodscost.setText("￥"+jarray.getJSONObject(i).getString("goodcost") + jarray.getJSONObject(i).getString("goodunit"));
								} else {
									detgoodscost.setText("￥"+jarray.getJSONObject(i).getString("goodcost") + "/" + jarray.getJSONObject(i).getString("goodunit"));
								}
								
								goodlist.addView(itemView);
								
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					TextView view2 = (TextView) findViewById(R.id.bttv);

					if (true) {
						// This local status, not the orderstatus field, decides which buttons show
						// and is the value passed to RouteActivity.
						String orderstatus = dataarray.getString("status");
						final String phone=dataarray.getString("bizphone");
						shopname1 = dataarray.getString("bizname");
						// Map taps reach this anonymous listener, not the activity's own
						// onMapClick. It opens RouteActivity with both coordinate pairs, the shop
						// name, the order id and the status.
						aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
							public void onMapClick(final LatLng latLng) {
								Intent intent=new Intent(mcontext, RouteActivity.class);
								intent.putExtra("shoplat",lat);
								intent.putExtra("shoplng",lng);
								intent.putExtra("shopname1",shopname1);	
								intent.putExtra("cuslat",clat);
								intent.putExtra("cuslng",clng);
								intent.putExtra("orderid",orderid);
								intent.putExtra("orderstatus",orderstatus);
								startActivity(intent);							 
								
							}
						});
						// Each status branch sets new click listeners on sure1 to sure3, replacing
						// those from the previous render; a status not listed here leaves the
						// buttons as they were.
						if (orderstatus.equals("0")) {
							
						} else if (orderstatus.equals("4")) {	// 已接单的
							// Status 4 (accepted): sure1 reports arrival at the shop (goshop),
							// sure2 reports pickup (getgoods), and sure3 calls the shop.
							ll.setVisibility(View.VISIBLE);
							sure.setVisibility(View.GONE);
							sure1.setVisibility(View.VISIBLE);
							sure1.setText("上报到店");
							sure2.setVisibility(View.VISIBLE);
							sure3.setVisibility(View.VISIBLE);
							sure1.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {									
									dotype = "goshop";
									mapname = "map_goshop";
									getPopwindow("已取货并上报当前位置", "已取货");									
								}
							});
							sure2.setOnClickListener(new View.OnClickListener() {	
								public void onClick(View v) {
										dotype = "getgoods";
										mapname = "map_get";
										getPopwindow("已取货并上报当前位置", "已取货");									
								}
							});
							sure3.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									//商家电话
									Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
									mcontext.startActivity(intent);
								}
							});
						} else if (orderstatus.equals("5")) {
							// Status 5 offers the same three actions as status 4 but leaves the
							// visibility of ll untouched.
							sure1.setVisibility(View.VISIBLE);
							sure1.setText("已到店");
							sure2.setVisibility(View.VISIBLE);
							sure3.setVisibility(View.VISIBLE);
							sure1.setOnClickListener(new View.OnClickListener() {								
								public void onClick(View v) {
										dotype = "goshop";
										mapname = "map_goshop";
										getPopwindow("已到商家店铺并上报位置","已到店");									
								}
							});
							sure2.setOnClickListener(new View.OnClickListener() {								
								public void onClick(View v) {
										dotype = "getgoods";
										mapname = "map_get";
										getPopwindow("已取货并上报当前位置", "已取货");									
								}
							});
							sure3.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									//商家电话
									Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
									mcontext.startActivity(intent);
								}
							});
						} else if (orderstatus.equals("6")) {// 送货中
							// Status 6 (out for delivery): sure1 calls the shop, and sure2 opens
							// the delivered confirmation with dotype receive.
							sure1.setVisibility(View.VISIBLE);
							sure1.setText("联系商家");
							sure2.setVisibility(View.VISIBLE);
							sure2.setText("确认已送达");
							sure3.setVisibility(View.GONE);
							sure1.setOnClickListener(new View.OnClickListener() {							
								public void onClick(View v) {
									//商家电话
									Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
									mcontext.startActivity(intent);									
								}
							});
							sure2.setOnClickListener(new View.OnClickListener() {								
								public void onClick(View v) {
										dotype = "receive";
										mapname = "map_receive";
										getPopwindow("已送达并上报当前位置", "已送达");									
								}
							});

						
						} else if (orderstatus.equals("7")||orderstatus.equals("8")) {// 订单完成
							// Statuses 7 and 8 keep only the call action; sure2 just shows a
							// completed label and is made unclickable.
							sure1.setVisibility(View.VISIBLE);
							sure1.setText("联系商家");
							sure2.setVisibility(View.VISIBLE);
							sure2.setText("订单已完成");
							sure3.setVisibility(View.GONE);
							sure1.setOnClickListener(new View.OnClickListener() {								
								public void onClick(View v) {
									//商家电话
									Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
									mcontext.startActivity(intent);							
								}
								
							});
							sure2.setClickable(false);
						}
					}

				} catch (JSONException e) {
					// A missing key in dataarray ends the render at that point, leaving the
					// remaining views as they were.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};
	/*
	 * 创建活动初始函数
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
		mcontext = OrderShowActivity2.this;
		app = (MyApp) this.getApplicationContext();
		// Registers this activity in the list that MyApp.getActivity returns.
		app.getActivity().add(OrderShowActivity2.this);
		
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");		
		// The request starts before the map and buttons are looked up. Its message 3 is handled on
		// the main thread only after onCreate returns, and by then aMap, ll and sure to sure3 are
		// set.
		getorder();// 获取订单
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.route_map);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		init1();// 初始化地图
		init();
		Log.i("11111111111111111", orderid);
		back_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);
		llpop=(LinearLayout)findViewById(R.id.llpop);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Util.isFastDoubleClick())
					finish();
			}
		});

	}
	/**
	 * Draws only the shop marker at pPoint, so pPoint must be set first, as case 3 does.
	 */
	private void setfromandtoMarker() {
		aMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(pPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.lorder_icon_qu)));
	}
	/**
	 * 初始化AMap对象
	 */
	private void init1() {
		// A repeated call reuses the existing map. The RouteSearch is created again with this
		// activity as its listener, so drive results come back to onDriveRouteSearched.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
	}

	// 获取订单详情
	private void getorder() {
		new Thread() {
			public void run() {
				super.run();
				// Credentials come from the userInfo preferences; missing values become empty
				// strings and are still sent.
				SharedPreferences preferences = mcontext.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pass = preferences.getString("pass", "");
				// The uid is appended straight after the version code in the URL path. The
				// password and the order id go in the POST body, with the password URL-encoded.
				String url = app.getWebConfig() + "/appuser/json/oneorder"
						+ app.versioncode + uid;
				String pram = "&pwd=" + Util.Urlencode(pass) + "&orderid=" + orderid;				
				String str = HttpUtils.doPost(url, pram);				
				Message msg = new Message();
				try {
					System.out.println(str);
					JSONObject json = new JSONObject(str);
					// A success value of 101 marks a refusal, and its msg goes to handler case 1.
					// Any other value is taken as success: data.orderinfo becomes dataarray before
					// case 3 is posted, so the field is set before the UI reads it.
					if(json.getString("success").equals("101")){
						Util.dismisDialog();
						msg.obj=json.getString("msg");
						msg.arg1 = 1;
						handler.sendMessage(msg);						
					}else{
						json = json.getJSONObject("data");
						dataarray = json.getJSONObject("orderinfo");//订单详情数据
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
					
				
				} catch (JSONException e) {
					// A body that is not JSON, or that lacks these keys, is reported through case
					// 4.
					e.printStackTrace();
					msg.arg1 = 4;
					handler.sendMessage(msg);
				}
			}

			public synchronized void start() {
				super.start();
			};
		}.start();
	}

	/**
	 * Must run before any message 3 is handled, since the render shows and wires these buttons.
	 */
	private void init() {
		ll = (LinearLayout) findViewById(R.id.ll);
		sure = (Button) findViewById(R.id.btsure);// 取货
		sure1 = (Button) findViewById(R.id.bt1);
		sure2 = (Button) findViewById(R.id.bt2);
		sure3 = (Button) findViewById(R.id.bt3);// 打电话
		
	}
	
	/*
 	* 订单操作
 	*/
	public boolean ordercontrol() {
		// Uploads the status change chosen by the last button press, reading dotype and mapname
		// when the thread runs. The method returns false at once, before the request finishes, and
		// the outcome reaches the user only through the handler.
		new Thread() {
			public void run() {
				super.run();
				SharedPreferences preferences = mcontext.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
				String account = preferences.getString("uid", "");
				String password = preferences.getString("pass", "");
				// dotype picks the endpoint: receive, for example, gives /appuser/json/receive
				// followed by the version code and the uid.
				String url = app.getWebConfig() + "/appuser/json/" + dotype+ app.versioncode + account;
				// The position is sent as longitude then latitude, for example
				// map_receive=116.4,39.9.
				String pram = "&pwd=" + Util.Urlencode(password) + "&orderid=" + orderid + "&"
						+ mapname + "=" + app.getLng() + "," + app.getLat();// 上报位置
				String str = HttpUtils.doPost(url, pram);
				Log.i(">>>>>>>>>>>>>", url);
				Message msg = new Message();
				try {
					JSONObject json = new JSONObject(str);
					// On refusal the text is read from errormsg, unlike getorder, which reads msg;
					// success posts 10, which reloads the order.
					if(json.getString("success").equals("101")){
						msg.obj=json.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);						
					}else{
						msg.arg1 = 10;
						handler.sendMessage(msg);		
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 4;
					handler.sendMessage(msg);
				}
			}

			public synchronized void start() {
				super.start();
			};
		}.start();
		return false;
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(int routeType, int mode) {
		// No route is requested until the start point exists, which case 3 sets right before
		// calling this.
		if (mStartPoint != null) {
			if (mEndPoint == null) {
			}
			final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
					mStartPoint, mEndPoint);
			if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
				// lp is passed as the waypoint list, so the route runs from the courier to the
				// shop to the customer; only the driving type is handled, and the query runs
				// asynchronously.
				RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
						fromAndTo, mode, lp, null, "");				
					mRouteSearch.calculateDriveRouteAsyn(query);
							
			} 
		}
	}

	/**
	 * 公交路线查询回调
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Only the first returned path is drawn; an empty or null result does nothing, and a
		// failing code is shown as a toast through ToastUtil.
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mDriveRouteResult = result;
					final DrivePath drivePath = mDriveRouteResult.getPaths()
							.get(0);
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
							mcontext, aMap, drivePath,
							mDriveRouteResult.getStartPos(),
							mDriveRouteResult.getTargetPos(), null);
					drivingRouteOverlay.setNodeIconVisibility(false);
					// 删除原标志位
					drivingRouteOverlay.removeFromMap();
					// 将规划的路线标出
					drivingRouteOverlay.addToMap();
					// 调整视野使到能够展示全部路线
					drivingRouteOverlay.zoomToSpan();
					// Applied after zoomToSpan, this fixed level 13 replaces the zoom that fitting
					// the route chose.
					aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
				
				} else if (result != null && result.getPaths() == null) {
					
				}

			} else {
				
			}
		} else {
			ToastUtil.showerror(this.getApplicationContext(), errorCode);
		}

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onRideRouteSearched(RideRouteResult arg0, int arg1) {
		
	}

	/**
	 * 监听回调,点击自定义infowindow窗口事件回调方法
	 */
	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	/**
	 * 监听回调,地图被点击的回调
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		
	}

	/**
	 * 监听回调,点击marker事件回调方法
	 * 
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	/**
	 * 监听回调,实现自定义的infowindow窗口，需要用到 getInfoContents()方法
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;

	}

	/**
	 * 监听回调，实现自定义的infowindow 窗口不需要
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
	@Override
	protected void onRestart() {
		// Reloads the order when the screen comes back, for example from RouteActivity or a phone
		// call, so the status and buttons are fetched afresh.
		getorder();// 获取订单
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity lifecycle forwarded to it; these calls keep its resume, pause
		// and destroy in step with the activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	/**
	 * Great-circle distance in kilometres by the spherical law of cosines on a sphere of radius
	 * 6366 km, with inputs in degrees. Example: two points on the equator one degree of longitude
	 * apart give t1 = cos(0.01745) ≈ 0.99985 and t2 = t3 = 0, so acos ≈ 0.01745 rad, and times
	 * 6366 that is ≈ 111.1 km.
	 */
	public static double getDistanceFromXtoY(double lat_a, double lng_a, double lat_b, double lng_b ) { double pk = 180 / Math.PI; 
	double a1 = lat_a / pk; double a2 = lng_a / pk; 
	double b1 = lat_b / pk; double b2 = lng_b / pk; 
	double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2); 
	double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2); 
	double t3 = Math.sin(a1) * Math.sin(b1); double tt = Math.acos(t1 + t2 + t3); 
	return 6366 * tt; }
	
	/*
	 * 显示完成订单的对话框
	 */
	private void getPopwindow(final String titname, final String surename) {
		// Dims the activity window to 70% opacity while the popup is open, and both popup buttons
		// restore it to 1.0. This local lp holds the window's layout params, not the waypoint
		// list.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f; // 设置屏幕透明度0.0-1.0 1为完全不透明
		getWindow().setAttributes(lp);
		popView = LayoutInflater.from(mcontext).inflate(
				R.layout.ali_orderitem1, null);
		popView.setBackgroundColor(0xffffffff);// 设置PopupWindow的背景色
		popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true); //设置PopupWindow可获得焦点
			
		TextView title = (TextView)popView.findViewById(R.id.title);
		TextView name = (TextView)popView.findViewById(R.id.name);
		TextView no = (TextView)popView.findViewById(R.id.no);
		TextView sure = (TextView)popView.findViewById(R.id.sure);
		TextView content = (TextView)popView.findViewById(R.id.content);
		title.setText(titname);
		// Shows the shop name captured during the last render and the courier's current address
		// from MyApp as the position being reported.
		name.setText(shopname1);
		content.setText(app.getAddr());
		sure.setText(surename);
		popWin.showAtLocation(llpop,Gravity.CENTER,0,0);
		sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					
							// Confirming starts the upload and closes the popup at once, without
							// waiting for the server's answer.
							ordercontrol();
						
						popWin.dismiss();
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1.0f; // 设置屏幕透明度0.0-1.0 1为完全不透明
						getWindow().setAttributes(lp);
					}
				});
		 no.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 // Cancel only closes the popup and undims the window; dotype and mapname keep the
			 // values the button set.
			 popWin.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f; // 设置屏幕透明度0.0-1.0 1为完全不透明
				getWindow().setAttributes(lp);
		 }
		 });
	}
}
