/*
 * Keeps a courier's order list in step with the server and the local listdata table, and decides
 * which panel the screen shows: the list, the empty panel, the status panel, the error panel or
 * the loading spinner. Pull-to-refresh downloads the server list on a worker thread, rewrites the
 * local rows and reloads page one, while load-more only pages through the local table. Worker
 * threads and the list adapter report back by posting to the static handler h with an arg1 code.
 * The handler runs on the main thread and updates the views, the database and the handlers of
 * other screens. checkStatus is called from onResume and from several handler codes, and it picks
 * a panel from the account state held in MyApp before any list is loaded.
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
import com.zennetix.ps.MainActivity;
import com.zennetix.ps.FragmentHostListener;
import com.zennetix.ps.OrderShowActivity;
import com.zennetix.ps.R;

import dbutil.DBUtil;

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
 * Shows the logged-in courier's orders in status "6" from the local database, ten rows per page.
 * Incoming results are routed through the static Handler h by arg1 code. The host activity must
 * implement FragmentHostListener and be a MainActivity, because NoDestroy casts it.
 */
public class Foot3 extends BaseFragment implements XListView.IXListViewListener {
    /**
     * view is the inflated root that later lookups use; view2 holds the current "no more" footer
     * so the next list result can remove it before it adds another.
     */
    View view, view2;
    /**
     * Public and static, so code outside this instance can post to it; it is replaced each time
     * onCreateView runs, and every worker thread here reads the field at send time.
     */
    public static Handler h = null;
    public Context mcontext;
    /**
     * orderid is written by handler code 3 from the adapter's Bundle and read later by
     * ordercontrol, so the delivery request always targets the order whose confirm window was
     * opened last.
     */
    public String orderCc, orderid, message = "";
    public String content, shopname, title, bt;
    String dataurl;
    LinearLayout emptyLayout, noDataLayout, statusLayout, errorLayout;
    XListView listView;
    /**
     * The same list instance is handed to OrderAdapter on page one, so handler code 2 fills it in
     * place and then only needs notifyDataSetChanged for later pages.
     */
    private List<BillBean> orderls;
    private TextView tv_reload;
    AnimationDrawable rocketAnimation;
    int orangeColor = 0xffff9500;
    int greenColor = 0xff4cd964;
    private LinearLayout llloading;
    private ImageView iv, imgnoorder;
    int flag = 0;
    /**
     * One-based page into the local status "6" rows; every reload path resets it to 1, and only
     * onLoadMore increments it.
     */
    private int page = 1;
    /**
     * Set when a refresh or load-more starts and cleared in onLoad, so a second pull gesture
     * during a fetch is ignored.
     */
    private boolean is_loading = false;
    private boolean pulldown = true;
    private TextView statustv1, statustv2;
    private Button actionButton, statusbt;
    private ImageView img;
    OrderAdapter orderAdapter;
    /**
     * canuse and checkwork are the account state that checkStatus last acted on; NoDestroy
     * compares them with MainActivity's current values to decide whether to rebuild the screen.
     */
    private String canuse = "";
    private boolean checkwork = false;

    /**
     * Each confirm window inflates a new popView and PopupWindow into these fields, so the button
     * listeners always dismiss the window opened most recently.
     */
    private View popView;
    private PopupWindow popWin;
    MyApp myApp = null;
    /**
     * Set once in onAttach; button handlers call it for work notices, identity checks and calls to
     * customer service.
     */
    private FragmentHostListener mListener;

