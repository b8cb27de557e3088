// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing stand-in: it never takes money, every payment
// answers unpaid). The result string has the SDK's shape "resultStatus={..};memo={..};result={..}".
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    /** the order could not be paid */
    private static final String STATUS_FAILED = "4000";
    /** the user left the payment without paying */
    private static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** Blocking; call it off the main thread. There is no Alipay wallet here, so nothing is ever paid. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={" + STATUS_FAILED + "};memo={订单信息为空};result={}";
        }
        return "resultStatus={" + STATUS_CANCELLED + "};memo={用户取消支付};result={}";
    }
}
