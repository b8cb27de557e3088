// Stand-in for the AMap search SDK's com.amap.api.services.core.AMapException (its result codes).
package com.amap.api.services.core;

public class AMapException extends Exception {
    /** the search succeeded */
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** the query lacks a start or end point */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