    /**
     * Checks the host once at attach time, so a host without FragmentHostListener fails here and not
     * later when a button calls mListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails at attach time when the host does not implement the interface, and
            // the rethrown exception names the host class.
            mListener = (FragmentHostListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName()
                    + " must implements interface MyListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Everything below binds views, installs listeners and creates the handler; the handler
        // must exist before onResume calls checkStatus, because that method posts to h.
        view = inflater.inflate(R.layout.fragment_footable, container, false);

        myApp = (MyApp) getActivity().getApplicationContext();
        // The order type held in MyApp is set to "0" every time this view is created.
        myApp.setOrdertype("0");

        mcontext = getActivity();
        Log.e("FootableFragment", "onCreateView");
        orderls = new ArrayList<BillBean>();
        listView = (XListView) view.findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        llloading = (LinearLayout) view.findViewById(R.id.ll_loading);
        iv = (ImageView) view.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.loading_img);
        // The spinner is read back from the background set just above; every panel switch starts
        // or stops it through this reference.
        rocketAnimation = (AnimationDrawable) iv.getBackground();
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll);
        noDataLayout = (LinearLayout) view.findViewById(R.id.ll2);
        imgnoorder = (ImageView) view.findViewById(R.id.img_noorder);
        statusLayout = (LinearLayout) view.findViewById(R.id.ll3);
        errorLayout = (LinearLayout) view.findViewById(R.id.ll4);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
        img = (ImageView) view.findViewById(R.id.img);
        statustv1 = (TextView) view.findViewById(R.id.tv1);
        statustv2 = (TextView) view.findViewById(R.id.tv2);
        statusbt = (Button) view.findViewById(R.id.btstatus);
        actionButton = (Button) view.findViewById(R.id.bt);
        // This first listener asks to start work, but handler code 2 replaces it with a refresh
        // listener once an empty first page is shown, so the button's action depends on which
        // result arrived last.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Util.isFastDoubleClick drops rapid repeat taps, so one tap cannot send the work
                // notice twice.
                if (Util.isFastDoubleClick()) {
                    Log.e("Foot3点击开工", "000000000");
                    return;
                }
                // A network type of 0 means no connection; the error panel with its reload link is
                // shown instead of touching the list.
                if (MyApp.getAPNType(mcontext) == 0) {// 没有网络
                    Log.e("Foot3点击开工", "111111111");
                    llloading.setVisibility(View.GONE);
                    rocketAnimation.stop();
                    errorLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    // myApp.work is the shared work flag; only the not-working case acts, and a
                    // tap while already working only logs.
                    boolean checkstr = myApp.work;// 查看当前开工状态
                    if (!checkstr) {// 将去开工
                        Log.e("Foot3点击开工", "333333333");
                        // The host is notified first, then page one is read from the local table;
                        // getData runs here on the main thread before the message is posted, and
                        // Fg1 is sent code 5.
                        mListener.NoticeWork();
                        page = 1;
                        Message msg11 = new Message();
                        msg11.arg1 = 2;
                        msg11.obj = getData(page);
                        h.sendMessage(msg11);
                        Message msg5 = new Message();
                        msg5.arg1 = 5;
                        Fg1.h.sendMessage(msg5);
                    } else {
                        Log.e("Foot3点击开工", "44444444444");
                    }
                }

            }
        });

        // Reload hides every panel, shows the spinner and reruns checkStatus, which either shows a
        // status panel or loads page one through code 2; Fg1 also gets code 5.
        tv_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                errorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                llloading.setVisibility(View.VISIBLE);
                rocketAnimation.start();
                checkStatus();
                Message msg13 = new Message();
                msg13.arg1 = 5;
                Fg1.h.sendMessage(msg13);
            }
        });

        // Dispatches on msg.arg1. 1: server message or not logged in; 2: a page of beans; 3: open
        // the delivery confirm window; 4: fetch or parse failure; 5 and 8: reload page one; 7:
        // work started; 9: delivery result; 10: submit toast; 16 and 17: rerun checkStatus; 123:
        // timeout; 222: fresh server list to store.
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the fragment has left its activity are dropped,
                // because every branch below touches views or the activity context.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                switch (msg.arg1) {
                    case 1:

                        // "nologin" comes from work() when no uid is stored and opens the login
                        // screen; any other text is either the suspended-account case or shown as
                        // a toast.
                        if (msg.obj.toString().equals("nologin")) {
                            System.out.println("未登陆处");
                            Intent intent = new Intent();
                            intent.setClass(mcontext, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // Server text that contains this word is handled as a suspended
                            // account: the same panel that checkStatus builds for canuse "2" is
                            // shown, and Fg1 is sent code 6 if its handler exists.
                            if (msg.obj.toString().contains("停用")) {
                                llloading.setVisibility(View.GONE);
                                rocketAnimation.stop();
                                Log.e("停用配送员----23-------", "000000000000");
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.GONE);
                                statusLayout.setVisibility(View.VISIBLE);
                                Log.e("listview是否显示", listView.getVisibility()
                                        + "");
                                // resetstatus clears the texts and the image before this branch
                                // writes its own, so nothing from an earlier status panel remains.
                                resetstatus();
                                statustv1.setTextColor(myApp.getResources()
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
                                            return;
                                        }
                                        mListener.TelServer();
                                    }
                                });
                                if (Fg1.h != null) {
                                    Message msg11 = new Message();
                                    msg11.arg1 = 6;
                                    Fg1.h.sendMessage(msg11);
                                }
                            } else {
                                Toast.makeText(mcontext, msg.obj.toString(),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                        // Ends any pull animation and clears is_loading, whichever branch ran, so
                        // a failed refresh can be retried.
                        onLoad();
                        break;
                    case 2:
                        // The page from getData; on page one orderls is cleared first, and later
                        // pages are appended, so orderls grows by at most ten rows per load.
                        List<BillBean> templs = (List<BillBean>) msg.obj;
                        llloading.setVisibility(View.GONE);
                        rocketAnimation.stop();
                        if (page == 1) {
                            orderls.clear();
                        }
                        for (int i = 0; i < templs.size(); i++) {
                            orderls.add(templs.get(i));
                        }
                        // Load-more is disabled only when page one returns fewer than ten rows.
                        // With 7 rows it is off; with exactly 10 it stays on, and the next load
                        // returns 0 rows, which adds the "no more" footer below.
                        if (page == 1 && templs.size() < 10) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        // An empty first page shows the empty panel with a refresh button; the
                        // other panels are all hidden first so only one is visible.
                        if (page == 1 && orderls.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.GONE);

                            imgnoorder.setImageResource(R.drawable.icon_wurenwu);
                            emptyLayout.setVisibility(View.VISIBLE);
                            TextView tv1 = (TextView) view
                                    .findViewById(R.id.notv1);
                            TextView tv2 = (TextView) view
                                    .findViewById(R.id.notv2);
                            ImageView noiv = (ImageView) view
                                    .findViewById(R.id.noiv);
                            noiv.setImageResource(R.drawable.icon_wurenwu);
                            tv1.setText("当前附近没有配送任务");
                            tv2.setText("休息一下“刷新”任务列表试试吧~");
                            actionButton.setText("点击刷新");
                            // This replaces the start-work listener set in onCreateView; from now
                            // on a tap fetches the server list through getorder and sets
                            // is_loading, so pull gestures are ignored until the result is
                            // handled.
                            actionButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (Util.isFastDoubleClick()) {
                                                return;
                                            }
                                            listView.setVisibility(View.GONE);
                                            llloading
                                                    .setVisibility(View.VISIBLE);
                                            rocketAnimation.start();
                                            emptyLayout
                                                    .setVisibility(View.GONE);
                                            is_loading = true;
                                            getorder();
                                        }
                                    });

                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);
                        }

                        // A new adapter is built on page one so it wraps the just-cleared orderls
                        // and gets h for posting code 3; later pages reuse it and only notify it.
                        if (page == 1) {
                            orderAdapter = new OrderAdapter(mcontext, h,
                                    orderls);
                            listView.setAdapter(orderAdapter);

                            orderAdapter.notifyDataSetChanged();
                        } else {
                            orderAdapter.notifyDataSetChanged();
                        }

                        // The previous footer is removed before the check below, so at most one
                        // "no more" footer is attached.
                        if (view2 != null) {
                            listView.removeFooterView(view2);
                        }
                        // A later page that returns nothing means the local table is exhausted: a
                        // footer says there is no more and load-more is turned off.
                        if (page != 1 && templs.size() == 0) {
                            view2 = View.inflate(mcontext,
                                    R.layout.item_nodata, null);
                            TextView nomore = (TextView) view2
                                    .findViewById(R.id.tv_city);
                            nomore.setText("没有更多了~");
                            listView.addFooterView(view2);
                            listView.setPullLoadEnable(false);
                            listView.setFooterDividersEnabled(false);
                        }

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0,
                                                    View arg1, int arg2, long arg3) {
                                // 点击事件
                                if (arg2 == 0
                                        || arg2 == orderls.size() + 2) {
                                    return;
                                }
                                // Positions are offset by one from orderls because the list
                                // reserves position 0, which returns early along with position
                                // orderls.size() + 2; position 1 opens orderls.get(0), and the
                                // intent carries its ids, coordinates and distances.
                                Intent intent = new Intent(mcontext,
                                        OrderShowActivity.class);
                                intent.putExtra("orderid",
                                        orderls.get(arg2 - 1).getOrderid());
                                intent.putExtra("shopdis",
                                        orderls.get(arg2 - 1).getShopdis());
                                intent.putExtra("cusdis",
                                        orderls.get(arg2 - 1).getComdis());
                                intent.putExtra("shoplat", orderls.get(arg2 - 1)
                                        .getLat());
                                intent.putExtra("shoplng", orderls.get(arg2 - 1)
                                        .getLng());
                                intent.putExtra("cuslat", orderls.get(arg2 - 1)
                                        .getRlat());
                                intent.putExtra("cuslng", orderls.get(arg2 - 1)
                                        .getRlng());
                                intent.putExtra("flag", orderls.get(arg2 - 1)
                                        .getShopname());
                                startActivity(intent);
                            }
                        });
                        onLoad();
                        break;
                    case 3:
                        // The adapter sends the chosen order in a Bundle; orderid and shopname are
                        // kept in fields so ordercontrol can read them after the confirm window
                        // closes.
                        Bundle b = (Bundle) msg.obj;
                        orderid = (String) b.get("orderid");
                        shopname = (String) b.get("shopname");
                        getPopwindow2("确认已送达？", "确认", "1");
                        break;
                    case 4:
                        // Sent when a JSON response cannot be parsed or a field is missing; onLoad
                        // then stops any pull animation.
                        Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服",
                                Toast.LENGTH_SHORT).show();
                        onLoad();
                        break;
                    case 5:
                        // The list is reread from the local table only; the server is not
                        // contacted.
                        page = 1;
                        Message msg11 = new Message();
                        msg11.arg1 = 2;
                        msg11.obj = getData(page);
                        h.sendMessage(msg11);
                        break;
                    case 7:
                        // Sent by work() when the server returned data: the list panel is shown,
                        // MainActivity gets code 3, the shared work flag is set, and
                        // FootableFragment and Foot2 get code 8. The list itself is not reloaded
                        // here.
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        Message msg3 = new Message();
                        msg3.arg1 = 3;
                        MainActivity.h.sendMessage(msg3);
                        myApp.setWork(true);
                        Message msg2 = new Message();
                        msg2.arg1 = 8;
                        FootableFragment.h.sendMessage(msg2);
                        Message msg21 = new Message();
                        msg21.arg1 = 8;
                        Foot2.h.sendMessage(msg21);
                        break;
                    case 8:
                        // Marks this device as working and reloads page one from the local table;
                        // reached through code 8.
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        myApp.setWork(true);
                        page = 1;
                        Message msg113 = new Message();
                        msg113.arg1 = 2;
                        msg113.obj = getData(page);
                        h.sendMessage(msg113);
                        break;
                    case 9:
                        // Result of ordercontrol. All five keys are read before flag is checked,
                        // so a missing key jumps to the catch and skips every database change, but
                        // the reload below still runs.
                        SharedPreferences preferences = mcontext
                                .getSharedPreferences("userInfo",
                                        Context.MODE_PRIVATE);
                        JSONObject datastr = (JSONObject) msg.obj;// 确认已送达返回的解析
                        String flag = "";
                        try {
                            flag = datastr.getString("flag");
                            String type = datastr.getString("type");
                            String clerk_id = datastr.getString("clerk_id");
                            String status = datastr.getString("status");
                            String extra = datastr.getString("extra");
                            // On error the server message is shown, then the local row for orderid
                            // is changed to match the reason in type.
                            if ("error".equals(flag)) {// 操作失败情况
                                String errmsg = datastr.getString("errmsg");
                                Toast.makeText(mcontext, errmsg,
                                        Toast.LENGTH_LONG).show();
                                // A suspended account shows the suspended panel and stores canuse
                                // "2" in the userInfo preferences, so later reads of that key see
                                // the suspension.
                                if ("uncanuse".equals(type)) {// 您已被禁用
                                    llloading.setVisibility(View.GONE);
                                    rocketAnimation.stop();
                                    Log.e("该账号已被停用", "000000000000");
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.GONE);
                                    statusLayout.setVisibility(View.VISIBLE);
                                    Log.e("listview是否显示",
                                            listView.getVisibility() + "");
                                    resetstatus();
                                    statustv1.setTextColor(myApp.getResources()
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
                                                return;
                                            }
                                            llloading.setVisibility(View.GONE);
                                            rocketAnimation.stop();
                                            mListener.TelServer();

                                        }
                                    });
                                    preferences.edit().putString("canuse", "2")
                                            .commit();
                                } else if ("belongother".equals(type)) {// 订单归属他人
                                    // The order belongs to another courier, so its local row is
                                    // deleted.
                                    DBUtil.deleteDataFormOrderid(mcontext,
                                            orderid);
                                } else if ("orderchange".equals(type)) {// 该订单状态已改变
                                    // The order's state changed on the server, so the local row
                                    // takes the returned status.
                                    DBUtil.updateOrderData(mcontext, status,
                                            orderid);
                                } else if ("qingByOther".equals(type)) {
                                    // The row is kept with the new status when the returned
                                    // clerk_id matches this user's uid, and deleted when it is
                                    // someone else's.
                                    String uid = preferences.getString("uid",
                                            "");
                                    if (uid.equals(clerk_id)) {
                                        DBUtil.updateOrderData(mcontext, status,
                                                orderid);
                                    } else {
                                        DBUtil.deleteDataFormOrderid(mcontext,
                                                orderid);
                                    }
                                }
                            } else if ("success".equals(flag)) {// 操作成功
                                // A successful delivery writes the new status; a non-empty extra
                                // is broadcast on the action package name + "receiver.for.ts" as a
                                // "successurl" link.
                                if ("dosuccess".equals(type)) {
                                    DBUtil.updateOrderData(mcontext, status,
                                            orderid);
                                    if (!"".equals(extra)) {
                                        Intent intentc = new Intent();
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
                        // Whatever the outcome, page one is reread so rows whose status left "6"
                        // disappear, and Fg1 gets code 2.
                        page = 1;
                        Message msg114 = new Message();
                        msg114.arg1 = 2;
                        msg114.obj = getData(page);
                        h.sendMessage(msg114);
                        Message msg33 = new Message();
                        msg33.arg1 = 2;
                        Fg1.h.sendMessage(msg33);
                        break;
                    case 10:
                        // Shows a confirmation toast and reloads page one from the local table.
                        Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT)
                                .show();
                        page = 1;
                        Message msg115 = new Message();
                        msg115.arg1 = 2;
                        msg115.obj = getData(page);
                        h.sendMessage(msg115);
                        break;
                    case 16:
                        // Shows the spinner before checkStatus, which hides it again in every
                        // panel branch it reaches.
                        llloading.setVisibility(View.VISIBLE);
                        rocketAnimation.start();
                        Log.e("checkStatus", "430行");
                        checkStatus();
                        break;
                    case 17:
                        // Reruns checkStatus without showing the spinner first.
                        checkStatus();
                        break;
                    case 123:
                        // Sent by getorder when the HTTP call returned "timeout": the error panel
                        // with its reload link replaces the list.
                        llloading.setVisibility(View.GONE);
                        rocketAnimation.stop();
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        onLoad();
                        break;
                    case 222:
                        // The fresh server list: local rows cleared by DBUtil.deleteSendOrder are
                        // dropped, then each order is written, first deleting any row with the
                        // same orderid so an order is not stored twice.
                        List<BillBean> lista = (List<BillBean>) msg.obj;
                        DBUtil.deleteSendOrder(mcontext);
                        for (int i = 0; i < lista.size(); i++) {
                            if (DBUtil.queryDatabyorderid(mcontext, lista.get(i)
                                    .getOrderid()).size() > 0) {
                                DBUtil.deleteDataFormOrderid(mcontext, lista
                                        .get(i).getOrderid());
                            }
                            DBUtil.insertData(mcontext, lista.get(i));
                        }
                        // Fg1 gets code 2, then the list is rebuilt from getData(1); the literal 1
                        // is used, so page is left as onRefresh set it.
                        Message msg35 = new Message();
                        msg35.arg1 = 2;
                        Fg1.h.sendMessage(msg35);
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

    // 获取列表控件
    public XListView Getshowview() {
        // Gives the host direct access to the list widget.
        return listView;
    }

    private void onLoad() {
        // Called at the end of every fetch path; it stamps the refresh time and clears is_loading
        // so the next pull is accepted.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(GetTime());
        is_loading = false;
    }

    // 时间
    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // Formats the current time with four spaces between date and time for the list's
        // last-refresh label.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    HH:mm:ss");
        return sDateFormat.format(new java.util.Date());
    }

    /**
     * 刷新加载
     */
    // 刷新
    @Override
    public void onRefresh() {
        // Pull-to-refresh goes to the server: page is reset, load-more is disabled until code 2
        // re-enables it, and getorder runs 500 ms later on its own thread.
        Log.e("请求数据1", is_loading + "    is_loading");
        // is_loading keeps overlapping pull gestures from starting parallel fetches. It is cleared
        // in onLoad once the fetch's list (case 2) or its failure (case 1, 4 or 123) is handled.
        if (!is_loading) {
            Log.e("请求数据2", is_loading + "    is_loading");
            is_loading = true;
            page = 1;
            listView.setPullLoadEnable(false);
            // 延迟500毫秒后从服务器重新获取订单
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getorder();
                }
            }, 500);

            // The "no more" footer is removed because the refreshed list starts from page one
            // again.
            listView.removeFooterView(view2);
        }
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // Load-more reads only the local table, 500 ms later: page 2 reads rows 11 to 20 through
        // getData, and the result arrives as code 2 with page already advanced.
        if (!is_loading) {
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
            }, 500);
        }
    }

    // 请求开工
    public boolean work() {
        // Asks the server to start work on a worker thread and returns false at once; the outcome
        // arrives later as code 1, 4, 5 or 7 on h.
        new Thread() {
            @Override
            public void run() {
                super.run();

                String str, pram, account, password;
                Message msg = new Message();
                System.out.println("开始抓取数据---");

                SharedPreferences preferences = getActivity()
                        .getSharedPreferences("userInfo", Context.MODE_PRIVATE);

                account = preferences.getString("uid", "");
                password = preferences.getString("pass", "");
                String name = preferences.getString("username", "");
                // No stored uid means the user is not logged in; code 1 with "nologin" sends the
                // handler to the login screen.
                if (account == null || account.equals("")) {
                    Util.dismisDialog();
                    msg.obj = "nologin";
                    msg.arg1 = 1;
                    h.sendMessage(msg);
                } else {
                    // The password is URL-encoded, and the position is sent as longitude,latitude
                    // from MyApp; the account is appended to the path after the version code.
                    pram = "&username=" + name + "&password=" + Util.Urlencode(password)
                            + "&clientid=" + myApp.getGtId() + "&posilnglat="
                            + myApp.getLng() + "," + myApp.getLat();
                    str = HttpUtils.doPost(myApp.getWebConfig()
                            + "/appuser/json/work" + myApp.versioncode
                            + account, pram);
                    Log.i("开工", account + "/" + str);

                    try {
                        JSONObject json = new JSONObject(str);
                        // "101" in success marks a refusal and errormsg is shown; otherwise a null
                        // data field gives code 5, a plain list reload, and any other data gives
                        // code 7, the work-started path.
                        if (json.getString("success").equals("101")) {
                            Util.dismisDialog();
                            msg.obj = json.getString("errormsg");
                            msg.arg1 = 1;
                            h.sendMessage(msg);
                        } else {
                            if (json.isNull("data")) {
                                Util.dismisDialog();
                                msg.arg1 = 5;
                                h.sendMessage(msg);
                            } else {
                                Util.dismisDialog();
                                System.out.println("关闭提示");
                                msg.arg1 = 7;
                                h.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.dismisDialog();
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
        return false;
    }

    // 进行订单操作
    public boolean ordercontrol() {
        // Sends the delivery action for the field orderid on a worker thread and returns false at
        // once; the result comes back as code 1, 4 or 9.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String dotype = "receive";
                String mapname = "map_receive";

                String account, password, url, str, pram;
                SharedPreferences preferences = mcontext
                        .getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                account = preferences.getString("uid", "");
                password = preferences.getString("pass", "");

                // The URL is the server base, the fixed "receive" action, the version code and the
                // account; the parameters carry the encoded password, the order and the current
                // position as longitude,latitude.
                url = myApp.getWebConfig() + "/appuser/json/" + dotype
                        + myApp.versioncode + account;
                pram = "&pwd=" + Util.Urlencode(password) + "&orderid=" + orderid + "&"
                        + mapname + "=" + myApp.getLng() + "," + myApp.getLat();
                str = HttpUtils.doPost(url, pram);
                Util.isOutLog("Foot3操作按钮", url, myApp.isLogOut);
                Util.isOutLog("Foot3操作按钮", str, myApp.isLogOut);
                Message msg = new Message();
                try {
                    JSONObject json = new JSONObject(str);
                    // "101" gives code 1 with errormsg; otherwise the data object goes to code 9,
                    // and a missing data object throws into the catch and gives code 4.
                    if (json.getString("success").equals("101")) {
                        msg.obj = json.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        msg.arg1 = 9;
                        msg.obj = data;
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

    //确认已送达时弹出的窗口
    private void getPopwindow2(String titname, String surename, String type) {
        // Dims the activity window to alpha 0.7 while the confirm window is up; each button resets
        // it to 1. Both branches on type set the same content text.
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
            content.setText("请在成功送达商品后点击确认");
        } else {
            content.setText("请在成功送达商品后点击确认");
        }
        sure.setText(surename);
        popWin.showAtLocation(listView, Gravity.CENTER, 0, 0);

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The window is dismissed before ordercontrol starts its thread; orderid was
                // already set by handler code 3.
                popWin.dismiss();

                ordercontrol();
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);

            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel only closes the window and restores full window alpha; no request is
                // sent.
                popWin.dismiss();
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    // 带商家名称和地址的确认弹窗
    private void getPopwindow(String titname, String surename) {
        // Same confirm flow as getPopwindow2, but it shows the field shopname and MyApp's address,
        // and it uses a white background.
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        popView = LayoutInflater.from(getActivity()).inflate(
                R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(0xffffffff);
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        TextView title = (TextView) popView.findViewById(R.id.title);
        TextView name = (TextView) popView.findViewById(R.id.name);
        TextView no = (TextView) popView.findViewById(R.id.no);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        TextView content = (TextView) popView.findViewById(R.id.content);
        title.setText(titname);
        name.setText(shopname);
        content.setText(myApp.getAddr());
        sure.setText(surename);
        popWin.showAtLocation(listView, Gravity.CENTER, 0, 0);

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Here the request thread starts before the window is dismissed; both orders work
                // because ordercontrol only reads fields.
                ordercontrol();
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

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Rebuilds the screen only when MainActivity's account state differs from the snapshot
     * checkStatus last stored in canuse and checkwork; the cast requires the host to be
     * MainActivity.
     */
    public void NoDestroy() {
        String newcanuse = ((MainActivity) getActivity()).getuse();
        boolean newcheckwork = ((MainActivity) getActivity()).getwork();
        if (!newcanuse.equals(canuse) || newcheckwork != checkwork) {
            page = 1;
            checkStatus();
        }
    }

    @Override
    public void onResume() {
        // Each return to the screen resets to page one, hides every panel, shows the spinner and
        // lets checkStatus choose what to show.
        super.onResume();
        Log.e("Foot3", "onResume()");
        page = 1;
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        llloading.setVisibility(View.VISIBLE);
        rocketAnimation.start();
        checkStatus();
    }

    private void checkStatus() {
        // Without a network only the error panel is shown, and canuse and checkwork keep their
        // previous snapshot.
        if (MyApp.getAPNType(mcontext) == 0) {// 没有网络
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            errorLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            // The snapshot is taken before branching, so NoDestroy later compares against exactly
            // what this call acted on.
            canuse = myApp.getCanUse();
            checkwork = myApp.work;
            // Account state codes from MyApp: "0" unverified, "1" may take orders, "2" suspended,
            // "3" under review, "4" verification failed. Any other value changes no panel, so a
            // spinner shown by the caller stays visible.
            if (canuse.equals("0")) {// 未认证
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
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
                            return;
                        }
                        mListener.Renzheng();
                    }
                });
            } else if (canuse.equals("1")) {// 可接单
                // Only an account that may take orders and is working loads a list; page one is
                // read from the local table and handed to code 2, which hides the spinner.
                if (checkwork) {
                    Log.e("Foot3()", "checkStatus()");
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    page = 1;
                    Message msg11 = new Message();
                    msg11.arg1 = 2;
                    msg11.obj = getData(page);
                    h.sendMessage(msg11);
                } else {
                    // Not yet working: the empty panel is shown with its start-work button.
                    llloading.setVisibility(View.GONE);
                    rocketAnimation.stop();
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                }
            } else if (canuse.equals("2")) {// 被停用
                // Suspended: the status panel offers a call to customer service through the host.
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setTextColor(myApp.getResources().getColor(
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
                            return;
                        }
                        mListener.TelServer();

                    }
                });

            } else if (canuse.equals("3")) {// 认证中
                // Under review: the status panel has no button, because there is nothing to act
                // on.
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("认证中，等待审核");
                statustv2.setText("只有通过身份验证，才可进行抢单");
                statusbt.setVisibility(View.GONE);

            } else if (canuse.equals("4")) {// 认证失败
                // The failure reason comes from the stored userInfo preferences and is shown in
                // orange with a button to verify again.
                SharedPreferences registuser = mcontext.getSharedPreferences(
                        "userInfo", Context.MODE_PRIVATE);
                String reason = registuser.getString("erronreason", "");
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("认证失败");
                statustv2.setText(reason);
                statustv2.setTextColor(myApp.getResources().getColor(
                        R.color.orangetingyong));
                statusbt.setText("重新认证");
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        mListener.ReRenzheng();
                    }
                });
            }
        }
    }

    private void resetstatus() {
        // Clears both status texts and restores the default image; every status branch calls this
        // before writing its own texts.
        statustv1.setText("");
        statustv2.setText("");
        img.setImageResource(R.drawable.home_icon_renz);
    }

    /**
     * Paging state written by getData; pageSize 10 sets the rows per page used by the SQL limit.
     */
    int totalNum;
    int totalPage;
    int pageSize = 10;
    int currentPage = 1;
    boolean isbottom = false;

    // 待配送
    @SuppressLint("NewApi")
    public List<BillBean> getData(int currentPage) {
        // All status "6" rows are loaded only to record their count in totalNum and totalPage; the
        // page itself is queried separately below.
        List<BillBean> data4 = DBUtil.queryListData(mcontext, "6");
        int daileng = data4.size();
        Log.e("查询出来的配送中总长度", daileng + "    长度");
        totalNum = daileng;
        totalPage = (int) Math.ceil(totalNum / pageSize);

        // Every call also sends Fg1 code 2, so each list reload here notifies that screen too.
        Message msg = new Message();
        msg.arg1 = 2;
        Fg1.h.sendMessage(msg);

        List<BillBean> dataDbBeanList = new ArrayList<BillBean>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // 分页数据
            int index = (currentPage - 1) * pageSize;// 开始条目
            // The offset is (currentPage - 1) * pageSize: page 3 gives offset 20 and limit 10, so
            // rows 21 to 30 of the status "6" rows are read.
            String sql = "select * from listdata where status=? limit ?,?";
            database = DBUtil.getWriteDataBase(mcontext);
            cursor = database.rawQuery(sql, new String[]{"6", index + "",
                    pageSize + ""});
            // Each row is copied column by column into a BillBean; clerk_cost fills setCostyong
            // and number fills setId, matching the keys getorder reads from the server.
            while (cursor.moveToNext()) {
                BillBean bean1 = new BillBean();
                bean1.setOrderid(cursor.getString(cursor
                        .getColumnIndex("orderid")));
                bean1.setStatus(cursor.getString(cursor
                        .getColumnIndex("status")));
                bean1.setPaystatus(cursor.getString(cursor
                        .getColumnIndex("paystatus")));
                bean1.setCostyong(cursor.getString(cursor
                        .getColumnIndex("clerk_cost")));

                bean1.setSdTime(cursor.getString(cursor
                        .getColumnIndex("time_waitpost")));
                bean1.setShopaddr(cursor.getString(cursor
                        .getColumnIndex("bizaddress")));
                bean1.setShopname(cursor.getString(cursor
                        .getColumnIndex("bizname")));
                bean1.setLat(cursor.getString(cursor.getColumnIndex("bizlat")));
                bean1.setLng(cursor.getString(cursor.getColumnIndex("bizlng")));
                bean1.setShopphone(cursor.getString(cursor
                        .getColumnIndex("bizphone")));

                bean1.setComaddr(cursor.getString(cursor
                        .getColumnIndex("receiver_address")));
                bean1.setReceivername(cursor.getString(cursor
                        .getColumnIndex("receiver_name")));
                bean1.setRlat(cursor.getString(cursor
                        .getColumnIndex("receiver_lat")));
                bean1.setRlng(cursor.getString(cursor
                        .getColumnIndex("receiver_lng")));
                bean1.setComphone(cursor.getString(cursor
                        .getColumnIndex("receiver_phone")));

                bean1.setTargeping(cursor.getString(cursor
                        .getColumnIndex("sourcename")));
                bean1.setFukuan(cursor.getString(cursor
                        .getColumnIndex("goodspaytype")));

                bean1.setOrderdet(cursor.getString(cursor
                        .getColumnIndex("orderdet")));
                bean1.setOther(cursor.getString(cursor.getColumnIndex("other")));
                bean1.setTargepai(cursor.getString(cursor
                        .getColumnIndex("time_send")));
                bean1.setTargeyu(cursor.getString(cursor
                        .getColumnIndex("ordertype")));
                bean1.setShopdis(cursor.getString(cursor
                        .getColumnIndex("shopdis")));
                bean1.setComdis(cursor.getString(cursor.getColumnIndex("comdis")));
                bean1.setTipcost(cursor.getString(cursor.getColumnIndex("tipcost")));
                bean1.setId(cursor.getString(cursor.getColumnIndex("number")));
                bean1.setJiancostyong(cursor.getString(cursor.getColumnIndex("jiancostyong")));
                dataDbBeanList.add(bean1);
            }
        } catch (Exception e1) {
            // Any database error is only printed, so the caller gets the rows read so far,
            // possibly an empty list, which code 2 shows as the empty panel on page one.
            e1.printStackTrace();
        } finally {
            // The cursor and the database handle are closed on every path, so each call opens its
            // own handle.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return dataDbBeanList;
    }

    // 这段代码用于在刷新时重新获取订单
    private void getorder() {
        // Downloads the waiting-to-send list on a worker thread and posts code 123 on timeout, 1
        // on a server refusal, 4 on bad data, or 222 with the parsed beans.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url, str, pram, account, password;
                SharedPreferences preferences = mcontext
                        .getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                account = preferences.getString("uid", "");
                password = preferences.getString("pass", "");

                url = myApp.getWebConfig() + "/appuser/json/waitsendorderlist"
                        + myApp.versioncode + account;
                pram = "&pwd=" + Util.Urlencode(password);
                str = HttpUtils.doPost(url, pram);
                // The "timeout" string returned by HttpUtils is checked before parsing, so a
                // timeout shows the error panel and not a parse failure.
                if ("timeout".equals(str)) {
                    Message msg23 = new Message();
                    msg23.arg1 = 123;
                    h.sendMessage(msg23);
                } else {
                    Util.isOutLog("手动刷新配送中", url, myApp.isLogOut);
                    Util.isOutLog("手动刷新配送中", str, myApp.isLogOut);
                    Message msg = new Message();
                    try {
                        JSONObject json = new JSONObject(str);
                        if (json.getString("success").equals("101")) {
                            Util.dismisDialog();
                            msg.obj = json.getString("errormsg");
                            msg.arg1 = 1;
                            h.sendMessage(msg);
                        } else {
                            // The courier's own position is read from the "ghts" preferences; a
                            // missing value defaults to "0.0", and distances are then measured
                            // from latitude 0, longitude 0.
                            SharedPreferences userInfo = mcontext.getSharedPreferences("ghts", Context.MODE_PRIVATE);
                            String lat = userInfo.getString("lat", "0.0");
                            String lng = userInfo.getString("lng", "0.0");
                            Util.dismisDialog();
                            json = json.getJSONObject("data");
                            JSONArray bta = json.getJSONArray("templist");
                            List<BillBean> lists = new ArrayList<BillBean>();
                            for (int i = 0; i < bta.length(); i++) {
                                BillBean bb = new BillBean();
                                // Each JSON entry is copied into a BillBean field by field; a
                                // missing key throws JSONException and the whole list is dropped
                                // in favour of code 4.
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
                                // Distances to the shop and to the receiver come from
                                // getDistanceFromXtoY; coordinates that cannot be parsed throw
                                // NumberFormatException, which the same catch turns into code 4.
                                double d = getDistanceFromXtoY(Double.parseDouble(lat), Double.parseDouble(lng), Double.valueOf(bb.getLat()), Double.valueOf(bb.getLng()));             //商家距离
                                // Rounded to two decimals: d = 1.23456 gives round(123.456) = 123,
                                // divided by 100.0 is 1.23.
                                bb.setShopdis("" + Math.round(100.0 * d) / 100.0);
                                double dd = getDistanceFromXtoY(Double.parseDouble(lat), Double.parseDouble(lng), Double.valueOf(bb.getRlat()), Double.valueOf(bb.getRlng()));           //送人距离
                                bb.setComdis("" + Math.round(100.0 * dd) / 100.0);
                                lists.add(bb);
                            }
                            msg.arg1 = 222;
                            msg.obj = lists;
                            h.sendMessage(msg);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // The progress dialog is closed here too, so a failed parse does not leave
                        // it open.
                        Util.dismisDialog();
                        e.printStackTrace();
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

    /**
     * Great-circle distance in kilometres by the spherical law of cosines, with each coordinate
     * first converted from degrees to radians.
     */
    public static double getDistanceFromXtoY(double lat_a, double lng_a,
                                             double lat_b, double lng_b) {
        // pk is degrees per radian, about 57.2958, so dividing by it turns degrees into radians.
        double pk = 180 / Math.PI;
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;
        // t1 + t2 + t3 is the cosine of the central angle. For the same point it is 1 and the
        // distance is 0; from latitude 0, longitude 0 to latitude 0, longitude 90 it is 0, acos
        // gives π/2, and the result is about 9999 km.
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);
        // 6366 km is the Earth radius used, so the result is that radius times the central angle
        // in radians.
        return 6366.0 * tt;
    }
}
