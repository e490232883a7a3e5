/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a payment SDK whose
 * published build cannot be used here. Billing stand-in: PayPal is never reached and nothing is
 * paid. Only the members the app calls, under the names it calls them.
 * The confirmation a finished payment hands back: the payment and PayPal's response. The
 * stand-in payment screen never finishes a payment, so the app gets none.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final PayPalPayment payment;
    private final String json;

    public PaymentConfirmation(PayPalPayment payment, JSONObject json) {
        this.payment = payment;
        this.json = json.toString();
    }

    /** The confirmation as JSON (with its "response" object). */
    public JSONObject d() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The payment confirmed. */
    public PayPalPayment b() {
        return payment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(payment);
        dest.writeString(json);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            PayPalPayment payment = (PayPalPayment) source.readSerializable();
            try {
                return new PaymentConfirmation(payment, new JSONObject(source.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
