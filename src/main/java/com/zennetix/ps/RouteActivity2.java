package com.zennetix.ps;

/**
 * The route map opened from OrderShowActivity's map (same extras and screen as RouteActivity).
 */
public class RouteActivity2 extends RouteActivity {
}
