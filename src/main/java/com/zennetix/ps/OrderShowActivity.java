/*
 * Shows one delivery order to a courier and lets them move it forward through its statuses.
 * onCreate reads the shop, customer and courier coordinates, starts asynchronous driving-route
 * searches whose results onDriveRouteSearched draws on the map, and calls getorder, which fetches
 * the order on a worker thread and posts the outcome to the Handler h. The handler fills the views
 * from the shared dataarray and wires the action buttons for the current status. Each button
 * stores dotype and mapname and opens a confirmation popup whose confirm runs ordercontrol; that
 * reply comes back to the handler, updates the local order table and triggers a refetch.
 */
package com.zennetix.ps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapClickListener;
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
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.map3d.demo.util.AMapUtil;
import com.amap.map3d.demo.util.ToastUtil;

import dbutil.DBUtil;

import fragment.Fg1;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DrivingRouteOverlay;
import utils.HttpUtils;
import utils.MapContainer;
import utils.Util;

/**
 * Implements the map, info-window and route-search callback interfaces so the activity can hand
 * itself to RouteSearch.setRouteSearchListener; of these callbacks only onDriveRouteSearched does
 * real work, the rest have empty bodies or return constants.
 */
public class OrderShowActivity extends Activity implements AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, InfoWindowAdapter, OnRouteSearchListener {
    ImageView back_btn;//左上角返回键
    ImageView btn_login;
    ImageView btnreg;
    LinearLayout ll_loading;
    LinearLayout ll_content;
    /**
     * Image view whose background is swapped for the loading AnimationDrawable in onCreate; the
     * handler's case 3 stops that animation once the order has been rendered.
     */
    private ImageView pb;
    /**
     * phonenumber holds the number the next CallPhone dials; every call button writes it before
     * checking the permission, so a grant that arrives later through onRequestPermissionsResult
     * dials the number of the button pressed last.
     */
    private String orderstatus, phonenumber;
    private String psstatus;
    private String dno;
    private DriveRouteResult mDriveRouteResult;
    /**
     * Popup width used only by getPopwindow3; the value 300 holds only until getScreenDen, called
     * early in onCreate, replaces it with four fifths of the screen width in pixels.
     */
    private int width = 300;
    private DisplayMetrics dm;// 获取触屏设备宽度和高度；

    private String orderid, title, content, bt, is_ping, is_make;
    /**
     * dotype becomes the final path segment of the action URL built in ordercontrol, and mapname
     * the name of the parameter that carries the courier coordinates; each status button sets both
     * before opening the popup, and the confirm sends whatever values they hold at that moment.
     */
    String mapname, dotype;
    /**
     * Shop (lat, lng) and customer (clat, clng) coordinates as strings taken from the launching
     * intent; they are parsed again wherever needed, and a shop latitude above zero is the test
     * used throughout for whether the order has a shop stop.
     */
    String lat, lng, clat, clng;
    /**
     * Courier position read from the "ghts" preferences in onCreate; both default to "0.0", which
     * parses to 0.0 when nothing has been stored.
     */
    private String mylat, mylng;
    String dis1, dis2;
    /**
     * popView and popWin are shared by all three popup builders; each call inflates a new view and
     * replaces the previous references, and the button listeners dismiss whichever popup the field
     * refers to at click time.
     */
    private View popView;
    LinearLayout llpop;
    private PopupWindow popWin;
    /**
     * 地图控件
     */
    private MapView mapView;
    private AMap aMap;
    LinearLayout ll;
    private Button sure, sure1, sure2, sure3;
    private LinearLayout lltime1, lltime2, lltime3, lltime4;
    private TextView tim1name, tim2name, tim3name, tim4name, tagretip, tagredaofu;
    private ImageView daohang1, daohang2;

    /**
     * Route search client created in onCreate with this activity as listener, so every
     * calculateDriveRouteAsyn result arrives in onDriveRouteSearched on its own schedule.
     */
    private RouteSearch mRouteSearch;
    /**
     * Start and end are read only at the moment a query is built, which lets onCreate reassign
     * them between two consecutive searches without changing the first query.
     */
    private LatLonPoint mStartPoint;//起点，
    private LatLonPoint mEndPoint;//终点
    /**
     * Collects the shop point in onCreate when the shop latitude is positive.
     */
    List<LatLonPoint> lp = new ArrayList<LatLonPoint>();

    /**
     * The only route type that searchRouteResult and searchRouteResult2 act on; any other value
     * builds no query.
     */
    private final int ROUTE_TYPE_DRIVE = 2;

    /**
     * Created in onCreate on the main thread, so worker threads in getorder and ordercontrol post
     * their results here for UI work; msg.arg1 selects the case: 1 server error text, 2 empty
     * data, 3 render dataarray, 4 request or parse failure, 10 action result.
     */
    public Handler h = null;

    MyApp m = null;
    public Context mcontext;

    /**
     * Written by the getorder worker thread just before it posts arg1 3, and read by the handler's
     * case 3, which runs only after that message.
     */
    JSONObject dataarray = null;
    AnimationDrawable rocketAnimation;
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private String BuyerPhone = "";
    private String SellerPhone = "";
    private String flag = "0";
    private String compy = "";
    private String bizphone, receiver_phone;
    private ScrollView scrollview;

    /**
     * Value of the "flag" intent extra; setfromandtoMarker compares it with "帮我买" to decide
     * whether and which shop marker to draw.
     */
    private String flagshopname;
    /**
     * Set from the order's bizname in case 3; later read by the map-click intent and by
     * getPopwindow.
     */
    String shopname1;
    /**
     * pPoint is the shop, pPointqi the courier's position and pPointzhong the customer;
     * setfromandtoMarker places its markers at these points.
     */
    LatLonPoint pPoint;
    LatLonPoint pPointqi;
    LatLonPoint pPointzhong;
    private LatLng latlng;

    /**
     * Steps run in a needed order: the map view gets its saved state, the route search gets its
     * listener, init binds the views, then the coordinates are read and searches start, the click
     * and message handlers are installed, and only then is the order fetched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail);
        mcontext = this;
        m = ((MyApp) getApplicationContext());
        getScreenDen();
        mapView = (MapView) findViewById(R.id.route_map);
        // MapView must receive onCreate with the saved state before getMap is used; the other
        // lifecycle calls are forwarded in onResume, onPause and onDestroy.
        mapView.onCreate(savedInstanceState);
        /**
         * 设置地图参数
         */
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The listener is registered here, before any searchRouteResult call below, so that every
        // drive result reaches onDriveRouteSearched.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        // init must run before daohang1 and daohang2 are touched below; the views it binds are
        // fields that are still null until then.
        init();
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        MapContainer map_container = (MapContainer) findViewById(R.id.map_container);
        map_container.setScrollView(scrollview);
        // The loading layer stays visible with the frame animation running until case 3 of the
        // handler stops it and shows ll_content.
        ll_loading.setVisibility(View.VISIBLE);
        pb.setBackgroundResource(R.drawable.loading_img);
        rocketAnimation = (AnimationDrawable) pb.getBackground();
        rocketAnimation.start();
        // Adds this activity to the collection returned by MyApp.getActivity().
        m.getActivity().add(this);
        Intent in = getIntent();
        // The order id and all four coordinates arrive as string extras; the coordinates are
        // parsed with Double.parseDouble or Double.valueOf below, so they must be numeric strings.
        orderid = in.getStringExtra("orderid");
        dis1 = in.getStringExtra("shopdis");
        dis2 = in.getStringExtra("cusdis");

        lat = in.getStringExtra("shoplat");
        lng = in.getStringExtra("shoplng");

        clat = in.getStringExtra("cuslat");
        clng = in.getStringExtra("cuslng");

