/*
 * Keeps the WeChat API handle and the order number of the latest pay request. register must run
 * first, because wxApi is assigned only there and both sendPayRequest overloads send through it.
 * Each overload copies its input into a PayReq, records the order number for getOrderNo, and then
 * sends.
 */
package ht.sview.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ht.svbase.util.UIHelper;
import ht.sview.pay.bean.WXPayBean;

import java.util.Map;

public class PayManager2 {

    public static final int WX_ERR_USER_CANCEL = -2;
    public static final int WX_ERR_OK = 0;
    public static final int WX_ERR_COMM = -1;
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Keys that the map form of sendPayRequest reads; callers must use exactly these names.
     */
    public static final String KEY_APPID = "appid";
    public static final String KEY_ORDER_NO = "orderno";
    public static final String KEY_NONCE_STR = "noncestr";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_PARTNER_ID = "partnerid";
    public static final String KEY_PREPAY_ID = "prepayid";
    public static final String KEY_SIGN = "sign";

    private IWXAPI wxApi;
    private static PayManager2 instance;
    /**
     * Empty until the first send; each send overwrites it, so it holds the last requested order
     * whether or not that payment succeeds.
     */
    private String orderNo = "";

    private PayManager2() {}

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * The method is synchronized and also re-checks inside a class lock, so exactly one instance
     * is created.
     */
    public static synchronized PayManager2 getInstance() {
        if(!UIHelper.notNull(instance)) {
            synchronized (PayManager2.class) {
                if(!UIHelper.notNull(instance)) {
                    instance = new PayManager2();
                }
            }
        }
        return instance;
    }

    public void register(Activity context) {
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(WX_APP_ID);
    }

    public void sendPayRequest(WXPayBean bean) {

        // When UIHelper.notNull rejects these values, the method returns before touching orderNo
        // or sending, so the previous order number stays; orderno itself is not among the checked
        // values.
        if(!UIHelper.notNull(bean,bean.getAppid(),bean.getPartnerid(),bean.getSign(),
                bean.getPrepayid(),bean.getPackageX(),bean.getNoncestr(),bean.getTimestamp(),bean.getTimestamp())) {
            return;
        }
        orderNo = bean.getOrderno();

        PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId= bean.getPrepayid();
        req.packageValue = bean.getPackageX();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.sign = bean.getSign();

        wxApi.sendReq(req);
    }

    public void sendPayRequest(Map<String ,String>  params) {
        // No validation here: an absent key leaves null in orderNo or in the matching request
        // field.
        orderNo = params.get(KEY_ORDER_NO);
        PayReq req = new PayReq();
        req.appId = params.get(KEY_APPID);
        req.partnerId = params.get(KEY_PARTNER_ID);
        req.prepayId = params.get(KEY_PREPAY_ID);
        req.packageValue = params.get(KEY_PACKAGE);
        req.nonceStr = params.get(KEY_NONCE_STR);
        req.timeStamp = params.get(KEY_TIMESTAMP);
        req.sign = params.get(KEY_SIGN);

        wxApi.sendReq(req);
    }
}
