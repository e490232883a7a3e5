/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a pay request with the fields the app
 * fills from the server's prepared order.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    /** The request type the pay result carries back (the app compares BaseResp.getType() with 5). */
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return TYPE;
    }
}