        flagshopname = in.getStringExtra("flag");
        Log.e("lat", lat);
        Log.e("lng", lng);
        Log.e("clat", clat);
        Log.e("clng", clng);
        // The "ghts" preferences hold the courier's last known position; with the "0.0" defaults
        // the courier start point becomes latitude 0, longitude 0.
        SharedPreferences user = mcontext.getSharedPreferences("ghts", Context.MODE_PRIVATE);
        mylat = user.getString("lat", "0.0");
        mylng = user.getString("lng", "0.0");

        Log.e("m.getLat()", "" + mylat);
        Log.e("m.getLng()", "" + mylng);
        if (aMap != null) {
            // Clears earlier markers and overlays before this screen's routes and markers are
            // drawn.
            aMap.clear();// 清理地图上的标记等

        }
        // Courier and customer points are set for the markers regardless of which branch below
        // runs.
        pPointqi = new LatLonPoint(Double.parseDouble(mylat), Double.parseDouble(mylng));
        pPointzhong = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
        // Example: a shop latitude of "30.25" takes this branch, shows both navigation icons and
        // runs two searches, courier to shop and shop to customer; a latitude of "0" takes the
        // else branch, hides the shop icon and searches courier to customer only.
        if (Double.parseDouble(lat) > 0) {
            Log.e("经纬度00000", "" + Double.parseDouble(lat) + "   ----------");
            daohang1.setVisibility(View.VISIBLE);
            daohang2.setVisibility(View.VISIBLE);

            mStartPoint = new LatLonPoint(Double.parseDouble(mylat), Double.parseDouble(mylng));//起点，
            mEndPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));//终点
            // searchRouteResult builds its query from the current start and end points before
            // returning, so overwriting them on the next lines starts an independent second
            // search.
            searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);

            mStartPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
            mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
            searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);

            pPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
            latlng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
            lp.add(pPoint);
        } else {
            daohang1.setVisibility(View.GONE);
            daohang2.setVisibility(View.VISIBLE);
            mStartPoint = new LatLonPoint(Double.parseDouble(mylat), Double.parseDouble(mylng));//起点，
            mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));//终点
            // searchRouteResult2 differs from searchRouteResult only in also returning early when
            // the end point is null.
            searchRouteResult2(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
        }


        Log.i("11111111111111111", orderid);
        back_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);
        llpop = (LinearLayout) findViewById(R.id.llpop);
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.isFastDoubleClick filters rapid repeated taps so one burst of taps finishes
                // the activity once.
                if (Util.isFastDoubleClick()) {
                    return;
                } else {
                    finish();
                }
            }
        });

        daohang1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ComponentActivity with the courier position as start and the shop as
                // destination; the start values are parsed and turned back into strings, so "30"
                // is passed as "30.0".
                Intent intent = new Intent(mcontext, ComponentActivity.class); //new一个Intent对象，并指定class
                intent.putExtra("qilat", "" + Double.parseDouble(mylat));
                intent.putExtra("qilng", "" + Double.parseDouble(mylng));
                intent.putExtra("zhonglat", lat);
                intent.putExtra("zhonglng", lng);
                startActivity(intent);
            }
        });

        daohang2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the shop icon, except that the customer coordinates become the
                // destination.
                Intent intent = new Intent(mcontext, ComponentActivity.class); //new一个Intent对象，并指定class
                intent.putExtra("qilat", "" + Double.parseDouble(mylat));
                intent.putExtra("qilng", "" + Double.parseDouble(mylng));
                intent.putExtra("zhonglat", clat);
                intent.putExtra("zhonglng", clng);
                startActivity(intent);
            }
        });

        h = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Dispatches on msg.arg1, which the worker threads set before sending; arg1 values
                // other than 1, 2, 3, 4 and 10 fall through to default and do nothing.
                switch (msg.arg1) {
                    case 1:
                        // msg.obj carries the server's errormsg text posted by getorder or
                        // ordercontrol when success is "101".
                        String checkinfo = msg.obj.toString();
                        // When the text says the order belongs to someone else, the order row is
                        // deleted from the local database and getPopwindow3 shows a popup whose
                        // confirm finishes this activity; any other text goes into a plain alert.
                        if (checkinfo.contains("订单不属于您")) {
                            getPopwindow3(msg.obj.toString());
                            DBUtil.deleteDataFormOrderid(mcontext, orderid);
                        } else {
                            Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
                        }
                        // The "nologin" check runs after the alert above, so the text is shown
                        // first and then the login screen is started and this activity finished.
                        if (checkinfo.equals("nologin")) {
                            Intent intent = new Intent();
                            intent.setClass(OrderShowActivity.this, LoginActivity.class);
                            startActivity(intent);
                            OrderShowActivity.this.finish();
                        }

                        break;
                    case 2:
                        Util.alertdialog(mcontext, "订单数据为空", "订单数据获取为空");
                        break;
                    case 3:
                        // Rendering case: stops the loading animation, swaps in the content layer
                        // and fills every view from dataarray; a JSONException from any required
                        // key jumps to the catch at the end and leaves the rest unfilled.
                        rocketAnimation.stop();
                        ll_loading.setVisibility(View.GONE);
                        ll_content.setVisibility(View.VISIBLE);
                        try {

                            TextView discus = (TextView) findViewById(R.id.discusqqq);
                            TextView cusdiscus = (TextView) findViewById(R.id.cusdiscus);
                            TextView labelTwo = (TextView) findViewById(R.id.tv_labeltwo);
                            TextView tvlabelone = (TextView) findViewById(R.id.tv_labelone);
                            TextView tv_linefororder = (TextView) findViewById(R.id.tv_linefororder);

                            // 买
                            if (dataarray.getString("bizname").equals("帮我买")) {
                                tvlabelone.setText("买");
                            } else {
                                // 取
                                tvlabelone.setText("取");
                            }
                            discus.setBackgroundResource(R.drawable.img_phone);
                            cusdiscus.setBackgroundResource(R.drawable.img_phone);
                            discus.setText("");
                            cusdiscus.setText("");
                            // Both numbers are kept in fields so the click listeners below read
                            // them at tap time; an empty string hides the matching phone icon.
                            bizphone = dataarray.getString("bizphone");
                            receiver_phone = dataarray.getString("receiver_phone");
                            if ("".equals(bizphone)) {
                                discus.setVisibility(View.GONE);
                            } else {
                                discus.setVisibility(View.VISIBLE);
                            }

                            if ("".equals(receiver_phone)) {
                                cusdiscus.setVisibility(View.GONE);
                            } else {
                                cusdiscus.setVisibility(View.VISIBLE);
                            }

                            // 电话商家
                            discus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    phonenumber = bizphone;
                                    if (ContextCompat.checkSelfPermission(OrderShowActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(OrderShowActivity.this,
                                                Manifest.permission.CALL_PHONE)) {
                                            Toast.makeText(OrderShowActivity.this, "请授权！", Toast.LENGTH_LONG).show();
                                            // 使用intent启动授权界面
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        } else {
                                            // 进行权限请求
                                            ActivityCompat.requestPermissions(OrderShowActivity.this,
                                                    new String[]{Manifest.permission.CALL_PHONE},
                                                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                        }
                                    } else {
                                        CallPhone();
                                    }
                                }
                            });

                            // 电话顾客
                            cusdiscus.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    phonenumber = receiver_phone;
                                    if (ContextCompat.checkSelfPermission(OrderShowActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(OrderShowActivity.this,
                                                Manifest.permission.CALL_PHONE)) {
                                            Toast.makeText(OrderShowActivity.this, "请授权！", Toast.LENGTH_LONG).show();
                                            // 使用intent启动授权界面
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        } else {
                                            // 进行权限请求
                                            ActivityCompat.requestPermissions(OrderShowActivity.this,
                                                    new String[]{Manifest.permission.CALL_PHONE},
                                                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                        }
                                    } else {
                                        CallPhone();
                                    }
                                }
                            });
                            TextView dno = (TextView) findViewById(R.id.dno);//订单日号
                            // The daily code is hidden for the two errand types; for other orders
                            // it is shown with a hash prefix, so a bizdaycode of "12" reads "#12".
                            if (dataarray.getString("bizname").equals("帮我送") || dataarray.getString("bizname").equals("帮我买")) {
                                dno.setVisibility(View.GONE);
                                tv_linefororder.setVisibility(View.GONE);
                            } else {
                                dno.setText("#" + dataarray.getString("bizdaycode"));
                                dno.setVisibility(View.VISIBLE);
                                tv_linefororder.setVisibility(View.VISIBLE);
                            }
                            TextView dostatus = (TextView) findViewById(R.id.dostatus);//订单状态
                            dostatus.setText(dataarray.getString("statusname"));
                            TextView addtime = (TextView) findViewById(R.id.addtime);
                            // The same time_waitpost value is labelled as pick-up time for send
                            // orders and as delivery time for all others.
                            if (dataarray.getString("bizname").equals("帮我送")) {
                                addtime.setText("取件时间:" + dataarray.getString("time_waitpost"));
                            } else {
                                addtime.setText("送达时间:" + dataarray.getString("time_waitpost"));
                            }
                            TextView tagre = (TextView) findViewById(R.id.tagre);
