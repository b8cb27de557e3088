package aplipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import utils.Util;

/**
 * Builds the signed Alipay order string (mobile.securitypay.pay) from the merchant data the server hands out.
 */
public class AplipayConfig {
    private String partner;
    private String seller;
    private String rsaPrivate;
    private String notifyUrl;

    /** rsaPublic (Alipay's public key, for checking answers) is not needed to build an order. */
    public void setPARTNER(String partner, String seller, String rsaPrivate, String rsaPublic, String notifyUrl) {
        this.partner = partner;
        this.seller = seller;
        this.rsaPrivate = rsaPrivate;
        this.notifyUrl = notifyUrl;
    }

    /**
     * The order with its RSA (SHA1withRSA) signature appended: ...&sign="url-encoded base64"&sign_type="RSA".
     */
    public String OrderStr(String orderid, String paytype, String cost) throws Exception {
        String orderInfo = getOrderInfo(orderid, paytype, cost);
        String sign = Util.Urlencode(sign(orderInfo));
        return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
    }

    private String getOrderInfo(String orderid, String paytype, String cost) {
        String orderInfo = "partner=" + "\"" + partner + "\"";
        orderInfo += "&seller_id=" + "\"" + seller + "\"";
        orderInfo += "&out_trade_no=" + "\"" + orderid + "\"";
        orderInfo += "&subject=" + "\"" + paytype + "\"";
        orderInfo += "&body=" + "\"" + paytype + "\"";
        orderInfo += "&total_fee=" + "\"" + cost + "\"";
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    /** signs with the PKCS8 base64 private key */
    private String sign(String content) throws Exception {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
