/*
 * Shows a map with markers and a drive route. onCreate wires up the MapView and a RouteSearch,
 * then showRoute picks points from the intent and starts an asynchronous search whose answer
 * arrives in onDriveRouteSearched. Subclasses override showRoute and reuse toPoint, addMarker,
 * myPosition and searchDriveRoute. The lifecycle overrides at the end forward each activity state
 * change to the MapView.
 */
package com.zennetix.ps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.map3d.demo.util.AMapUtil;
import com.amap.map3d.demo.util.ToastUtil;

import myapp.MyApp;
import utils.DrivingRouteOverlay;

/**
 * Full-screen route map of an order: the shop and the customer with the drive route between them.
 * Extras (all String): shoplat, shoplng, shopname1, cuslat, cuslng (orderid, orderstatus are not needed here).
 * An order without a shop point is routed from the rider's position; opened without an order it shows the
 * rider's own position.
 */
public class RouteActivity extends Activity implements RouteSearch.OnRouteSearchListener {
    private MapView mapView;
    private AMap aMap;
    private RouteSearch mRouteSearch;
    private MyApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        app = (MyApp) getApplicationContext();
        findViewById(R.id.route_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.route_mapview);
        // mapView.onCreate must run before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        mRouteSearch = new RouteSearch(this);
        // The listener is set before showRoute, so the first search already has a receiver for its
        // answer.
        mRouteSearch.setRouteSearchListener(this);
        showRoute(getIntent());
    }

    protected void showRoute(Intent in) {
        // Without a customer point there is nothing to route to, so only the rider's position is
        // shown.
        LatLonPoint cus = toPoint(in.getStringExtra("cuslat"), in.getStringExtra("cuslng"));
        if (cus == null) {
            showMyPosition();
            return;
        }
        addMarker(cus, R.drawable.zhongdian, "顾客");
        LatLonPoint shop = toPoint(in.getStringExtra("shoplat"), in.getStringExtra("shoplng"));
        // Example: shoplat "30.2" and cuslat "30.3" route from shop to customer. shoplat "0" gives
        // null, so the route starts at the rider.
        if (shop != null) {
            addMarker(shop, R.drawable.lorder_icon_qu, in.getStringExtra("shopname1"));
            searchDriveRoute(shop, cus);
        } else {
            LatLonPoint me = myPosition();
            addMarker(me, R.drawable.qidian, "我的位置");
            searchDriveRoute(me, cus);
        }
    }

    /** the rider's last known position */
    protected LatLonPoint myPosition() {
        // Taken from MyApp at call time, so it reflects the latest position stored there.
        return new LatLonPoint(app.getLat(), app.getLng());
    }

    protected void showMyPosition() {
        LatLonPoint me = myPosition();
        addMarker(me, R.drawable.qidian, "我的位置");
        // Zoom 15 centres closely on the rider, since no route will move the camera in this case.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(me), 15));
    }

    protected void addMarker(LatLonPoint point, int iconRes, String title) {
        aMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(point)).title(title)
                .icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    /** drive route from start to end; the answer comes to onDriveRouteSearched */
    protected void searchDriveRoute(LatLonPoint start, LatLonPoint end) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        // The null pass-through points, the null avoid areas and the empty avoid-road string ask
        // for a plain route.
        mRouteSearch.calculateDriveRouteAsyn(
                new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, ""));
    }

    /** a point from String extras; null when missing, not a number or not above 0 (an order without that point) */
    protected static LatLonPoint toPoint(String lat, String lng) {
        if (lat == null || lng == null) {
            return null;
        }
        try {
            double la = Double.parseDouble(lat);
            double lo = Double.parseDouble(lng);
            // Only the latitude is tested. "0.0" or a negative latitude gives null, while any
            // longitude is accepted. Example: ("30.5", "120.1") gives a point and ("0.0", "120.1")
            // gives null.
            return la > 0 ? new LatLonPoint(la, lo) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // A failed search shows its code and leaves only the markers on the map.
        if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastUtil.showerror(getApplicationContext(), errorCode);
            return;
        }
        if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
            return;
        }
        // Only the first returned path is drawn.
        DrivePath drivePath = result.getPaths().get(0);
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(this, aMap, drivePath,
                result.getStartPos(), result.getTargetPos(), null);
        // Hides the icons at each step. zoomToSpan then fits the camera to the whole route.
        overlay.setNodeIconVisibility(false);
        overlay.addToMap();
        overlay.zoomToSpan();
    }

    /**
     * Only drive searches are started here, so the other result callbacks do nothing.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the map. The view must not be used after this call.
        mapView.onDestroy();
    }
}
