/*
 * Shows a courier's open delivery orders, read ten at a time from the local SQLite table listdata
 * (rows whose status is 1, 2 or 3), and lets the user grab or accept an order after a confirm
 * popup. The static Handler h is the hub: worker threads and Timer tasks post Messages whose arg1
 * picks a case, and handleMessage updates panels, database and list on the main thread. A pull to
 * refresh runs getorder, which downloads orders and posts 222, where they are stored and page one
 * is read back and shown by case 2. checkStatus picks, from the network and the account state,
 * which panel is visible. h, the views and mcontext are all set in onCreateView, so nothing that
 * posts to h may run before it.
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.zennetix.ps.LoginActivity;
import com.zennetix.ps.FragmentHostListener;
import com.zennetix.ps.OrderShowActivity;
import com.zennetix.ps.R;
import com.zennetix.ps.RechargeActivity;

import dbutil.DBUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

import view.XListView;

/**
 * Implementing IXListViewListener lets the list's pull gestures call onRefresh and onLoadMore; the
 * host activity must implement FragmentHostListener, which onAttach enforces.
 */
public class FootableFragment extends BaseFragment implements
        XListView.IXListViewListener {
    /**
     * The order list; its click handler treats position 0 as no order and maps position p to
     * orderls index p - 1.
     */
    XListView lv1;
    public Context mcontext;
    /**
     * The host activity cast in onAttach; its NoticeWork, TelServer, Renzheng and ReRenzheng
     * methods are the only calls this class makes out to the host.
     */
    private FragmentHostListener mListener;
    /**
     * Static and reassigned on each onCreateView, so it points at the handler of the latest
     * created view and is null until then; every worker thread and Timer task in this class, and
     * the OrderAdapter built in case 2, post to it.
     */
    public static Handler h = null;
    /**
     * Rebuilt by case 2 whenever page one is shown; later pages only notify this same adapter.
     */
    OrderAdapter oa;
    public String orderCc;
    /**
     * Set from msg.obj by cases 3 and 5 before the confirm popup opens; ordercontrol and
     * ordercontrol2 send it to the server and case 10 uses it to update or delete the matching
     * database row.
     */
    public String orderid;
    public String title;
    public String content;
    private View view;
    private View view2;
    MyApp m = null;
    public String message = "";
    private TextView tvbaozheng,tv_reload;
    private ImageView iv;
    /**
     * One-based page number of the database read; reset to 1 before each full reload and raised by
     * onLoadMore. The Timer tasks read it when they fire, not when they are scheduled.
     */
    private int page = 1;
    /**
     * Gate for onRefresh: cleared when a refresh starts and set again when case 2 delivers rows,
     * so a second pull in between is ignored.
     */
    private boolean is_loading = true;
    private String starttime = "";
    private String endtime = "";
    private String canuse = "";
    private boolean checkwork = false;
    private TextView statustv1, statustv2;
    private Button statusbt;
    private ImageView img;
    private PopupWindow popWin;
    private View popView;
    private LinearLayout llloading;
    AnimationDrawable rocketAnimation;
    /**
     * Deposit banner; visible only when the stored part_deposit is "1" and is_Bond is "0", as
     * decided by checkStatus and case 15.
     */
    private LinearLayout llbaozhengjin;
    /**
     * The four bond fields are copied from the userInfo preferences by checkStatus and case 15 and
     * passed to RechargeActivity when the banner is tapped; bond_cost starts at "0" but becomes ""
     * once a read finds no stored value.
     */
    private String bond_text = "";
    private String bond_cost = "0";
    private String bond_rule = "";
    private String bond_status = "";
    private boolean isrefresh = false;
    LoginActivity la;
    /**
     * Rows currently shown; cleared on page one and appended to on later pages, and built into the
     * adapter.
     */
    private List<BillBean> orderls;
    private List<BillBean> templs;
    /**
     * Account state read by the last checkStatus call; case 6 only reloads the list when it is
     * "1".
     */
    private String checkcanuse = "";
    /**
     * ll is the idle or empty panel holding btt, ll3 the account status panel and ll4 the offline
     * panel with tv_reload; most paths hide all but one of them together with lv1.
     */
    LinearLayout ll, ll2, ll3, ll4;

    private String isworkstr = "";
    private String re_portstr = "";
    /**
     * First starts work when tapped; after an empty first page case 2 replaces its listener so the
     * same button triggers getorder instead.
     */
    Button btt;

    /**
     * Fails at attach time with a ClassCastException when the activity does not implement
     * FragmentHostListener, so later calls on mListener need no null or type check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FragmentHostListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass()
                    .getName() + " must implements interface MyListener");
        }
    }



    /**
     * Builds the view, starts the loading animation and creates h; the loading panel stays up
     * until checkStatus or a handler case hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater
                .inflate(R.layout.fragment_footable, container, false);
        m = (MyApp) getActivity().getApplicationContext();
        m.setOrdertype("0");
        mcontext = getActivity();
        Log.e("FootableFragment", "onCreateView");
        templs = new ArrayList<BillBean>();
        orderls = new ArrayList<BillBean>();
        llloading = (LinearLayout) view.findViewById(R.id.ll_loading);
        iv = (ImageView) view.findViewById(R.id.iv);
        // The loading_img background must be an AnimationDrawable for the cast below to succeed;
        // rocketAnimation is started and stopped in step with llloading throughout the class.
        iv.setBackgroundResource(R.drawable.loading_img);
        rocketAnimation = (AnimationDrawable) iv.getBackground();
        llloading.setVisibility(View.VISIBLE);
        rocketAnimation.start();
        llbaozhengjin = (LinearLayout) view.findViewById(R.id.ll_baozhengjin);
        tvbaozheng = (TextView) view.findViewById(R.id.tv_baozheng);
        lv1 = (XListView) view.findViewById(R.id.listview);
        // Loading more stays off until case 2 sees a first page of at least ten rows.
        lv1.setPullLoadEnable(false);
        lv1.setXListViewListener(this);
        lv1.setFooterDividersEnabled(false);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        ll3 = (LinearLayout) view.findViewById(R.id.ll3);
        ll4 = (LinearLayout) view.findViewById(R.id.ll4);
        img = (ImageView) view.findViewById(R.id.img);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
        statustv1 = (TextView) view.findViewById(R.id.tv1);
        statustv2 = (TextView) view.findViewById(R.id.tv2);
        statusbt = (Button) view.findViewById(R.id.btstatus);
        // On the offline panel: hides every panel, shows the loading animation, reruns checkStatus
        // and posts arg1 5 to Fg1.h. Each click handler here ignores the tap when
        // Util.isFastDoubleClick returns true.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    ll4.setVisibility(View.GONE);
                    lv1.setVisibility(View.GONE);
                    ll.setVisibility(View.GONE);
                    ll3.setVisibility(View.GONE);
                    ll2.setVisibility(View.GONE);
                    llloading.setVisibility(View.VISIBLE);
                    rocketAnimation.start();
                    checkStatus();
                    Message msg13 = new Message();
                    msg13.arg1 = 5;
                    Fg1.h.sendMessage(msg13);
                }
            }
        });
        // Opens RechargeActivity with the bond values last read by checkStatus or case 15.
        llbaozhengjin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    Intent itcn = new Intent();
                    itcn.setClass(mcontext, RechargeActivity.class);
                    itcn.putExtra("bzm", bond_cost);
                    itcn.putExtra("bzguize", bond_rule);
                    itcn.putExtra("Bond_status", bond_status);
                    itcn.putExtra("Bond_text", bond_text);
                    startActivity(itcn);
                }
            }
        });
        btt = (Button) view.findViewById(R.id.bt);
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only acts while m.work is false; with no network (getAPNType 0) it shows the
                // offline panel, otherwise it tells the host through NoticeWork and loads page
                // one.
                if (!Util.isFastDoubleClick()) {
                    boolean isWork = m.work;
                    if (!isWork) {

                        if (MyApp.getAPNType(mcontext) == 0) {
                            llloading.setVisibility(View.GONE);
                            rocketAnimation.stop();
                            ll4.setVisibility(View.VISIBLE);
                            lv1.setVisibility(View.GONE);
                            ll.setVisibility(View.GONE);
                            ll3.setVisibility(View.GONE);
                            ll2.setVisibility(View.GONE);

                        } else {
                            mListener.NoticeWork();
                            page = 1;
                            // Runs on the Timer's own thread 1500 ms later, so getData's database
                            // read happens off the main thread; the rows reach the UI as a case 2
                            // message.
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    isrefresh = false;
                                    Message msg11 = new Message();
                                    msg11.arg1 = 2;
                                    msg11.obj = getData(page);
                                    h.sendMessage(msg11);
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 1500);
                            Log.e("listview是否显示", "221行");
                            // The list is made visible at once, while its rows only arrive when
                            // the delayed task posts case 2.
                            lv1.setVisibility(View.VISIBLE);
                            ll.setVisibility(View.GONE);
                            Message msg = new Message();
                            msg.arg1 = 2;
                            Fg1.h.sendMessage(msg);
                        }
                    }
                }

            }
        });

        // Created on the main thread in onCreateView, so handleMessage runs there and may touch
        // views; msg.arg1 selects the case and msg.obj carries its payload.
        h = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages arriving after the activity is gone or finishing are dropped, so late
                // replies from worker threads never touch a dead view tree.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    switch (msg.arg1) {
                        // Posted by getorder when HttpUtils.doPost returns "timeout": the offline
                        // panel replaces everything else.
                        case 123:
                            llloading.setVisibility(View.GONE);
                            rocketAnimation.stop();
                            lv1.setVisibility(View.GONE);
                            ll4.setVisibility(View.VISIBLE);
                            ll.setVisibility(View.GONE);
                            ll3.setVisibility(View.GONE);
                            ll2.setVisibility(View.GONE);
                            break;
                        // Carries the BillBean list from getorder: the stored orders are replaced
                        // by calling DBUtil.deleteXinOrder and then DBUtil.insertData once per
                        // bean, and page one is read back on this thread and posted as case 2. For
                        // example 23 downloaded orders mean 23 inserts, and case 2 then shows the
                        // first ten of the stored rows.
                        case 222: {
                            List<BillBean> lista = (List<BillBean>) msg.obj;
                            DBUtil.deleteXinOrder(mcontext);
                            Message msg33 = new Message();
                            msg33.arg1 = 2;
                            Fg1.h.sendMessage(msg33);
                            for (int i = 0; i < lista.size(); i++) {
                                DBUtil.insertData(mcontext, lista.get(i));
                            }
                            Message msg12 = new Message();
                            msg12.obj = getData(1);
                            msg12.arg1 = 2;
                            h.sendMessage(msg12);
                            break;
                        }
                        // Puts the fragment back into the loading state and reruns checkStatus.
                        case 101:
                            llloading.setVisibility(View.VISIBLE);
                            rocketAnimation.start();
                            lv1.setVisibility(View.GONE);
                            ll.setVisibility(View.GONE);
                            ll4.setVisibility(View.GONE);
                            ll3.setVisibility(View.GONE);
                            ll2.setVisibility(View.GONE);
                            Log.e("checkStatus", "475行");
                            checkStatus();
                            break;
                        // msg.obj is the server's errormsg text from a reply whose success field
                        // is "101". "nologin" opens LoginActivity; text containing the suspension
                        // word shows the suspended panel; any other text is toasted and page one
                        // is reloaded after 1500 ms.
                        case 1:
                            if (msg.obj.toString().equals("nologin")) {
                                Intent intent = new Intent();
                                intent.setClass(mcontext, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                if (msg.obj.toString().contains("停用")) {
                                    llloading.setVisibility(View.GONE);
                                    rocketAnimation.stop();
                                    Log.e("停用配送员----23-------", "000000000000");
                                    lv1.setVisibility(View.GONE);
                                    ll.setVisibility(View.GONE);
                                    ll2.setVisibility(View.GONE);
                                    ll4.setVisibility(View.GONE);
                                    ll3.setVisibility(View.VISIBLE);
                                    Log.e("listview是否显示", lv1.getVisibility() + "");
                                    resetstatus();
                                    statustv1.setTextColor(m.getResources()
                                            .getColor(R.color.orangetingyong));
                                    statustv1.setText("您已被停用");
                                    statustv2.setText("请联系客服，取消停用，即可正常接单");
                                    statusbt.setText("联系客服");
                                    img.setImageResource(R.drawable.icon_stopuser);
                                    statusbt.setVisibility(View.VISIBLE);
                                    statusbt.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if (!Util.isFastDoubleClick()) {
                                                mListener.TelServer();
                                            }
                                        }
                                    });
                                    // Only here is Fg1.h checked for null before arg1 4 is posted
                                    // to it.
                                    if (Fg1.h != null) {
                                        Message msg11 = new Message();
                                        msg11.arg1 = 4;
                                        Fg1.h.sendMessage(msg11);
                                    }
                                } else {
                                    page = 1;
                                    TimerTask task = new TimerTask() {
                                        public void run() {
                                            isrefresh = false;
                                            Message msg11 = new Message();
                                            msg11.arg1 = 2;
                                            msg11.obj = getData(page);
                                            h.sendMessage(msg11);
                                        }
                                    };
                                    Timer timer = new Timer();
                                    timer.schedule(task, 1500);
                                    Toast.makeText(mcontext, msg.obj.toString(),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }

                            break;
                        // Shows one page of rows from getData: it ends any pull animation via
                        // onLoad, merges the rows into orderls, chooses between list and empty
                        // panel, sets load-more, rebuilds or notifies the adapter and manages the
                        // "no more" footer.
                        case 2:
                            is_loading = true;
                            List<BillBean> templs = (List<BillBean>) msg.obj;
                            onLoad();
                            llloading.setVisibility(View.GONE);
                            rocketAnimation.stop();
                            Log.e("数据库读出来的数据大小", templs.size() + "   长度");
                            // Page one replaces the shown rows; later pages are appended.
                            if (page == 1) {
                                orderls.clear();
                            }
                            for (int i = 0; i < templs.size(); i++) {
                                orderls.add(templs.get(i));
                            }
                            if (orderls.size() > 0) {
                                ll.setVisibility(View.GONE);
                                Log.e("listview是否显示", "314行");
                                lv1.setVisibility(View.VISIBLE);
                            } else {
                                ll.setVisibility(View.VISIBLE);
                                lv1.setVisibility(View.GONE);
                            }
                            // Load-more is enabled unless page one came back short. For example a
                            // first page of 7 rows disables it, a first page of 10 enables it, and
                            // any later page leaves it enabled unless the footer branch below
                            // turns it off.
                            if (page == 1 && orderls.size() < 10) {
                                lv1.setPullLoadEnable(false);
                            } else {
                                lv1.setPullLoadEnable(true);
                            }
                            // An empty first page rewrites the idle panel's texts and icon and
                            // rebinds btt so it shows the loading animation and calls getorder,
                            // instead of the work-start path set in onCreateView.
                            if (page == 1 && orderls.size() == 0) {
                                lv1.setVisibility(View.GONE);
                                ll.setVisibility(View.VISIBLE);

                                TextView tv1 = (TextView) view
                                        .findViewById(R.id.notv1);
                                TextView tv2 = (TextView) view.findViewById(R.id.notv2);
                                ImageView noiv = (ImageView) view.findViewById(R.id.noiv);
                                noiv.setImageResource(R.drawable.icon_wurenwu);
                                tv1.setText("当前附近没有配送任务");
                                tv2.setText("休息一下“刷新”任务列表试试吧~");
                                btt.setText("点击刷新");
                                btt.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            lv1.setVisibility(View.GONE);
                                            llloading.setVisibility(View.VISIBLE);
                                            rocketAnimation.start();
                                            ll.setVisibility(View.GONE);

                                            isrefresh = true;
                                            getorder();
                                        }
                                    }
                                });

                            }

                            // The adapter receives h; later pages only call notifyDataSetChanged
                            // on the adapter built with orderls.
                            if (page == 1) {
                                oa = new OrderAdapter(mcontext, h, orderls);
                                lv1.setAdapter(oa);
                                oa.notifyDataSetChanged();
                            } else {
                                oa.notifyDataSetChanged();
                            }
                            // Any earlier footer is removed before deciding on a new one, so at
                            // most one "no more" footer is attached.
                            if (view2 != null) {
                                lv1.removeFooterView(view2);
                            }
                            // A later page that yields no rows adds the "no more" footer and turns
                            // load-more off; for example page 3 with only 20 stored rows reads
                            // nothing and ends paging.
                            if (page != 1 && templs.size() == 0) {
                                view2 = View.inflate(mcontext, R.layout.item_nodata, null);
                                TextView nomore = (TextView) view2.findViewById(R.id.tv_city);
                                nomore.setText("没有更多了~");
                                lv1.addFooterView(view2);
                                lv1.setPullLoadEnable(false);
                                lv1.setFooterDividersEnabled(false);
                            }
                            // Reattached on every case 2 delivery. Position 0 and position
                            // orderls.size() + 2 are skipped; position p opens OrderShowActivity
                            // for orderls row p - 1, so p = 1 opens the first order.
                            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0,
                                                        View arg1, int arg2, long arg3) {
                                    if (arg2 != 0
                                            && !(arg2 == (orderls.size() + 2))) {
                                        Intent it = new Intent(mcontext,
                                                OrderShowActivity.class);
                                        it.putExtra("orderid",
                                                orderls.get(arg2 - 1).getOrderid());
                                        it.putExtra("shopdis",
                                                orderls.get(arg2 - 1).getShopdis());
                                        it.putExtra("cusdis",
                                                orderls.get(arg2 - 1).getComdis());
                                        Log.e("经纬度-----", orderls.get(arg2 - 1).getLat() + "``````");
                                        it.putExtra("shoplat",
                                                orderls.get(arg2 - 1).getLat());
                                        it.putExtra("shoplng",
                                                orderls.get(arg2 - 1).getLng());
                                        it.putExtra("cuslat",
                                                orderls.get(arg2 - 1).getRlat());
                                        it.putExtra("cuslng",
                                                orderls.get(arg2 - 1).getRlng());
                                        // The shop name travels under the extra key "flag".
                                        it.putExtra("flag",
                                                orderls.get(arg2 - 1).getShopname());
                                        startActivity(it);
                                    }
                                }
                            });

                            break;

                        // msg.obj holds the order id; the popup with type "1" later runs
                        // ordercontrol.
                        case 3:
                            orderid = msg.obj.toString();

                            getPopwindow("确认抢单？", "确认", "1");

                            break;
                        // Posted by ordercontrol and ordercontrol2 when their reply is not the
                        // JSON they expect.
                        case 4:
                            Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
                            break;
                        // Like case 3, but popup type "2" later runs ordercontrol2.
                        case 5:
                            orderid = msg.obj.toString();
                            getPopwindow("确认接单？", "确认", "2");
                            break;
                        case 6:
                            // a refresh whose reply could not be read: the stored orders are shown again, which ends
                            // the refresh as case 2 does
                            Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
                            // Reloading only happens for an account whose last checked state is
                            // "1"; page is reset first so case 2 replaces the list.
                            if (checkcanuse.equals("1")) {
                                page = 1;
                                Message msg6 = new Message();
                                msg6.arg1 = 2;
                                msg6.obj = getData(page);
                                h.sendMessage(msg6);
                                Message msg3 = new Message();
                                msg3.arg1 = 2;
                                Fg1.h.sendMessage(msg3);
                            }

                            break;


                        // Shows the loading animation and reruns checkStatus without hiding the
                        // other panels first, unlike cases 101 and 14.
                        case 8:
                            llloading.setVisibility(View.VISIBLE);
                            rocketAnimation.start();
                            Log.e("checkStatus", "273行");
                            checkStatus();
                            break;
                        // msg.obj is the data object from an ordercontrol or ordercontrol2 reply.
                        // flag, type, clerk_id and status are all required: if any is missing the
                        // JSONException skips every branch, but the reload after the catch still
                        // runs.
                        case 10:
                            SharedPreferences preferences = mcontext.getSharedPreferences("userInfo", mcontext.MODE_PRIVATE);
                            String selfuserid = preferences.getString("uid", "0");
                            JSONObject datastr = (JSONObject) msg.obj;
                            try {
                                String flag = datastr.getString("flag");
                                String type = datastr.getString("type");
                                String clerk_id = datastr.getString("clerk_id");
                                String status = datastr.getString("status");
                                // An error reply's type says what happened to orderid and decides
                                // how the local database row is changed.
                                if ("error".equals(flag)) {
                                    String errmsg = datastr.getString("errmsg");
                                    Toast.makeText(mcontext, errmsg, Toast.LENGTH_LONG).show();
                                    // Suspended account: the same panel as in checkStatus for
                                    // state "2", and canuse "2" is written to userInfo.
                                    if ("uncanuse".equals(type)) {
                                        llloading.setVisibility(View.GONE);
                                        rocketAnimation.stop();
                                        Log.e("该账号已被停用", "000000000000");
                                        lv1.setVisibility(View.GONE);
                                        ll.setVisibility(View.GONE);
                                        ll2.setVisibility(View.GONE);
                                        ll4.setVisibility(View.GONE);
                                        ll3.setVisibility(View.VISIBLE);
                                        Log.e("listview是否显示", lv1.getVisibility() + "");
                                        resetstatus();
                                        statustv1.setTextColor(m.getResources()
                                                .getColor(R.color.orangetingyong));
                                        statustv1.setText("您已被停用");
                                        statustv2.setText("请联系客服，取消停用，即可正常接单");
                                        statusbt.setText("联系客服");
                                        img.setImageResource(R.drawable.icon_stopuser);
                                        statusbt.setVisibility(View.VISIBLE);
                                        statusbt.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                if (!Util.isFastDoubleClick()) {
                                                    llloading.setVisibility(View.GONE);
                                                    rocketAnimation.stop();
                                                    mListener.TelServer();
                                                }
                                            }
                                        });
                                        preferences.edit().putString("canuse", "2").commit();
                                    } else if ("belongother".equals(type)) {//更换配送员,删库
                                        // The order now belongs to another courier, so its row is
                                        // deleted.
                                        DBUtil.deleteDataFormOrderid(mcontext, orderid);
                                    } else if ("orderchange".equals(type)) {
                                        // selfuserid defaults to "0" when no uid is stored, so
                                        // without a stored uid the row is always deleted here.
                                        if (!clerk_id.equals(selfuserid)) {//如果变成其他配送的订单了,那就删除该订单
                                            DBUtil.deleteDataFormOrderid(mcontext, orderid);
                                        } else {//订单状态变化才更新数据库
                                            // The order is still this courier's, so only its
                                            // status column is rewritten with the reply's status.
                                            DBUtil.updateOrderData(mcontext, status, orderid);
                                        }
                                    } else if ("isNoBond".equals(type)) {
                                        // Missing bond state: all six extra values are required
                                        // and are stored in userInfo, then case 15 reads them back
                                        // to redraw the deposit banner.
                                        JSONObject obj = datastr.getJSONObject("extra");
                                        String is_bond = obj.getString("is_Bond");
                                        String Bond_text = obj.getString("Bond_text");
                                        String part_deposit = obj.getString("part_deposit");
                                        String Bond_cost = obj.getString("Bond_cost");
                                        String Bond_rule = obj.getString("Bond_rule");
                                        String Bond_status = obj.getString("Bond_status");
                                        preferences.edit().putString("is_Bond", is_bond).commit();
                                        preferences.edit().putString("part_deposit", part_deposit).commit();
                                        preferences.edit().putString("Bond_text", Bond_text).commit();
                                        preferences.edit().putString("Bond_cost", Bond_cost).commit();
                                        preferences.edit().putString("Bond_rule", Bond_rule).commit();
                                        preferences.edit().putString("Bond_status", Bond_status).commit();
                                        Message msgbond = new Message();
                                        msgbond.arg1 = 15;
                                        h.sendMessage(msgbond);
                                    } else if ("other".equals(type)) {//什么也不做
                                    } else if ("qingByOther".equals(type)) {//其他人取了同一个订单:
                                        // Same check as orderchange, but the uid default here is
                                        // "" instead of "0".
                                        String uid = preferences.getString("uid", "");
                                        if (uid.equals(clerk_id)) {//改为自己抢的单：根据订单状态绘制
                                            DBUtil.updateOrderData(mcontext, status, orderid);
                                        } else {
                                            DBUtil.deleteDataFormOrderid(mcontext, orderid);
                                        }
                                    }
                                } else if ("success".equals(flag)) {
                                    Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT).show();
                                    // A successful "dosuccess" updates the row's status; a
                                    // non-empty extra string is broadcast with the action built
                                    // from the package name plus "receiver.for.ts".
                                    if ("dosuccess".equals(type)) {
                                        DBUtil.updateOrderData(mcontext, status, orderid);
                                        String extra = datastr.getString("extra");
                                        if (!"".equals(extra)) {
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
                            // Every case 10 reply ends by reloading page one from the database
                            // after 1500 ms and posting arg1 2 to Fg1.h.
                            page = 1;
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    isrefresh = false;
                                    Message msg11 = new Message();
                                    msg11.arg1 = 2;
                                    msg11.obj = getData(page);
                                    h.sendMessage(msg11);
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 1500);
                            Message msg11 = new Message();
                            msg11.arg1 = 2;
                            Fg1.h.sendMessage(msg11);
                            break;
                        // Same loading reset as case 101 before rerunning checkStatus.
                        case 14:
                            llloading.setVisibility(View.VISIBLE);
                            rocketAnimation.start();
                            ll4.setVisibility(View.GONE);
                            lv1.setVisibility(View.GONE);
                            ll.setVisibility(View.GONE);
                            ll3.setVisibility(View.GONE);
                            ll2.setVisibility(View.GONE);
                            Log.e("检查状态", "438行case14");
                            Log.e("checkStatus", "469行");
                            checkStatus();
                            break;
                        // Redraws the deposit banner from userInfo with the same rule checkStatus
                        // uses; posted after case 10 stores new bond values.
                        case 15:
                            SharedPreferences preferen = mcontext.getSharedPreferences("userInfo", mcontext.MODE_PRIVATE);
                            String part_deposit = preferen.getString("part_deposit", "");
                            String is_Bond = preferen.getString("is_Bond", "");
                            bond_text = preferen.getString("Bond_text", "");
                            bond_cost = preferen.getString("Bond_cost", "");
                            bond_rule = preferen.getString("Bond_rule", "");
                            bond_status = preferen.getString("Bond_status", "");
                            // Rule: part_deposit other than "1" hides the banner; "1" with is_Bond
                            // "0" shows it with bond_text; any other is_Bond hides it.
                            if (!"1".equals(part_deposit)) {
                                llbaozhengjin.setVisibility(View.GONE);
                            } else if (is_Bond.equals("0")) {
                                llbaozhengjin.setVisibility(View.VISIBLE);
                                tvbaozheng.setText(bond_text);
                            } else {
                                llbaozhengjin.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        };
        return view;
    }

    /**
     * Clears both status texts and restores the default icon before a status panel is filled in;
     * the texts' colours and the button are left as they were.
     */
    private void resetstatus() {
        statustv1.setText("");
        statustv2.setText("");
        img.setImageResource(R.drawable.home_icon_renz);
    }

    /**
     * First redraws the deposit banner, then chooses the visible panel: offline panel with no
     * network, otherwise by the canuse state "0" not verified, "1" active, "2" suspended, "3"
     * under review, "4" verification failed. Any other state changes no panel.
     */
    private void checkStatus() {
        Log.e("111111111", "FOOT1====checkstatus");
        SharedPreferences bondinfo = mcontext.getSharedPreferences("userInfo", mcontext.MODE_PRIVATE);
        String part_deposit = bondinfo.getString("part_deposit", "");
        String is_Bond = bondinfo.getString("is_Bond", "");
        bond_text = bondinfo.getString("Bond_text", "");
        bond_cost = bondinfo.getString("Bond_cost", "");
        bond_rule = bondinfo.getString("Bond_rule", "");
        bond_status = bondinfo.getString("Bond_status", "");
        if (!"1".equals(part_deposit)) {
            llbaozhengjin.setVisibility(View.GONE);
        } else if (is_Bond.equals("0")) {
            llbaozhengjin.setVisibility(View.VISIBLE);
            tvbaozheng.setText(bond_text);
        } else {
            llbaozhengjin.setVisibility(View.GONE);
        }

        if (MyApp.getAPNType(mcontext) == 0) {
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            ll4.setVisibility(View.VISIBLE);
            lv1.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
        } else {
            // Kept in a field because case 6 checks it later.
            checkcanuse = m.getCanUse();
            if (checkcanuse.equals("0")) {
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                lv1.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
                ll2.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll3.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("尚未认证身份");
                statustv2.setText("只有通过身份验证，才可进行抢单");
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!Util.isFastDoubleClick()) {
                            mListener.Renzheng();
                        }
                    }
                });


            } else if (checkcanuse.equals("1")) {

                // An active courier who is not working sees the idle panel whose button starts
                // work; a working one gets page one loaded after 1500 ms, and the loading panel
                // set by the caller stays up until case 2 arrives.
                boolean isWork = m.work;
                if (!isWork) {
                    llloading.setVisibility(View.GONE);
                    rocketAnimation.stop();
                    lv1.setVisibility(View.GONE);
                    ll.setVisibility(View.VISIBLE);
                    ll2.setVisibility(View.GONE);
                    ll3.setVisibility(View.GONE);
                    ll4.setVisibility(View.GONE);
                } else {
                    lv1.setVisibility(View.GONE);
                    ll.setVisibility(View.GONE);

                    page = 1;
                    TimerTask task = new TimerTask() {
                        public void run() {
                            isrefresh = false;
                            Message msg11 = new Message();
                            msg11.arg1 = 2;
                            msg11.obj = getData(page);
                            h.sendMessage(msg11);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 1500);
                }
            } else if (checkcanuse.equals("2")) {
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                Log.e("停用配送员----23-------", "000000000000");
                lv1.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
                ll2.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll3.setVisibility(View.VISIBLE);
                Log.e("listview是否显示", lv1.getVisibility() + "");
                resetstatus();
                statustv1.setTextColor(m.getResources().getColor(
                        R.color.orangetingyong));
                statustv1.setText("您已被停用");
                statustv2.setText("请联系客服，取消停用，即可正常接单");
                statusbt.setText("联系客服");
                img.setImageResource(R.drawable.icon_stopuser);
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!Util.isFastDoubleClick()) {
                            mListener.TelServer();
                        }
                    }
                });
            } else if (checkcanuse.equals("3")) {
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                lv1.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
                ll2.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll3.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("认证中，等待审核");
                statustv2.setText("只有通过身份验证，才可进行抢单");
                // Under review there is nothing to press, so the status button is hidden.
                statusbt.setVisibility(View.GONE);
            } else if (checkcanuse.equals("4")) {

                SharedPreferences preferences = mcontext.getSharedPreferences(
                        "userInfo", mcontext.MODE_PRIVATE);

                // The failure reason comes from userInfo under "erronreason" and is shown as the
                // second line.
                String reason = preferences.getString("erronreason", "");
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                lv1.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
                ll2.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll3.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("认证失败");
                statustv2.setText(reason);
                statustv2.setTextColor(m.getResources()
                        .getColor(R.color.orangetingyong));
                statusbt.setText("重新认证");
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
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
     * Hands the list view to callers outside this class.
     */
    public XListView Getshowview() {
        return lv1;
    }

    /**
     * Ends both the pull-down and load-more animations and stamps the refresh time; case 2 calls
     * it on every delivery, so any finished load ends the pull state.
     */
    private void onLoad() {
        lv1.stopRefresh();
        lv1.stopLoadMore();
        lv1.setRefreshTime(GetTime());
    }


    /**
     * Local time in the pattern "yyyy-MM-dd    HH:mm:ss", with four spaces between date and time.
     */
    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");

        return sDateFormat.format(new Date());
    }


    /**
     * A pull to refresh waits 2000 ms on the main thread, then schedules getorder 1500 ms later on
     * a Timer thread, so the download starts about 3.5 s after the pull; getorder then starts its
     * own thread.
     */
    @Override
    public void onRefresh() {
        // Only one refresh at a time: is_loading is set back to true by case 2, and load-more
        // stays off until then.
        if (is_loading == true) {
            is_loading = false;
            page = 1;
            lv1.setPullLoadEnable(false);
            h.postDelayed(new Runnable() {

                @Override
                public void run() {

                    TimerTask task = new TimerTask() {
                        public void run() {
                            isrefresh = true;
                            getorder();
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 1500);
                    Message msg13 = new Message();
                    msg13.arg1 = 2;
                    Fg1.h.sendMessage(msg13);
                }
            }, 2000);
        }
        // Runs even when the refresh was ignored, so a "no more" footer from earlier paging is
        // always taken off.
        lv1.removeFooterView(view2);
    }


    /**
     * page is raised at once, but the rows are read 3.5 s later (2000 ms post plus 1500 ms timer)
     * using page's value at that moment; for example going from page 1 to 2 reads rows 11 to 20.
     */
    @Override
    public void onLoadMore() {
        page++;
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                TimerTask task = new TimerTask() {
                    public void run() {
                        isrefresh = false;
                        Message msg11 = new Message();
                        msg11.arg1 = 2;
                        msg11.obj = getData(page);
                        h.sendMessage(msg11);
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 1500);

            }
        }, 2000);
    }

    /**
     * Grab request: shows a wait dialog and returns false at once, while a worker thread posts the
     * result to h as case 1 (success "101", with errormsg), case 10 (the data object) or case 4
     * (unreadable reply).
     */
    public boolean ordercontrol() {
        Util.showDialog(mcontext, "请稍后", "数据处理中请稍后...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                SharedPreferences preferences = mcontext.getSharedPreferences(
                        "userInfo", mcontext.MODE_PRIVATE);
                String account = preferences.getString("uid", "");
                String password = preferences.getString("pass", "");
                // The uid is appended after m.versioncode to the orderqiang path; the password
                // goes URL-encoded in the body together with orderid and map_accept as "lng,lat"
                // from MyApp.
                String url = m.getWebConfig() + "/appuser/json/orderqiang"
                        + m.versioncode + account;
                String pram = "&pwd=" + Util.Urlencode(password) + "&orderid=" + orderid + "&map_accept=" + m.getLng() + "," + m.getLat();
                String str = HttpUtils.doPost(url, pram);
                // the password is masked before logging
                Util.isOutLog("抢单", url + pram.replace("&pwd=" + Util.Urlencode(password), "&pwd=***"), m.isLogOut);
                Util.isOutLog("抢单", str, m.isLogOut);
                JSONObject json;
                Message msg = new Message();
                try {
                    json = new JSONObject(str);
                    if ((json.getString("success").equals("101"))) {
                        // The dialog is dismissed in every branch before the message is posted.
                        Util.dismisDialog();
                        msg.obj = json.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {//正常数据就更新数据库并刷新任务

                        Util.dismisDialog();
                        JSONObject data = json.getJSONObject("data");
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
        return false;
    }

    /**
     * Accept request: the same flow as ordercontrol, but posted to orderaccept and logged under a
     * different tag; replies reach h as case 1, 10 or 4.
     */
    public boolean ordercontrol2() {
        Util.showDialog(mcontext, "请稍后", "数据处理中请稍后...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                SharedPreferences preferences = mcontext.getSharedPreferences(
                        "userInfo", mcontext.MODE_PRIVATE);
                String account = preferences.getString("uid", "");
                String password = preferences.getString("pass", "");
                String url = m.getWebConfig() + "/appuser/json/orderaccept"
                        + m.versioncode + account;
                String pram = "&pwd=" + Util.Urlencode(password) + "&orderid=" + orderid + "&map_accept=" + m.getLng() + "," + m.getLat();
                String str = HttpUtils.doPost(url, pram);
                // the password is masked before logging
                Util.isOutLog("派单", url + pram.replace("&pwd=" + Util.Urlencode(password), "&pwd=***"), m.isLogOut);
                Util.isOutLog("派单", str + "     结果", m.isLogOut);
                JSONObject json;
                Message msg = new Message();
                try {
                    json = new JSONObject(str);
                    if ((json.getString("success").equals("101"))) {
                        Util.dismisDialog();
                        msg.obj = json.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {//正常数据就更新数据库并刷新任务
                        Util.dismisDialog();
                        JSONObject data = json.getJSONObject("data");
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
        return false;
    }


    /**
     * Great-circle distance by the spherical law of cosines: angles become radians by dividing by
     * 180/π, t1 + t2 equals cos(lat_a)·cos(lat_b)·cos(lng_a − lng_b), and the central angle is
     * scaled by a radius of 6366.0. For two points on the equator one degree apart, t1 + t2 = cos
     * 1° and t3 = 0, so tt = 0.017453 and the result is about 111.1.
     */
    public static double getDistanceFromXtoY(double lat_a, double lng_a, double lat_b, double lng_b) {
        double pk = 180 / Math.PI;
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);
        return 6366.0 * tt;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Dims the activity window to alpha 0.7 and shows a centred focusable popup over the list.
     * type "1" shows the grab text and runs ordercontrol on confirm; any other type shows the
     * accept text and runs ordercontrol2. Both buttons dismiss the popup and set alpha back to 1.
     */
    private void getPopwindow(String titname, String surename, final String type) {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        popView = LayoutInflater.from(getActivity()).inflate(
                R.layout.ali_orderitem1, null);
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        TextView title = (TextView) popView.findViewById(R.id.title);
        TextView no = (TextView) popView.findViewById(R.id.no);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        TextView content = (TextView) popView.findViewById(R.id.content);
        title.setText(titname);
        if (type.equals("1")) {
            content.setText("抢单后请按照平台规定完成配送");
        } else {
            content.setText("接单后请按照平台规定完成配送");
        }

        sure.setText(surename);
        popWin.showAtLocation(lv1, Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The request is started before the popup closes; ordercontrol and ordercontrol2
                // read orderid, set by case 3 or 5 before this popup was opened.
                if (type.equals("1")) {
                    ordercontrol();
                } else {
                    ordercontrol2();
                }

                popWin.dismiss();
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWin.dismiss();
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The list is hidden on every resume and stays hidden until a handler case or a button shows
     * it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("FootableFragment", "onResume()");

        lv1.setVisibility(View.GONE);

    }

    /**
     * totalNum and totalPage are written by getData; pageSize is the row limit of every page read,
     * and case 2 compares page one's count with the same number 10.
     */
    int totalNum; // 总条数
    int totalPage; // 总页数
    int pageSize = 10; // 每页展示的条数
    int currentPage = 1; // 当前页

    /**
     * 初始化数据
     *
     * @param currentPage 需要展示的页数
     * @return 返回展示的数据
     */
    @SuppressLint("NewApi")
    public List<BillBean> getData(int currentPage) {
        List<BillBean> dataDbBeanList = new ArrayList<BillBean>();
        String xinstr = "select * from listdata where status=1 or status=2 or status=3";
        List<BillBean> xinbean = DBUtil.querlylist(mcontext, xinstr);
        Log.e("查询出来的新任务总长度", xinbean.size() + "    长度");


        Message msg = new Message();
        msg.arg1 = 2;
        Fg1.h.sendMessage(msg);
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            // 1、获取总的数据量，通过查询获取总的数据的条数
            totalNum = xinbean.size();// 查询出来的
            // 2、根据获取到的数据，算出应该有多少页
            totalPage = (int) Math.ceil(totalNum / pageSize);
            // Zero-based row offset: currentPage 3 gives (3 - 1) * 10 = 20, so rows 21 to 30 are
            // read.
            int index = (currentPage - 1) * pageSize;
            String sql = "select * from listdata where status in(?,?,?) limit ?,?";            // 使用sql分页，limit m,n,其中m为索引，n为页内记录最多条数
            database = DBUtil.getWriteDataBase(mcontext);
            // The three status values and both LIMIT numbers are all bound as string arguments.
            cursor = database.rawQuery(sql, new String[]{"1", "2", "3", index + "", pageSize + ""});
            while (cursor.moveToNext()) {
                BillBean bean11 = new BillBean();
                // Each column must exist in listdata; a failing read ends the loop and the catch
                // returns the rows read so far.
                bean11.setOrderid(cursor.getString(cursor.getColumnIndex("orderid")));
                bean11.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                bean11.setPaystatus(cursor.getString(cursor.getColumnIndex("paystatus")));
                bean11.setCostyong(cursor.getString(cursor.getColumnIndex("clerk_cost")));
                bean11.setSdTime(cursor.getString(cursor.getColumnIndex("time_waitpost")));
                bean11.setShopaddr(cursor.getString(cursor.getColumnIndex("bizaddress")));
                bean11.setShopname(cursor.getString(cursor.getColumnIndex("bizname")));
                bean11.setLat(cursor.getString(cursor.getColumnIndex("bizlat")));
                bean11.setLng(cursor.getString(cursor.getColumnIndex("bizlng")));
                bean11.setShopphone(cursor.getString(cursor.getColumnIndex("bizphone")));
                bean11.setComaddr(cursor.getString(cursor.getColumnIndex("receiver_address")));
                bean11.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
                bean11.setRlat(cursor.getString(cursor.getColumnIndex("receiver_lat")));
                bean11.setRlng(cursor.getString(cursor.getColumnIndex("receiver_lng")));
                bean11.setComphone(cursor.getString(cursor.getColumnIndex("receiver_phone")));
                bean11.setTargeping(cursor.getString(cursor.getColumnIndex("sourcename")));
                bean11.setFukuan(cursor.getString(cursor.getColumnIndex("goodspaytype")));
                bean11.setOrderdet(cursor.getString(cursor.getColumnIndex("orderdet")));
                bean11.setOther(cursor.getString(cursor.getColumnIndex("other")));
                bean11.setTargepai(cursor.getString(cursor.getColumnIndex("time_send")));
                bean11.setTargeyu(cursor.getString(cursor.getColumnIndex("ordertype")));
                bean11.setShopdis(cursor.getString(cursor.getColumnIndex("shopdis")));
                bean11.setComdis(cursor.getString(cursor.getColumnIndex("comdis")));
                bean11.setTipcost(cursor.getString(cursor.getColumnIndex("tipcost")));
                bean11.setJiancostyong(cursor.getString(cursor.getColumnIndex("jiancostyong")));
                dataDbBeanList.add(bean11);

            }
        } catch (Exception e) {
            // Any failure returns the rows collected up to that point, possibly none, and the
            // finally block still closes cursor and database.
            return dataDbBeanList;
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null) database.close();
        }

        return dataDbBeanList;
    }

    /**
     * Downloads the order list on a new thread: "timeout" posts case 123, success "101" posts case
     * 1 with errormsg, a readable list posts case 222 with the beans, and a JSON or number failure
     * posts case 6.
     */
    private void getorder() {


        new Thread() {
            public void run() {
                super.run();
                SharedPreferences preferences = mcontext.getSharedPreferences(
                        "userInfo", mcontext.MODE_PRIVATE);
                String uid = preferences.getString("uid", "");
                String pass = preferences.getString("pass", "");
                String url = m.getWebConfig() + "/appuser/json/newpsorderlist"
                        + m.versioncode + uid;
                String pram = "&pwd=" + Util.Urlencode(pass);
                String str = HttpUtils.doPost(url, pram);
                if ("timeout".equals(str)) {
                    Message msg23 = new Message();
                    msg23.arg1 = 123;
                    h.sendMessage(msg23);
                } else {

                    // the password is masked before logging
                    Util.isOutLog("手动刷新新订单", url + "&pwd=***", m.isLogOut);
                    Util.isOutLog("手动刷新新订单", str, m.isLogOut);
                    JSONObject json;
                    Message msg = new Message();
                    try {
                        json = new JSONObject(str);
                        if ((json.getString("success").equals("101"))) {
                            Util.dismisDialog();
                            msg.obj = json.getString("errormsg");
                            msg.arg1 = 1;
                            h.sendMessage(msg);
                        } else {//正常数据就更新数据库并刷新任务
                            // The courier's own position is read from the ghts preferences,
                            // defaulting to "0.0" for both coordinates when none is stored.
                            SharedPreferences userInfo = mcontext.getSharedPreferences("ghts", Context.MODE_PRIVATE);
                            String lat = userInfo.getString("lat", "0.0");
                            String lng = userInfo.getString("lng", "0.0");
                            Util.dismisDialog();
                            json = json.getJSONObject("data");
                            JSONArray bta = json.getJSONArray("templist");
                            List<BillBean> lists = new ArrayList<BillBean>();
                            // Every field is required on each templist entry; one missing key
                            // throws JSONException and the whole list is dropped for case 6.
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
                                bb.setJiancostyong(bta.getJSONObject(i).getString("part_clerk_cost"));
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
                                // Distances from the courier to the shop and to the receiver are
                                // rounded to two decimals: d = 3.14159 gives Math.round(314.159) =
                                // 314 and 314 / 100.0 = 3.14, stored as "3.14".
                                double d = getDistanceFromXtoY(Double.parseDouble(lat), Double.parseDouble(lng), Double.valueOf(bb.getLat()), Double.valueOf(bb.getLng()));
                                bb.setShopdis((Math.round(d * 100) / 100.0) + "");
                                // A coordinate that is not a number throws NumberFormatException,
                                // which is caught together with JSON errors and ends in case 6.
                                double dd = getDistanceFromXtoY(Double.parseDouble(lat), Double.parseDouble(lng), Double.valueOf(bb.getRlat()), Double.valueOf(bb.getRlng()));
                                bb.setComdis((Math.round(dd * 100) / 100.0) + "");
                                lists.add(bb);
                            }
                            // The list is posted whole, and case 222 writes it to the database on
                            // the main thread.
                            msg.arg1 = 222;
                            msg.obj = lists;
                            h.sendMessage(msg);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        Util.dismisDialog();
                        e.printStackTrace();
                        msg.arg1 = 6;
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
