/*
 * Screen for topping up a deposit, which lets the user pick a payment method and hands the payment
 * to the Alipay or WeChat SDK. onCreate reads the amount, rules text and bond state from the
 * intent extras. If the bond state is not "1", the recharge button calls getPayList. getPayList
 * fills paylistbeans on a worker thread and posts code 6, which opens the selection popup.
 * Confirming in the popup calls goPay, which fetches payment data and posts code 22 (Alipay) or 32
 * (WeChat). Every reply passes through the single main-thread handler, keyed by arg1.
 */
package com.zennetix.ps;

import adapter.PayListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import aplipay.AplipayConfig;
import aplipay.PayResult;

import bean.PayListBean;

import com.alipay.sdk.app.PayTask;
import com.guanghe.wxapi.Constants;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class RechargeActivity extends Activity implements View.OnClickListener {
    private ImageView close;

    private TextView needrecharge;
    private TextView baozhengmoney;

    private LinearLayout baozhengjinrule;

    private TextView recharge;

    /**
     * Amount still owed, as the raw intent string; it is shown in both labels and sent unchanged
     * as cost in the pay-list and pay-data requests.
     */
    private String bzm;

    private String pwd;
    private String uid;

    private String bzguize;
    private String Bond_status;

    private String Bond_text;
    private Context context;

    /**
     * Filled on a worker thread in getPayList and read on the main thread by the popup adapter and
     * goPay only after message 6 arrives; "1" in an item's checked flag marks the selected method.
     */
    private List<PayListBean> paylistbeans;

    private View popView;
    private PopupWindow popWin;

    MyApp m = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        m = (MyApp) getApplicationContext();

        context=this;
        initView();
        // These are the same uid and pass entries that goRecharge reads again on its own thread.
        SharedPreferences preferences = m.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        uid = preferences.getString("uid", "");
        pwd = preferences.getString("pass", "");
        bzm=getIntent().getStringExtra("bzm");
        bzguize=getIntent().getStringExtra("bzguize");
        Bond_status = getIntent().getStringExtra("Bond_status");
        Bond_text = getIntent().getStringExtra("Bond_text");

        paylistbeans = new ArrayList<>();

        // Bond state "1" leaves the button inert, showing Bond_text on a grey background; any
        // other value wires the button to load payment methods.
        if (Bond_status.equals("1")) {
            recharge.setClickable(false);
            recharge.setText(Bond_text);
            recharge.setBackgroundResource(R.drawable.line_graiy_rect2);
        } else {
            recharge.setClickable(true);
            recharge.setText("充值");
            recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPayList();
                }
            });
        }
        initListener();

        // For example, bzm "50" shows "还需要充值50元".
        needrecharge.setText("还需要充值"+bzm+"元");
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close);
        needrecharge = (TextView) findViewById(R.id.tv_needrecharge);
        baozhengmoney = (TextView) findViewById(R.id.tv_allbaozhengmoney);
        recharge = (TextView) findViewById(R.id.recharge);
        baozhengjinrule = (LinearLayout) findViewById(R.id.ll_baozhengjinrule);
    }
    private void initListener() {
        close.setOnClickListener(this);
        baozhengjinrule.setOnClickListener(this);
    }
    /**
     * Handles only the close icon and the rules row; the recharge button has its own listener set
     * in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.ll_baozhengjinrule:
                Intent intent = new Intent(this, MyBondRules.class);
                intent.putExtra("bzguize", bzguize);
                startActivity(intent);
                break;
        }
    }
    /**
     * Created during construction on the main thread, so it is bound to the main looper; every
     * worker thread here reports by arg1, and the Alipay result returns under aplipay_flag.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // The error text "nologin" opens the login screen instead of showing a toast;
                    // the activity stays open underneath.
                    if (msg.obj.toString().equals("nologin")){
                        System.out.println("未登陆处");
                        Intent intent = new Intent();
                        intent.setClass(m, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        Toast.makeText(m, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(m, "充值成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 3:
                    Toast.makeText(m,R.string.http_Exception,Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(m, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 5:

                    Toast.makeText(m,R.string.http_isNull,Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    getPopwindowforpay();
                    break;
                // Reads the order and merchant fields from info, builds the order string with
                // AplipayConfig, and only then starts payment; a missing key or a failure in
                // OrderStr shows the generic error toast and leaves the case through break, so no
                // payment is started.
                case 22://支付宝
                    JSONObject appaplipaydata = (JSONObject) msg.obj;
                    // only the field names are logged, the payload carries the signing key
                    Util.isOutLog("支付宝返回", String.valueOf(appaplipaydata.names()), m.isLogOut);
                    String orderid = null;
                    String paytype = null;
                    String RSA_PRIVATE = null;
                    String RSA_PUBLIC = null;
                    String SELLER = null;
                    String PARTNER = null;
                    String Notify_Url = null;
                    String cost = null;
                    // Stays empty unless OrderStr succeeds; both failure paths break before it is
                    // used.
                    String tempstr = "";
                    try {
                        orderid = appaplipaydata.getString("orderid");
                        paytype = appaplipaydata.getString("paytype");
                        RSA_PRIVATE = appaplipaydata.getString("RSA_PRIVATE");
                        RSA_PUBLIC = appaplipaydata.getString("RSA_PUBLIC");
                        SELLER = appaplipaydata.getString("SELLER");
                        PARTNER = appaplipaydata.getString("PARTNER");
                        Notify_Url = appaplipaydata.getString("Notify_Url");
                        cost = appaplipaydata.getString("cost");
                        AplipayConfig test = new AplipayConfig();
                        test.setPARTNER(PARTNER, SELLER, RSA_PRIVATE, RSA_PUBLIC, Notify_Url);
                        Util.isOutLog("支付宝返回信息", orderid + "--" + paytype + "--" + cost + "--", m.isLogOut);
                        try {
                            tempstr = test.OrderStr(orderid, paytype, cost);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(m, R.string.http_Exception, Toast.LENGTH_SHORT).show();
                            break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(m, R.string.http_Exception, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Copied into a final local so the Runnable below can capture it.
                    final String payInfo = tempstr;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // PayTask.pay blocks until the payment flow ends, so it runs on its
                            // own thread and sends the raw result back through the handler.
                            PayTask alipay = new PayTask(RechargeActivity.this);
                            String result = alipay.pay(payInfo, true);
                            Message msg = new Message();
                            msg.arg1 = aplipay_flag;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    break;
                // The status is read from the raw result by PayResult. "9000" shows success and
                // closes the screen, "8000" shows "confirming" and keeps it open, and any other
                // value shows failure and closes it.
                case aplipay_flag:
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();
                    Util.isOutLog("支付结果code值", resultStatus, m.isLogOut);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;
                // Fills a PayReq from the appid, partnerid, prepayid, noncestr, timestamp, package
                // and sign keys; any missing key skips sending and shows the generic error toast.
                case 32://微信
                    JSONObject weixindata = (JSONObject) msg.obj;
                    try {
                        PayReq req = new PayReq();
                        req.appId = weixindata.getString("appid");
                        req.partnerId = weixindata.getString("partnerid");
                        req.prepayId = weixindata.getString("prepayid");
                        req.nonceStr = weixindata.getString("noncestr");
                        req.timeStamp = weixindata.getString("timestamp");
                        req.packageValue = weixindata.getString("package");
                        req.sign = weixindata.getString("sign");
                        Toast.makeText(context, "正在调起支付...", Toast.LENGTH_SHORT).show();

                        // Writes the server's app id into the shared Constants.APP_ID, so any code
                        // reading it afterwards sees this value.
                        Constants.APP_ID = weixindata.getString("appid");
                        // The API instance is kept in the api field and registered with the same
                        // app id before the request is sent.
                        api = WXAPIFactory.createWXAPI(context, req.appId);
                        api.registerApp(req.appId);

                        WXTextObject textObject = new WXTextObject();
                        textObject.text = "fdsfdf";

                        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                        api.sendReq(req);
                    } catch (JSONException e) {
                        Toast.makeText(m, R.string.http_Exception, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * Chosen to differ from every other arg1 code the handler reads (1 to 6, 22 and 32), so the
     * Alipay result cannot be mistaken for another message.
     */
    public  static final int aplipay_flag = 99;//支付宝
    public  static final int acoutpay_flag = 100;
    IWXAPI api;
    /**
     * Posts a recharge request for the stored user: "101" in success sends code 1 with errormsg,
     * any other value sends code 2, which shows success and closes the screen, and a parse failure
     * sends code 3.
     */
    private void goRecharge(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = m.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = preferences.getString("uid", "");
                String pwd = preferences.getString("pass", "");
                String apiUrl = m.getWebConfig() + "/appuser/json/bondRecharge"+ m.versioncode + uid;
                Util.isOutLog("充值接口",apiUrl,m.isLogOut);
                String result = HttpUtils.doPost(apiUrl,"&pwd="+Util.Urlencode(pwd));
                Message msg = new Message();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = object.getString("errormsg");
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    } else {
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void getPayList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The body carries uid, cost taken from bzm and dopaytype=deposit; the URL is
                // built from mainurl and versioncode.
                String apiUrl = m.mainurl + m.versioncode + "/index.php?c=pay&act=apppaylist&datatype=json";
                String pram = "&uid=" + uid + "&cost=" + bzm + "&dopaytype=deposit&source=app";
                String result = HttpUtils.doPost(apiUrl, pram);
                Util.isOutLog("获取支付列表接口", apiUrl + pram, m.isLogOut);
                try {
                    Message msg = new Message();
                    JSONObject object = new JSONObject(result);
                    // The server reports failure by the string "true" in error, with the reason in
                    // msg; on success msg is an object holding paylist.
                    if (object.getString("error").equals("true")) {
                        String errormsg = object.getString("msg");
                        msg.obj = errormsg;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    } else {
                        object = object.getJSONObject("msg");
                        JSONArray paylist = object.getJSONArray("paylist");
                        // Cleared before refilling, so tapping recharge again replaces the list
                        // instead of adding duplicates.
                        paylistbeans.clear();
                        PayListBean paylistbean;
                        for (int i = 0; i < paylist.length(); i++) {
                            paylistbean = new PayListBean();
                            paylistbean.setName(paylist.getJSONObject(i).getString("name"));
                            paylistbean.setId(paylist.getJSONObject(i).getString("id"));
                            paylistbean.setCode(paylist.getJSONObject(i).getString("code"));
                            paylistbean.setOrderid(paylist.getJSONObject(i).getString("orderid"));
                            paylistbean.setInstall(paylist.getJSONObject(i).getString("install"));
                            paylistbean.setPayto(paylist.getJSONObject(i).getString("payto"));
                            paylistbean.setImgurl(paylist.getJSONObject(i).getString("imgurl"));
                            paylistbean.setChecked("0");
                            // Only the first method starts checked, so goPay has a default. An
                            // empty paylist leaves nothing checked, and goPay then asks the user
                            // to choose.
                            if (i == 0) {
                                paylistbean.setChecked("1");
                            }
                            // After clear, inserting at index i is the same as appending in server
                            // order.
                            paylistbeans.add(i, paylistbean);
                        }
                        msg.arg1 = 6;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * Dims the window to 70% opacity, then shows a focusable, full-width popup at the bottom of
     * the screen that lists paylistbeans and the amount. Both the confirm and close buttons
     * dismiss it and restore full opacity.
     */
    private void getPopwindowforpay() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // 获取视图
        popView = LayoutInflater.from(RechargeActivity.this).inflate(R.layout.activity_waitpay, null);
        popView.setBackgroundColor(0xFFFFFFFF);
        // 1、获取窗口对象popWin，
        // 2、向窗口中填充视图popView
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        // 3、定义元素并设置监听器
        ImageView cancle = (ImageView) popView.findViewById(R.id.img_close);
        TextView sure = (TextView) popView.findViewById(R.id.tv_pay);
        TextView tvpaymoney = (TextView) popView.findViewById(R.id.tv_paymoney);
        ListView listview = (ListView) popView.findViewById(R.id.listview);
        final PayListAdapter adapter1 = new PayListAdapter(context, paylistbeans);
        listview.setAdapter(adapter1);
        tvpaymoney.setText(bzm);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Keeps exactly one item checked: all flags are reset, then the tapped row is set,
                // and the adapter redraws the radio state.
                for (int i = 0; i < paylistbeans.size(); i++) {
                    paylistbeans.get(i).setChecked("0");
                }
                paylistbeans.get(position).setChecked("1");
                adapter1.notifyDataSetChanged();
            }
        });
        // 4、设置popWin参数并显示
        popWin.showAtLocation(close, Gravity.BOTTOM, 0, 0);
        // 5、绑定
        sure.setOnClickListener(new View.OnClickListener() {
            // 绑定：确定
            @Override
            public void onClick(View arg0) {
                // goPay reads the selection synchronously before the popup is dismissed, so the
                // chosen code is already captured.
                goPay();
                popWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            // 绑定：取消
            @Override
            public void onClick(View arg0) {
                popWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Takes the code of the checked method; if several were checked the last one would win, and if
     * none is checked it shows a toast and sends nothing. Otherwise it posts the pay-data request,
     * and the code sent decides the arg1 routing: "alipayapp" gives 22, "weixinapp" gives 32 and
     * "open_acout" gives 42.
     */
    private void goPay() {
        final String cost = bzm;
        String code=null;
        for (int i = 0; i < paylistbeans.size(); i++) {
            if (paylistbeans.get(i).getChecked().equals("1")){
                code = paylistbeans.get(i).getCode();
            }
        }
        if (code==null){
            Toast.makeText(context,"请选择支付方式",Toast.LENGTH_SHORT).show();
        }else {
            // Copied into final locals so the worker thread can capture them after the method
            // returns.
            final String code2 = code;
            final String url = m.mainurl + m.versioncode + "index.php?c=pay&act=paydata&datatype=json";
            final String pram = "&uid=" + uid + "&code=" + code + "&cost=" + cost + "&dopaytype=deposit";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = HttpUtils.doPost(url, pram);
                    Util.isOutLog("确认支付", url + pram, m.isLogOut);
                    try {
                        JSONObject object = new JSONObject(result);
                        // Same error and msg contract as the pay-list call; on success the payload
                        // to forward is msg.info.
                        if (object.getString("error").equals("true")) {
                            Message message = new Message();
                            message.obj = object.getString("msg");
                            message.arg1 = 1;
                            handler.sendMessage(message);
                        } else {
                            JSONObject info = object.getJSONObject("msg").getJSONObject("info");
                            if (code2.equals("alipayapp")) {//支付宝
                                Message message = new Message();
                                message.arg1 = 22;
                                message.obj = info;
                                handler.sendMessage(message);
                            }
                            if (code2.equals("weixinapp")) {//微信支付
                                Message message = new Message();
                                message.arg1 = 32;
                                message.obj = info;
                                handler.sendMessage(message);
                            }
                            if (code2.equals("open_acout")) {
                                Message message = new Message();
                                message.arg1 = 42;
                                message.obj = info;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.arg1 = 3;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }
}
