/*
 * Stand-in for the Alipay SDK, at the app's wrapper over it (AlipayPayHelper, which nothing in
 * the first commit holds and whose only job is to hand an order string to Alipay and post
 * Alipay's answer back). Billing stand-in: Alipay is never reached, so every payment answers
 * unpaid with resultStatus "6001" (cancelled by the user). The answer is posted to the caller's
 * handler as message 1 (the callers' SDK_PAY_FLAG) with a Map of resultStatus, result and memo.
 * Only a test may set another answer, through setResultForTest.
 */
package ht.sview.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class AlipayPayHelper {

    public static final int SDK_PAY_FLAG = 1;

    private static AlipayPayHelper instance;
    private static Map<String, String> testResult;

    public static synchronized AlipayPayHelper getInstance() {
        if (instance == null) {
            instance = new AlipayPayHelper();
        }
        return instance;
    }

    /** For tests only: the next answers' fields (null restores the unpaid answer). */
    public static void setResultForTest(Map<String, String> result) {
        testResult = result;
    }

    /**
     * orderInfo and activity go unused here; the answer is posted before pay returns.
     */
    public void pay(Activity activity, Handler handler, String orderInfo) {
        Map<String, String> result = new HashMap<String, String>();
        if (testResult != null) {
            result.putAll(testResult);
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "");
        }
        Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
        handler.sendMessage(msg);
    }
}
