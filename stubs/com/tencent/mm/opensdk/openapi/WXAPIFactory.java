/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which replaces the WeChat app and its
 * pay service. Billing stand-in: there is no WeChat on this device, so registering succeeds but
 * no request is delivered (sendReq answers false) and no intent carries a WeChat answer
 * (handleIntent answers false): nothing is ever paid.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(appId);
    }

    private static class StandInApi implements IWXAPI {
        private String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
