/*
 * Runs the login screen for a clerk account: it restores saved credentials, asks for location and
 * storage permissions, starts location updates that write the latest address and coordinates into
 * the application object, and posts the login form to the server on a worker thread. Worker
 * threads never touch dialogs or screens directly; they post Message objects to the static Handler
 * h, whose arg1 code picks the next step. Code 0 toggles the register link, 1 and 123 report
 * failure, 2 finishes a successful login and 22 opens MainActivity. A successful login stores the
 * profile in the userInfo preferences, broadcasts it within the app, and may rebuild the listdata
 * table from the server's open orders before moving on. The loginflag field keeps a second login
 * from starting while one is in flight.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gh.ts.DeviceUuidFactory;

import dbutil.DBOpenHelper;
import dbutil.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CustomProgressDialog2;
import utils.HttpUtils;
import utils.PermissionUtil;
import utils.Util;

public class LoginActivity extends Activity {

    private LoginActivity mActivity;
    private CustomProgressDialog2 customProgressDialog;
    public Context mcontext;
    /**
     * Static, so the worker threads here post to whichever handler onCreate built last; it is null
     * until then, which is why isShowregister is started only after the assignment.
     */
    public static Handler h = null;
    MyApp m = null;
    private String mDeviceID;
    private LinearLayout LayoutName, Layoutpassword;
    private ImageView imageName, imagePass;
    private TextView forgetpwd;// 忘记密码
    private TextView register;// 注册
    /**
     * 0 means idle and 1 means a login request is in flight; the button sets it to 1 and the
     * handler's cases 1, 2, 4 and 123 set it back to 0, as does login() when there is no network.
     */
    private int loginflag = 0;
    String id;
    String uid;
    String adminuid;
    EditText et1 = null;
    EditText et2 = null;

    private AMapLocationClient locationClient = null;// 声明mlocationClient对象
    /**
     * Fresh option object with the library defaults; startLocation applies it after initLocation
     * has already set the options from getDefaultOption.
     */
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();// 辅助类对象
    /**
     * Report interval in seconds, kept as a string and parsed by ThreadShow; the default 120 gives
     * a 120000 ms sleep. A successful login replaces it with the server's report_time, which is
     * also sent in the forwork broadcast.
     */
    private String time = "120";
    /**
     * Work state copied from the login response's is_work and passed on in the forwork broadcast.
     */
    private String iswork = "0";

    private SQLiteDatabase db1;

    /**
     * Becomes true only when the permission checks pass; the login and register buttons refuse to
     * proceed and re-run checkPermission while it is false.
     */
    private boolean checkPermission=false;


    /**
     * 声明的高德监听回调接口
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Each fix overwrites the address and coordinates kept on the application object m;
            // getorder and upwork later read these coordinates, so before the first fix they see
            // whatever values m started with.
            if (null != aMapLocation) {
                m.setAddr(aMapLocation.getAddress());
                m.setLat(aMapLocation.getLatitude());
                m.setLng(aMapLocation.getLongitude());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);

        mcontext = this;
        mActivity = this;
        // The cast requires the manifest to name MyApp as the application class; otherwise it
        // throws ClassCastException.
        m = (MyApp) getApplicationContext();

        addActivity();

        customProgressDialog = new CustomProgressDialog2(this, "",
                R.style.CommProgressDialog);
        // Makes the progress dialog window 70% opaque (alpha 0.7) and turns off dimming of the
        // screen behind it.
        WindowManager.LayoutParams lp = customProgressDialog.getWindow().getAttributes();
        lp.alpha = 0.7f;
        lp.dimAmount = 0.0f;
        customProgressDialog.getWindow().setAttributes(lp);

        // Runs before the views are looked up; it only touches permissions and location, so its
        // place ahead of the layout lookups does not matter.
        checkPermission();


        et1 = (EditText) findViewById(R.id.editText1);
        et2 = (EditText) findViewById(R.id.editText2);

        this.LayoutName = (LinearLayout) findViewById(R.id.linear_name);
        this.Layoutpassword = (LinearLayout) findViewById(R.id.linear_pass);
        this.imageName = (ImageView) findViewById(R.id.image_name);
        this.imagePass = (ImageView) findViewById(R.id.image_pass);
        forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
        register = (TextView) findViewById(R.id.tv_register);
        ArrayList<Activity> lists = m.getActivity();

        // Adds this activity to the list that onKeyDown walks when Back is pressed, so it is
        // finished along with the others.
        lists.add(this);


        // The ANDROID_ID is only logged here; the clientid sent at login comes from
        // DeviceUuidFactory instead.
        mDeviceID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i("<<<>>>>", mDeviceID);
        // Prefills the form from the loginInfo preferences that onStop writes; on first run both
        // keys are missing and read returns empty strings.
        String username = read("loginInfo", "username");
        String password = read("loginInfo", "password");
        et1.setText(username);
        et2.setText(password);
        // Handles worker results on the main thread. A message with what 1 from ThreadShow
        // triggers upwork before the arg1 switch runs; arg1 codes with no case here, such as 5 and
        // 6, are ignored.
        h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1){
                    upwork();
                }
                switch(msg.arg1){
                    case 0:
                        // Carries the part_regester value from isShowregister; only "2" shows the
                        // register link, any other value hides it.
                        String isshow = (String) msg.obj;
                        if(isshow.equals("2")){
                            register.setVisibility(View.VISIBLE);
                        }else{
                            register.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // Login failure: hides the spinner, re-enables the button and shows the
                        // text in msg.obj, which is the server's errormsg, the http_Exception
                        // string, or the msg from upwork.
                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        loginflag = 0;
                        Toast.makeText(mcontext, "登陆失败:" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Login success. The login thread committed every userInfo key before
                        // sending this message, so the reads below see the new profile.
                        DBUtil.deleteTable(mcontext);
                        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                        String uid = userInfo.getString("uid", "");
                        String name = userInfo.getString("username", "");
                        String pwd = userInfo.getString("pass", "");
                        String workflag = userInfo.getString("workflag", "0");
                        String stationid = userInfo.getString("stationid", "");
                        String psgroupid = userInfo.getString("psgroupid", "");
                        // Both broadcasts use the package name plus a fixed suffix as action and
                        // call setPackage, so only receivers inside this app get them; the first
                        // carries the account, the second the report interval and work state taken
                        // from the login response.
                        Intent intentc = new Intent();
                        intentc.setAction(getPackageName() + "receiver.for.ts");
                        intentc.setPackage(getPackageName());
                        intentc.putExtra("type", "login");
                        intentc.putExtra("useruid", uid);
                        intentc.putExtra("username", name);
                        intentc.putExtra("userpwd", pwd);
                        intentc.putExtra("workflag", workflag);
                        intentc.putExtra("stationid", stationid);
                        intentc.putExtra("psgroupid", psgroupid);
                        sendBroadcast(intentc);

                        loginflag = 0;
                        Intent intentc1 = new Intent();
                        intentc1.setAction(getPackageName() + "receiver.for.ts");
                        intentc1.setPackage(getPackageName());
                        intentc1.putExtra("type", "forwork");
                        intentc1.putExtra("time", time);
                        intentc1.putExtra("iswork", iswork);
                        sendBroadcast(intentc1);

                        //判断表是否存在
                        DBOpenHelper dbhelper = new DBOpenHelper(mcontext, "listsdata.db", null, 1);
                        db1 =  mcontext.openOrCreateDatabase("listsdata.db", MODE_PRIVATE, null);
                        // If the listdata table is absent it is created with one text column per
                        // order field and getorder fills it; getorder's message 22 then opens
                        // MainActivity. When the table already exists this case sends nothing
                        // further.
                        if (!dbhelper.tabIsExist("listdata")) {
                            Log.i("+++++++++++", "不存在此表，重新创建表");
                            //创建表
                            String sqlStr = "create table listdata("
                                    + "id integer primary key autoincrement,"
                                    + "orderid text,status text,paystatus text,clerk_cost text,time_waitpost text,bizaddress text,bizname text,bizlat text,bizlng text,bizphone text,receiver_address text,receiver_name text, receiver_lat text,receiver_lng text,receiver_phone text,sourcename text,goodspaytype text,orderdet text,other text,ordertype text,time_send text,shopdis text,comdis text,tipcost text,number text,is_shoporder text,is_ping text,goodsfee text,goodscost text,statusname text,jiancostyong text)";
                            db1.execSQL(sqlStr);
                            getorder();
                        }
                        
                        break;
                    case 4:
                        // Sent by isShowregister when the server answers with a non-200 success
                        // and by upwork on a JSON error; it only re-enables the login button.
                        loginflag = 0;
                        break;
                    case 22:
                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        // Sent by getorder on timeout, on a "101" answer, on success and on parse
                        // errors, so the main screen opens even when the order download fails.
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, MainActivity.class);
                        LoginActivity.this.startActivity(intent);
                        finish();
                        break;
                    case 123:
                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        loginflag = 0;
                        // Sent when HttpUtils.doPost returned the literal string "timeout" during
                        // login.
                        Toast.makeText(mcontext, "请求网络超时，请稍后重试", Toast.LENGTH_SHORT).show();

                        break;
                }
            }
        };
        // Started after h is assigned, because its thread posts to h.
        isShowregister();
        Button btn = (Button) findViewById(R.id.button1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click proceeds only when Util.isFastDoubleClick returns false, no login is in
                // flight and permissions were granted; without permissions it re-runs the
                // permission check instead.
                if(!Util.isFastDoubleClick()){
                    if (loginflag == 0) {
                        if(checkPermission) {
                            customProgressDialog.show();
                            // The flag is set before login() starts its thread, so a second click
                            // during the request is ignored.
                            loginflag = 1;
                            login();
                        }else{
                            loginflag = 0;
                            Toast.makeText(mcontext, "请开启权限", Toast.LENGTH_LONG).show();
                            checkPermission();
                        }
                    }
                }
            }
        });

        forgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is gated on the same permission flag as login.
                if(checkPermission) {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(mcontext, "请开启权限", Toast.LENGTH_LONG).show();
                    checkPermission();
                }
            }
        });
    }


    public void addActivity() {
        // Registers the activity through addActivity_; onCreate separately appends it to the list
        // returned by getActivity.
        m.addActivity_(mActivity);// 把当前的Activity添加到集合中
    }

    /**
     * 6.0以上权限处理
     * */
    private void checkPermission() {
        // On Android 6.0 (API 23) and above all five permissions must be granted at runtime;
        // request code 10 ties the request to the matching case in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean check = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                    == PackageManager.PERMISSION_GRANTED;
            if (!check) {
                //使用ActivityCompat.requestPermissions 申请权限
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                "android.permission.ACCESS_COARSE_LOCATION",
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.READ_PHONE_STATE",
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"},
                        10);
            }else{
                // Even with all five granted, PermissionUtil.CheckLocationPermission must return 0
                // for the fine_location op before location starts; any other result shows the
                // permission dialog and leaves checkPermission false.
                if(PermissionUtil.CheckLocationPermission(LoginActivity.this, "android:fine_location")==0){
                    checkPermission=true;
                    startLocation();
                }else{
                    PermissionUtil.showPermissionDialog(this);
                }
            }
        } else {
            //6.0以下不需要
            checkPermission=true;
            // Below 6.0 permissions are granted at install time, so the flag is set directly and
            // location starts.
            startLocation();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checks when the activity comes back from being stopped while permissions are still
        // missing, so permissions granted in the meantime are picked up.
        if(!checkPermission){
            checkPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // An empty grantResults array means the request ended without answers; the dialog
                // is shown and checkPermission keeps its previous value.
                if (grantResults.length > 0) {
                    List<String> deniedPermissionList = new ArrayList<>();
                    // permissions and grantResults are parallel arrays, so index i names the
                    // permission whose result is grantResults[i].
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissionList.add(permissions[i]);
                        }
                    }
                    // Only when no permission was denied does it enable login and start location;
                    // a single denial clears the flag and shows the dialog.
                    if (deniedPermissionList.isEmpty()) {
                        checkPermission = true;
                        startLocation();
                    } else {
                        checkPermission = false;
                        PermissionUtil.showPermissionDialog(this);
                    }
                } else {
                    PermissionUtil.showPermissionDialog(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动定位
     */
    private void startLocation(){
        // initLocation builds a new client on each call; the option passed on the next line is
        // applied after the defaults from getDefaultOption.
        initLocation();
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

    }


    /**
     * 初始化定位参数配置
     */
    private void initLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位参数
        locationClient.setLocationOption(getDefaultOption());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度
        mOption.setGpsFirst(true);//可选，设置是否gps优先
        // 30000 ms is a 30 second timeout for the network part of positioning.
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        // 9000000 ms between fixes is 150 minutes, so with continuous mode (setOnceLocation false)
        // updates after the first are rare.
        mOption.setInterval(9000000L);//可选，设置定位间隔
        mOption.setNeedAddress(false);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // This setter is static, so the HTTP protocol choice applies to every option object, not
        // only mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        return mOption;
    }

    /**
     * 获取是否显示注册按钮
     */
    private void isShowregister() {
        // The network call runs off the main thread and reports back only through h.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = HttpUtils.doGet(m.getWebConfig() +"/appuser/json/validateClerk"+m.versioncode+"1&type=1",mcontext);
                Util.isOutLog("是否显示注册按钮",str,m.isLogOut);
                JSONObject json;
                try {
                    json = new JSONObject(str);
                    // A non-200 success sends arg1 4 with errormsg; 200 with data sends arg1 0
                    // carrying part_regester; 200 without data sends 6 and malformed JSON sends 5,
                    // neither of which the handler acts on, so the register link keeps its current
                    // visibility.
                    if (json.getInt("success") != 200) {
                        // 失败返回的信息
                        Message msg = new Message();
                        msg.arg1 = 4;
                        msg.obj = json.getString("errormsg");
                        h.sendMessage(msg);
                    } else {
                        if(!json.isNull("data")) {
                            json = json.getJSONObject("data");
                            String isshow = json.getString("part_regester");
                            Message msg = new Message();
                            msg.arg1 = 0;
                            msg.obj = isshow;
                            h.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.arg1 = 6;
                            h.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.arg1 = 5;
                    h.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * 登陆接口
     */
    private void login() {
        // When getAPNType returns 0 the attempt stops on the main thread: a network toast is
        // shown, the spinner closed and the flag reset, and no thread is started.
        if(m.getAPNType(mcontext) == 0) {
            Toast.makeText(mcontext, "请检查网络状态", Toast.LENGTH_SHORT).show();
            customProgressDialog.dismiss();
            loginflag = 0;
        }else {
            String id = "";
            // Any exception from DeviceUuidFactory is swallowed, leaving id as "", and the login
            // still goes ahead with that clientid.
            try {
                DeviceUuidFactory factory = new DeviceUuidFactory(getApplicationContext());
                String deviceid = factory.getDeviceUuid().toString();
                id = deviceid;
                m.setGtId(deviceid);
            } catch (Exception e) {
            }
            String xiaomiid = "";
            // Copied into a final local so the anonymous thread can capture it.
            final String id2 = id;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Trims the input and removes every % and space, so " a%b c " becomes "abc",
                    // before URL-encoding it into the form body. The EditText reads happen on this
                    // worker thread.
                    String name = et1.getText().toString().trim().replaceAll("%", "").replace(" ", "");
                    String pass = et2.getText().toString().trim().replaceAll("%", "").replace(" ", "");
                    String path = m.getWebConfig() +"/appuser/json/login"+m.versioncode+"1";
                    String params = "&username=" + Util.Urlencode(name) + "&password=" + Util.Urlencode(pass) + "&clientid=" + id2+"&xmuserid="+xiaomiid;
                    // doPost signals a timeout with the literal string "timeout", which maps to
                    // handler case 123.
                    String str = HttpUtils.doPost(path, params);
                    Message msg = new Message();
                    if("timeout".equals(str)){
                        Message msg1 = new Message();
                        msg1.arg1 = 123;
                        h.sendMessage(msg1);
                    }else {
                        Util.isOutLog("登录", path, m.isLogOut);
                        JSONObject json;
                        try {
                            System.out.println("登录返回内容    "+str);
                            json = new JSONObject(str);
                            // Only success "101" is treated as a failure; any other value is taken
                            // as success, and a missing data, userinfo or bindinfo key throws
                            // JSONException, which becomes arg1 1 with the http_Exception text.
                            if (json.getString("success").equals("101")) {
                                Util.dismisDialog();
                                msg.obj = json.getString("errormsg");
                                msg.arg1 = 1;
                                h.sendMessage(msg);
                            }else {
                                json = json.getJSONObject("data").getJSONObject("userinfo");
                                // Each key is committed synchronously before the arg1 2 message is
                                // sent, so handler case 2 reads the full profile. A missing field
                                // stops the sequence partway, and the keys written before it stay
                                // stored.
                                SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                                userInfo.edit().putString("uid", json.getString("clerkid")).commit();
                                userInfo.edit().putString("username", json.getString("clerkname")).commit();
                                userInfo.edit().putString("stationphone", json.getString("stationphone")).commit();
                                // Stores the cleaned password the user typed, not a value from the
                                // response.
                                userInfo.edit().putString("pass", pass).commit();
                                userInfo.edit().putString("stationid", json.getString("stationid")).commit();
                                userInfo.edit().putString("psgroupid", json.getString("psgroupid")).commit();
                                userInfo.edit().putString("ghtsmusic", json.getString("ghtsmusic")).commit();
                                userInfo.edit().putString("is_work", json.getString("is_work")).commit();
                                userInfo.edit().putString("canuse", json.getString("canuse")).commit();//配送员账号是否启用
                                userInfo.edit().putString("erronreason", json.getString("reason")).commit();//不启用时的原因
                                userInfo.edit().putString("kefu_phone", json.getString("kefu_phone")).commit();//客服电话
                                userInfo.edit().putString("report_time", json.getString("report_time")).commit();//定位间隔时间
                                userInfo.edit().putString("clerklogo",json.getString("clerklogo")).commit();
                                userInfo.edit().putString("roleid", json.getString("roleid")).commit();//角色ID
                                userInfo.edit().putString("clerkdeposit", json.getString("clerkdeposit")).commit();//配送员保证金

                                JSONObject bindinfo = json.getJSONObject("bindinfo");
                                userInfo.edit().putString("is_Bond", bindinfo.getString("is_Bond")).commit();
                                userInfo.edit().putString("part_deposit", bindinfo.getString("part_deposit")).commit();//缴纳金额
                                userInfo.edit().putString("Bond_text", bindinfo.getString("Bond_text")).commit();//按钮提示语
                                userInfo.edit().putString("Bond_cost", bindinfo.getString("Bond_cost")).commit();//保证金
                                userInfo.edit().putString("Bond_rule", bindinfo.getString("Bond_rule")).commit();
                                userInfo.edit().putString("Bond_status", bindinfo.getString("Bond_status")).commit();

                                // These fields are written on this worker thread and read by
                                // handler case 2 and by upwork after the message is delivered.
                                uid = json.getString("clerkid");
                                time = json.getString("report_time");
                                iswork = json.getString("is_work");
                                // Only an is_work of exactly "1" sets the work state to true; any
                                // other value sets false.
                                if ("1".equals(json.getString("is_work"))) {
                                    m.setWork(true);
                                } else {
                                    m.setWork(false);
                                }
                                msg.arg1 = 2;
                                Util.dismisDialog();
                                h.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.obj = getString(R.string.http_Exception);
                            msg.arg1 = 1;
                            Util.dismisDialog();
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

    /**
     * Posts the credentials, the device UUID and the current position to the iswork endpoint for
     * the stored uid; it runs whenever the handler receives a message with what 1.
     */
    public void upwork() {
        new Thread() {

            @Override
            public void run() {
                super.run();
                String name = et1.getText().toString().trim().replaceAll("%", "").replace(" ", "");
                String pass = et2.getText().toString().trim().replaceAll("%", "").replace(" ", "");
                DeviceUuidFactory factory = new DeviceUuidFactory(getApplicationContext());
                String deviceid = factory.getDeviceUuid().toString();
                // Overwrites the id field with the fresh UUID, which is then sent as clientid.
                id = deviceid;
                m.setGtId(deviceid);
                String path2 = m.getWebConfig() +"/appuser/json/report"+m.versioncode+ uid;
                // posilnglat puts longitude first, then latitude, joined by a comma, as in
                // 120.1,30.2.
                String params2 = "&username=" + Util.Urlencode(name) + "&password=" + Util.Urlencode(pass) + "&clientid=" + id + "&posilnglat=" + m.getLng() + "," + m.getLat();
                String str2 = HttpUtils.doPost(m.getWebConfig()+ "/appuser/json/iswork"+m.versioncode+ uid, params2);
                Message msg = new Message();
                JSONObject json;
                try {
                    System.out.println(str2);
                    json = new JSONObject(str2);
                    // success "true" sends arg1 1 carrying msg, which handler case 1 shows in its
                    // toast; any other value sends 5, which no case handles, and a JSON error
                    // sends 4, which resets loginflag.
                    if (json.getString("success").equals("true")) {
                        Util.dismisDialog();
                        msg.obj = json.getString("msg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        msg.arg1 = 5;
                        Util.dismisDialog();
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 4;
                    Util.dismisDialog();
                    h.sendMessage(msg);
                }
            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 继承了Activity的onKeyDown方法
        // Only the first Back event (repeat count 0) acts: it finishes each non-null activity in
        // the application's list and then ends the process with System.exit(0).
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 当KEYCODE_BACK按下时，且为第一次触发

            MyApp application = (MyApp) getApplication();
            ArrayList<Activity> activityList = application.getActivity();// 获取到当前打开的所有Activity
            if (activityList.size() > 0) {
                for (Activity a : activityList) {// 关闭当前打开的所有的Activity
                    if (a != null) {
                        a.finish();
                    }
                }
            }
            System.exit(0);//退出应用
        }

        // Returns false for every key without calling super, so this override never consumes the
        // event itself.
        return false;
    }

    /**
     * Loops forever: each pass sleeps time seconds (120 gives 120000 ms) and then posts what 1,
     * which makes the handler run upwork. Because time is read on each pass, a new report_time
     * from login takes effect on the next sleep.
     */
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(Integer.valueOf(time) * 1000);
                    Message msg = new Message();
                    msg.what = 1;
                    h.sendMessage(msg);
                    System.out.println("send...");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("thread error...");
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Saves whatever is in the form when the screen stops, including after a failed login, so
        // onCreate can prefill it next time.
        String name = et1.getText().toString();
        String pass = et2.getText().toString();
        Map<String,String> map = new HashMap<String,String>();
        map.put("username", name);
        map.put("password", pass);
        write("loginInfo", map);
        super.onStop();
    }

    /**
     * Writes every map entry as a string through one editor and commits once; map values must be
     * non-null because toString is called on them.
     */
    public void write(String filename, Map<String, String> map) {
        SharedPreferences sharedPreferences = getSharedPreferences(filename,MODE_PRIVATE);
        //实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor= sharedPreferences.edit();
        for (String key : map.keySet())
        {
            editor.putString(key, map.get(key).toString());
        }
        editor.commit();
    }

    /**
     * Returns the stored string, or "" when the key is absent.
     */
    public String read(String filename,String params) {
        SharedPreferences sharedPreferences = getSharedPreferences(filename, MODE_PRIVATE);
        return sharedPreferences.getString(params, "");
    }

    /**
     * 所有未完成订单
     */
    private void getorder() {
        // Downloads all open orders for the stored uid and password and inserts them into the
        // listdata table. A timeout, a "101" answer, success, and JSON or number parse errors all
        // end with arg1 22, which opens MainActivity.
        new Thread() {
            @Override
            public void run() {
                super.run();
                SharedPreferences userInfo = mcontext.getSharedPreferences("userInfo", MODE_PRIVATE);
                String uid = userInfo.getString("uid", "");
                String pwd = userInfo.getString("pass", "");
                String path = m.getWebConfig() + "/appuser/json/psallorderlists"+m.versioncode + uid;
                String params = "&pwd=" + Util.Urlencode(pwd);

                String str = HttpUtils.doPost(path, params);
                if ("timeout".equals(str)) {
                    Message msg1 = new Message();
                    msg1.arg1 = 22;
                    h.sendMessage(msg1);
                } else {
                    Util.isOutLog("所有订单", path, m.isLogOut);
                    Util.isOutLog("所有订单", str, m.isLogOut);
                    Message msg = new Message();
                    JSONObject json;
                    try {
                        json = new JSONObject(str);
                        if (json.getString("success").equals("101")) {
                            Util.dismisDialog();
                            msg.obj = json.getString("errormsg");
                            msg.arg1 = 22;
                            h.sendMessage(msg);
                        } else {
                            Util.dismisDialog();

                            json = json.getJSONObject("data");
                            JSONArray bta = json.getJSONArray("templist");
                            // Each templist entry becomes one BillBean with frag "0"; the number
                            // field goes into setId.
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
                                //==============================计算距离===================
                                double d = getDistanceFromXtoY(m.getLat(),m.getLng(),Double.valueOf(bb.getLat()),Double.valueOf(bb.getLng()));
                                // Rounds to two decimals: 1.23456 gives round(123.456) = 123, then
                                // 1.23.
                                bb.setShopdis("" + Math.round(100.0 * d) / 100.0);
                                double dd = getDistanceFromXtoY(m.getLat(),m.getLng(),Double.valueOf(bb.getRlat()),Double.valueOf(bb.getRlng()));
                                bb.setComdis("" + Math.round(100.0 * dd) / 100.0);

                                // One insert per order, made while the loop runs, so earlier
                                // orders are already stored if a later entry fails to parse.
                                DBUtil.insertData(mcontext, bb);
                            }
                            Log.e("当前位置的经纬度",m.getLat()+"      lat=lng     "+m.getLng());
                            msg.arg1 = 22;
                            h.sendMessage(msg);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        Util.dismisDialog();
                        e.printStackTrace();
                        msg.arg1 = 22;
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
     * 计算两点位置的距离
     */
    public static double getDistanceFromXtoY(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Converts degrees to radians by dividing by 180/π (about 57.2958), so 90 degrees becomes
        // π/2.
        double pk = 180 / Math.PI;
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;

        // t1 + t2 equals cos a1 cos b1 cos(a2 − b2), so together with t3 the sum is the spherical
        // law of cosines for the central angle. For identical points the sum is 1, acos gives 0
        // and the distance is 0.
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);

        // Scales the central angle in radians by 6366; the result is in the unit of that factor.
        return 6366 * tt;
    }

}
