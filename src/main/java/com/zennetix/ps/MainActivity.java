/*
 * Runs the four-tab main screen for a logged-in user. It checks runtime permissions, starts
 * location updates and a background notice service, then decides once per day whether to download
 * the order list again into the local database before it builds the tabs. Worker threads do the
 * HTTP calls and report back through the static Handler h, whose arg1 codes drive UI work on the
 * main thread, so setHandler must run before any thread posts. Duty state (is_work, canuse,
 * report_time) moves between the "userInfo" preferences, these fields and MyApp, and a broadcast
 * switches the background service on or off to match.
 */
package com.zennetix.ps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;
import bean.TimeBean;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gh.ts.DeviceUuidFactory;
import com.gh.ts.GhNoticeService;

import dbutil.DBOpenHelper;
import dbutil.DBUtil;

import fragment.Fg1;
import fragment.Fg2;
import fragment.Fg3;
import fragment.Fg4;
import fragment.Foot2;
import fragment.Foot3;
import fragment.FootableFragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CustomProgressDialog2;
import utils.HttpUtils;
import utils.Util;
import utils.updateManager;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements FragmentHostListener {
    /**
     * Application object cast in onCreate; it serves as the shared store for duty state, location,
     * client id, server base URL and the list of open activities.
     */
    MyApp m = null;
    /**
     * Request code sent with the CALL_PHONE permission request made by TelServer.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1 ;
    /**
     * Request code for the grouped permission request in showContacts; onRequestPermissionsResult
     * resumes startup on this code. isIgnoreBatteryOption also uses 100, but as an activity
     * request code, which returns through onActivityResult rather than through the permission
     * callback.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;//定位权限请求
    private String kefu_phone = "";
    private Context context;
    private String reason = "";
    /**
     * Filled from the package versionCode in initView and handed to updateManager; it is static so
     * other classes can read it without a reference to the activity.
     */
    public static int localVersion = 0;
    // Tab选项卡
    private RelativeLayout weixin_layout;
    private RelativeLayout tongxunlu_layout;
    private RelativeLayout faxian_layout;
    private RelativeLayout me_layout;
    private ImageView weixin_img;
    private ImageView tongxunlu_img;
    private ImageView faxian_img;
    private ImageView me_img;
    private TextView weixin_txt;
    private TextView tongxunlu_txt;
    private TextView faxian_txt;
    private TextView me_txt;

    /**
     * One listener shared by all four tab layouts; created in initViews.
     */
    public MyOnClick myclick;
    /**
     * Opaque ARGB label colours: 0xff999999 grey marks an unselected tab and 0xff01cd88 green the
     * selected one.
     */
    private int Gray = 0xff999999;
    private int Green = 0xff01cd88;
    /**
     * Created by initLocation and null until startLocation has run.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();// 位置
    Button tt;
    /**
     * Index 0-3 of the tab fragment currently shown; showFragment writes it and setChooseFragment
     * uses it to pause the outgoing fragment.
     */
    private int currentFrag=0;
    /**
     * The string "1" means on duty and any other value means off duty; loaded from preferences in
     * initData and replaced by getpsyinfo2, NoticeWork and NoticeStopWork.
     */
    private String is_work = "0";
    private String clerklogo = "";
    private String canuse = "";
    private String report_time = "";
    /**
     * User id from preference key "uid"; an empty value sends the user to LoginActivity, and it is
     * also the userid used in the timelist rows.
     */
    private String account = "0";
    /**
     * Layout that initData and handler code 100 hide once the data is ready.
     */
    LinearLayout ll;
    //用于处理界面消息
    public static Handler h;
    //用于处理通知消息
    public static Handler handler;
    /**
     * Copy-on-write list, so iterating it reads a snapshot and does not throw when another thread
     * appends an entry at the same time.
     */
    public static List<String> logList = new CopyOnWriteArrayList<>();
    private FragmentManager manager;
    private Fg1 fg1;
    private Fg2 fg2;
    private Fg3 fg3;
    private Fg4 fg4;
    private View popView;
    private PopupWindow popWin;
    /**
     * One instance per tab at indexes 0-3 (Fg1 to Fg4); every initViewPager call rebuilds it.
     */
    private ArrayList<Fragment> fragmentsList;
    /**
     * Shown while getorder downloads the orders; handler code 22 closes it.
     */
    private CustomProgressDialog2 customProgressDialog;
    private updateManager mUpdateManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        // The cast holds only if the manifest declares MyApp as the application class.
        m = (MyApp) getApplicationContext();
        ArrayList<Activity> activity = m.getActivity();
        // Registering here lets handler code 5 finish this activity together with the other
        // tracked ones.
        activity.add(MainActivity.this);
        customProgressDialog = new CustomProgressDialog2(MainActivity.this,
                "", R.style.CommProgressDialog);
        WindowManager.LayoutParams p = customProgressDialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        // Makes the progress dialog 70% opaque and removes the dimming behind it.
        p.alpha = 0.7f;
        p.dimAmount = 0f;
        customProgressDialog.getWindow().setAttributes(p);
        try {
            // Listens for the app-internal "receiver.for.main" action, which makes MyReciver
            // switch back to the first tab.
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("receiver.for.main");
            // Only one receiver instance is created, and onDestroy unregisters that same instance.
            if (receiver == null) {
                receiver = new MyReciver();
            }
            registerReceiver(receiver, intentfilter);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // 启动后台通知服务
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, GhNoticeService.class);
        // Starts GhNoticeService on every creation; if the service is already running, this only
        // delivers another start command to it.
        startService(intent);
        // The "userInfo" preferences hold the login (uid, pass, username) and the duty fields that
        // the rest of this class reads.
        SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = userInfo.getString("uid", "");
        // A non-empty uid counts as logged in. From API 23 the location, phone and storage
        // permissions are granted at runtime, so showContacts checks them and startLocation and
        // init run only after that check or its result callback. Below API 23 these permissions
        // are granted at install and startup goes on at once.
        if(account!=null&&(!account.equals(""))){
            Log.e("555555555","6666666666666666");
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                //android 6.0以上版本需要检测权限
                showContacts();
            }else{
                //6.0以下直接启动app
                startLocation();
                init();
            }
        }else{
            // Login branch: DBUtil.deleteTable clears the local data, LoginActivity opens and this
            // activity finishes, so init is not called from here.
            m.isGoLogin = true;
            DBUtil.deleteTable(context);
            Intent it = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(it);
            finish();
        }
        // These two calls run on both branches, the login branch included.
        setHandlerForNotice();
        isIgnoreBatteryOption(this);
    }
    /**
     * 处理通知消息
     */
    private void setHandlerForNotice() {
        // Assigned to the static handler field and created on the main thread, so handleMessage
        // runs there. Only arg1 600 is acted on; every other code is ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                    case 600:
                        try {
                            // msg.obj must be a JSON string with "title" and "content". A parse
                            // error or a missing key jumps to the catch, which shows the raw text
                            // as a toast.
                            String jsonstr = msg.obj.toString();
                            JSONObject myJsonObject = new JSONObject(jsonstr);
                            String title = myJsonObject.getString("title");
                            String content = myJsonObject.getString("content");
                            Util.alertdialog(context, title, content);
                            // After the alert, Fg1's handler gets arg1 5, and the footer fragments
                            // get 14, 12 and 17. Those three handlers are static and null-checked
                            // because their screens may not exist at that moment.
                            Message msg23 = new Message();
                            msg23.arg1 = 5;
                            Fg1.h.sendMessage(msg23);
                            if (FootableFragment.h != null) {
                                Message msg33 = new Message();
                                msg33.arg1 = 14;
                                FootableFragment.h.sendMessage(msg33);
                            }
                            if (Foot2.h != null) {
                                Message msg34 = new Message();
                                msg34.arg1 = 12;
                                Foot2.h.sendMessage(msg34);
                            }
                            if (Foot3.h != null) {
                                Message msg35 = new Message();
                                msg35.arg1 = 17;
                                Foot3.h.sendMessage(msg35);
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    private void init() {
        //初始化调用接口
        setHandler();
        //实例化数据库 得到有数据库的对象;
        DBOpenHelper dbhelper = new DBOpenHelper(context, "listsdata.db",
                null, 1);
        SQLiteDatabase db1 = context.openOrCreateDatabase("listsdata.db",
                Context.MODE_PRIVATE, null);
        // timelist keeps, for each user, the last day the app started; it is created here on first
        // run.
        if (!dbhelper.tabIsExist("timelist")) {
            //不存在则重新创建;
            Log.i("+++++++++++",
                    "不存在此时间表，重新创建时间表");
            //拼接建表语句
            String sqlStr = "create table timelist"
                    + "(id integer primary key autoincrement,"
                    + "userid text," + "year text," + "month text,"
                    + "day text)";
            db1.execSQL(sqlStr);
        }
        boolean isGetServiceData = false;
        //获得当前时间的年月日
        Calendar calendar = Calendar.getInstance();
        String year = (calendar.get(Calendar.YEAR) + "");
        // Calendar.MONTH is zero-based, so the stored month is one less than the calendar month.
        // It is stored and compared the same way, so the day match still works.
        String monthOfYear = (calendar.get(Calendar.MONTH) + "");
        String dayOfMonth = (calendar.get(Calendar.DAY_OF_MONTH) + "");
        // Reads this user's saved day rows.
        String sqlstr = "select * from timelist where userid=" + account;
        List<TimeBean> timelist = DBUtil.querlytimelist(context,
                sqlstr);
        Log.e("时间集合长度", timelist.size() + "   长度");
        // The flag is overwritten on each row, so only the last row decides: the same day means no
        // download, any other day means a download. An empty list leaves the flag false, so the
        // screen is built from the rows already stored.
        for (int i = 0; i < timelist.size(); i++) {
            String day = timelist.get(i).getDay();
            String month = timelist.get(i).getMonth();
            String yeardata = timelist.get(i).getYear();
            if (day.equals(dayOfMonth) && month.equals(monthOfYear)
                    && yeardata.equals(year)) {
                isGetServiceData = false;
            } else {
                isGetServiceData = true;
            }
        }
        // Replaces this user's rows with today's date, so a later start on the same day skips the
        // download.
        DBUtil.deletetimedata(context, account);
        TimeBean timebean = new TimeBean();
        timebean.setDay(dayOfMonth + "");
        timebean.setMonth(monthOfYear + "");
        timebean.setYear(year + "");
        timebean.setUserid(account);
        DBUtil.insertTimeData(context, timebean);
        // Download path: clear the order rows through DBUtil.deleteTableData, show the progress
        // dialog and fetch; initView runs later from h case 22. Otherwise the tabs are built at
        // once from the local data.
        if(isGetServiceData==true){
            Log.e("nnnnnnnnnnn","nnnnnnnnn");
            DBUtil.deleteTableData(context);
            customProgressDialog.show();
            getorder();
        }else{
            Log.e("nnnnnnnnnnn","mmmmmmmmm");
            initView();
        }
    }

    private void initView() {
        // Order matters: initViews looks up the views that initState and initData then use,
        // including ll and the tab images.
        initViews();
        initState();
        initData();
        // 检测版本更新
        try {
            PackageInfo packageInfo;
            // versionCode of this package; if the lookup fails, localVersion keeps its earlier
            // value, which is 0 on first use.
            packageInfo = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("localVersion-----",""+localVersion);
        mUpdateManager = new updateManager(context,localVersion);
        mUpdateManager.checkUpdateInfo();
        // This listener only applies the double-click guard and takes no further action.
        tt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
            }
        });
    }
    /***
     * 业务逻辑
     */
    private void initData() {
        // Reloads the duty state saved by earlier server calls, copies it into MyApp and makes the
        // background service match. "1" sends turnOn and anything else sends turnOff. The
        // broadcast action is the package name followed directly by "receiver.for.ts".
        SharedPreferences userInfo = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        is_work = userInfo.getString("is_work", "0");
        clerklogo = userInfo.getString("clerklogo", "");
        canuse = userInfo.getString("canuse", "");
        report_time = userInfo.getString("report_time", "");
        // Creates the four tab fragments and shows the first one.
        initViewPager();
        m.setClerklogo(clerklogo);
        m.setCanUse(canuse);
        m.setTime(report_time);
        if ("1".equals(is_work)) {
            // 发送广播启动后台服务
            Intent intentc = new Intent();
            intentc.setAction(getPackageName() + "receiver.for.ts");
            intentc.putExtra("type", "turnOn");
            sendBroadcast(intentc);
            m.setWork(true);
        } else {
            Intent intentc = new Intent();
            intentc.setAction(getPackageName() + "receiver.for.ts");
            intentc.putExtra("type", "turnOff");
            sendBroadcast(intentc);
            m.setWork(false);
        }
        ll.setVisibility(View.GONE);
    }

    public String getuse() {
        // Last canuse value, taken from preferences or from the latest psystatus response.
        return canuse;
    }
    public boolean getwork() {
        Log.e("MainActivity---getwork", "开工" + is_work);
        // True only for the exact string "1"; the raw value is logged on every call.
        if (is_work.equals("1")) {
            return true;
        } else {
            return false;
        }
    }
    private void setHandler() {
        // Replaces the static h each time init runs. getorder, getpsyinfo2, NoticeWork and
        // NoticeStopWork post to it from worker threads with an arg1 code, so that the UI changes
        // happen on the main thread.
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    default:
                        break;
                }
                switch (msg.arg1) {
                    // 8 starts a psystatus refresh; its result comes back as code 100 or 1.
                    case 8:
                        getpsyinfo2();
                        break;
                    case 2:
                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        break;
                    // 1 carries a text in obj. The exact text "未登陆" opens LoginActivity instead of
                    // showing a toast.
                    case 1://提示框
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
                    // 88 does the same as code 600 of the handler field: an alert from the JSON
                    // title and content, then refresh messages to the tab and footer fragments.
                    case 88:
                        try {
                            String jsonstr = msg.obj.toString();
                            JSONObject myJsonObject = new JSONObject(jsonstr);
                            String title = myJsonObject.getString("title");
                            String content = myJsonObject.getString("content");
                            Util.alertdialog(context, title, content);
                            Message msg23 = new Message();
                            msg23.arg1 = 5;
                            Fg1.h.sendMessage(msg23);
                            if (FootableFragment.h != null) {
                                Message msg33 = new Message();
                                msg33.arg1 = 14;
                                FootableFragment.h.sendMessage(msg33);
                            }
                            if (Foot2.h != null) {
                                Message msg34 = new Message();
                                msg34.arg1 = 12;
                                Foot2.h.sendMessage(msg34);
                            }
                            if (Foot3.h != null) {
                                Message msg35 = new Message();
                                msg35.arg1 = 17;
                                Foot3.h.sendMessage(msg35);
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // 5 finishes every activity that MyApp tracks, then ends the process with
                    // System.exit(0), so nothing after that line runs.
                    case 5://退出
                        ArrayList<Activity> activity = ((MyApp) getApplication()).getActivity();
                        if (activity.size() > 0) {
                            for (Activity active : activity) {
                                if (active != null) {
                                    active.finish();
                                }
                            }
                        }
                        System.exit(0);
                        break;
                    case 3:
                        //重新开工
                        Log.e(">>>>>>>>>>>>>>>>>>>", "开工3");
                        //更新计时
                        Message msg3 = new Message();
                        msg3.arg1 = 5;
                        // Fg1's handler gets arg1 5, the same code it gets after a notice alert.
                        Fg1.h.sendMessage(msg3);
                        break;
                    // 22 marks the end of the getorder download, whether it timed out, got a
                    // server error, succeeded or failed to parse: the dialog closes and the tabs
                    // are built.
                    case 22:
                        if (customProgressDialog != null
                                && customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        initView();
                        break;
                    // 6 turns all tabs grey and then selects the first one.
                    case 6:
                        clearChioce();
                        iconChange(0);
                        weixin_img.setImageResource(R.drawable.home_icon_dwc_pro);
                        weixin_txt.setTextColor(Green);
                        break;
                    // 100 follows a successful psystatus call. The values the worker thread stored
                    // in the fields are saved with three separate synchronous commits, the tabs
                    // are rebuilt, and the service is switched on or off as in initData.
                    case 100:
                        SharedPreferences userInfo = getSharedPreferences(
                                "userInfo", Context.MODE_PRIVATE);
                        userInfo.edit().putString("canuse", canuse)
                                .commit();
                        userInfo.edit().putString("is_work", is_work)
                                .commit();
                        userInfo.edit()
                                .putString("report_time", report_time)
                                .commit();
                        m.setCanUse(canuse);
                        initViewPager();
                        m.setClerklogo(clerklogo);
                        if ("1".equals(is_work)) {
                            // 发送广播启动后台服务
                            Intent intentc = new Intent();
                            intentc.setAction(getPackageName()
                                    + "receiver.for.ts");
                            intentc.putExtra("type", "turnOn");
                            sendBroadcast(intentc);
                            m.setWork(true);
                        } else {
                            Intent intentc = new Intent();
                            intentc.setAction(getPackageName()
                                    + "receiver.for.ts");
                            intentc.putExtra("type", "turnOff");
                            sendBroadcast(intentc);
                            m.setWork(false);
                        }
                        ll.setVisibility(View.GONE);
                        break;
                    // 101 only copies the current fields into MyApp; preferences and views are
                    // left alone.
                    case 101:
                        m.setCanUse(canuse);
                        m.setTime(report_time);
                        if ("1".equals(is_work)) {
                            m.setWork(true);
                        } else {
                            m.setWork(false);
                        }
                        break;
                    // 77 carries a pushed payload in obj. A system notification is posted only
                    // when the payload differs from the string saved under "push". The
                    // notification id is the literal 1, so each new notification replaces the one
                    // before.
                    case 77:
                        Toast.makeText(context, "收到透传", Toast.LENGTH_SHORT).show();
                        Log.e("111111111111","收到推送");
                        String date = String.valueOf(msg.obj);
                        if(getSharedPreferences("userInfo",Context.MODE_PRIVATE)!=null){
                            SharedPreferences preferences = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
                            if(preferences.getString("push","")!=null){
                                String push = preferences.getString("push","");
                                if(!push.equals(date)){

                                    // Tapping the notification reopens MainActivity through this
                                    // PendingIntent, with request code 0 and no flags.
                                    Intent intent = new Intent(MainActivity.this,MainActivity.class);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this,0,intent,0);
                                    Notification notify = new Notification();
                                    notify.icon = R.drawable.ic_launcher;
                                    notify.tickerText =m.getAppname();
                                    notify.when = System.currentTimeMillis();
                                    String pkgName = context.getPackageName();
                                    // The sound is a raw resource addressed by package name and
                                    // resource id. defaults carries only DEFAULT_VIBRATE, so the
                                    // system vibration is used together with this custom sound.
                                    notify.sound=Uri.parse("android.resource://" + pkgName + "/" + R.raw.wave);//设置自定义的提示铃声

                                    notify.defaults =  Notification.DEFAULT_VIBRATE;//设置默认的震动
                                    notify.flags =  Notification.FLAG_AUTO_CANCEL;//点击通知之后，自动删除

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                    // 第一个参数为通知的id，第二个表示需要显示的通知
                                    notificationManager.notify(1,notify);



                                }
                            }


                        }



                        break;
                }
            }
        };
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initViewPager() {
        Log.e("MainActivity()", "initViewPager()");
        //主界面四个碎片
      fragmentsList = new ArrayList<Fragment>();
        // The index in this list is the tab index that iconChange, showFragment and
        // setChooseFragment use.
        fragmentsList.add(0,new Fg1());
        fragmentsList.add(1,new Fg2());
        fragmentsList.add(2,new Fg3());
        fragmentsList.add(3,new Fg4());
        manager = getSupportFragmentManager();
        //默认显示第一个碎片
        showFragment(0);
        setChooseFragment(0);
    }
    //加载选中的碎片,刷新
    private void setChooseFragment(int posi) {
        // posi must be 0-3. The fragment at currentFrag has onPause called on it directly, not
        // through the FragmentManager.
        Fragment fragment = fragmentsList.get(posi);
        FragmentTransaction ft = manager.beginTransaction();
        fragmentsList.get(currentFrag).onPause();
        // An already-added fragment is only given a direct onResume call instead of being added
        // again, which avoids the flicker. Otherwise it is added to fl_main_content.
        if (fragment.isAdded()) {
            //已添加的碎片只刷新（解决闪屏问题）
            fragment.onResume();
            Log.e("fragment--onresume", "000000");
        }else{
            ft.add(R.id.fl_main_content,fragment);
            Log.e("fragment--add", "000000");
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, for
        // example when the delayed receiver runnable fires. executePendingTransactions applies the
        // change before the method returns.
        ft.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }
    /*
     *
     * 显示指定Fragment，移除其余Fragment
     *
     */
    private void showFragment(int index) {
        // One transaction per fragment: the chosen fragment is shown and every other one removed.
        // A tab left earlier is therefore added again by setChooseFragment the next time it is
        // chosen.
        for (int i = 0; i < fragmentsList.size(); i++) {
            Fragment fragment = fragmentsList.get(i);
            FragmentTransaction ft = manager.beginTransaction();
            if (index == i) {
                ft.show(fragment);
            } else {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        // Records the chosen index for setChooseFragment and for later switches.
        currentFrag = index;
    }
    /**
     * 初始化Tab选项卡
     */
    private void initViews() {
        // Looks up the four tab layouts with their icons and labels, plus ll and the bt button.
        // All four tabs share one MyOnClick, which passes the tapped layout's view id to
        // iconChange.
        myclick = new MyOnClick();
        weixin_layout = (RelativeLayout) findViewById(R.id.weixin_layout);
        tongxunlu_layout = (RelativeLayout) findViewById(R.id.tongxunlu_layout);
        faxian_layout = (RelativeLayout) findViewById(R.id.faxian_layout);
        me_layout = (RelativeLayout) findViewById(R.id.me_layout);

        weixin_img = (ImageView) findViewById(R.id.weixin_img);
        tongxunlu_img = (ImageView) findViewById(R.id.tongxunlu_img);
        faxian_img = (ImageView) findViewById(R.id.faxian_img);
        me_img = (ImageView) findViewById(R.id.me_img);
        weixin_txt = (TextView) findViewById(R.id.weixin_txt);
        tongxunlu_txt = (TextView) findViewById(R.id.tongxunlu_txt);
        faxian_txt = (TextView) findViewById(R.id.faxian_txt);
        me_txt = (TextView) findViewById(R.id.me_txt);
        ll = (LinearLayout) findViewById(R.id.ll);
        tt = (Button) findViewById(R.id.bt);

        weixin_layout.setOnClickListener(myclick);
        tongxunlu_layout.setOnClickListener(myclick);
        faxian_layout.setOnClickListener(myclick);
        me_layout.setOnClickListener(myclick);
    }
    /**
     * 初始化Tab选项卡状态
     */
    private void initState() {
        // Only the first tab is turned green here; the other tabs keep the images the layout gives
        // them.
        weixin_img.setImageResource(R.drawable.home_icon_dwc_pro);
        weixin_txt.setTextColor(Green);
    }
    /**
     * 清除Tab选项卡变色信息
     */
    public void clearChioce() {
        // Sets every tab to its grey image and colour; callers then call iconChange to highlight
        // one tab.
        weixin_img.setImageResource(R.drawable.home_icon_dwc);
        weixin_txt.setTextColor(Gray);
        tongxunlu_img.setImageResource(R.drawable.home_icon_ywc);
        tongxunlu_txt.setTextColor(Gray);
        faxian_img.setImageResource(R.drawable.home_icon_pstj);
        faxian_txt.setTextColor(Gray);
        me_img.setImageResource(R.drawable.home_icon_grzx);
        me_txt.setTextColor(Gray);
    }

    /**
     * 切换界面，切换Tab选项卡颜色
     */
    public void iconChange(int num) {
        // Takes either a tab layout view id, from MyOnClick, or a tab index 0-3, from handler code
        // 6 and the receiver, and both lead to the same branch. Any other value does nothing.
        // Example: a tap on tongxunlu_layout turns that tab green, then shows and selects fragment
        // 1.
        switch (num) {
            case R.id.weixin_layout:
            case 0:
                weixin_img.setImageResource(R.drawable.home_icon_dwc_pro);
                weixin_txt.setTextColor(Green);
                showFragment(0);
                setChooseFragment(0);
                break;
            case R.id.tongxunlu_layout:
            case 1:
                tongxunlu_img.setImageResource(R.drawable.home_icon_ywc_pro);
                tongxunlu_txt.setTextColor(Green);
                showFragment(1);
                setChooseFragment(1);
                break;
            case R.id.faxian_layout:
            case 2:
                faxian_img.setImageResource(R.drawable.home_icon_pstj_pro);
                faxian_txt.setTextColor(Green);
                showFragment(2);
                setChooseFragment(2);
                break;
            case R.id.me_layout:
            case 3:
                me_img.setImageResource(R.drawable.home_icon_grzx_pro);
                me_txt.setTextColor(Green);
                showFragment(3);
                setChooseFragment(3);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);

    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // High accuracy with GPS first, a network timeout of 30000 ms (30 s), and continuous
        // updates every 9000000 ms, which is 9,000,000 / 3,600,000 = 2.5 hours. Address lookup and
        // sensors are off.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(9000000);//设置定位间隔
        mOption.setNeedAddress(false);//不返回逆地理地址信息
        mOption.setOnceLocation(false);//持续定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        // setLocationProtocol is static, so it sets the protocol for every location client, not
        // just for this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//不使用传感器


        return mOption;
    }

    // 定义接收定位结果的回调接口 AMapLocationListener
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Only a null result is skipped. The coordinates are stored twice: as strings in the
            // "ghts" preferences, and as doubles (with the address) in MyApp, which NoticeWork,
            // NoticeStopWork and getorder read.
            if (null != loc) {
                //保存经纬度并更新地址
                SharedPreferences userInfo = getSharedPreferences("ghts",Context.MODE_PRIVATE);
                userInfo.edit().putString("lng", loc.getLongitude()+"").commit();
                userInfo.edit().putString("lat", loc.getLatitude()+"").commit();
                m.setAddr(loc.getAddress());
                m.setLat(loc.getLatitude());
                m.setLng(loc.getLongitude());
            }
        }
    };
    /**
     * 开始定位
     */
    private void startLocation(){
        // initLocation must run first, because it creates locationClient and attaches the
        // listener.
        initLocation();
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
    /**
     * 拼接日志内容
     */
    public void refreshLogInfo() {
        // 拼接所有日志内容
        String AllLog = "";
        // Joins every logList entry, each followed by a blank line, into a local string.
        for (String log : logList) {
            AllLog += log + "\n\n";
        }
    }

    public void NoticeWork() {
        // Goes on duty locally first (MyApp, preferences, the field and the turnOn broadcast) and
        // only then informs the server. A server error comes back as arg1 1 with its errormsg and
        // does not undo the local change.
        m.setWork(true);
        Log.e("xxxxxxxxx", "通知重新开工" + m.work);
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        preferences.edit().putString("is_work", "1").commit();
        is_work = "1";
        // 发送广播启动后台服务
        Intent intentc = new Intent();
        intentc.setAction(getPackageName() + "receiver.for.ts");
        intentc.putExtra("type","turnOn");
        sendBroadcast(intentc);
        try {
            // The device UUID becomes the client id sent to the server. Any failure here is
            // ignored, and the id already in MyApp is sent instead.
            DeviceUuidFactory uuidFactory = new DeviceUuidFactory(getApplicationContext());
            String gtid = uuidFactory.getDeviceUuid().toString();
            m.setGtId(gtid);

        } catch (Exception e2) {
        }
        // The worker thread closes this loading dialog right after the POST returns.
        Util.showDialog(context, "加载数据", "获取数据中");
        new Thread(){
            public void run(){
                super.run();
                Message msg = new Message();
                System.out.println("开始抓取数据---");
                SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                String account = preferences.getString("uid", "");
                String password = preferences.getString("pass", "");
                String name = preferences.getString("username", "");
                // Form body for HttpUtils.doPost. The password and the xm id are URL-encoded, and
                // the position goes as "lng,lat" taken from MyApp.
                String pram = "&username="+name+"&pwd="+Util.Urlencode(password)+"&clientid="+m.getGtId()+"&posilnglat="+m.getLng()+","+m.getLat()+"&xmuserid="+Util.Urlencode(m.getXmId());
                // The URL is the configured base, the path, m.versioncode and the uid joined
                // without separators.
                String url = m.getWebConfig()+"/appuser/json/work"+m.versioncode+account;
                String response = HttpUtils.doPost(url, pram);
                Log.e(getClass().getName(), "work"+url);
                Util.dismisDialog();
                try{
                    JSONObject json = new JSONObject(response);
                    // A "success" value of "101" marks a server-side error.
                    if(json.getString("success").equals("101")){
                        msg.obj=json.getString("errormsg");
                        msg.arg1=1;
                        h.sendMessage(msg);
                    }else{
                        msg.arg1 = 9;
                        h.sendMessage(msg);
                    }
                }catch(JSONException e){
                    // A response that is not JSON is only printed; nothing is posted to h.
                    e.printStackTrace();
                }

            }
            public synchronized void start(){
                super.start();
            };
        }.start();



    }


    public void NoticeStopWork() {
        // Mirror of NoticeWork for going off duty: the local state and the turnOff broadcast come
        // first, then the stopwork call. It shows no dialog of its own but still calls
        // Util.dismisDialog.
        m.setWork(false);
        // 发送广播停止后台服务
        Intent intentc = new Intent();
        intentc.setAction(getPackageName() + "receiver.for.ts");
        intentc.putExtra("type","turnOff");
        sendBroadcast(intentc);
        getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("is_work", "0").commit();
        is_work = "0";
        Log.e("NoticeStopWork", is_work + "判断值");
        new Thread(){
            public void run(){
                super.run();
                Message msg = new Message();
                System.out.println("开始抓取数据---");
                SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                String account = preferences.getString("uid", "");
                String password = preferences.getString("pass", "");
                String pram = "&pwd="+Util.Urlencode(password)+"&clientid="+m.getGtId()+"&posilnglat="+m.getLng()+","+m.getLat();
                String url = m.getWebConfig()+"/appuser/json/stopwork"+m.versioncode+account;
                String response = HttpUtils
                        .doPost(url, pram);
                Log.e(getClass().getName(), "stop"+url);
                Util.dismisDialog();
                try{
                    JSONObject json = new JSONObject(response);
                    if(json.getString("success").equals("101")){
                        msg.obj=json.getString("errormsg");
                        msg.arg1=1;
                        h.sendMessage(msg);
                    }else{
                        // isNull is true for both a missing and a JSON null "data"; either case is
                        // reported as a text through arg1 1.
                        if(json.isNull("data")){
                            msg.obj="数据未空";
                            msg.arg1=1;
                            h.sendMessage(msg);
                        }else{
                            msg.arg1 = 9;
                            h.sendMessage(msg);
                        }
                    }
                }catch(JSONException e){
                }


            }
            public synchronized void start(){
                super.start();
            };
        }.start();
    }

    @Override
    public void Renzheng() {
        Log.e("xxxxxxxxxxx", "通知认证");
        // Both certification callbacks open AttestationActivity the same way, and this activity
        // stays open beneath it.
        Intent intent = new Intent(context, AttestationActivity.class);
        startActivity(intent);
    }

    @Override
    public void ReRenzheng() {
        Log.e("xxxxxxxxx", "重新认证");
        Intent intent = new Intent(context, AttestationActivity.class);
        startActivity(intent);
    }

    @Override
    public void NoLogin() {
        Intent intent = new Intent();
        // Unlike the certification callbacks, this one finishes MainActivity after opening the
        // login screen.
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * 联系客服电话
     */
    public void TelServer() {
         SharedPreferences userInfo = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
         // The number comes from preference key "kefu_phone"; an empty value still builds a bare
         // "tel:" URI.
         String kfphonestr = userInfo.getString("kefu_phone", "");
        if(ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
            // When the system says a rationale should be shown, meaning the user declined before,
            // the app details settings page opens instead of asking again. Otherwise the
            // permission is requested with code 1. In both cases the user must tap again, because
            // the call is placed only on the already-granted path.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CALL_PHONE)){
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);

                startActivity(intent);
            }else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        }else{
            // ACTION_CALL dials straight away without a dialer step, which is why CALL_PHONE must
            // already be granted.
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + kfphonestr));
            context.startActivity(intent);
        }

        Log.e("客服电话", kfphonestr);
    }
    public void getpsyinfo2() {
        new Thread(){
            public void run(){
                super.run();
                // Runs off the main thread. It writes canuse, report_time and is_work into the
                // fields here, and h applies them on the main thread when it handles arg1 100.
                SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                String uid = preferences.getString("uid", "");
                String name = preferences.getString("username", "");
                String pwd = preferences.getString("pass", "");
                String url = m.getWebConfig()
                        +"/appuser/json/psystatus"+m.versioncode+uid;
                String pram = "&username="+name+"&pwd="+Util.Urlencode(pwd);
                String response = HttpUtils.doPost(url, pram);
                Log.e(getClass().getName(), "getpsyinfo2"+url);
                Message msg = new Message();
                try{
                    Util.dismisDialog();
                    JSONObject object = new JSONObject(response);
                    // Here "success" is read as an int and 200 means success, unlike the string
                    // "101" check in the other calls.
                    if(object.getInt("success")==200){
                        if(object.isNull("data")){
                            msg.arg1 = 1;
                            msg.obj = "获取数据失败";
                            h.sendMessage(msg);
                        }else{
                            JSONObject data = object.getJSONObject("data");
                            JSONObject userinfo = data.getJSONObject("userinfo");
                            canuse=userinfo.getString("canuse");
                            report_time=data.getString("report_time");
                            is_work=data.getString("is_work");
                            Log.e("返回数据", "canusestr"+canuse+"re_portstr"+report_time+"isworkstr"+is_work);
                            msg.arg1 = 100;
                            h.sendMessage(msg);
                        }
                    }else{
                        msg.arg1=1;
                        msg.obj = object.getString("errormsg");
                        h.sendMessage(msg);
                    }

                }catch(Exception e){
                    // Any failure, network or JSON alike, becomes the "网络错误" text through arg1 1.
                    e.printStackTrace();
                    msg.arg1 = 1;
                    msg.obj = "网络错误";
                    Util.dismisDialog();
                    h.sendMessage(msg);
                }

            }
            public synchronized void start() {
                super.start();
            };
        }.start();
    }
    /**
     * Time in ms of the last back press that showed the exit hint; it starts at 0, so the first
     * press after launch shows the hint.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu is consumed with no action. Back on ACTION_DOWN needs two presses within 2000 ms to
        // exit. Example: a press at 10000 ms stores 10000; a press at 11500 ms gives 1500, which
        // is not above 2000, so the app exits; a press at 12500 ms would instead give 2500 and
        // show the hint again.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:

                break;
            case KeyEvent.KEYCODE_BACK:{
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序",
                                Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        // Exit path: finish, clear MyApp's activity list, broadcast
                        // "com.gh.ts.destroy", then end the process.
                        finish();
                        m.removeALLActivity_();
                        Intent intent2 = new Intent("com.gh.ts.destroy");
                        sendBroadcast(intent2);
                        System.exit(0);
                    }
                } else {
                    // Key-up and other actions of the back key go to the default handling, and its
                    // result is returned.
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            }
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }
    @SuppressLint("NewApi")
    public static void isIgnoreBatteryOption(Activity activity) {
        // 判断该应用是否在省电白名单中
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // From API 23: if the package is not exempt from battery optimization, the system
            // dialog asks the user, with request code 100. Any exception is only printed.
            try {
                Intent intent = new Intent();
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity
                        .getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    // 应用程序不在忽略电池优化
                    intent.setAction(
                            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivityForResult(intent, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isIgnoringBatteryOptimizations(Activity activity) {
        // Calls an API 23 method; @TargetApi only silences the lint check, so callers must check
        // the SDK level themselves.
        String packageName = activity.getPackageName();
        PowerManager powerManager =
                (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }
    //判断是否开启推送
    @SuppressLint("NewApi")
    private boolean isNotificationEnabled(Context context) {

        // Reads the app-op for posting notifications through reflection, looking up checkOpNoThrow
        // and OP_POST_NOTIFICATION by name. It returns true only when the mode is 0, the allowed
        // mode; any reflection failure returns false.
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            @SuppressLint("NewApi") Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the argument passed to get is ignored.
            int value = (int)opPostNotificationValue.get(Integer.class);
            return ((int)checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg) == 0);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void goToSet() {
        // Both branches start the same intent for the general system settings screen.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }
    /**
     * 提示框
     */
    private void getPopwindow() {
        // Dims the whole activity window to 70% while the popup is up; only the sure button
        // restores full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        popView = LayoutInflater.from(MainActivity.this).inflate(
                R.layout.item_msgtuisong, null);
        popView.setBackgroundColor(Color.WHITE);
        // Focusable and wrap-sized; it is shown centred in the window that holds weixin_layout.
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popWin.setFocusable(true);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        popWin.showAtLocation(weixin_layout, Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Closes the popup, opens the settings, then undoes the dimming.
                popWin.dismiss();
                goToSet();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                return;
            }
        });
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults){
        switch (requestCode){
            case BAIDU_READ_PHONE_STATE:
                // Startup goes on with location and init whether or not the permissions were
                // granted.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    //如果授权通过,启动定位
                    startLocation();
                    init();
                } else {
                    //未授权也启动定位
                    startLocation();
                    init();

                }
                break;
            default:break;
        }
    }
    /**
     * 权限处理
     */
    public void showContacts() {
        // Startup goes on at once only when all seven permissions are already granted. If any one
        // is missing, all seven are requested together with code BAIDU_READ_PHONE_STATE, and
        // startup resumes in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, //高德权限
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED &&ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CHANGE_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED&&ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED&&ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED&&ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                ) {
            startLocation();
            init();


        } else {
            Toast.makeText(this.getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CHANGE_WIFI_STATE,//改变wifi状态
                            Manifest.permission.CALL_PHONE,//电话
                            Manifest.permission.ACCESS_WIFI_STATE,//获取wifi状态
                            Manifest.permission.ACCESS_COARSE_LOCATION,//粗略定位
                            Manifest.permission.ACCESS_FINE_LOCATION,//精准定位
                            Manifest.permission.READ_PHONE_STATE,//读取手机状态
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,//外部存储

                    },
                    BAIDU_READ_PHONE_STATE);
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("MainActivity()-----", "onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first started the activity.
        setIntent(intent);


    }

    private class MyReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // "receiver.for.main" is the only action in the filter registered in onCreate.
            if (arg1.getAction().equals("receiver.for.main")) {
                Log.e("m接收到广播","000000000000000000");
                // two seconds later, without holding up the main thread (the screen may be closed by then)
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Resets the tabs and shows the first one, just as handler code 6 does.
                        if (!isFinishing()) {
                            clearChioce();
                            iconChange(0);
                        }
                    }
                }, 2000);
            }

        }

    }

    private MyReciver receiver;

    public class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            clearChioce();
            // Passes the tapped layout's id, which iconChange maps to a tab.
            iconChange(view.getId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }
    private void getorder() {
        new Thread() {
            public void run() {
                super.run();
                // Downloads all of the user's orders on a worker thread and stores each one as a
                // BillBean row with frag "0". It sends arg1 22 to MainActivity.h on timeout,
                // server error, success and parse failure.
                SharedPreferences preferences = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
                String uid = preferences.getString("uid", "");
                String pass = preferences.getString("pass", "");
                // Same URL scheme as the other calls: base, path, m.versioncode and uid joined
                // directly. Only the URL-encoded password goes in the body.
                String url = m.getWebConfig() + "/appuser/json/psallorderlists" + m.versioncode + uid;
                String pram = "&pwd=" + Util.Urlencode(pass);
                String response = HttpUtils.doPost(url, pram);
                // A response equal to "timeout" is treated as a request timeout. Parsing is
                // skipped, but 22 is still sent, so the tabs are built from the existing rows.
                if("timeout".equals(response)){
                    //请求超时
                    Message msg23 = new Message();
                    msg23.arg1 = 22;
                    MainActivity.h.sendMessage(msg23);
                }else{
                    // Logging goes through Util.isOutLog and is governed by MyApp's isLogOut flag.
                    Util.isOutLog("所有订单",url, m.isLogOut);
                    Util.isOutLog("所有订单",response, m.isLogOut);
                    Message msg = new Message();
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("success").equals("101")) {
                            Util.dismisDialog();
                            msg.obj = json.getString("errormsg");
                            msg.arg1 = 22;
                            MainActivity.h.sendMessage(msg);
                        } else {
                            Util.dismisDialog();
                            json = json.getJSONObject("data");
                            // Orders are read from data.templist.
                            JSONArray bta = json.getJSONArray("templist");
                            // Every listed key must be present, because getString throws on a
                            // missing key and the loop then ends in the catch. Rows inserted
                            // before that point stay in the database.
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
                                bb.setStatus(bta.getJSONObject(i).getString("status"));// 订单状态
                                bb.setOther(bta.getJSONObject(i).getString("other"));
                                bb.setTipcost(bta.getJSONObject(i).getString("tipcost"));
                                bb.setPaystatus(bta.getJSONObject(i).getString("paystatus"));
                                bb.setOrderdet(bta.getJSONObject(i).getString("orderdet"));
                                bb.setStatusname(bta.getJSONObject(i).getString("statusname"));
                                // Distances in km from the current MyApp position to the shop and
                                // to the receiver, rounded to two decimals. Example: 3.14159 gives
                                // Math.round(314.159) = 314, then 314 / 100.0 = 3.14. Non-numeric
                                // coordinates throw NumberFormatException, which the catch below
                                // handles.
                                double sjl = getDistanceFromXtoY(m.getLat(), m.getLng(), Double.valueOf(bb.getLat()), Double.valueOf(bb.getLng()));
                                bb.setShopdis("" + Math.round((sjl * 100)) / 100.0);
                                double ydl = getDistanceFromXtoY(m.getLat(), m.getLng(), Double.valueOf(bb.getRlat()), Double.valueOf(bb.getRlng()));
                                bb.setComdis("" + Math.round((ydl * 100)) / 100.0);
                                DBUtil.insertData(context, bb);
                            }
                            Log.e("当前位置的经纬度", m.getLat() + "      lat=lng     " + m.getLng());
                            msg.arg1 = 22;

                            MainActivity.h.sendMessage(msg);

                        }
                    } catch (JSONException | NumberFormatException e) {
                        // Parse and number errors still close the dialog and send 22, so the
                        // screen is built from the rows stored so far.
                        Util.dismisDialog();
                        e.printStackTrace();
                        msg.arg1 = 22;
                        MainActivity.h.sendMessage(msg);
                    }
                }


            }

            public synchronized void start() {
                super.start();
            }
        }.start();
    }
    /**
     *得到两点间的距离（公里）
     * @param lat_a
     * @param lng_a
     * @param lat_b
     * @param lng_b
     * @return
     */
    public static double getDistanceFromXtoY(double lat_a, double lng_a,
                                             double lat_b, double lng_b) {
        // Dividing by 180/π converts degrees to radians.
        double pk = 180 / Math.PI;
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;
        // t1 + t2 equals cos a1 · cos b1 · cos(a2 − b2) written out, and adding t3 gives the
        // spherical law of cosines for the central angle; multiplying by a 6366 km radius gives
        // kilometres. Example: two points on the equator 1° of longitude apart give t1 =
        // cos(0.01745) ≈ 0.99985 and t2 = t3 = 0, so acos ≈ 0.01745 rad, about 111.1 km.
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);
        return 6366.0 * tt;
    }
}
