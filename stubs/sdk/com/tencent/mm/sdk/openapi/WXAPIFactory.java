// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (billing stand-in: there is no WeChat app
// here, so registering fails and no request, payments included, is ever delivered; nothing is paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "WeChat is not installed; app " + id + " not registered");
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i(TAG, "WeChat is not installed; " + req.getClass().getSimpleName() + " not sent, nothing paid");
                return false;
            }
        };
    }
}
