/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a payment SDK whose
 * published build cannot be used here. Billing stand-in: PayPal is never reached and nothing is
 * paid. Only the members the app calls, under the names it calls them.
 * A payment to make: amount, currency, description, intent ("sale"), optional items and details.
 */
package com.paypal.android.sdk.payments;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
    private static final long serialVersionUID = 1L;
    private final BigDecimal amount;
    private final String currency;
    private final String description;
    private final String intent;
    private PayPalItem[] items;
    private PayPalPaymentDetails details;
    private String custom;

    public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.intent = intent;
    }

    public PayPalPayment items(PayPalItem[] items) {
        this.items = items;
        return this;
    }

    public PayPalPayment paymentDetails(PayPalPaymentDetails details) {
        this.details = details;
        return this;
    }

    /** Sets the app's own text carried with the payment. */
    public PayPalPayment c(String custom) {
        this.custom = custom;
        return this;
    }

    /** The payment as JSON. */
    public JSONObject q() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("amount", amount.toPlainString());
        json.put("currency_code", currency);
        json.put("short_description", description);
        json.put("intent", intent);
        if (custom != null) {
            json.put("custom", custom);
        }
        return json;
    }
}
