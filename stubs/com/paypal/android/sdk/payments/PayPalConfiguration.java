/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a payment SDK whose
 * published build cannot be used here. Billing stand-in: PayPal is never reached and nothing is
 * paid. Only the members the app calls, under the names it calls them.
 * The environment and client id given to the service and the payment screen.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;
    private String environment;
    private String clientId;

    /** Sets the environment. */
    public PayPalConfiguration b(String environment) {
        this.environment = environment;
        return this;
    }

    /** Sets the client id. */
    public PayPalConfiguration h(String clientId) {
        this.clientId = clientId;
        return this;
    }
}
