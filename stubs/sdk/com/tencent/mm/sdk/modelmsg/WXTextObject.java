// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXTextObject (a text message body).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
    public String text;
}
