/*
 * Shows a three-tab order screen whose child fragments cover new, awaiting-pickup and in-delivery
 * orders, with each tab label carrying a count read from the local listdata table. onCreateView
 * looks up the views, builds the children, fills the counts and then creates the static Handler h.
 * Worker threads and other classes post integer-coded requests through h so they run on the main
 * thread. A tab click swaps the visible child through the child FragmentManager and pings that
 * child's own static handler. checkStatus runs on create and on every resume, and uses the
 * application's flags to choose between real counts and zeros.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.zennetix.ps.LoginActivity;
import com.zennetix.ps.FragmentHostListener;
import com.zennetix.ps.R;

import dbutil.DBUtil;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class Fg1 extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout lltop;//头部布局
    private LinearLayout tabLayout1, tabLayout2, tabLayout3;
    private TextView newTaskText, pendingText, deliveryText;//tabFragment颜色改变
    /**
     * Index 0, 1 and 2 hold the new-task, pending and delivery children; the tab clicks,
     * setChooseFragment and showFragment all rely on this order.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentStatePagerAdapter mAdapter;
    private FragmentManager manager;//fragment管理
    private boolean checkwork;

    FootableFragment taskFragment;
    Foot2 pendingFragment;
    Foot3 deliveryFragment;

    private int hour;

    View indicator1, indicator2, indicator3;//下滑线

    /**
     * Static so threads and other classes can post to it without a reference to this fragment; it
     * is replaced on each onCreateView.
     */
    public static Handler h = null;
    MyApp app = null;
    private FragmentHostListener mListener;
    private int order1 = 0;
    private int order2 = 0;
    private int order3 = 0;
    private int order4 = 0;
    private int order5 = 0;
    private int currentIndex = 0;
    /**
     * Index of the child last shown by showFragment; setChooseFragment pauses that child before
     * switching.
     */
    private int currentFrag = 0;

    /**
     * The counts are kept as strings, written by initData and redrawn by handler case 3 without
     * another query.
     */
    private String num1 = "0";

    private String num2 = "0";

    private String num3 = "0";

    /**
     * Copied from the application in checkStatus; only the value "1" lets real counts be shown.
     */
    private String canuse = "";

    // 当Fragment被添加到Activity时调用
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 当该Fragment被添加到容器Activity时，会自动回调该方法
        // 此处可以检查宿主Activity是否实现了回调接口，
        // 如果没有实现则可以直接抛出异常
        try {

            // The host activity must implement FragmentHostListener. Otherwise the cast fails here, and
            // the rethrown exception names the host class.
            mListener = (FragmentHostListener) activity;
        } catch (ClassCastException e) {

            throw new ClassCastException(getActivity().getClass().getName()
                    + " must implements interface MyListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Fg1-----", "onCreateView");
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fg1, container, false);

        mcontext = getActivity();
        app = (MyApp) getActivity().getApplicationContext();
        // initLayout must run first, because initData and checkStatus write into the TextViews and
        // lltop that it looks up.
        initLayout();
        initData();
        checkStatus();
        // Serves the children from mFragments by position, so its count follows the list built in
        // initLayout.
        mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return mFragments.get(arg0);
            }

        };
        // Created after initData and checkStatus, so those first calls run directly rather than
        // through messages; msg.arg1 selects the action.
        h = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages can arrive after the fragment has left its activity. Without this
                // return, the Toasts would use a stale context, and startActivity would throw on a
                // detached fragment.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.arg1) {

                    case 1:
                        // Code 1 carries a server message in obj: "nologin" opens LoginActivity,
                        // text containing 停用 is ignored, and anything else is shown as a Toast.
                        if (msg.obj.toString().equals("nologin")) {
                            System.out.println("未登陆处");
                            Intent intent = new Intent();
                            intent.setClass(mcontext, LoginActivity.class);
                            startActivity(intent);
                        } else if (msg.obj.toString().contains("停用")) {

                        } else {
                            Toast.makeText(mcontext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Code 2 re-reads the counts from the database; getorder sends it after
                    // storing orders.
                    case 2:
                        initData();
                        break;
                    // Code 3 redraws the labels from num1–num3 without touching the database.
                    case 3:
                        newTaskText.setText("新任务(" + num1 + ")");
                        pendingText.setText("待取货(" + num2 + ")");
                        deliveryText.setText("配送中(" + num3 + ")");
                        break;

                    case 4:
                        checkStatus();
                        break;
                    // Code 5 is forwarded unchanged to Foot2's handler, and only while that
                    // handler exists.
                    case 5:
                        if (null != Foot2.h) {
                            Message msg23 = new Message();
                            msg23.arg1 = 5;
                            Foot2.h.sendMessage(msg23);
                        }
                        break;

                    // Code 6 comes from getorder when the response cannot be parsed.
                    case 6:
                        Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
                        break;
                }

            }

        };

        return view;
    }
    public Context mcontext;

    private SQLiteDatabase database;
    /**
     * Counts rows by status: 1–3 are new tasks and 4–5 are awaiting pickup, while the third tab
     * shows the size of whatever DBUtil.queryListData returns for "6". For example, two rows with
     * status 2 and one with status 5 give 新任务(2) and 待取货(1).
     */
    private void initData() {
        String xinstr;
        String ingstr;
     	xinstr = "select * from listdata where status=1 or status=2 or status=3";
        List<BillBean> xinbean = DBUtil.querlylist(mcontext, xinstr);
        Log.e("长度哈哈哈哈哈", xinbean.size() + "     hhhh1");
        //需要从数据库读取的 新任务
        newTaskText.setText("新任务(" + xinbean.size() + ")");
        ingstr = "select * from listdata where status=4 or status=5";
        List<BillBean> ingbean = DBUtil.querlylist(mcontext, ingstr);
        Log.e("长度哈哈哈哈哈", ingbean.size() + "     hhhh1");
        //需要读取的 待取货
        pendingText.setText("待取货(" + ingbean.size() + ")");
        List<BillBean> ingbillBeen = DBUtil.queryListData(mcontext, "6");
        deliveryText.setText("配送中(" + ingbillBeen.size() + ")");
        // Cached so handler case 3 can repaint the labels later without a query.
        num1 = xinbean.size() + "";
        num2 = ingbean.size() + "";
        num3 = ingbillBeen.size() + "";
    }

    /**
     * Builds a fresh set of the three children each time it runs, so every onCreateView works with
     * new child instances, and then selects index 0.
     */
    public void initLayout() {

        lltop = (LinearLayout) view.findViewById(R.id.ll_top);
        newTaskText = (TextView) view.findViewById(R.id.tv1);
        pendingText = (TextView) view.findViewById(R.id.tv2);
        deliveryText = (TextView) view.findViewById(R.id.tv3);

        indicator1 = view.findViewById(R.id.line1);
        indicator2 = view.findViewById(R.id.line2);
        indicator3 = view.findViewById(R.id.line3);

        newTaskText.setOnClickListener(this);
        pendingText.setOnClickListener(this);
        deliveryText.setOnClickListener(this);

        mFragments = new ArrayList<>();

        taskFragment = new FootableFragment();
        pendingFragment = new Foot2();
        deliveryFragment = new Foot3();

        mFragments.add(0, taskFragment);
        mFragments.add(1, pendingFragment);
        mFragments.add(2, deliveryFragment);

        // The children live in this fragment's own layout (fl_main_content), so they need the
        // child manager rather than the activity's.
        manager = getChildFragmentManager();
        showFragment(0);
        setChooseFragment(0);
    }

    /**
     * Adds the chosen child to fl_main_content the first time and only shows it after that. It
     * first calls onPause on the child at currentFrag, so it must run before showFragment updates
     * currentFrag. commit is asynchronous, so the change applies on a later main-thread pass.
     */
    private void setChooseFragment(int posi) {

        Fragment fragment = mFragments.get(posi);// 得到该选项的Fragment

        FragmentTransaction ft = manager.beginTransaction();// 开启Fragment事务
        mFragments.get(currentFrag).onPause();

        if (fragment.isAdded()) {// 如果这个Fragment已经存在，把它显示出来
            ft.show(fragment);

        } else {// Fragment不存在，需要创建

            ft.add(R.id.fl_main_content, fragment);// 将Fragment添加到frame中
        }
        ft.commit();// 提交
    }

    /**
     * Commits one transaction per child, showing the child at index and hiding the other two, then
     * records index in currentFrag.
     */
    private void showFragment(int index) {// 显示Fragment
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            FragmentTransaction ft = manager.beginTransaction();
            if (index == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commit();
        }
        currentFrag = index;
    }

    /**
     * Greys all three labels and hides every underline, so onClick only has to highlight the
     * chosen tab.
     */
    public void resetColor() {
        newTaskText.setTextColor(Color.rgb(56, 56, 56));
        pendingText.setTextColor(Color.rgb(56, 56, 56));
        deliveryText.setTextColor(Color.rgb(56, 56, 56));
        indicator1.setBackgroundColor(Color.rgb(56, 56, 56));
        indicator2.setBackgroundColor(Color.rgb(56, 56, 56));
        indicator3.setBackgroundColor(Color.rgb(56, 56, 56));
        indicator2.setVisibility(View.GONE);
        indicator1.setVisibility(View.GONE);
        indicator3.setVisibility(View.GONE);


    }

    @Override
    public void onClick(View v) {

        // Each tab follows the same order: reset the colours, highlight the chosen tab, add or
        // show its child, hide the others, remember the index, then notify the child. Tab 1 sends
        // 8 to FootableFragment.h; tabs 2 and 3 send 16, and only when the target handler exists.
        switch (v.getId()) {
            case R.id.tv1:
                resetColor();
                indicator1.setVisibility(View.VISIBLE);
                newTaskText.setTextColor(0xff01cd88);
                indicator1.setBackgroundColor(0xff01cd88);

                setChooseFragment(0);
                showFragment(0);
                currentIndex = 0;

                Message msg = new Message();
                msg.arg1 = 8;
                FootableFragment.h.sendMessage(msg);

                break;


            case R.id.tv2:

                resetColor();
                pendingText.setTextColor(0xff01cd88);

                indicator2.setVisibility(View.VISIBLE);
                indicator2.setBackgroundColor(0xff01cd88);
                setChooseFragment(1);
                showFragment(1);
                currentIndex = 1;

                if (Foot2.h != null) {
                    Message msg1 = new Message();
                    msg1.arg1 = 16;
                    Foot2.h.sendMessage(msg1);
                }
                break;

            case R.id.tv3:
                resetColor();
                deliveryText.setTextColor(0xff01cd88);

                indicator3.setVisibility(View.VISIBLE);
                indicator3.setBackgroundColor(0xff01cd88);
                setChooseFragment(2);
                showFragment(2);
                currentIndex = 2;

                if (Foot3.h != null) {
                    Message msg2 = new Message();
                    msg2.arg1 = 16;
                    Foot3.h.sendMessage(msg2);
                }
                break;
        }
    }

    private void getorder() {
        // The network call runs on a plain thread, and every result goes back to the main thread
        // through h.
        Thread t = new Thread() {
            public void run() {
                super.run();


                // Credentials come from the private "userInfo" preferences; missing entries become
                // empty strings.
                SharedPreferences preferences = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = preferences.getString("uid", "");
                String pass = preferences.getString("pass", "");

                // The URL is the configured base, the endpoint path, app.versioncode and the uid
                // joined without separators; the URL-encoded password goes in the POST body.
                String url = app.getWebConfig() + "/appuser/json/psallorderlists" + app.versioncode + uid;
                String pram = "&pwd=" + Util.Urlencode(pass);
                String str = HttpUtils.doPost(url, pram);
                // HttpUtils signals a timeout with the literal string "timeout", and the thread
                // stops without parsing.
                if ("timeout".equals(str)) {
                    Message msgg = new Message();
                    msgg.arg1 = 123;
                    h.sendMessage(msgg);
                    return;
                }
                Util.isOutLog("所有订单", url + pram, app.isLogOut);
                Util.isOutLog("所有订单", str, app.isLogOut);
                Message msg = new Message();

                try {
                    JSONObject json = new JSONObject(str);
                    // A success value of "101" means the server rejected the request; errormsg
                    // goes to handler case 1.
                    if (json.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = json.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        Util.dismisDialog();
                        // Otherwise the orders are read from data.templist, one BillBean per array
                        // element.
                        json=json.getJSONObject("data");
                        JSONArray bta = json.getJSONArray("templist");
                        for (int i = 0; i < bta.length(); i++) {
                            BillBean bb = new BillBean();
                            bb.setFrag("0");
                            bb.setOrderid(bta.getJSONObject(i).getString("orderid"));
                            bb.setId(bta.getJSONObject(i).getString("number"));
                            bb.setSdTime(bta.getJSONObject(i).getString("time_waitpost"));
                            bb.setTargeyu(bta.getJSONObject(i).getString("ordertype"));
                            bb.setTargepai(bta.getJSONObject(i).getString("time_send"));
                            bb.setTargeping(bta.getJSONObject(i).getString("sourcename"));
                            bb.setLat(bta.getJSONObject(i).getString("bizlat"));
                            bb.setLng(bta.getJSONObject(i).getString("bizlng"));
                            bb.setShopname(bta.getJSONObject(i).getString("bizname"));
                            bb.setShopaddr(bta.getJSONObject(i).getString("bizaddress"));
                            bb.setComaddr(bta.getJSONObject(i).getString("receiver_address"));
                            bb.setRlat(bta.getJSONObject(i).getString("receiver_lat"));
                            bb.setRlng(bta.getJSONObject(i).getString("receiver_lng"));
                            bb.setReceivername(bta.getJSONObject(i).getString("receiver_name"));
                            bb.setFukuan(bta.getJSONObject(i).getString("goodspaytype"));
                            bb.setCost(bta.getJSONObject(i).getString("goodscost"));
                            bb.setCostyong(bta.getJSONObject(i).getString("clerk_cost"));
                            bb.setShopphone(bta.getJSONObject(i).getString("bizphone"));
                            bb.setComphone(bta.getJSONObject(i).getString("receiver_phone"));
                            bb.setIs_shoporder(bta.getJSONObject(i).getString("is_shoporder"));
                            bb.setPing(bta.getJSONObject(i).getString("is_ping"));
                            bb.setGoodsfee(bta.getJSONObject(i).getString("goodsfee"));
                            bb.setGoodscost(bta.getJSONObject(i).getString("goodscost"));
                            bb.setStatus(bta.getJSONObject(i).getString("status"));
                            bb.setOther(bta.getJSONObject(i).getString("other"));
                            bb.setTipcost(bta.getJSONObject(i).getString("tipcost"));
                            bb.setPaystatus(bta.getJSONObject(i).getString("paystatus"));
                            bb.setOrderdet(bta.getJSONObject(i).getString("orderdet"));
                            bb.setStatusname(bta.getJSONObject(i).getString("statusname"));
                            // 到商家和收货人的距离，保留两位小数
                            double d = Fg1.getDistanceFromXtoY(
                                    app.getLat(),
                                    app.getLng(),
                                    Double.valueOf(bb.getLat()), Double
                                            .valueOf(bb.getLng()));
                            // For example, d = 3.14159 gives round(314.159) = 314, then 314 / 100
                            // = 3.14, stored as "3.14".
                            bb.setShopdis((double) Math.round(d * 100) / 100
                                    + "");
                            double dd = Fg1.getDistanceFromXtoY(
                                    app.getLat(),
                                    app.getLng(),
                                    Double.valueOf(bb.getRlat()), Double
                                            .valueOf(bb.getRlng()));
                            bb.setComdis((double) Math.round(dd * 100) / 100
                                    + "");

                            // Each order is inserted as soon as it is parsed, and code 2 then
                            // refreshes the tab counts from the database.
                            DBUtil.insertData(mcontext,bb);
                        }
                        msg.arg1 = 2;
                        h.sendMessage(msg);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A missing JSON field or a coordinate that Double.valueOf cannot parse ends
                    // up here; orders inserted before the failing element stay in the database.
                    Util.dismisDialog();
                    e.printStackTrace();
                    msg.arg1 = 6;
                    h.sendMessage(msg);
                }
            }

            public synchronized void start() {
                super.start();
            }
        };
        t.start();

    }

    // 两个经纬度之间的球面距离（公里）
    public static double getDistanceFromXtoY(double lat_a, double lng_a,
                                             double lat_b, double lng_b) {
        // Degrees are turned into radians by dividing by 180/π; for example, 90° / 57.2958 ≈
        // 1.5708.
        double pk = 180 / Math.PI;
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;
        // t1 + t2 + t3 is the dot product of the two points as unit vectors on a sphere, i.e. the
        // cosine of the angle between them at the centre.
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        // For example, two points on the equator one degree of longitude apart give a sum of
        // cos(1°); acos returns 0.017453 rad, and 6366 × 0.017453 ≈ 111.1 km.
        double tt = Math.acos(t1 + t2 + t3);
        return 6366.0 * tt;
    }

    /**
     * Reads canuse and the work flag from the application. Only when both allow it are real counts
     * loaded; otherwise the top bar is shown with zero labels, using 待完成 and 进行中 for the second
     * and third tabs.
     */
    private void checkStatus() {
        canuse = app.getCanUse();
        checkwork = app.work;
        Log.e("Fg1---checkStatus()", checkwork+"");
        if (canuse.equals("1")) {
            if (checkwork) {
                initData();
            } else {
                lltop.setVisibility(View.VISIBLE);
                newTaskText.setText("新任务(0)");
                pendingText.setText("待完成(0)");
                deliveryText.setText("进行中(0)");
            }
        } else {
            lltop.setVisibility(View.VISIBLE);
            newTaskText.setText("新任务(0)");
            pendingText.setText("待完成(0)");
            deliveryText.setText("进行中(0)");
        }
        // Each child is notified with its own code (14, 12, 17), and any child whose handler is
        // still null is skipped.
        if (null != FootableFragment.h) {
            Message msg = new Message();
            msg.arg1 = 14;
            FootableFragment.h.sendMessage(msg);
        }
        if (null != Foot2.h) {
            Message msg = new Message();
            msg.arg1 = 12;
            Foot2.h.sendMessage(msg);
        }
        if (null != Foot3.h) {
            Message msg = new Message();
            msg.arg1 = 17;
            Foot3.h.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Fg1---checkStatus()", "onResume");
        // Runs again on each resume, so the counts and children pick up any change to the
        // application's flags made while this screen was hidden.
        checkStatus();
    }
}
