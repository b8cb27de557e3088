// Stand-in for the AMap search SDK's com.amap.api.services.route.WalkRouteResult (a type in the listener only; never produced here).
package com.amap.api.services.route;

public class WalkRouteResult extends RouteResult {
    WalkRouteResult() {
        super(null, null);
    }
}
