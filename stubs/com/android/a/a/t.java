/*
 * Stand-in for the obfuscated name com.android.a.a.t: a Volley string request (method, url,
 * reply listener, error listener) whose form parameters come from s().
 */
package com.android.a.a;

import com.android.a.p;
import com.android.a.u;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class t extends StringRequest {

    public t(int method, String url, final p.b_2<String> listener, final p.a_2 errorListener) {
        super(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.a(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.a(new u(error));
                }
            }
        });
    }

    public t(String url, p.b_2<String> listener, p.a_2 errorListener) {
        this(Request.Method.GET, url, listener, errorListener);
    }

    /** The form parameters of the request; none by default. */
    protected Map<String, String> s() throws com.android.a.a_2 {
        return null;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        try {
            return s();
        } catch (com.android.a.a_2 e) {
            throw new AuthFailureError(e.getMessage());
        }
    }
}
