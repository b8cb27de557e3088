package com.guanghe.wxapi;

/**
 * WeChat settings; the app id is set from the pay data the server hands out.
 */
public class Constants {
    public static String APP_ID = "";
}
