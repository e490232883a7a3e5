/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the answer WeChat gives back to the
 * app's entry activity (type of request and error code; 0 = done, -1 = failed, -2 = cancelled).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
