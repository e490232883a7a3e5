/*
 * Drives the PayPal SDK payment screen and turns its results into callbacks. The PayPal service is
 * started with the shared configuration, and startPayment then opens PaymentActivity for a result
 * under REQUEST_PAYMENT. The host activity has to forward its onActivityResult data to
 * handleActivityResult, which dispatches on request code and then result code to a PayCallback.
 * The future-payment and profile-sharing branches answer request codes that no method here
 * launches. The singleton keeps no per-payment state, and everything a payment needs travels in
 * the intents.
 */
package ht.sview.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    private static final String LOG_TAG = "PayPalHelper";
    private static PayManager instance;

    private static final String ENVIRONMENT = "sandbox";
    private static final String CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
    /**
     * Request codes that handleActivityResult dispatches on; they must stay distinct from any
     * other request codes the host activity uses with startActivityForResult, or results get
     * routed to the wrong branch.
     */
    private static final int REQUEST_PAYMENT = 1;
    private static final int REQUEST_FUTURE_PAYMENT = 2;
    private static final int REQUEST_PROFILE_SHARING = 3;

    /**
     * Built once when the class loads from ENVIRONMENT and CLIENT_ID, and attached both to the
     * service intent and to each payment intent so the two see the same settings.
     */
    private static PayPalConfiguration payPalConfig = new PayPalConfiguration()
            .b(ENVIRONMENT)
            .h(CLIENT_ID);

    private PayManager() {

    }

    /**
     * Creates the instance lazily on first call; the object has no fields, so any instance behaves
     * the same.
     */
    public static PayManager getInstance() {
        if(instance == null) {
            synchronized (PayManager.class) {
                instance = new PayManager();
            }
        }

        return instance;
    }

    /**
     * Call before startPayment; the configuration travels under the same extra key that
     * startPayment uses.
     */
    public void startPayPalService(Context context) {
        Intent intent = new Intent(context, PayPalService.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig);
        context.startService(intent);
    }

    public void stopPayPalService(Context context) {
        context.stopService(new Intent(context, PayPalService.class));
    }

    /**
     * price is parsed by BigDecimal, so "9.99" becomes a 9.99 USD sale described by goods, while a
     * non-numeric string throws NumberFormatException before anything starts. context must be an
     * Activity because the screen is opened with startActivityForResult; otherwise the cast throws
     * ClassCastException.
     */
    public void startPayment(Context context, String price, String goods) {
        PayPalPayment payment = createPayment("sale", price, goods);

        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig);
        intent.putExtra("com.paypal.android.sdk.payment", payment);

        ((Activity) context).startActivityForResult(intent, REQUEST_PAYMENT);
    }

    private PayPalPayment createPayment(String intent, String price, String goods) {
        return new PayPalPayment(new BigDecimal(price), "USD", goods, intent);
    }

    /**
     * Three-item example whose subtotal is 2 × 0.50 + 1 × 0.00 + 6 × 0.99 = 6.94; amount adds
     * shipping 0.21 and tax 0.67 for 7.82, so the total matches the details passed alongside.
     */
    private PayPalPayment createSampleItemPayment(String intent) {
        PayPalItem[] items = {
                new PayPalItem("sample item #1", 2, new BigDecimal("0.50"), "USD", "sku-12345678"),
                new PayPalItem("free sample item #2", 1, new BigDecimal("0.00"), "USD", "sku-zero-price"),
                new PayPalItem("sample item #3 with a longer name", 6, new BigDecimal("0.99"), "USD", "sku-33333") };
        
        BigDecimal subtotal = PayPalItem.getItemTotal(items);
        BigDecimal shipping = new BigDecimal("0.21");
        BigDecimal tax = new BigDecimal("0.67");
        PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping, subtotal, tax);
        BigDecimal amount = subtotal.add(shipping).add(tax);
        PayPalPayment payment = new PayPalPayment(amount, "USD", "sample item", intent);
        payment.items(items).paymentDetails(paymentDetails);

        payment.c("This is text that will be associated with the payment that the app can use.");

        return payment;
    }

    /**
     * Only a confirmed payment with a response object calls onSuccess; if the confirmation or the
     * response is absent, no callback fires at all. Result code 2 is the case the log text
     * describes as an invalid payment or configuration. payCallback is used in the payment and
     * future-payment branches and never in the profile-sharing branch.
     */
    public void handleActivityResult(Context context, int requestCode, int resultCode, Intent intentData, PayCallback payCallback) {
        if(requestCode == REQUEST_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation paymentConfirmation =
                        intentData.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (paymentConfirmation != null) {
                    try {
                        // The toString(4) calls in this block are what can throw JSONException; if
                        // one fails, onError fires and onSuccess is skipped even though the result
                        // code was RESULT_OK.
                        Log.i(LOG_TAG, paymentConfirmation.d().toString(4));

                        Log.i(LOG_TAG, paymentConfirmation.b().q().toString(4));

                        // the payment id is read from the "response" object of the confirmation
                        JSONObject jsonObject = paymentConfirmation.d();
                        if(jsonObject != null) {
                            JSONObject confirmObject = jsonObject.optJSONObject("response");
                            if(confirmObject != null) {
                                // optString returns an empty string when the id is missing, so
                                // onSuccess can receive "" rather than null.
                                String paymentId = confirmObject.optString("id");
                                payCallback.onSuccess(paymentId);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "an extremely unlikely failure occurred: ", e);
                        payCallback.onError();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(LOG_TAG, "The user canceled.");
                payCallback.onCancel();
            } else if (resultCode == 2) {
                payCallback.onInvalidConfig();
                Log.i(
                        LOG_TAG,
                        "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        } else if (requestCode == REQUEST_FUTURE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PayPalAuthorization auth =
                        (PayPalAuthorization) intentData
                                .getParcelableExtra("com.paypal.android.sdk.authorization");
                if (auth != null) {
                    try {
                        // onAuthorized runs before the logging call, so a JSON failure while
                        // logging leads to onAuthorized followed by onError.
                        payCallback.onAuthorized();
                        Log.i("FuturePaymentExample", auth.c().toString(4));

                    } catch (JSONException e) {
                        payCallback.onError();
                        Log.e("FuturePaymentExample",
                                "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("FuturePaymentExample", "The user canceled.");
                payCallback.onCancel();
            } else if (resultCode == 2) {
                payCallback.onInvalidConfig();
                Log.i("FuturePaymentExample",
                        "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
            }
        } else if (requestCode == REQUEST_PROFILE_SHARING) {
            // Profile-sharing results are only logged; the caller hears nothing for any result
            // code here.
            if (resultCode == Activity.RESULT_OK) {
                PayPalAuthorization auth =
                        (PayPalAuthorization) intentData
                                .getParcelableExtra("com.paypal.android.sdk.authorization");
                if (auth != null) {
                    try {
                        Log.i("ProfileSharingExample", auth.c().toString(4));

                    } catch (JSONException e) {
                        Log.e("ProfileSharingExample",
                                "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("ProfileSharingExample", "The user canceled.");
            } else if (resultCode == 2) {
                Log.i("ProfileSharingExample",
                        "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
            }
        }
    }

    /**
     * Each handled outcome calls at most one method, except a future-payment JSON failure, which
     * calls onAuthorized and then onError.
     */
    public interface PayCallback {
        void onSuccess(String paymentId);
        void onCancel();
        void onError();
        void onAuthorized();
        void onInvalidConfig();
    }
}
