/*
 * Form for binding a bank card, with a holder-name field, a card-number field and a bank selection
 * row, whose entries are posted to the server. onCreate reads the "flag" extra; when it is "0" the
 * fields are prefilled from a "bundle" extra. In every case getPsInfo then fetches the user's
 * clerk name in the background. Choosing the bank opens CheckKaihuhActivity for a result that
 * fills cardtype. Both network calls run on new threads and report through the shared handler,
 * with msg.arg1 as the code: 1 server error text, 2 bind succeeded, 3 response not parseable as
 * JSON, 4 name fetched.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class BangyhkActivity extends Activity implements View.OnClickListener {
    private ImageView close;
    private EditText bankcard;
    private LinearLayout banktype;
    private TextView pername, cardtype, commit;

    private String flag;
    private String name, num, type;
    /**
     * Used as the request code for the bank picker and matched again in onActivityResult.
     */
    public final static int RESULTCODE = 100;
    /**
     * Supplies the base URL, versioncode and the isLogOut setting for both requests.
     */
    MyApp app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bangdingyhk);
        app = (MyApp) getApplicationContext();
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        initView();
        // Only flag "0" prefills name, number and type; otherwise the fields start empty.
        if (flag.equals("0")) {
            Bundle bundle = intent.getBundleExtra("bundle");
            name = bundle.getString("name", "");
            num = bundle.getString("num", "");
            type = bundle.getString("type", "");
            initData();
        }
        // Runs after any prefill, so when the fetched clerk name arrives (handler case 4) it
        // replaces the prefilled name.
        getPsInfo();
        initListener();
    }

    private void getPsInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Missing uid or pass read as empty strings, and the request is still sent.
                SharedPreferences preferences = getSharedPreferences("userInfo",
                        MODE_PRIVATE);
                String uid = preferences.getString("uid", "");
                String pwd = preferences.getString("pass", "");

                // The URL is base, path, versioncode and uid joined with no separators; the
                // password goes in the body as a URL-encoded "&pwd=" parameter.
                String url = app.getWebConfig()
                        + "/appuser/json/userinfo" + app.versioncode
                        + uid;
                String param = "&pwd=" + Util.Urlencode(pwd);
                String response = HttpUtils.doPost(url, param);
                Log.e(getClass().getName(), "getPsInfo" + url);
                Message msg = new Message();
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // Only "101" and "200" post a message; any other success value posts nothing,
                    // so the screen stays unchanged.
                    if (jsonobject.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = jsonobject.getString("errormsg");
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    } else if (jsonobject.getString("success").equals("200")) {
                        String username = jsonobject.getJSONObject("data")
                                .getJSONObject("userinfo")
                                .getString("clerkname");
                        msg.arg1 = 4;
                        msg.obj = username;
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e1) {
                    // A non-JSON response, or missing "success", "data" or "clerkname" keys, lands
                    // here and is reported as code 3.
                    e1.printStackTrace();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close);
        pername = (TextView) findViewById(R.id.et_pername);
        bankcard = (EditText) findViewById(R.id.et_bankcard);
        cardtype = (TextView) findViewById(R.id.tv_cardtype);
        banktype = (LinearLayout) findViewById(R.id.ll_banktype);
        commit = (TextView) findViewById(R.id.commit);
    }

    private void initData() {
        pername.setText(name);
        bankcard.setText(num);
        cardtype.setText(type);
    }

    private void initListener() {
        close.setOnClickListener(this);
        banktype.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.ll_banktype:
                Intent intent = new Intent(this, CheckKaihuhActivity.class);
                startActivityForResult(intent, RESULTCODE);
                break;
            case R.id.commit:
                 // Checks run in order (empty card number, card number shorter than 16 characters
                 // after trimming, no bank chosen), and each failure shows a toast and returns;
                 // for example, a 15-digit number stops at the second check. commitInfo runs only
                 // when all three pass.
                 if (bankcard.getText().toString().trim().equals("")) {
                    Toast.makeText(BangyhkActivity.this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
                    return;
                } else if (bankcard.getText().toString().trim().length() < 16) {
                    Toast.makeText(BangyhkActivity.this,"请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
                    return;
                } else if (cardtype.getText().toString().trim().equals("")) {
                    Toast.makeText(BangyhkActivity.this, "请选择开户行", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    commitInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created with the no-argument constructor on the activity's main thread, so handleMessage
     * runs there and may touch views that the worker threads must not.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    // The error text "nologin" opens LoginActivity instead of showing a toast.
                    if (msg.obj.toString().equals("nologin")) {
                        System.out.println("未登陆处");
                        Intent intent = new Intent();
                        intent.setClass(app, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(app, msg.obj.toString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 2:
                    Toast.makeText(app, "绑定成功", Toast.LENGTH_SHORT).show();
                    // On success, opens EditBandyhkActivity and finishes this form so Back does
                    // not return to it.
                    Intent intent=new Intent(BangyhkActivity.this,EditBandyhkActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    Toast.makeText(app, R.string.http_Exception, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    String username = (String) msg.obj;
                    pername.setText(username);
                    break;
            }
        }
    };

    private void commitInfo() {
        new Thread(new Runnable() {
            public void run() {
                SharedPreferences preferences = getSharedPreferences(
                        "userInfo", MODE_PRIVATE);
                String uid = preferences.getString("uid", "");
                String pwd = preferences.getString("pass", "");
                String url = app.getWebConfig()
                        + "/appuser/json/bindbank"
                        + app.versioncode
                        + uid;
                // The card number is sent as typed after trimming, while the bank name is
                // URL-encoded.
                String param = "&pwd=" + Util.Urlencode(pwd) + "&cardnum="
                        + bankcard.getText().toString().trim()
                        + "&bankaccount="
                        + Util.Urlencode(cardtype.getText().toString().trim());
                Util.isOutLog("绑定yinhang卡", url, app.isLogOut);
                String response = HttpUtils.doPost(url, param);
                Message msg = new Message();
                try {
                    JSONObject jsonobject;
                    jsonobject = new JSONObject(response);
                    // Same reply handling as getPsInfo: "101" gives code 1, "200" gives code 2,
                    // and any other value posts nothing.
                    if (jsonobject.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = jsonobject.getString("errormsg");
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    } else if (jsonobject.getString("success").equals("200")) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULTCODE:
                // data is null when the picker closes without setting a result, for example on
                // Back; cardtype then keeps its previous text.
                if(null!=data){
                    String kaihuhang = data.getStringExtra("kaihuhang");
                    cardtype.setText(kaihuhang);
                }
                break;
            default:
                break;
        }
    }

}
