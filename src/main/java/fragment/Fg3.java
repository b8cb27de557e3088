/*
 * Shows a worker's order statistics: income and order counts for today, this week and this month,
 * plus a total for a chosen date range, or a status card when the account can't take orders.
 * onResume runs checkStatus, which picks a panel from the network type and from MyApp's can-use
 * code and work flag; getSource is called there only for an active account that is at work.
 * getSource and search each post to the server on a new thread, store the parsed figures in
 * fields, and report through the static Handler h with a code in arg1. h then updates the views on
 * the main thread. Both fetches share one 500 ms throttle through lasttime.
 */
package fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetix.ps.LoginActivity;
import com.zennetix.ps.FragmentHostListener;
import com.zennetix.ps.R;

import java.util.Calendar;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * 统计
 */
public class Fg3 extends BaseFragment  {

    /**
     * Static so other classes can post to it, and replaced on each onCreateView; arg1 picks the
     * action: 0 error text, login redirect or suspension card, 1 re-run checkStatus, 2 alert, 3
     * summary figures, 4 fetch failure, 20 search result, 123 retry panel.
     */
    public static Handler h;
    private View view;
    private TextView tv_start, tv_end,tv_day,tv_week,tv_mon,tv_daynum,tv_weeknum,tv_monnum,tv_reload,tv_daydet;
    /**
     * Start ("one") and end ("two") dates from the pickers, with the month zero-based as Calendar
     * gives it; search() sends the label text instead, so these are only logged.
     */
    public int dayone, daytwo, monthone, monthtwo, yearone, yeartwo;
    /**
     * Written by the worker threads in getSource and search and read on the main thread by handler
     * cases 3 and 20; each set of writes finishes before the matching message is sent.
     */
    private String starttime = "", endtime = "",daycost,weekcost,monthcost,daycount,weekcount,monthcount,searchcost,searchcount;
    private ImageView search, img,back;
    private LinearLayout ll2, ll3, ll4,renzheng,data,ll_sb;
    /**
     * Date at view creation; both pickers always open on it, because onDateSet's parameters shadow
     * these fields and picks go to the one/two fields instead.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int minute;

    private TextView statustv1, statustv2;
    private Button statusbt;

    private FragmentHostListener mListener;
    int RED = 0xffff0000;
    MyApp m = null;
    int GRAY = 0xffa5a5a5;
    int i = 0;
    public String message = "";
    /**
     * Copies of MyApp's can-use code and work flag, refreshed on each checkStatus.
     */
    private String canuse = "";
    private boolean checkwork = false;
    /**
     * Time in ms of the last getSource or search call, used by both as a shared throttle.
     */
    private long lasttime = 0;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragmentHostListener. The status buttons call into it for
            // verification, re-verification, work start and calling the service line.
            mListener = (FragmentHostListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName() + " must implements interface MyListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.statistics, container, false);
        m = (MyApp) getActivity().getApplicationContext();
        // initView must run before the date labels and listeners below touch the view fields, and
        // m must be set before any fetch builds its URL.
        initView();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Both ends of the range start at today, so a search without picking dates covers a single
        // day.
        yearone=year;
        monthone=monthOfYear;
        dayone=dayOfMonth;
        yeartwo=year;
        monthtwo=monthOfYear;
        daytwo=dayOfMonth;
        // Calendar months are zero-based, hence +1, and nothing is zero-padded: month index 2 and
        // day 5 give a label ending in -3-5, the same text search() later sends as starttime and
        // endtime.
        tv_start.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
        tv_end.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
        Log.e("Fg3-----","onCreateView");
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.isFastDoubleClick gates every click handler here, so a second tap in quick
                // succession does nothing.
                if (!Util.isFastDoubleClick()) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            yearone = year;
                            monthone = monthOfYear;
                            dayone = dayOfMonth;

                        }
                    }, Fg3.this.year, Fg3.this.monthOfYear,
                            (Fg3.this.dayOfMonth));
                    datePickerDialog.show();
                }
            }
        });
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            yeartwo = year;
                            monthtwo = monthOfYear;
                            daytwo = dayOfMonth;
                        }
                    }, year, monthOfYear, (dayOfMonth));
                    datePickerDialog.show();
                }
            }
        });
        // Reload hides the retry panel ll4, re-evaluates the account state and also posts arg1 5
        // to Fg1.h.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    ll4.setVisibility(View.GONE);
                    checkStatus();
                    Message msg13 = new Message();
                    msg13.arg1 = 5;
                    Fg1.h.sendMessage(msg13);
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    Log.e("yearone", "" + yearone);
                    Log.e("monthone", "" + monthone);
                    Log.e("dayone", "" + dayone);
                    Log.e("yeartwo", "" + yeartwo);
                    Log.e("monthtwo", "" + monthtwo);
                    Log.e("daytwo", "" + daytwo);
                    search();
                }
            }
        });
        // Leaves search mode: case 20 hid ll2 and ll3 and reused the day row for the range total,
        // so this brings them back, resets the label to today's income and refetches the summary,
        // which case 3 writes back into the day row.
        ll_sb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(!Util.isFastDoubleClick()){
                   ll2.setVisibility(View.VISIBLE);
                   ll3.setVisibility(View.VISIBLE);
                   ll_sb.setVisibility(View.GONE);
                   tv_daydet.setText("今日收入");
                   getSource();
                   }}
        });
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies can arrive after the fragment has detached; with no activity the message
                // is dropped, since every case needs a Context.
                if(getActivity() != null){
                switch (msg.arg1) {
                    case 0:
                        // Every arg1 0 sent in this class carries obj: the literal nologin, or the
                        // server's errormsg. An errormsg equal to the suspended text gets the same
                        // card as can-use code 2 in checkStatus, and any other text is shown as a
                        // toast.
                        if (msg.obj.toString().equals("nologin")) {
                            System.out.println("未登陆处");
                            Intent intent = new Intent();
                            // 指定intent要启动的类
                            intent.setClass(getActivity(), LoginActivity.class);
                            // 启动一个新的Activity
                            startActivity(intent);
                        } else if(msg.obj.toString().equals("停用")){
                            data.setVisibility(View.GONE);
                            renzheng.setVisibility(View.VISIBLE);
                            resetstatus();
                            statustv1.setTextColor(getContext().getResources().getColor(R.color.orangetingyong));
                            statustv1.setText("您已被停用");
                            statustv2.setText("请联系客服，取消停用，即可正常接单");
                            statusbt.setText("联系客服");
                            img.setImageResource(R.drawable.icon_stopuser);
                            statusbt.setVisibility(View.VISIBLE);
                            statusbt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!Util.isFastDoubleClick()){
                                        mListener.TelServer();}
                                }
                            });
                        }
                        else {
                            Toast.makeText(
                                    getActivity(),
                                    msg.obj.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        checkStatus();
                        break;
                    case 2:
                        Util.alertdialog(getActivity(), "登陆返回信息", "登陆成功");
                        break;
                    // Writes the figures that the worker thread stored in the fields before it sent
                    // this message.
                    case 3:
                        // Values are shown as the server sent them, with only a currency sign put
                        // before each cost.
                        tv_day.setText("￥"+daycost);
                        tv_daynum.setText(daycount);
                        tv_week.setText("￥"+weekcost);
                        tv_weeknum.setText(weekcount);
                        tv_mon.setText("￥"+monthcost);
                        tv_monnum.setText(monthcount);

                        break;
                    case 4:
                        try{
                        Util.alertdialog(getActivity(), "数据获取失败", "将检查网络连接或者联系客服");}
                        catch (Exception e){}
                        break;
                    // Sent by getSource when the reply is the string timeout: hides the data panel
                    // and shows the retry panel.
                    case 123:
                        data.setVisibility(View.GONE);
                        ll4.setVisibility(View.VISIBLE);
                        break;
                    // Search result: hides the week and month rows, reuses the day row for the
                    // range total and count under a plain income label, and shows ll_sb as the way
                    // back.
                    case 20:
                        ll2.setVisibility(View.GONE);
                        ll3.setVisibility(View.GONE);
                        ll_sb.setVisibility(View.VISIBLE);
                        tv_day.setText("￥"+searchcost);
                        tv_daynum.setText(searchcount);
                        tv_daydet.setText("收入");

                        break;
                }}
            }
        };
        return view;
    }


    /**
     * Binds every view field from the inflated layout; it reads this.view, so it must follow the
     * inflate in onCreateView.
     */
    private void initView() {
        this.tv_start = ((TextView) this.view.findViewById(R.id.tv_starttimte));
        this.tv_end = ((TextView) this.view.findViewById(R.id.tv_endtimte));
        this.tv_day = ((TextView) this.view.findViewById(R.id.day));
        this.tv_daynum = ((TextView) this.view.findViewById(R.id.daynum));
        this.tv_week = ((TextView) this.view.findViewById(R.id.week));
        this.tv_weeknum = ((TextView) this.view.findViewById(R.id.weeknum));
        this.tv_mon = ((TextView) this.view.findViewById(R.id.mon));
        this.tv_monnum = ((TextView) this.view.findViewById(R.id.monnum));
        this.tv_daydet = ((TextView) this.view.findViewById(R.id.daydet));
        this.search = ((ImageView) this.view.findViewById(R.id.tv_search));
        this.ll2 = ((LinearLayout) this.view.findViewById(R.id.sta_ll2));
        this.ll3 = ((LinearLayout) this.view.findViewById(R.id.sta_ll3));
        this.ll4 = ((LinearLayout) this.view.findViewById(R.id.ll4));
        this.ll_sb = ((LinearLayout) this.view.findViewById(R.id.ll_sb));
        this.renzheng=((LinearLayout) this.view.findViewById(R.id.ll_renzheng));
        this.data=((LinearLayout) this.view.findViewById(R.id.ll_data));
        this.img = ((ImageView) this.view.findViewById(R.id.img));
        this.statustv1 = ((TextView) this.view.findViewById(R.id.tv1));
        this.statustv2 = ((TextView) this.view.findViewById(R.id.tv2));
        this.statusbt = ((Button) this.view.findViewById(R.id.btstatus));
        this.tv_reload = ((TextView) this.view.findViewById(R.id.tv_reload));
    }


    /**
     * Fetches the period summary. On a worker thread it reads uid and pass, posts to dispatchtj
     * and turns the reply into one handler message. A success of 101 sends errormsg as code 0, a
     * null data field sends code 2, and otherwise data.tj supplies the six figures for code 3. A
     * reply that isn't JSON or lacks a key throws JSONException and sends code 4.
     */
    public void getSource() {
        long time = System.currentTimeMillis();
        Log.e("lasttime4444444444444", "" + lasttime);
        Log.e("time444444444444444", "" + time);
        // A call within 500 ms of the last one is dropped but still moves lasttime, so with taps
        // 300 ms apart only the first starts a fetch.
        if ((time - lasttime) < 500) {
            Log.e("time3333333333", "" + time);
            lasttime = time;
        } else {
            lasttime = time;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Message msg = new Message();
                    System.out.println("开始抓取数据---");
                    // Preferences are reached through getActivity on the worker thread, so the
                    // fragment must still be attached when the thread runs.
                    SharedPreferences preferences = getActivity().getSharedPreferences("userInfo",
                            Context.MODE_PRIVATE);
                    // 使用getString方法获得value，注意第2个参数是value的默认值
                    String account = preferences.getString("uid", "");
                    String password = preferences.getString("pass", "");
                    if (account != null && !account.equals("")) {
                        // uid and pass come from the "userInfo" preferences; an empty uid skips
                        // the request and sends message 0.
                        String url = m.getWebConfig() + "/appuser/json/dispatchtj" + m.versioncode+account;
                        // Only the password goes in the form body, URL-encoded; the version code
                        // and uid are appended to the path string as they are.
                        String pram = "&pwd=" + Util.Urlencode(password);
                        String str = HttpUtils.doPost(url, pram);
                        // The logged URL masks the password.
                        Util.isOutLog("统计数据fragment", url + "&pwd=***", m.isLogOut);
                        // A timeout reply is checked before parsing and sends code 123 instead.
                        if ("timeout".equals(str)){
                            Message msg23 = new Message();
                            msg23.arg1 = 123;
                            h.sendMessage(msg23);
                        } else {
                        try {
                            JSONObject json = new JSONObject(str);
                            if (json.getString("success").equals("101")) {
                                Util.dismisDialog();
                                msg.obj = json.getString("errormsg");
                                msg.arg1 = 0;
                                h.sendMessage(msg);
                            } else if (json.isNull("data")) {
                                Util.dismisDialog();
                                msg.arg1 = 2;
                                h.sendMessage(msg);
                            } else {
                                if (!json.isNull("data")) {
                                    message = json.getString("data");
                                }
                                System.out.println("转换数据");
                                // Each key is read with getString, so a missing one throws before
                                // code 3 is sent and ends as code 4; the handler never shows a
                                // partly filled set.
                                JSONObject js = json.getJSONObject("data").getJSONObject("tj");
                                    daycost = js.getString("todaycost");
                                daycount = js.getString("todaycounts");
                                weekcost = js.getString("weekcost");
                                weekcount = js.getString("weekcounts");
                                monthcost = js.getString("yuechcost");
                                monthcount = js.getString("yuecounts");
                                System.out.println("返回数据结束");
                                Util.dismisDialog();
                                System.out.println("关闭提示");
                                    msg.arg1 = 3;
                                h.sendMessage(msg);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.dismisDialog();
                            msg.arg1 = 4;
                            h.sendMessage(msg);
                        }
                        }
                    } else {
                        Util.dismisDialog();
                        msg.obj = "nologin";
                        msg.arg1 = 0;
                        h.sendMessage(msg);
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
     * Same request as getSource, plus starttime and endtime taken from the two date labels; the
     * reply's data.tj gives searchcost and searchcounts for handler code 20. There is no timeout
     * branch here, so a timeout reply reaches the JSON parser and ends as code 4. It shares
     * getSource's throttle, so a search within 500 ms of a summary fetch is dropped.
     */
    public void search() {
        long time = System.currentTimeMillis();
        Log.e("lasttime4444444444444", "" + lasttime);
        Log.e("time444444444444444", "" + time);
        if ((time - lasttime) < 500) {
            Log.e("time3333333333", "" + time);
            lasttime = time;
        } else {
            lasttime = time;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Message msg = new Message();
                    System.out.println("开始抓取数据---");
                    SharedPreferences preferences = getActivity().getSharedPreferences("userInfo",
                            Context.MODE_PRIVATE);
                    // 使用getString方法获得value，注意第2个参数是value的默认值
                    String account = preferences.getString("uid", "");
                    String password = preferences.getString("pass", "");
                    if (account != null && !account.equals("")) {
                        // The label text, not the one/two date fields, is what gets sent; the
                        // labels are read here on the worker thread.
                        starttime=tv_start.getText().toString();
                        endtime=tv_end.getText().toString();
                        String url = m.getWebConfig() + "/appuser/json/dispatchtj" + m.versioncode+account;
                        String pram = "&pwd=" + Util.Urlencode(password) +"&starttime=" + starttime +"&endtime=" + endtime ;
                        Util.isOutLog("统计数据fragment搜索", url + "&pwd=***&starttime=" + starttime + "&endtime=" + endtime, m.isLogOut);
                        String str = HttpUtils.doPost(url, pram);
                        try {
                            JSONObject json = new JSONObject(str);
                            // Reply handling matches getSource: 101 sends errormsg as code 0, and
                            // a null data field sends code 2.
                            if (json.getString("success").equals("101")) {
                                Util.dismisDialog();
                                msg.obj = json.getString("errormsg");
                                msg.arg1 = 0;
                                h.sendMessage(msg);
                            } else if (json.isNull("data")) {
                                Util.dismisDialog();
                                msg.arg1 = 2;
                                h.sendMessage(msg);
                            } else {
                                if (!json.isNull("data")) {
                                    message = json.getString("data");
                                }
                                System.out.println("转换数据");
                                JSONObject js = json.getJSONObject("data").getJSONObject("tj");
                                searchcost = js.getString("searchcost");
                                searchcount = js.getString("searchcounts");
                                System.out.println("返回数据结束");
                                Util.dismisDialog();
                                System.out.println("关闭提示");
                                msg.arg1 = 20;
                                h.sendMessage(msg);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.dismisDialog();
                            msg.arg1 = 4;
                            h.sendMessage(msg);
                        }
                    } else {
                        Util.dismisDialog();
                        msg.obj = "nologin";
                        msg.arg1 = 0;
                        h.sendMessage(msg);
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
     * Shows one of three areas: ll4 retry, the renzheng status card, or the data panel. Only an
     * active account that is at work reaches getSource. A can-use code other than 0 to 4 leaves
     * the views as they were.
     */
    private void checkStatus() {
        // A getAPNType of 0 takes priority over every account state and shows only the retry
        // panel.
        if (MyApp.getAPNType(getActivity()) == 0) {
            ll4.setVisibility(View.VISIBLE);
            data.setVisibility(View.GONE);
            renzheng.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
        }else{
        canuse=m.getCanUse();
        checkwork=m.work;
        // Code 0: identity not yet verified; the button hands off to the host's Renzheng.
        if (canuse.equals("0")) {
            data.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
            renzheng.setVisibility(View.VISIBLE);
            resetstatus();
            statustv1.setText("尚未认证身份");
            statustv2.setText("只有通过身份验证，才可进行抢单");
            statusbt.setVisibility(View.VISIBLE);
            statusbt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Util.isFastDoubleClick()){
                        mListener.Renzheng();}
                }
            });
        } else if (canuse.equals("1")) {
            // Code 1: at work, it shows the data panel and fetches figures; off work, it shows the
            // start-work card instead.
            if (checkwork) {
                data.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.GONE);
                renzheng.setVisibility(View.GONE);
                getSource();
            } else {
                data.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                renzheng.setVisibility(View.VISIBLE);
                statustv1.setText("您当前处于收工状态");
                statustv2.setText("收工时将不会收到新订单提示！");
                statusbt.setText("马上开工");
                img.setImageResource(R.drawable.iconshougong);
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The start-work button repeats the network check, then asks the host to
                        // start work and re-runs checkStatus, which reads MyApp's work flag as it
                        // stands after NoticeWork returns.
                        if (MyApp.getAPNType(getActivity()) == 0) {
                            ll4.setVisibility(View.VISIBLE);
                            data.setVisibility(View.GONE);
                            renzheng.setVisibility(View.GONE);
                            ll3.setVisibility(View.GONE);
                            ll2.setVisibility(View.GONE);
                        }else {
                            if (!Util.isFastDoubleClick()) {
                                mListener.NoticeWork();
                                checkStatus();

                            }
                        }
                    }
                });
            }

        } else if (canuse.equals("2")) {
            // Code 2: suspended; same card as handler case 0 shows for the suspended text, with a
            // button that calls the service line.
            data.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
            renzheng.setVisibility(View.VISIBLE);
            resetstatus();
            statustv1.setTextColor(getContext().getResources().getColor(R.color.orangetingyong));
            statustv1.setText("您已被停用");
            statustv2.setText("请联系客服，取消停用，即可正常接单");
            statusbt.setText("联系客服");
            img.setImageResource(R.drawable.icon_stopuser);
            statusbt.setVisibility(View.VISIBLE);
            statusbt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Util.isFastDoubleClick()){
                        mListener.TelServer();}
                }
            });

        } else if (canuse.equals("3")) {
            // Code 3: verification under review; the button is hidden, so the card offers no
            // action.
            data.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
            renzheng.setVisibility(View.VISIBLE);
            resetstatus();
            statustv1.setText("认证中，等待审核");
            statustv2.setText("只有通过身份验证，才可进行抢单");
            statusbt.setVisibility(View.GONE);
        } else if (canuse.equals("4")) {
            // Code 4: verification failed; the reason shown comes from the erronreason preference,
            // empty if absent, and the button starts verification again.
            String reason = getActivity().getSharedPreferences("userInfo",
                    Context.MODE_PRIVATE).getString("erronreason", "");
            data.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
            renzheng.setVisibility(View.VISIBLE);
            resetstatus();

            statustv1.setText("认证失败");
            statustv2.setText(reason);
            // resetstatus clears only text and icon, so this orange colour, like the one set on
            // statustv1 for code 2, stays on later cards until something sets it again.
            statustv2.setTextColor(getActivity().getResources().getColor(R.color.orangetingyong));
            statusbt.setText("重新认证");
            statusbt.setVisibility(View.VISIBLE);
            statusbt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Util.isFastDoubleClick()){
                        mListener.ReRenzheng();}
                }
            });
        }
    }}

    /**
     * Clears both status lines and restores the default verification icon before a branch fills in
     * its own; text colours are left untouched.
     */
    private void resetstatus(){
        statustv1.setText("");
        statustv2.setText("");
        img.setImageResource(R.drawable.home_icon_renz);
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Fg3-----","onResume");
        // Status is re-evaluated on every resume, which also refetches the summary whenever the
        // account is active and at work.
        checkStatus();
    }
}
