/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a payment SDK whose
 * published build cannot be used here. Billing stand-in: PayPal is never reached and nothing is
 * paid. Only the members the app calls, under the names it calls them.
 * Shipping, subtotal and tax of a payment.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPaymentDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    private final BigDecimal shipping;
    private final BigDecimal subtotal;
    private final BigDecimal tax;

    public PayPalPaymentDetails(BigDecimal shipping, BigDecimal subtotal, BigDecimal tax) {
        this.shipping = shipping;
        this.subtotal = subtotal;
        this.tax = tax;
    }
}
