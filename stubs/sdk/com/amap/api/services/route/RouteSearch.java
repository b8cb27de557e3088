// Stand-in for the AMap search SDK's com.amap.api.services.route.RouteSearch (drive route planning).
// No route server here: a drive path runs in straight legs from the start through the via points to the end;
// leg lengths are great-circle distances and times come from a fixed town driving speed.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    /** drive mode: the default strategy */
    public static final int DrivingDefault = 0;

    private static final double EARTH_RADIUS_M = 6371000.0;
    /** 30 km/h in metres per second */
    private static final double SPEED_M_PER_S = 30000.0 / 3600.0;

    private OnRouteSearchListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Plans the route and answers on the main thread through onDriveRouteSearched. */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final FromAndTo fromAndTo = query.getFromAndTo();
        final DriveRouteResult result;
        final int code;
        if (fromAndTo == null || fromAndTo.getFrom() == null || fromAndTo.getTo() == null) {
            result = null;
            code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        } else {
            List<LatLonPoint> points = new ArrayList<LatLonPoint>();
            points.add(fromAndTo.getFrom());
            if (query.getPassedByPoints() != null) {
                points.addAll(query.getPassedByPoints());
            }
            points.add(fromAndTo.getTo());
            List<DrivePath> paths = new ArrayList<DrivePath>();
            paths.add(drivePath(points));
            result = new DriveRouteResult(fromAndTo.getFrom(), fromAndTo.getTo(), paths);
            code = AMapException.CODE_AMAP_SUCCESS;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, code);
                }
            }
        });
    }

    private static DrivePath drivePath(List<LatLonPoint> points) {
        List<DriveStep> steps = new ArrayList<DriveStep>();
        double total = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLonPoint a = points.get(i);
            LatLonPoint b = points.get(i + 1);
            double d = distance(a, b);
            List<LatLonPoint> line = new ArrayList<LatLonPoint>();
            line.add(a);
            line.add(b);
            steps.add(new DriveStep(line));
            total += d;
        }
        return new DrivePath(steps, (float) total, Math.round(total / SPEED_M_PER_S));
    }

    /** great-circle distance in metres (haversine) */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public static class FromAndTo {
        private LatLonPoint from;
        private LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private FromAndTo fromAndTo;
        private List<LatLonPoint> passedByPoints;

        /** The straight-leg planner has one strategy and no roads, so mode and the areas / road to avoid are not used. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }
}
