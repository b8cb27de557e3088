/*
 * Holds process-wide state shared by the screens: the server address and parameter suffix read
 * from string resources in onCreate, the work and login flags, the rider's location and device
 * ids, and a list of open activities that can all be finished together. Screens register with
 * addActivity_, and removeALLActivity_ finishes every registered one and empties the list.
 * getAPNType is static and classifies the current connection from any Context.
 */
package myapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zennetix.ps.R;

import utils.Util;

import java.util.ArrayList;

/**
 * 全局Application：保存登录后的共享状态（开工状态、位置、设备id等）和已打开的Activity列表
 */
public class MyApp extends Application {

    /** 服务器地址（res/values web_config） */
    public String mainurl = "";
    /** 接口名之后拼接的参数（res/values versioncode），调用方在后面追加uid */
    public String versioncode = "";
    /** 是否输出接口日志 */
    public boolean isLogOut = false;
    /** 是否已跳转登录页 */
    public boolean isGoLogin = false;
    /** 是否开工 */
    public boolean work = false;

    /**
     * Registered activities with no duplicates; within this class only removeALLActivity_ empties
     * it, and getActivity hands out this same live list.
     */
    private ArrayList<Activity> activityList = new ArrayList<Activity>();

    private String canUse = "";
    private String time = "";
    private String clerklogo = "";
    private String ordertype = "0";
    private String addr = "";
    private double lat = 0;
    private double lng = 0;
    private String gtId = "";
    private String xmId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Read here so the values are ready before any activity builds a request URL.
        mainurl = getResources().getString(R.string.web_config);
        versioncode = getResources().getString(R.string.versioncode);
    }

    public String getWebConfig() {
        return mainurl;
    }

    public ArrayList<Activity> getActivity() {
        return activityList;
    }

    public void addActivity_(Activity activity) {
        // A second registration of the same activity is ignored, so each is finished once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭所有已打开的Activity
     */
    public void removeALLActivity_() {
        // The loop runs over a copy, so it does not fail if the list changes while activities are
        // finishing.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 退出登录时调用：关闭所有已打开的Activity
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        removeALLActivity_();
    }

    /**
     * 获取当前网络类型：0 没有网络，1 WIFI，2 移动网络，3 其它网络
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as no network.
        if (manager == null) {
            return 0;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        // Any other connected type, such as ethernet, gives 3.
        return 3;
    }

    public String UrlEncode(String str) {
        // Delegates to Util.Urlencode, so a null string becomes an empty string.
        return Util.Urlencode(str);
    }

    public String getAppname() {
        return getResources().getString(R.string.app_name);
    }

    public void setWork(boolean work) {
        this.work = work;
    }

    public String getCanUse() {
        return canUse;
    }

    public void setCanUse(String canUse) {
        this.canUse = canUse;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setClerklogo(String clerklogo) {
        this.clerklogo = clerklogo;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getGtId() {
        return gtId;
    }

    public void setGtId(String gtId) {
        this.gtId = gtId;
    }

    public String getXmId() {
        return xmId;
    }
}
