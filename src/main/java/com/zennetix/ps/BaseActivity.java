/*
 * Base FragmentActivity for screens. onCreate starts GhNoticeService when it is not among the
 * running services, loads uid, pass and the saved color settings from SharedPreferences into
 * static fields, and colors the status bar with the saved color. The header helpers look up fixed
 * ids (tv_title, imv_back, llay_more) inside a header view passed in by the subclass, so that
 * layout must contain them. getResources applies a default Configuration on every call, and two
 * helpers scan the running services for a class name.
 */
package com.zennetix.ps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gh.ts.GhNoticeService;

import java.util.List;

import myapp.MyApp;

import utils.DensityUtil;
import utils.StatusBarUtil;

public class BaseActivity extends FragmentActivity {
    /**
     * These fields are static and shared by every instance; each onCreate overwrites them with the
     * latest stored values.
     */
    public static String account1 = "";
    public static String password1 = "";
    /**
     * onCreate replaces this initial value with the stored "color" entry, or an empty string if
     * none is stored, so the initializer only holds before the first onCreate.
     */
    public static String color1 = "#ff6e6e";
    public static String colorName1 = "";
    public SharedPreferences preferences1 = null;
    public SharedPreferences colorPreferences1 = null;
    public static MyApp myApp;
    public Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        context = BaseActivity.this;

        //查询本地服务是否运行  不运行的情况下  开启服务
        boolean isLocalServiceWork = isServiceWork(context, "com.gh.ts.GhNoticeService");
        Log.e("服务是否开启onCreate", isLocalServiceWork + "   服务");
        if (!isLocalServiceWork) {
            Log.e("开启服务onCreate", "   开启服务");
            Intent socketIntent = new Intent();
            socketIntent.setClass(context, GhNoticeService.class);
            startService(socketIntent);
        }

        preferences1 = getSharedPreferences("userInfo", MODE_PRIVATE);
        colorPreferences1 = getSharedPreferences("colors", MODE_PRIVATE);
        account1 = preferences1.getString("uid", "");
        password1 = preferences1.getString("pass", "");
        color1 = colorPreferences1.getString("color", "");
        colorName1 = colorPreferences1.getString("colorName", "");
        StatusBarUtil.setWindowStatusBarColor(this, color1);
    }

    /**
     * 设置头部标题
     */
    public void setHeaderTitle(View headerView, String title) {
        TextView tv = (TextView) headerView.findViewById(R.id.tv_title);

        // A null title clears the text instead of passing null to setText.
        if (title == null) {
            tv.setText("");
        } else {
            tv.setText(title);
        }
        tv.setGravity(Gravity.CENTER);
    }

    /**
     * 设置头部左边图片的点击监听
     */
    public void setHeaderLeftImage(View headerView, OnClickListener listen) {
        ImageView iv = (ImageView) headerView.findViewById(R.id.imv_back);
        // With a null listener the ImageView keeps whatever listener it already had.
        if (listen != null) {
            iv.setOnClickListener(listen);
        }
    }

    /**
     * 隐藏头部左边图片
     */
    public void setHeaderLeftImageDismiss(View headerView) {
        ImageView iv = (ImageView) headerView.findViewById(R.id.imv_back);
        iv.setVisibility(View.GONE);
    }

    /**
     * 设置头部左边图片
     */
    public void setHeaderLeftImage(View headerView, int resId,
                                   OnClickListener listen) {
        ImageView iv = (ImageView) headerView.findViewById(R.id.imv_back);
        iv.setImageResource(resId);
        if (listen != null) {
            iv.setOnClickListener(listen);
        }
    }

    /**
     * 设置头部右边图片
     */
    public void setHeaderRightImage(View headerView, int resId,
                                    OnClickListener listen) {
        // Each call appends a new 24dp by 24dp icon to llay_more and nothing removes earlier ones,
        // so calling twice shows two icons.
        LinearLayout view = (LinearLayout) headerView
                .findViewById(R.id.llay_more);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.height = DensityUtil.dip2px(this, 24);
        lp.width = DensityUtil.dip2px(this, 24);
        ImageView iv = new ImageView(this);
        iv.setImageResource(resId);
        iv.setLayoutParams(lp);
        if (listen != null) {
            iv.setOnClickListener(listen);
        }
        view.addView(iv);
    }

    /**
     * 设置头部右边文字
     */
    public void setHeaderRightText(View headerView, String title,
                                   OnClickListener listen) {
        LinearLayout view = (LinearLayout) headerView
                .findViewById(R.id.llay_more);
        // The view is added at 14sp in white; the overload below takes a color resource id
        // instead, resolved through ContextCompat.
        TextView iv = new TextView(this);
        iv.setText(title);
        iv.setTextSize(14);
        iv.setTextColor(Color.WHITE);
        if (listen != null) {
            iv.setOnClickListener(listen);
        }
        view.addView(iv);
    }

    /**
     * 设置头部右边文字
     */
    public void setHeaderRightText(View headerView, int resId, String title,
                                   OnClickListener listen) {
        LinearLayout view = (LinearLayout) headerView
                .findViewById(R.id.llay_more);
        TextView iv = new TextView(this);
        iv.setText(title);
        iv.setTextSize(14);
        iv.setTextColor(ContextCompat.getColor(this, resId));
        if (listen != null) {
            iv.setOnClickListener(listen);
        }
        view.addView(iv);
    }

    @Override
    public Resources getResources() {

        Resources res = super.getResources();
        // A fresh Configuration reset to defaults is applied before every return, so values such
        // as fontScale read as 1.0 whatever the system setting is.
        Configuration config = new Configuration();// 将配置设置为默认值
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 判断服务是否开启
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Inspects at most 100 running services; an empty list returns false at once.
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningServiceInfo> myList = myAM
                .getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * 判断服务是否运行
     */
    public static boolean isServiceRun(Context mContext, String className) {

        boolean isRun = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Same name check as isServiceWork, but static, capped at 40 services, and with no
        // separate empty-list check, since the loop simply does not run.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(40);
        int size = serviceList.size();
        for (int i = 0; i < size; i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }

}
