/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a payment SDK whose
 * published build cannot be used here. Billing stand-in: PayPal is never reached and nothing is
 * paid. Only the members the app calls, under the names it calls them.
 * One line of a payment: name, quantity, unit price, currency, sku.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final int quantity;
    private final BigDecimal price;
    private final String currency;
    private final String sku;

    public PayPalItem(String name, int quantity, BigDecimal price, String currency, String sku) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.sku = sku;
    }

    /** Sum of quantity times unit price over the items. */
    public static BigDecimal getItemTotal(PayPalItem[] items) {
        BigDecimal total = BigDecimal.ZERO;
        for (PayPalItem item : items) {
            total = total.add(item.price.multiply(new BigDecimal(item.quantity)));
        }
        return total;
    }
}
