/*
 * Shows the courier's current position on an AMap map and lets them report it to the server. The
 * map uses this activity as its location source: activate builds a high-accuracy location client,
 * and each fix arrives in onLocationChanged, which fills the name and address labels, stores lng
 * and lat, draws the blue dot and then stops locating. Tapping the report button runs upwork on a
 * background thread, which posts the stored coordinates with the saved credentials and hands the
 * result to the handler as an arg1 code. onPause calls deactivate, which destroys the client, so a
 * later activate builds a new one.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.gh.ts.DeviceUuidFactory;

import myapp.MyApp;

import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

// 使用gps的源代码
public class CustomLocationActivity extends Activity implements
		LocationSource, AMapLocationListener {
	/**
	 * Taken from mapView in init, so it is usable only after mapView.onCreate has run.
	 */
	private AMap aMap;
	private MapView mapView;
	private Context context;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private RadioGroup mGPSModeGroup;
	private TextView mLocationErrText;
	private TextView tv_locationname, tv_stree;
	private TextView tv_button;
	/**
	 * Longitude and latitude of the last successful fix; both stay 0.0 until the first fix, and
	 * upwork sends whatever they hold when the button is tapped.
	 */
	private double lng;
	private double lat;
	/**
	 * Application object that supplies the work flag, server base address, version code and log
	 * switch used below.
	 */
	MyApp m = null;

	private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
	private static final int FILL_COLOR2 = Color.argb(0, 0, 0, 0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.locationmodesource_activity);
		context = this;
		m = (MyApp) getApplicationContext();
		tv_locationname = (TextView) findViewById(R.id.tv_locationname);
		tv_stree = (TextView) findViewById(R.id.tv_stree);
		tv_button = (TextView) findViewById(R.id.tv_button);
		mapView = (MapView) findViewById(R.id.map);
		// Must come before init, because init calls getMap on this view.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
		LinearLayout ll = (LinearLayout) findViewById(R.id.closebtn);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upwork();
			}
		});
	}
	private void init() {
		aMap = mapView.getMap();
		setUpMap();
		mGPSModeGroup = (RadioGroup) findViewById(R.id.gps_radio_group);
		// The mode selector is hidden, so this screen always uses the single locate mode set in
		// setUpMap.
		mGPSModeGroup.setVisibility(View.GONE);
		mLocationErrText = (TextView) findViewById(R.id.location_errInfo_text);

	}
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// Enabling the layer after setLocationSource means the map asks this activity for fixes
		// through activate.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		setupLocationStyle();
	}

	/**
	 * A stroke width of 0 and a fully transparent fill hide the accuracy circle, so only the
	 * custom icon marks the position.
	 */
	private void setupLocationStyle() {
		// 自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		 myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
		// 自定义精度范围的圆形边框颜色
		myLocationStyle.strokeColor(STROKE_COLOR);
		// 自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(0);
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(FILL_COLOR2);
		// 将自定义的 myLocationStyle 对象添加到地图上
		aMap.setMyLocationStyle(myLocationStyle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location client while the screen is not visible and clears the
		// listener.
		deactivate();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The client may already be null here, because deactivate nulls it.
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// After deactivate the listener is null, so a late callback updates nothing on screen.
		if (mListener != null && amapLocation != null) {
			// An error code of 0 is AMap's success value; any other code takes the error branch.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                Log.e("getStreet",amapLocation.getStreet()+"-   街道");
                Log.e("getAddress",amapLocation.getAddress()+"-   地址");
                Log.e("getLocationDetail",amapLocation.getLocationDetail()+"-   详细地址");
                Log.e("getPoiName",amapLocation.getPoiName()+"-   poiname");
                tv_locationname.setText(amapLocation.getPoiName());
                tv_stree.setText(amapLocation.getAddress());
                lng = amapLocation.getLongitude();//获取经度
                lat = amapLocation.getLatitude();//纬度
                Log.e("getLongitude",""+amapLocation.getLongitude());
                Log.e("getLatitude",""+lat);
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				Log.i(">>>>>>>>>>>>>>>>>>>", amapLocation.getAddress());
				mLocationErrText.setText(amapLocation.getAddress());
				// Zoom level 13 is applied on every successful fix.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
				// The error label is made visible here so the failure text can be read.
				mLocationErrText.setVisibility(View.VISIBLE);
				mLocationErrText.setText(errText);
			}
		}
		// Locating stops after the first callback, whether it succeeded or failed, so each
		// activation yields one fix.
		mlocationClient.stopLocation();
	}
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A client is built only when none exists; a repeated activate just replaces the listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();

		}
	}
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Nulling the client lets the next activate build a fresh one.
		mlocationClient = null;
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so messages from the
	 * upwork thread are handled on the UI thread. arg1 1 carries a server message, 2 means the
	 * server did not answer "101", and 4 means the request or parsing failed.
	 */
	private Handler handler = new Handler() {// 这里最终更新ui
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 2:
				SharedPreferences sp1 = getSharedPreferences("userInfo", MODE_PRIVATE);

				// A missing value defaults to "1", so an unset status is treated as normal.
				String canuse = sp1.getString("canuse", "1");
				// 0：审核未通过 1:正常 2:停用 3审核中 4未审核
				if (canuse.equals("1")) {
					// With a normal account the toast depends only on the local work flag, not on
					// the server reply.
					if (!m.work) {
						Toast.makeText(context, "请开工后上报位置", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "上报位置成功", Toast.LENGTH_SHORT).show();
					}
				} else if (canuse.equals("0")) {
					Toast.makeText(context, "请先认证身份信息", Toast.LENGTH_SHORT).show();
				} else if (canuse.equals("2")) {
					Toast.makeText(context, "很抱歉！您已被停用", Toast.LENGTH_SHORT).show();
				} else if (canuse.equals("3")) {
					Toast.makeText(context, "身份信息认证中", Toast.LENGTH_SHORT).show();
				} else if (canuse.equals("4")) {
					Toast.makeText(context, "请先认证身份信息", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				// The server text "未登陆" opens the login screen; any other message is shown as a
				// toast.
				if (msg.obj.toString().equals("未登陆")) {
					System.out.println("未登陆处");
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * 上报配送员位置
	 */
	public void upwork() {
		// The network call runs off the UI thread; its result reaches the screen only through
		// handler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				SharedPreferences preferences = getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String name = preferences.getString("username", "");
				String pwd = preferences.getString("pass", "");
				m.setGtId("");
				DeviceUuidFactory dutf = new DeviceUuidFactory(
						getApplicationContext());
				String deviceid = dutf.getDeviceUuid().toString();
				// The uid is appended directly after the version code, and the parameters go as an
				// &-joined body.
				String urll=m.getWebConfig() + "/appuser/json/report"+m.versioncode+uid;
				// Coordinates are sent longitude first, for example posilnglat=120.15,30.28.
				String pram = "&username=" + Util.Urlencode(name) + "&password=" + Util.Urlencode(pwd)
						+ "&clientid=" + deviceid + "&posilnglat=" + lng
						+ "," + lat;
				// 日志中不输出密码
				String logPram = "&username=" + name
						+ "&clientid=" + deviceid + "&posilnglat=" + lng
						+ "," + lat;
				Util.isOutLog("上报配送员位置",urll+logPram,m.isLogOut);
				String str = HttpUtils.doPost(urll,pram);
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject(str);
					// A "success" value of "101" carries an error message in "msg"; every other
					// value goes to code 2.
					if (jsonObject.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = jsonObject.getString("msg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else {
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 4;
					Util.dismisDialog();
					handler.sendMessage(msg);
				}
			}

			@Override
			public synchronized void start() {
				super.start();
			}
		}.start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
									PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}
}
