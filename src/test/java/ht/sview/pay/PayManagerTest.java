/*
 * Calls PayManager.handleActivityResult three times with the same request code but different
 * result codes. Each PayCallback method that is reached is recorded as a string in calls, so the
 * list follows the order of the calls. The RESULT_OK call carries a PaymentConfirmation extra
 * whose response JSON holds the payment id; the RESULT_CANCELED call and the call with result code
 * 2 pass no data.
 */
package ht.sview.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * GoodsInfoActivity and WebViewActivity hand PayPal's answer to PayManager.handleActivityResult,
 * which turns it into one PayCallback call; the payment id then goes to the server's PayPal
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /**
     * The request code given on every call below.
     */
    private static final int REQUEST_PAYMENT = 1;

    private final List<String> calls = new ArrayList<String>();

    private final PayManager.PayCallback callback = new PayManager.PayCallback() {
        @Override
        public void onSuccess(String paymentId) {
            calls.add("success:" + paymentId);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onError() {
            calls.add("error");
        }

        @Override
        public void onAuthorized() {
            calls.add("authorized");
        }

        @Override
        public void onInvalidConfig() {
            calls.add("invalid");
        }
    };

    @Test
    public void confirmedPaymentGivesItsIdAndCancelOrBadConfigAreReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The id sits at response.id in the confirmation JSON, and onSuccess receives that value,
        // here "PAY-42".
        JSONObject confirmation = new JSONObject().put("response", new JSONObject().put("id", "PAY-42"));
        Intent data = new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation",
                new PaymentConfirmation(new PayPalPayment(new BigDecimal("9.90"), "USD", "space", "sale"), confirmation));

        PayManager.getInstance().handleActivityResult(activity, REQUEST_PAYMENT, Activity.RESULT_OK, data, callback);
        PayManager.getInstance().handleActivityResult(activity, REQUEST_PAYMENT, Activity.RESULT_CANCELED, null, callback);
        // Result code 2 is reported through onInvalidConfig.
        PayManager.getInstance().handleActivityResult(activity, REQUEST_PAYMENT, 2, null, callback);

        // Each call produces exactly one callback, and none of the three reaches onAuthorized or
        // onError.
        assertEquals(3, calls.size());
        assertEquals("success:PAY-42", calls.get(0));
        assertEquals("cancel", calls.get(1));
        assertEquals("invalid", calls.get(2));
    }
}