//                            是否取消标识
                            if (dataarray.getString("ordertype").equals("2")) {
                                tagre.setVisibility(View.VISIBLE);
                            }


                            TextView tagre2 = (TextView) findViewById(R.id.tagre2);
                            // An empty time_send leaves tagre2 at its layout visibility, and any
                            // non-empty value shows it.
                            if (!dataarray.getString("time_send").equals("")) {
                                tagre2.setVisibility(View.VISIBLE);
                            }

                            // A null or missing tipcost leaves the tip tag untouched; otherwise
                            // "2.5" shows it and "0" hides it, since subtracting 0.00 does not
                            // change the compared value.
                            if (!dataarray.isNull("tipcost")) {
                                if (Double.parseDouble(dataarray.getString("tipcost")) - 0.00 > 0.00) {
                                    tagretip.setVisibility(View.VISIBLE);
                                } else {
                                    tagretip.setVisibility(View.GONE);
                                }
                            }

                            TextView tagre3 = (TextView) findViewById(R.id.tagre3);
//                            来源
                            tagre3.setText(dataarray.getString("sourcename"));

                            TextView shopname = (TextView) findViewById(R.id.shopname);//商铺名称
                            shopname.setText(dataarray.getString("bizname"));

                            TextView shopaddress = (TextView) findViewById(R.id.shopaddress);//商铺地址
                            shopaddress.setText(dataarray.getString("bizaddress"));

                            TextView cusaddr = (TextView) findViewById(R.id.cusaddr);//用户地址
                            cusaddr.setText(dataarray.getString("receiver_address"));

                            TextView cusname = (TextView) findViewById(R.id.cusname);//客户姓名
                            if (!dataarray.getString("receiver_name").equals("")) {
                                cusname.setVisibility(View.VISIBLE);
                                cusname.setText(dataarray.getString("receiver_name"));
                            } else {
                                cusname.setVisibility(View.GONE);
                            }

                            TextView num = (TextView) findViewById(R.id.num);
                            num.setText(dataarray.getString("bizdno"));

                            TextView note = (TextView) findViewById(R.id.note);//留言
                            note.setText(dataarray.getString("other"));

                            TextView cost = (TextView) findViewById(R.id.cost);//店付
                            TextView cost3= (TextView) findViewById(R.id.cost3);//商品金额
                            TextView yjcost = (TextView) findViewById(R.id.yjcost);

