/*
 * Loads one notice by id and shows its title, time and HTML body on this screen. onCreate
 * registers the screen with MyApp, reads the "id" extra, assigns the static Handler h and only
 * then calls getorder. getorder posts to the server on a worker thread, stores title, time and
 * content in fields, and signals h with a code in arg1. h runs on the main thread, either filling
 * the views or showing a toast.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class NoticdeActivity extends Activity{

    private Context context;
    /**
     * Static, so it holds the handler of the latest instance to run onCreate; the worker thread
     * reads it only when the reply arrives, so it must be assigned before getorder is called.
     */
    public static Handler h;
    String id;
    ListView lv;
    /**
     * Written by the worker thread just before it sends message 2; read only by the handler's case
     * 2, so the values are in place before the views read them.
     */
    String title,time,content;

    MyApp m=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticdetail);

        context=this;

        //管理Activity
        m = (MyApp) getApplicationContext();
        // Adds this screen to the activity list that MyApp returns; nothing in this class removes
        // it.
        ArrayList<Activity> activityList = m.getActivity();
        activityList.add(this);

        Intent intent=this.getIntent();
        // If the extra is missing, id is null and string concatenation in getorder sends the text
        // "null" as the id.
        id=intent.getStringExtra("id");
        ll=(LinearLayout)findViewById(R.id.closebtn);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        h = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // arg1 picks the outcome: 1 shows the server's error text, 2 fills the views from
                // the fields, 4 reports a parse failure, and 10 shows a fixed success toast.
                switch (msg.arg1) {
                    case 10:
                        Toast.makeText(context,"提交成功",Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        TextView tit=(TextView)findViewById(R.id.title);
                        tit.setText(title);
                        TextView ti=(TextView)findViewById(R.id.time);
                        ti.setText(time);
                        WebView wb=(WebView)findViewById(R.id.con);
                        wb.getSettings().setDefaultTextEncodingName("UTF-8") ;
                        // The body is rendered as an HTML string with a null base URL, so relative
                        // links in it have no base to resolve against.
                        wb.loadDataWithBaseURL(null, content,"text/html", "utf-8", null);

                        wb.setWebViewClient(new WebViewClient());
                        break;
                    case 4:
                        Toast.makeText(context,"数据获取失败,将检查网络连接或者联系客服",Toast.LENGTH_SHORT).show();
                    default:
                }
            }
        };
        // Must run after h is assigned, because the thread posts through h.
        getorder();
    }
    private LinearLayout ll;
    private void getorder(){
        new Thread(){
            public void run() {
                super.run();
                SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = preferences.getString("uid", "");
                String pwd = preferences.getString("pass", "");
                // uid is appended directly after versioncode, so the URL ends with the user id;
                // pwd and id go in the POST body.
                String apiUrl = m.getWebConfig() + "/news/json/one" + m.versioncode + uid;
                String pram = "&pwd=" + Util.Urlencode(pwd) + "&id=" + id;
                String result = HttpUtils.doPost(apiUrl, pram);
                Message msg = new Message();
                try {
                    System.out.println(result);
                    JSONObject object = new JSONObject(result);
                    // Only the value "101" takes the error branch; any other "success" value is
                    // treated as a hit and reads data.info.
                    if (object.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = object.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        // A missing data, info, title, addtime or content key throws JSONException
                        // and ends in message 4 instead of 2.
                        object=object.getJSONObject("data").getJSONObject("info");
                        title=object.getString("title");
                        time=object.getString("addtime");
                        content=object.getString("content");
                        msg.arg1 = 2;
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 4;
                    h.sendMessage(msg);
                }
            }

            public synchronized void start() {
                super.start();
            }
        }.start();
    }
}
