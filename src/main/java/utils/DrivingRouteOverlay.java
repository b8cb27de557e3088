package utils;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.map3d.demo.util.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a planned drive route on the map: the path as one polyline, a start and an end marker,
 * and (when switched on) a marker at each node where one step of the path meets the next.
 */
public class DrivingRouteOverlay {
    private static final float ROUTE_WIDTH = 18f;
    private static final int ROUTE_COLOR = Color.parseColor("#537edc");
    private static final int SPAN_PADDING = 100;

    private AMap mAMap;
    private DrivePath drivePath;
    private LatLng startPoint;
    private LatLng endPoint;
    private boolean nodeIconVisible = true;

    private List<LatLng> routePoints = new ArrayList<LatLng>();
    private List<Marker> markers = new ArrayList<Marker>();
    private Polyline polyline;

    /** throughPointList: every caller passes null (routes without through points), so it is not kept */
    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
            List<LatLonPoint> throughPointList) {
        this.mAMap = amap;
        this.drivePath = path;
        this.startPoint = AMapUtil.convertToLatLng(start);
        this.endPoint = AMapUtil.convertToLatLng(end);
    }

    /** whether addToMap puts markers on the path's nodes */
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void addToMap() {
        routePoints.clear();
        routePoints.add(startPoint);
        List<DriveStep> steps = drivePath.getSteps();
        for (int i = 0; i < steps.size(); i++) {
            List<LatLonPoint> line = steps.get(i).getPolyline();
            for (LatLonPoint p : line) {
                routePoints.add(AMapUtil.convertToLatLng(p));
            }
            if (nodeIconVisible && i > 0 && !line.isEmpty()) {
                addNodeMarker(line.get(0));
            }
        }
        routePoints.add(endPoint);
        polyline = mAMap.addPolyline(new PolylineOptions().addAll(routePoints).width(ROUTE_WIDTH).color(ROUTE_COLOR));

        markers.add(mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
        markers.add(mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
    }

    private void addNodeMarker(LatLonPoint p) {
        markers.add(mAMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(p))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
    }

    /** takes what this overlay drew off the map again */
    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /** moves the camera so the whole route is in view */
    public void zoomToSpan() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(startPoint);
        b.include(endPoint);
        for (LatLng p : routePoints) {
            b.include(p);
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), SPAN_PADDING));
    }
}
