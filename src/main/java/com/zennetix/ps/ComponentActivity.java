package com.zennetix.ps;

import android.content.Intent;

import com.amap.api.services.core.LatLonPoint;

/**
 * Navigation map from OrderShowActivity: the drive route from the rider (extras qilat, qilng) to the shop or
 * the customer (zhonglat, zhonglng). An unknown start ("0.0") falls back to the rider's last known position.
 */
public class ComponentActivity extends RouteActivity {

    @Override
    protected void showRoute(Intent in) {
        LatLonPoint end = toPoint(in.getStringExtra("zhonglat"), in.getStringExtra("zhonglng"));
        if (end == null) {
            showMyPosition();
            return;
        }
        LatLonPoint start = toPoint(in.getStringExtra("qilat"), in.getStringExtra("qilng"));
        if (start == null) {
            start = myPosition();
        }
        addMarker(start, R.drawable.qidian, "起点");
        addMarker(end, R.drawable.zhongdian, "终点");
        searchDriveRoute(start, end);
    }
}
