/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a payment SDK whose
 * published build cannot be used here. Billing stand-in: PayPal is never reached and nothing is
 * paid. Only the members the app calls, under the names it calls them.
 * An authorization for future payments or profile sharing, as JSON.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalAuthorization implements Parcelable {
    private final String json;

    public PayPalAuthorization(JSONObject json) {
        this.json = json.toString();
    }

    /** The authorization as JSON. */
    public JSONObject c() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PayPalAuthorization> CREATOR = new Creator<PayPalAuthorization>() {
        @Override
        public PayPalAuthorization createFromParcel(Parcel source) {
            try {
                return new PayPalAuthorization(new JSONObject(source.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public PayPalAuthorization[] newArray(int size) {
            return new PayPalAuthorization[size];
        }
    };
}
