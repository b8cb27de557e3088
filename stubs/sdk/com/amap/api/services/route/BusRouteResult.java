// Stand-in for the AMap search SDK's com.amap.api.services.route.BusRouteResult (a type in the listener only; never produced here).
package com.amap.api.services.route;

public class BusRouteResult extends RouteResult {
    BusRouteResult() {
        super(null, null);
    }
}