//                            兼职佣金
                            yjcost.setText("¥" + dataarray.getString("clerk_cost"));

                            TextView zhifuOne = (TextView) findViewById(R.id.zhifu1);
                            TextView zhifuTwo = (TextView) findViewById(R.id.zhifu2);
                            TextView fuView = (TextView) findViewById(R.id.fu);
                            TextView paytoshangView = (TextView) findViewById(R.id.tv_paytoshang);
                            LinearLayout lldian= (LinearLayout) findViewById(R.id.ll_dianfuline);
                            // goodspaytype "1" hides the cash-on-delivery tag and the shop-payment
                            // row; any other value shows both, and the row then displays goodsfee
                            // and paycostshop with a "元" suffix, or "0元" when the key is null.
                            if (dataarray.getString("goodspaytype").equals("1")) {
                                tagredaofu.setVisibility(View.GONE);           // 到付 角标隐藏
                            }else {
                                tagredaofu.setVisibility(View.VISIBLE);
                            }

                            if (!dataarray.getString("goodspaytype").equals("1")) {
                                lldian.setVisibility(View.VISIBLE);
                                if (dataarray.isNull("goodsfee")) {
                                    cost3.setText("0元");
                                } else {
                                    cost3.setText(dataarray.getString("goodsfee") + "元");
                                }
                                if (dataarray.isNull("paycostshop")) {
                                    cost.setText("0元");
                                } else {
                                    cost.setText(dataarray.getString("paycostshop") + "元");
                                }
                            } else {
                                lldian.setVisibility(View.GONE);
                            }

                            TextView time1 = (TextView) findViewById(R.id.time1);//接单时间
                            // Each of the four step times is written only when non-empty, so an
                            // empty value leaves the text defined in the layout.
                            if (dataarray.getString("time_accept") != null && !dataarray.getString("time_accept").equals("")) {
                                time1.setText(dataarray.getString("time_accept"));
                            }
                            TextView time2 = (TextView) findViewById(R.id.time2);//到店时间
                            if (dataarray.getString("time_goshop") != null && !dataarray.getString("time_goshop").equals("")) {
                                time2.setText(dataarray.getString("time_goshop"));
                            }
                            TextView time3 = (TextView) findViewById(R.id.time3);//取货时间
                            if (dataarray.getString("time_get") != null && !dataarray.getString("time_get").equals("")) {
                                time3.setText(dataarray.getString("time_get"));
                            }
                            TextView time4 = (TextView) findViewById(R.id.time4);//送达时间
                            if (dataarray.getString("time_receive") != null && !dataarray.getString("time_receive").equals("")) {
                                time4.setText(dataarray.getString("time_receive"));
                            }


                            LinearLayout llothercontent= (LinearLayout) findViewById(R.id.ll_othercontent);
                            LinearLayout llptcontent= (LinearLayout) findViewById(R.id.ll_ptcontent);
                            // The two errand types show the dynamically built pt_info sections;
                            // all other orders show the fixed layout block.
                            if (dataarray.getString("bizname").equals("帮我买")|| dataarray.getString("bizname").equals("帮我送")) {
                                llothercontent.setVisibility(View.GONE);
                                llptcontent.setVisibility(View.VISIBLE);
                            }else{
                                llothercontent.setVisibility(View.VISIBLE);
                                llptcontent.setVisibility(View.GONE);
                            }
                            //帮我买订单处理
                            if (dataarray.getString("bizname").equals("帮我买")) {
                                lltime2.setVisibility(View.GONE);
                                tim3name.setText("购买");
                            } else if (dataarray.getString("bizname").equals("帮我送")) {
                                lltime2.setVisibility(View.GONE);
                                tim3name.setText("取件");
                            }
                            // orderdet is read with getJSONArray, which throws when the key is
                            // missing, so the order must carry this array for the rendering below
                            // it to run.
                            JSONArray orderdet=dataarray.getJSONArray("orderdet");
                            String goodname ="";
                            String[] splits=null;
                            if(orderdet.length()>0){
                                goodname = orderdet.getJSONObject(0).getString("goodname");
                                // The first item's goodname is split on commas; for example
                                // "A,B,C" gives key A, center B and value C for the three-column
                                // row added below.
                                splits = goodname.split(",");
                            }
                            // Cleared first because case 3 runs again after every getorder call
                            // (onRestart and each action result), and rebuilding without clearing
                            // would stack duplicate sections.
                            llptcontent.removeAllViews();
                            if(!dataarray.isNull("pt_info")){
                                JSONArray pt_info=dataarray.getJSONArray("pt_info");

                                // Each pt_info entry becomes one inflated section with a title and
                                // one row per item in its "entends" array.
                                for(int i = 0; i < pt_info.length(); i++) {
                                    View oneview=View.inflate(mcontext,R.layout.layout_orderdetail_one,null);
                                    TextView pt_title=(TextView) oneview.findViewById(R.id.tv_detailtitle);
                                    LinearLayout llcon= (LinearLayout) oneview.findViewById(R.id.ll_contentlists);

                                    pt_title.setText(pt_info.getJSONObject(i).getString("title"));

                                    // For send orders, the section titled "配送信息" gets an extra
                                    // three-column row built from the comma-split goodname, placed
                                    // before that section's regular rows.
                                    if(dataarray.getString("bizname").equals("帮我送")&&pt_info.getJSONObject(i).getString("title").equals("配送信息")){
                                        View showinfoitem=View.inflate(mcontext,R.layout.item_showinfo3,null);
                                        TextView tvkey =(TextView) showinfoitem.findViewById(R.id.tv_key);
                                        TextView tvvalue=(TextView) showinfoitem.findViewById(R.id.tv_value);
                                        TextView tvcenter=(TextView) showinfoitem.findViewById(R.id.tv_center);

                                        if(orderdet.length()>0){
                                            tvkey.setText(splits[0]);
                                            tvcenter.setText(splits[1]);
                                            tvvalue.setText(splits[2]);
                                            llcon.addView(showinfoitem);
                                        }

                                    }

                                    JSONArray object=pt_info.getJSONObject(i).getJSONArray("entends");
                                    for(int j=0;j<object.length();j++){
                                        String showname=object.getJSONObject(j).getString("showname");
                                        String showvalue=object.getJSONObject(j).getString("showval");

                                        View showinfoitem=View.inflate(mcontext,R.layout.item_showinfo2,null);
                                        TextView tvkey =(TextView) showinfoitem.findViewById(R.id.tv_key);
                                        TextView tvvalue=(TextView) showinfoitem.findViewById(R.id.tv_value);
                                        TextView tvcenter=(TextView) showinfoitem.findViewById(R.id.tv_center);
                                        TextView line=(TextView) showinfoitem.findViewById(R.id.line);
                                        TextView onekong=(TextView) showinfoitem.findViewById(R.id.tv_onekong);
                                        // Defaults for each row: the spacer hidden and the value
                                        // in the standard text color; the branches below override
                                        // these for particular sections and rows.
                                        onekong.setVisibility(View.GONE);
                                        tvvalue.setTextColor(getResources().getColor(R.color.blake3));
                                        // Divider rule before the section-1 override: only the
                                        // last row of a section that is not the last section shows
                                        // its line. Example with three sections: section 0 with
                                        // two rows gives row 0 no line and row 1 a line, while the
                                        // last row of section 2 has none.
                                        if(j==object.length()-1){
                                            if(i==pt_info.length()-1){
                                                line.setVisibility(View.GONE);
                                            }else{
                                                line.setVisibility(View.VISIBLE);
                                            }

                                        }else{
                                            line.setVisibility(View.GONE);
                                        }
                                        // The section at index 1 overrides that rule: every row
                                        // shows its line unless the section has a single row, and
                                        // its last row hides the center column, shows the spacer
                                        // and turns the value red; rows in all other sections hide
                                        // the center column.
                                        if(i==1){
                                            if(object.length()==1){
                                                line.setVisibility(View.GONE);
                                            }else{
                                                line.setVisibility(View.VISIBLE);
                                            }

                                            if(j==object.length()-1){
                                                tvcenter.setVisibility(View.GONE);
                                                onekong.setVisibility(View.VISIBLE);
                                                tvvalue.setTextColor(getResources().getColor(R.color.red));
                                            }else{
                                                tvcenter.setVisibility(View.VISIBLE);

                                            }
                                        }else{

                                            tvcenter.setVisibility(View.GONE);
                                        }

                                        // Rows in the first section whose name contains "时间" get
                                        // the btnora color, applied after the defaults so it wins.
                                        if(i==0&&showname.contains("时间")){
                                            tvvalue.setTextColor(getResources().getColor(R.color.btnora));
                                        }
                                        tvkey.setText(showname+"：");
                                        tvvalue.setText(showvalue);

                                        llcon.addView(showinfoitem);
                                    }
                                    llptcontent.addView(oneview);
                                }
                            }
                            LinearLayout goodlist = (LinearLayout) findViewById(R.id.goodlist);//详细商品列表
                            // Cleared for the same reason as the pt_info block, since the goods
                            // list is rebuilt on every render.
                            goodlist.removeAllViews();
                            // This inner catch takes any exception from the goods rows, so one bad
                            // row ends the goods loop but the fee section below still renders.
                            try {
                                if(!dataarray.isNull("orderdet")) {
                                    JSONArray jarray = dataarray.getJSONArray("orderdet");
                                    for(int i=0;i<jarray.length();i++){
                                        View mBarView2 = View.inflate(mcontext,R.layout.ordergoositem, null);
                                        TextView detgoodsname=(TextView) mBarView2.findViewById(R.id.goodsname);
                                        TextView detgoodscount=(TextView) mBarView2.findViewById(R.id.goodscount);
                                        TextView detgoodscost=(TextView) mBarView2.findViewById(R.id.goodscost);
                                        TextView detsinglegoodcost=(TextView) mBarView2.findViewById(R.id.singlegoodcost);
                                        detgoodsname.setText(jarray.getJSONObject(i).getString("goodname"));
                                        detgoodscount.setText("x"+jarray.getJSONObject(i).getString("goodcount"));
                                        // goodcost is the line total, so the unit price is total
                                        // divided by count rounded to two places: "10" and "3"
                                        // give ￥3.33; a count of "0" makes div throw and the inner
                                        // catch ends the loop.
                                        double goodCost = Double.parseDouble(jarray.getJSONObject(i).getString("goodcost"));//商品的总金额
                                        int goodcount = Integer.parseInt(jarray.getJSONObject(i).getString("goodcount"));
                                        double singleCost = div(goodCost,Double.parseDouble(jarray.getJSONObject(i).getString("goodcount")),2);
                                        detsinglegoodcost.setText("￥" + singleCost +"");//商品单价
                                        detgoodscost.setText("￥"+jarray.getJSONObject(i).getString("goodcost"));
                                        goodlist.addView(mBarView2);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LinearLayout llbgcost = (LinearLayout) findViewById(R.id.llbagcost);//包装费的显示
                            TextView bagcost = (TextView) findViewById(R.id.bagcost);//包装费
                            TextView pscost = (TextView) findViewById(R.id.pscost);//配送费
                            LinearLayout llyouhuicost = (LinearLayout) findViewById(R.id.llyouhuicost);//优惠的融合层
                            TextView youhuicost = (TextView) findViewById(R.id.youhuicost);//优惠金额
                            LinearLayout layout = (LinearLayout) findViewById(R.id.lltipcost);//小费的融合层
                            TextView tipCostView = (TextView) findViewById(R.id.tipcost);//小费
                            TextView goodallcost = (TextView) findViewById(R.id.goodallcost);//商品消费金额
                            TextView allcost = (TextView) findViewById(R.id.allcost);//总金额

                            LinearLayout lljifendikou=(LinearLayout)findViewById(R.id.ll_jifendikou);
                            TextView jifendikou=(TextView)findViewById(R.id.jifendikou);//积分抵扣

                            LinearLayout ll_goodlinelable=(LinearLayout)findViewById(R.id.ll_goodlinelable);
                            TextView ll_goodlinelableline=(TextView)findViewById(R.id.ll_goodlinelableline);

                            LinearLayout ll_zongji=(LinearLayout)findViewById(R.id.ll_zongji);
                            LinearLayout ll_goodcast=(LinearLayout)findViewById(R.id.ll_goodcast);

                            // Delivery fee, goods cost and total each fall back to "￥0.0" when
                            // their key is null.
                            if (dataarray.isNull("pscost")) {
                                pscost.setText("￥0.0");
                            }else {
                                pscost.setText("￥" + dataarray.getString("pscost"));//配送费
                            }
                            if (dataarray.isNull("goodscost")) {
                                goodallcost.setText("￥0.0");
                            }else {
                                goodallcost.setText("￥" + dataarray.getString("goodscost"));//商品费用
                            }
                            if (dataarray.isNull("goodsfee")) {
                                allcost.setText("￥0.0");
                            }else {
                                allcost.setText("￥" + dataarray.getString("goodsfee"));//总费用
                            }

                            // A null scorecost only writes "￥0.0" and leaves the row's visibility
                            // as it was; a positive value shows the row with the amount and zero
                            // or less hides it.
                            if (dataarray.isNull("scorecost")) {
                                jifendikou.setText("￥0.0");
                            }else if(Double.parseDouble(dataarray.getString("scorecost"))-0.00>0.00){
                                lljifendikou.setVisibility(View.VISIBLE);
                                jifendikou.setText("￥" + dataarray.getString("scorecost"));//积分抵扣
                            }else{
                                lljifendikou.setVisibility(View.GONE);
                            }

                            // is_shoporder "1" hides packaging, discount, the goods label and its
                            // line, and the total; "2" additionally hides the goods-cost row; any
                            // other value shows them, then hides packaging or discount again when
                            // that amount is not positive.
                            if (dataarray.getString("is_shoporder").equals("1")) {
                                llbgcost.setVisibility(View.GONE);
                                llyouhuicost.setVisibility(View.GONE);
                                ll_goodlinelable.setVisibility(View.GONE);
                                ll_goodlinelableline.setVisibility(View.GONE);
                                ll_zongji.setVisibility(View.GONE);
                            }   else  if (dataarray.getString("is_shoporder").equals("2")) {
                                llbgcost.setVisibility(View.GONE);
                                llyouhuicost.setVisibility(View.GONE);
                                ll_goodlinelable.setVisibility(View.GONE);
                                ll_goodlinelableline.setVisibility(View.GONE);
                                ll_zongji.setVisibility(View.GONE);
                                ll_goodcast.setVisibility(View.GONE);
                            }else {
                                llyouhuicost.setVisibility(View.VISIBLE);
                                llbgcost.setVisibility(View.VISIBLE);
                                ll_goodlinelable.setVisibility(View.VISIBLE);
                                ll_goodlinelableline.setVisibility(View.VISIBLE);
                                ll_zongji.setVisibility(View.VISIBLE);


                                if (dataarray.isNull("bagcost")) {
                                    bagcost.setText("￥0.00");
                                }else {
                                    // Example: bagcost "1.5" shows "￥1.5" with its row; "0" hides
                                    // the row that was just made visible above.
                                    if (Double.parseDouble(dataarray.getString("bagcost")) - 0.00 > 0.00) {
                                        bagcost.setText("￥" + dataarray.getString("bagcost"));//包装费
                                        llbgcost.setVisibility(View.VISIBLE);
                                    } else {
                                        llbgcost.setVisibility(View.GONE);
                                    }
                                }

                                if (dataarray.isNull("cxcost")) {
                                    youhuicost.setText("￥0.0");
                                }else{
                                    if (Double.parseDouble(dataarray.getString("cxcost")) - 0.00 > 0.00) {
                                        youhuicost.setText("￥" + dataarray.getString("cxcost"));//优惠金额
                                        llyouhuicost.setVisibility(View.VISIBLE);
                                    } else {
                                        llyouhuicost.setVisibility(View.GONE);
                                    }
                                }


                            }

                            TextView bttvView = (TextView) findViewById(R.id.bttv);
                            // The status must be an integer string; 9 or higher hides the
                            // three-button bar ll, and the branches below decide the buttons for
                            // lower codes.
                            final String orderstatus = dataarray.getString("status");
                            int statusCode = Integer.parseInt(orderstatus);

                            if (statusCode > 9 || statusCode == 9) {
                                ll.setVisibility(View.GONE);
                            }

                            final String phone = dataarray.getString("bizphone");
                            shopname1 = dataarray.getString("bizname");
                            // Re-acquires the map in case the field is null by this point.
                            if (aMap == null) {
                                aMap = mapView.getMap();
                            }

                            // Any tap on the map opens RouteActivity2 with both coordinate pairs,
                            // the shop name, order id and the status captured above.
                            aMap.setOnMapClickListener(new OnMapClickListener() {
                                @Override
                                public void onMapClick(LatLng latLng) {
                                    Intent intent = new Intent(mcontext, RouteActivity2.class);
                                    intent.putExtra("shoplat", lat);
                                    intent.putExtra("shoplng", lng);
                                    intent.putExtra("shopname1", shopname1);
                                    intent.putExtra("cuslat", clat);
                                    intent.putExtra("cuslng", clng);
                                    intent.putExtra("orderid", orderid);
                                    intent.putExtra("orderstatus", orderstatus);
                                    startActivity(intent);

                                }
                            });


                            // Status "0" leaves the buttons as they are; every other listed code
                            // chooses between the single button sure and the three-button bar ll,
                            // and each action button sets dotype and mapname before opening
                            // getPopwindow2 with a type that picks the popup text.
                            if (!orderstatus.equals("0")) {
                                // Status 1: a single grab button sending the "orderqiang" action
                                // with coordinates under "map_accept".
                                if (orderstatus.equals("1")) {//待接单
                                    sure.setVisibility(View.VISIBLE);
                                    sure.setText("立即抢单");
                                    ll.setVisibility(View.GONE);
                                    sure.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dotype = "orderqiang";
                                            mapname = "map_accept";
                                            getPopwindow2("确认抢单？", "确认", "1");
                                        }
                                    });
                                } else if (orderstatus.equals("2") || orderstatus.equals("3")) {   //待到店
                                    sure.setVisibility(View.VISIBLE);
                                    ll.setVisibility(View.GONE);
                                    sure.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dotype = "orderaccept";
                                            mapname = "map_accept";
                                            getPopwindow2("确认接单？", "确认", "2");
                                        }
                                    });

                                } else if (orderstatus.equals("4")) {//待取货
                                    // Status 4 for errand orders: one green button whose text and
                                    // popup type (3 for buy, 4 for send) depend on bizname, both
                                    // sending the "getgoods" action.
                                    if(dataarray.getString("bizname").equals("帮我买")||dataarray.getString("bizname").equals("帮我送")){
                                        sure.setVisibility(View.VISIBLE);
                                        ll.setVisibility(View.GONE);
                                        sure.setBackgroundResource(R.drawable.shape_exit_login_greenbg);
                                        if (dataarray.getString("bizname").equals("帮我买")) {
                                            sure.setText("我已购买");
                                            sure.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dotype = "getgoods";
                                                    mapname = "map_get";
                                                    getPopwindow2("确认已购买？", "确认", "3");
                                                }
                                            });
                                        }else if(dataarray.getString("bizname").equals("帮我送")){
                                            sure.setText("我已取货");
                                            sure.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dotype = "getgoods";
                                                    mapname = "map_get";
                                                    getPopwindow2("确认已取货？", "确认", "4");
                                                }
                                            });
                                        }
                                    }else {
                                        // Status 4 for other orders: the three-button bar, with
                                        // arrival at the shop ("goshop" under "map_goshop"),
                                        // pick-up ("getgoods" under "map_get") and a call to the
                                        // shop's bizphone through the same permission flow as
                                        // above.
                                        ll.setVisibility(View.VISIBLE);
                                        sure.setVisibility(View.GONE);
                                        sure1.setVisibility(View.VISIBLE);
                                        sure1.setText("上报到店");
                                        sure2.setText("我已取货");
                                        sure2.setBackgroundColor(getResources().getColor(R.color.green));

                                        sure2.setVisibility(View.VISIBLE);
                                        sure3.setVisibility(View.VISIBLE);
                                        sure1.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dotype = "goshop";
                                                mapname = "map_goshop";
                                                getPopwindow2("确认已到店？", "确认", "5");
                                            }
                                        });
                                        sure2.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dotype = "getgoods";
                                                mapname = "map_get";
                                                getPopwindow2("确认已取货？", "确认", "4");
                                            }
                                        });
                                        sure3.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                phonenumber = phone;
                                                if (ContextCompat.checkSelfPermission(OrderShowActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                    if (ActivityCompat.shouldShowRequestPermissionRationale(OrderShowActivity.this,
                                                            Manifest.permission.CALL_PHONE)) {
                                                        Toast.makeText(OrderShowActivity.this, "请授权！", Toast.LENGTH_LONG).show();
                                                        // 使用intent启动授权界面
                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                        intent.setData(uri);
                                                        startActivity(intent);
                                                    } else {
                                                        // 进行权限请求
                                                        ActivityCompat.requestPermissions(OrderShowActivity.this,
                                                                new String[]{Manifest.permission.CALL_PHONE},
                                                                MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                                    }
                                                } else {
                                                    CallPhone();
                                                }
                                            }
                                        });
                                    }
                                } else if (orderstatus.equals("5")) {    //已到店
                                    // Status 5 repeats the status 4 errand layout: a single green
                                    // button for buy or send pick-up.
                                    if(dataarray.getString("bizname").equals("帮我买")||dataarray.getString("bizname").equals("帮我送")){
                                        sure.setVisibility(View.VISIBLE);
                                        ll.setVisibility(View.GONE);
                                        sure.setBackgroundResource(R.drawable.shape_exit_login_greenbg);

                                        if (dataarray.getString("bizname").equals("帮我买")) {
                                            sure.setText("我已购买");
                                            sure.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dotype = "getgoods";
                                                    mapname = "map_get";
                                                    getPopwindow2("确认已购买？", "确认", "3");
                                                }
                                            });
                                        }else if(dataarray.getString("bizname").equals("帮我送")){
                                            sure.setText("我已取货");
                                            sure.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dotype = "getgoods";
                                                    mapname = "map_get";
                                                    getPopwindow2("确认已取货？", "确认", "4");
                                                }
                                            });
                                        }
                                    }else {
                                        // Status 5 for other orders shows the three-button bar
                                        // with the first button relabelled as arrived.
                                        sure1.setVisibility(View.VISIBLE);
                                        sure1.setText("已到店");
                                        sure2.setText("我已取货");
                                        sure2.setBackgroundColor(getResources().getColor(R.color.green));
                                        sure2.setVisibility(View.VISIBLE);
                                        sure3.setVisibility(View.VISIBLE);
                                        sure1.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dotype = "goshop";
                                                mapname = "map_goshop";
                                            }
                                        });
                                        sure2.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dotype = "getgoods";
                                                mapname = "map_get";
                                                getPopwindow2("确认已取货？", "确认", "4");
                                            }
                                        });
                                        sure3.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                phonenumber = phone;
                                                if (ContextCompat.checkSelfPermission(OrderShowActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                    if (ActivityCompat.shouldShowRequestPermissionRationale(OrderShowActivity.this,
                                                            Manifest.permission.CALL_PHONE)) {
                                                        Toast.makeText(OrderShowActivity.this, "请授权！", Toast.LENGTH_LONG).show();
                                                        // 使用intent启动授权界面
                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                        intent.setData(uri);
                                                        startActivity(intent);
                                                    } else {
                                                        // 进行权限请求
                                                        ActivityCompat.requestPermissions(OrderShowActivity.this,
                                                                new String[]{Manifest.permission.CALL_PHONE},
                                                                MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                                    }
                                                } else {
                                                    CallPhone();
                                                }
                                            }
                                        });
                                    }
                                }  else if (orderstatus.equals("6")) {           //待送达
                                    // Status 6: a single green delivered button sending "receive"
                                    // with coordinates under "map_receive".
                                    sure.setVisibility(View.VISIBLE);
                                    ll.setVisibility(View.GONE);
                                    sure.setBackgroundResource(R.drawable.shape_exit_login_greenbg);
                                    sure.setText("我已送达");
                                    sure.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dotype = "receive";

                                            mapname = "map_receive";
                                            getPopwindow2("确认已送达？", "确认", "6");

                                        }
                                    });
                                } else if (orderstatus.equals("7") || orderstatus.equals("8")) {  // 重取/重送  底部导航栏隐藏
                                    // Statuses 7 through 11 hide both the single button and the
                                    // bar, leaving no actions on screen.
                                    sure.setVisibility(View.GONE);
                                    ll.setVisibility(View.GONE);
                                } else if (orderstatus.equals("9") || orderstatus.equals("10") || orderstatus.equals("11")) {    //已完成
                                    sure.setVisibility(View.GONE);
                                    ll.setVisibility(View.GONE);
                                }
                            }


                            Log.e("订单详情页面订单状态", orderstatus + "      状态值");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        // Case 4 comes from a response that failed JSON parsing in either worker
                        // thread.
                        alertdialog(mcontext, "提示信息", "将检查网络连接或者联系客服");
                        break;


                    // Case 10 carries the data object returned by ordercontrol; it updates local
                    // state by flag and type, then always refetches the order and notifies Fg1.
                    case 10:
                        SharedPreferences user = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        // The logged-in user's id, defaulting to "0", compared below with the
                        // clerk_id the server returns.
                        String selfuserid = user.getString("uid", "0");
                        JSONObject datastr = (JSONObject) msg.obj;
                        try {
                            // All five keys are required; a missing one throws, skips the rest of
                            // this try, and still reaches the refetch after the catch.
                            String flag = datastr.getString("flag");
                            String type = datastr.getString("type");
                            String clerk_id = datastr.getString("clerk_id");
                            String status = datastr.getString("status");
                            String extra = datastr.getString("extra");
                            if ("error".equals(flag)) {
                                String errmsg = datastr.getString("errmsg");
                                if ("uncanuse".equals(type)) {
                                    // "uncanuse" stores canuse "2" in the userInfo preferences;
                                    // "belongother" removes this order from the local database.
                                    user.edit().putString("canuse", "2").commit();
                                } else if ("belongother".equals(type)) {
                                    DBUtil.deleteDataFormOrderid(mcontext, orderid);
                                } else if ("orderchange".equals(type)) {
                                    // Example for "orderchange": clerk_id "57" with a local uid of
                                    // "57" updates the stored status, while any other clerk id
                                    // deletes the local row.
                                    if (!clerk_id.equals(selfuserid)) {
                                        DBUtil.deleteDataFormOrderid(mcontext, orderid);
                                    } else {
                                        DBUtil.updateOrderData(mcontext, status, orderid);
                                    }
                                } else if ("isNoBond".equals(type)) {
                                    // For "isNoBond", extra is itself a JSON string whose six
                                    // fields are copied one by one into userInfo, each with its
                                    // own commit.
                                    JSONObject obj = new JSONObject(extra);
                                    String is_bond = obj.getString("is_Bond");
                                    String Bond_text = obj.getString("Bond_text");
                                    String part_deposit = obj.getString("part_deposit");
                                    String Bond_cost = obj.getString("Bond_cost");
                                    String Bond_rule = obj.getString("Bond_rule");
                                    String Bond_status = obj.getString("Bond_status");

                                    user.edit().putString("is_Bond", is_bond).commit();
                                    user.edit().putString("part_deposit", part_deposit).commit();
                                    user.edit().putString("Bond_text", Bond_text).commit();
                                    user.edit().putString("Bond_cost", Bond_cost).commit();
                                    user.edit().putString("Bond_rule", Bond_rule).commit();
                                    user.edit().putString("Bond_status", Bond_status).commit();
                                } else if ("other".equals(type)) {
                                } else if ("qingByOther".equals(type)) {
                                    // "qingByOther" applies the same keep-or-delete rule as
                                    // "orderchange" but reads uid with an empty-string default
                                    // instead of "0".
                                    String uid = user.getString("uid", "");
                                    if (uid.equals(clerk_id)) {
                                        DBUtil.updateOrderData(mcontext, status, orderid);
                                    } else {
                                        DBUtil.deleteDataFormOrderid(mcontext, orderid);
                                    }
                                }

                            } else if ("success".equals(flag)) {
                                // A "dosuccess" reply stores the new status locally; a non-empty
                                // extra is broadcast as a "successurl" link.
                                if ("dosuccess".equals(type)) {//普通成功
                                    DBUtil.updateOrderData(mcontext, status, orderid);
                                    if (!"".equals(extra)) {
                                        Intent intentc = new Intent();
                                        // The action string is the package name with
                                        // "receiver.for.ts" appended directly, so package
                                        // "com.zennetix.ps" gives
                                        // "com.zennetix.psreceiver.for.ts".
                                        intentc.setAction(mcontext.getPackageName() + "receiver.for.ts");
                                        intentc.putExtra("type", "successurl");
                                        intentc.putExtra("strlink", extra);
                                        mcontext.sendBroadcast(intentc);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The refetch redraws the screen through case 3 with the new status, and
                        // arg1 2 is sent to the Fg1 handler.
                        getorder();
                        Message msg13 = new Message();
                        msg13.arg1 = 2;
                        Fg1.h.sendMessage(msg13);
                        break;
                    default:
                        break;
                }
            }
        };
        // The fetch starts only after h is assigned above, because the worker thread posts its
        // result to h.
        getorder();
    }

    /**
     * Draws the courier start marker and the customer end marker, plus a shop marker when the shop
     * latitude is positive; called from each successful drive result, so it runs once per route
     * that comes back.
     */
    private void setfromandtoMarker() {
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(pPointqi))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.qidian)));
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(pPointzhong))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.zhongdian)));
        if (Double.parseDouble(lat) > 0) {


            if (flagshopname.equals("帮我买")) {
                // For buy orders the shop marker is drawn only when both the latitude and
                // longitude strings differ from the customer's; e.g. lat "30.1" with clat "30.1"
                // skips it.
                if (!lat.equals(clat) && !lng.equals(clng)) {
                    aMap.addMarker(new MarkerOptions()
                            .position(AMapUtil.convertToLatLng(pPoint))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.lorder_icon_song)));

                }

            } else {
                // Orders other than "帮我买" always get the pick-up icon at the shop point.
                aMap.addMarker(new MarkerOptions()
                        .position(AMapUtil.convertToLatLng(pPoint))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.lorder_icon_qu)));

            }


        }
    }

    /**
     * Fetches the map if needed and creates a fresh RouteSearch that reports to this activity,
     * replacing the one set up in onCreate.
     */
    private void init1() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);

    }

    /**
     * Fetches the order on a new thread and reports through h: arg1 1 with the error text when
     * success is "101", arg1 3 after storing data.orderinfo in dataarray, and arg1 4 when the
     * reply cannot be parsed.
     */
    private void getorder() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Credentials come from the userInfo preferences; the uid is appended to the URL
                // right after the version code, and the password is URL-encoded into the POST
                // body.
                SharedPreferences user = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String account = user.getString("uid", "");
                String password = user.getString("pass", "");
                String url = m.getWebConfig() + "/appuser/json/oneorder" + m.versioncode + account;
                String pram = "&pwd=" + Util.Urlencode(password) + "&orderid=" + orderid;
                // 日志中不输出密码
                Util.isOutLog("订单详情", url + pram.replace("&pwd=" + Util.Urlencode(password), "&pwd=***"), m.isLogOut);
                String str = HttpUtils.doPost(url, pram);

                Message msg = new Message();
                try {

                    JSONObject json = new JSONObject(str);
                    // Any success value other than "101" is treated as a result, so the data and
                    // orderinfo objects must be present or the catch reports arg1 4.
                    if (json.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = json.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {

                        json = json.getJSONObject("data");
                        dataarray = json.getJSONObject("orderinfo");
                        msg.arg1 = 3;
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 4;
                    h.sendMessage(msg);
                }
            }

            // This override only calls super.start(), so the thread starts as usual.
            @Override
            public synchronized void start() {
                super.start();
            }


        }.start();

    }

    /**
     * Binds the views that onCreate and the handler use through fields; it has to run before any
     * of them is accessed.
     */
    private void init() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        pb = (ImageView) findViewById(R.id.iv);
        ll = (LinearLayout) findViewById(R.id.ll);
        sure = (Button) findViewById(R.id.btsure);
        sure1 = (Button) findViewById(R.id.bt1);
        sure2 = (Button) findViewById(R.id.bt2);
        sure3 = (Button) findViewById(R.id.bt3);
        lltime1 = (LinearLayout) findViewById(R.id.ll_time1);
        lltime2 = (LinearLayout) findViewById(R.id.ll_time2);
        lltime3 = (LinearLayout) findViewById(R.id.ll_time3);
        lltime4 = (LinearLayout) findViewById(R.id.ll_time4);
        tim1name = (TextView) findViewById(R.id.time1name);
        tim2name = (TextView) findViewById(R.id.time2name);
        tim3name = (TextView) findViewById(R.id.time3name);
        tim4name = (TextView) findViewById(R.id.time4name);
        tagretip = (TextView) findViewById(R.id.tagretip);
        tagredaofu = (TextView) findViewById(R.id.tagredaofu);
        daohang1 = (ImageView) findViewById(R.id.imdaohang1);
        daohang2 = (ImageView) findViewById(R.id.imdaohang2);
    }

    // 订单操作（抢单，接单，取货，送达）
    public boolean ordercontrol() {
        // Shows a progress dialog, then posts the dotype action on a new thread; every branch
        // dismisses the dialog and sends h either arg1 1 with the error text, arg1 10 with the
        // data object, or arg1 4 when parsing fails.
        Util.showDialog(mcontext, "请稍后", "数据处理中请稍后...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                SharedPreferences user = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String account = user.getString("uid", "");
                String password = user.getString("pass", "");
                // The action name becomes part of the URL path, e.g. dotype "getgoods" targets
                // ".../appuser/json/getgoods" followed by the version code and uid.
                String url = m.getWebConfig() + "/appuser/json/" + dotype + m.versioncode + account;
                // Coordinates are sent longitude first: with mapname "map_get", mylng "120.1" and
                // mylat "30.2" the body ends with "&map_get=120.1,30.2".
                String pram = "uid=" + account + "&pwd=" + Util.Urlencode(password) + "&orderid=" + orderid + "&" + mapname + "=" + Double.parseDouble(mylng) + "," + Double.parseDouble(mylat);
                String str = HttpUtils.doPost(url, pram);

                // Logs the URL, the body with the password masked and the raw reply.
                Log.e(">>>>>>>>>>>>>", url);
                // 日志中不输出密码
                Log.e(">>>>>>>>>>>>>", pram.replace("&pwd=" + Util.Urlencode(password), "&pwd=***"));
                Log.e(">>>>>>>>>>>>>", str);
                Message msg = new Message();
                JSONObject data;
                try {
                    JSONObject json = new JSONObject(str);
                    if (json.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = json.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        Util.dismisDialog();
                        data = json.getJSONObject("data");
                        msg.obj = data;
                        msg.arg1 = 10;
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.dismisDialog();
                    msg.arg1 = 4;
                    h.sendMessage(msg);
                }

            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
        // The return value is false on every call; the request result arrives only through h.
        return false;
    }


    /**
     * Dims the window to 70% alpha, shows a popup with the shop name and the address from MyApp,
     * and restores full alpha from either button; confirm also runs ordercontrol with the current
     * dotype and mapname.
     */
    private void getPopwindow(String titname, String surename) {
        //设置屏幕背景变暗，
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.7f;
        this.getWindow().setAttributes(lp);
        popView = LayoutInflater.from(this).inflate(R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(Color.WHITE);
        popWin = new PopupWindow(popView, (ViewGroup.LayoutParams.WRAP_CONTENT), (ViewGroup.LayoutParams.WRAP_CONTENT), true);
        popWin.setFocusable(true);

        TextView title = (TextView) popView.findViewById(R.id.title);
        TextView name = (TextView) popView.findViewById(R.id.name);
        TextView no = (TextView) popView.findViewById(R.id.no);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        TextView content = (TextView) popView.findViewById(R.id.content);
        title.setText(titname);
        name.setText(shopname1);
        content.setText(m.getAddr());
        sure.setText(surename);

        popWin.showAtLocation(llpop, Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();

                ordercontrol();
                //取消遮蔽！
                WindowManager.LayoutParams lp = OrderShowActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                OrderShowActivity.this.getWindow().setAttributes(lp);

            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
                //取消遮蔽！
                WindowManager.LayoutParams lp = OrderShowActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                OrderShowActivity.this.getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * Confirmation popup for the status buttons: types "1" to "6" choose the explanatory text, any
     * other value leaves the layout's text, and confirm dismisses, runs ordercontrol and restores
     * the window alpha.
     */
    private void getPopwindow2(String titname, String surename, String type) {
        //设置屏幕背景变暗，
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.7f;
        this.getWindow().setAttributes(lp);
        popView = LayoutInflater.from(mcontext).inflate(R.layout.ali_orderitem1, null);
        // WRAP_CONTENT in both directions, so the popup takes the size of the inflated layout.
        popWin = new PopupWindow(popView, (ViewGroup.LayoutParams.WRAP_CONTENT), (ViewGroup.LayoutParams.WRAP_CONTENT), true);
        popWin.setFocusable(true);

        TextView title = (TextView) popView.findViewById(R.id.title);
        TextView no = (TextView) popView.findViewById(R.id.no);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        TextView content = (TextView) popView.findViewById(R.id.content);
        title.setText(titname);
        if (type.equals("1")) {
            content.setText("抢单后请按照平台规定完成配送");
        } else if (type.equals("2")) {
            content.setText("接单后请按照平台规定完成配送");
        } else if (type.equals("3")) {
            content.setText("请在购买订单商品后点击确认");
        } else if (type.equals("4")) {
            content.setText("请在取到订单商品后点击确认");
        } else if (type.equals("5")) {
            content.setText("请在到达取货商家后点击确认");
        } else if (type.equals("6")) {
            content.setText("请在成功送达商品后点击确认");
        }


        sure.setText(surename);

        popWin.showAtLocation(llpop, Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
                ordercontrol();
                //取消遮蔽！
                WindowManager.LayoutParams lp = OrderShowActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                OrderShowActivity.this.getWindow().setAttributes(lp);

            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
                //取消遮盖
                WindowManager.LayoutParams lp = OrderShowActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                OrderShowActivity.this.getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * Popup shown when the order belongs to another courier; its width comes from getScreenDen,
     * and confirm dismisses it, finishes the activity and restores the window alpha.
     */
    private void getPopwindow3(String titname) {
        //设置屏幕背景变暗，
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.7f;
        this.getWindow().setAttributes(lp);
        popView = LayoutInflater.from(mcontext).inflate(R.layout.item_no_me, null);
        popWin = new PopupWindow(popView, width, (ViewGroup.LayoutParams.WRAP_CONTENT), true);
        popWin.setFocusable(true);

        TextView sure = (TextView) popView.findViewById(R.id.sure);
        popWin.showAtLocation(llpop, Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
                finish();
                //取消遮蔽！
                WindowManager.LayoutParams lp = OrderShowActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                OrderShowActivity.this.getWindow().setAttributes(lp);

            }
        });

    }

    /**
     * 开始搜索路径规划方案
     */

    public void searchRouteResult(int routeType, int mode) {

        // Starts an asynchronous driving search from mStartPoint to mEndPoint and returns without
        // searching when no start point is set; the result arrives in onDriveRouteSearched.
        if (mStartPoint == null) {
            return;
        }
        if (mEndPoint == null) {
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
            // No waypoints, no avoid areas and an empty avoid-road string, so the route depends
            // only on the two points and the driving mode.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

        }
    }

    /**
     * Same search as searchRouteResult, but it also returns without searching when the end point
     * is null.
     */
    public void searchRouteResult2(int routeType, int mode) {

        if (mStartPoint == null) {
            return;
        }
        if (mEndPoint == null) {
            return;
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

        }
    }

    /**
     * Required by OnRouteSearchListener; only driving searches are started here, so the bus, walk
     * and ride callbacks have empty bodies.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }


    /**
     * On success with at least one path, draws the first path as an overlay, positions the camera
     * and adds the markers; any other error code shows ToastUtil's error message.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mDriveRouteResult = result;
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            this, aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    // The new overlay is removed before it is added, then zoomToSpan fits the view
                    // to the route.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();

                    LatLng marker1 = null;
                    // The camera is then centered on the shop when its latitude is positive and on
                    // the customer otherwise, e.g. lat "0" centers on clat and clng, and zoom
                    // level 13 is set after the span fit.
                    if (Double.parseDouble(lat) > 0) {
                        marker1 = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
                    } else {
                        marker1 = new LatLng(Double.valueOf(clat), Double.valueOf(clng));
                    }
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker1));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
                    setfromandtoMarker();

                } else if (result != null && result.getPaths() == null) {
                }


            }

        } else {
            ToastUtil.showerror(this.getApplicationContext(), errorCode);
        }

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    /**
     * Both adapter methods return null, so no custom info-window view is supplied.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Returns false from the marker click callback and leaves the event unconsumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }


    @Override
    protected void onRestart() {
        // Refetches the order whenever the activity comes back from being stopped, so the status
        // and buttons reflect changes made on other screens.
        getorder();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs these lifecycle calls forwarded to match the activity's state.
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
     * Simple alert with one confirm button whose null listener just closes the dialog.
     */
    public static void alertdialog(Context context, String title, String content) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(content).setPositiveButton("确定", null).show();
    }

    /**
     * Dials phonenumber directly; null or empty numbers only produce a toast, and ACTION_CALL
     * requires the CALL_PHONE permission that the click handlers check before calling this.
     */
    private void CallPhone() {
        if (TextUtils.isEmpty(phonenumber)) {
            Toast.makeText(this, "号码为空！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phonenumber);
            intent.setData(data);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the CALL_PHONE request code is handled; a grant dials the number stored in
        // phonenumber when the button was pressed, a denial or empty result shows a toast.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CallPhone();
                } else {
                    // Permission Denied
                    Toast.makeText(this, "授权失败！", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Divides two doubles in decimal arithmetic and rounds to scale places half-up; a negative
     * scale throws IllegalArgumentException and a zero divisor makes BigDecimal.divide throw
     * ArithmeticException.
     */
    public static Double div(Double v1, Double v2,int scale) {
        if(scale<0){
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Building from toString uses the double's shortest decimal form, so 0.1 becomes exactly
        // 0.1 instead of its long binary expansion.
        BigDecimal b1=new BigDecimal(v1.toString());
        BigDecimal b2=new BigDecimal(v2.toString());
        // Example: div(2.0, 3.0, 2) gives 0.67 and div(10.0, 4.0, 2) gives 2.5, since 2.50
        // converts back to the double 2.5.
        return new Double(b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("orderShowActiviity()", "onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, but orderid and the
        // coordinates were read in onCreate and are not re-read here.
        setIntent(intent);
    }
    /**
     * Reads the display metrics and sets width to four fifths of the screen width using integer
     * division, e.g. 1080 gives 108 * 8 = 864 and 1085 also gives 864.
     */
    private void getScreenDen() {
        WindowManager manager = this.getWindowManager();
        dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        width = width/10*8;
        int heightPixels = dm.heightPixels;
        Log.e("获取屏幕高度",heightPixels+"    高度");
    }
}
