// Stand-in for the AMap search SDK's com.amap.api.services.route.RouteSearch (drive route planning).
// No route server here: a drive path runs in straight legs from the start through the via points to the end.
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
        // Each pair of neighbouring points becomes one step with a two-point polyline, so a start,
        // one via point and an end give two steps. The SDK returns steps whose polylines follow
        // the roads.
        for (int i = 0; i + 1 < points.size(); i++) {
            List<LatLonPoint> line = new ArrayList<LatLonPoint>();
            line.add(points.get(i));
            line.add(points.get(i + 1));
            steps.add(new DriveStep(line));
        }
        return new DrivePath(steps);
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
