// Stand-in for the AMap search SDK's com.amap.api.services.route.RideRouteResult (a type in the listener only; never produced here).
package com.amap.api.services.route;

public class RideRouteResult extends RouteResult {
    RideRouteResult() {
        super(null, null);
    }
}
