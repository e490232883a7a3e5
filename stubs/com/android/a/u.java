/*
 * Stand-in for the obfuscated Volley error name com.android.a.u: the error a request failed with,
 * carrying Volley's own error.
 */
package com.android.a;

import com.android.volley.VolleyError;

public class u extends Exception {
    public final VolleyError error;

    public u(VolleyError error) {
        super(error == null ? null : error.getMessage(), error);
        this.error = error;
    }

    public u(String message) {
        super(message);
        this.error = null;
    }
}
