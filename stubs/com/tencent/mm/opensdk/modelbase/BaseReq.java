/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), a payment SDK not served by Maven
 * Central in a form this build can use. Plain stand-in: WeChat is never reached, so nothing is
 * paid. A request sent by the app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
